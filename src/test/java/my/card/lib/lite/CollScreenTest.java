/*
 * Tests the collection grid Coll_A1 on the c16 cards. setUp points the application at the c16 card
 * array with a fresh VM_Card2. It also installs a media-info provider that records each DataSource
 * the shadow MediaPlayer prepares and gives each one 500 ms, so tests can tell which speech file
 * played. Grid cells are reached by adapter position through cell. The cases are plain taps that
 * speak, long presses that open a card, the card-menu mode that returns a pick, visual-memory
 * progress, and a locked card.
 */
package my.card.lib.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import clothes.kids.edu.Coll_A1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import my.card.lib.StandInServer;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class CollScreenTest {

    GlobalVariable gv;
    /**
     * Each media source prepared during a test, in order; empty means nothing spoke.
     */
    final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        gv.Cards_Data_Array_ResId = clothes.kids.edu.R.array.cards_data_c16;
        gv.vm_card = new VM_Card2(gv);
        // Asset file descriptors have no path, so the transform turns one into a key from its
        // offset. The expected DataSource in the tap test is built the same way, so both compare
        // equal for the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    Coll_A1 start(Intent intent) {
        Coll_A1 a = Robolectric.buildActivity(Coll_A1.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    View cell(Coll_A1 a, int pos) {
        // A GridView's children are only its visible cells, so an adapter position becomes a child
        // index by subtracting the first visible position.
        return a.gvCards.getChildAt(pos - a.gvCards.getFirstVisiblePosition());
    }

    @Test
    public void gridTapSpeaksAndBouncesLongPressOpensCard() throws Exception {
        Coll_A1 a = start(new Intent());
        int n = gv.objAppData.getTotalCardsCount(null);
        assertTrue(n > 3);
        assertEquals(n, a.gvCards.getAdapter().getCount());
        // Outside visual memory the title is "x" followed by the card count, and the progress ring
        // is hidden.
        assertEquals("x" + n, ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cpbCardPer).getVisibility());

        View v = cell(a, 3);
        a.gvCards.performItemClick(v, 3, 3);
        // The expected file for position 3 is category, first-language folder, then card name plus
        // .mp3, matching the last source played.
        String path = "c16/" + gv.objAppData.getFirstLangPath() + "/" + gv.objAppData.getCardName(null, 3, true) + ".mp3";
        AssetFileDescriptor afd = gv.getAssets().openFd(path);
        assertEquals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), played.get(played.size() - 1));
        // A plain tap gives the cell an animation and opens no screen.
        assertNotNull(v.getAnimation());
        assertNull(shadowOf(a).getNextStartedActivity());

        View v5 = cell(a, 5);
        a.gvCards.getOnItemLongClickListener().onItemLongClick(a.gvCards, v5, 5, 5);
        Intent next = shadowOf(a).getNextStartedActivity();
        // A long press opens Card_B at PageNo 5 and leaves the collection open underneath.
        assertEquals("clothes.kids.edu.Card_B", next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("PageNo", -1));
        assertFalse(a.isFinishing());
    }

    @Test
    public void fromCardMenuChosenCardIsReturned() {
        // With FROM set to CARD_MENU a long press returns the position as CardNo with RESULT_OK,
        // finishes, and starts nothing.
        Coll_A1 a = start(new Intent().putExtra("FROM", "CARD_MENU"));
        a.gvCards.getOnItemLongClickListener().onItemLongClick(a.gvCards, cell(a, 4), 4, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("CardNo", -1));
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void closeButtonClosesTheScreen() {
        Coll_A1 a = start(new Intent());
        a.findViewById(R.id.ibCollClose).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void visualMemoryShowsProgressAndOpensUnfinishedCardOnTap() {
        // Setting all three keys (both speech taps and the puzzle) finishes card 0 for visual
        // memory. With one of n cards done the title reads "1/n" and the percentage is 100 / n
        // rounded: 5% for 20 cards.
        gv.vm_card.card_mode = VM_Card2.CardMode.VisualMemory;
        String name = gv.objAppData.getCardName(null, 0, true);
        for (String key : new String[]{VM_Card2.ClickSpeech1, VM_Card2.ClickSpeech2, VM_Card2.FinishPuzzle})
            gv.vm_card.SetCardKeyValue(name, key, true);
        Coll_A1 a = start(new Intent());
        int n = gv.objAppData.getTotalCardsCount(null);
        assertEquals("1/" + n, ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(Math.round(100f / n) + "%", ((TextView) a.findViewById(R.id.tvTitle2)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cpbCardPer).getVisibility());

        a.gvCards.performItemClick(cell(a, 0), 0, 0);   // finished: speaks
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(1, played.size());
        a.gvCards.performItemClick(cell(a, 1), 1, 1);   // unfinished: opens
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("PageNo", -1));
        assertEquals(1, played.size());
    }

    @Test
    public void lockedCardOffersProVersionInsteadOfSpeaking() throws Exception {
        // The served config is awaited before apply, so the lock line is applied after it.
        StandInServer.ensureRunning();
        for (int i = 0; i < 100 && !gv.mConfigManager.LoadRemoteSuccessed; i++) Thread.sleep(50);
        Method apply = ConfigManager.class.getDeclaredMethod("apply", String.class);
        apply.setAccessible(true);
        apply.invoke(gv.mConfigManager, "lock_cards_idx=2");
        gv.objPromoMgr = new my.card.lib.lite.common.Promo_Manager(gv);   // the singleton may hold an earlier test's app
        Coll_A1 a = start(new Intent());
        View locked = cell(a, 2);
        // A locked cell has no ivObjectSamll view.
        assertNull(locked.findViewById(R.id.ivObjectSamll));
        a.gvCards.performItemClick(locked, 2, 2);
        // Tapping the locked cell shows a dialog instead of speaking or opening a card.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(played.isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
