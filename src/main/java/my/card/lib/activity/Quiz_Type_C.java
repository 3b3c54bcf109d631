/*
 * Runs a picture quiz: each round picks a random card as the question, shown as text in the chosen
 * speech language or as an image, and fills the answer boxes with the correct card plus distractor
 * cards. onCreate wires the views (PreInit), sizes the score tables (Init), attaches listeners
 * (ProcEvent) and starts the first round. The puzzle view reports each answer through its
 * listener: ProcSuccess or ProcWrong update the right/wrong counters kept per mode and language,
 * and onSuccess starts the next round. Best records are written to storage on pause and read back
 * by the score dialog.
 */
package my.card.lib.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.app.AppData;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.dialog.PickSpeechLangDialog;
import my.card.lib.puzzle.Puzzle_Quiz_C;
import my.card.lib.ui.AutofitTextView;

public class Quiz_Type_C extends MyActivity {
    /**
     * Number of quiz modes; it sizes ivMode and the first dimension of both score tables.
     */
    public int ModeLens = 2;
    /**
     * Stays 0 until Init reads the language path array, then holds its length.
     */
    public int LangLens = 0;
    public ImageView[] ivMode;

    public Puzzle_Quiz_C.QA_Data qa_data;
    public Puzzle_Quiz_C objQA;
    /**
     * Card index of the current question, set by genQuestionIdx and used for the question text,
     * the speech file and the answer array.
     */
    public int QuestionIdx;
    public int TotalRightCount = 0;

    public AutofitTextView tvRight, tvWrong;
    public LinearLayout llMode, llResult;

    //current selected mode
    int curQuizModeIdx = 0;
    //保留記憶 random_seed
    int random_seed = 0;

    ImageView ivBackButton;
    public TextView tvTitleInfo;
    public FrameLayout flLang;
    ImageView ivLangArea;
    AutofitTextView tvLang;

    // Quiz language paths
    String[] aryLangPaths;
    //記錄所選擇語系
    int curQuizLangIdx = 0;

    PickSpeechLangDialog dlgLang;

    /**
     * Upper bound on how many recent question indices are remembered to avoid repeats.
     */
    final int KeepQuestionSize = 15;
    ArrayList<Integer> alKeepQuestion = new ArrayList<Integer>();

    /**
     * The call order matters: Init needs the views found in PreInit, ProcEvent attaches listeners
     * to the ivMode array built in Init, and StartQuiz needs objQA and the language paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ContentLayoutId = R.layout.act_quiz_main_c;
        super.onCreate(savedInstanceState);

        // Reset Temp Count
        ((GlobalVariable) gv).objPromoMgr.ResetTempCount();

        PreInit();
        Init();
        ProcEvent();
        StartQuiz();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void PreInit() {
        ivBackButton = (ImageView)findViewById(R.id.ivBackButton);
        tvTitleInfo = (TextView)findViewById(R.id.tvTitleInfo);
        tvRight = (AutofitTextView)findViewById(R.id.tvRight);
        tvWrong = (AutofitTextView)findViewById(R.id.tvWrong);
        flLang = (FrameLayout)findViewById(R.id.flLang);
        ivLangArea = (ImageView)findViewById(R.id.ivLangArea);
        tvLang  = (AutofitTextView)findViewById(R.id.tvLang);
        llResult = (LinearLayout)findViewById(R.id.llResult);
        llMode = (LinearLayout)findViewById(R.id.llMode);
        objQA = (Puzzle_Quiz_C)findViewById(R.id.objQA);
    }

    public void Init() {
        // The language paths are loaded only while LangLens is still 0. Both score tables are then
        // ModeLens × LangLens; for example, 2 modes and 3 languages give 6 counters in each table.
        if(LangLens == 0) {
            aryLangPaths = getResources().getStringArray(R.array.SpeechLangPaths);
            LangLens = aryLangPaths.length;
        }

        ivMode = new ImageView[ModeLens];
        // 正解數
        aryRightCount = new int[ModeLens][LangLens];
        // 答錯數
        aryWrongCount = new int[ModeLens][LangLens];

        //設定上次選擇的語系
        curQuizLangIdx = RestoreQuizLangIdx();

        // Init aryMode
        for (int i=0;i<ivMode.length;i++) {
            // Mode buttons are found by the resource names "ivMode1", "ivMode2", and so on.
            ivMode[i] =  (ImageView) MyTools.getViewByName(this, "id", "ivMode" + (i + 1));
        }

        // QuizLang
        if(flLang.getVisibility() == View.VISIBLE) {
            tvLang.setText(getQuizLangName());
        }

        MyTools.addClickEffectToImageView(ivBackButton);
        MyTools.addClickEffectToImageView(ivLangArea);
        for(int i=0;i<ivMode.length; i++) {
            MyTools.addClickEffectToImageView(ivMode[i]);
        }

        // 初始遊戲模式
        objQA.setQuizSwitchType(Puzzle_Quiz_C.QuizSwitchMode.HintOn_SoundOn);
    }

    public void ProcEvent() {
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBackButton.setEnabled(false);
                onBackPressed();
            }
        });

        // onSuccess0 and onFail0 handle the scoring; onSuccess begins the next round.
        objQA.setOnPuzzleListener(new Puzzle_Quiz_C.OnPuzzleListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onSpeech() {
                QuestionSpeech();
            }

            @Override
            public void onSuccess0() {
                ProcSuccess();
            }

            @Override
            public void onSuccess() {
                StartQuiz();
            }

            @Override
            public void onFail0() {
                ProcWrong();
            }

            @Override
            public void onFail() {
            }

            @Override
            public void QuestionClick() {
            }

        });

        //////////////////////////////////////
        // Language
        //////////////////////////////////////
        flLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the dialog is open is ignored, so only one language dialog
                // exists at a time.
                if(dlgLang != null && dlgLang.mDialog.isShowing()) {
                    return;
                }

                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                dlgLang = new PickSpeechLangDialog(getContext(), 1);
                dlgLang.keepSelectedPos = curQuizLangIdx;

                dlgLang.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {
                    @Override
                    public void onLangSelected(int langIndex) {
                        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                        // The stored value is the language path, not the index, so the choice is
                        // restored by path.
                        curQuizLangIdx = langIndex;
                        SaveQuizLangPath(langIndex);
                        tvLang.setText(getQuizLangName());

                        //Text mode
                        if(objQA.getQuestionMode() == Puzzle_Quiz_C.QuestionMode.STRING ) {
                            // 如果答案為語音模式,語言更改後,遊戲模式改為有撥放語音 & 有文字 + 語音模式
                            if(getCurQuizModeIdx() == 0)
                                objQA.setQuizSwitchType(Puzzle_Quiz_C.QuizSwitchMode.HintOn_SoundOn);
                            // 更新問題文字
                            qa_data.strQuestion = getQuizQuestionString();
                            // Only STRING questions depend on the language, so only they are
                            // re-rendered. IMAGE questions keep their bitmap.
                            objQA.ShowQuestion();
                            objQA.RefreshUI();
                        }

                        // The counters are stored per language, so the shown score changes with
                        // the selection.
                        RefreshScoreUI();
                    }

                    @Override
                    public void onClosed() {
                    }
                });
                dlgLang.ShowDialog();
            }
        });

        // Result: the best records
        llResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowScoreDialog();
            }
        });

        //////////////////////////////////////
        // Quiz Mode
        //////////////////////////////////////
        for(int i=0;i<ivMode.length; i++) {
            ivMode[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnModeClickEvent(v);
                }
            });
        }
    }

    /**
     * Any playing sound and the running puzzle are stopped before the mode changes. The mode index
     * comes from matching the clicked view's id; if no id matches, the previous mode stays.
     */
    public void OnModeClickEvent(View v) {
        // Stop any playing sound
        gv.mSoundManager.stopSound();
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
        objQA.Stop();
        for(int i=0;i<ivMode.length;i++) {
            if(v.getId() == ivMode[i].getId()) {
                curQuizModeIdx = i;
            }
        }

        SetQuizSwitchMode();

        RefreshUI();
        StartQuiz();
    }

    /**
     * Mode 1 hides the sound; every other mode index plays it.
     */
    public void SetQuizSwitchMode() {
        // 遊戲模式
        if(getCurQuizModeIdx() == 1) {
            objQA.setQuizSwitchType(Puzzle_Quiz_C.QuizSwitchMode.HintOn_SoundOff);
        }
        else {
            objQA.setQuizSwitchType(Puzzle_Quiz_C.QuizSwitchMode.HintOn_SoundOn);
        }
    }

    /********************************************
     *                  Speech
     *******************************************/
    public void QuestionSpeech() {
        gv.mSoundManager.stopSound();

        String sFile =  getQuestionSpeechPath();
        // An empty path means no speech file, and playback is skipped.
        if(!sFile.isEmpty()) {
            gv.mSoundManager.playSound2(getContext(), sFile);
        }
    }

    public String getQuestionSpeechPath() {
        String sFilename = ((GlobalVariable)gv).objAppData.getCardName(null, QuestionIdx, false);
        return ((GlobalVariable)gv).objAppData.getSpeechFilePath("",getCurQuizLangPath(),sFilename);
    }

    /**
     * Language paths containing "tw" keep the first ';'-separated segment and then the first name
     * from SplitTWNames. Paths containing "cn" keep only the first segment. The "tw" test runs
     * first, so a path containing both is handled as "tw".
     */
    public String getQuizQuestionString() {
        String strQuestion = "";
        String strLangPath = getCurQuizLangPath();
        strQuestion =  ((GlobalVariable)gv).objAppData.getCardTextByPath(null, QuestionIdx, strLangPath);
        if (strLangPath.contains("tw")) {
            String[] ary = strQuestion.split("\\;");
            ary = ((GlobalVariable)gv).objAppData.SplitTWNames(ary[0]);
            strQuestion = ary[0];
        }
        else if (strLangPath.contains("cn")) {
            String[] ary = strQuestion.split("\\;");
            strQuestion = ary[0];
        }
        return strQuestion;
    }

    public void BeforeStartQuiz() {

    }

    public void AfterStartQuiz() {

    }

    /**
     * The round starts 50 ms later on a Handler bound to the calling thread's looper. The
     * BeforeStartQuiz and AfterStartQuiz hooks run around objQA.Start.
     */
    public void StartQuiz() {
        qa_data = Gen_QA_Data();
        qa_data.Score = 1;

        // Start the quiz after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BeforeStartQuiz();
                objQA.Start(true, qa_data);
                AfterStartQuiz();
            }
        },50);
    }

    public int getTotalQuestions() {
        return ((GlobalVariable)gv).objAppData.getTotalCardsCount(null);
    }

    /**
     * QuestionIdx must be set before the question content and GenRandomAnsAry, because both read
     * it.
     */
    Puzzle_Quiz_C.QA_Data Gen_QA_Data() {
        //create and init QA_Data
        Puzzle_Quiz_C.QA_Data data = objQA.new QA_Data();

        int TotalCount = getTotalQuestions();
        // Gen question by random

        // keep the last question
        QuestionIdx = genQuestionIdx(TotalCount);

        // 此類問答題,不用考慮答對加幾分的問題
        data.Score = 1;

        // set question content by question mode
        switch(objQA.getQuestionMode()) {
            case STRING:
                // 取得目前選擇的語言
                data.strQuestion = getQuizQuestionString();
                break;
            case IMAGE:
                data.bmpQuestion = getQuizQuestionImage();
                break;
        }

        // 0 ~ (TotalCount-1)
        aryAnsIdx = GenRandomAnsAry(0, TotalCount-1);

        // 正解顯示的位子
        data.CorrectAnsIdx = MyTools.GetRandom(0, objQA.BoxCount-1);

        // 設置各個答案的選項,包含正解及雜訊
        int k = 0;
        for(int i=0; i<objQA.BoxCount; i++) {
            int nidx = 0;
            if(i==data.CorrectAnsIdx) {
                // 正解
                nidx = aryAnsIdx[0];
            }
            else {
                // 雜訊
                nidx = aryAnsIdx[k+1];
                k++;
            }


            // create customs FlipAnswersBitmap
            data.flipAnsBmp[i] = getAnsBoxFlip(nidx);
            // create customs AnswersBitmap
            data.bmpAnswers[i] = getAnsBoxImage(nidx);
            // Answers Title
            data.AnsTitles[i] = getAnsBoxTitle(nidx);
        }

        return data;
    }

    /**
     * The range is inclusive, from ansFrom to ansTo, and the array length requested is
     * objQA.BoxCount.
     */
    public Integer[] GenRandomAnsAry(int ansFrom, int ansTo) {
        // Gen answer array by random
        return MyTools.GetRandomArray(ansFrom, ansTo, objQA.BoxCount, QuestionIdx);
    }

    public String getAnsBoxTitle(int Idx) {
        // default overwrite me
        return "";
    }

    public boolean getAnsBoxFlip(int Idx) { return false;}

    public boolean getAnsBoxHasBg(int Idx) {
        // default overwrite me
        return false;
    }
    /**
     * When the box has a background, the card bitmap is replaced by a copy with a 16-pixel corner
     * radius. The original is recycled after the copy is made, so only the returned bitmap stays
     * usable.
     */
    public Bitmap getAnsBoxImage(int Idx) {

        ((GlobalVariable)gv).objAppData.getCardName(null, Idx, false);
        Bitmap bmp = ((GlobalVariable)gv).objAppData.getCardBitmap(null, Idx);

        if(getAnsBoxHasBg(Idx)) {
            Bitmap bmpRound = MyTools.RoundCornerImage(bmp, 16f);
            //release bmp
            bmp.recycle();
            bmp = bmpRound;
        }

        return bmp;
    }

    public Bitmap getQuizQuestionImage() {
        // overwrite me
        return null;
    }

    // 記錄被問過的題目
    public int genQuestionIdx(int TotalCount) {
        // Recursion until an index not in the recent-question list turns up; the list holds at
        // most KeepQuestionSize (15) entries and fewer than TotalCount, so one index stays free.
        int Idx = MyTools.GetRandom2(0, TotalCount-1, random_seed++);
        // The seed passed in cycles 0 to 10: after 10 is used, the counter reaches 11 and resets
        // to 0.
        if(random_seed > 10) {
            random_seed = 0;
        }

        if(alKeepQuestion.contains(Idx)) {
            Log.d("QuestionIdx", "(x)" + Idx);
            return genQuestionIdx(TotalCount);
        }
        else {
            Log.d("QuestionIdx", "(o)" + Idx);
            alKeepQuestion.add(Idx);
            // The list is trimmed from the oldest entry. For example, with 5 cards it keeps the
            // last 4 questions, so the next question is always the one remaining card.
            while(alKeepQuestion.size() > Math.min(KeepQuestionSize, TotalCount - 1))
                alKeepQuestion.remove(0);
        }

        return Idx;
    }

    /**
     * A correct answer also raises TotalRightCount and the promo manager's temporary correct
     * count, and checks whether to show the in-app review.
     */
    public void ProcSuccess() {
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_RIGHT);

        TotalRightCount++;

        AddRightScore(1);

        RefreshScoreUI();
        // Add Quiz count for Promo_Manager
        ((GlobalVariable)gv).objAppData.AddQuizCount();
        // Promo有新增一個QuizCorrectTempCount
        ((GlobalVariable)gv).objPromoMgr.QuizCorrectTempCount++;
        // 每通過一次CheckPoint, 就查詢是否要開啟iappreview dialog.
        ProcInAppReviewDialog(AppData.MyActivitys.Quiz, false);
    }

    /**
     * A wrong answer adds to the quiz count but not to the promo correct count.
     */
    public void ProcWrong() {
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WRONG);

        AddWrongScore(1);

        RefreshScoreUI();
        // Add Quiz count for Promo_Manager
        ((GlobalVariable)gv).objAppData.AddQuizCount();
    }

    //正解數
    int[][] aryRightCount;
    //答錯數
    int[][] aryWrongCount;
    /**
     * Card indices for the current round's answer boxes; see Gen_QA_Data.
     */
    public Integer[] aryAnsIdx;


    /**
     * The score goes to the cell for the current mode and language, which is the same cell
     * RefreshScoreUI shows.
     */
    void AddRightScore(int Score) {
        aryRightCount[getCurQuizModeIdx()][getCurQuizLangIdx()]+=Score;

        RefreshScoreUI();
    }

    void AddWrongScore(int Score) {
        aryWrongCount[getCurQuizModeIdx()][getCurQuizLangIdx()]+=Score;

        RefreshScoreUI();
    }

    /**
     * Each mode and language that has answers this session is compared by net score (right minus
     * wrong) with the stored pair under "Quiz_BestRecord_<mode>_<langPath>". For example, a stored
     * [8,3] (net 5) is replaced by 7 right and 1 wrong (net 6), but not by 6 right and 1 wrong
     * (net 5). The counters are not reset here, so each pause compares the running session totals.
     */
    void SaveBestRecord() {
        for(int i=0;i<ModeLens;i++) {
            for(int j=0;j<LangLens;j++) {
                // Format: [0]->right, [1]->wrong
                int RC = aryRightCount[i][j];
                int WC = aryWrongCount[i][j];
                if(RC == 0 && WC == 0)
                    continue;

                // Check with last best record
                String skey = "Quiz_BestRecord_" + i + "_" + ((GlobalVariable)gv).objAppData.getSpeechLangPathByIdx(j);

                // The stored list holds [right, wrong]. Pairs with no answers are skipped above,
                // so zeros are never written.
                ArrayList<Integer> arr = gv.myDB.getListInt(skey);
                ArrayList<Integer> aryScore = new ArrayList<Integer>();
                if(arr == null || arr.isEmpty()) {
                    aryScore.add(RC);
                    aryScore.add(WC);
                    gv.myDB.putListInt(skey, aryScore);
                }
                else {
                    // Fetch last record, if current better then set this record
                    int lastNet = arr.get(0) - arr.get(1);
                    if(RC-WC > lastNet) {
                        aryScore.add(RC);
                        aryScore.add(WC);

                        //put list to storage
                        gv.myDB.putListInt(skey, aryScore);
                    }
                }
            }
        }
    }

    /**
     * Background dimming is turned off. Row n of the dialog (views tvLvn_RightCount and
     * tvLvn_WrongCount) shows the best record for mode n-1. An empty record leaves the row's text
     * as laid out.
     */
    public void ShowScoreDialog() {
        final Dialog mDialog = new Dialog(this, R.style.NoTitleDialog);
        mDialog.setContentView(R.layout.score_dialog);

        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ImageButton ibClose = (ImageButton) mDialog.findViewById(R.id.ibClose);

        // Read Best Records
        ArrayList<Integer>[] records = GetBestRecords();

        // Set Best Records to UI
        for (int i=0;i<records.length;i++) {
            int n = i + 1;
            String sRightName = "tvLv"+ n + "_RightCount";
            String sWrongName = "tvLv"+ n + "_WrongCount";

            int idRightCount = MyTools.getResourceIdByName(mDialog.getContext(), "id", sRightName);
            int idWrongCount = MyTools.getResourceIdByName(mDialog.getContext(), "id", sWrongName);
            TextView tvRCount = (TextView) mDialog.findViewById(idRightCount);
            TextView tvWCount = (TextView) mDialog.findViewById(idWrongCount);

            if(!records[i].isEmpty()) {
                tvRCount.setText(records[i].get(0).toString());
                tvWCount.setText(records[i].get(1).toString());
            }
        }

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        mDialog.show();
    }

    /**
     * Returns one stored list per mode, read with the same keys that SaveBestRecord writes, for
     * the current language only.
     */
    ArrayList<Integer>[] GetBestRecords() {
        ArrayList<Integer>[] records = new ArrayList[ModeLens];

        for(int i=0;i<records.length;i++) {
            // Reads the keys SaveBestRecord writes, for the quiz's current language.
            String skey = "Quiz_BestRecord_" + i + "_" + ((GlobalVariable)gv).objAppData.getSpeechLangPathByIdx(getCurQuizLangIdx());
            records[i] = gv.myDB.getListInt(skey);
        }

        return records;
    }

    public void ProcInAppReviewDialog(AppData.MyActivitys mainActivity, boolean isForceStart) {
        //
        //  In-App Review API
        //
        ((GlobalVariable)gv).objPromoMgr.ProcInAppReview(this, this, mainActivity, isForceStart);
    }

    /**
     * Every mode button is first shown enabled at 40% opacity. The current mode is then drawn at
     * full opacity and disabled, so it can't be chosen again.
     */
    public void RefreshUI() {
        for(int i=0;i<ivMode.length; i++) {
            ivMode[i].setEnabled(true);
            ivMode[i].setAlpha(0.4f);
            ivMode[i].setVisibility(View.VISIBLE);
        }
        //light pressed mode
        ivMode[getCurQuizModeIdx()].setAlpha(1.0f);
        ivMode[getCurQuizModeIdx()].setEnabled(false);

        RefreshScoreUI();
    }

    void RefreshScoreUI() {
        tvRight.setText(""+aryRightCount[getCurQuizModeIdx()][getCurQuizLangIdx()]);
        tvRight.setSizeToFit();
        tvWrong.setText(""+aryWrongCount[getCurQuizModeIdx()][getCurQuizLangIdx()]);
        tvWrong.setSizeToFit();
    }

    public int getCurQuizModeIdx() {
        return curQuizModeIdx;
    }

    public String getQuizLangName() {
        String tempLangPath = getCurQuizLangPath();
        return ((GlobalVariable)gv).objAppData.getSpeechLangNameByPath(this,tempLangPath);
    }

    /**
     * With no saved path, the app data's first language path is the default.
     */
    String RestoreQuizLangPath() {
        String langPath = gv.myDB.getString("QuizLangPath", "");
        if(langPath.isEmpty()) {
            // Default to the first language path
            langPath = ((GlobalVariable)gv).objAppData.getFirstLangPath();
        }

        return langPath;
    }

    public int RestoreQuizLangIdx() {
        String langPath = RestoreQuizLangPath();
        return ((GlobalVariable)gv).objAppData.getLangIdxByPath(langPath);
    }

    void SaveQuizLangPath(int idx_of_array) {
        gv.myDB.putString("QuizLangPath", aryLangPaths[idx_of_array]);
    }

    /**
     * Indexes aryLangPaths, so Init must have loaded the array first.
     */
    public String getCurQuizLangPath() {
        return aryLangPaths[curQuizLangIdx];
    }

    public int getCurQuizLangIdx() {
        return curQuizLangIdx;
    }

    public void setCurQuizLangIdx(int curQuizLangIdx) {
        this.curQuizLangIdx = curQuizLangIdx;
    }


    /**
     * The mode buttons and score are redrawn each time the activity returns, and the promo
     * manager's smart-rating flag is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        RefreshUI();
        //
        //  In-App Review API
        //
        ((GlobalVariable)gv).objPromoMgr.isProcSmartRating = true;
    }

    /**
     * Best records are saved before super.onPause runs, so each pause writes the current session's
     * totals.
     */
    @Override
    public void onPause() {
        SaveBestRecord();
        super.onPause();
    }
}
