/*
 * A picture quiz screen. Each round picks a random card that is not among the recently asked ones
 * and shows its image, with name choices drawn from other random cards, in the puzzle view. The
 * puzzle view's listener drives the loop: onSuccess0 adds points, onSuccess starts the next round,
 * and onFail takes points away and zeroes the pass streak. onStart begins a round, so coming back
 * to the screen starts a new one. The score text animates between values, except after onResume,
 * which sets old_score to -1 so the next refresh writes the number at once.
 */
package my.card.lib.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.puzzle.Puzzle_Quiz_A;

public class Quiz_Type_A extends MyActivity {
    Puzzle_Quiz_A                       objQA;

    Puzzle_Quiz_A.QA_Data qa_data;

    ImageView ivBackButton;
    TextView tvQuizRangeScore;

    /**
     * Last value written to the score text, used as the start of the next animation; -1 means no
     * animation.
     */
    int old_score = 0;
    int score = 0;
    final int KeepQuestionSize = 5;
    // recently asked questions, not asked again until they drop out
    ArrayList<Integer> alKeepQuestion = new ArrayList<>();
    /**
     * Counts answers passed in a row: onSuccess adds one and onFail sets it back to 0.
     */
    int curRangePassCount = 0;
    int QuizCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ContentLayoutId = R.layout.act_quiz_main_a;
        super.onCreate(savedInstanceState);

        Init();
        ProcEvent();
    }

    @Override
    public void onStart() {
        super.onStart();

        StartPuzzle();
    }

    public void Init() {
        ivBackButton = (ImageView)findViewById(R.id.ivBackButton);
        tvQuizRangeScore = (TextView)findViewById(R.id.tvScore);
        objQA = (Puzzle_Quiz_A)findViewById(R.id.objQA);

        MyTools.addClickEffectToImageView(ivBackButton);
    }

    public void ProcEvent() {
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        objQA.setOnPuzzleListener(new Puzzle_Quiz_A.OnPuzzleListener() {
            @Override
            public void onReady() {
                QuizCount++;
            }

            @Override
            public void onSuccess0() {
                AddScore();
            }

            @Override
            public void onSuccess() {
                curRangePassCount++;
                StartPuzzle();
            }

            @Override
            public void onFail() {
                SubScore();

                curRangePassCount =  0;
            }
        });
    }

    void StartPuzzle() {
        qa_data = Gen_QA_Data();
        // Points this round adds on success or takes away on failure.
        qa_data.Score = 1;

        // Start runs 50 ms later through this thread's looper, not inside the onStart or listener
        // call that asked for a new round.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                objQA.Start(true, qa_data);
            }
        }, 50);
    }

    Puzzle_Quiz_A.QA_Data Gen_QA_Data() {
        Puzzle_Quiz_A.QA_Data ret = objQA.new QA_Data();
        int total_questions = ((GlobalVariable)gv).objAppData.getTotalCardsCount(null);
        // Draws again while the index is in alKeepQuestion, so none of the last five questions
        // (fewer than the deck) repeats.
        int QuestionIdx = MyTools.GetRandom(0, total_questions - 1);
        if (alKeepQuestion.contains(QuestionIdx)) {
            // Each retry draws a new index. The history is capped at total_questions - 1, so at
            // least one index is always free. For a deck of 3, two are blocked and the draw
            // repeats until it hits the third.
            return Gen_QA_Data();
        }
        ret.Score = 1;

        Integer[] RandomArray = MyTools.GetRandomArray(0, total_questions - 1, ret.Answer.length, QuestionIdx);
        for (int i = 0; i < ret.Answer.length; i++) {
            String title = ((GlobalVariable)gv).objAppData.getCardName(null, RandomArray[i], false);
            ret.Answer[i] = title;
            // CorrectAnsIdx becomes the slot where the question's own index appears among the
            // drawn indices.
            if (RandomArray[i] == QuestionIdx) ret.CorrectAnsIdx = i;
        }
        ret.QuestionBitmap = ((GlobalVariable)gv).objAppData.getCardBitmap(null, QuestionIdx);
        alKeepQuestion.add(QuestionIdx);
        // Drops the oldest entries first. With 10 cards the cap is 5, so adding a sixth index
        // removes the one asked six rounds ago. With a single card the cap is 0, and the list is
        // emptied every round.
        while (alKeepQuestion.size() > Math.min(KeepQuestionSize, total_questions - 1)) {
            alKeepQuestion.remove(0);
        }
        return ret;
    }

    void AddScore() {
        score += qa_data.Score;
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_RIGHT);
        RefreshUI();
    }

    void SubScore() {
        // Never goes below zero: a score of 0 with Score 1 stays 0.
        score = Math.max(0, score - qa_data.Score);
        gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_WRONG);
        RefreshUI();
    }

    void RefreshUI() {
        // -1 is the marker set in onResume; any other value animates the shown number from
        // old_score to score over 500 ms.
        if (old_score == -1) {
            tvQuizRangeScore.setText(String.valueOf(score));
        } else {
            ValueAnimator anim = new ValueAnimator();
            anim.setObjectValues(old_score, score);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    tvQuizRangeScore.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });
            anim.setDuration(500);
            anim.start();
        }
        // Stored so that the next change animates from the number now shown.
        old_score = score;
    }

    @Override
    public void onResume() {
        super.onResume();

        old_score = -1;

        RefreshUI();
    }
}
