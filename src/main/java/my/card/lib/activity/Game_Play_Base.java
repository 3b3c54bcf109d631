/*
 * Runs one level of a timed card puzzle as an activity whose hook methods (StartPuzzle,
 * GotoNextLevel, RestoreData, SaveData, ShowStartDialog) do little or nothing here and are meant
 * to be extended. onCreate binds the views and reads the pack and level from the launching intent
 * in Init, wires the buttons and the countdown in ProcEvent, then posts the start dialog.
 * mPuzzleState drives play: PuzzleReady moves to START, the pause button toggles START and PAUSE,
 * and the countdown ending moves to FAIL. Scores are paid into the shared score manager one point
 * at a time by a self-reposting runnable on handlerCountScore.
 */
package my.card.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Date;

import my.card.lib.R;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.dialog.SelectBonus;
import my.card.lib.game.memory.LevelDataBase;
import my.card.lib.ui.Game_CountDownProgressBar;
import my.card.lib.ui.Game_ScoreInfo;

public class Game_Play_Base extends MyActivity {

    public LevelDataBase ldata;

    public FrameLayout flPuzzle;                          //拼圖UI

    public ConstraintLayout clTitleBar;                    //標題UI
    public ImageButton ibPuzzlePause;                     //按下暫停按鈕
    public TextView tvPuzzleInfo;                         //提示文字顯示UI
    public ProgressBar pbLoading;                         //提示進度條
    public Game_CountDownProgressBar myCountDownProgressBar;          //顯示的時間進度條
    public Game_ScoreInfo myScoreInfo;
    public LinearLayout llDialog_PuzzlePause;
    public RelativeLayout rlPause_Funbar;
    public ImageButton ibPause_Dialog_Back;
    public ImageButton ibPause_Dialog_Continue;
    public ImageButton ibPause_Dialog_Replay;

    public RelativeLayout rlDialog_PuzzleFail;            //遊戲失敗的提示框
    public ImageButton ibFail_Dialog_Replay;              //如果失敗對話框的重新啟用按鈕
    public ImageButton ibFail_Dialog_Back;                //如果失敗對話框的返回按鈕
    public SelectBonus dlgSelBonus;
    public final int THEMES_CHANGE_REQUEST = 1;           //主題更換要求執行序代碼
    public boolean AutoTestFlag = false;
    /**
     * Only START and PAUSE are toggled by the pause button; INIT holds until PuzzleReady, and FAIL
     * is set by PuzzleFail.
     */
    public enum PuzzleState {INIT, START, PAUSE, FINISH, FAIL}         //執行狀態
    public PuzzleState mPuzzleState = PuzzleState.INIT;

    public int ThemeIdx = 0;
    public int PackIdx = 0;
    public int LevelPos = 0;                              //數據資訊中的關卡種類/遊戲的正向位置
    public Activity this_activity = this;
    /**
     * While true, both fail dialog buttons ignore clicks.
     */
    public boolean isBlockUI = false;
    public Date StartTime;                                //紀錄開始時間
    /**
     * Remaining whole seconds at which the time bar flashes once; 0 turns the flash off.
     */
    public int mTriggerFlashTime = 0;
    /**
     * Set by Dispose so that a countdown finishing after the activity is closing does not start
     * the fail flow.
     */
    public boolean isDispose = false;
    /**
     * CountScore is always posted to this one handler, so removeCallbacks in ProcScoreInfo can
     * cancel a pending step.
     */
    Handler handlerCountScore = new Handler();
    /**
     * Milliseconds between one-point steps; 0 pays the whole amount in one step. With 150 and 20
     * points, the 20 steps run about 10 + 19 × 150 = 2860 ms.
     */
    public int AddCoinInterval = 150;
    /**
     * Points still to be paid by the running CountScore chain.
     */
    int AddScore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A positive layout id is kept; otherwise the memory play layout is used. It is assigned
        // before super.onCreate is called.
        if(ContentLayoutId <= 0) ContentLayoutId = R.layout.act_memory_play;

        super.onCreate(savedInstanceState);

        // Init must run first, because ProcEvent sets listeners on the views that Init looks up.
        Init();
        ProcEvent();
        ProcShowStartDialog();
    }

    public void Init() {
        gv.mSoundManager.ReInit();

        // Runs before any view is bound, so an override must not touch the view fields.
        RestoreData();

        flPuzzle = (FrameLayout) findViewById(R.id.flPuzzle);                         //拼圖UI
        clTitleBar = (ConstraintLayout) findViewById(R.id.clTitleBar);                 //標題UI
        ibPuzzlePause = (ImageButton) findViewById(R.id.ibPuzzlePause);               //按下暫停按鈕
        tvPuzzleInfo = (TextView) findViewById(R.id.tvTitleInfo);                     //提示文字顯示UI
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);                       //提示進度條
        myCountDownProgressBar = (Game_CountDownProgressBar) findViewById(R.id.myCountDownProgressBar);   //顯示的時間進度條

        llDialog_PuzzlePause = (LinearLayout)findViewById(R.id.llDialog_PuzzlePause);
        rlPause_Funbar = (RelativeLayout)findViewById(R.id.rlPause_Funbar);
        ibPause_Dialog_Back = (ImageButton) findViewById(R.id.ibPause_Dialog_Back);
        ibPause_Dialog_Continue = (ImageButton) findViewById(R.id.ibPause_Dialog_Continue);
        ibPause_Dialog_Replay = (ImageButton) findViewById(R.id.ibPause_Dialog_Replay);

        rlDialog_PuzzleFail = (RelativeLayout) findViewById(R.id.rlDialog_PuzzleFail);//遊戲失敗的提示框
        ibFail_Dialog_Replay = (ImageButton) findViewById(R.id.ibFail_Dialog_Replay); //如果失敗對話框的重新啟用按鈕
        ibFail_Dialog_Back = (ImageButton) findViewById(R.id.ibFail_Dialog_Back);     //如果失敗對話框的返回按鈕

        MyTools.addClickEffectToImageView(ibPause_Dialog_Continue);
        MyTools.addClickEffectToImageView(ibPause_Dialog_Back);
        MyTools.addClickEffectToImageView(ibPause_Dialog_Replay);

        // With no extras the activity finishes. Otherwise a missing PackIdx or LevelPos defaults
        // to 0 before the level data is looked up in the shared app data.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            PackIdx = bundle.getInt("PackIdx", 0);
            LevelPos = bundle.getInt("LevelPos", 0);
            ldata = gv.objAppData.getLevelDataBase(PackIdx, LevelPos);
        }
    }

    public void StartPuzzle() {
        // Puts the level number from ldata into the title text through the Puzzle_LevelInfo format
        // string.
        tvPuzzleInfo.setText(String.format(getString(R.string.Puzzle_LevelInfo), ldata.LevelNo));
    }

    public void GotoNextLevel() {
    }

    public void ProcEvent() {
        ibPuzzlePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar_PauseClick();
            }
        });

        ibFail_Dialog_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FailDialog_BackClick();
            }
        });

        ibFail_Dialog_Replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FailDialog_ReplayClick();
            }
        });

        ibPause_Dialog_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PauseDialog_BackClick();
            }
        });

        ibPause_Dialog_Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PauseDialog_ContinueClick();
            }
        });

        ibPause_Dialog_Replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PauseDialog_ReplayClick();
            }
        });

        //進度條的事件，就是通知時間變化
        myCountDownProgressBar.setOnCountDownListener(new Game_CountDownProgressBar.OnCountDownListener() {
            @Override
            public void onTick(int remainMilliSeconds) {
                CountDown_Tick(remainMilliSeconds);
            }

            @Override
            public void onFinish() {
                CountDown_Finish();
            }
        });
    }

    public void CountDown_Tick(int remainMilliSeconds) {
        // Integer division truncates, so the 1000 ms from 10999 down to 10000 all give 10. The
        // flash can start on each of those ticks.
        int iSeconds = remainMilliSeconds / 1000;
        MyTools.getTimeDurationStr(iSeconds);
        if (mTriggerFlashTime > 0 && iSeconds == mTriggerFlashTime) {
            MyTools.addFlashAnimation(this, myCountDownProgressBar.mProgressBar, 450L, 0.8f);
        }
    }

    //時間到了，遊戲失敗
    public void CountDown_Finish() {
        // After Dispose the level is being closed, so neither the animation cleanup nor the fail
        // state is applied.
        if (isDispose) return;

        if (myCountDownProgressBar != null) {
            // Stops a flash started in CountDown_Tick, so the bar does not keep blinking after
            // time runs out.
            myCountDownProgressBar.mProgressBar.clearAnimation();
        }
        PuzzleFail();
    }

    //當拼圖UI&關卡字串資訊顯示都做完了，才開始進行進度條等等的計時功能顯示
    public void PuzzleReady() {
        // Marks the moment play actually begins, after loading, instead of the activity's
        // creation.
        StartTime = new Date();
        pbLoading.setVisibility(ProgressBar.INVISIBLE);
        mPuzzleState = PuzzleState.START;
        clTitleBar.setVisibility(View.VISIBLE); //圖片出現後顯示標題bar
        ibPuzzlePause.setVisibility(View.VISIBLE);
    }

    //進行遊戲失敗的流程
    public void PuzzleFail() {
        // Hides the pause controls so the START/PAUSE toggle cannot be reached after failing. The
        // fail dialog itself is shown through ShowFailDialog, not here.
        mPuzzleState = PuzzleState.FAIL;
        ibPuzzlePause.setVisibility(View.INVISIBLE);
        rlPause_Funbar.setVisibility(View.INVISIBLE);
    }

    public void TitleBar_PauseClick() {
        // One button both pauses and resumes. The pause dialog's continue button, onPause and
        // onBackPressed all reach this method through performClick on it.
        if (mPuzzleState == PuzzleState.START) {
            // Any user pause stops automatic testing.
            AutoTestFlag = false;
            ibPuzzlePause.setImageResource(R.drawable.play_red);
            mPuzzleState = PuzzleState.PAUSE;
            myCountDownProgressBar.Pause();
            ibPause_Dialog_Continue.setEnabled(true);
            ShowPauseDialog(true);
        } else if (mPuzzleState == PuzzleState.PAUSE) {
            // Disabling continue keeps a second tap from calling performClick again, which from
            // START would pause the game once more.
            ibPause_Dialog_Continue.setEnabled(false);
            mPuzzleState = PuzzleState.START;
            ibPuzzlePause.setImageResource(R.drawable.pause_red);
            ClosePauseDialog();
            myCountDownProgressBar.Continue();
        }
    }

    public void Dispose() {
        // The flag is set before finish, so callbacks still queued see it.
        isDispose = true;
        finish();
    }

    public void PauseDialog_BackClick(){
        ClosePauseDialog();
        Dispose();
    }

    public void PauseDialog_ContinueClick() {
        ibPuzzlePause.performClick();
    }

    public void PauseDialog_ReplayClick() {
        // The button stays disabled because Replay replaces this activity 300 ms later.
        ibPause_Dialog_Replay.setEnabled(false);
        new Handler().postDelayed(
            new Runnable() {public void run() {
                Replay();
            }
        }, 300);
    }

    public void FailDialog_BackClick() {     //返回主畫面
        // A click during a UI block is dropped, and the button stays enabled.
        if (isBlockUI) return;
        ibFail_Dialog_Back.setEnabled(false);
        CloseFailDialog();
        // Dispose runs 100 ms later, after the close sound and out animation have been started.
        new Handler().postDelayed(
                new Runnable() {public void run() {Dispose();}}
        ,100);
    }

    public void FailDialog_ReplayClick() {   //再玩一次，重新執行一次該遊戲
        if (isBlockUI) return;
        ibFail_Dialog_Replay.setEnabled(false);
        CloseFailDialog();
        new Handler().postDelayed(
                new Runnable() {public void run() {Replay();}}
        ,100);
    }

    private Runnable CountScore = new Runnable() {
        public void run() {
            // In the single-step branch the whole remainder is added at once, and the chain ends
            // here.
            if (AddCoinInterval==0) {
                //一次加完
                gv.objAppData.mScoreManager.addScore(AddScore);
                AddScore = 0;
                if (myScoreInfo!=null) myScoreInfo.Refresh();
                gv.mSoundManager.stopSound();
            } else {
                //分次加
                gv.objAppData.mScoreManager.addScore(1);
                if (myScoreInfo!=null) myScoreInfo.Refresh();

                AddScore -= 1;
                // The step reposts itself until the remainder reaches zero, then stops the
                // counting sound.
                if (AddScore>0) {
                    handlerCountScore.postDelayed(this, AddCoinInterval);
                } else {
                    AddScore = 0;
                    gv.mSoundManager.stopSound();
                }
            }
        }
    };

    /**
     * A call while counting adds to the remainder still to pay, and one chain of CountScore pays
     * out both.
     */
    public void ProcScoreInfo(int addScore) {
        AddScore += addScore;
        // Cancelling first keeps one chain running. If 3 points are left and 10 are added, one
        // chain restarts after 10 ms with 13.
        handlerCountScore.removeCallbacks(CountScore);
        handlerCountScore.postDelayed(CountScore,10);
    }

    public void RestoreData() {
    }
    public void SaveData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case THEMES_CHANGE_REQUEST:
                if (resultCode == RESULT_OK) {
                    // A theme change that returned RESULT_OK reloads the current level.
                    reload(); //重載當前章節
                }
                break;
        }
    }

    public void Replay() {
        // The intent is taken before finishing, so the new activity starts with the same PackIdx
        // and LevelPos extras.
        Intent objIntent = getIntent();
        Dispose();
        startActivity(objIntent);
    }

    /**
     * The view is shown and stays in its final animated state after the animation ends; with an
     * aniRID of 0 or less it is only shown.
     */
    public void ShowDialog(View v, int aniRID) {
        v.setVisibility(View.VISIBLE);
        if (aniRID > 0) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), aniRID);
            animation.setFillEnabled(true);
            animation.setFillBefore(true);
            animation.setFillAfter(true);
            v.startAnimation(animation);
        }
    }

    /**
     * The view is set invisible right after its out animation starts. A parent still draws a child
     * that has a running animation, so the animation plays out. With fill-after off, the view does
     * not stay in the animation's end state.
     */
    public void CloseDialog(View dlg, int aniRID) {
        if (aniRID>0) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), aniRID);
            animation.setFillEnabled(true);
            animation.setFillBefore(true);
            animation.setFillAfter(false);
            dlg.startAnimation(animation);
        }
        dlg.setVisibility(View.INVISIBLE);
    }

    public void ShowFailDialog() {
        ShowDialog(rlDialog_PuzzleFail, R.anim.puzzle_fail_dialog_in);
    }

    public void CloseFailDialog() {
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
        CloseDialog(rlDialog_PuzzleFail, R.anim.puzzle_fail_dialog_out);
    }

    public void ClosePauseDialog() {
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_DIALOG_ENTER);
        CloseDialog(llDialog_PuzzlePause, R.anim.puzzle_pause_dialog_out);
    }

    /**
     * Always returns false.
     */
    public boolean ShowPauseDialog(boolean bExpand) {
        ShowDialog(llDialog_PuzzlePause, R.anim.puzzle_pause_dialog_in);
        return false;
    }

    public void ProcShowStartDialog() {
        // The start dialog waits 200 ms after onCreate instead of opening during creation.
        new Handler().postDelayed(new Runnable() {public void run() {
            ShowStartDialog();
        }},200);
    }

    public void ShowStartDialog() {
        // No start dialog is shown once the activity is finishing, for example after Init found no
        // extras.
        if(isFinishing()) return;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground while playing pauses through the same toggle, so the countdown
        // stops and the pause dialog is open on return.
        if (mPuzzleState == PuzzleState.START) {
            ibPuzzlePause.performClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        AutoTestFlag = false;
        // isBlockBackPress is inherited, and while it is set the back key does nothing.
        if (isBlockBackPress) return;

        // During play, back only pauses and shows a hint. In any other state it closes the level.
        if (mPuzzleState==PuzzleState.START) {
            //在遊戲中，按下離開就是暫停
            ibPuzzlePause.performClick();
            MyTools.ShowToastMsg(this, R.string.Exit_Level_Msg, Toast.LENGTH_LONG, Gravity.BOTTOM, 0, 100);
        } else {
            Dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isShowExpandDialog()
    {
        return false;
    }

    public int FullAd_Show_DelayTime = 3000;
    public int FullAd_Show_DelayBlockTime = 5000;

    public int ShowExpandDialog_DelayTime = 1000;
    public int ShowExpandDialog_DelayBlockTime = 2000;
}
