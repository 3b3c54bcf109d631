/*
 * Hosts a grid of flip-and-match memory cards for one level, deals them on a background thread and
 * runs the matching rules on the UI side. InitPuzzle must run before Start, because Start relies
 * on the sound pool, the grid container and the card listeners that InitPuzzle creates. Start
 * fills objCards off the main thread and then posts to ProcHandler, which attaches PuzzleAdapter
 * to the grid and plays the intro. A tap calls CardOpen, which adds the card to alOpenCards and
 * flips it. When the flip ends, ProcCardOpenEnd compares the open cards by CardName and either
 * removes them, closes them or runs the bomb sequence. The shared state is alOpenCards, LockFlag,
 * RemainCards and isEnabled, and outcomes are reported through OnPuzzleListener.
 */
package my.card.lib.game.memory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.ui.AutofitTextView;

/**
 * Extends LinearLayout only to hold one Puzzle_Boxs child that fills it with weight 1.
 */
public class Puzzle_Memory2 extends LinearLayout {

    /**
     * Message codes that the generation thread sends to ProcHandler to report how dealing the
     * cards ended.
     */
    private static final int GEN_PUZZLE_COMPLETE = 0;
    private static final int GEN_PUZZLE_FAILED = -1;

    // region member
    boolean LockFlag;
    // 剩餘卡片數
    int RemainCards;
    // 翻牌次數
    public int FlipCardCount_Total = 0;
    // 配對成功次數
    public int MatchCount_Success = 0;
    // 配對失敗次數
    public int MatchCount_Fail = 0;
    //Play Stars
    public int Stars = 1;
    // 生命值(life mode 顯示)
    public int LifeCount = 0;

    private Context mContext;
    GlobalVariable gv;
    public LevelData objLevel;
    LinearLayout LinearLayoutBg;
    Puzzle_Boxs mPuzzleBoxs;
    /**
     * Indexed [row][column] and filled by GenPuzzleCards. getCardObj turns a flat adapter position
     * into these two indices.
     */
    public  Puzzle_MemoryCard2[][] objCards;
    String[] aryCardsData;
    // 有被翻開的牌
    ArrayList<Puzzle_MemoryCard2> alOpenCards = new ArrayList<Puzzle_MemoryCard2>();

    // 是否失敗
    boolean isFail;
    // 能否動作
    boolean isEnabled = true;
    //是否顯示label
    public boolean isIdReplaceImg = false;
    // word mode  是否顯示 second word label
    public boolean isShowCardName2 = false;
    //是否播放語音
    public boolean isTurnOnSpeech = true;

    Animation animCardRemove;
    // config
    public int MatchFailDelayRun = 700;
    /**
     * Start offset of the removal animation, in ms. ProcMatchCard adds it to the animation's
     * duration to know when removed cards are gone.
     */
    public int RemoveMatchCardsDelayRun = 400;
    /**
     * Delay in ms before a removed card's view is hidden, counted from the moment the removal
     * animation is started.
     */
    public int HideRemoveMatchCardsDelayRun = 250;
    /**
     * Delay in ms after cards are removed before the grid is asked to refresh its fall-down icon.
     */
    public int UpdateFallIconDelayRun = 1000;
    public int BombDelayRun = 300;
    public int FlipAnimDurationForTimeMode = 100;
    // 卡片背面顏色
    public int CardBgResId = R.drawable.game_card_bg_yellow;
    public int RemoveCardAnimResID = R.anim.game_remove_match_card;
    // 語系資料夾
    public String  LangPath = "";
    // 初始卡片狀態
    public Puzzle_MemoryCard2.Card_State initCardState = Puzzle_MemoryCard2.Card_State.Back;
    /**
     * Only the value 1 changes anything: Start then deals every card face up.
     */
    public int StartType = 0;
    /**
     * Set by Start. When false, ProcUI attaches the adapter without the slide-in animation.
     */
    boolean mIsPlayStartAnim = true;

    // endregion

    // region SoundPool

    // 聲音控制
    AudioManager mAudioManager;
    SoundPool mSoundPool;

    // endregion

    // region Event
    View.OnClickListener CardViewOnClick;
    Puzzle_MemoryCard2.OnCardStateChangeListener CardStateChangeListener;
    PuzzleAdapter MemoryPuzzleAdapter;

    // endregion

    // Andr Handler
    private final Handler ProcHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The Handler is built in a field initializer, so it runs on the thread that
            // constructs this view. That is how results from the generation thread come back
            // before any view is touched.
            switch (msg.what) {
                case GEN_PUZZLE_COMPLETE:
                    ProcUI();
                    break;
                case GEN_PUZZLE_FAILED:
                    if ( onPuzzleListener != null ) {
                        onPuzzleListener.onInitFail();
                    }
                    break;
            }
            return true;
        }
    });

    // region 外部觸發的Event
    private OnPuzzleListener onPuzzleListener;
    private OnPuzzleDataListener onPuzzleDataListener;
    // endregion

    // 建構子
    public Puzzle_Memory2(Context context) {
        super(context);
        mContext = context;
    }

    public Puzzle_Memory2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Puzzle_Memory2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Must be called once before Start. Init needs objLevel, and ProcEvent creates the click and
     * state listeners that GenPuzzleCards attaches to every card.
     */
    public void InitPuzzle(LevelData objLevel) {
        this.objLevel = objLevel;
        Init();
        ProcEvent();
    }

    // 元件載入前的初始化
    void Init() {
        // The speech toggle is read first, so a value saved earlier replaces the field default
        // before any card is dealt.
        RestoreData();
        gv = (GlobalVariable)mContext.getApplicationContext();
        // The pool receives the sounds of every speech card in GenPuzzleCards. Dispose releases
        // it.
        mSoundPool = gv.mSoundManager.CreateSoundPool(60);
        setClipChildren(false);
        mPuzzleBoxs = new Puzzle_Boxs(mContext);
        mPuzzleBoxs.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(mPuzzleBoxs);
        RemainCards = objLevel.TotalCards;
        // In Life mode, the third score threshold is the starting number of lives. The other two
        // thresholds later set the star count.
        LifeCount = objLevel.aryScoreRanger[2];
        mPuzzleBoxs.SetInitValue(mContext, objLevel.Rows, objLevel.Columns, objLevel.VisibleRows);
        // In Time mode, the grid's fall icon gets a smaller top margin taken from a dimension
        // resource.
        if ( objLevel.gameMode == LevelData.GameMode.Time ) {
            int size = MyTools.GetPixFromDipResource(mContext, R.dimen.FallIconTopMarginSamll);
            mPuzzleBoxs.SetFallIconTopMargin(size);
        }
    }

    /**
     * After this, mSoundPool is null, so PlayCardSound does nothing. Cards keep their old sound
     * ids, but those ids are never played.
     */
    public void Dispose() {
        SaveData();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    public void setOnPuzzleListener(OnPuzzleListener listener) {
        this.onPuzzleListener = listener;
    }

    public void setOnPuzzleDataListener(OnPuzzleDataListener listener) {
        this.onPuzzleDataListener = listener;
    }

    // region Event
    void ProcEvent() {
        // Taps are ignored while isEnabled is false. A Back card is opened only when no match is
        // being judged (LockFlag clear). Tapping an already open card just replays its speech when
        // speech is on.
        CardViewOnClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if ( isEnabled == false ) {
                    return;
                }
                // The position comes from the tag that PuzzleAdapter.getView sets, so this only
                // works on views that the adapter has bound.
                int pos = Integer.parseInt(v.getTag(R.id.tag_card_pos).toString());
                Puzzle_MemoryCard2 tmpCard = getCardObj(pos);
                if (CheckActionRight() == true && LockFlag == false && tmpCard.CardState == Puzzle_MemoryCard2.Card_State.Back ) {
                    CardOpen(tmpCard);
                } else if ( tmpCard.CardState == Puzzle_MemoryCard2.Card_State.Open) {
                    if ( isTurnOnSpeech == true ) {
                        PlayCardSound(tmpCard.SoundId);
                    }
                }
            }
        };

        // 卡片狀態改變的Listener
        CardStateChangeListener = new Puzzle_MemoryCard2.OnCardStateChangeListener() {

            @Override
            public void onOpenStart() {
                ProcCardOpenStart();
            }

            // Each card calls this when its own open flip finishes. ProcCardOpenEnd acts only once
            // every card in alOpenCards reports Open.
            @Override
            public void onOpenEnd() {
                ProcCardOpenEnd();
            }

            @Override
            public void onCloseStart() {
                ProcCardCloseStart();
            }

            @Override
            public void onCloseEnd() {
                ProcCardCloseEnd();
            }
        };

    }

    // 回存資料
    public void RestoreData() {
        // Only the speech on/off flag is read. The current field value, true by default, is the
        // fallback when nothing was stored.
        SharedPreferences sp = mContext.getSharedPreferences("SP_PUZZLE_PLAY", Context.MODE_PRIVATE);
        isTurnOnSpeech = sp.getBoolean("SP_PUZZLE_SPEECH_ONOFF", isTurnOnSpeech);
    }

    public void SaveData() {

    }

    // 開始遊戲
    public boolean Start(String[] aryCardsData, int startType, boolean isPlayStartAnim) {
        // Returns false without dealing when there is no context or no card data. Otherwise
        // dealing happens asynchronously, and success or failure arrives later as onReady or
        // onInitFail.
        mIsPlayStartAnim = isPlayStartAnim;
        this.aryCardsData =  aryCardsData;
        if (mContext == null || aryCardsData == null ) {
            return false;
        } else {
            StartType = startType;
            // 1: 全部卡片先翻開
            if (StartType == 1 ) {
                // Nothing resets initCardState to Back, so any value other than 1 keeps whatever
                // state was set before.
                initCardState = Puzzle_MemoryCard2.Card_State.Open;
            }
            GenPuzzleCards();
            return true;
        }
    }

    // 建立卡片
    void GenPuzzleCards() {
        // Runs off the UI thread and only builds card objects and sound ids. Views are bound later
        // in ProcUI, which runs through ProcHandler.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    String cr = "";
                    ArrayList<Integer> ai = null;
                    HashMap<String, ArrayList<Integer>> hm = new HashMap<String, ArrayList<Integer>>();
                    // Number of distinct data entries needed: the non-bomb cards divided by the
                    // cards per set. For example, 16 cards with 1 bomb set of 2 gives (16 - 2) / 2
                    // = 7.
                    int iRealCardCount = (objLevel.TotalCards - objLevel.BombMatchs * objLevel.Matchs) / objLevel.Matchs;
                    // rndArray is drawn from the index range of aryCardsData with iRealCardCount
                    // as the count. Card data indices are taken only from it.
                    Integer[] rndArray = MyTools.GetRandomArray(0, aryCardsData.length - 1, iRealCardCount, null);
                    // Builds one shuffled index list for each card-type slot. The key is the type
                    // string followed by its slot number, for example "I0" for slot 0.
                    for (int i = 0; i < objLevel.aryCardType.length; i++) {
                        String cardKey = objLevel.aryCardType[i] + i;
                        if (hm.containsKey(cardKey)) {
                            hm.remove(cardKey);
                            hm.put(cardKey, MyTools.GetRandomArrayList(0, objLevel.TotalCards - 1, objLevel.TotalCards, null, null));
                            break;
                        } else {
                            hm.put(cardKey, MyTools.GetRandomArrayList(0, iRealCardCount - 1, iRealCardCount, null, null));
                        }
                    }
                    objCards = new Puzzle_MemoryCard2[objLevel.Rows][objLevel.Columns];
                    // 產生卡片物件
                    for (int i = 0; i < objLevel.Rows; i++) {
                        for (int j = 0; j < objLevel.Columns; j++) {
                            objCards[i][j] = new Puzzle_MemoryCard2(getContext());
                            // 指定卡片改變狀態的事件
                            objCards[i][j].setOnCardStateChangeListener(CardStateChangeListener);
                            // 卡片的座標位置
                            objCards[i][j].X = j;
                            objCards[i][j].Y = i;
                            // 卡片類別
                            cr = objLevel.CardTypeXY[i][j];
                            // Grid letters A, B and C stand for slots 0, 1 and 2 of aryCardType.
                            // Any other letter is used directly as the type with slot 0.
                            int cardTypeIndex = 0;
                            if (cr.equals("A")) {
                                cr = objLevel.aryCardType[0];
                                cardTypeIndex = 0;
                            } else if (cr.equals("B")) {
                                cr = objLevel.aryCardType[1];
                                cardTypeIndex = 1;
                            } else if (cr.equals("C")) {
                                cr = objLevel.aryCardType[2];
                                cardTypeIndex = 2;
                            }
                            objCards[i][j].CardType = tranCardType(cr);
                            // A cell equal to EmptyCardFlag has no data and no sound, and it is
                            // rendered invisible.
                            if (cr.equals(objLevel.EmptyCardFlag)) {
                                objCards[i][j].CardState = Puzzle_MemoryCard2.Card_State.Empty;
                            } else if (cr.equals("M")) {
                                objCards[i][j].CardName = "bomb";
                                objCards[i][j].CardState = initCardState;
                            } else {
                                // Takes the next entry from this slot's list and consumes it. If a
                                // slot has more cells than list entries, get(0) throws, and the
                                // catch reports the whole deal as failed.
                                ai = hm.get(cr + cardTypeIndex);
                                int iRnd = ai.get(0);
                                ai.remove(0);
                                // The modulo keeps the lookup inside rndArray. Cards of different
                                // slots that pop the same value get the same data entry, and that
                                // is what makes them a matching set.
                                int m = rndArray[iRnd % rndArray.length];
                                // 取得卡片資料
                                String cardImgName = GetCardName(m);
                                String cardName2 = GetCardName2(m);
                                String appThemeId = gv.CateID;
                                String imgLocalPathFile = GetCardImgPathFile(m);
                                objCards[i][j].CardIdx = m;
                                objCards[i][j].CardName = cardImgName;
                                objCards[i][j].CardName2 = cardName2;
                                objCards[i][j].CardThemeID = appThemeId;
                                objCards[i][j].CardImgPathFile = imgLocalPathFile;
                                objCards[i][j].CardState = initCardState;
                                // A sound is loaded when the level has speech or the card is a
                                // Speech card. The data listener supplies the asset path when one
                                // is set, otherwise the app data builds it from the language
                                // folder and the card name.
                                if (objLevel.isSpeech == true || cr.equals("S") ) {
                                    String soundName = "";
                                    if ( onPuzzleDataListener != null ) {
                                        soundName = onPuzzleDataListener.onGetCardSpeechPathFile(m);
                                    } else {
                                        soundName = gv.objAppData.getSpeechFilePath("", LangPath, cardImgName);
                                    }
                                    AssetManager am = mContext.getAssets();
                                    // A missing or unreadable asset throws here and fails the
                                    // entire deal, not just this card.
                                    AssetFileDescriptor afd = am.openFd(soundName);
                                    int soundId = mSoundPool.load(afd, 1);
                                    objCards[i][j].SoundId = soundId;
                                    afd.close();
                                }
                            }
                            // When cards are dealt face up, every non-empty card (bombs included)
                            // starts in alOpenCards, so CardsAllClose can later flip them all
                            // down.
                            if ( initCardState == Puzzle_MemoryCard2.Card_State.Open && !cr.equals(objLevel.EmptyCardFlag) ){
                                alOpenCards.add(objCards[i][j]);
                            }
                        }
                    }
                    ProcHandler.sendEmptyMessage(GEN_PUZZLE_COMPLETE);
                } catch (Exception e) {
                    // 產生排列組合失敗
                    Log.e("GenPuzzleCards", e.toString() );
                    // Any exception while dealing, including a bad level layout, is logged and
                    // turned into onInitFail on the handler's thread.
                    ProcHandler.sendEmptyMessage(GEN_PUZZLE_FAILED);
                }
            }
        };
        t.start();

    }



    /**
     * Maps the single-letter type code to Card_Type. Unknown codes, including the empty flag,
     * become Empty, which PuzzleAdapter leaves without a click listener.
     */
    Puzzle_MemoryCard2.Card_Type tranCardType(String cr) {
        Puzzle_MemoryCard2.Card_Type ct = Puzzle_MemoryCard2.Card_Type.Empty;
        if (cr.equals("I")) {
            ct = Puzzle_MemoryCard2.Card_Type.Normal;
        } else if (cr.equals("N")) {
            ct = Puzzle_MemoryCard2.Card_Type.Normal1;
        }  else if (cr.equals("L")) {
            ct = Puzzle_MemoryCard2.Card_Type.Normal2;
        } else if (cr.equals("B")) {
            ct = Puzzle_MemoryCard2.Card_Type.Black;
        } else if (cr.equals("S")) {
            ct = Puzzle_MemoryCard2.Card_Type.Speech;
        } else if (cr.equals("W")) {
            ct = Puzzle_MemoryCard2.Card_Type.Word;
        } else if (cr.equals("M")) {
            ct = Puzzle_MemoryCard2.Card_Type.Bomb;
        }
        return ct;
    }

    /**
     * The data listener, when set, overrides the name lookup from the app data. The same pattern
     * holds for the second name and the image path.
     */
    public String GetCardName(int idx) {
        if ( onPuzzleDataListener != null ) {
            return onPuzzleDataListener.onGetCardName(idx);
        } else {
            return gv.objAppData.getCardName(aryCardsData, idx, false);
        }
    }

    public String GetCardName2(int idx) {
        if ( onPuzzleDataListener != null ) {
            return onPuzzleDataListener.onGetCardName2(idx);
        } else {
            return gv.objAppData.getPureCardText(LangPath, aryCardsData, idx);
        }
    }

    /**
     * An empty result tells PuzzleAdapter to load the picture by CardName from the app data
     * instead of from an asset file.
     */
    public String GetCardImgPathFile(int idx) {
        if ( onPuzzleDataListener != null ) {
            return onPuzzleDataListener.onGetCardImgPathFile(idx);
        } else {
            return "";
        }
    }

    // 卡片載入後的畫面效果
    void ProcUI() {
        // Attaching the adapter is what creates and binds the card views. onReady is called right
        // after, even though the intro animation is still running.
        mPuzzleBoxs.setAdapter(new PuzzleAdapter());
        if ( mIsPlayStartAnim == true ) {
            PlayStartAnim();
        }
        if ( this.onPuzzleListener != null ) {
            onPuzzleListener.onReady();
        }
    }

    // 開始動畫
    void PlayStartAnim() {

        // Starts each card Columns card-widths to the left and slides it into place. The second
        // animation does the same from the right, so rows alternate directions.
        Animation anim_01 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f * objLevel.Columns, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        anim_01.setInterpolator(new DecelerateInterpolator());
        anim_01.setFillEnabled(true);
        anim_01.setFillBefore(false);
        anim_01.setFillAfter(true);
        anim_01.setDuration(500);

        Animation anim_02 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f * objLevel.Columns, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        anim_02.setInterpolator(new DecelerateInterpolator());
        anim_02.setFillEnabled(true);
        anim_02.setFillBefore(false);
        anim_02.setFillAfter(true);
        anim_02.setDuration(500);

        for (int i = 0; i < objLevel.Rows; i++) {
            for (int j = 0; j < objLevel.Columns; j++) {
                // Only visible cards (Open or Back) slide. Empty and removed cells keep their
                // place without animation.
                if ( objCards[i][j].CardState == Puzzle_MemoryCard2.Card_State.Open
                        || objCards[i][j].CardState == Puzzle_MemoryCard2.Card_State.Back ) {
                    if (i % 2 == 0) {
                        objCards[i][j].CardView.setAnimation(anim_01);
                    } else {
                        objCards[i][j].CardView.setAnimation(anim_02);
                    }
                }
            }
        }

        // The fall-down button animation is chained to the end of the even-row slide only.
        anim_01.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPuzzleBoxs.ShowFallDownBtnAnimation();
            }
        });
        anim_01.start();
        anim_02.start();



    }

    // ---------------------------------------------------------Sound play---------------------------------------------------------
    public void PlayCardSound(int SoundId) {
        // A sound id of 0 or less means no sound was loaded, so nothing plays. Errors from the
        // pool are ignored.
        Log.d("Puzzle_Memory", "PlayCardSound:" + SoundId);
        if (mSoundPool != null && SoundId > 0) {
            try {
                mSoundPool.play(SoundId, 1, 1, 1, 0, 1f);
            } catch (Exception e) {

            }
        }
    }

    // ----------------- 外部呼叫 ------------------------------------

    public void setPuzzleFail() {
        // Clicks stop working, and the next bind of Speech and Bomb cards shows their revealed
        // images.
        isFail = true;
        isEnabled = false;
    }


    /**
     * Refuses while locked, when the card is already counted as open, or when it is not face down.
     * Together with the click handler, this stops double taps from adding a card twice.
     */
    void CardOpen(final Puzzle_MemoryCard2 card) {
        if (LockFlag) {
            return;
        }
        if ( alOpenCards.contains(card) == true ) {
            return;
        }
        if ( card.CardState != Puzzle_MemoryCard2.Card_State.Back ) {
            return;
        }
        alOpenCards.add(card);

        // Once a full set is open, no more cards can open until ProcCardOpenEnd judges the set and
        // clears the lock.
        if(alOpenCards.size() >= objLevel.Matchs ) {
            LockFlag = true;
        }

        // A bomb plays the shared bomb effect instead of its own speech. Speech cards play even
        // when speech is turned off.
        if ( isTurnOnSpeech == true || card.CardType == Puzzle_MemoryCard2.Card_Type.Speech ) {
            if (card.CardType == Puzzle_MemoryCard2.Card_Type.Bomb) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_BOMB);
            } else {
                if (card.SoundId > 0) {
                    PlayCardSound(card.SoundId);
                }
            }
        }
        // The flip triggers the state listener, and its onOpenEnd drives the match check.
        card.FlipCardOpen(0);
    }


    /**
     * Flashes the open bomb faces and waits 1200 ms. Then it stops the flash, shows the exploded
     * image, plays the blast sound and calls onBomb. LockFlag stays set, so no further cards can
     * open.
     */
    public void ProcBombAnim() {
        for (int i = 0; i < alOpenCards.size(); i++) {
            ImageView faceImageView = alOpenCards.get(i).getFaceImageView();
            MyTools.addFlashAnimation(mContext, faceImageView, 75, 0.5f);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run(){
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_ONBOMB);
                for (int i = 0; i < alOpenCards.size(); i++) {
                    alOpenCards.get(i).getFaceImageView().clearAnimation();
                }
                for (int i = 0; i < alOpenCards.size(); i++) {
                    alOpenCards.get(i).getFaceImageView().setImageResource(R.drawable.bomb_b);
                }
                if ( onPuzzleListener != null ) {
                    onPuzzleListener.onBomb();
                }
            }
        }, 1200);
    }


    /**
     * With isFilter true, only face-down cards are revealed. With false, every card not already
     * Open is forced to Open, including Empty and removed ones. States change without flip
     * animations, and the views are redrawn through notifyDataSetChanged.
     */
    public void CardsAllOpen(boolean isFilter) {
        LockFlag = true;
        for (int i = 0; i < objLevel.Rows; i++) {
            for (int j = 0; j < objLevel.Columns; j++) {
                if ((isFilter == true && objCards[i][j].CardState == Puzzle_MemoryCard2.Card_State.Back) ||
                        (isFilter == false && objCards[i][j].CardState != Puzzle_MemoryCard2.Card_State.Open)) {
                    objCards[i][j].CardState = Puzzle_MemoryCard2.Card_State.Open;
                    if (alOpenCards.contains(objCards[i][j]) == false) {
                        alOpenCards.add(objCards[i][j]);
                    }
                }
            }
        }
        // The grid's isFallAnimPlay flag is cleared before the refresh.
        mPuzzleBoxs.isFallAnimPlay = false;
        PuzzleAdapter adt = (PuzzleAdapter)mPuzzleBoxs.getAdapter();
        adt.notifyDataSetChanged();
    }


    public void CardsAllClose(long nDelayTime, boolean isAnim) {
        // This loop ends only because CardClose removes each card from alOpenCards. If that
        // removal were dropped, the loop would never exit.
        while (alOpenCards.size() > 0) {
            CardClose(alOpenCards.get(0), nDelayTime, isAnim);
        }
    }

    // 移除全部開啟的卡片
    void RemoveAllOpenCards() {
        // alOpenCards is cleared only after every card has started its removal, so the indices in
        // the loop stay valid. The fall icon is refreshed after UpdateFallIconDelayRun when the
        // level uses fall-down.
        for (int i = 0; i < alOpenCards.size(); i++) {
            CardRemove(alOpenCards.get(i));
        }
        alOpenCards.clear();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if ( objLevel != null && objLevel.isFallDown == true ) {
                    mPuzzleBoxs.UpdateFallIcon();
                }
            }
        }, UpdateFallIconDelayRun);
    }


    /**
     * Does nothing while isEnabled is false, so no cards are removed when paused, failed or
     * already won. The win test counts leftover bombs as done. For example, with 16 cards and 1
     * bomb set of 2, the level is won when RemainCards drops to 2.
     */
    void ProcMatchCard() {
        if (isEnabled == false) {
            return;
        } else {
            RemainCards -= alOpenCards.size();
            RemoveAllOpenCards();

            int bombCards = objLevel.BombMatchs * objLevel.Matchs;
            if (RemainCards - bombCards == 0) {
                isEnabled = false;
                long lAniTime = 1200;
                if (onPuzzleListener != null ) {
                    onPuzzleListener.onSuccess_0();
                }
                // When bombs remain, the remaining face-down cards (the bombs) are revealed 200 ms
                // after the pair's removal animation ends and removed 800 ms later. With the 400
                // ms offset and an animation of D ms, they are revealed at 600 + D and removed at
                // 1400 + D.
                if ( bombCards > 0 ) {
                    int lAniRemoveCard = getResources().getInteger(R.integer.AnimationDurationRemoveCard);
                    lAniTime = RemoveMatchCardsDelayRun + lAniRemoveCard;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CardsAllOpen(true);
                        }
                    }, lAniTime + 200);

                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RemoveAllOpenCards();
                        }
                    }, lAniTime + 1000);

                    // Moves onSuccess past the bomb removal, so it fires at 1900 + 2D ms in the
                    // example above. Without bombs it fires after 1200 ms.
                    lAniTime = lAniTime + 1500 + lAniRemoveCard;
                }

                // 設定星星數
                if ( objLevel.gameMode == LevelData.GameMode.Life ) {
                    // Stars depend on the lives left. With thresholds {2, 4, 6}, one miss leaves 5
                    // lives, which is above 4, so 3 stars. Three misses leave 3 lives, which is
                    // above 2, so 2 stars.
                    Stars = 1;
                    if (LifeCount > objLevel.aryScoreRanger[1]) {
                        Stars = 3;
                    } else if (LifeCount > objLevel.aryScoreRanger[0]) {
                        Stars = 2;
                    }
                }

                // onSuccess_0 fires at once, and onSuccess waits for the animations, so the caller
                // can react in two stages.
                if ( onPuzzleListener != null ) {
                    final long delayRun = lAniTime;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            onPuzzleListener.onSuccess();
                        }
                    }, delayRun);
                }
            }
        }
    }

    void CardClose(Puzzle_MemoryCard2 card, long nDelayTime, boolean isAnim) {
        // In fall-down levels, a card whose view has collapsed to zero height is closed without
        // the flip animation.
        if (objLevel.isFallDown == true && card.CardView.getHeight() == 0) {
            card.CardClose();
        } else {
            card.FlipCardClose(nDelayTime, isAnim);
        }
        alOpenCards.remove(card);
    }

    // 移除卡片
    void CardRemove(final Puzzle_MemoryCard2 objCard) {
        try {
            if (objCard == null || objCard.CardView == null) {
                return;
            }
            // Setting the state to Remove makes later adapter binds keep the cell hidden. Clicks
            // are disabled as well, so the card cannot be tapped during the animation.
            objCard.CardState = Puzzle_MemoryCard2.Card_State.Remove;
            animCardRemove = AnimationUtils.loadAnimation(mContext, RemoveCardAnimResID);
            objCard.CardView.clearAnimation();
            animCardRemove.setStartOffset(RemoveMatchCardsDelayRun);
            objCard.CardView.startAnimation(animCardRemove);
            objCard.CardView.setClickable(false);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Fall-down levels use GONE, so the view leaves the layout. Other levels use
                    // INVISIBLE, so the view keeps its slot.
                    if ( objLevel != null && objLevel.isFallDown == true ) {
                        objCard.CardView.setVisibility(View.GONE);
                    } else {
                        objCard.CardView.setVisibility(View.INVISIBLE);
                    }
                }
            }, HideRemoveMatchCardsDelayRun);
        } catch (Exception ex) {

        }
    }

    /**
     * Pause and Continue only toggle isEnabled. That flag blocks taps and also blocks
     * ProcMatchCard.
     */
    public void Pause() {
        isEnabled = false;
    }

    public void Continue() {
        isEnabled = true;
    }

    public void SetPuzzleAdapter(PuzzleAdapter adt) {
        MemoryPuzzleAdapter = adt;
    }

    /**
     * Splits a flat position using the width of the first layout row. For example, with 4 columns,
     * position 9 gives row 9 / 4 = 2 and column 9 % 4 = 1.
     */
    Puzzle_MemoryCard2 getCardObj(int pos) {
        int posX = pos / objLevel.CardTypeXY[0].length;
        int posY = pos % objLevel.CardTypeXY[0].length;
        return objCards[posX][posY];
    }

    /**
     * Converts a grid position into its index among non-empty cells. For a row "I E I", position 2
     * goes through counts 0, 0 and 1 and returns 1. An empty cell returns the index of the last
     * non-empty cell before it, and -1 when there is none.
     */
    int getReadPos(int pos) {
        if (objLevel.CardTypeXY == null) {
            return pos;
        }
        int tmpCount = -1;
        for (int i = 0; i < objLevel.CardTypeXY.length; i++) {
            for (int j = 0; j < objLevel.CardTypeXY[i].length; j++) {
                if (objLevel.CardTypeXY[i][j].equals(objLevel.EmptyCardFlag) == false) {
                    tmpCount += 1;
                }
                pos -= 1;
                if (pos == -1) {
                    return tmpCount;
                }
            }
        }
        return tmpCount;
    }

    /**
     * Binds each grid cell to its card object. It is created only in ProcUI, after objCards is
     * filled.
     */
    public class PuzzleAdapter extends BaseAdapter {
        float card_radius = 0;
        float img_resize_factor = 1.f;
        float img_resize_factor_min = 0.2f;
        float img_resize_para = 0.0f;
        float card_rds = 0.f;
        public PuzzleAdapter() {
            img_resize_factor= getContext().getResources().getFloat(R.dimen.PuzzleImage_Resize_Factor);
            img_resize_factor_min= getContext().getResources().getFloat(R.dimen.PuzzleImage_Resize_Min);
            // The scale factor shrinks as the grid grows and is kept at or above the minimum. For
            // example, a 4x5 grid with factor 1.0 gives 1/4 = 0.25, while a 6x6 grid gives 0.167,
            // which is raised to the minimum of 0.2.
            img_resize_para = 1.f/Math.min(objLevel.Columns, objLevel.Rows)*img_resize_factor;
            img_resize_para =Math.max(img_resize_para,img_resize_factor_min );
            card_rds = card_radius = MyTools.GetPixFromDipResource(mContext, R.dimen.Card_Radius);
            // Corners get smaller as the card count grows, with a floor of 15 px. A 30 px radius
            // with 20 cards gives max(10, 15) = 15.
            card_rds = Math.max(card_rds - objLevel.TotalCards,15);

        }

        @Override
        public int getCount() {
            // TotalBoxs must not exceed Rows x Columns, because getCardObj indexes objCards
            // directly.
            return objLevel.TotalBoxs;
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
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused. Every state-dependent property is reset below, so a
            // reused view matches its new card.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.memory_card, parent, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                view.setLayoutParams(lp);
            }
           // Casts the context to Activity, so this view must be created with an Activity context.
           View v =  ((Activity) mContext).getCurrentFocus();
            if (v != null) {
                v.clearFocus();
            }
           view.clearAnimation();
            // Stores the bound view in the card, so flips, removal and the intro animation act on
            // the view that is currently shown.
            Puzzle_MemoryCard2 tmpCard = getCardObj(position);
            tmpCard.CardView = view;
            // Cards stay square only in grids smaller than 3 in both directions.
            if ( objLevel.Columns >= 3 || objLevel.Rows >= 3 ) {
                tmpCard.setSquareCardEnabled(false);
            }
            ImageView img = tmpCard.getFaceImageView();
            tmpCard.pos = position;

            // This tag is the only link the click handler uses to find the card again.
            view.setTag(R.id.tag_card_pos, position);
            // 取得卡片面
            View cardFaceView = tmpCard.getCardFaceView();
            View cardBackView = tmpCard.getCardBackView();
            AutofitTextView tvBackInfo = (AutofitTextView) view.findViewById(R.id.tvCardBackInfo);
            if ( gv.objAppData.isTestMode() == true ) {
                tvBackInfo.setVisibility(View.VISIBLE);
            } else {
                tvBackInfo.setVisibility(View.GONE);
            }
            tvBackInfo.setText(tmpCard.CardName);
            cardBackView.setBackgroundResource(CardBgResId);

            // Both the back and the face backgrounds must be LayerDrawables, otherwise the casts
            // fail. The corner radius is applied only when a bg_shape layer exists.
            LayerDrawable ld = (LayerDrawable) cardBackView.getBackground();
            GradientDrawable GD = (GradientDrawable) ld.findDrawableByLayerId(R.id.bg_shape);
            if (GD != null) {
                GD.setCornerRadius(card_rds);
            }

            GradientDrawable gd = (GradientDrawable) ((LayerDrawable) cardFaceView.getBackground()).findDrawableByLayerId(R.id.bg_shape);
            if (gd != null) {
                gd.setCornerRadius(card_rds);
            }

            // Empty cells are fully invisible but keep their space. Removed cells use the same
            // GONE or INVISIBLE rule as CardRemove.
            switch (tmpCard.CardState) {
                case Empty: {
                    view.setVisibility(View.INVISIBLE);
                    cardFaceView.setVisibility(View.INVISIBLE);
                    cardBackView.setVisibility(View.GONE);
                }
                break;
                case Open: {
                    cardFaceView.setVisibility(View.VISIBLE);
                    cardBackView.setVisibility(View.GONE);
                }
                break;
                case Back: {
                    cardFaceView.setVisibility(View.GONE);
                    cardBackView.setVisibility(View.VISIBLE);
                }
                break;
                case Remove: {
                    if(objLevel.isFallDown == true) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                break;
                default:
                    break;
            }

            // Card Type
            switch (tmpCard.CardType) {
                case Normal:
                case Normal1:
                case Normal2:
                    // In label mode the picture is hidden, and either the first or the second name
                    // is shown at the large text size.
                    if ( isIdReplaceImg == true ) {
                        //  label replace
                        img.setVisibility(View.GONE);
                        AutofitTextView tv1 = (AutofitTextView) view.findViewById(R.id.tvWordName);
                        tv1.setText(isShowCardName2 == true ? tmpCard.CardName2 : tmpCard.CardName);
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.MemoryCard_TextSize_Large));
                        tv1.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.MemoryCard_TextSize_Large));
                        tv1.setVisibility(View.VISIBLE);
                        tv1.setSizeToFit();
                    } else {
                        //  card picture
                        Bitmap bitmap = null;
                        // A card without an image path loads its picture by name from the app
                        // data. An asset that fails to load leaves the image unchanged.
                        if ( tmpCard.CardImgPathFile.isEmpty() ) {
                            bitmap = gv.objAppData.getCardBitmap(tmpCard.CardName);
                        } else {
                            try {
                                bitmap = MyTools.getBitmapFromAsset(getContext(),tmpCard.CardImgPathFile);
                            } catch (IOException e) {
                            }


                        }
                        if ( bitmap != null ) {

                            bitmap = MyTools.resizeBitmap(bitmap, img_resize_para);
                            img.setImageBitmap(bitmap);
                            // A flip code of "Y" for the data index mirrors the picture
                            // horizontally. Any other value shows it normally.
                            if ( gv.objAppData.getCardFlipCode(null, tmpCard.CardIdx).equalsIgnoreCase("Y") ) {
                                img.setScaleX(-1f);
                            } else {
                                img.setScaleX(1f);
                            }
                        }
                    }
                    break;
                case Word: {
                    img.setVisibility(View.GONE);
                    AutofitTextView tv1 = (AutofitTextView) view.findViewById(R.id.tvWordName);
                    tv1.setText(tmpCard.CardName2);
                    tv1.setVisibility(View.VISIBLE);
                }
                break;
                case Speech:
                    // A Speech card shows only a speaker icon until the puzzle fails, and then its
                    // real picture is revealed.
                    if (isFail) {
                        Bitmap bitmap = gv.objAppData.getCardBitmap(tmpCard.CardName);
                        if ( bitmap != null ) {
                            img.setImageBitmap(bitmap);
                        }
                        cardFaceView.setBackgroundResource(R.drawable.card_front_bg2_speak);
                    } else {
                        img.setImageResource(R.drawable.speaker_b);
                    }
                    break;
                // Black cards show their picture darkened to a silhouette, at the same scale as
                // normal pictures.
                case Black:
                    Bitmap bitmap = gv.objAppData.getCardBitmap(tmpCard.CardName);
                    if (bitmap != null) {
                        bitmap = MyTools.resizeBitmap(bitmap, img_resize_para);
                        img.setImageBitmap(bitmap);
                        MyTools.SetImageViewToBlack(img, 0.75f);
                    }
                    break;
                case Bomb:
                    if (isFail) {
                        img.setImageResource(R.drawable.bomb_b);
                    } else {
                        img.setImageResource(R.drawable.bomb_a);
                    }
                    break;
                case Empty:
                    img.setImageResource(0);
                    break;
            }
            // Only Empty-type cells get no listener, so tapping a blank cell does nothing.
            if(tmpCard.CardType != Puzzle_MemoryCard2.Card_Type.Empty) {
                view.setOnClickListener(CardViewOnClick);
            } else {
                view.setOnClickListener(null);
            }
            return view;
        }

    }

    // 事件
    public void ProcCardOpenStart() {

    }

    /**
     * Waits until exactly Matchs cards are open and every one has finished flipping. Any earlier
     * call returns, so the last flip to finish triggers the check.
     */
    public void ProcCardOpenEnd() {
        if ( alOpenCards.size() == objLevel.Matchs ) {
            for (int i = 0; i < alOpenCards.size(); i++) {
                if (alOpenCards.get(i).CardState != Puzzle_MemoryCard2.Card_State.Open) {
                    return;
                }
            }
        } else {
            return;
        }
        FlipCardCount_Total += 1;
        boolean isMatch = true;
        // A set matches only when every CardName equals the first card's name.
        String tmpName = alOpenCards.get(0).CardName;
        for (int i = 1; i < alOpenCards.size(); i++) {
            if (tmpName.equals(alOpenCards.get(i).CardName) == false) {
                isMatch = false;
                break;
            }
        }
        if (isMatch) {
            // 判斷是否為炸彈
            if ( alOpenCards.get(0).CardType == Puzzle_MemoryCard2.Card_Type.Bomb ) {
                if ( onPuzzleListener != null ) {
                    onPuzzleListener.onBomb_0();
                }
                ProcBombAnim();
                return;
            }
            MatchCount_Success++;
            ProcMatchCard();
            // The lock is cleared after ProcMatchCard has emptied alOpenCards, so the next tap
            // starts a new set.
            LockFlag = false;
            if ( onPuzzleListener != null ) {
                onPuzzleListener.onMatchSuccess(MatchCount_Success);
            }
        } else {
                // A miss costs one life and flips every open card back after MatchFailDelayRun.
                // Nothing here stops LifeCount from going below zero.
                LifeCount -= 1;
                MatchCount_Fail += 1;
                CardsAllClose(MatchFailDelayRun, true);
                LockFlag = false;
                if (onPuzzleListener != null) {
                    onPuzzleListener.onMatchFail(MatchCount_Fail);
                }
        }

    }



    // 檢查是否可翻開
    boolean CheckActionRight() {
        // Always allows opening. The click handler combines it with LockFlag and the card state.
        return true;
    }

    public void ProcCardCloseStart() {

    }

    public void ProcCardCloseEnd() {
    }

    /**
     * Callbacks run on the UI thread. onBomb_0 and onSuccess_0 fire immediately, while onBomb and
     * onSuccess follow after their animation delays.
     */
    public interface OnPuzzleListener {

        void onReady();

        void onInitFail();

        void onMatchSuccess(int MatchSuccessCount);

        void onMatchFail(int FailCount);

        void onBomb_0();

        void onBomb();

        void onSuccess_0();

        void onSuccess();

        void onDead();

    }

    /**
     * Lets the host supply card text, image and speech paths by data index instead of the app's
     * own data lookups.
     */
    public interface OnPuzzleDataListener {

        String onGetCardName(int dataIndex);

        String onGetCardName2(int dataIndex);

        String onGetCardImgPathFile(int dataIndex);

        String onGetCardSpeechPathFile(int dataIndex);
    }
}
