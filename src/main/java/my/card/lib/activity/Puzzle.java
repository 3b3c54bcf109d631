/*
 * Shows a picture puzzle for one card, either a flip puzzle or a jigsaw with a grid chosen by a
 * mode index, and plays the card's speech clips around it. onCreate restores the saved mode and
 * then reads the card number, type and mode from the intent extras. Init resolves the speech
 * paths, card data and enabled modes, ProcEvent wires the listeners, and ProcPuzzle starts the
 * chosen puzzle. The puzzle's ready and success callbacks start speech through two MediaPlayers,
 * which exist only between onResume and onPause. Once the puzzle is finished, the end or failure
 * of the last clip schedules a delayed close.
 */
package my.card.lib.activity;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.puzzle.Puzzle_Flip;
import my.card.lib.puzzle.Puzzle_Jigsaw;
import my.card.lib.puzzle.Puzzle_Mode_v2_2;

public class Puzzle extends MyActivity {
    /**
     * Mode 0 shows the flip puzzle only while this is true; otherwise mode 0 runs a 2x3 jigsaw
     * like the other modes.
     */
    public boolean isFlipModeEnabled = true;
    public Puzzle_Flip objPuzzleFlip = null;
    public Puzzle_Jigsaw objPuzzleJigsaw = null;
    /**
     * Mode index 0 to 4, read by getPuzzlePara. The default 2 applies only when neither the saved
     * value nor a positive extra replaces it.
     */
    public int Puzzle_Mode = 2;
    /**
     * Milliseconds between the end of the final speech clip and finish().
     */
    static public int Time_DelayClose = 800;
    ImageButton ibtnClose = null;

    public MediaPlayer.OnCompletionListener Speech1_CompletionListener = null;
    public MediaPlayer.OnCompletionListener Speech2_CompletionListener = null;
    public MediaPlayer.OnErrorListener Speech1_OnErrorListener = null;
    public MediaPlayer.OnErrorListener Speech2_OnErrorListener = null;

    AssetFileDescriptor afd;
    public MediaPlayer mpSpeech1;
    public MediaPlayer mpSpeech2;

    /**
     * When non-empty, this path is played instead of the first-language file looked up from the
     * card data; PlaySoundFile_2 does the same for the second clip.
     */
    public String PlaySoundFile_1 = "";
    public String PlaySoundFile_2 = "";

    public String FirstSpeechFilePath = "";
    public String SecSpeechFilePath = "";

    /**
     * Set in Init from whether a second-language path exists; the first clip's completion, error
     * and failure paths only chain into Speech2 while this is true.
     */
    public boolean isPlaySound2 = false;
    /**
     * When true, the ready and success callbacks skip the first-language clip and play only
     * Speech2.
     */
    public boolean isPlaySound2Only = false;
    public int TargetNo = 0;
    public String CardType = "a";
    public String CardName = "";
    public Puzzle_Mode_v2_2 ctlPuzzleMode;

    float puzzle_scale_ratio = 1.0f;
    float puzzle_width_scale_ratio = 1.0f;

    public String[] aryCardsData;

    /**
     * Holds one flag per mode and is rebuilt by InitPuzzleModes. Its length must be at least
     * Puzzle_Mode_v2_2.aryModeValue.length, or that loop indexes past the end.
     */
    public int[] aryPuzzleModesEnabled = new int[]{1, 1, 1, 1, 1};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring first makes the saved mode the default that the extra may override.
        RestoreData();
        Bundle myExtras = getIntent().getExtras();
        TargetNo = myExtras.getInt("CardNo");
        CardType = myExtras.getString("CardType");
        int puzzleMode = myExtras.getInt("PuzzleMode");
        // A positive extra wins, while 0 or a missing extra keeps the restored mode. For example,
        // saved 3 and extra 0 give 3, and extra 1 gives 1, so an extra can never select mode 0.
        Puzzle_Mode = puzzleMode <= 0 ? Puzzle_Mode : puzzleMode;
        // A forced finish skips all view setup; onResume returns early in the same case, so no
        // players are created.
        if (isForceFinishCardActivity) return;
        setContentView(R.layout.act_puzzle);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Init();
        ProcEvent();
        ProcPuzzle();
        // Persists the mode after InitPuzzleModes has replaced it with the control's value.
        SaveData();
    }

    public void Init() {
        FirstSpeechFilePath = ((GlobalVariable) gv).objAppData.getFirstLangPath();
        SecSpeechFilePath = ((GlobalVariable) gv).objAppData.getSecLangPath();

        showBackAnimationFlag = false;

        ctlPuzzleMode = (Puzzle_Mode_v2_2) findViewById(R.id.cPuzzleMode);
        objPuzzleFlip = (Puzzle_Flip) findViewById(R.id.PuzzleFlip);
        objPuzzleJigsaw = (Puzzle_Jigsaw) findViewById(R.id.PuzzleJigsaw);

        ibtnClose = (ImageButton) findViewById(R.id.ibPuzzleClose);

        imgDiectionHint = (ImageView) findViewById(R.id.imgDiectionHint);
        // The hint is shown only by ShowDirectionHint, for landscape puzzles.
        imgDiectionHint.setVisibility(View.GONE);

        MyTools.addClickEffectToImageView(ibtnClose);

        if (((GlobalVariable) gv).objAppData.getSecLangPath().equals(""))
            isPlaySound2 = false;
        else
            isPlaySound2 = true;

        // Values assigned before Init are kept; only a null array or an empty name is filled from
        // the app data.
        if (aryCardsData == null)
            aryCardsData = ((GlobalVariable) gv).objAppData.GetDataArray();

        if (CardName.isEmpty())
            CardName = ((GlobalVariable) gv).objAppData.getCardName(aryCardsData, TargetNo, false);

        InitPuzzleModes();
    }

    void InitPuzzleModes() {
        // Modes whose index is below this count are enabled. For example, 3 gives flags 1,1,1,0,0.
        int support_modes = ((GlobalVariable) gv).objAppData.GetSupportPuzzleModes(null, CardName, CardType);
        for (int i = 0; i < Puzzle_Mode_v2_2.aryModeValue.length; i++) {
            if (i < support_modes)
                aryPuzzleModesEnabled[i] = 1;
            else
                aryPuzzleModesEnabled[i] = 0;
        }
        ctlPuzzleMode.SetPuzzleModesEnabled(aryPuzzleModesEnabled);
        ctlPuzzleMode.SetPuzzleMode(Puzzle_Mode);
        // The control's resulting mode is taken back, so ProcPuzzle and SaveData use whatever the
        // control settled on rather than the requested value.
        Puzzle_Mode = ctlPuzzleMode.PuzzleMode;
    }

    public void ProcPuzzle() {
        // The flip puzzle receives the speech settings itself, because it plays its own clips.
        if (isFlipModeEnabled && Puzzle_Mode == 0) {
            objPuzzleJigsaw.setVisibility(View.GONE);
            objPuzzleFlip.setVisibility(View.VISIBLE);
            objPuzzleFlip.PuzzleMode = 4;
            objPuzzleFlip.isPlaySound2Only = isPlaySound2Only;
            objPuzzleFlip.FirstSpeechFilePath = FirstSpeechFilePath;
            objPuzzleFlip.SecSpeechFilePath = SecSpeechFilePath;
            StartFlipPuzzle();
        } else {
            objPuzzleFlip.setVisibility(View.GONE);
            objPuzzleJigsaw.setVisibility(View.VISIBLE);
            JigsawPuzzleSetup();
            StartJigsawPuzzle();
        }
    }

    public void StartFlipPuzzle() {
        objPuzzleFlip.Start(aryCardsData, TargetNo, CardType);
    }

    /**
     * The asset path of the jigsaw picture; a path set before JigsawPuzzleSetup is used as is.
     */
    public String TargetFileName = "";
    Bitmap bmpTargetSrc = null;
    boolean isRotateImg = false;

    public void JigsawPuzzleSetup() {
        try {
            puzzle_scale_ratio = ((GlobalVariable) gv).objAppData.GetPuzzleScaleRatio(null, CardName, CardType);
            puzzle_width_scale_ratio = ((GlobalVariable) gv).objAppData.GetPuzzleShrinkRatio(null, CardName, CardType);
            objPuzzleJigsaw.RoundCorner = 0;

            if (TargetFileName.isEmpty()) {
                // For example, CardType "a" and CardName "cat" give gv.CateID followed by
                // "/images/cards_a/cat.png".
                TargetFileName = gv.CateID + "/images/cards_" + CardType + "/" + CardName + ".png";
            }
            bmpTargetSrc = MyTools.getBitmapFromAsset(this, TargetFileName);
            // The flip code is compared case-insensitively, so "y" also flips the bitmap.
            if (((GlobalVariable) gv).objAppData.getCardFlipCode(null, TargetNo).equalsIgnoreCase("Y"))
                bmpTargetSrc = MyTools.FlipBitmap(bmpTargetSrc, true, false);

            // Short images are rotated and the puzzle is laid out in landscape
            if (bmpTargetSrc.getHeight() < 310) {
                // getPuzzlePara later uses this flag to pick the rotated background variant.
                isRotateImg = true;
                bmpTargetSrc = MyTools.RotateBitmap(bmpTargetSrc, 90f);
                ctlPuzzleMode.isLandscape = true;
                ctlPuzzleMode.RefreshUI();
                objPuzzleJigsaw.isLandscape = true;
            } else {
                objPuzzleJigsaw.isLandscape = false;
            }
            if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
                // In visual-memory mode, a card whose state is Black gets its picture blacked out,
                // and JigsawPuzzleSetup2 grays its background to match.
                if (gv.vm_card.GetCardState(CardName.toLowerCase()) == VM_Card2.CardImageStates.Black)
                    bmpTargetSrc = MyTools.setBitmapToBlack(bmpTargetSrc);
            }
            objPuzzleJigsaw.isTestMode = ((GlobalVariable) gv).objAppData.isTestMode();
            objPuzzleJigsaw.isHintEnabled = true;

            objPuzzleJigsaw.scale_ratio = puzzle_scale_ratio;
            objPuzzleJigsaw.shrink_ratio = puzzle_width_scale_ratio;
            objPuzzleJigsaw.isAutoSize = true;
            objPuzzleJigsaw.isPlayStartAnim = true;
            // isFirstMode stays true until the user switches mode, so only the first puzzle opened
            // gets this value true.
            objPuzzleJigsaw.StartAnimDelay = isFirstMode;
            JigsawPuzzleSetup2();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void JigsawPuzzleSetup2() {
        // The parameters depend on the current Puzzle_Mode and on whether the picture was rotated.
        PuzzleParameter para = getPuzzlePara(isRotateImg);

        // A positive id is decoded and used as the background bitmap; otherwise a fixed drawable
        // id is assigned instead.
        if (para.bm_bg_resid > 0) {
            Bitmap bmPuzzleItemBg = BitmapFactory.decodeResource(getResources(), para.bm_bg_resid);
            if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
                if (gv.vm_card.GetCardState(CardName.toLowerCase()) == VM_Card2.CardImageStates.Black)
                    bmPuzzleItemBg = MyTools.setBitmapToGrayscale(bmPuzzleItemBg);
            }
            objPuzzleJigsaw.BackgroundBitmap = bmPuzzleItemBg;
        } else {
            objPuzzleJigsaw.BackgroundResId = R.drawable.jigsaw_puzzle_bg_12;
        }

        // The foreground is optional: getPuzzlePara leaves 0 when there is none, and no bitmap is
        // set then.
        if (para.bm_fg_resid > 0) {
            Bitmap bmPuzzleItemFg = BitmapFactory.decodeResource(getResources(), para.bm_fg_resid);
            objPuzzleJigsaw.ForegroundBitmap = bmPuzzleItemFg;
        }

        // Saved progress is kept per card and per grid. For example, "Cat" in mode 2 gives
        // "PJ:cat:4x3", and with ExtraSaveKey "k" it gives "PJ:cat:4x3:k".
        objPuzzleJigsaw.SaveKey = "PJ" + ":" + CardName.toLowerCase() + ":" +
                para.Rows + "x" + para.Cols + (ExtraSaveKey.isEmpty() ? "" : ":" + ExtraSaveKey);
        objPuzzleJigsaw.RoundCorner = para.Puzzle_Item_RoundCorner;

        objPuzzleJigsaw.SetupPuzzle(para.Rows, para.Cols, bmpTargetSrc);
    }

    /**
     * Grid size, corner radius and resource ids for one mode; -1 marks a resource not chosen yet.
     */
    public class PuzzleParameter {
        public int mode_idx = 0;
        public int Cols = 3;
        public int Rows = 3;
        public int Puzzle_Item_RoundCorner = 5;
        public int bm_bg_resid = -1;
        public int bm_fg_resid = -1;
    }

    public PuzzleParameter getPuzzlePara(boolean isRotate) {
        PuzzleParameter para = new PuzzleParameter();

        // Rows by cols: mode 0 is 3x2, 1 is 3x3, 2 is 4x3, 3 is 4x4 and 4 is 5x4. Smaller pieces
        // get smaller corners. Any other value keeps the defaults, 3x3 with mode_idx 0.
        switch (Puzzle_Mode) {
            case 0:
                para.mode_idx = 0;
                para.Cols = 2;
                para.Rows = 3;
                para.Puzzle_Item_RoundCorner = 30;
                break;
            case 1:
                para.mode_idx = 1;
                para.Cols = 3;
                para.Rows = 3;
                para.Puzzle_Item_RoundCorner = 25;
                break;
            case 2:
                para.mode_idx = 2;
                para.Cols = 3;
                para.Rows = 4;
                para.Puzzle_Item_RoundCorner = 20;
                break;
            case 3:
                para.mode_idx = 3;
                para.Cols = 4;
                para.Rows = 4;
                para.Puzzle_Item_RoundCorner = 20;
                break;
            case 4:
                para.mode_idx = 4;
                para.Cols = 4;
                para.Rows = 5;
                para.Puzzle_Item_RoundCorner = 15;
                break;
        }

        String puzzle_bg_type = ((GlobalVariable) gv).objAppData.GetPuzzleBgType(null, CardName, CardType);
        String puzzle_fg_type = ((GlobalVariable) gv).objAppData.GetPuzzleFgType(null, CardName, CardType);
        String curr_bg_type = "";
        String curr_fg_type = "";

        // The type holds a comma list with one entry per mode. For example, "a,b" in mode 4 has
        // too few entries and falls back to "a". An empty string still splits into one element, so
        // ary[0] always exists.
        String[] ary = puzzle_bg_type.split("\\,");

        if (ary.length > para.mode_idx)
            curr_bg_type = ary[para.mode_idx];
        else
            curr_bg_type = ary[0];

        curr_bg_type = curr_bg_type.toLowerCase();

        // These background types have no rotated ("2") variant
        List<String> skip_list = Arrays.asList("b", "g", "w", "y");
        // For example, type "a" on a rotated picture looks up "jigsaw_puzzle_bg_a2", while "w"
        // stays "jigsaw_puzzle_bg_w" because it is in the skip list.
        int bg_res_id = MyTools.getResourceIdByName(this, "drawable", "jigsaw_puzzle_bg_" + ((isRotate && !skip_list.contains(curr_bg_type)) ? curr_bg_type + "2" : curr_bg_type));
        // A negative id from the lookup falls back to the white background.
        if (bg_res_id >= 0)
            para.bm_bg_resid = bg_res_id;
        else
            para.bm_bg_resid = R.drawable.jigsaw_puzzle_bg_w;

        // An empty value or "x" disables the foreground for every mode; an "x" entry at this
        // mode's index disables it for that mode only.
        if (!(puzzle_fg_type.isEmpty() || puzzle_fg_type.equals("x"))) {
            String[] ary2 = puzzle_fg_type.split("\\,");

            if (ary2.length > para.mode_idx) {
                if (ary2[para.mode_idx].equals("x"))
                    para.bm_fg_resid = 0;
                else
                    curr_fg_type = ary2[para.mode_idx];
            } else
                curr_fg_type = ary2[0];

            // A type whose drawable lookup gives a negative id means no foreground (0).
            if (!curr_fg_type.isEmpty()) {
                curr_fg_type = curr_fg_type.toLowerCase();
                int fg_res_id = MyTools.getResourceIdByName(this, "drawable", "jigsaw_puzzle_fg_" + curr_fg_type);
                if (fg_res_id >= 0)
                    para.bm_fg_resid = fg_res_id;
                else
                    para.bm_fg_resid = 0;
            }
        } else {
            para.bm_fg_resid = 0;
        }

        return para;
    }

    /**
     * Appended to SaveKey when non-empty, to keep separate saved progress for the same card and
     * grid.
     */
    public String ExtraSaveKey = "";


    public void StartJigsawPuzzle() {
        objPuzzleJigsaw.StartPuzzle();
    }

    ImageView imgDiectionHint = null;

    boolean isFirstMode = true;
    /**
     * Runs only for a landscape jigsaw on the first mode shown, when the jigsaw reports ready.
     */
    void ShowDirectionHint() {
        if (objPuzzleJigsaw == null) return;
        if (!objPuzzleJigsaw.isLandscape) return;
        if (!isFirstMode) return;
        imgDiectionHint.setVisibility(View.VISIBLE);
        // The hint swings between 15 and -30 degrees around its centre. Each pass takes 500 ms and
        // six reversing repeats follow, so it runs 7 passes, about 3.5 s.
        RotateAnimation anim = new RotateAnimation(15, -30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatMode(RotateAnimation.REVERSE);
        anim.setRepeatCount(6);
        anim.setFillBefore(true);
        anim.setFillAfter(false);
        imgDiectionHint.startAnimation(anim);
        // The view is hidden at once, but Android still draws a child with a running animation.
        // Since fillAfter is false, it disappears when the animation ends.
        imgDiectionHint.setVisibility(View.INVISIBLE);
    }

    public void ProcEvent() {
        ibtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                CloseActivity();
            }
        });
        ctlPuzzleMode.setOnModeChangeListener(new Puzzle_Mode_v2_2.OnModeChangeListener() {
            @Override
            public void onModeChange(int Mode) {
                SwitchPuzzleMode(Mode);
            }
        });
        objPuzzleFlip.setOnPuzzleListener(new Puzzle_Flip.OnPuzzleListener() {
            // On ready, mIsSpeech2 is false, so at most the first clip plays.
            @Override
            public void onReady() {
                if (isPlaySound2Only)
                    Speech2();
                else
                    Speech(false);
            }

            @Override
            public void onSuccess(int CardIdx) {
                ProcSuccess(CardIdx);
            }
        });
        objPuzzleJigsaw.setOnPuzzleListener(new Puzzle_Jigsaw.OnPuzzleListener() {
            @Override
            public void onReady() {
                ShowDirectionHint();
                // The 100 ms delay starts the speech shortly after the jigsaw reports ready.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaySound2Only)
                            Speech2();
                        else
                            Speech(false);
                    }
                }, 100);
            }

            @Override
            public void onSuccess() {
                // The jigsaw works on one card, so success reports TargetNo; the flip puzzle
                // supplies its own index.
                ProcSuccess(TargetNo);
            }

            @Override
            public void onMove(int id) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);
            }
        });
        // reset returns the player to idle, so the next Speech call can set a new data source on
        // it. The chain goes to the second clip only after a success, and otherwise closes once
        // the puzzle is finished.
        Speech1_CompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                if (mIsSpeech2 && isPlaySound2)
                    Speech2();
                else
                if (gv.PuzzleFinish) DelayClose();
            }
        };
        Speech2_CompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                if (gv.PuzzleFinish) DelayClose();
            }
        };
        // A player that hit an error is replaced by new ones. Returning true marks the error
        // handled, so MediaPlayer does not also call the completion listener; the chain is
        // continued here instead.
        Speech1_OnErrorListener = new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Log.e("Speech1_OnErrorListener", "(" + what + "," + extra + ")");
                ReleaseMediaPlayer();
                InitMediaPlayer();

                if (mIsSpeech2 && isPlaySound2)
                    Speech2();
                else
                if (gv.PuzzleFinish) DelayClose();
                return true;
            }
        };

        Speech2_OnErrorListener = new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("Speech2_OnErrorListener", "(" + what + "," + extra + ")");
                ReleaseMediaPlayer();
                InitMediaPlayer();
                if (gv.PuzzleFinish) DelayClose();
                return true;
            }
        };
    }

    /**
     * Called when the mode control changes, including when the current mode is chosen again. The
     * jigsaw is hidden while it is rebuilt.
     */
    void SwitchPuzzleMode(int PuzzleMode) {
        isFirstMode = false;

        if (objPuzzleJigsaw != null) {
            objPuzzleJigsaw.setVisibility(View.INVISIBLE);
            // Choosing the current mode again restarts it from scratch
            if (Puzzle_Mode == PuzzleMode) {
                objPuzzleJigsaw.RemoveData();
            } else {
                // Progress of the old grid is saved before Puzzle_Mode changes, because SaveKey is
                // built from the new grid size in JigsawPuzzleSetup2.
                objPuzzleJigsaw.SaveData();
            }
            objPuzzleJigsaw.Reset();
        }

        Puzzle_Mode = PuzzleMode;
        // The new mode is stored at once, so reopening the activity restores it.
        SaveData();

        ctlPuzzleMode.SetPuzzleMode(Puzzle_Mode);
        // Opened in the flip puzzle, the picture is not prepared yet.
        if (bmpTargetSrc == null)
            JigsawPuzzleSetup();
        else
            JigsawPuzzleSetup2();
        StartJigsawPuzzle();

        objPuzzleFlip.setVisibility(View.GONE);
        objPuzzleJigsaw.setVisibility(View.VISIBLE);
        objPuzzleJigsaw.StartPuzzle2();
    }

    /**
     * Hides the close button and disables the mode control, so the finish sequence cannot be
     * interrupted. It then sets gv.PuzzleFinish, which makes every speech completion, error and
     * failure path schedule DelayClose.
     */
    public void ProcSuccess(int CardIdx) {
        ibtnClose.setVisibility(View.INVISIBLE);
        ctlPuzzleMode.setClickable(false);

        gv.AddPuzzleFinishCount(1);

        gv.PuzzleFinish_CardIDX = CardIdx;
        gv.PuzzleFinish = true;

        ((GlobalVariable) gv).objPromoMgr.puzzleFinishTempCount++;

        if (gv.vm_card != null) {
            if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
                gv.vm_card.SetCardKeyValue(CardName.toLowerCase(), VM_Card2.FinishPuzzle, true);
            }
        }

        if (gv.onPuzzleFinishListener != null)
            gv.onPuzzleFinishListener.onFinish(CardIdx);

        // Speech(true) plays the first clip, then the second if one exists; closing follows when
        // the last clip ends.
        if (isPlaySound2Only)
            Speech2();
        else
            Speech(true);
    }

    /**
     * Set once closing starts, so onPause does not save the jigsaw again after Dispose.
     */
    boolean CloseActivityFlag = false;

    void PrepareCloseActivity() {
        CloseActivityFlag = true;
        if (objPuzzleJigsaw != null) {
            objPuzzleJigsaw.SaveData();
            objPuzzleJigsaw.Dispose();
        }
    }

    public void CloseActivity() {
        PrepareCloseActivity();
        finish();
    }

    void DelayClose() {
        // Closing waits Time_DelayClose ms after the last clip, so the final sound is heard before
        // finish().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CloseActivity();
            }
        }, Time_DelayClose);
    }

    /**
     * True only for the success sequence; it tells the first clip's listeners to go on to the
     * second clip.
     */
    boolean mIsSpeech2 = false;

    /**
     * Resolves the first-language file, with PlaySoundFile_1 taking precedence. Any failure, such
     * as a missing asset or a null player after onPause, takes the same path as a completed clip,
     * so a finished puzzle still closes.
     */
    void Speech(boolean isSpeech2) {
        mIsSpeech2 = isSpeech2;
        try {
            String SpeechFile_1 = ((GlobalVariable) gv).objAppData.getSpeech1FilePath(aryCardsData, TargetNo, FirstSpeechFilePath);

            if (!PlaySoundFile_1.isEmpty())
                SpeechFile_1 = PlaySoundFile_1;

            // openFd works only for assets stored uncompressed; otherwise it throws, and the catch
            // continues the chain.
            afd = getAssets().openFd(SpeechFile_1);
            mpSpeech1.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has returned.
            afd.close();
            mpSpeech1.prepare();
            mpSpeech1.start();
        } catch (Exception e) {
            if (mIsSpeech2 && isPlaySound2)
                Speech2();
            else
            if (gv.PuzzleFinish) DelayClose();
        }
    }

    /**
     * Plays the second-language clip, with PlaySoundFile_2 taking precedence. On any failure it
     * only schedules the close when the puzzle is finished.
     */
    void Speech2() {
        try {
            String SpeechFile_2 = "";

            if (PlaySoundFile_2.isEmpty())
                SpeechFile_2 = ((GlobalVariable) gv).objAppData.getSpeech2FilePath(aryCardsData, TargetNo, SecSpeechFilePath);
            else
                SpeechFile_2 = PlaySoundFile_2;

            afd = getAssets().openFd(SpeechFile_2);
            mpSpeech2.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mpSpeech2.prepare();
            mpSpeech2.start();
        } catch (Exception e) {
            if (gv.PuzzleFinish) DelayClose();
        }
    }

    /**
     * The listeners come from ProcEvent. onCreate runs before onResume, so they are set by the
     * time this is first called.
     */
    public void InitMediaPlayer() {
        mpSpeech1 = new MediaPlayer();
        mpSpeech2 = new MediaPlayer();
        mpSpeech1.setOnCompletionListener(Speech1_CompletionListener);
        mpSpeech2.setOnCompletionListener(Speech2_CompletionListener);
        mpSpeech1.setOnErrorListener(Speech1_OnErrorListener);
        mpSpeech2.setOnErrorListener(Speech2_OnErrorListener);
    }

    public void ReleaseMediaPlayer() {
        if (mpSpeech1 != null) {
            mpSpeech1.stop();
            mpSpeech1.release();
            mpSpeech1 = null;
        }
        if (mpSpeech2 != null) {
            mpSpeech2.stop();
            mpSpeech2.release();
            mpSpeech2 = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isForceFinishCardActivity) return;
        InitMediaPlayer();
    }

    @Override
    public void onPause() {
        // Players are released on every pause and recreated in onResume, so speech can only start
        // while the activity is resumed.
        ReleaseMediaPlayer();
        if (!isForceFinishCardActivity)
            if (objPuzzleFlip != null)
                objPuzzleFlip.onPause();
        // When CloseActivity has already saved and disposed the jigsaw, saving is skipped here.
        if (!CloseActivityFlag)
            if (objPuzzleJigsaw != null) {
                objPuzzleJigsaw.SaveData();
            }
        super.onPause();
        Log.d("Puzzle.java", "onPause");
    }

    @Override
    public void onStop() {
        if (isForceFinishCardActivity) {
        }
        Dispose();
        super.onStop();
    }

    /**
     * The back key is ignored; the close button and the delayed close are the only ways out.
     */
    @Override
    public void onBackPressed() {
    }

    void Dispose() {
    }

    public void RestoreData() {
        // The same key SaveData writes; the current Puzzle_Mode is the default when nothing has
        // been saved yet.
        Puzzle_Mode = gv.myDB.getInt("PuzzleMode_v4", Puzzle_Mode);
    }

    public void SaveData() {
        gv.myDB.putInt("PuzzleMode_v4", Puzzle_Mode);
    }
}
