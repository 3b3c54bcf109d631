package my.card.lib.activity_pro;

import my.card.lib.TestApp;
import static my.card.lib.TestApp.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

/** The pro card screen started in auto-run mode ("AutoRun" extra ending in "Y"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardProScreenTest extends TestApp {
    GlobalVariable gv;

    @Before
    public void setUp() throws Exception {
        gv = TestApp.app();
    }


    static String title(Card c) {
        return ((TextView) c.findViewById(R.id.tvTitleCardNo)).getText().toString();
    }

    /** Runs the main looper until cond holds, at most ms milliseconds. */
    static boolean waitFor(BooleanSupplier cond, int ms) {
        // Idles in 50 ms steps, and returns the condition's own last result, so it is true only if
        // the condition holds at the end.
        for (int t = 0; t < ms && !cond.getAsBoolean(); t += 50)
            idle(50);
        return cond.getAsBoolean();
    }

    @Test
    public void autoRunSpeaksAndTurnsTheCardsUntilPaused() {
        // "AutoRun" set to "Y" starts auto-run: Next is hidden and the button shows pause.
        Intent i = new Intent(gv, Card.class).putExtra("PageNo", 0).putExtra("AutoRun", "Y");
        Card c = Robolectric.buildActivity(Card.class, i).setup().get();
        assertEquals(View.INVISIBLE, c.ibtnNext.getVisibility());
        assertEquals(clothes.kids.edu.R.drawable.pause, shadowOf(c.ibtnAutoRun.getDrawable()).getCreatedFromResId());
        // Up to 8 s of looper time for the first turn to the second card.
        assertTrue(waitFor(() -> title(c).equals("2/20"), 8000));

        // On each card: speech 1, then speech 2 (each counted as a tap), then on to the next card.
        int taps = gv.ClickSpeechCount;
        // Each speech adds one to ClickSpeechCount: two per card, then the turn, with no third
        // speech before it.
        assertTrue(waitFor(() -> gv.ClickSpeechCount == taps + 1, 2000));
        assertTrue(waitFor(() -> gv.ClickSpeechCount == taps + 2, 3000));
        assertEquals("2/20", title(c));
        assertTrue(waitFor(() -> title(c).equals("3/20"), 5000));
        assertEquals(taps + 2, gv.ClickSpeechCount);

        // Pause: the buttons come back, and the card stays, silent.
        c.ibtnAutoRun.performClick();
        int paused = gv.ClickSpeechCount;
        assertEquals(View.VISIBLE, c.ibtnNext.getVisibility());
        assertEquals(clothes.kids.edu.R.drawable.play, shadowOf(c.ibtnAutoRun.getDrawable()).getCreatedFromResId());
        // 20 s paused with no turn and no speech.
        idle(20000);
        assertEquals("3/20", title(c));
        assertEquals(paused, gv.ClickSpeechCount);

        // Run again: it goes on from this card.
        c.ibtnAutoRun.performClick();
        // Resumes from card 3, so the next title is 4/20 rather than the first card.
        assertTrue(waitFor(() -> title(c).equals("4/20"), 8000));
        assertTrue(gv.ClickSpeechCount > paused);
    }
}
