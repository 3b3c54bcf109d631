/*
 * Robolectric tests of the quiz screen. Before each start, a recording SoundManager is put into
 * the app object, so tests can read which effects and speech asset paths the screen played.
 * Helpers find the question and answer views in objQA by tag, answer right or wrong, then idle so
 * the screen can settle. Best records are read straight from gv.myDB under keys built from mode
 * and language.
 */
package clothes.kids.edu;

import my.card.lib.TestApp;
import static my.card.lib.TestApp.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;

/** The app's quiz (clothes.kids.edu.Quiz on lite.Quiz and Quiz_Type_C), as the Quiz button opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizScreenTest extends TestApp {
    /** Records the effects and speech files the screen asks for. */
    public static class RecSound extends SoundManager {
        /**
         * Both lists keep call order; tests read the last entry to get the most recent sound.
         */
        public final List<Integer> effects = new ArrayList<>();
        public final List<String> spoken = new ArrayList<>();

        public RecSound(Context ctx) {
            super(ctx);
        }

        @Override
        public void playSound(int sound) {
            // Records the call, then passes it on, so the screen's behaviour is unchanged.
            effects.add(sound);
            super.playSound(sound);
        }

        @Override
        public void playSound2(Context context, String assetPath) {
            spoken.add(assetPath);
            super.playSound2(context, assetPath);
        }
    }

    GlobalVariable gv;
    RecSound sound;

    @Before
    public void setUp() throws Exception {
        gv = TestApp.app();
        // A fresh VM_Card2 and recorder for each test. The recorder replaces gv.mSoundManager
        // before the screen starts, so the speech for the first question is caught too.
        gv.vm_card = new VM_Card2(gv);
        sound = new RecSound(gv);
        gv.mSoundManager = sound;
    }


    /**
     * Kept so tests can pause, resume and destroy the same activity later.
     */
    ActivityController<Quiz> controller;

    Quiz start() {
        controller = Robolectric.buildActivity(Quiz.class).setup();
        idle(100);
        return controller.get();
    }

    static String question(Quiz q) {
        return ((TextView) q.objQA.findViewWithTag("question")).getText().toString();
    }

    static View box(Quiz q, int i) {
        // Answer boxes are tagged "ans0" up to "ans" + (BoxCount - 1).
        return q.objQA.findViewWithTag("ans" + i);
    }

    String speechOf(int idx, String lang) {
        // Speech asset path, "c16/<lang>/<card name>.mp3", with the name from getCardName for that
        // card index.
        return "c16/" + lang + "/" + gv.objAppData.getCardName(null, idx, false) + ".mp3";
    }

    /** Clicks the right box and waits for the next question. */
    static void answerRight(Quiz q) {
        box(q, q.qa_data.CorrectAnsIdx).performClick();
        // Waits 900 ms so the next question is in place; a wrong answer keeps the question and
        // needs only 500.
        idle(900);
    }

    static void answerWrong(Quiz q) {
        // (CorrectAnsIdx + 1) % BoxCount is always another box: with 4 boxes and the right one at
        // 3, it clicks box 0.
        box(q, (q.qa_data.CorrectAnsIdx + 1) % q.objQA.BoxCount).performClick();
        idle(500);
    }

    /**
     * Checks every answer box against the card it holds: the right box holds the question's card,
     * a box is mirrored for flip code Y and framed (rounded, clear corner) for bg code Y. Returns
     * {mirrored seen, framed seen}.
     */
    boolean[] checkBoxes(Quiz q) {
        boolean[] seen = new boolean[2];
        // aryAnsIdx[0] is the question's card. The entries after it are the wrong cards, in box
        // order.
        assertEquals(q.QuestionIdx, (int) q.aryAnsIdx[0]);
        int k = 0;
        for (int i = 0; i < q.objQA.BoxCount; i++) {
            // k moves through aryAnsIdx[1..] only for boxes that are not the right one. With the
            // right box at 1, boxes 0, 2 and 3 take entries 1, 2 and 3.
            int card = i == q.qa_data.CorrectAnsIdx ? q.aryAnsIdx[0] : q.aryAnsIdx[++k];
            ImageView iv = (ImageView) ((FrameLayout) box(q, i)).getChildAt(0);
            boolean flip = gv.objAppData.getCardFlipCode(null, card).equals("Y");
            boolean bg = gv.objAppData.getCardBgCode(null, card).equals("Y");
            // A mirrored card is shown with scaleX -1.
            assertEquals(flip ? -1f : 1f, iv.getScaleX(), 0f);
            Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            // A framed bitmap has a clear top-left corner (alpha byte 0). An unframed one must
            // equal the card's own bitmap.
            assertEquals(bg, (shown.getPixel(0, 0) >>> 24) == 0);
            if (!bg) assertTrue(shown.sameAs(gv.objAppData.getCardBitmap(null, card)));
            seen[0] |= flip;
            seen[1] |= bg;
        }
        return seen;
    }

    @Test
    public void wordQuestionSpokenWithPictureAnswers_rightAdvancesWrongStays() {
        Quiz q = start();
        int idx = q.QuestionIdx;
        assertEquals(gv.objAppData.getCardTextByPath(null, idx, "en"), question(q));
        // The last speech played must be the question card's English file.
        assertEquals(speechOf(idx, "en"), sound.spoken.get(sound.spoken.size() - 1));
        checkBoxes(q);

        answerWrong(q);
        assertEquals(SoundManager.SOUNDPOOLSND_WRONG, (int) sound.effects.get(sound.effects.size() - 1));
        assertEquals("1", q.tvWrong.getText().toString());
        assertEquals("0", q.tvRight.getText().toString());
        assertEquals(idx, q.QuestionIdx);

        // A right answer replaces qa_data with a new object after the delay; identity is checked
        // once the idle has run.
        Object before = q.qa_data;
        box(q, q.qa_data.CorrectAnsIdx).performClick();
        assertEquals(SoundManager.SOUNDPOOLSND_RIGHT, (int) sound.effects.get(sound.effects.size() - 1));
        assertEquals("1", q.tvRight.getText().toString());
        assertEquals(1, q.TotalRightCount);
        idle(900);
        assertNotSame(before, q.qa_data);
        assertTrue(idx != q.QuestionIdx);
        assertEquals(gv.objAppData.getCardTextByPath(null, q.QuestionIdx, "en"), question(q));

        // over the next questions, mirrored and framed answers show as their cards' codes say
        boolean[] seen = checkBoxes(q);
        // Plays up to 60 more questions and stops once both a mirrored and a framed box have been
        // seen; the test fails if either never shows.
        for (int n = 0; n < 60 && !(seen[0] && seen[1]); n++) {
            answerRight(q);
            boolean[] s = checkBoxes(q);
            seen[0] |= s[0];
            seen[1] |= s[1];
        }
        assertTrue(seen[0] && seen[1]);
    }

    @Test
    public void modeButtonsSwitchSoundAndStartANewQuestion() {
        Quiz q = start();
        Object first = q.qa_data;
        int spoken = sound.spoken.size();

        // ivMode[1] turns speech off. The question text is shown and nothing new is spoken. The
        // chosen button is disabled at alpha 1, and the other drops to 0.4.
        q.ivMode[1].performClick();
        idle(100);
        assertNotSame(first, q.qa_data);
        assertFalse(q.objQA.isSpeechEnabled);
        assertEquals(View.VISIBLE, q.objQA.findViewWithTag("question").getVisibility());
        assertEquals(gv.objAppData.getCardTextByPath(null, q.QuestionIdx, "en"), question(q));
        assertEquals(spoken, sound.spoken.size());
        assertFalse(q.ivMode[1].isEnabled());
        assertEquals(1f, q.ivMode[1].getAlpha(), 0f);
        assertEquals(0.4f, q.ivMode[0].getAlpha(), 0f);

        Object second = q.qa_data;
        // ivMode[0] turns speech back on, and the new question's speech is played.
        q.ivMode[0].performClick();
        idle(100);
        assertNotSame(second, q.qa_data);
        assertTrue(q.objQA.isSpeechEnabled);
        assertEquals(speechOf(q.QuestionIdx, "en"), sound.spoken.get(sound.spoken.size() - 1));
        assertTrue(q.ivMode[1].isEnabled());
    }

    @Test
    public void languageAreaPicksTheQuizLanguage() {
        Quiz q = start();
        q.flLang.performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        ListView lv = dlg.findViewById(my.card.lib.R.id.lvLangs);
        // Picks item 1 in the dialog's language list, which is stored under QuizLangPath as "tw".
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        idle(100);

        assertEquals("tw", gv.myDB.getString("QuizLangPath", ""));
        // The tw card text may hold several parts split by ";". The question shows the first name
        // SplitTWNames gives for the first part.
        String tw = gv.objAppData.getCardTextByPath(null, q.QuestionIdx, "tw").split(";")[0];
        assertEquals(gv.objAppData.SplitTWNames(tw)[0], question(q));
        assertEquals(speechOf(q.QuestionIdx, "tw"), sound.spoken.get(sound.spoken.size() - 1));
        assertEquals("繁體中文", ((TextView) q.findViewById(R.id.tvLang)).getText().toString());

        // a new screen starts in the stored language
        controller.pause().stop().destroy();
        // The new screen reads the stored language, so its first speech comes from the tw folder.
        Quiz q2 = start();
        assertEquals(speechOf(q2.QuestionIdx, "tw"), sound.spoken.get(sound.spoken.size() - 1));
    }

    static String text(Dialog d, String name) {
        // Looks the id up by name at run time in the dialog's package.
        int id = d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName());
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void bestRecordsKeptOnPausePerModeAndLanguageAndShown() {
        Quiz q = start();
        answerRight(q);
        answerRight(q);
        answerWrong(q);
        // Pausing saves the best record under Quiz_BestRecord_<mode>_<lang> as [right, wrong]: 2
        // right and 1 wrong give [2, 1]. Other modes and languages stay empty.
        controller.pause();
        assertEquals(Arrays.asList(2, 1), gv.myDB.getListInt("Quiz_BestRecord_0_en"));
        assertTrue(gv.myDB.getListInt("Quiz_BestRecord_1_en").isEmpty());
        assertTrue(gv.myDB.getListInt("Quiz_BestRecord_0_tw").isEmpty());
        controller.resume();

        q.llResult.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("2", text(d, "tvLv1_RightCount"));
        assertEquals("1", text(d, "tvLv1_WrongCount"));
        // "-" marks a level with no record.
        assertEquals("-", text(d, "tvLv2_RightCount"));
        d.findViewById(my.card.lib.R.id.ibClose).performClick();
        assertFalse(d.isShowing());

        // another language has its own records
        gv.myDB.putString("QuizLangPath", "ja");
        // With "ja" stored, the new screen reads that language's records, and there are none.
        controller.pause().stop().destroy();
        Quiz q2 = start();
        q2.llResult.performClick();
        assertEquals("-", text(ShadowDialog.getLatestDialog(), "tvLv1_RightCount"));
    }

    @Test
    public void aRecordIsReplacedOnlyByAStrictlyBetterNet() {
        // The seeded record [3, 1] has a net of 2.
        gv.myDB.putListInt("Quiz_BestRecord_0_en", new ArrayList<>(Arrays.asList(3, 1)));
        Quiz q = start();
        answerRight(q);
        answerRight(q);
        answerRight(q);
        answerWrong(q);
        controller.pause();
        // 3 right and 1 wrong also net 2, which is not better, so [3, 1] is kept.
        assertEquals(Arrays.asList(3, 1), gv.myDB.getListInt("Quiz_BestRecord_0_en"));
        controller.resume();
        answerRight(q);
        controller.pause();
        // Counts carry on across pause and resume: one more right gives 4 - 1 = 3, better than 2,
        // so [4, 1] replaces the record.
        assertEquals(Arrays.asList(4, 1), gv.myDB.getListInt("Quiz_BestRecord_0_en"));
    }
}
