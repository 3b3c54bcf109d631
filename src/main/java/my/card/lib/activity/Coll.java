/*
 * Collection screen that shows every card in a grid, with a title giving the total or, in Visual
 * Memory mode, the finished count and an animated percentage circle. onCreate picks a default
 * layout, lets the base activity set up, and stops if that set the force-finish flag; otherwise
 * Init finds the views before ProcEvent attaches listeners to them. A tap plays the card's speech
 * or goes to GoInto, a long press always goes to GoInto, and GoInto either returns the index to
 * the caller or launches the card screen through StartActivity_Card.
 */
package my.card.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.ui.SquareFrameLayout;

public class Coll extends MyActivity {
    public GridView gvCards;
    TextView tvTitle, tvTitle2;
    ImageView ibCollClose;
    /**
     * Percentage of cards finished, 0 to 100, computed in Init and read by the delayed animation.
     */
    CircleProgressView cpbCardPer;
    int CardPer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A subclass may set its own layout before calling this; zero means none was chosen.
        if (this.ContentLayoutId == 0) this.ContentLayoutId=R.layout.act_coll3;
        super.onCreate(savedInstanceState);
        // When the base onCreate asks for the activity to finish, Init and ProcEvent are skipped,
        // so no views are looked up or wired.
        if (this.isForceFinishCardActivity)return;
        Init();
        ProcEvent();
    }

    public void Init() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
        gvCards = (GridView) findViewById(R.id.gvCards);
        gvCards.setAdapter(new GridViewAdapter(this));
        ibCollClose = (ImageView) findViewById(R.id.ibCollClose);
        cpbCardPer = (CircleProgressView) findViewById(R.id.cpbCardPer);
        // Normal mode shows only the total, e.g. "x20". The progress circle stays hidden and
        // CardPer stays 0.
        String s = "x" + ((GlobalVariable)gv).objAppData.getTotalCardsCount(null);
        cpbCardPer.setVisibility(View.INVISIBLE);
        String s1 = "";
        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
            s = gv.vm_card.GetVMCardFinishCount()+"/"+ ((GlobalVariable)gv).objAppData.getTotalCardsCount(null);
            // Multiplying by 100.0f keeps the division in floats so it is not truncated: 7
            // finished of 20 gives 700/20 = 35.0, rounded to 35.
            CardPer = Math.round(gv.vm_card.GetVMCardFinishCount()*100.0f/ ((GlobalVariable)gv).objAppData.getTotalCardsCount(null));
            s1 = CardPer+"%";
            cpbCardPer.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(s);
        tvTitle2.setText(s1);
        MyTools.addClickEffectToImageView(ibCollClose);
        // The fill starts half a second after Init, animating from the current value to CardPer
        // over two seconds. In normal mode it animates to 0 on a hidden view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run () {
                cpbCardPer.setMaxValue(100);
                cpbCardPer.setValueAnimated(CardPer, 2000);
            }
        }, 500);

    }

    public void ProcEvent() {
        ibCollClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                Coll.this.finish();
            }
        });
        OnCollItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id){

                // Finished cards (and every card in normal mode) only speak on a short click
                if (gv.vm_card.card_mode != VM_Card2.CardMode.Normal
                        && (gv.vm_card.card_mode != VM_Card2.CardMode.VisualMemory || gv.vm_card.GetCardState(position) != VM_Card2.CardImageStates.Org)) {
                    // Reached in Visual Memory mode for cards not in the Org state, and in any
                    // mode other than Normal and Visual Memory.
                    GoInto(position);
                } else {
                    String fileName2 = GetSpeechFilePath(position);
                    // The tapped cell gets a rubber-band animation while the card's speech file
                    // plays through the sound manager.
                    MyTools.PlayRubberBandAnimation2(getContext(), view, 0.5f, 30, 1000, 0);
                    gv.mSoundManager.playSound2(getContext(), fileName2);
                }

            }
        };
        gvCards.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id){
                // A long press goes to GoInto in every mode, including the finished and
                // normal-mode cards that a tap only speaks.
                GoInto(position);

                // Returning true consumes the press, so the grid does not also fire the item
                // click.
                return true;
            }
        });
        Speech_CompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion (MediaPlayer mediaPlayer){
                // Reset returns the player to its idle state so it can be loaded again.
                mediaPlayer.reset();
            }
        };
        Speech_ErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError (MediaPlayer mediaPlayer,int what, int extra){
                // After an error the player is thrown away and a new one built with the same
                // listeners; returning true marks the error handled, so the completion listener is
                // not called.
                ReleaseMediaPlayer();
                InitMediaPlayer();
                return true;
            }
        };
        gvCards.setOnItemClickListener(OnCollItemClick);
    }


    /**
     * The listeners are assigned in ProcEvent, which onCreate runs before onResume calls this.
     */
    void InitMediaPlayer() {
        mp = new MediaPlayer();
        mp.setOnCompletionListener(Speech_CompletionListener);
        mp.setOnErrorListener(Speech_ErrorListener);

    }


    MediaPlayer mp;

    /**
     * Nulling mp after release makes a second call, from onPause or the error listener, do
     * nothing.
     */
    public void ReleaseMediaPlayer() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }


    public AdapterView.OnItemClickListener OnCollItemClick;
    MediaPlayer.OnCompletionListener Speech_CompletionListener;
    MediaPlayer.OnErrorListener Speech_ErrorListener;

    public String GetSpeechFilePath(int i) {

        return ((GlobalVariable)gv).objAppData.getSpeech1FilePath(null, i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh player is made on each resume because onPause releases it; the grid is then
        // redrawn so backgrounds and images show current card states.
        InitMediaPlayer();
        ((GridViewAdapter) gvCards.getAdapter()).notifyDataSetChanged();
    }

    /**
     * When the activity was started with FROM set to CARD_MENU, the index goes back as a result
     * instead of a card screen being launched.
     */
    public void GoInto(int i) {

        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
        Bundle mExtras = getIntent().getExtras();
        String act_info = "";
        if (mExtras != null) {
            act_info = mExtras.getString("FROM");

        }
        // getString gives null when FROM is absent; calling equals on the literal keeps that from
        // throwing.
        if ("CARD_MENU".equals(act_info)) {
            Intent mIntent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putInt("CardNo", i);
            mIntent.putExtras(mBundle);
            // The caller receives RESULT_OK with the card index under "CardNo", and this screen
            // closes.
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } else {
            Intent mIntent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putInt("PageNo", i);
            mIntent.putExtras(mBundle);

            // The new screen gets the index under "PageNo"; which screen that is depends on the
            // StartActivity_Card override.
            StartActivity_Card(mIntent);
            overridePendingTransition(R.anim.slide_in_right2, R.anim.slide_out_left2);
        }


    }

    /**
     * One cell per card; item and id are both just the position, and each cell is bound from the
     * card data by position.
     */
    public class GridViewAdapter extends BaseAdapter {
        public Context mContext;

        public GridViewAdapter(Context context) {
            mContext = context;
        }


        public int getCount() {
            return ((GlobalVariable)gv).objAppData.getTotalCardsCount(null);

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View mView = convertView;
            // A recycled cell is reused; only a missing one is inflated.
            if (mView == null) {
                mView = View.inflate(mContext, R.layout.coll_item, null);
            }
            try {
                SquareFrameLayout sflItem = (SquareFrameLayout) mView.findViewById(R.id.sflItem);
                // The default background is set on every bind because a recycled cell may still
                // carry a Visual Memory background from another card.
                sflItem .setBackgroundResource(R.drawable.cardslist_item_bg_3);
                String mCardName = ((GlobalVariable)gv).objAppData.getCardName(null, pos, true);
                if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
                {
                    // State is looked up by card name here, while the tap handler looks it up by
                    // position.
                    VM_Card2.CardImageStates state= gv.vm_card.GetCardState(mCardName);
                    // States without a case keep the default background.
                    switch (state){
                        case GrayScale:
                            sflItem .setBackgroundResource(R.drawable.cardslist_item_bg_2);
                            break;
                        case Black:
                            sflItem .setBackgroundResource(R.drawable.cardslist_item_bg);
                            break;
                        case Org:
                            sflItem.setBackgroundResource(R.drawable.cardslist_item_bg_finish);
                            break;
                    }
                }
                setCardContent(mView, pos);

            } catch (Exception e) {
                e.printStackTrace();

            }

            return mView;
        }

    }

    /**
     * Fills the small image for card pos, mirroring it horizontally when the card's flip code is
     * "Y" in either case.
     */
    public void setCardContent(View mView, int pos) {
        ImageView ivObjectSamll;


        ivObjectSamll = (ImageView) mView.findViewById(R.id.ivObjectSamll);
        ivObjectSamll.setImageBitmap(((GlobalVariable)gv).objAppData.getCardBitmap(null, pos));
        ivObjectSamll.setScaleX(((GlobalVariable)gv).objAppData.getCardFlipCode(null, pos).equalsIgnoreCase("Y") ? -1 : 1);
        if (gv.vm_card.card_mode== VM_Card2.CardMode.VisualMemory) {
            String  mCardName = ((GlobalVariable)gv).objAppData.getCardName(null, pos, true);
            // In Visual Memory mode the view is then handed to vm_card by card name, after the
            // bitmap and mirroring are set.
            gv.vm_card.SetCardImage(ivObjectSamll, mCardName);
        }

    }

    @Override
    public void onPause() {
        // Released before the base pause; onResume builds a new one.
        ReleaseMediaPlayer();
        super.onPause();
    }

    /**
     * Does nothing here, so GoInto launches nothing unless a subclass overrides this with its card
     * screen.
     */
    public void StartActivity_Card(Intent intent)
    {

    }

}
