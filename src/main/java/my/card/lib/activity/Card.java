/*
 * Runs a picture-card screen: a horizontal gallery of cards, each with one or two word labels,
 * speech playback for both labels, a drawing overlay, a puzzle launcher and a slide-out menu. In
 * Visual Memory mode it also hides words until they have been heard and tracks each card's
 * progress. onCreate loads the layout, then Init finds the views and installs the gallery adapter,
 * ProcEvent builds and wires every listener, and AfterInit jumps to the requested page and plays
 * the opening animation. ViewAdapter renders each page through GetNormalCardView, and the last
 * position becomes a promotion page when addition cards exist. Many public empty methods are hooks
 * that subclasses fill in, such as data restore, launching the collection screen and extra
 * per-card work.
 */
package my.card.lib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import my.card.lib.EcoGallery.EcoGallery;
import my.card.lib.EcoGallery.EcoGalleryAdapterView;
import my.card.lib.EcoGallery.EcoGalleryAdapterView.OnItemSelectedListener;
import my.card.lib.R;
import my.card.lib.app.AppData;
import my.card.lib.app.AppData.MyActivitys;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.LangLib;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.common.VM_Card2.CardImageStates;
import my.card.lib.common.VM_Card2.OnAnimationListener;
import my.card.lib.common.VM_Card2.OnFinishListener;
import my.card.lib.dialog.MyAppsGridView;
import my.card.lib.ui.AutofitTextView;
import my.card.lib.ui.CNText;
import my.card.lib.ui.CardMenu4;
import my.card.lib.ui.CardMenu4.OnCardMenuChangeListener;
import my.card.lib.ui.CardMenuDef.ShowMode;
import my.card.lib.ui.ColorPicker.SpectrumDialog;
import my.card.lib.ui.DrawingView;
import my.card.lib.ui.JAText;
import my.card.lib.ui.MyGallery2;
import my.card.lib.ui.MyGridView;
import my.card.lib.ui.TWText;

public class Card extends MyActivity
{

	public boolean isUseJaText = false; // 底層mode2若為JA，要使用JAText元件，要設成true(false則不使用Library內的JAText元件)
	/**
	 * Only when this is true can a label whose language path contains "ja" be drawn with a JAText
	 * view (see ProcCardText); it also needs the PinYin show mode or isUseJaText.
	 */
	public boolean isSupportJaMode2 = false;


    /**
     * Layout resource that getCardView inflates for each newly created card page; it must contain
     * llCardRoot or pages will never be reused.
     */
    public int iCard_View = R.layout.card_view5;

    /**
     * Passed to StartActivityForResult_Puzzle; onActivityResult itself only reacts to
     * COLLECTION_CLICK_REQUEST.
     */
    public final int PUZZLE_ACTIVATION_REQUEST = 1;
    public final int COLLECTION_CLICK_REQUEST = 2;

    /**
     * When false, ViewAdapter.getView returns null for every position instead of building a page.
     */
    public boolean isRunGalleryGetView = true;
    /**
     * Set by AllPuzzleFinish and consumed once in onFinishAnimationEnd, which opens the collection
     * and plays the all-finished message.
     */
    boolean ShowFinishAllMsgFlag = false;

    /**
     * CardClick auto-clicks the page's ibFun1 button when this is set and no Visual Memory hint
     * was started; otherwise it may fall back to isClickCardAutoPlayEngSpeech.
     */
    public boolean isClickCardAutoPlayFun1 = true;
    public boolean isClickCardAutoPlayEngSpeech = false;
    /**
     * The two show flags decide in ProcCardText whether a label is laid out at all; the two Anim
     * flags decide whether a first-time speech click plays the slide-in text animation.
     */
    public boolean isShowFirstWord = true;
    public boolean isShowSecondWord = true;
    public boolean isShowFirstWordAnim = true;
    public boolean isShowSecondWordAnim = true;

    public MyGallery2 gallery = null;
    public LinearLayout llFunArea = null;
    public ImageButton ibtnPrev = null;
    public ImageButton ibtnNext = null;

    public ImageButton ibtnCardSpeech1 = null;
    public ImageButton ibtnCardSpeech2 = null;

    public ImageButton ibtnPuzzle = null;

    public RelativeLayout rlCard = null;

    public RelativeLayout rlFun2 = null;

    public ImageButton ibtnPen = null;
    public ImageButton ibtnPalette = null;
    public ImageButton ibtnInfo = null;
    public ImageButton ibFun3 = null;

    public DrawingView myDrawView = null;
    public DrawingView myDrawView2 = null;

    public CardMenu4 myCardMenu = null;

    public ImageButton ibtnBack = null;
    public TextView tvTitleCardNo = null;
    public ImageButton ibtnMenu = null;
    public ImageView ivBackToStart = null;

    public LinearLayout llCardHide = null;

    public LinearLayout llFunAreaHint = null;
    public ImageButton ibtnHintStep1 = null;
    public ImageButton ibtnHintStep2 = null;
    public ImageButton ibtnHintStep3 = null;

    /**
     * CardClick and the two text click listeners are attached per page in GetNormalCardView and
     * ProcCardText, so ProcEvent must create them before the gallery renders its first page.
     */
    public OnClickListener CardText1Click = null;
    public OnClickListener CardText2Click = null;

    public OnClickListener PrevBtnClick = null;
    public OnLongClickListener PrevBtnLongClick = null;
    public OnClickListener NextBtnClick = null;

    public OnItemSelectedListener GallerySelected = null;
    public OnClickListener PuzzleBtnClick = null;
    public OnClickListener Speech1BtnClick = null;
    public OnClickListener Speech2BtnClick = null;

    public OnFinishListener FinishListener = null;
    public OnClickListener CardClick = null;

    /**
     * InitMediaPlayer copies these four listeners into the players, so ProcEvent must have
     * assigned them first; onCreate runs ProcEvent before the first onResume calls
     * InitMediaPlayer.
     */
    public OnCompletionListener Speech1_CompletionListener = null;
    public OnCompletionListener Speech2_CompletionListener = null;
    public OnErrorListener Speech1_OnErrorListener = null;
    public OnErrorListener Speech2_OnErrorListener = null;

    public OnClickListener ColorPickerClick = null;

    public OnAnimationListener vm_AnimationListener = null;

    View PromoteView;

    /**
     * Pointer animation for the first-card tutorial arrows, loaded fresh when a card-click hint
     * animation ends.
     */
    public Animation amHint;
    /**
     * Only loaded in Visual Memory mode, so both are null in Normal mode; every use checks the
     * mode first.
     */
    public Animation amCardText1, amCardText2;

    boolean isSupportText2TTS = false;

    /**
     * Card data from AppData.GetDataArray, passed to every per-card lookup (name, text, image,
     * speech path, flip code).
     */
    public String[] aryCardsData = null;

    final int FORWARD = 1;
    final int BACKWARD = 2;

    /**
     * Position read by the Prev and Next handlers just before they turn the page.
     */
    int curPagePos = 0;

    public int curPageIdxWhenFunClick = -1;

    /**
     * Set when the puzzle is launched and cleared again in onResume.
     */
    public boolean isClickPuzzle = false;

    /**
     * Lower-cased device language id from LangLib; ProcCardText uses it to pick the plain label
     * text size.
     */
    public String LangCode = "";

    /**
     * Positions where each speech last started, so a completion or error only restores the play
     * icon if that card is still selected.
     */
    int curFirstSpeechPos = -1;
    int curSecondSpeechPos = -1;

    /**
     * Created in InitMediaPlayer on resume and released in onPause; the click handlers also create
     * them lazily when null.
     */
    public MediaPlayer mpSpeech1, mpSpeech2;

    /**
     * Descriptors of the asset files being played; each click handler opens one before calling
     * play8.
     */
    public AssetFileDescriptor afd1, afd2;

    /**
     * When false, UpdateTitleBar hides the pen and palette and disables drawing on every page.
     */
    public boolean isMyDrawEnabled = true;

    /**
     * True while ViewAdapter.getView is building a page; CheckPreNextRunOrNot refuses page turns
     * during that time.
     */
    public boolean isCardRender = false;

    /**
     * Set in onPause and cleared in onResume and onActivityResult; speech and puzzle clicks and
     * the delayed Visual Memory hint dialog do nothing while it is set.
     */
    public boolean isOnPause = false;
    /**
     * When true, a speech 1 click on a playing player stops it, and changing page stops any speech
     * 1 still playing.
     */
    public boolean isSpeech1SupportStop = false;

    /**
     * Read by UpdateTitleBar on every page change to show or hide the info button.
     */
    public boolean isShowInfoBtn = false;

    public int StartAnimDuration = 1300; //Card元件的啟始動畫 (此為預設值，可在畫面的onCreate之前進行修改)

    // 為了解決卡片語音被重覆計算的問題
    int[] keepCardNo = new int[]{ -1, -1 };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters: super.onCreate runs before the force-finish check, and the views must
        // exist before Init, which in turn must run before ProcEvent and AfterInit.
        Log.d("Card", "onCreate");

        isSupportText2TTS = false;

        super.onCreate(savedInstanceState);

        // Recorded before the force-finish check, so it is stored even when the screen exits at
        // once.
        gv.setLatestAccessCardDateTime(); //記錄使用者的最後一次操作時間

        // When the flag is set, no layout, adapter or listener is created; onResume, onPause,
        // onStop and onDestroy check the same flag before touching those views.
        if (isForceFinishCardActivity)
            return; // 要直接離開，不可再繼續了!

        setContentView(R.layout.act_card2);

        // RestoreData is an empty hook here; subclasses load their state before Init builds the
        // pages.
        RestoreData();

        gv.objPromoMgr.ResetTempCount(); // 還原暫存的操作記數

        Init();
        ProcEvent();

        AfterInit();
    }

    // 處理第一次畫面提示
    boolean ProcFirstInHint(int iOpType)
    {
        // 停止目前正在閃動的提示
        ibtnHintStep1.clearAnimation();
        // Hint arrows are stopped first, so every call starts from a still state before deciding
        // visibility.
        ibtnHintStep2.clearAnimation();
        ibtnHintStep3.clearAnimation();

        // An iOpType of -1 hides all three arrows and ends the tutorial step; 0 only asks whether
        // the tutorial is active; 1 also re-clicks the card to move to the next step.
        if (iOpType == -1)
        {
            ibtnHintStep1.setVisibility(View.INVISIBLE);
            ibtnHintStep3.setVisibility(View.INVISIBLE);
            // Step 2 is GONE when there is no second language and must stay GONE, otherwise it
            // would take space again.
            if (ibtnHintStep2.getVisibility() != View.GONE)
                ibtnHintStep2.setVisibility(View.INVISIBLE);

            return false;
        }

        if (iOpType >= 0)
        {
            // The tutorial applies only on the first card, in Visual Memory mode, and only until
            // setFirstInVMHint(true) has been stored.
            if (gallery.getSelectedItemPosition() == 0 && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory && gv.objAppData.hasShowFirstInVMHint() == false)
            {
                String cardName = gv.objAppData.getCardName(aryCardsData, gallery.getSelectedItemPosition(), true);

                // When the first card is in its Org state the tutorial is over: arrows are hidden,
                // the flag is stored, and every later call falls through to false.
                if (gv.vm_card.GetCardState(cardName) == CardImageStates.Org)
                {
                    ibtnHintStep1.setVisibility(View.INVISIBLE);
                    ibtnHintStep3.setVisibility(View.INVISIBLE);
                    if (ibtnHintStep2.getVisibility() != View.GONE)
                        ibtnHintStep2.setVisibility(View.INVISIBLE);

                    gv.objAppData.setFirstInVMHint(true);

                    return false;
                }
                else
                {
                    // With iOpType 1 the arrows are hidden and the card image is clicked so
                    // CardClick recomputes the next step; for example, after speech 1 finishes,
                    // ClickSpeech1 is already true, so CardClick skips step 1 and points at step
                    // 2.
                    if (iOpType == 1)
                    {
                        ibtnHintStep1.setVisibility(View.INVISIBLE);
                        ibtnHintStep3.setVisibility(View.INVISIBLE);
                        if (ibtnHintStep2.getVisibility() != View.GONE)
                            ibtnHintStep2.setVisibility(View.INVISIBLE);

                        View subView = gallery.getSelectedView();
                        ImageView ivCard = (ImageView) subView.findViewById(R.id.ivCard);
                        ivCard.performClick();
                    }
                    return true;
                }

            }
        }

        return false;
    }

    //
    // Activity (可由繼承者覆寫)
    //
    public void StartActivityForResult_Puzzle(Intent i, Bundle b, int puzzle_activation_request)
    {
        // This version only writes CardType "a" into the bundle and replaces the intent's extras;
        // it starts no activity, so overriding subclasses do the actual launch with the given
        // request code.
        b.putString("CardType", "a");
        i.replaceExtras(b); // 透過一個函數來回call的參數
    }

    public void AfterInit()
    {
        // 依傳入的頁碼跳到指定的卡片 (附加卡則回到第一張)
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when PageNo is absent, so the gallery then opens on the first card.
        if (extras != null && gallery != null)
        {
            int pageNo = extras.getInt("PageNo");
            // The promotion page is never an entry point; for example, with 20 cards and one
            // addition card the count is 21, and a PageNo of 20 becomes 0.
            if (gv.AdditionCardsCount > 0 && pageNo == (gallery.getAdapter().getCount() - 1))
                pageNo = 0;

            gallery.setSelection(pageNo);
        }

        // Runs after the selection is set, so the bars fly in over the chosen card.
        PlayStartAnim();
    }

    public void PlayStartAnim()
    {
        // Only Normal mode animates; in Visual Memory mode the bars appear in place.
        if (gv.vm_card.card_mode == VM_Card2.CardMode.Normal)
        {
            // 標題列從上面飛下來
            ConstraintLayout a_llCardTitleBar = (ConstraintLayout) findViewById(R.id.clTitleBar);

            // The Y offset goes from -1.0 of the bar's own height to 0, so the title bar enters
            // from above; fill before and after keep it off-screen before the start and in place
            // after the end.
            Animation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(StartAnimDuration);
            anim.setInterpolator(new AnticipateOvershootInterpolator());
            anim.setFillBefore(true);
            anim.setFillAfter(true);
            a_llCardTitleBar.startAnimation(anim);

            // 功能列從下面飛上來
            LinearLayout a_llFunArea = (LinearLayout) findViewById(R.id.llFunArea);

            // Same motion mirrored: the Y offset starts at +1.0 of its height, so the function bar
            // rises from below.
            anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(StartAnimDuration);
            anim.setInterpolator(new AnticipateOvershootInterpolator());
            anim.setFillBefore(true);
            anim.setFillAfter(true);
            a_llFunArea.startAnimation(anim);
        }
    }

    public void InitMediaPlayer()
    {
        // Creates both players unconditionally; callers release old ones first (onPause, or the
        // error listeners) or call this only when a player is null.
        mpSpeech1 = new MediaPlayer();

        mpSpeech2 = new MediaPlayer();

        mpSpeech1.setOnCompletionListener(Speech1_CompletionListener);
        mpSpeech2.setOnCompletionListener(Speech2_CompletionListener);

        mpSpeech1.setOnErrorListener(Speech1_OnErrorListener);
        mpSpeech2.setOnErrorListener(Speech2_OnErrorListener);
    }

    public void ReleaseMediaPlayer()
    {
        // Both players are stopped, released and nulled together, so any error listener restarts
        // both of them.
        if (mpSpeech1 != null)
        {
            mpSpeech1.stop();
            mpSpeech1.release();
            mpSpeech1 = null;
        }

        if (mpSpeech2 != null)
        {
            mpSpeech2.stop();
            mpSpeech2.release();

            mpSpeech2 = null;
        }
    }

    void InitPromoteView()
    {
        // Builds a fresh promotion page on every call and wraps it in a new FrameLayout, because
        // convertView is passed as null.
        View view = View.inflate(this, R.layout.promote_card_5, null);

        FrameLayout rootLayout = getCardRootLayout(null, view);

        LinearLayout llPromoteCard = (LinearLayout) rootLayout.findViewById(R.id.llPromoteCard);

        PromoteView = rootLayout;

        // The app grid is filled only when gv.myAppBar exists and the grid has no adapter yet.
        if (gv.myAppBar != null)
        {

            MyGridView mgv = (MyGridView) llPromoteCard.findViewById(R.id.mgvMyApps);

            if (mgv.getAdapter() == null)
            {
                if (mgv != null)
                {
                    // Gallery layout events are paused while the grid adapter is set;
                    // GallerySelected and onResume set the flag back to false.
                    gallery.isStopOnLayoutEvent = true;

                    mgv.setAdapter(gv.myAppBar.GetMyPromoteAppsGridViewAdapter(this, false));
                    mgv.setOnItemClickListener(gv.myAppBar.AppItemClickListener);
                }
            }

        }
    }

    //
    // Init
    //
    public void Init()
    {
        // Finds all views before the gallery adapter is set, because adapter rendering and later
        // listeners use these fields.
        LangCode = LangLib.GetLanguageId(this).toLowerCase();
        llFunArea = (LinearLayout) findViewById(R.id.llFunArea);
        llFunAreaHint = (LinearLayout) findViewById(R.id.llFunAreaHint);

        ibtnPrev = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnNext = (ImageButton) findViewById(R.id.ibtnRight);
        ibtnCardSpeech1 = (ImageButton) findViewById(R.id.ibtnCardSpeech1);
        ibtnCardSpeech2 = (ImageButton) findViewById(R.id.ibtnCardSpeech2);

        ibtnPuzzle = (ImageButton) findViewById(R.id.ibtnPuzzle);


        rlFun2 = (RelativeLayout) findViewById(R.id.rlFun2);
        ibtnPen = (ImageButton) findViewById(R.id.ibtnPen);
        ibtnPalette = (ImageButton) findViewById(R.id.ibtnPalette);
        ibtnInfo = (ImageButton) findViewById(R.id.ibtnInfo);
        ibFun3 = (ImageButton) findViewById(R.id.ibFun3);

        rlCard = (RelativeLayout) findViewById(R.id.rlCard);

        myDrawView = (DrawingView) findViewById(R.id.myDrawView);
        myDrawView2 = (DrawingView) findViewById(R.id.myDrawView2);

        myCardMenu = (CardMenu4) findViewById(R.id.myCardMenu);

        llCardHide = (LinearLayout) findViewById(R.id.llCardHide);

        // The menu's own pull handle is hidden; the menu opens only through ibtnMenu and
        // SetCardMenuState.
        myCardMenu.mainPanel.getHandle().setVisibility(View.INVISIBLE);

        // Drawing stays disabled until the pen button turns it on in ProcPenButtonClickEvent.
        myDrawView.setEnabled(false);
        myDrawView2.setEnabled(false);

        ibtnHintStep1 = (ImageButton) findViewById(R.id.ibtnHintStep1);
        ibtnHintStep2 = (ImageButton) findViewById(R.id.ibtnHintStep2);
        ibtnHintStep3 = (ImageButton) findViewById(R.id.ibtnHintStep3);

        ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
        tvTitleCardNo = (TextView) findViewById(R.id.tvTitleCardNo);
        ibtnMenu = (ImageButton) findViewById(R.id.ibtnMenu);
        ivBackToStart = (ImageView) findViewById(R.id.ivBackToStart);

        MyTools.addClickEffectToImageView(ibtnBack);
        MyTools.addClickEffectToImageView(ibtnPen);
        MyTools.addClickEffectToImageView(ibtnPalette);
        MyTools.addClickEffectToImageView(ibtnInfo);
        MyTools.addClickEffectToView(tvTitleCardNo);
        MyTools.addClickEffectToImageView(ivBackToStart);


        // 沒有發音時，要把"第2語言"的圖案也隱藏起來
        if (gv.objAppData.getSecLangPath().equals(""))
        {
            // GONE rather than INVISIBLE, so UpdateFunBar, which only restores INVISIBLE buttons,
            // never shows it again.
            ibtnCardSpeech2.setVisibility(View.GONE);
            ibtnHintStep2.setVisibility(View.GONE);
        }

        // Must be loaded before setAdapter, because the adapter's count and pages read
        // aryCardsData.
        aryCardsData = gv.objAppData.GetDataArray();

        // Gallery
        gallery = (MyGallery2) findViewById(R.id.gallery1);

        gallery.setCallbackDuringFling(false);

        gallery.setUnselectedAlpha(1.0f);

        // The spacing comes from a dip resource converted to pixels, so the gap between cards
        // stays the same physical size on every screen density.
        int gallerySpacing = MyTools.GetPixFromDipResource(getContext(), R.dimen.CardGallerySpace);
        gallery.setSpacing(gallerySpacing);

        gallery.setAdapter(new ViewAdapter(this));

        // Both text animations fill before and after, so the label stays at its start pose until
        // played and at its end pose afterwards; ProcEvent attaches their end listener.
        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
        {
            amCardText1 = AnimationUtils.loadAnimation(getContext(), R.anim.text_in_left);
            amCardText1.setFillEnabled(true);
            amCardText1.setFillBefore(true);
            amCardText1.setFillAfter(true);

            amCardText2 = AnimationUtils.loadAnimation(getContext(), R.anim.text_in_left);
            amCardText2.setFillEnabled(true);
            amCardText2.setFillBefore(true);
            amCardText2.setFillAfter(true);
        }

        ProcVMHintDialog();
    }

    public void ProcVMHintDialog()
    {
        // The dialog is posted 700 ms later; ShowVMHintDialog checks isOnPause when it runs, so it
        // is skipped if the screen has been left by then.
        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
        {
            // 延遲顯示VM提示對話框
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ShowVMHintDialog(getContext());
                }
            }, 700);
        }
    }

    // 要呼叫此函數(controller)才能隱藏card menu的button
    public boolean SetCardMenuBtnVisible(int pos)
    {
        // On the promotion page (last position with addition cards) the menu button is hidden and
        // false is returned; on every other page it is shown and true is returned.
        if (gv.AdditionCardsCount > 0 && pos == (gallery.getAdapter().getCount() - 1))
        {
            ibtnMenu.setVisibility(View.INVISIBLE); // 因為有加了附加卡，所以一來就是要隱藏Card menu按鈕
            return false;
        }
        else
        {
            ibtnMenu.setVisibility(View.VISIBLE);
            return true;
        }
    }

    // 事件處理
    public void ProcEvent()
    {
        ibtnMenu.setOnClickListener(new OnClickListener()
        {
            // 顯示Card Menu
            @Override
            public void onClick(View v)
            {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                // The button is blocked for one second so a quick double tap cannot open and close
                // the panel mid-animation.
                MyTools.DisableViewTemporary(ibtnMenu, 1000); // 暫時停用Menu按鈕一秒

                // Toggles the panel with animation, and SetCardMenuState keeps the button icon in
                // step.
                if (myCardMenu.mainPanel.isOpen())
                    SetCardMenuState(false, true);
                else
                    SetCardMenuState(true, true);
            }
        });

        ibtnPen.setOnClickListener(new OnClickListener()
        {
            // 畫筆功能
            @Override
            public void onClick(View v)
            {
                ProcPenButtonClickEvent(v);
            }
        });

        ibtnInfo.setOnClickListener(new OnClickListener()
        {
            // 參考資訊 (會在各版本中實作)
            @Override
            public void onClick(View v)
            {
                ProcInfoButtonClickEvent(v);
            }
        });

        ibFun3.setOnClickListener(new OnClickListener()
        {
            // 第3個功能(會在各版本中實作)
            @Override
            public void onClick(View v)
            {
                ProcFun3ButtonClickEvent(v);
            }
        });

        ibtnBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled at once so repeated taps cannot call onBackPressed more than once.
                ibtnBack.setEnabled(false);
                onBackPressed();
            }
        });

        ivBackToStart.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JumpToStartPage();
            }
        });

        tvTitleCardNo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JumpToStartPage();
            }
        });

        // Runs when the card image is tapped: it closes the menu, and in Visual Memory mode
        // flashes each function button whose step this card has not yet done, while the first-card
        // tutorial arrow points at only the earliest such step.
        CardClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SetCardMenuState(false, false);

                AppData appData = gv.objAppData;

                String CardName = appData.getCardName(aryCardsData, gallery.getSelectedItemPosition(), true);

                boolean isShowHint = false; // 是否會顯示有提示? Flag
                if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
                {
                    // One shared hint animation, fill before only, so the buttons return to normal
                    // when it ends.
                    Animation hintAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.hint);

                    hintAnimation.setFillEnabled(true);
                    hintAnimation.setFillBefore(true);
                    hintAnimation.setFillAfter(false);

                    // Speech 1 flashes until ClickSpeech1 is stored for this card; its arrow shows
                    // only when the tutorial is active.
                    if (ibtnCardSpeech1.getVisibility() == View.VISIBLE && !gv.vm_card.GetCardKeyValue(CardName, VM_Card2.ClickSpeech1, false))
                    {
                        if (gallery.getSelectedItemPosition() == 0 && ProcFirstInHint(0) == true)
                            ibtnHintStep1.setVisibility(View.VISIBLE);
                        ibtnCardSpeech1.setAnimation(hintAnimation);
                        isShowHint = true;
                    }

                    if (ibtnCardSpeech2.getVisibility() == View.VISIBLE && !gv.vm_card.GetCardKeyValue(CardName, VM_Card2.ClickSpeech2, false))
                    {
                        // Arrow 2 appears only if arrow 1 stayed hidden, so at most one arrow is
                        // visible; for example, after speech 1 was heard only step 2 points.
                        if (gallery.getSelectedItemPosition() == 0 && ProcFirstInHint(0) == true && ibtnHintStep1.getVisibility() == View.INVISIBLE)
                            ibtnHintStep2.setVisibility(View.VISIBLE);
                        ibtnCardSpeech2.setAnimation(hintAnimation);
                        isShowHint = true;
                    }

                    if (ibtnPuzzle.getVisibility() == View.VISIBLE && !gv.vm_card.GetCardKeyValue(CardName, VM_Card2.FinishPuzzle, false))
                    {
                        // Arrow 3 needs both earlier arrows hidden, and a GONE step 2 (no second
                        // language) also counts as hidden.
                        if (gallery.getSelectedItemPosition() == 0 && ProcFirstInHint(0) == true && ibtnHintStep1.getVisibility() == View.INVISIBLE && (ibtnHintStep2.getVisibility() == View.INVISIBLE || ibtnHintStep2.getVisibility() == View.GONE))
                            ibtnHintStep3.setVisibility(View.VISIBLE);
                        ibtnPuzzle.setAnimation(hintAnimation);
                        isShowHint = true;
                    }

                    // 有開始動畫就要先把button隱藏
                    if (isShowHint)
                    {
                        // The hint panel stays hidden while the buttons flash; onAnimationEnd
                        // shows it again only if the tutorial is still active.
                        ibtnCardSpeech1.setVisibility(View.INVISIBLE);
                        llFunAreaHint.setVisibility(View.INVISIBLE);

                        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);

                        AnimationListener listener = new AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                // Checked again at the end because the user may have left the
                                // first card, or the tutorial may have ended, during the flash.
                                if (gallery.getSelectedItemPosition() == 0 && ProcFirstInHint(0) == true)
                                {
                                    amHint = AnimationUtils.loadAnimation(getContext(), R.anim.point_move);
                                    if (ibtnHintStep1.getVisibility() == View.VISIBLE)
                                        ibtnHintStep1.setAnimation(amHint);
                                    if (ibtnHintStep2.getVisibility() == View.VISIBLE)
                                        ibtnHintStep2.setAnimation(amHint);
                                    if (ibtnHintStep3.getVisibility() == View.VISIBLE)
                                        ibtnHintStep3.setAnimation(amHint);
                                    amHint.startNow();

                                    // Show Panl After End Animation
                                    if (gallery.getSelectedItemPosition() == 0 && ProcFirstInHint(0) == true)
                                        llFunAreaHint.setVisibility(View.VISIBLE);

                                }
                            }
                        };
                        hintAnimation.setAnimationListener(listener);

                        hintAnimation.startNow();
                        ibtnCardSpeech1.setVisibility(View.VISIBLE);
                    }
                }


                // Auto-actions run only when no hint was started, so a tap that shows hints does
                // not also play something.
                if (isClickCardAutoPlayFun1 && isShowHint == false)
                {
                    View view = gallery.getSelectedView();
                    if (view != null)
                    {
                        ImageButton ibFun1 = (ImageButton) view.findViewById(R.id.ibFun1);
                        if (ibFun1 != null)
                        {
                            if (ibFun1.getVisibility() == View.VISIBLE)
                                ibFun1.performClick();
                        }
                    }
                }
                else if (isClickCardAutoPlayEngSpeech)
                {
                    if (ibtnCardSpeech1.isEnabled())
                        ibtnCardSpeech1.performClick();
                }
            }

        };

        // Long press on Prev jumps to the first card and returns true so no normal click follows.
        PrevBtnLongClick = new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                JumpToStartPage();
                return true;
            }
        };

        PrevBtnClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Page turns are refused while a page is rendering (see CheckPreNextRunOrNot).
                curPagePos = gallery.getSelectedItemPosition();
                if (!CheckPreNextRunOrNot(curPagePos))
                    return;

                SetCardMenuState(false, false);

                // Each page turn gives the promo manager a chance, without forcing, to ask for an
                // in-app review.
                ProcInAppReviewDialog(MyActivitys.Card, false);

                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);

                // Prev wraps around: with 21 items, position 0 animates to position 20.
                if (curPagePos == 0)
                {
                    // 移到最後一頁
                    gallery.setSelection(gallery.getAdapter().getCount() - 1, true);
                }
                else
                {
                    gallery.movePrevious();
                }
            }
        };

        NextBtnClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                curPagePos = gallery.getSelectedItemPosition();
                if (!CheckPreNextRunOrNot(curPagePos))
                    return;

                SetCardMenuState(false, false);

                ProcInAppReviewDialog(MyActivitys.Card, false);

                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);

                // Next wraps too: on the last position it jumps to 0 without animation;
                // UpdateFunBar shows the restart icon there.
                if (curPagePos < gallery.getCount() - 1)
                {
                    // 移到下一頁
                    gallery.moveNext();

                }
                else
                {
                    // 要回到最開始
                    gallery.setSelection(0, false);
                }
            }
        };

        // On each settled selection the title, function bar and menu button are updated for the
        // new page; any exception is swallowed so a failed update never crashes the gallery.
        GallerySelected = new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id)
            {
                Log.d("GallerySelected", "pos=" + position);
                try
                {
                    UpdateTitleBar(position);

                    UpdateFunBar(position);

                    SetCardMenuBtnVisible(position);
                    
                    // A speech 1 still playing from the previous card is stopped and reset, so its
                    // completion listener does not fire on the new page.
                    if (isSpeech1SupportStop)
                    {
                        if (mpSpeech1 != null && mpSpeech1.isPlaying())
                        {
                            mpSpeech1.stop();
                            mpSpeech1.reset();
                        }
                    }

                    // Leaving a page always hides the tutorial arrows; CardClick shows them again
                    // if needed.
                    ProcFirstInHint(-1);  // 有處理第一次頁面提示的動作   

                    gallery.isStopOnLayoutEvent = false;
                }
                catch (Exception ex)
                {

                }
            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent)
            {
            }
        };

        PuzzleBtnClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignored while paused, so a late tap cannot start the puzzle during a screen
                // change.
                if (isOnPause)
                    return;

                int curIdx = gallery.getSelectedItemPosition();

                // The promotion page has no puzzle.
                if (!CheckPuzzleRunOrNot(curIdx))
                    return;


                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                // Speech icons are reset to play, since the players are released in onPause when
                // the puzzle screen covers this one.
                ibtnCardSpeech1.setImageResource(R.drawable.speech_b);
                if (ibtnCardSpeech2.getVisibility() == View.VISIBLE)
                    ibtnCardSpeech2.setImageResource(R.drawable.speech_o);

                isClickPuzzle = true;

                // An active drawing is cleared and turned off, and the palette hidden, before
                // leaving.
                if (myDrawView.isEnabled())
                {
                    myDrawView.Clear();
                    myDrawView.setEnabled(false);
                    ibtnPen.setImageResource(R.drawable.pen_off);

                    ibtnPalette.clearAnimation();
                    ibtnPalette.setVisibility(View.INVISIBLE);
                }

                // The button stays unclickable until onResume or onFinishAnimationEnd makes it
                // clickable again, so one tap launches only once.
                ibtnPuzzle.setClickable(false);

                Intent i = new Intent();

                // 使用一個函數來回call
                Bundle b = new Bundle();
                b.putInt("CardNo", gallery.getSelectedItemPosition());
                // Reset to -1 so no finish effect plays unless a finished puzzle sets this index
                // again.
                gv.PuzzleFinish_CardIDX = -1; // for Puzzle callback evnet return -1 from intent

                i.putExtras(b);

                StartActivityForResult_Puzzle(i, b, PUZZLE_ACTIVATION_REQUEST);

                // The card cover appears after 500 ms, once the puzzle screen is taking over;
                // onResume hides it unless gv.PuzzleFinish is set, in which case the finish
                // effect's start hides it.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        llCardHide.setVisibility(View.VISIBLE);
                    }
                }, 500);

            }
        };

        // When a label slide-in ends the adapter is refreshed, so ProcCardText recomputes
        // visibility from the stored ClickSpeech keys and the label stays visible.
        AnimationListener listener = new AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                UpdateCard();
                Log.d("AnimationListener", "onAnimationEnd");
            }
        };

        // Only in Visual Memory mode, because the two animations are null otherwise.
        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
        {
            amCardText1.setAnimationListener(listener);
            amCardText2.setAnimationListener(listener);
        }

        // Tapping a label plays its speech, but only while that speech button is enabled.
        CardText1Click = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ibtnCardSpeech1.isEnabled())
                    ibtnCardSpeech1.performClick();
            }
        };

        CardText2Click = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ibtnCardSpeech2.isEnabled())
                    ibtnCardSpeech2.performClick();
            }
        };

        // Plays the first-language speech of the selected card, or stops it when already playing
        // and stopping is allowed.
        Speech1BtnClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isOnPause)
                    return;

                // Players are lazily created if a click arrives before onResume made them or after
                // they were released.
                if (mpSpeech1 == null)
                    InitMediaPlayer();

                boolean isPlayCardTextAnim = false;
                

                SetCardMenuState(false, false);

                // If the player is idle and the page allows speech, the block below counts, plays
                // and returns; in every other case, and only when isSpeech1SupportStop is set, the
                // player is stopped, reset and the icon restored.
                int currIdx = gallery.getSelectedItemPosition();

                // 當沒有播放時
                if (!mpSpeech1.isPlaying() && CheckSpeechRunOrNot(currIdx))
                {
                    // 加入各語音點擊的計數
                    AddSpeechCount(currIdx, 0);

                    // In test mode a toast shows the click and puzzle counters after this click
                    // was counted.
                    if (gv.objAppData.isTestMode())
                        MyTools.ShowToastMsg(getContext(), "^" + gv.ClickSpeechCount + "," + gv.PuzzleFinishCount, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);

                    curFirstSpeechPos = currIdx; // 記錄目前點擊的位置

                    try
                    {
                        String m_mp3path = GetSpeech1FilePath(currIdx);

                        // The path returned for the card is opened from the app's assets; a
                        // missing file throws and lands in the error dialog below.
                        afd1 = getAssets().openFd(m_mp3path);

                        ibtnCardSpeech1.setImageResource(R.drawable.stop_b);

                        String cardName = gv.objAppData.getCardName(aryCardsData, currIdx, true);

                        View subView1 = gallery.getSelectedView();
                        LinearLayout llFirstWord = (LinearLayout) subView1.findViewById(R.id.llFirstWord);

                        // 播放文字動畫
                        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
                        {
                            // The first time speech 1 plays on a card the label slides in; the key
                            // is stored afterwards regardless, so later clicks never repeat the
                            // slide.
                            if (isShowFirstWordAnim && !gv.vm_card.GetCardKeyValue(cardName, VM_Card2.ClickSpeech1, false))
                            {
                                llFirstWord.startAnimation(amCardText1);
                                isPlayCardTextAnim = true;
                            }

                            gv.vm_card.SetCardKeyValue(cardName, VM_Card2.ClickSpeech1, true);
                        }

                        // 使用Library版本的錄音播放處理
                        int iDuration = MyTools.play8(mpSpeech1, afd1);                        
                        // The player keeps its own copy of the descriptor.
                        afd1.close();

                        // The rubber-band effect replaces the slide-in, so a label never gets
                        // both; it runs only when play8 reported a positive duration.
                        if (!isPlayCardTextAnim && iDuration > 0)
                        {
                            PlayCardTextAnim(llFirstWord, currIdx, 1, iDuration);
                        }                        
                    }
                    catch (Exception e)
                    {
                        MyTools.ShowDialog1(getContext(), "mpSpeech1 Error", e.toString());
                    }

                    // Return ends the click here, so the stop branch below never runs for a click
                    // that started playback.
                    return;
                }

                if (isSpeech1SupportStop)
                {
                    mpSpeech1.stop();
                    mpSpeech1.reset();
                    ibtnCardSpeech1.setImageResource(R.drawable.speech_b);
                }
            }

        };

        Speech1_CompletionListener = new OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                try
                {
                    // Reset puts the player back into its idle state, so isPlaying is false and
                    // the next click can load a new file.
                    mp.reset(); // 重設mp3

                    if (gallery.getSelectedItemPosition() == curFirstSpeechPos)
                        ibtnCardSpeech1.setImageResource(R.drawable.speech_b);

                    // The descriptor opened in Speech1BtnClick is closed already; closing it again
                    // does nothing. Any exception here is only logged.
                    afd1.close();

                    // A finished speech advances the first-card tutorial to its next step.
                    ProcFirstInHint(1);
                }
                catch (Exception ex)
                {
                    Log.e("mpSpeech1-onCompletion", ex.toString());
                }
            }
        };

        Speech1_OnErrorListener = new OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener as well; both players are rebuilt to leave a usable pair.
                ibtnCardSpeech1.setImageResource(R.drawable.speech_b);

                ReleaseMediaPlayer();
                InitMediaPlayer();

                return true;
            }

        };

        // Plays the second-language speech; unlike speech 1 there is no stop branch, so a click
        // while playing does nothing.
        Speech2BtnClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isOnPause)
                    return;

                if (mpSpeech2 == null)
                    InitMediaPlayer();

                boolean isPlayCardTextAnim = false;

                SetCardMenuState(false, false);

                int currIdx = gallery.getSelectedItemPosition();

                // The promotion page has no speech, and a click during playback is ignored.
                if (!mpSpeech2.isPlaying() && CheckSpeechRunOrNot(currIdx))
                {
                    // 加入各語音點擊的計數
                    AddSpeechCount(currIdx, 1);

                    if (gv.objAppData.isTestMode())
                        MyTools.ShowToastMsg(getContext(), "^" + gv.ClickSpeechCount + "," + gv.PuzzleFinishCount, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);                        

                    // Stored so the error listener only restores the icon if this card is still
                    // selected.
                    curSecondSpeechPos = currIdx;

                    try
                    {
                        String m_mp3path = GetSpeech2FilePath(currIdx);
                        afd2 = getAssets().openFd(m_mp3path);

                        ibtnCardSpeech2.setImageResource(R.drawable.stop_o);

                        String cardName = gv.objAppData.getCardName(aryCardsData, currIdx, true);

                        View subView2 = gallery.getSelectedView();
                        LinearLayout llSecondWord = (LinearLayout) subView2.findViewById(R.id.llSecondWord);

                        // 播放文字動畫
                        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
                        {
                            // Same first-time slide-in rule as speech 1, tracked by the separate
                            // ClickSpeech2 key.
                            if (isShowSecondWordAnim && !gv.vm_card.GetCardKeyValue(cardName, VM_Card2.ClickSpeech2, false))
                            {
                                llSecondWord.startAnimation(amCardText2);

                                Log.d("llSecondWord", "startAnimation(amCardText2)");

                                isPlayCardTextAnim = true;
                            }

                            gv.vm_card.SetCardKeyValue(cardName, VM_Card2.ClickSpeech2, true);
                        }                        

                        // 使用Library版本的錄音播放處理
                        int iDuration = MyTools.play8(mpSpeech2, afd2);
                        afd2.close();

                        if (!isPlayCardTextAnim && iDuration > 0)
                        {
                            PlayCardTextAnim(llSecondWord, currIdx, 2, iDuration);
                        }                        
                    }
                    catch (Exception e)
                    {
                        MyTools.ShowDialog1(getContext(), "mpSpeech2 Error", e.toString());
                    }
                }

            }
        };

        Speech2_CompletionListener = new OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                try
                {
                    mp.reset(); // 重設mp3
                    // Unlike speech 1, the icon is reset whatever card is selected now.
                    ibtnCardSpeech2.setImageResource(R.drawable.speech_o);

                    afd2.close();

                    ProcFirstInHint(1);
                }
                catch (Exception ex)
                {
                    Log.e("mpSpeech2-onCompletion", ex.toString());
                }

            }
        };

        Speech2_OnErrorListener = new OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // Returning true marks the error as handled; both players are rebuilt.
                if (gallery.getSelectedItemPosition() == curSecondSpeechPos)
                    ibtnCardSpeech2.setImageResource(R.drawable.speech_o);

                ReleaseMediaPlayer();
                InitMediaPlayer();

                return true;
            }
        };

        // VM_Card2 calls these around a finish effect: controls are locked at the start and
        // unlocked at the end.
        vm_AnimationListener = new OnAnimationListener()
        {
            @Override
            public void onAnimationStart()
            {
                onFinishAnimationStart();

                // The card cover shown during the puzzle is removed 100 ms after the effect
                // starts, so the effect is already drawn underneath.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        llCardHide.setVisibility(View.INVISIBLE);
                    }
                }, 100);

                ibtnHintStep3.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd()
            {
                onFinishAnimationEnd();
            }
        };

        // After a card's puzzle is finished the tutorial advances, and the all-finished check runs
        // only until isFinishAllPuzzles has been set once.
        FinishListener = new OnFinishListener()
        {
            @Override
            public void onFinish()
            {
                ProcFirstInHint(1);  // 有處理第一次頁面提示的動作           	 

                if (gv.vm_card.isFinishAllPuzzles == false && isFinishAllPuzzleCheck())
                    AllPuzzleFinish();  // 全部都解完!!!!
            }
        };

        // Menu actions: config changes redraw pages, and the other items open the collection, the
        // app grid, go back, or start rating.
        myCardMenu.setOnCardMenuChangeListener(new OnCardMenuChangeListener()  // CardMenu改變事件的實作
        {
            @Override
            public void onCardConfigChange()
            {
                ProcCardConfigChange();
            }

            @Override
            public void onOpenCollection()
            {
                OpenCollActivity();
            }

            @Override
            public void onOpenMoreApp()
            {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                new MyAppsGridView(getContext()).ShowDialog(false);
            }

            @Override
            public void onGoHome()
            {
                onBackPressed();
            }

            @Override
            public void onRateUs()
            {
                onProcRateUs();
            }

        });

        ColorPickerClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                // -1 means no saved line style, so the resource default index is used.
                int savedLineStyle = gv.myDB.getInt("DrawView_LineStyle", -1);
                if (savedLineStyle == -1)
                    savedLineStyle = getResources().getInteger(R.integer.Card_DrawView_LineStyle_DefaultIdx);

                // The dialog opens on the current paint color and saved line style and stays open
                // after a color tap; the result arrives in the listener below.
                new SpectrumDialog.Builder(getContext())
                        .setColors(R.array.drawview_paint_colors)
                        .setSelectedColor(myDrawView.getPaintColor())
                        .setSupportLinePicker(true)
                        .setSelectedLineStyle(savedLineStyle)
                        .setDismissOnColorSelected(false)
                        .setOutlineWidth(2)
                        .setOnSelectedResultListener(new SpectrumDialog.OnSelectedResultListener()
                        {
                            @Override
                            public void onSelectedResult(boolean selected, int color, int lineWidthIdx)
                            {
                                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                                // Only a confirmed choice is applied and stored, under the same
                                // keys that ProcPenButtonClickEvent reads when drawing is turned
                                // on.
                                if (selected)
                                {
                                    myDrawView.setPaintColor(color);
                                    myDrawView.setLineStyle(gv.objAppData.getDrawViewPaintLineStyle(lineWidthIdx));

                                    gv.myDB.putInt("DrawView_PaintColor", color);
                                    gv.myDB.putInt("DrawView_LineStyle", lineWidthIdx);
                                }

                            }
                        })
                        .build()
                        .show(getFragmentManager(), "ColorPickerDialog");
            }
        };

        //
        // 觸發事件關連
        //
        ibtnCardSpeech1.setOnClickListener(Speech1BtnClick);
        // Only the fixed buttons are wired here; card image and label listeners are attached per
        // page during rendering.
        ibtnCardSpeech2.setOnClickListener(Speech2BtnClick);

        ibtnPrev.setOnClickListener(PrevBtnClick);
        ibtnPrev.setOnLongClickListener(PrevBtnLongClick);
        ibtnNext.setOnClickListener(NextBtnClick);
        ibtnPuzzle.setOnClickListener(PuzzleBtnClick);
        gallery.setOnItemSelectedListener(GallerySelected);
        // The finish listener is registered on gv.vm_card here, while the animation listener is
        // registered again for every rendered page.
        gv.vm_card.setOnFinishListener(FinishListener);

        ibtnPalette.setOnClickListener(ColorPickerClick);
    }

    // 加入語音點擊時的記數
    void AddSpeechCount(int cardNo, int speechIdx)
    {
        // Every click adds 1 to the total, but the temp count grows only when the card differs
        // from the last one recorded for that speech slot; for example, speech 1 on card 3, card 3
        // again, then card 4 adds 3 to the total and 2 to the temp count.
        gv.AddClickSpeechCount(1);

        // speechIdx is 0 for speech 1 and 1 for speech 2, and indexes keepCardNo; only the latest
        // card per slot is kept, so returning to an earlier card counts again.
        if (keepCardNo[speechIdx] != cardNo)
        {
            gv.objPromoMgr.SpeechTempCount++; // 計算語音聽取數量
            keepCardNo[speechIdx] = cardNo;
        }        
    }

    public void onProcRateUs()
    {
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

        // The smart rating dialog is used when the promo manager allows the menu rate button and
        // this is not the pure version; otherwise the store page opens.
        if (((GlobalVariable)gv).objPromoMgr.isPureVer() == false && ((GlobalVariable)gv).objPromoMgr.isShowCardMenuRateUsButton())
        {
            gv.objPromoMgr.ShowSmartRatingDialog(getContext());
        }
        else
            MyTools.GotoPlayMarket(getContext());
    }

    // Call Promo Manager的ProcInAppReview Function
    public void ProcInAppReviewDialog(MyActivitys callForm, boolean isForce)
    {
        // The activity is passed twice, once as each of the two roles ProcInAppReview takes;
        // isForce asks the promo manager to skip its own checks.
        gv.objPromoMgr.ProcInAppReview(this, this, callForm, isForce);
    }

    public void ProcCardConfigChange()
    {
        // 沒有發音時，要把"第2語言"的圖案也隱藏起來
        if (gv.objAppData.getSecLangPath().equals(""))
        {
            // Here step 2 is set back to INVISIBLE when a second language exists, because Init may
            // have made it GONE.
            ibtnCardSpeech2.setVisibility(View.GONE);
            ibtnHintStep2.setVisibility(View.GONE);
        }
        else
        {
            ibtnCardSpeech2.setVisibility(View.VISIBLE);
            ibtnHintStep2.setVisibility(View.INVISIBLE);
        }

        // Tutorial arrows are reset, then every page is redrawn with the new language and show
        // modes.
        ProcFirstInHint(-1);  // 有處理第一次頁面提示的動作 
        UpdateCard();
    }

    public void ProcPenButtonClickEvent(View v)
    {
        // Any drawing is cleared on both turning on and turning off.
        myDrawView.Clear();

        SetCardMenuState(false, true);

        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_Fun_ONPEN);

        // Turning off hides the palette with a slide and blocks its clicks first, so it cannot be
        // tapped while it moves away.
        if (myDrawView.isEnabled())
        {
            myDrawView.setEnabled(false);
            ibtnPen.setImageResource(R.drawable.pen_off);

            ibFun3.setVisibility(View.INVISIBLE);

            ibtnPalette.setClickable(false);

            MyTools.addMoveAnimation(ibtnPalette, 500, 0, 1f, 0, 0);
            ibtnPalette.setVisibility(View.INVISIBLE);

        }
        else
        {
            // -999 marks an unsaved color because -1 is a valid color int (opaque white); the
            // default is md_indigo_500.
            int savedColor = gv.myDB.getInt("DrawView_PaintColor", -999);
            if (savedColor == -999)
                savedColor = MyTools.getColorFromResId(getContext(), R.color.md_indigo_500);

            int savedLineStyle = gv.myDB.getInt("DrawView_LineStyle", -1);
            if (savedLineStyle == -1)
                savedLineStyle = getResources().getInteger(R.integer.Card_DrawView_LineStyle_DefaultIdx);

            myDrawView.setPaintColor(savedColor);
            myDrawView.setLineStyle(gv.objAppData.getDrawViewPaintLineStyle(savedLineStyle));

            myDrawView.setEnabled(true);
            ibtnPen.setImageResource(R.drawable.pen_on2);

            // Turning on slides the palette in, then makes it visible and clickable.
            MyTools.addMoveAnimation(ibtnPalette, 500, 1, 0, 0, 0);
            ibtnPalette.setVisibility(View.VISIBLE);
            ibtnPalette.setClickable(true);
        }

        // Pages are redrawn so they pick up the new drawing state.
        UpdateCard();
    }

    public void UpdateCard()
    {
        // notifyDataSetChanged makes the gallery ask ViewAdapter.getView again, which re-runs
        // text, Visual Memory and finish-effect handling for the pages shown.
        ViewAdapter ecoGalleryAdapter = (ViewAdapter) gallery.getAdapter();
        ecoGalleryAdapter.notifyDataSetChanged();
    }

    public void AllPuzzleFinish()
    {
        // Stored on gv.vm_card so isFinishAllPuzzleCheck stops looping over the deck; the flag
        // defers the celebration to the end of the finish effect.
        gv.vm_card.setFinishAllPuzzles(true);   // 要記錄所有的卡片都已解開了
        ShowFinishAllMsgFlag = true;
    }

    public void OpenCollActivity()
    {
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
        Intent i = new Intent();
        // Reset to -1 so returning from the collection plays no finish effect.
        gv.PuzzleFinish_CardIDX = -1;   // for collection event return -1 from intent

        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Bundle b = new Bundle();
        b.putString("FROM", "CARD_MENU");
        i.putExtras(b);

        // StartActivity_Collection is an empty hook here, so a subclass must launch the screen;
        // onCollPageCallBack handles a RESULT_OK reply.
        StartActivity_Collection(i);
    }

    public void JumpToStartPage()
    {
        // Does nothing on the first card or when the back-to-start icon is hidden, which
        // UpdateTitleBar also does on the promotion page, so tapping the title there has no
        // effect.
        if (gallery.getSelectedItemPosition() == 0)
            return;

        if (ivBackToStart.getVisibility() != View.VISIBLE)
            return;

        SetCardMenuState(false, false);

        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
        gallery.setSelection(0, true);
    }

    public void PlayCardTextAnim(View llFirstWord, int currIdx, int order, int iDuration)
    {
        // Estimates label length to pick the effect: under 5 gives scale 1.0 with 12 counts, 5 to
        // 10 gives 0.4 with 20, and above 10 gives 0.3 with 25.
        String word = GetCardText1(currIdx);

        int iWordCount = word.length();

        String lang = gv.objAppData.getFirstLangPath();

        if (order == 2)
        {
            lang = gv.objAppData.getSecLangPath();

            word = GetCardText2(currIdx);

            iWordCount = word.length();
        }

        // Japanese and Korean characters count double; for example, a 2-character word counts 4,
        // which gets the strongest effect.
        if (lang.contains("ja") || lang.contains("ko"))
        {
            iWordCount = iWordCount * 2;
        }
        else if (lang.contains("cn") || lang.contains("tw"))
        {
            // For Chinese paths the first segment before ';' is split on spaces; a first segment
            // "xiao mao" gives 2 words, 2*2+1 = 5, so scale 0.4 and 20 counts.
            String[] arrayPinyin = word.split("\\;"); //分割出拼音那一段

            int wordsCount = arrayPinyin[0].split("\\ ").length; //算出拼音那邊有幾個字

            iWordCount = wordsCount * 2 + (wordsCount - 1); //每個字算2，再加上字之間的空格數
        }

        float scale = 0;
        int count = 0;

        if (iWordCount < 5)
        {
            scale = 1.0f;
            count = 12;
        }
        else if (iWordCount >= 5 && iWordCount <= 10)
        {
            scale = 0.4f;
            count = 20;
        }
        else
        {
            scale = 0.3f;
            count = 25;
        }

        MyTools.PlayRubberBandAnimation2(getContext(), llFirstWord, scale, count, iDuration, 0);
    }

    public boolean isFinishAllPuzzleCheck()
    {
        // 先判斷是否全部完成的Flag
        if (gv.vm_card.isFinishAllPuzzles == true)
        {
            return true;
        }
        else
        {
            // Any card not yet finished returns false; an empty deck returns true.
            for (int i = 0; i < gv.objAppData.getTotalCardsCount(aryCardsData); i++)
            {
                String cardName = gv.objAppData.getCardName(aryCardsData, i, true);

                if (!gv.vm_card.isFinishCheck(cardName))
                    return false;
            }

        }
        return true;
    }

    // 在動畫開始前 要把按鈕功能全部停用!
    public void onFinishAnimationStart()
    {
        // Paging, speech and puzzle input are blocked while a finish effect plays, so no page
        // change interrupts it.
        gallery.isEnabled = false;
        ibtnPrev.setClickable(false);
        ibtnNext.setClickable(false);

        ibtnCardSpeech1.setClickable(false);
        ibtnCardSpeech2.setClickable(false);
        ibtnPuzzle.setClickable(false);
    }

    // 在動畫結束後 要把按鈕功能全部開啟!
    public void onFinishAnimationEnd()
    {
        gallery.isEnabled = true;
        ibtnPrev.setClickable(true); // 還原允許再次動作
        ibtnNext.setClickable(true);

        ibtnCardSpeech1.setClickable(true);
        ibtnCardSpeech2.setClickable(true);
        ibtnPuzzle.setClickable(true);

        // The all-finished celebration runs once, only in Visual Memory mode: the collection
        // opens, and 1200 ms later a toast, a sound and a forced review prompt follow.
        if (ShowFinishAllMsgFlag && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
        {
            ShowFinishAllMsgFlag = false;

            // 開啟收藏頁面
            OpenCollActivity();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        MyTools.ShowToastMsg(getContext(), R.string.FinishAllPuzzleMsg, Toast.LENGTH_LONG, Gravity.CENTER, 0, 100);
                        MyTools.play_resid(getContext(), R.raw.finish_all_puzzles);

                        // 全部完成時，就可以詢問是否要給Rating啦!
                        ProcInAppReviewDialog(MyActivitys.Puzzle, true);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }, 1200);
        }
        else
        {
            // 完成一張卡片時，有機會詢問是否要給Rating
            ProcInAppReviewDialog(MyActivitys.Puzzle, false);
        }

    }

    public void UpdateTitleBar(int iPos)
    {
        // The promotion page shows a MoreApps title and hides back-to-start; normal pages show
        // "position/total", for example position 0 of 20 shows "1/20".
        if (gv.AdditionCardsCount > 0 && iPos == (gallery.getAdapter().getCount() - 1))
        {
            tvTitleCardNo.setText(R.string.MoreApps);
            ivBackToStart.setVisibility(View.INVISIBLE);
        }
        else
        {
            tvTitleCardNo.setText((iPos + 1) + "/" + gv.objAppData.getTotalCardsCount(null));
            ivBackToStart.setVisibility(iPos == 0 ? View.INVISIBLE : View.VISIBLE);
        }

        // Set before the promotion-page check, which can override it to GONE.
        ibtnInfo.setVisibility(isShowInfoBtn ? View.VISIBLE : View.INVISIBLE);

        // On the promotion page drawing tools are removed and drawing disabled.
        if (gv.AdditionCardsCount > 0 && iPos == (gallery.getAdapter().getCount() - 1))
        {
            ibtnPen.setVisibility(View.GONE); // 因為有加了附加卡，所以來到最後一頁就要隱藏畫筆按鈕
            ibtnPalette.clearAnimation();
            ibtnPalette.setVisibility(View.GONE);
            ibtnInfo.setVisibility(View.GONE);
            myDrawView.setEnabled(false);
        }
        else
        {
            // On normal pages the pen appears only when isMyDrawEnabled; otherwise the pen and
            // palette are hidden and drawing turned off.
            if (isMyDrawEnabled)
            {
                ibtnPen.setVisibility(View.VISIBLE);
            }
            else
            {
                ibtnPen.setVisibility(View.INVISIBLE);
                ibtnPalette.clearAnimation();
                ibtnPalette.setVisibility(View.INVISIBLE);
                myDrawView.setEnabled(false);
            }
        }
    }

    public void UpdateFunBar(int iPos)
    {
        // Only buttons that are VISIBLE are hidden, and on normal pages only INVISIBLE ones are
        // shown, so a GONE speech 2 (no second language) is left as it is.
        if (gv.AdditionCardsCount > 0 && iPos == (gallery.getAdapter().getCount() - 1))
        {
            if (ibtnPuzzle.getVisibility() == View.VISIBLE)
                ibtnPuzzle.setVisibility(View.INVISIBLE);

            if (ibtnCardSpeech1.getVisibility() == View.VISIBLE)
                ibtnCardSpeech1.setVisibility(View.INVISIBLE);

            if (ibtnCardSpeech2.getVisibility() == View.VISIBLE)
                ibtnCardSpeech2.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (ibtnNext.getVisibility() == View.INVISIBLE)
                ibtnNext.setVisibility(View.VISIBLE);

            if (ibtnPrev.getVisibility() == View.INVISIBLE)
                ibtnPrev.setVisibility(View.VISIBLE);

            if (ibtnPuzzle.getVisibility() == View.INVISIBLE)
                ibtnPuzzle.setVisibility(View.VISIBLE);

            if (ibtnCardSpeech1.getVisibility() == View.INVISIBLE)
                ibtnCardSpeech1.setVisibility(View.VISIBLE);

            if (ibtnCardSpeech2.getVisibility() == View.INVISIBLE)
                ibtnCardSpeech2.setVisibility(View.VISIBLE);
        }


        // The last position shows the restart icon because Next wraps to the first card from
        // there.
        if (iPos == (gallery.getAdapter().getCount() - 1))
        {
            ibtnNext.setImageResource(R.drawable.restart);
        }
        else
        {
            ibtnNext.setImageResource(R.drawable.right);
        }

        ibtnPrev.setImageResource(R.drawable.left);
        ibtnPrev.setEnabled(true);
        ibtnPrev.setAlpha(1f);

        // The first card shows a go-to-end icon because Prev wraps; during the Visual Memory
        // tutorial Prev is dimmed and disabled so the user stays on card 0.
        if (iPos == 0)
        {
            ibtnPrev.setImageResource(R.drawable.gotoend);

            // 要再判斷是否為第第一次使用
            if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
            {
                if (gv.objAppData.hasShowFirstInVMHint() == false)
                {
                    ibtnPrev.setAlpha(0.25f);
                    ibtnPrev.setEnabled(false);
                }
            }
        }

        // Icons are reset to their idle images on every page change.
        ibtnPuzzle.setImageResource(R.drawable.puzzle);
        ibtnCardSpeech1.setImageResource(R.drawable.speech_b);
        ibtnCardSpeech2.setImageResource(R.drawable.speech_o);

    }

    public void SaveData()
    {
        // Saves the selected card per card mode, and the current music stream volume into
        // preferences named by R.string.cid.
        String cid = getString(R.string.cid);
        int idx = gallery.getSelectedItemPosition();

        gv.objAppData.SaveCurrCardIdx(gv.vm_card.card_mode, idx);
        SharedPreferences settings = getSharedPreferences(cid, MODE_PRIVATE);

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // 儲存媒體音量
        audioManager.setMode(AudioManager.MODE_NORMAL); // 設成NORMAL
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        settings.edit().putInt("Sound_Volume", streamVolume).commit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false leaves touches unconsumed by this activity.
        return false;
    }

    @Override
    public void onResume()
    {
        Log.d("Card", "onResume");
        isOnPause = false;

        // Gallery layout events resume.
        gallery.isStopOnLayoutEvent = false;

        super.onResume();

        // Players are created before the force-finish check, so they exist even when the screen
        // exits at once.
        InitMediaPlayer(); // 初始化播放器

        if (isForceFinishCardActivity)
            return; // 要直接離開，不可再繼續了!

        // Undoes the lock set by the puzzle button.
        ibtnPuzzle.setClickable(true);
        RestoreData();
        isClickPuzzle = false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持螢幕不會熄滅

        UpdateTitleBar(gallery.getSelectedItemPosition());
        UpdateFunBar(gallery.getSelectedItemPosition());

        // If a puzzle was just finished the cover stays up; the finish effect started during
        // UpdateCard hides it.
        if (gv.PuzzleFinish == false)
            llCardHide.setVisibility(View.INVISIBLE);

        // Redrawing runs CheckAndPlayFinishEffect on the current page.
        UpdateCard();

        gv.objPromoMgr.isProcSmartRating = true;


    }

    @Override
    public void onStop()
    {
        Log.d("Card", "onStop");

        super.onStop();

        if (isForceFinishCardActivity)
            return; // 要直接離開，不可再繼續了!
    }

    /**
     * isOpen opens or closes the menu panel, and isAni animates the change. The Rate Us button follows
     * the promo manager each time.
     */
    public void SetCardMenuState(boolean isOpen, boolean isAni)
    {
        // The more-apps item is hidden every time the menu state changes.
        myCardMenu.ibtnMoreApp.setVisibility(View.INVISIBLE);


        // The promo manager updates its state before isShowCardMenuRateUsButton is read below.
        gv.objPromoMgr.ProcShowMenuRateUsButton();

        if (((GlobalVariable)gv).objPromoMgr.isPureVer() == false && ((GlobalVariable)gv).objPromoMgr.isShowCardMenuRateUsButton())
        {
            myCardMenu.ibtnRateUs.setVisibility(View.VISIBLE);
        }
        else
        {
            myCardMenu.ibtnRateUs.setVisibility(View.INVISIBLE);
        }

        if (isOpen)
            ibtnMenu.setImageResource(R.drawable.menu_white_close);
        else
            ibtnMenu.setImageResource(R.drawable.menu_white);

        myCardMenu.mainPanel.setOpen(isOpen, isAni);
    }

    @Override
    public void onPause()
    {
        Log.d("Card", "onPause");
        // Set before super.onPause so delayed work that checks isOnPause sees it at once.
        isOnPause = true;

        // Gallery layout events pause until onResume.
        gallery.isStopOnLayoutEvent = true;


        super.onPause();

        if (isForceFinishCardActivity)
            return; // 要直接離開，不可再繼續了!

        // Closing the menu, releasing the players and saving happen only on a normal pause.
        SetCardMenuState(false, false);

        ReleaseMediaPlayer();

        SaveData();

        UpdateCard(); // 離開畫面前，Gallery要主動更新畫面呈現
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.d("Card", "onDestroy");

        if (isForceFinishCardActivity)
            return; // 要直接離開，不可再繼續了!
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results arrive before onResume, so isOnPause is cleared early and handlers run during
        // the callback are not blocked.
        isOnPause = false;

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply to COLLECTION_CLICK_REQUEST is handled here.
        if (requestCode == COLLECTION_CLICK_REQUEST && resultCode == RESULT_OK)
        {
            onCollPageCallBack(requestCode, resultCode, data);
        }
    }

    public void onCollPageCallBack(int RequestCode, int ResultCode, Intent data)
    {
        // A reply without CardNo gives -1 for setSelection.
        int cardNo = data.getIntExtra("CardNo", -1);
        gallery.setSelection(cardNo, false);

        SetCardMenuState(false, false);
    }

    public int GetTotalCards()
    {
        // The gallery count is cards plus addition pages; for example, 20 cards and 1 addition
        // card give 21, with position 20 the promotion page.
        return gv.objAppData.getTotalCardsCount(aryCardsData) + gv.AdditionCardsCount;
    }

    public FrameLayout getCardRootLayout(View convertView, View view)
    {
        // With no convertView a new full-size frame is made; otherwise the given view is reused as
        // a FrameLayout.
        FrameLayout v = null;

        if (convertView == null)
        {
            // create instance
            v = new FrameLayout(this);

            EcoGallery.LayoutParams lp = new EcoGallery.LayoutParams(
                    EcoGallery.LayoutParams.MATCH_PARENT, EcoGallery.LayoutParams.MATCH_PARENT);

            v.setLayoutParams(lp);
        }
        else
        {
            // use exist instance
            v = (FrameLayout) convertView;
        }

        // A null view returns the frame unchanged; otherwise it is emptied first so a reused frame
        // holds only the new child.
        if (view != null)
        {
            // 這邊每次都要全部移除掉 (否則的話，可能會多了好幾個view在裡面)
            v.removeAllViews();
            v.addView(view);
        }

        return v;
    }

    public View getCardView(View convertView)
    {
        // A recycled view is reused only if it contains llCardRoot, so a recycled promotion frame
        // is never used as a card.
        boolean isCreateNewView = true;

        if (convertView != null)
        {
            if (convertView.findViewById(R.id.llCardRoot) != null)
                isCreateNewView = false;
        }

        if (isCreateNewView)
        {
            Log.i("getCardView", "CreateNewView");
            // 讓FrameLayout包住Card View
            View view = View.inflate(this, iCard_View, null);

            return getCardRootLayout(null, view);
        }
        else
        {
            Log.i("getCardView", "convertView (Old)");
            return convertView;
        }
    }

    public View GetNormalCardView(View convertView, int position)
    {
        Log.d("LogTest", "GetNormalCardView=" + position);
        // The page is obtained before the bounds check, so addition positions get an empty
        // wrapper.
        View v = getCardView(convertView);

        int count = gv.objAppData.getTotalCardsCount(aryCardsData);

        // Positions at or beyond the card count have no card data, so the page is returned without
        // content.
        if (position >= count )
           return v;

        // 要先取得ImageView
        ImageView ivCard = (ImageView) v.findViewById(R.id.ivCard);

        try
        {
            ivCard.setOnClickListener(CardClick);

            // 取得卡片名
            String cardName = gv.objAppData.getCardName(aryCardsData, position, true);

            String strCardFlipCode = gv.objAppData.getCardFlipCode(aryCardsData, position);

            CardView_OtherProc1(position, v);

            ivCard.setImageBitmap(GetCardImage(position));
            // Flip code "Y" mirrors the image horizontally; scale Y and translation X are reset so
            // a reused view starts unshifted.
            ivCard.setScaleX(strCardFlipCode.equalsIgnoreCase("Y") ? -1 : 1);
            ivCard.setScaleY(1);
            ivCard.setTranslationX(0);

            // 一般單字
            ProcCardText(1, v, position);

            // 第二語系
            ProcCardText(2, v, position);

            
            // 卡片位置參數設定
            LinearLayout llCard = (LinearLayout) v.findViewById(R.id.llCard);
            LinearLayout llFirstWord = (LinearLayout) v.findViewById(R.id.llFirstWord);
            ViewGroup.MarginLayoutParams llf = (MarginLayoutParams) llFirstWord.getLayoutParams();
            ViewGroup.MarginLayoutParams llh_Params = (MarginLayoutParams) llCard.getLayoutParams();

            // The card's bottom margin is reset to the default on every render before the language
            // rules below may change it.
            llh_Params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.Card_Margin_Bottom);

            // 依據目前這張卡片的不同語系作不同的定位處理
            String SecPath = gv.objAppData.getSecLangPath();
            // Without a second language the first word gets the large bottom margin; with one it
            // has none and the card margin may shrink.
            if (SecPath.isEmpty())
            {
            	llf.bottomMargin = getResources().getDimensionPixelSize(R.dimen.Card_Margin_Bottom_Large);
            }
            else
            {
            	llf.bottomMargin = 0;
            	
            	boolean isPinyinOnly = false;
            	// If the second language is TW, CN or JA shown in PinYin mode, the card uses the
            	// small bottom margin.
            	if ( SecPath.contains("tw") &&  this.myCardMenu.showMode_LangTW2 == ShowMode.PinYin ) //TW情況
            	{
            		isPinyinOnly = true;            		
            	}
            	else if ( SecPath.contains("cn") &&  this.myCardMenu.showMode_LangCN2 == ShowMode.PinYin ) //CN情況
            	{
            		isPinyinOnly = true;
            	}
            	else if ( SecPath.contains("ja") &&  this.myCardMenu.showMode_LangJA2 == ShowMode.PinYin ) //JA情況
            	{
            		isPinyinOnly = true;
            	}
            	
            	if (isPinyinOnly)
            		llh_Params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.Card_Margin_Bottom_Small);
            }

            // 進行VM功能的應用(Visual memory)
            if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
            {
                // 設定卡片圖片
                gv.vm_card.SetCardImage(ivCard, cardName);

                // 記取float layout它的背景樣式
                LinearLayout llCardBg = (LinearLayout) v.findViewById(R.id.llCardBg);
                LinearLayout llCardTitleBar = (LinearLayout) v.findViewById(R.id.llCardTitleBar);

                ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) llCardTitleBar.getLayoutParams();

                mlp.topMargin = getResources().getDimensionPixelSize(R.dimen.Fun_Margin_Top);
                mlp.leftMargin = getResources().getDimensionPixelSize(R.dimen.Fun0Button_Margin_Left);
                mlp.rightMargin = getResources().getDimensionPixelSize(R.dimen.Fun1Button_Margin_Right);

                // 依圖片狀態改變
                switch (gv.vm_card.GetCardState(cardName))
                {
                    // 原始狀態
                    case Org:

                        llCardBg.setBackgroundResource(R.drawable.card_bg_candy);

                        mlp.topMargin = getResources().getDimensionPixelSize(R.dimen.Fun_Margin_Top_Large);
                        mlp.leftMargin = getResources().getDimensionPixelSize(R.dimen.Fun0Button_Margin_Left_Large);
                        mlp.rightMargin = getResources().getDimensionPixelSize(R.dimen.Fun1Button_Margin_Right_Large);

                        break;

                    // 灰階狀態
                    case GrayScale:
                        llCardBg.setBackgroundResource(R.drawable.card_bg);
                        break;

                    // 黑色卡片狀態
                    case Black:
                        llCardBg.setBackgroundResource(R.drawable.card_bg_vm_bk);
                        break;

                    default:
                        break;
                }

            }

            // Runs for every rendered page; it plays an effect only when the puzzle or
            // first-finish flags match this card.
            CheckAndPlayFinishEffect(position, v);   // VM啟動CHECK

            // Both OtherProc hooks get the page position and view; OtherProc1 runs before the
            // image and text are set, OtherProc2 after everything else.
            CardView_OtherProc2(position, v);
        }
        catch (Exception ex)
        {
            // Exceptions are printed and the view returned as filled so far, so one bad card does
            // not break the gallery.
            ex.printStackTrace();
        }

        return v;

    }

    public View ProcCardText(int i /* 1 or 2 */, View view, int position)
    {
        // i selects the label: 1 is the first word in blue, 2 the second word in orange2, each
        // with its own views, text, language path and click listener.
        int textColor = R.color.blue;

        AutofitTextView tv = null;
        String strName = "";

        LinearLayout llWord = null;

        String strPath = "";
        OnClickListener listener = null;

        if (i == 1)
        {
            textColor = R.color.blue;

            llWord = (LinearLayout) view.findViewById(R.id.llFirstWord);  // 最上層的容器
            tv = (AutofitTextView) view.findViewById(R.id.tvCardText1);

            strName = GetCardText1(position);
            Log.d("LogTest", "TextName1=" + strName);

            // Animations are cleared before visibility is set, because a finished fill-after
            // animation could otherwise leave an old pose.
            llWord.clearAnimation();  // 先把任何動畫清掉!需要依照VM狀態動畫結束可見可不可見
            // A hidden or empty label returns early as GONE, skipping the Visual Memory visibility
            // rule below.
            if (isShowFirstWord && strName != "")
                llWord.setVisibility(View.VISIBLE);
            else
            {
                llWord.setVisibility(View.GONE);
                return llWord;
            }

            strPath = gv.objAppData.getFirstLangPath();
            listener = CardText1Click;
        }
        else
        {
            textColor = R.color.orange2;

            llWord = (LinearLayout) view.findViewById(R.id.llSecondWord);  // 最上層的容器
            tv = (AutofitTextView) view.findViewById(R.id.tvCardText2);
            strName = GetCardText2(position);

            llWord.clearAnimation();
            if (isShowSecondWord && strName != "")
                llWord.setVisibility(View.VISIBLE);
            else
            {
                llWord.setVisibility(View.GONE);
                return llWord;
            }

            strPath = gv.objAppData.getSecLangPath();
            listener = CardText2Click;
        }

        // Child 0 is the plain text view; a custom text view added by an earlier render sits at
        // index 1 and is removed so a reused page never collects extra views.
        if (llWord.getChildCount() > 1)
            llWord.removeViewAt(1);

        // JAText needs a "ja" path, isSupportJaMode2, and either PinYin mode or isUseJaText; a
        // "ja" path that fails these conditions uses the plain text view below.
        if (strPath.contains("ja") && isSupportJaMode2 && (myCardMenu.showMode_LangJA2 == ShowMode.PinYin || isUseJaText) )
        {
            tv.setVisibility(View.GONE);

            JAText jaText = ProcJAText(i, strName);

            BeforeProcJaText(jaText, i, strName);

            // Before and after hooks surround the color setup and Init, so subclasses can adjust
            // the JAText at both points.
            jaText.TextColor = getResources().getColor(textColor);
            jaText.En_TextColor = getResources().getColor(textColor);

            jaText.setOnClickListener(listener);
            jaText.Init();

            AfterProcJaText(jaText, i, strName);

            llWord.addView(jaText);
        }
        else if (strPath.contains("tw"))
        {
            tv.setVisibility(View.GONE);

            TWText twText = ProcTWText(i, strName);

            twText.setOnClickListener(listener);

            twText.TextColor = getResources().getColor(textColor);
            twText.PinYin_TextColor = getResources().getColor(textColor);
            twText.Phonetic_TextColor = getResources().getColor(textColor);

            twText.Init();

            llWord.addView(twText);
        }
        else if (strPath.contains("cn"))
        {
            tv.setVisibility(View.GONE);

            CNText cnText = ProcCNText(i, strName);

            cnText.TextColor = getResources().getColor(textColor);
            cnText.PinYin_TextColor = getResources().getColor(textColor);

            cnText.Init();

            cnText.setOnClickListener(listener);

            llWord.addView(cnText);
        }
        else
        {
            tv.setVisibility(View.VISIBLE);

            tv.setOnClickListener(listener);
            tv.setText(strName);

            // Text size depends on the device language in LangCode, not on the card's language
            // path.
            if (LangCode.contains("ja") || LangCode.contains("ko"))
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Name_SEC_Size));
            else
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.Name_EN_Size));

            // 一定要呼叫
            tv.setSizeToFit();
        }

        // In Visual Memory mode a shown label stays INVISIBLE, keeping its space, until its speech
        // key is stored for this card.
        if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory)
        {
            llWord.clearAnimation();

            String vmKey = "";

            if (isShowFirstWord && i == 1)
                vmKey = VM_Card2.ClickSpeech1;
            else if (isShowSecondWord && i == 2)
                vmKey = VM_Card2.ClickSpeech2;

            if (!vmKey.equals(""))
            {
                String name = gv.objAppData.getCardName(aryCardsData, position, true);

                if (gv.vm_card.GetCardKeyValue(name, vmKey, false))
                {
                    llWord.setVisibility(View.VISIBLE);
                }
                else
                {
                    llWord.setVisibility(View.INVISIBLE);
                }
            }

        }

        return llWord;
    }

    public TWText ProcTWText(int i, String TextCardName)
    {
        // The text is split on ';': part 0 is the traditional name, split further by SplitTWNames,
        // and part 1, if present, is the pinyin.
        String[] splitResult = TextCardName.split("\\;");  // #1 繁中名字 + #2 TW拼音

        String[] tmpTWName = gv.objAppData.SplitTWNames(splitResult[0]);  // 將繁中名字分割成2部份

        String TWPinyin = "";  // 繁中拼音

        if (splitResult.length > 1)  // 有包含拼音部份
        {
            TWPinyin = splitResult[1];
        }

        ShowMode PreShowMode = this.myCardMenu.showMode_LangTW1;

        if (i == 2)
            PreShowMode = this.myCardMenu.showMode_LangTW2;

        TWText twText;

        // 進行注音模式
        if (PreShowMode == ShowMode.Phonetic)
        {

            twText = new TWText(getContext(), tmpTWName[0], tmpTWName[1], PreShowMode);

            // Short names get 30 px of left padding; for example, "a b c" splits into 3 parts,
            // which is under 6, so it is padded.
            if (tmpTWName[0].split("\\ ").length < 6)
                twText.setPadding(30, 0, 0, 0); //再往右邊設一點padding
        }
        else if (PreShowMode == ShowMode.PinYin)
        {

            twText = new TWText(getContext(), tmpTWName[0], TWPinyin, PreShowMode);
        }
        else
        {

            twText = new TWText(getContext(), tmpTWName[0], "", PreShowMode);
        }

        return twText;
    }

    public CNText ProcCNText(int i, String TextCardName)
    {
        // The text must contain ';', because both segments are passed to CNText.
        String[] tmpCNName = TextCardName.split("\\;");

        ShowMode PreShowMode = this.myCardMenu.showMode_LangCN1;

        if (i == 2)
            PreShowMode = this.myCardMenu.showMode_LangCN2;

        // The show mode comes from the menu's CN1 or CN2 setting, depending on i.
        return new CNText(getContext(), tmpCNName[0], tmpCNName[1], PreShowMode);
    }

    /**
     * Empty hooks called around JAText setup in ProcCardText, for subclasses to adjust the view.
     */
    public void AfterProcJaText(JAText ja, int i, String TextCardName)
    {
    }    
    
    public void BeforeProcJaText(JAText ja, int i, String TextCardName)
    {
    }

    public JAText ProcJAText(int i, String TextCardName)
    {
        //前面是日文假名和漢字 後面是英文解釋
        String[] tmpJAName = TextCardName.split("\\;");

        ShowMode PreShowMode = this.myCardMenu.showMode_LangJA1;

        if (i == 2)
            PreShowMode = this.myCardMenu.showMode_LangJA2;

        String enText = "";

        if (tmpJAName.length == 1)
            enText = gv.objAppData.GetJaEnString(TextCardName);  // 沒有英文解釋的部份時，由AppData取得
        else
            enText = tmpJAName[1];

        return new JAText(getContext(), tmpJAName[0], enText, PreShowMode);
    }

    /**
     * These public getters pass aryCardsData to AppData; subclasses can override them to supply
     * card text, images and speech paths.
     */
    public String GetCardText1(int pos)
    {
        return gv.objAppData.getCardText1(aryCardsData, pos);
    }

    public String GetCardText2(int pos)
    {
        return gv.objAppData.getCardText2(aryCardsData, pos);
    }

    public Bitmap GetCardImage(int pos)
    {
        return gv.objAppData.getCardBitmap(aryCardsData, pos);
    }

    public String GetSpeech1FilePath(int pos)
    {
        return gv.objAppData.getSpeech1FilePath(aryCardsData, pos);
    }

    public String GetSpeech2FilePath(int pos)
    {
        return gv.objAppData.getSpeech2FilePath(aryCardsData, pos);
    }

    /**
     * Empty per-card hooks for subclasses, called from GetNormalCardView.
     */
    public void CardView_OtherProc1(int CardIdx, View cardView)
    {

    }

    public void CardView_OtherProc2(int CardIdx, View cardView)
    {

    }

    /**
     * Empty handlers for the third function and info buttons, for subclasses to fill in.
     */
    public void ProcFun3ButtonClickEvent(View view)
    {

    }

    public void ProcInfoButtonClickEvent(View view)
    {

    }

    public void ShowVMHintDialog(Context ctx)
    {
        // Needs a non-null context, and shows nothing while paused because it is posted with a
        // delay.
        if (ctx == null)
            return;

        if (!isOnPause)
        {
            gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);

            final Dialog mDialog = new Dialog(ctx, R.style.NoTitleDialog);
            mDialog.setContentView(R.layout.vm_hint);
            LinearLayout llDialog = (LinearLayout) mDialog.findViewById(R.id.llDialog);
            ImageView ivSpeech2 = (ImageView)mDialog.findViewById(R.id.ivSpeech2);

            final Button btnGo = (Button) mDialog.findViewById(R.id.btnGo);
            final Button btnReset = (Button) mDialog.findViewById(R.id.btnReset);

            // 讓底線可以正常呈現
            btnGo.setPaintFlags(btnGo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            btnReset.setPaintFlags(btnReset.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // Reset is enabled only when the Visual Memory data has changes; otherwise it is
            // disabled and dimmed.
            if (gv.vm_card.isDirty() == true)
                btnReset.setEnabled(true);
            else
            {
                btnReset.setEnabled(false);
                btnReset.setAlpha(0.3f);
            }

            // 沒有第2語言時，隱藏第2語言的發音圖示
            if(gv.objAppData.getSecLangPath().equals(""))
                ivSpeech2.setVisibility(View.GONE);

            // Any cancel (back, tapping the dialog body, or Go) restores the Visual Memory data,
            // redraws the pages, and 700 ms later advances the tutorial.
            mDialog.setOnCancelListener(new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
                    gv.vm_card.RestoreData();

                    UpdateCard();

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ProcFirstInHint(1);
                        }
                    }, 700);

                }
            });

            llDialog.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mDialog.cancel();
                }
            });

            // 按下GO開始VM猜生字
            btnGo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mDialog.cancel();
                }
            });

            // Reset uses dismiss rather than cancel, so the cancel listener's restore does not run
            // before the confirmation dialog.
            btnReset.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                    ShowResetDataConfirmDialog();
                    mDialog.dismiss();
                }
            });

            mDialog.setCancelable(true);
            mDialog.show();
        }

    }

    /**
     * Empty hook called after a confirmed reset, for subclasses to clear their own data.
     */
    public void ResetVMCard()
    {

    }

    public void ShowResetDataConfirmDialog()
    {
        // YES resets the Visual Memory data, calls the hook, clears the tutorial-shown flag so the
        // tutorial runs again, and redraws the pages; NO does nothing.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

        dialog.setTitle(R.string.WarnningTitle);
        dialog.setMessage(R.string.VMResetConfirmMsg);

        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialoginterface, int which)
            {
                gv.vm_card.ResetData();
                ResetVMCard();
                gv.objAppData.setFirstInVMHint(false); // 清除第一次使用勾選
                UpdateCard();
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialoginterface, int which)
            {

            }
        }).show();
    }

    public void CheckAndPlayFinishEffect(int i, View v)
    {
        // 設定動畫完成的Listener Event
        gv.vm_card.setOnAnimationListener(vm_AnimationListener);
        // 取得目前卡片名稱
        String cardName = gv.objAppData.getCardName(aryCardsData, i, true);

        // 準備播放動畫
        if (gv.PuzzleFinish && i == gv.PuzzleFinish_CardIDX)
        {
            // A just-finished puzzle on this card plays an effect: Normal mode uses the saved
            // PuzzleMode_v4 (default 2); Visual Memory mode uses 3 for a first finish, 2 for a
            // GrayScale card, otherwise -1.
            if (gv.vm_card.card_mode == VM_Card2.CardMode.Normal)
            {
                int mode = gv.myDB.getInt("PuzzleMode_v4", 2);
                gv.PuzzleFinish = false;
                gv.vm_card.PlayFinishEffect(gallery, mode);
            }
            else
            {
                if (gv.vm_card.FirstFinish)
                {
                    gv.vm_card.PlayFinishEffect(gallery, 3);   // VM裡 全部卡片第一次顯示
                    gv.vm_card.FirstFinish = false;
                }
                else
                {
                    if (gv.vm_card.GetCardState(cardName) == CardImageStates.GrayScale)
                        gv.vm_card.PlayFinishEffect(gallery, 2);   // VM裡 未完成圖卡變彩色
                    else
                        gv.vm_card.PlayFinishEffect(gallery, -1);   // VM裡 已完成圖卡閃爍
                }

                // The flag is cleared so the effect plays once, even though the adapter renders
                // this page again.
                gv.PuzzleFinish = false;
            }
        }
        else if (gv.vm_card.FirstFinish && cardName.equals(gv.vm_card.Latest_FirstFinish_CardName))
        {
            // Otherwise, when the page is the card named in Latest_FirstFinish_CardName, mode 1
            // plays once and FirstFinish is cleared.
            gv.vm_card.PlayFinishEffect(gallery, 1);
            gv.vm_card.FirstFinish = false;
        }
    }

    /**
     * Empty hooks: RestoreData runs in onCreate and onResume, and StartActivity_Collection must
     * launch the collection screen in a subclass.
     */
    public void RestoreData()
    {

    }

    public void StartActivity_Collection(Intent i)
    {

    }

    public boolean CheckSpeechRunOrNot(int pos)
    {
        // The promotion page (last position when addition cards exist) allows no speech and no
        // puzzle; for example, with a total of 21, position 20 is refused.
        if (gv.AdditionCardsCount > 0 && pos == (GetTotalCards() - 1))
            return false;
        else
            return true;
    }

    public boolean CheckPuzzleRunOrNot(int pos)
    {
        if (gv.AdditionCardsCount > 0 && pos == (GetTotalCards() - 1))
            return false;
        else
            return true;
    }

    public boolean CheckPreNextRunOrNot(int pos)
    {
        // 卡片Render中時不允許翻頁
        return !isCardRender;
    }

    /**
     * Gallery adapter whose count is GetTotalCards and whose item and id are the position itself.
     */
    public class ViewAdapter extends BaseAdapter
    {

        public Context mContext;

        public ViewAdapter(Context c)
        {
            mContext = c;
        }

        public int getCount()
        {
            return GetTotalCards();
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            Log.d("getView", "position=" + position);

            // Set before any return, so a page turn is blocked while this page is being built.
            isCardRender = true;

            if (!isRunGalleryGetView)
                return null;

            // 執行附加卡
            if (gv.AdditionCardsCount > 0 && position == (gallery.getAdapter().getCount() - 1))
            {
                isCardRender = false; // 已render完成                

                InitPromoteView();

                return PromoteView;
            }

            // 設定基礎的顯示項目
            View v = GetNormalCardView(convertView, position);

            // Cleared after the card page is fully built, allowing page turns again.
            isCardRender = false; // 已render完成             

            return v;
        }
    }


}
