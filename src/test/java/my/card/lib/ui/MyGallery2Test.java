/*
 * Robolectric tests that drive MyGallery2 through page moves, synthetic swipes and auto flip, over
 * an adapter of five TextViews reading "card 0" to "card 4". setUp attaches the gallery to a live
 * activity and runs the main looper so it lays out and selects the first page. The listener
 * records each position it is told of. Each step that starts a slide is followed by idle before
 * views are checked.
 */
package my.card.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.card.lib.EcoGallery.EcoGalleryAdapterView;

@RunWith(RobolectricTestRunner.class)
public class MyGallery2Test
{
    MyGallery2 gallery;
    /**
     * JUnit builds a new test object for each test, so this list starts empty every time and holds
     * only that test's reports.
     */
    final List<Integer> selected = new ArrayList<>();

    @Before
    public void setUp()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gallery = new MyGallery2(activity);
        gallery.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id)
            {
                // The listener also checks that the view it is handed is the selected one.
                assertSame(gallery.getSelectedView(), view);
                selected.add(position);
            }

            public void onNothingSelected(EcoGalleryAdapterView<?> parent)
            {
            }
        });
        gallery.setAdapter(new BaseAdapter()
        {
            public int getCount() { return 5; }
            public Object getItem(int p) { return p; }
            public long getItemId(int p) { return p; }
            public View getView(int p, View convertView, ViewGroup parent)
            {
                TextView tv = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                tv.setText("card " + p);
                return tv;
            }
        });
        activity.setContentView(gallery);
        idle();
    }

    void idle()
    {
        // Advances the paused main looper's clock by 400 ms and runs every task that falls due,
        // letting slides and posted selection callbacks finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    String shownText()
    {
        return ((TextView) gallery.getSelectedView()).getText().toString();
    }

    void swipe(float fromX, float toX, long ms)
    {
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // One move, halfway in time and distance between down and up; for w*0.9f to w*0.1f over
        // 200 ms it lands at w*0.5f at t+100.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        assertTrue(gallery.isTouching);
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, toX, 100, 0));
        assertFalse(gallery.isTouching);
        idle();
    }

    @Test
    public void selectionMovesOnePageAndTellsTheListener()
    {
        assertTrue(gallery.getWidth() > 0);
        assertEquals("card 0", shownText());
        assertEquals(List.of(0), selected);

        assertFalse(gallery.movePrevious()); // the first page has no previous
        gallery.moveNext();
        // moveNext to 1 and JumpTo(3) happen in one looper turn, and the listener reports only 3,
        // as the list checked below shows. getSelectedItemPosition reads 3 before idle, but the
        // shown text needs idle.
        gallery.JumpTo(3);
        assertEquals(3, gallery.getSelectedItemPosition());
        idle();
        assertEquals("card 3", shownText());
        assertEquals(1, gallery.getChildCount()); // the outgoing page is gone after the slide
        assertEquals(3, (int) selected.get(selected.size() - 1));

        gallery.setSelection(4, false);
        assertFalse(gallery.moveNext()); // the last page has no next
        gallery.setSelection(9);          // outside the adapter: ignored
        idle();
        gallery.movePrevious();
        gallery.moveNext();
        gallery.movePrevious();           // told once, for the page it ends on
        idle();
        // 0 comes from setUp, 3 from JumpTo, 4 from setSelection(4, false), and 3 from the last
        // three moves; position 9 added nothing.
        assertEquals(List.of(0, 3, 4, 3), selected);
        assertEquals("card 3", shownText());
    }

    @Test
    public void flingTurnsOnePageSlowShortDragSnapsBackDisabledIgnores()
    {
        int w = gallery.getWidth();
        swipe(w * 0.9f, w * 0.1f, 200);          // long drag to the left: next
        assertEquals(1, gallery.getSelectedItemPosition());
        // A 40 px drag in 40 ms is about 1000 px/s, enough to turn a page although the drag is
        // short. The 40 px drag over 2000 ms below, about 20 px/s, is not.
        swipe(w * 0.5f, w * 0.5f - 40, 40);      // short but fast fling: next again
        assertEquals(2, gallery.getSelectedItemPosition());
        swipe(w * 0.5f, w * 0.5f + 40, 2000);    // short slow drag: stays
        assertEquals(2, gallery.getSelectedItemPosition());
        // After a snap back, the selected page rests at zero translation.
        assertEquals(0f, gallery.getSelectedView().getTranslationX(), 0.01f);
        swipe(w * 0.1f, w * 0.9f, 200);          // to the right: previous
        assertEquals(1, gallery.getSelectedItemPosition());

        gallery.isEnabled = false;
        // With isEnabled false the gallery still tracks touches, since swipe's isTouching checks
        // pass, yet the page does not turn.
        swipe(w * 0.9f, w * 0.1f, 200);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals("card 1", shownText());
    }

    @Test
    public void autoFlipTurnsPagesUntilSwitchedOff()
    {
        gallery.AutoFlip(true, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // With a 1000 ms interval, 2100 ms allow two flips, from 0 to 2.
        assertEquals(2, gallery.getSelectedItemPosition());
        gallery.AutoFlip(false, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, gallery.getSelectedItemPosition());
        assertNotNull(gallery.getSelectedView());
    }
}
