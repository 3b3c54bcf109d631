/*
 * Drives the CardsList dialog on a plain Robolectric activity after pointing the application at
 * the c16 card array with a fresh VM_Card2. The test opens the list and runs the main looper so
 * the grid lays out. It then checks one grid cell per card entry, that a tapped cell reaches the
 * listener with its position, and that tapping the main-menu view dismisses the dialog.
 */
package my.card.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.common.VM_Card2;

@RunWith(RobolectricTestRunner.class)
public class CardsListDialogTest {

    @Test
    public void opensAsGridOfCardsAndReportsPick() {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        // These are set before CardsList is made so the grid is built from the c16 cards that the
        // count below is taken from.
        gv.Cards_Data_Array_ResId = clothes.kids.edu.R.array.cards_data_c16;
        gv.vm_card = new VM_Card2(gv);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        CardsList list = new CardsList(host);
        final List<Integer> picks = new ArrayList<>();
        list.setOnItemClickListener(new CardsList.OnItemClickListener() {
            public void onItemClick(int Position) { picks.add(Position); }
        });
        list.ShowDialog();
        // Idling the main looper lets the dialog show and the GridView create its child views;
        // before that getChildAt(2) would have nothing to return.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(list.mDialog, ShadowDialog.getLatestDialog());
        assertTrue(list.mDialog.isShowing());
        int n = host.getResources().getStringArray(gv.Cards_Data_Array_ResId).length;
        assertEquals(n, list.gvCards.getAdapter().getCount());
        assertTrue(list.gvCards.getChildCount() > 0);

        // Position 2 is passed as both position and id, and the listener records only the
        // position.
        list.gvCards.performItemClick(list.gvCards.getChildAt(2), 2, 2);
        assertEquals(List.of(2), picks);

        list.mDialog.findViewById(R.id.llMainMenu).performClick();
        assertFalse(list.mDialog.isShowing());
    }
}
