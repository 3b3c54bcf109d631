/*
 * Robolectric tests for the sliding card menus `CardMenu4` and `CardMenu3`. They check the
 * reading-aid radio groups per language, the language picker dialog, the action buttons and the
 * panel's open state. Each test sets the language paths on `gv.objAppData` before building a menu,
 * because the menu picks which aids to show while it is built. Choices are checked against the
 * shared preferences file named by `R.string.cid`. The listener installed by `menu4()` records
 * every callback in `events`, so tests can check which events fired and in what order.
 */
package my.card.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import my.card.lib.R;
import my.card.lib.app.GlobalVariable;
import my.card.lib.ui.CardMenuDef.ShowMode;

@RunWith(RobolectricTestRunner.class)
public class CardMenuPanelTest {

    Activity activity;
    GlobalVariable gv;
    /**
     * Callback names in the order they fired; it starts empty in each test.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // A plain Activity hosts the menu; its application context is the app's `GlobalVariable`,
        // which holds the language settings.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gv = (GlobalVariable) activity.getApplicationContext();
    }

    /** Built as act_card2 builds it (the two-argument constructor), with the card's listener. */
    CardMenu4 menu4() {
        CardMenu4 menu = new CardMenu4(activity, null);
        // Each callback only records its name, so assertions can check both which events fired and
        // in what order.
        menu.setOnCardMenuChangeListener(new CardMenu4.OnCardMenuChangeListener() {
            public void onCardConfigChange() { events.add("config"); }
            public void onOpenMoreApp() { events.add("moreapp"); }
            public void onOpenCollection() { events.add("collection"); }
            public void onGoHome() { events.add("home"); }
            public void onRateUs() { events.add("rate"); }
        });
        // The menu is set as the content view so that clicks and layout run as they do on screen.
        activity.setContentView(menu);
        return menu;
    }

    /**
     * Both aid groups reuse the same button ids, so the button is looked up inside its group.
     */
    static RadioButton aid(View menu, int groupId, int buttonId) {
        return (RadioButton) menu.findViewById(groupId).findViewById(buttonId);
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences(activity.getString(R.string.cid), 0);
    }

    @Test
    public void readingAidChoiceIsStoredReportedAndRestored() {
        gv.objAppData.setFirstLangPath("tw");
        gv.objAppData.setSecLangPath("ja");
        CardMenu4 menu = menu4();
        // Traditional Chinese offers zhuyin; the saved default (Phonetic) is checked without an event.
        assertEquals(View.VISIBLE, aid(menu, R.id.llLangAid1, R.id.rbLangAid1).getVisibility());
        assertTrue(aid(menu, R.id.llLangAid1, R.id.rbLangAid1).isChecked());
        // Japanese offers only romaji ("a") or none.
        assertEquals(View.GONE, aid(menu, R.id.llLangAid2, R.id.rbLangAid1).getVisibility());
        assertEquals("a", aid(menu, R.id.llLangAid2, R.id.rbLangAid2).getText().toString());
        assertTrue(events.isEmpty());

        // Each aid change stores its choice and fires one config event.
        aid(menu, R.id.llLangAid1, R.id.rbLangAid2).performClick();
        aid(menu, R.id.llLangAid2, R.id.rbLangAid3).performClick();
        assertEquals(ShowMode.PinYin, menu.showMode_LangTW1);
        assertEquals(ShowMode.None, menu.showMode_LangJA2);
        assertEquals(2, events.size());
        assertEquals(ShowMode.PinYin.ordinal(), prefs().getInt(CardMenu4.PREF_CARD_MENU_TW_TEXT_EXTRA1, -1));
        assertEquals(ShowMode.None.ordinal(), prefs().getInt(CardMenu4.PREF_CARD_MENU_JA_TEXT_EXTRA, -1));

        // A second menu built on the same preferences restores both choices.
        CardMenu4 again = menu4();
        assertEquals(ShowMode.PinYin, again.showMode_LangTW1);
        assertTrue(aid(again, R.id.llLangAid1, R.id.rbLangAid2).isChecked());
        assertTrue(aid(again, R.id.llLangAid2, R.id.rbLangAid3).isChecked());
    }

    @Test
    public void secondLanguageNoneFromTheDialogHidesItsAid() {
        gv.objAppData.setSecLangPath("cn");
        CardMenu4 menu = menu4();
        // With only the second language set, the first aid group is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.llLangAid1).getVisibility());  // English
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llLangAid2).getVisibility());

        menu.findViewById(R.id.llSecLang).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        ListView lv = dlg.findViewById(R.id.lvLangs);
        // Item 0 of the language list is "no language": it empties the path and shows the
        // PickEmptyLang text.
        shadowOf(lv).performItemClick(0);
        assertEquals("", gv.objAppData.getSecLangPath());
        assertEquals(activity.getString(R.string.PickEmptyLang), ((AutofitTextView) menu.findViewById(R.id.tvLang2)).getText().toString());
        assertEquals("config", events.get(0));
        dlg.findViewById(R.id.ivDlg_Close).performClick();
        shadowOf(Looper.getMainLooper()).idle();  // the cancel message reports onClosed
        assertEquals(View.GONE, menu.findViewById(R.id.llLangAid2).getVisibility());
    }

    @Test
    public void buttonsFireTheirEventsAndMoreAppsWaitsASecond() {
        CardMenu4 menu = menu4();
        menu.ibtnCollection.performClick();
        menu.ibtnGoHome.performClick();
        menu.ibtnRateUs.performClick();
        menu.ibtnMoreApp.performClick();
        assertEquals("[collection, home, rate, moreapp]", events.toString());
        assertFalse(menu.ibtnMoreApp.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(menu.ibtnMoreApp.isEnabled());
    }

    @Test
    public void panelOpensAndClosesWithAndWithoutSliding() {
        CardMenu4 menu = menu4();
        SlidingPanel panel = menu.mainPanel;
        View content = menu.findViewById(R.id.panelContent);
        assertFalse(panel.isOpen());
        assertEquals(View.GONE, content.getVisibility());

        // With the second argument false, the panel opens and its content shows at once.
        panel.setOpen(true, false);
        assertTrue(panel.isOpen());
        assertEquals(View.VISIBLE, content.getVisibility());

        // With the second argument true, the content is hidden only after the slide, so the looper
        // runs 500 ms before the check.
        panel.setOpen(false, true);
        assertFalse(panel.isOpen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, content.getVisibility());

        // Clicking the handle opens the closed panel.
        panel.getHandle().performClick();
        assertTrue(panel.isOpen());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void cardMenu3OffersNoZhuyinForSimplifiedChinese() {
        gv.objAppData.setFirstLangPath("cn");
        gv.objAppData.setSecLangPath("ja");
        CardMenu3 menu = new CardMenu3(activity, null);
        assertEquals(View.GONE, aid(menu, R.id.llLangAid1, R.id.rbLangAid1).getVisibility());
        assertTrue(aid(menu, R.id.llLangAid1, R.id.rbLangAid2).isChecked());
        assertEquals(View.GONE, menu.findViewById(R.id.llLangAid2).getVisibility());  // no aid for Japanese here

        aid(menu, R.id.llLangAid1, R.id.rbLangAid3).performClick();
        assertEquals(ShowMode.None, menu.showMode_LangCN1);
        assertEquals(ShowMode.None.ordinal(), prefs().getInt(CardMenu3.PREF_CARD_MENU_CN_TEXT_EXTRA1, -1));
    }
}
