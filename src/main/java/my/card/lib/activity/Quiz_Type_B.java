/*
 * A quiz screen where a question, shown as text in a chosen speech language or as an image
 * depending on the puzzle view's mode, is matched to one of several card images. StartPuzzle calls
 * Gen_QA_Data, which picks the question with genQuestionIdx, avoiding the last 15 cards, and fills
 * the answer slots. Then, after a short delay, it hands the data to the puzzle view. The view's
 * listener tallies right and wrong answers through onSuccess0 and onFail0, and onSuccess starts
 * the next round; onFail does nothing, so a wrong pick does not end the round. The quiz language
 * is stored in myDB under "QuizLangPath", and choosing a new one in the dialog rewrites the
 * current text question. BeforeStartPuzzle, AfterStartPuzzle, getQuizQuestionImage and
 * getAnsBoxTitle are public and do nothing, or return null or an empty string, here.
 */
package my.card.lib.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.app.AppData;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.dialog.PickSpeechLangDialog;
import my.card.lib.puzzle.Puzzle_Quiz_B;
import my.card.lib.ui.AutofitTextView;

public class Quiz_Type_B extends MyActivity {
    public Puzzle_Quiz_B objQA;

    public Puzzle_Quiz_B.QA_Data qa_data;

    ImageView ivBackButton;
    ImageView ivLangArea;
    AutofitTextView tvRight;
    AutofitTextView tvWrong;
    AutofitTextView tvLang;

    PickSpeechLangDialog dlgLang;

    final int KeepQuestionSize = 15;
    // recently asked questions, not asked again until they drop out
    ArrayList<Integer> alKeepQuestion = new ArrayList<>();

    int QuizCount = 0;

    /**
     * Index of the current question card, -1 before the first round. getQuestionSpeechPath and
     * getQuizQuestionString read it, so they always refer to the round in progress.
     */
    public int QuestionIdx = -1;


    public int RightCount = 0;
    public int WrongCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ContentLayoutId = R.layout.act_quiz_main_b;
        // ResetTempCount runs before any round; ProcSuccess later increments QuizCorrectTempCount
        // on the same promo manager.
        super.onCreate(savedInstanceState);

        ((GlobalVariable)gv).objPromoMgr.ResetTempCount();

        Init();
        ProcEvent();

        // Unlike the first quiz type, the first round starts here in onCreate, so returning to the
        // screen keeps the current question.
        StartPuzzle();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void Init() {
        ivBackButton = (ImageView)findViewById(R.id.ivBackButton);
        tvRight = (AutofitTextView)findViewById(R.id.tvRight);
        tvWrong = (AutofitTextView)findViewById(R.id.tvWrong);
        ivLangArea = (ImageView)findViewById(R.id.ivLangArea);
        tvLang = (AutofitTextView)findViewById(R.id.tvLang);
        tvLang.setText(getQuizLangName());
        objQA = (Puzzle_Quiz_B)findViewById(R.id.objQA);
        objQA.isSpeechEnabled = true;

        MyTools.addClickEffectToImageView(ivBackButton);
        MyTools.addClickEffectToImageView(ivLangArea);
    }

    public void ProcEvent() {
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops further taps from calling onBackPressed again while
                // the screen is closing.
                ivBackButton.setEnabled(false);
                onBackPressed();

            }
        });

        objQA.setOnPuzzleListener(new Puzzle_Quiz_B.OnPuzzleListener() {
            @Override
            public void onReady() {
                QuizCount++;
            }

            @Override
            public void QuestionClick() {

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
                StartPuzzle();
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onFail0() {
                ProcWrong();
            }
        });

        ivLangArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlgLang != null) {
                    // Prevents opening a second language dialog while one is already showing.
                    if (dlgLang.mDialog.isShowing()) return;
                }
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                dlgLang = new PickSpeechLangDialog(getContext(), 1);
                // Preselects the position of the language currently in use, including the fallback
                // to the first language when none is stored.
                dlgLang.keepSelectedPos = ((GlobalVariable)gv).objAppData.getLangIdxByPath(getQuizLangPath());
                dlgLang.setOnSpeechLangDialogListener(new PickSpeechLangDialog.OnSpeechLangDialogListener() {
                    @Override
                    public void onLangSelected(int SelectedPos) {
                        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);

                        String[] lang_list = getResources().getStringArray(R.array.SpeechLangPaths);
                        if (lang_list != null && SelectedPos >= 0 && SelectedPos < lang_list.length) {
                            gv.myDB.putString("QuizLangPath", lang_list[SelectedPos]);
                        } else {
                            gv.myDB.putString("QuizLangPath", lang_list[SelectedPos]);
                        }
                        tvLang.setText(getQuizLangName());

                        // Only a text question depends on the language, so an image question is
                        // left as it is. The new text is set before ShowQuestion and RefreshUI
                        // redraw it.
                        if (objQA.getQuestionMode() == Puzzle_Quiz_B.QuestionMode.STRING) {
                            qa_data.strQuestion = getQuizQuestionString();
                            objQA.ShowQuestion();
                            objQA.isShowQuestionString = true;
                            objQA.RefreshUI();
                        }
                    }

                    @Override
                    public void onClosed() {

                    }
                });
                dlgLang.ShowDialog();
            }
        });
    }

    public void QuestionSpeech() {
        String speech_file_path = getQuestionSpeechPath();
        // An empty path skips playback.
        if (!speech_file_path.isEmpty()) {
            gv.mSoundManager.playSound2(getContext(), speech_file_path);
        }
    }

    public void AfterStartPuzzle() {

    }

    public void BeforeStartPuzzle() {
    }

    public String getQuestionSpeechPath() {
        // The question card's name, together with the quiz language path, locates the speech file.
        String question = ((GlobalVariable)gv).objAppData.getCardName(null, QuestionIdx, false);
        return ((GlobalVariable) gv).objAppData.getSpeechFilePath("", getQuizLangPath(), question);
    }

    String getQuizLangName() {
        String lang_path = gv.myDB.getString("QuizLangPath", "");
        // An empty stored path means no language has been picked yet, so the card's first speech
        // language name is shown.
        if (lang_path.isEmpty()) {
            return ((GlobalVariable)gv).objAppData.getCardSpeechLangName1(this);
        } else {
            return ((GlobalVariable)gv).objAppData.getSpeechLangNameByPath(this, lang_path);
        }
    }

    String getQuizLangPath() {
        String ret = gv.myDB.getString("QuizLangPath", "");
        if (ret.isEmpty()) {
            // Falls back to the first language path when none is stored.
            ret = ((GlobalVariable) gv).objAppData.getFirstLangPath();
        }
        return ret;
    }

    public String getQuizQuestionString() {
        String path = getQuizLangPath();
        String ret = ((GlobalVariable)gv).objAppData.getCardTextByPath(null, QuestionIdx, path);

        // Card text may hold several names separated by ';', and only the first is kept: "A;B"
        // becomes "A". "tw" paths also keep just the first part returned by SplitTWNames. The "tw"
        // test comes first, so a path containing both "tw" and "cn" takes that branch.
        if (path.contains("tw")) {
            String[] sub_title = ret.split("\\;");
            ret = sub_title[0];
            String[] tmp = ((GlobalVariable)gv).objAppData.SplitTWNames(ret);
            ret = tmp[0];
        } else if (path.contains("cn")) {
            String[] sub_title = ret.split("\\;");
            ret = sub_title[0];
        }
        return ret;
    }

    public void StartPuzzle() {
        qa_data = Gen_QA_Data();
        qa_data.Score = 1;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The hooks wrap Start, so they run on the same delayed call as the puzzle start.
                BeforeStartPuzzle();
                objQA.Start(true, qa_data);
                AfterStartPuzzle();
            }
        }, 50);
    }

    public int getTotalQuestions() {
        return ((GlobalVariable) gv).objAppData.getTotalCardsCount(null);
    }

    public int genQuestionIdx(int total_questions) {
        // random_seed is passed and then incremented. On reaching 11 it is reset, so the values
        // passed cycle through 0 to 10.
        int QuestionIdx = MyTools.GetRandom2(0, total_questions-1, random_seed++);
        if (random_seed > 10) random_seed = 0;
        // Indices among the last 15 asked (fewer than the deck) are drawn again, so a card is not
        // repeated within that window.
        if (alKeepQuestion.contains(QuestionIdx)) {
            Log.d("QuestionIdx", "(x)"+QuestionIdx);
            // The retry uses the next seed, so it draws a new index.
            return genQuestionIdx(total_questions);
        } else {
            Log.d("QuestionIdx", "(o)"+QuestionIdx);
            alKeepQuestion.add(QuestionIdx);
            // The cap is min(15, total_questions - 1). With 8 cards, 7 are blocked and only one
            // index can be drawn each round.
            while (alKeepQuestion.size() > Math.min(KeepQuestionSize, total_questions - 1)) {
                alKeepQuestion.remove(0);
            }
            return QuestionIdx;
        }
    }

    int random_seed = 0;

    Puzzle_Quiz_B.QA_Data Gen_QA_Data() {
        Puzzle_Quiz_B.QA_Data ret = objQA.new QA_Data();
        int total_questions = getTotalQuestions();

        QuestionIdx = genQuestionIdx(total_questions);

        ret.Score = 1;

        switch (objQA.getQuestionMode()) {
            case STRING:
                ret.strQuestion = getQuizQuestionString();
                break;
            case IMAGE:
                ret.bmpQuestion = getQuizQuestionImage();
                break;
        }

        // Four indices are drawn, and the loop below reads up to RandomArray[AnsCount - 1]. It
        // stays in range only while AnsCount is at most 4.
        Integer[] RandomArray = MyTools.GetRandomArray(0, total_questions - 1, 4, QuestionIdx);
        // The correct answer's slot is random among the AnsCount slots.
        ret.CorrectAnsIdx = MyTools.GetRandom(0, objQA.AnsCount-1);

        // RandomArray[0] is the question card, the rest fill the wrong answers in order
        int SeqIdx = 0;
        for (int i = 0; i < objQA.AnsCount; i++) {
            if (i == ret.CorrectAnsIdx) {
                ret.bmpAnswers[i] = getAnsBoxImage(RandomArray[0]);
                ret.AnsTitles[i] = getAnsBoxTitle(RandomArray[0]);
            } else {
                // Example with AnsCount 4 and CorrectAnsIdx 2: slots 0, 1 and 3 get
                // RandomArray[1], [2] and [3], and slot 2 gets RandomArray[0].
                SeqIdx += 1;
                ret.bmpAnswers[i] = getAnsBoxImage(RandomArray[SeqIdx]);
                ret.AnsTitles[i] = getAnsBoxTitle(RandomArray[SeqIdx]);
            }
        }
        return ret;
    }

    public Bitmap getQuizQuestionImage() {
        // Returns null here; in IMAGE mode Gen_QA_Data stores this value as the question image.
        return null;
    }

    public Bitmap getAnsBoxImage(int CardIdx) {
        String title = ((GlobalVariable)gv).objAppData.getCardName(null, CardIdx, false);
        // The background type is looked up by card name, with "a" as the default. Only type "F"
        // gets corners rounded with radius 16.
        String puz_bg_type = ((GlobalVariable)gv).objAppData.GetPuzzleBgType(null, title, "a");
        Bitmap bmp = ((GlobalVariable)gv).objAppData.getCardBitmap(null, CardIdx);
        if (puz_bg_type.equals("F")) {
            bmp = MyTools.RoundCornerImage(bmp, 16);
        }
        return bmp;
    }

    public String getAnsBoxTitle(int CardIdx) {
        // Answer titles are empty here.
        return "";
    }

    public void ProcSuccess() {

        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_RIGHT);

        RightCount++;
        ((GlobalVariable)gv).objAppData.AddQuizCount();
        ((GlobalVariable)gv).objPromoMgr.QuizCorrectTempCount++;

        // Checked after every right answer, with isRemindLater false.
        ProcInAppReviewDialog(AppData.MyActivitys.Quiz, false);

        RefreshUI();
    }
    public void ProcInAppReviewDialog(AppData.MyActivitys activity, boolean isRemindLater) {
        ((GlobalVariable)gv).objPromoMgr.ProcInAppReview(this, this, activity, isRemindLater);
    }

    public void ProcWrong() {

        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WRONG);

        WrongCount++;
        ((GlobalVariable)gv).objAppData.AddQuizCount();

        RefreshUI();
    }

    public void RefreshUI() {
        tvRight.setText(""+RightCount);
        // setSizeToFit runs after each setText so the new digits are fitted to the view.
        tvRight.setSizeToFit();
        tvWrong.setText(""+WrongCount);
        tvWrong.setSizeToFit();
    }

    @Override
    public void onResume() {
        super.onResume();

        RefreshUI();

        ((GlobalVariable)gv).objPromoMgr.isProcSmartRating = true;
    }
}
