/*
 * Robolectric tests that open the puzzle screen for one card and check it through its fields, its
 * views and the stored state on the shared `GlobalVariable`. Each test opens the screen with
 * `open`, lets the shuffle or finish timers run with `idle(ms)`, then moves pieces with `drag` or
 * clicks the mode control. Progress is read from `aryPlace`, where slot i holds the piece at that
 * position and the puzzle is solved when every `aryPlace[i] == i`. Half-done layouts are saved in
 * `gv.myDB` under keys like "PJ:pants:4x3", and the chosen mode under "PuzzleMode_v4". Tests that
 * need a given mode write "PuzzleMode_v4" before opening the screen, because the screen reads it
 * while it is set up.
 */
package my.card.lib.puzzle;

import my.card.lib.TestApp;
import static my.card.lib.TestApp.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import clothes.kids.edu.Puzzle_C;
import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.Card;

/**
 * NATIVE graphics mode gives bitmaps real pixels and sizes, which the pixel and width/height
 * checks below need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleScreenTest extends TestApp {
    /**
     * Application object shared by the screen and the tests; it carries the finish flags, the
     * sound manager and the `myDB` store.
     */
    GlobalVariable gv;

    @Before
    public void setUp() throws Exception {
        gv = TestApp.app();
    }

    /** Opens the puzzle as Card_B does: "CardNo" and "CardType" = "a". */
    ActivityController<Puzzle_C> open(int cardNo) {
        Intent i = new Intent(gv, Puzzle_C.class);
        i.putExtra("CardNo", cardNo);
        i.putExtra("CardType", "a");
        // setup() runs create, start and resume, so the jigsaw, flip and mode views exist when the
        // test reads them.
        return Robolectric.buildActivity(Puzzle_C.class, i).setup();
    }


    /**
     * Simulates one finger gesture: down at the centre of slot `from`, then move and up at the
     * centre of slot `to`, 10 ms apart. Both rectangles come from the jigsaw's own board, so the
     * gesture follows whatever grid size is active.
     */
    static void drag(Puzzle_Jigsaw j, int from, int to) {
        RectF board = j.getBoard();
        RectF a = j.getPlaceRect(board, from), b = j.getPlaceRect(board, to);
        j.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY(), 0));
        j.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, b.centerX(), b.centerY(), 0));
        j.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, b.centerX(), b.centerY(), 0));
    }

    /**
     * `soundPool` is a private field of `SoundManager`, so it is read by reflection; the shadow of
     * that pool can then report which resources were played. Any reflection failure is rethrown
     * unchecked and fails the test.
     */
    SoundPool soundPool() {
        try {
            Field f = SoundManager.class.getDeclaredField("soundPool");
            f.setAccessible(true);
            return (SoundPool) f.get(gv.mSoundManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies `aryPlace` into a list so that `indexOf` can find the slot holding a piece and
     * `equals` can compare a whole layout.
     */
    static ArrayList<Integer> places(Puzzle_Jigsaw j) {
        ArrayList<Integer> l = new ArrayList<>();
        for (int p : j.aryPlace) l.add(p);
        return l;
    }

    /**
     * With no stored mode, card 2 opens in mode 2, the 4x3 jigsaw, so 12 pieces; the fourth child
     * of the mode control is the selected one.
     */
    @Test
    public void opensTheCardsPictureIn4x3ByDefault() throws Exception {
        Puzzle_C act = open(2).get();
        Puzzle_Jigsaw j = act.objPuzzleJigsaw;
        assertEquals(View.VISIBLE, j.getVisibility());
        assertEquals(View.GONE, act.objPuzzleFlip.getVisibility());
        assertEquals(2, act.ctlPuzzleMode.PuzzleMode);
        assertTrue(act.ctlPuzzleMode.getChildAt(2).isSelected());
        assertEquals("PJ:pants:4x3", j.SaveKey);
        assertEquals(12, j.aryPieces.length);
        // The portrait picture is laid out upright.
        assertFalse(j.isLandscape);
        assertFalse(act.ctlPuzzleMode.isLandscape);
        // Pixel (120,160) of the card asset must match the centre of the jigsaw's source bitmap,
        // showing the picture was loaded without turning it.
        Bitmap card = BitmapFactory.decodeStream(act.getAssets().open("c16/images/cards_a/pants.png"));
        assertEquals(card.getPixel(120, 160), j.bmpSource.getPixel(j.bmpSource.getWidth() / 2, j.bmpSource.getHeight() / 2));
        assertTrue(j.BackgroundBitmap.getWidth() < j.BackgroundBitmap.getHeight());
        assertTrue(j.ForegroundBitmap != null);
    }

    @Test
    public void jigsawShufflesMovesAndFinishes() throws Exception {
        // The card screen opens the puzzle for its card 2 and waits behind it.
        ActivityController<Card> card = Robolectric.buildActivity(Card.class, new Intent(gv, Card.class).putExtra("PageNo", 2)).setup();
        idle(2000);
        card.get().ibtnPuzzle.performClick();
        card.pause().stop();
        // The finish count persists, so the expected value is taken relative to its value before
        // this test.
        int before = gv.PuzzleFinishCount;
        Puzzle_C act = open(2).get();
        Puzzle_Jigsaw j = act.objPuzzleJigsaw;
        // The shuffle runs on a timer: the board is not ready at once and is ready after 2 s.
        assertFalse(j.isReady);
        idle(2000);
        assertTrue(j.isReady);
        // After the shuffle, no piece starts in its home slot.
        for (int i = 0; i < j.aryPlace.length; i++) assertNotEquals(i, j.aryPlace[i]);
        int moves = 0;
        // Solves the board one slot at a time: find the slot that holds piece `home` and drag it
        // there. For example, if piece 0 sits in slot 5, then drag(j, 5, 0) and afterwards
        // aryPlace[0] == 0.
        for (int home = 0; home < j.aryPlace.length; home++) {
            if (j.aryPlace[home] == home) continue;
            int at = places(j).indexOf(home);
            drag(j, at, home);
            assertEquals(home, j.aryPlace[home]);
            moves++;
            // Until the last piece lands, the screen must stay open.
            if (!gv.PuzzleFinish) assertFalse(act.isFinishing());
        }
        assertTrue(moves > 1);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.snd_turn_page));
        assertTrue(gv.PuzzleFinish);
        assertEquals(2, gv.PuzzleFinish_CardIDX);
        assertEquals(before + 1, gv.PuzzleFinishCount);
        // The count is also written to the shared preferences file named by `CateID`.
        assertEquals(before + 1, gv.getSharedPreferences(gv.CateID, 0).getInt("PuzzleFinishCount", 0));
        // The card's word is being spoken; after both speeches the screen closes.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(act.mpSpeech1).getState());
        // While the word is spoken, the close button is hidden so the finish cannot be cut short.
        assertEquals(View.INVISIBLE, act.findViewById(R.id.ibPuzzleClose).getVisibility());
        // 5 s covers both speeches, after which the screen finishes by itself.
        idle(5000);
        assertTrue(act.isFinishing());
        // A finished puzzle leaves no saved layout under its key.
        assertTrue(gv.myDB.getListInt("PJ:pants:4x3").isEmpty());
        // Back on the card screen, the finished card plays its finish effect for mode 2.
        card.restart().start().resume();
        idle(500);
        // The card's view model keeps its own private sound pool, read by reflection like
        // `soundPool()`.
        Field pool = VM_Card2.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(gv.vm_card)).wasResourcePlayed(clothes.kids.edu.R.raw.finish_2));
        // The finish flag is cleared once the card screen has played the effect.
        assertFalse(gv.PuzzleFinish);
    }

    /**
     * Mode control children are indexed by mode: 0 flip, 1 3x3, 2 4x3, 3 4x4, 4 5x4.
     */
    @Test
    public void modeControlSwitchesRestartsAndKeepsHalfDonePuzzles() {
        Puzzle_C act = open(0).get();
        Puzzle_Jigsaw j = act.objPuzzleJigsaw;
        idle(2000);
        // One move leaves the 4x3 board half-done, so leaving it must save it.
        drag(j, 0, 1);
        ArrayList<Integer> half = places(j);
        // 3x3
        act.ctlPuzzleMode.getChildAt(1).performClick();
        assertEquals(1, act.Puzzle_Mode);
        assertEquals(1, gv.myDB.getInt("PuzzleMode_v4", -1));
        assertEquals("PJ:shirt:3x3", j.SaveKey);
        assertEquals(9, j.aryPieces.length);
        // Switching to 3x3 saved the 4x3 layout under its own key, unchanged.
        assertEquals(half, gv.myDB.getListInt("PJ:shirt:4x3"));
        idle(2000);
        // 4x4 and 5x4
        act.ctlPuzzleMode.getChildAt(3).performClick();
        assertEquals(16, j.aryPieces.length);
        act.ctlPuzzleMode.getChildAt(4).performClick();
        assertEquals("PJ:shirt:5x4", j.SaveKey);
        assertEquals(20, j.aryPieces.length);
        // Back to 4x3: the half-done puzzle comes back, ready at once.
        act.ctlPuzzleMode.getChildAt(2).performClick();
        assertEquals(half, places(j));
        assertTrue(j.isReady);
        // Choosing it again starts afresh.
        act.ctlPuzzleMode.getChildAt(2).performClick();
        assertTrue(gv.myDB.getListInt("PJ:shirt:4x3").isEmpty());
        assertFalse(j.isReady);
        for (int i = 0; i < 12; i++) assertEquals(i, j.aryPlace[i]);
        idle(2000);
        assertTrue(j.isReady);
    }

    @Test
    public void cardDataLimitsTheModes() {
        // A stored mode of 4 (5x4) is more than card 11 allows.
        gv.myDB.putInt("PuzzleMode_v4", 4);
        // gloves enable three modes: 5x4 gives way to 4x3 ... and 4x4/5x4 are hidden.
        Puzzle_C act = open(11).get();
        // The screen falls back to 4x3 and writes the corrected mode back to the store.
        assertEquals(2, act.Puzzle_Mode);
        assertEquals(2, gv.myDB.getInt("PuzzleMode_v4", -1));
        assertEquals(View.GONE, act.ctlPuzzleMode.getChildAt(3).getVisibility());
        assertEquals(View.GONE, act.ctlPuzzleMode.getChildAt(4).getVisibility());
        assertEquals(View.VISIBLE, act.ctlPuzzleMode.getChildAt(0).getVisibility());
        // Clicking the hidden 5x4 child leaves the mode unchanged.
        act.ctlPuzzleMode.getChildAt(4).performClick();
        assertEquals(2, act.Puzzle_Mode);
        // tshirt has no foreground ("x"); its upright "a" background is jigsaw_puzzle_bg_a.
        Puzzle_C act2 = open(1).get();
        assertNull(act2.objPuzzleJigsaw.ForegroundBitmap);
        assertTrue(act2.objPuzzleJigsaw.BackgroundBitmap.getWidth() < act2.objPuzzleJigsaw.BackgroundBitmap.getHeight());
    }

    @Test
    public void flipPuzzleIsSolvedWhenEveryWheelRestsOnTheCard() {
        // Mode 0 is the flip puzzle: one wheel per quarter of the card.
        gv.myDB.putInt("PuzzleMode_v4", 0);
        Puzzle_C act = open(5).get();
        Puzzle_Flip f = act.objPuzzleFlip;
        assertEquals(View.VISIBLE, f.getVisibility());
        assertEquals(View.GONE, act.objPuzzleJigsaw.getVisibility());
        assertEquals(4, f.objGallery.length);
        idle(1000);
        boolean scrambled = false;
        for (int i = 0; i < 4; i++) {
            // Each wheel's data starts with the card index, here 5.
            assertEquals(5, (int) f.aryPuzzleData[i][0]);
            // A wheel rests on the card's own image only at multiples of `PuzzleImagesCount`; at
            // least one wheel must start away from such a position.
            scrambled |= f.objGallery[i].getSelectedItemPosition() % f.PuzzleImagesCount != 0;
        }
        assertTrue(scrambled);
        // Letting time pass alone does not finish the puzzle.
        idle(3000);
        assertFalse(gv.PuzzleFinish);
        for (int i = 0; i < 4; i++) {
            int pos = f.objGallery[i].getSelectedItemPosition();
            // Moves each wheel back to the nearest lower multiple of `PuzzleImagesCount`; with a
            // count of 5, position 13 goes to 10.
            f.objGallery[i].setSelection(pos - pos % f.PuzzleImagesCount);
            idle(100);
            Puzzle_ImageView pi = f.objGallery[i].getSelectedView().findViewById(R.id.ivPuzzleImage);
            // Wheels 0 to 3 show the quarters "00", "01", "10", "11" in that order.
            assertEquals(new String[]{"00", "01", "10", "11"}[i], pi.Coordinate);
        }
        idle(2000);
        assertTrue(gv.PuzzleFinish);
        assertEquals(5, gv.PuzzleFinish_CardIDX);
        // Once solved, the wheels stop taking input.
        assertFalse(f.objGallery[0].isEnabled);
        idle(5000);
        assertTrue(act.isFinishing());
    }

    @Test
    public void leavingTheFlipPuzzleForAGridStartsTheJigsaw() {
        gv.myDB.putInt("PuzzleMode_v4", 0);
        Puzzle_C act = open(7).get();
        act.ctlPuzzleMode.getChildAt(2).performClick();
        assertEquals(View.GONE, act.objPuzzleFlip.getVisibility());
        assertEquals(View.VISIBLE, act.objPuzzleJigsaw.getVisibility());
        assertEquals("PJ:coat:4x3", act.objPuzzleJigsaw.SaveKey);
        idle(2000);
        assertTrue(act.objPuzzleJigsaw.isReady);
    }

    @Test
    public void closeButtonSavesAndClosesAndTheCardComesBack() {
        Puzzle_C act = open(3).get();
        Puzzle_Jigsaw j = act.objPuzzleJigsaw;
        idle(2000);
        drag(j, 1, 2);
        ArrayList<Integer> half = places(j);
        act.findViewById(R.id.ibPuzzleClose).performClick();
        assertTrue(act.isFinishing());
        assertEquals(half, gv.myDB.getListInt("PJ:shorts:4x3"));
        Puzzle_C again = open(3).get();
        idle(200);
        assertTrue(again.objPuzzleJigsaw.isReady);
        assertEquals(half, places(again.objPuzzleJigsaw));
    }
}
