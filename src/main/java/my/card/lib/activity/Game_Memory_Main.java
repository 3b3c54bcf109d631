/*
 * Shows the custom packs of the memory game as pages in a horizontal gallery, one page per entry
 * of aryCustomPackIDs, each page holding up to 16 level buttons. Init loads the speech language
 * paths, looks up the views, restores the saved language and attaches the selection listener and
 * page adapter, and ProcEvent then wires the buttons. CustPageAdapter builds each page through
 * GetPageView and ProcLvItem, which tag every level button as "pack-level". LvItemClick parses
 * that tag and calls GotoLevel, which puts pack, level, preview flag and language path into an
 * intent for the play screen. The chosen language is stored as a path under one key in gv.myDB and
 * turned back into an index on restore.
 */
package my.card.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.dialog.PickSpeechLangDialog;
import my.card.lib.game.memory.LevelDataBase;
import my.card.lib.game.memory.Memory_LevelItem;
import my.card.lib.ui.AutofitTextView;
import my.card.lib.ui.MyGallery2;

public class Game_Memory_Main extends MyActivity {
    public FrameLayout flLang;
    ImageView ivReset, ivLangArea;
    ImageView ivBackButton;
    AutofitTextView tvLang;
    ImageButton ibPreview, ib_Next, ib_Prev;
    /**
     * Zero means the language paths have not been read yet, and Init reads them only in that case.
     */
    public int LangLens = 0;
    MyGallery2 mgyCustLevels;
    int TotalPacks = 0;
    int curGameLangIdx = 0;
    String [] aryLangPaths;
    boolean isPreview = true;
    /**
     * Static, so it is shared by every instance of this screen. Init resets it to -1, and
     * GetPageView compares against it to tell a repeated build of the same page from a new one.
     */
    static int currentPagePos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ContentLayoutId = R.layout.act_memory_main;
        super.onCreate(savedInstanceState);
        setContentView(ContentLayoutId);
        // Init has to run first because ProcEvent attaches listeners to the views that Init looks
        // up.
        Init();
        ProcEvent();
    }

    public void Init() {
        if(LangLens == 0)
        {
            aryLangPaths = getResources().getStringArray(R.array.SpeechLangPaths);
            LangLens = aryLangPaths.length;
        }

        // Called before TotalPacks is read, so the pack count reflects whatever MemoryGameInit
        // sets up.
        gv.objAppData.MemoryGameInit();

        // With -1, the first page built after this point counts as a new page in GetPageView.
        currentPagePos = -1;
        TotalPacks =  gv.objAppData.aryCustomPackIDs.length;

        ivReset = findViewById(R.id.ivReset);
        ibPreview = findViewById(R.id.ibPreview);
        ivBackButton = findViewById(R.id.ivBackButton);
        flLang = findViewById(R.id.flLang);
        ivLangArea = findViewById(R.id.ivLangArea);
        tvLang = findViewById(R.id.tvLang);

        ib_Next = findViewById(R.id.ib_Next);
        ib_Prev = findViewById(R.id.ib_Prev);

        mgyCustLevels = findViewById(R.id.mgyCustLevels);

        // The ratio comes from a string resource; a value that is not numeric throws
        // NumberFormatException here.
        mgyCustLevels.Fling_Dist_Ratio = Float.parseFloat(getString(R.string.Fling_Dist_Ratio));

        MyTools.addClickEffectToImageView(ib_Next);
        MyTools.addClickEffectToImageView(ib_Prev);
        MyTools.addClickEffectToImageView(ivLangArea);
        // This sets curGameLangIdx, which getGameLangName reads on the next lines.
        RestoreGameLangIdx();
        if(flLang.getVisibility() == View.VISIBLE)
        {
            tvLang.setText(getGameLangName());
        }
        PreProcEvent();
        mgyCustLevels.setVisibility(View.VISIBLE);
        mgyCustLevels.setCallbackDuringFling(false);
        mgyCustLevels.setUnselectedAlpha(1);
        mgyCustLevels.setSpacing(0);
        mgyCustLevels.setAdapter(new CustPageAdapter(this));
        // Called directly as well, so the arrows match the gallery position without waiting for a
        // selection event.
        UpdateUI();
    }

    void PreProcEvent()
    {
        mgyCustLevels.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                Log.d("GallerySelected", "pos="+position);

                try
                {
                    // Clears the flag that GetPageView sets when the same page is built twice. Any
                    // exception from UpdateUI is dropped here.
                    mgyCustLevels.isStopOnLayoutEvent = false;
                    UpdateUI();
                }
                catch (Exception e)
                {

                }

            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

            }
        });
    }

    /**
     * Hides Prev on the first page and Next on the last. For example, with 3 packs at position 2,
     * Next is hidden and Prev is shown; with a single pack both are hidden.
     */
    void UpdateUI()
    {
        if(mgyCustLevels.getSelectedItemPosition() == 0)
            ib_Prev.setVisibility(View.INVISIBLE);
        else
            ib_Prev.setVisibility(View.VISIBLE);

        if(mgyCustLevels.getSelectedItemPosition() == gv.objAppData.aryCustomPackIDs.length - 1)
            ib_Next.setVisibility(View.INVISIBLE);
        else
            ib_Next.setVisibility(View.VISIBLE);
    }

    /**
     * LvItemClick is the one listener shared by every level button that ProcLvItem binds, so it
     * has to be assigned here in ProcEvent.
     */
    View.OnClickListener PreviewOnClickListener, LvItemClick;

    public void ProcEvent() {

        ib_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);

                // The position is clamped to the last pack. For example, with 5 packs at position
                // 4, min(5, 4) keeps it at 4.
                int newPos = Math.min(mgyCustLevels.getSelectedItemPosition() + 1, TotalPacks - 1);
                mgyCustLevels.JumpTo(newPos);
                UpdateUI();

            }
        });

        ib_Prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);

                // The position is clamped at 0, so at position 0 max(-1, 0) stays 0.
                int newPos = Math.max(mgyCustLevels.getSelectedItemPosition()-1, 0);
                mgyCustLevels.JumpTo(newPos);
                UpdateUI();
            }
        });

        ibPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // The flag goes with every level start in GotoLevel, and the icon shows its
                // current state.
                isPreview = !isPreview;
                ((ImageButton)view).setImageResource(isPreview ? R.drawable.preview : R.drawable.preview_no);
            }
        });

        LvItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the "pack-level" text set in ProcLvItem. For example, "2-7" gives
                // PackIdx 2 and LevelIdx 7.
                String PackLevelPos = (String)view.getTag();
                String [] aryInfo = PackLevelPos.split("\\-");
                int PackIdx = Integer.parseInt(aryInfo[0]);
                int LevelIdx = Integer.parseInt(aryInfo[1]);
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                GotoLevel(PackIdx, LevelIdx);
            }
        };

        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        flLang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores the tap while a language dialog is already open, so two dialogs are
                // never stacked.
                if(dlgLang != null && dlgLang.mDialog.isShowing())
                    return;

                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                dlgLang = new PickSpeechLangDialog(getContext(), 1);
                // The dialog opens with the current language selected.
                dlgLang.keepSelectedPos = curGameLangIdx;
                dlgLang.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {
                    @Override
                    public void onLangSelected(int LangPos) {
                        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                        // The index is kept in memory, the matching path is saved, and then the
                        // label is refreshed.
                        curGameLangIdx = LangPos;
                        SaveGameLangPath(LangPos);
                        tvLang.setText(getGameLangName());
                    }

                    @Override
                    public void onClosed() {

                    }
                });
                dlgLang.ShowDialog();
            }
        });
    }

    PickSpeechLangDialog dlgLang;

    void GotoLevel(int PackIdx, int LevelIdx)
    {
        // Levels with index 2 or higher need a connection unless the app is the pro version or in
        // test mode, while levels 0 and 1 always open. For example, a free copy that is offline
        // and taps level 2 gets the dialog and nothing starts.
        if (!((GlobalVariable) gv).objAppData.isProVersion(this) && !((GlobalVariable) gv).objAppData.isTestMode()
                && !MyTools.isInternetConnected(this) && LevelIdx >= 2) {
            MyTools.ShowDialog2(getContext(), R.string.InfoTitle, R.string.NoInternetConnected);
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("PackIdx", PackIdx);
        bundle.putInt("LevelPos", LevelIdx);
        bundle.putBoolean("Preview", isPreview);
        bundle.putBoolean("CustomMode", true);
        bundle.putString("LangPath", getCurGameLangPath());

        intent.putExtras(bundle);

        // The target class has to be set on the intent before startActivity runs on the next line.
        StartActivity_PlayPuzzle(intent);
        startActivity(intent);

    }

    /**
     * This hook names the play screen in the intent; subclasses can override it to name another.
     */
    public void StartActivity_PlayPuzzle(Intent intent)
    {
        intent.setClass(this, Game_Memory_Play.class);
    }

    /**
     * Starts the intent as given, with no transition.
     */
    public void StartActivity_ExpandTheme(Intent intent)
    {
        startActivity(intent);
    }

    public void StartActivity_SelectLevels(Intent intent)
    {
        startActivity(intent);
        // Same as StartActivity_ExpandTheme but with a slide-in-from-the-right transition.
        overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
    }


    // Create a view for a page.
    View GetPageView(View LeveSet, int pos) {
        ViewHolder holder = new ViewHolder();

        // Asking for the same position as the last call sets the gallery's isStopOnLayoutEvent
        // flag, which onItemSelected clears; a new position is recorded instead.
        if(currentPagePos == pos) {
            mgyCustLevels.isStopOnLayoutEvent = true;
        }
        else {
            currentPagePos = pos;
        }

        // A page is inflated only when no recycled view is passed in. Its holder is stored in the
        // tag, so a recycled page reuses the holder, and each visibility below must be reset on
        // every call.
        if (LeveSet== null) {
            LeveSet = getLayoutInflater().inflate(R.layout.memory_level_page, mgyCustLevels, false /* attachToRoot */);

            holder.tvPackNo = LeveSet.findViewById(R.id.tvPackNo);
            holder.tvPackSplite2 = LeveSet.findViewById(R.id.tvPackSplite2);
            holder.ivPackIcon1 = LeveSet.findViewById(R.id.ivPackIcon1);
            holder.ivPackIcon2 = LeveSet.findViewById(R.id.ivPackIcon2);
            holder.ivPackIcon3 = LeveSet.findViewById(R.id.ivPackIcon3);
            holder.ivPackIcon4 = LeveSet.findViewById(R.id.ivPackIcon4);

            holder.ivFall1 = LeveSet.findViewById(R.id.ivFall1);
            holder.ivFall2 = LeveSet.findViewById(R.id.ivFall2);
            holder.ivFall3 = LeveSet.findViewById(R.id.ivFall3);
            holder.tlLvItems = LeveSet.findViewById(R.id.tlLvItems);

            LeveSet.setTag(holder);
        }
        else{
            holder = (ViewHolder)LeveSet.getTag();
        }

        holder.PackIdx = pos;

        String DataStr = gv.objAppData.getCustPackData(pos);
        // The counter is 1-based: position 0 of 4 packs reads "1/4".
        holder.tvPackNo.setText((pos + 1) + "/" + gv.objAppData.aryCustomPackIDs.length);

        // The text after the first ':' is split on '-' into two or three pack ids. For example,
        // "x:a-b-c" gives a, b and c, which shows the third icon. Text without ':' throws here,
        // and getView catches it.
        String [] aryStr = DataStr.split("\\:")[1].split("\\-");

        holder.ivPackIcon1.setImageResource(gv.objAppData.getPackIconResId(aryStr[0]));
        holder.ivPackIcon2.setImageResource(gv.objAppData.getPackIconResId(aryStr[1]));

        if(aryStr.length > 2) {
            holder.tvPackSplite2.setVisibility(View.VISIBLE);
            holder.ivPackIcon3.setVisibility(View.VISIBLE);
            holder.ivPackIcon3.setImageResource(gv.objAppData.getPackIconResId(aryStr[2]));
        }
        else {
            holder.tvPackSplite2.setVisibility(View.GONE);
            holder.ivPackIcon3.setVisibility(View.GONE);
        }

        // The fall markers are cleared first, so a recycled page keeps none from its previous
        // pack.
        holder.ivFall1.setVisibility(View.GONE);
        holder.ivFall2.setVisibility(View.GONE);
        holder.ivFall3.setVisibility(View.GONE);

        if(DataStr.contains("F"))
        {
            // The fall markers follow the icon count: two for a two-icon pack, and a third only
            // when a third icon is shown. A recycled page's bomb icon is hidden.
            holder.ivPackIcon4.setVisibility(View.GONE);
            holder.ivFall1.setVisibility(View.VISIBLE);
            holder.ivFall2.setVisibility(View.VISIBLE);
            if(aryStr.length > 2)
                holder.ivFall3.setVisibility(View.VISIBLE);
        }
        else if(DataStr.contains("M"))
        {
            // Only reached when the data has no "F". The bomb icon is then shown in the fourth
            // slot.
            holder.ivPackIcon4.setVisibility(View.VISIBLE);
            holder.ivPackIcon4.setImageResource(R.drawable.bomb_a);
        }
        else{
            holder.ivPackIcon4.setVisibility(View.GONE);
        }

        ProcLvItem(pos, holder.tlLvItems);

        return LeveSet;
    }

    void ProcLvItem(int PackIdx, View tlLvItems)
    {
        // The layout has a fixed 16 slots, found by the resource names liLevel_0 to liLevel_15.
        // Every slot gets the listener and a tag, but slots past the pack's level count are made
        // INVISIBLE, so they keep their space in the table.
        int TotalLevelItem = 16;
        String [] aryDatas = gv.objAppData.getPackLevelDataArray(PackIdx);

        for(int i=0;i< TotalLevelItem;i++)
        {
            View liLevelItem =  tlLvItems.findViewById(MyTools.getResourceIdByName(getContext(), "id", "liLevel_" + i));
            liLevelItem.setOnClickListener(LvItemClick);
            liLevelItem.setTag(PackIdx + "-" + i);
            if(i < gv.objAppData.getPackTotalLevels(PackIdx))
            {
                TextView tvLevelInfo = liLevelItem.findViewById(R.id.tvLevelInfo);
                // The caption is the third '|' field of the level data. For example, "a|b|c" shows
                // "c".
                tvLevelInfo.setText(aryDatas[i].split("\\|")[2]);
                liLevelItem.setVisibility(View.VISIBLE);
            }
            else{
                liLevelItem.setVisibility(View.INVISIBLE);
            }
        }
    }


    // View Holder, it records components of an item for faster findViewById(Int).
    class ViewHolder {
        TextView tvPackNo, tvPackInfo, tvPackSplite2;
        ImageView ivPackIcon1, ivPackIcon2, ivPackIcon3, ivPackIcon4;
        ImageView ivFall1, ivFall2, ivFall3;
        TableLayout tlLvItems;
        int LevelIdx = 0;
        /**
         * Set to the page position on each bind in GetPageView.
         */
        int PackIdx = 0;
    }


    public int RestoreGameLangIdx()
    {
        String LangPath = RestoreGameLangPath();
        // The saved path is mapped to an index through objAppData, with the first language path
        // used when nothing has been saved.
        curGameLangIdx = gv.objAppData.getLangIdxByPath(LangPath);
        return curGameLangIdx;
    }

    String RestoreGameLangPath()
    {
        String LangPath;
        LangPath = gv.myDB.getString("SP_MEMORY_GAME_LANG_PATH", "");
        if(LangPath.isEmpty())
        {
            LangPath = gv.objAppData.getFirstLangPath();
        }
        return LangPath;
    }

    void SaveGameLangPath(int LangIdx)
    {
        // The path is stored rather than the index, so a restore always goes through
        // getLangIdxByPath.
        gv.myDB.putString("SP_MEMORY_GAME_LANG_PATH", aryLangPaths[LangIdx]);
    }

    public String getCurGameLangPath()
    {
        String PathStr = "";
        // A negative index gives an empty path instead of an array lookup.
        if(curGameLangIdx >= 0) {
            PathStr = aryLangPaths[curGameLangIdx];
        }
        return PathStr;
    }

    public String getGameLangName()
    {
        String PathStr = getCurGameLangPath();
        return gv.objAppData.getSpeechLangNameByPath(this, PathStr);
    }



    // Gallery adapter, one page per custom pack.
    private class CustPageAdapter extends BaseAdapter {

        Context mContext;

        public CustPageAdapter(Context ctx) {
            mContext = ctx;
        }

        @Override
        public int getCount() {
            // The count is TotalPacks as read in Init; it is not re-read when pages are requested.
            return TotalPacks;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Log.d("CustLevelsAdapter", "getItem:" + i);

            View ReturnView = null;

            try {
                ReturnView = GetPageView(view, i);
            }
            catch (Exception e)
            {
                // If building the page fails, the error is logged and the view passed in is
                // returned in its place.
                Log.e("Exception", e.toString());

                ReturnView = view;
            }

            return ReturnView;
        }
    }

    /**
     * Adapter over the levels of one pack that returns Memory_LevelItem views. The count comes
     * from getPackTotalLevels, and the level data strings are read once in the constructor.
     */
    public class LevelsAdapter extends BaseAdapter {

        String [] aryLevelDatas;
        public int PackIdx = 0;

        public LevelsAdapter(int PackIdx) {
            this.PackIdx = PackIdx;
            aryLevelDatas = gv.objAppData.getPackLevelDataArray(this.PackIdx);
        }

        @Override
        public int getCount() {
            return gv.objAppData.getPackTotalLevels(PackIdx);
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Memory_LevelItem clv ;
            // A passed-in view is reused as a Memory_LevelItem; a new one is created only when
            // none is given.
            if(view == null)
            {
                clv = new Memory_LevelItem(getContext());
            }
            else{
                clv = (Memory_LevelItem) view;
            }


            LevelDataBase leveldata = gv.objAppData.getLevelDataBase(PackIdx, i);
            // LevelInfo is overwritten with the third '|' field of the level's data string before
            // the item is bound.
            leveldata.LevelInfo  = aryLevelDatas[i].split("\\|")[2];

            clv.setLevelData(leveldata);

            return clv;
        }
    }
}
