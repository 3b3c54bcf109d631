/*
 * Checks the memory game's level screen, Game_Memory_Main. It pages between the two packs' pages
 * and checks what each shows, then checks how preview, language and a level tap feed the Intent
 * that opens Game_Memory_Play. Each case rebuilds the application state through TestApp.app() and
 * a new activity, and runs the main looper 500 ms before reading the gallery's selected page.
 */
package my.card.lib.activity;

import my.card.lib.TestApp;
import static my.card.lib.TestApp.idle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import my.card.lib.R;
import my.card.lib.app.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class MemoryLevelScreenTest extends TestApp {
    GlobalVariable gv;
    Game_Memory_Main a;

    @Before
    public void setUp() throws Exception {
        gv = TestApp.app();
        a = Robolectric.buildActivity(Game_Memory_Main.class).setup().get();
        idle(500);
    }


    /**
     * Always the gallery's currently selected page, so it is read again after every page change.
     */
    View page() {
        return a.mgyCustLevels.getSelectedView();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesShowEachPackWithItsLevels() {
        // The first page shows pack 1 of 2, the bomb pack: its fourth level slot is hidden and so
        // is its Prev button.
        assertEquals("1/2", text(page(), R.id.tvPackNo));
        View lv0 = page().findViewById(R.id.liLevel_0);
        assertEquals("3x2", text(lv0, R.id.tvLevelInfo));
        assertEquals("C1A", text(page().findViewById(R.id.liLevel_2), R.id.tvLevelInfo));
        assertEquals(View.INVISIBLE, page().findViewById(R.id.liLevel_3).getVisibility());
        assertEquals(View.VISIBLE, page().findViewById(R.id.ivPackIcon4).getVisibility());
        assertEquals(View.INVISIBLE, a.ib_Prev.getVisibility());

        a.ib_Next.performClick();
        // One second lets the gallery settle on the new selection before its page is read.
        idle(1000);
        assertEquals(1, a.mgyCustLevels.getSelectedItemPosition());
        assertEquals("2/2", text(page(), R.id.tvPackNo));
        assertEquals("3x4:2", text(page().findViewById(R.id.liLevel_0), R.id.tvLevelInfo));
        assertEquals(View.VISIBLE, page().findViewById(R.id.ivFall1).getVisibility());
        // The fall pack shows no third level slot, and Next hides on the last page.
        assertEquals(View.INVISIBLE, page().findViewById(R.id.liLevel_2).getVisibility());
        assertEquals(View.INVISIBLE, a.ib_Next.getVisibility());
        assertEquals(View.VISIBLE, a.ib_Prev.getVisibility());

        a.ib_Prev.performClick();
        idle(1000);
        assertEquals(0, a.mgyCustLevels.getSelectedItemPosition());
        // The bomb pack's page reused for the fall pack shows no bomb.
        View reused = a.GetPageView(page(), 1);
        // Rebinding the bomb pack's page as pack 1 must show the fall icon and drop the bomb icon,
        // so a recycled page carries nothing over.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.ivFall1).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.ivPackIcon4).getVisibility());
    }

    @Test
    public void aLevelOpensThePlayScreenOnceWithThePreviewAndLanguageChosen() {
        a.ibPreview.performClick();
        // One click turns preview off, which the started Intent's Preview extra of false confirms
        // below.
        assertEquals(R.drawable.preview_no, shadowOf(a.ibPreview.getDrawable()).getCreatedFromResId());

        a.flLang.performClick();
        ListView langs = ShadowDialog.getLatestDialog().findViewById(R.id.lvLangs);
        shadowOf(langs).performItemClick(1);
        // Row 1 of the language dialog stores "tw" in the app's settings and labels the language
        // button with that language's name.
        assertEquals("tw", gv.myDB.getString("SP_MEMORY_GAME_LANG_PATH", ""));
        assertEquals("繁體中文", a.tvLang.getText().toString());

        page().findViewById(R.id.liLevel_1).performClick();
        // Level slot 1 on page 0 gives PackIdx 0 and LevelPos 1, and this screen sets CustomMode
        // to true.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Game_Memory_Play.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("PackIdx", -1));
        assertEquals(1, i.getIntExtra("LevelPos", -1));
        assertFalse(i.getBooleanExtra("Preview", true));
        assertTrue(i.getBooleanExtra("CustomMode", false));
        assertEquals("tw", i.getStringExtra("LangPath"));
        // The single click starts the play screen once and nothing else.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
