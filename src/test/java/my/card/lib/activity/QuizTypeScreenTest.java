/*
 * Drives the library's quiz screens with a recording sound manager in place of the real one, so
 * each case can read the last effect played and the speech files asked for. Native graphics mode
 * gives the bitmaps compared with sameAs real pixels. Quiz_Type_A is checked for its picture
 * question, answer sounds and score. Quiz_Type_B and its lite subclass are checked for word
 * questions with picture answers, and A, B and Quiz_Type_C for drawing from a three-card deck.
 */
package my.card.lib.activity;

import my.card.lib.TestApp;
import static my.card.lib.TestApp.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import clothes.kids.edu.QuizScreenTest.RecSound;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.SoundManager;

/** The library quizzes: Quiz_Type_A (picture, name answers) and Quiz_Type_B with its lite form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTypeScreenTest extends TestApp {
    GlobalVariable gv;
    RecSound sound;

    @Before
    public void setUp() throws Exception {
        gv = TestApp.app();
        sound = new RecSound(gv);
        // Screens built after this point play their sounds through the recorder.
        gv.mSoundManager = sound;
    }


    int lastEffect() {
        // Returns the latest recorded effect, and throws if none has played yet.
        return sound.effects.get(sound.effects.size() - 1);
    }

    static Bitmap shown(ImageView iv) {
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    static TextView answer(Quiz_Type_A a, boolean right) {
        String name = a.qa_data.Answer[a.qa_data.CorrectAnsIdx];
        // Scans ans0, ans1 and onward, returning the first answer whose text equals the right name
        // when right is true, or differs from it when right is false. The loop has no bound of its
        // own.
        for (int i = 0; ; i++) {
            TextView tv = a.objQA.findViewWithTag("ans" + i);
            if (tv.getText().toString().equals(name) == right) return tv;
        }
    }

    @Test
    public void typeA_pictureWithNameAnswersAndScore() {
        Quiz_Type_A a = Robolectric.buildActivity(Quiz_Type_A.class).setup().get();
        idle(100);
        String right = a.qa_data.Answer[a.qa_data.CorrectAnsIdx];
        int card = -1;
        // Finds the index of the card named as the right answer; if names repeat, the last such
        // index wins.
        for (int i = 0; i < gv.objAppData.getTotalCardsCount(null); i++)
            if (gv.objAppData.getCardName(null, i, false).equals(right)) card = i;
        assertTrue(shown((ImageView) a.objQA.findViewWithTag("question")).sameAs(gv.objAppData.getCardBitmap(null, card)));

        answer(a, false).performClick();
        assertEquals(SoundManager.SOUNDPOOLSND_WRONG, lastEffect());

        // The current question is kept to show that a right answer draws a new question object.
        Object before = a.qa_data;
        answer(a, true).performClick();
        assertEquals(SoundManager.SOUNDPOOLSND_RIGHT, lastEffect());
        // 900 ms lets the next question come up.
        idle(900);
        assertEquals("1", a.tvQuizRangeScore.getText().toString());
        assertNotSame(before, a.qa_data);
        assertEquals(1, a.curRangePassCount);
        // Each right answer adds the question's score, and a wrong one takes it off again.
        answer(a, true).performClick();
        idle(900);
        assertEquals("2", a.tvQuizRangeScore.getText().toString());
        answer(a, false).performClick();
        idle(600);
        assertEquals("1", a.tvQuizRangeScore.getText().toString());
    }

    @Test
    public void decksSmallerThanTheRecentQuestionWindowKeepDrawing() {
        // The deck is cut to its first three cards.
        gv.objAppData.SetDataArray(Arrays.copyOf(gv.objAppData.GetDataArray(), 3));
        try {
            Quiz_Type_A a = Robolectric.buildActivity(Quiz_Type_A.class).setup().get();
            Quiz_Type_B b = Robolectric.buildActivity(Quiz_Type_B.class).setup().get();
            Quiz_Type_C c = Robolectric.buildActivity(Quiz_Type_C.class).setup().get();
            idle(100);
            // Each screen draws four times from the three cards, and the case passes when every
            // draw returns.
            for (int i = 0; i < 4; i++) {
                a.Gen_QA_Data();
                b.genQuestionIdx(3);
                c.genQuestionIdx(3);
            }
        } finally {
            // Null puts the default data back, even if a draw throws, so later cases see the full
            // deck.
            gv.objAppData.SetDataArray(null);
        }
    }

    @Test
    public void typeB_andLite_wordWithPictureAnswersCountsRightAndWrong() {
        Class<?>[] screens = {Quiz_Type_B.class, my.card.lib.lite.Quiz_Type_B.class};
        for (Class<?> c : screens) {
            // asSubclass holds because the lite screen extends Quiz_Type_B, so one body checks
            // both screens.
            Quiz_Type_B b = (Quiz_Type_B) Robolectric.buildActivity(c.asSubclass(Quiz_Type_B.class)).setup().get();
            idle(100);
            int idx = b.QuestionIdx;
            assertEquals(gv.objAppData.getCardTextByPath(null, idx, "en"),
                    ((TextView) b.objQA.findViewWithTag("question")).getText().toString());
            // The word is spoken from the path c16/en/<card name>.mp3.
            assertEquals("c16/en/" + gv.objAppData.getCardName(null, idx, false) + ".mp3",
                    sound.spoken.get(sound.spoken.size() - 1));
            FrameLayout rightBox = b.objQA.findViewWithTag("ans" + b.qa_data.CorrectAnsIdx);
            assertTrue(shown((ImageView) rightBox.getChildAt(0)).sameAs(b.getAnsBoxImage(idx)));

            // (correct + 1) % AnsCount always picks another box when there are two or more; with 4
            // boxes and the answer in box 3, it clicks ans0.
            b.objQA.findViewWithTag("ans" + (b.qa_data.CorrectAnsIdx + 1) % b.objQA.AnsCount).performClick();
            idle(500);
            assertEquals(SoundManager.SOUNDPOOLSND_WRONG, lastEffect());
            assertEquals("1", b.tvWrong.getText().toString());
            // A wrong pick counts in tvWrong and keeps the same question.
            assertEquals(idx, b.QuestionIdx);

            rightBox.performClick();
            assertEquals(SoundManager.SOUNDPOOLSND_RIGHT, lastEffect());
            assertEquals("1", b.tvRight.getText().toString());
            idle(900);
            // 900 ms after the right pick, a new question index has been drawn.
            assertTrue(idx != b.QuestionIdx);
        }
    }
}
