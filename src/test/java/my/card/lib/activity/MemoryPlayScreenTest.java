/*
 * Plays Game_Memory_Play the way a player would. start() opens a level with a chosen pack, level
 * and preview setting, presses Play and waits for loading; cards(), pairs() and tap() then read
 * the board's grid and click cards while the main looper advances. setUp clears the card data and
 * calls MemoryGameInit, so each case starts from fresh level records. The cases cover preview,
 * mismatches and matches, stars and best flips, score counting, the time limit, bombs, the pause
 * dialog, fall mode and Traditional Chinese word text.
 */
package my.card.lib.activity;

import my.card.lib.TestApp;
import static my.card.lib.TestApp.idle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.game.memory.LevelDataBase;
import my.card.lib.game.memory.Puzzle_MemoryCard2;
import my.card.lib.game.memory.Puzzle_MemoryCard2.Card_State;
import my.card.lib.game.memory.Puzzle_MemoryCard2.Card_Type;

@RunWith(RobolectricTestRunner.class)
public class MemoryPlayScreenTest extends TestApp {
    GlobalVariable gv;
    Game_Memory_Play a;

    @Before
    public void setUp() throws Exception {
        gv = TestApp.app();
        gv.objAppData.SetDataArray(null);
        gv.objAppData.MemoryGameInit();
    }


    // Opens the play screen as the level page does, and presses Play on the start dialog.
    Dialog start(int pack, int level, boolean preview) throws Exception {
        Intent i = new Intent(gv, Game_Memory_Play.class);
        // These are the extras the level page sends, except CustomMode, with English as the
        // language.
        i.putExtra("PackIdx", pack).putExtra("LevelPos", level).putExtra("Preview", preview)
                .putExtra("LangPath", "en");
        a = Robolectric.buildActivity(Game_Memory_Play.class, i).setup().get();
        // 300 ms lets the start dialog appear; it shows the level size and the preview seconds.
        idle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((Button) d.findViewById(R.id.btnPuzzlePlay)).performClick();
        // Waits at most 300 rounds for the loading bar to hide. Each real 10 ms sleep lets work on
        // other threads go on, and each idle runs the main looper for 10 ms.
        for (int n = 0; n < 300 && a.pbLoading.getVisibility() == View.VISIBLE; n++) {
            Thread.sleep(10);
            idle(10);
        }
        // 600 ms more passes before any card is read.
        idle(600);
        return d;
    }

    /**
     * Asking for Bomb gives the bomb cards, and any other type gives every non-bomb card. Empty
     * grid slots are skipped, but removed cards stay in, so the lists keep their length after
     * matches.
     */
    List<Puzzle_MemoryCard2> cards(Card_Type type) {
        List<Puzzle_MemoryCard2> l = new ArrayList<>();
        for (Puzzle_MemoryCard2[] row : a.objPuzzle.objCards)
            for (Puzzle_MemoryCard2 c : row)
                if (c.CardState != Card_State.Empty && (c.CardType == Card_Type.Bomb) == (type == Card_Type.Bomb)) l.add(c);
        return l;
    }

    List<List<Puzzle_MemoryCard2>> pairs() {
        // LinkedHashMap keeps the order in which names first appear when the grid is read row by
        // row. So index 0 names the same pair across calls while the grid stays as dealt.
        Map<String, List<Puzzle_MemoryCard2>> m = new LinkedHashMap<>();
        for (Puzzle_MemoryCard2 c : cards(Card_Type.Normal)) {
            if (!m.containsKey(c.CardName)) m.put(c.CardName, new ArrayList<>());
            m.get(c.CardName).add(c);
        }
        return new ArrayList<>(m.values());
    }

    static void tap(Puzzle_MemoryCard2 c) {
        c.CardView.performClick();
        // 400 ms after each click lets that flip take effect before the next tap.
        idle(400);
    }

    void matchAll() {
        // Pairs already removed are tapped again; the flip counts asserted in the cases show that
        // such taps add nothing.
        for (List<Puzzle_MemoryCard2> p : pairs()) {
            tap(p.get(0));
            tap(p.get(1));
            // A full second after each pair lets a mismatch turn back, or a match go, before the
            // next pair is tapped.
            idle(1000);
        }
    }

    @Test
    public void playsALevelWithPreviewToTheFinish() throws Exception {
        Dialog d = start(0, 0, true);
        // Pack 0 level 0 is 3 x 2 with 3 preview seconds, and pressing Play has already closed the
        // dialog.
        assertEquals("3 x 2", ((TextView) d.findViewById(R.id.tvLevelInfo)).getText().toString());
        assertEquals("3", ((TextView) d.findViewById(R.id.tvPreviewSecs)).getText().toString());
        assertFalse(d.isShowing());
        // Preview: every card face up for 3 seconds, then all close and the game starts.
        List<List<Puzzle_MemoryCard2>> pairs = pairs();
        // 3 x 2 makes six cards, so three pairs.
        assertEquals(3, pairs.size());
        Puzzle_MemoryCard2 first = pairs.get(0).get(0);
        assertEquals(Card_State.Open, first.CardState);
        assertEquals(View.VISIBLE, first.getCardFaceView().getVisibility());
        // Three seconds match the preview time shown in the dialog; only after them do the cards
        // turn and the state become START.
        idle(3000);
        assertEquals(Card_State.Back, first.CardState);
        assertEquals(View.VISIBLE, first.getCardBackView().getVisibility());
        assertEquals(Game_Play_Base.PuzzleState.START, a.mPuzzleState);

        // Two different cards turn back down.
        Puzzle_MemoryCard2 other = pairs.get(1).get(0);
        tap(first);
        assertEquals(Card_State.Open, first.CardState);
        tap(other);
        idle(1000);
        assertEquals(Card_State.Back, first.CardState);
        assertEquals(Card_State.Back, other.CardState);
        // The flip counter reads 1 after one pair of cards has been turned.
        assertEquals("1", a.tvCurRecInfo.getText().toString());

        // A matching pair is removed.
        tap(pairs.get(0).get(0));
        tap(pairs.get(0).get(1));
        idle(1000);
        assertEquals(Card_State.Remove, first.CardState);
        // A matched card's view turns invisible but stays in the grid with the state Remove.
        assertEquals(View.INVISIBLE, first.CardView.getVisibility());

        // Names kept as they are in the word list's order when they are 5 letters or longer.
        a.isCardNameAsNumber = true;
        matchAll();
        idle(1500);
        assertEquals(Game_Play_Base.PuzzleState.FINISH, a.mPuzzleState);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlDialog_PuzzleFinish_cust).getVisibility());
        // 4 flips against a target of 3 pairs: 2 stars, and the words matched are listed.
        assertEquals(2, a.objPuzzle.Stars);
        ListView lv = a.findViewById(R.id.lvWordList);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlWordListDlgRoot).getVisibility());
        assertEquals(3, lv.getAdapter().getCount());
        // The record string holds the preview run's best before the semicolon and the plain run's
        // best after it, as ";4" and ";3" in the fewest-flips case show.
        assertEquals("4;0", gv.objAppData.GetCustPackLevelRec("p1", 0));

        // The finish logo's timer ticks again after it was ended and started anew.
        AnimationDrawable logo = (AnimationDrawable) ((ImageView) a.findViewById(R.id.ivCustFinish_FinishLogo)).getDrawable();
        // The timer is ended and the logo stopped, then the timer restarts with 1000 ms; 1100 ms
        // later the logo must be running again.
        a.EndMyTimer();
        logo.stop();
        a.StartMyTimer(1000);
        idle(1100);
        assertTrue(logo.isRunning());
    }

    @Test
    public void scoreAwardsArrivingWhileCountingArePaidInFull() throws Exception {
        // Level 1 of pack 0 is played without preview; it holds two bombs.
        start(0, 1, false);
        int before = gv.objAppData.mScoreManager.getUserScore();
        // The second award, of 3, arrives 200 ms into counting the first, of 5. After 3 s the
        // score must have grown by the full 8.
        a.ProcScoreInfo(5);
        idle(200);
        a.ProcScoreInfo(3);
        idle(3000);
        assertEquals(before + 8, gv.objAppData.mScoreManager.getUserScore());
    }

    @Test
    public void timeRunningOutShowsTheFailDialog() throws Exception {
        start(0, 1, false);
        // Without preview the cards are dealt face down.
        assertEquals(Card_State.Back, cards(Card_Type.Normal).get(0).CardState);
        // 61 seconds of main-looper time outlast this level's clock.
        idle(61000);
        assertEquals(Game_Play_Base.PuzzleState.FAIL, a.mPuzzleState);
        assertEquals(View.VISIBLE, a.rlDialog_PuzzleFail.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, a.ibFail_Dialog_Replay.getVisibility());
        a.ibFail_Dialog_Replay.performClick();
        idle(200);
        // Replay finishes this screen and starts Game_Memory_Play again.
        assertTrue(a.isFinishing());
        assertEquals(Game_Memory_Play.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingTheBombGroupFailsAndOnlyBombsLeftWins() throws Exception {
        start(0, 1, false);
        List<Puzzle_MemoryCard2> bombs = cards(Card_Type.Bomb);
        assertEquals(2, bombs.size());
        tap(bombs.get(0));
        tap(bombs.get(1));
        // Opening both bombs fails at once, with no waiting; the fail dialog shows after 2 s.
        assertEquals(Game_Play_Base.PuzzleState.FAIL, a.mPuzzleState);
        idle(2000);
        assertEquals(View.VISIBLE, a.rlDialog_PuzzleFail.getVisibility());

        start(0, 1, false);
        // matchAll touches only non-bomb pairs. With just the two bombs left the level is won, and
        // the bombs end up removed.
        matchAll();
        idle(4000);
        assertEquals(Game_Play_Base.PuzzleState.FINISH, a.mPuzzleState);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlDialog_PuzzleFinish_cust).getVisibility());
        assertEquals(Card_State.Remove, cards(Card_Type.Bomb).get(0).CardState);

        // The screen disposed right after a fail: the board's delayed dimming finds no puzzle.
        start(0, 1, false);
        bombs = cards(Card_Type.Bomb);
        tap(bombs.get(0));
        // The second bomb is clicked with no idle, so the fail still has delayed work queued when
        // the loop waits for the pause button to hide and Dispose runs. The last idle runs that
        // work against the disposed screen, and the case passes when nothing throws.
        bombs.get(1).CardView.performClick();
        for (int n = 0; n < 300 && a.ibPuzzlePause.getVisibility() == View.VISIBLE; n++) idle(10);
        a.Dispose();
        idle(1000);
    }

    @Test
    public void pauseDialogContinuesTurnsSpeechOffReplaysAndLeaves() throws Exception {
        start(0, 1, false);
        a.ibPuzzlePause.performClick();
        assertEquals(Game_Play_Base.PuzzleState.PAUSE, a.mPuzzleState);
        assertEquals(View.VISIBLE, a.llDialog_PuzzlePause.getVisibility());
        // The clock and the cards stand still while paused.
        idle(70000);
        Puzzle_MemoryCard2 c = cards(Card_Type.Normal).get(0);
        tap(c);
        // A card tapped while paused stays face down.
        assertEquals(Card_State.Back, c.CardState);

        ImageButton speech = a.findViewById(R.id.ibPause_Dialog_Speech);
        boolean on = a.objPuzzle.isTurnOnSpeech;
        speech.performClick();
        assertEquals(!on, a.objPuzzle.isTurnOnSpeech);
        assertEquals(on ? R.drawable.speech_off : R.drawable.speech, shadowOf(speech.getDrawable()).getCreatedFromResId());

        a.ibPause_Dialog_Continue.performClick();
        assertEquals(Game_Play_Base.PuzzleState.START, a.mPuzzleState);
        assertEquals(View.INVISIBLE, a.llDialog_PuzzlePause.getVisibility());
        tap(c);
        assertEquals(Card_State.Open, c.CardState);

        a.ibPuzzlePause.performClick();
        a.ibPause_Dialog_Replay.performClick();
        idle(400);
        assertTrue(a.isFinishing());
        // Replay restarts the screen with its own Intent.
        assertEquals(a.getIntent(), shadowOf(a).getNextStartedActivity());

        start(0, 1, false);
        a.ibPuzzlePause.performClick();
        a.ibPause_Dialog_Back.performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void fewestFlipsAreKeptAndShownWhenTheLevelOpensAgain() throws Exception {
        // Level 1 stays locked until level 0 is finished.
        assertEquals(LevelDataBase.LevelState.LOCK, gv.objAppData.getLevelDataBase(0, 1).getLevelState());
        start(0, 0, false);
        Puzzle_MemoryCard2 x = pairs().get(0).get(0), y = pairs().get(1).get(0);
        tap(x);
        tap(y);
        idle(1000);
        matchAll();
        idle(1500);
        // One mismatch plus three pairs gives 4 flips, stored in the plain slot after the
        // semicolon, and finishing unlocks level 1.
        assertEquals(";4", gv.objAppData.GetCustPackLevelRec("p1", 0));
        assertEquals(LevelDataBase.LevelState.PLAY, gv.objAppData.getLevelDataBase(0, 1).getLevelState());

        start(0, 0, false);
        assertEquals(" / 4 (Best)", a.tvBestRecInfo.getText().toString());
        matchAll();
        idle(1500);
        // 3 flips beat 4, so the record becomes 3 and "New record!" shows. Flips equal to the
        // number of pairs earn 3 stars.
        assertEquals(";3", gv.objAppData.GetCustPackLevelRec("p1", 0));
        assertEquals("New record!", ((TextView) a.findViewById(R.id.tvCustRecord)).getText().toString());
        assertEquals(3, a.objPuzzle.Stars);
        // The preview slot is kept apart.
        start(0, 0, true);
        // A preview run reads only the slot before the semicolon, which is still empty.
        assertEquals("", a.tvBestRecInfo.getText().toString());
    }

    @Test
    public void inFallModeTheCardsAboveARemovedPairFallIntoItsPlace() throws Exception {
        start(1, 0, false);
        Puzzle_MemoryCard2[][] grid = a.objPuzzle.objCards;
        // 3 x 4 with 2 rows shown: the top rows wait above the board.
        // A bottom card whose mate is not the card right above it (the deal is random).
        Puzzle_MemoryCard2 bottom = null, above = null, mate = null;
        // Walks the bottom row, index 3, column by column until a card's mate is found and that
        // mate is not the card right above it.
        for (int col = 0; mate == null || mate == above; col++) {
            bottom = grid[3][col];
            above = grid[2][col];
            for (Puzzle_MemoryCard2 c : cards(Card_Type.Normal))
                if (c != bottom && c.CardName.equals(bottom.CardName)) mate = c;
        }
        assertTrue(above.CardView.getTop() < bottom.CardView.getTop());
        int bottomTop = bottom.CardView.getTop();
        tap(bottom);
        tap(mate);
        idle(1500);
        // In fall mode a removed card is GONE rather than INVISIBLE, so its column closes up.
        assertEquals(View.GONE, bottom.CardView.getVisibility());
        // The card that was above now stands where the removed one stood.
        assertEquals(bottomTop, above.CardView.getTop());
    }

    @Test
    public void traditionalChineseWordsKeepTheCharactersNotTheZhuyin() {
        assertEquals("襯衫", gv.objAppData.getPureCardText("tw", null, 0));
        assertEquals("T恤", gv.objAppData.getPureCardText("tw", null, 1));
    }
}
