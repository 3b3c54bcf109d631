/*
 * Exercises the lite Card activity, opened with a PageNo extra, on a 360x640 dp xhdpi screen. It
 * uses the TestApp base, whose app() supplies the lite GlobalVariable. Each test opens the screen
 * through open and acts as a user would: buttons, touch drags sent to the decor view, the card
 * menu and the palette dialog. After each action the test waits with TestApp.idle so posted and
 * timed work can run. The helpers read the title counter, the resource behind a button's drawable
 * and the visible text of a view tree, and results are checked both on screen and in gv's stored
 * state.
 */
package my.card.lib.lite;

import my.card.lib.TestApp;
import static my.card.lib.TestApp.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdView;

import my.card.lib.common.ConfigManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.common.AD_Manager3;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.ui.CNText;
import my.card.lib.ui.JAText;
import my.card.lib.ui.TWText;

/** The card screen as the app opens it (lite.Card with the "PageNo" extra). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardScreenTest extends TestApp {
    GlobalVariable gv;

    @Before
    public void setUp() throws Exception {
        gv = TestApp.app();
    }

    /**
     * setup runs create, start and resume, and the 2000 ms idle lets the first card be drawn
     * before callers read it.
     */
    ActivityController<Card> open(int page) {
        Intent i = new Intent(gv, Card.class).putExtra("PageNo", page);
        ActivityController<Card> ctl = Robolectric.buildActivity(Card.class, i).setup();
        idle(2000);
        return ctl;
    }


    /**
     * Reads tvTitleCardNo, which holds a 1-based counter such as "3/20", or the MoreApps string on
     * the promo page.
     */
    static String title(Card c) {
        return ((TextView) c.findViewById(R.id.tvTitleCardNo)).getText().toString();
    }

    /**
     * Gives the resource ID the drawable was created from, so a test can tell which icon a button
     * shows.
     */
    static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** A finger drag across the card, sent to the window as a touch screen would. */
    static void swipe(Card c, float dxRatio) {
        View g = c.gallery;
        int[] at = new int[2];
        g.getLocationInWindow(at);
        // The drag starts at the gallery's centre in window coordinates and moves by dxRatio of
        // its width; for a gallery 720 px wide, -0.8 is a 576 px drag to the left.
        float y = at[1] + g.getHeight() / 2f, x0 = at[0] + g.getWidth() / 2f, dx = g.getWidth() * dxRatio;
        View root = c.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Five MOVE events 20 ms apart give the gallery a drag with intermediate positions instead
        // of a single jump, and the UP at 120 ms ends on the last point.
        for (int k = 1; k <= 5; k++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x0 + dx * k / 5, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x0 + dx, y, 0));
        // Lets the card change settle before the caller reads the title.
        idle(1500);
    }

    /**
     * Joins the text of every visible TextView under v in child order, each followed by a space.
     * Hidden TextViews and hidden groups add nothing, which is why the expected strings end in a
     * space and leave out aids that are switched off.
     */
    static String texts(View v) {
        if (v instanceof TextView)
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() + " " : "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Collects, depth first in child order, every ImageView with a click listener; the palette
     * tests rely on this order to pick a swatch by index and to find the line-style row as the
     * last entry.
     */
    static List<ImageView> clickableImages(View v, List<ImageView> out) {
        if (v instanceof ImageView && v.hasOnClickListeners())
            out.add((ImageView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                clickableImages(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void browseTurnsWrapsJumpsToStartAndRemembersTheCard() {
        ActivityController<Card> ctl = open(0);
        Card c = ctl.get();
        assertEquals("1/20", title(c));
        // Next, a left drag and a right drag each move exactly one card.
        c.ibtnNext.performClick();
        idle(1500);
        assertEquals("2/20", title(c));
        swipe(c, -0.8f);
        assertEquals("3/20", title(c));
        swipe(c, 0.8f);
        assertEquals("2/20", title(c));
        c.ibtnPrev.performClick();
        idle(1500);
        assertEquals("1/20", title(c));
        // On the first card the back-to-start button stays hidden.
        assertEquals(View.INVISIBLE, c.ivBackToStart.getVisibility());
        // The ends wrap: back from the first card to the last, on from the last to the first.
        c.ibtnPrev.performClick();
        idle(1500);
        assertEquals("20/20", title(c));
        // On the last card Next shows the restart icon, and tapping it wraps to 1/20.
        assertEquals(clothes.kids.edu.R.drawable.restart, icon(c.ibtnNext));
        c.ibtnNext.performClick();
        idle(1500);
        assertEquals("1/20", title(c));
        for (int k = 0; k < 4; k++) {
            c.ibtnNext.performClick();
            idle(1500);
        }
        assertEquals("5/20", title(c));
        // From 5/20, back-to-start returns straight to the first card.
        c.ivBackToStart.performClick();
        idle(1500);
        assertEquals("1/20", title(c));
        c.ibtnNext.performClick();
        idle(1500);
        c.ibtnNext.performClick();
        idle(1500);
        // Pausing and stopping saves the 0-based index; two Next taps from 1/20 leave index 2,
        // which reopens as 3/20.
        ctl.pause().stop();
        int saved = gv.objAppData.RestoreCurrCardIdx(VM_Card2.CardMode.Normal);
        assertEquals(2, saved);
        assertEquals("3/20", title(open(saved).get()));
    }

    @Test
    public void speechPlaysBothLanguagesShowsStopAndCountsTaps() {
        Card c = open(1).get();
        int before = gv.ClickSpeechCount;
        c.ibtnCardSpeech1.performClick();
        // The speech path is category, language folder, then card name plus .mp3: card 1 is
        // tshirt, under en for the first language and tw for the second.
        assertEquals("c16/en/tshirt.mp3", c.GetSpeech1FilePath(1));
        // While playing, the button shows its stop icon; after idle(700) playback has ended and
        // the speech icon is back.
        assertTrue(c.mpSpeech1.isPlaying());
        assertEquals(clothes.kids.edu.R.drawable.stop_b, icon(c.ibtnCardSpeech1));
        idle(700);
        assertFalse(c.mpSpeech1.isPlaying());
        assertEquals(clothes.kids.edu.R.drawable.speech_b, icon(c.ibtnCardSpeech1));

        c.ibtnCardSpeech2.performClick();
        assertEquals("c16/tw/tshirt.mp3", c.GetSpeech2FilePath(1));
        assertTrue(c.mpSpeech2.isPlaying());
        assertEquals(clothes.kids.edu.R.drawable.stop_o, icon(c.ibtnCardSpeech2));
        idle(700);
        assertEquals(clothes.kids.edu.R.drawable.speech_o, icon(c.ibtnCardSpeech2));

        // Each tap adds one to ClickSpeechCount, both in memory and in the category's preferences.
        assertEquals(before + 2, gv.ClickSpeechCount);
        assertEquals(before + 2, gv.getSharedPreferences(gv.CateID, 0).getInt("ClickSpeechCount", 0));
    }

    @Test
    public void wordsShowEachLanguageWithTheReadingAidTheMenuChooses() {
        Card c = open(0).get();
        View card = c.gallery.getSelectedView();
        // The default first language shows its word with no aid, and the second word is a TWText
        // whose visible children interleave each character with its zhuyin.
        assertEquals("Shirt ", texts(card.findViewById(R.id.llFirstWord)));
        ViewGroup second = card.findViewById(R.id.llSecondWord);
        assertTrue(second.getChildAt(1) instanceof TWText);
        assertEquals("襯 ㄔ\nㄣˋ 衫 ㄕ\nㄢ ", texts(second));

        // The card menu's aid row for language 2: pinyin, then none.
        ViewGroup aid2 = c.myCardMenu.findViewById(R.id.llLangAid2);
        ((RadioButton) aid2.findViewById(R.id.rbLangAid2)).performClick();
        idle(500);
        // Aid 2 on the second-language row switches to pinyin and aid 3 to no aid; the selected
        // card is looked up again after each change because it is redrawn.
        assertEquals("chèn 襯 shān 衫 ", texts(c.gallery.getSelectedView().findViewById(R.id.llSecondWord)));
        ((RadioButton) aid2.findViewById(R.id.rbLangAid3)).performClick();
        idle(500);
        assertEquals("襯 衫 ", texts(c.gallery.getSelectedView().findViewById(R.id.llSecondWord)));

        // Simplified Chinese and Japanese as the languages, each with its aid.
        gv.objAppData.setFirstLangPath("cn");
        gv.objAppData.setSecLangPath("ja");
        // Setting the language paths on objAppData and reopening the screen is enough for the card
        // to build CNText and JAText word rows.
        c = open(0).get();
        card = c.gallery.getSelectedView();
        assertTrue(((ViewGroup) card.findViewById(R.id.llFirstWord)).getChildAt(1) instanceof CNText);
        assertEquals("chèn 衬 shān 衫 ", texts(card.findViewById(R.id.llFirstWord)));
        assertTrue(((ViewGroup) card.findViewById(R.id.llSecondWord)).getChildAt(1) instanceof JAText);
        assertEquals("sh シ a ャ tsu ツ ", texts(card.findViewById(R.id.llSecondWord)));
        ((RadioButton) c.myCardMenu.findViewById(R.id.llLangAid2).findViewById(R.id.rbLangAid3)).performClick();
        idle(500);
        // With aid 3 the Japanese word shows only its kana.
        assertEquals("シャツ ", texts(c.gallery.getSelectedView().findViewById(R.id.llSecondWord)));
    }

    @Test
    public void cardMenuOpensPicksLanguagesAndGoesHome() {
        Card c = open(0).get();
        c.ibtnMenu.performClick();
        idle(500);
        // Opening the menu opens mainPanel and swaps the menu button to its close icon.
        assertTrue(c.myCardMenu.mainPanel.isOpen());
        assertEquals(clothes.kids.edu.R.drawable.menu_white_close, icon(c.ibtnMenu));

        // Language 1: Simplified Chinese.
        c.myCardMenu.findViewById(R.id.llFirstLang).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ListView langs = dlg.findViewById(R.id.lvLangs);
        shadowOf(langs).populateItems();
        // populateItems makes the shadow ListView create its rows so getChildAt has a view to
        // click; row 2 is the entry whose path is cn.
        langs.performItemClick(langs.getChildAt(2), 2, 0);
        idle(500);
        assertEquals("cn", gv.objAppData.getFirstLangPath());
        assertTrue(((ViewGroup) c.gallery.getSelectedView().findViewById(R.id.llFirstWord)).getChildAt(1) instanceof CNText);

        // Language 2: none, which hides speech 2 and the second word.
        c.myCardMenu.findViewById(R.id.llSecLang).performClick();
        langs = ShadowDialog.getLatestDialog().findViewById(R.id.lvLangs);
        shadowOf(langs).populateItems();
        langs.performItemClick(langs.getChildAt(0), 0, 0);
        idle(500);
        // Row 0 of the second list stores an empty path, which means no second language: the
        // second speech button and the second word become GONE.
        assertEquals("", gv.objAppData.getSecLangPath());
        assertEquals(View.GONE, c.ibtnCardSpeech2.getVisibility());
        assertEquals(View.GONE, c.gallery.getSelectedView().findViewById(R.id.llSecondWord).getVisibility());

        c.ibtnMenu.performClick();
        idle(500);
        assertFalse(c.myCardMenu.mainPanel.isOpen());

        // Rate: without the smart-rating flag it goes to the store.
        c.myCardMenu.ibtnRateUs.performClick();
        Intent rate = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().contains(gv.getPackageName()));

        // Collection: the card picked there comes back as the result of request 2.
        c.myCardMenu.ibtnCollection.performClick();
        // Robolectric does not run the started collection screen, so the test delivers its result
        // directly: CardNo 7 is a 0-based index and shows as 8/20.
        c.onActivityResult(c.COLLECTION_CLICK_REQUEST, android.app.Activity.RESULT_OK, new Intent().putExtra("CardNo", 7));
        idle(1500);
        assertEquals("8/20", title(c));

        c.myCardMenu.ibtnGoHome.performClick();
        // Go home finishes the card screen.
        assertTrue(c.isFinishing());
    }

    /**
     * Taps the palette button and returns the AlertDialog inside the DialogFragment that Card
     * registers under the tag ColorPickerDialog.
     */
    static AlertDialog palette(Card c) {
        c.ibtnPalette.performClick();
        idle(500);
        return (AlertDialog) ((DialogFragment) c.getFragmentManager().findFragmentByTag("ColorPickerDialog")).getDialog();
    }

    @Test
    public void penDrawsWithTheColourAndLineStyleChosenInThePalette() {
        Card c = open(0).get();
        c.ibtnPen.performClick();
        idle(600);
        assertTrue(c.myDrawView.isEnabled());
        assertEquals(clothes.kids.edu.R.drawable.pen_on2, icon(c.ibtnPen));
        assertEquals(View.VISIBLE, c.ibtnPalette.getVisibility());
        // While drawing, a drag draws instead of turning the card.
        swipe(c, -0.8f);
        assertEquals("1/20", title(c));

        // Cancel keeps the pen as it was and stores nothing.
        int indigo = c.getResources().getColor(R.color.md_indigo_500);
        // The pen starts in md_indigo_500. Swatch 4 picked and then cancelled leaves it unchanged,
        // and the -999 default proves that no DrawView_PaintColor key was written.
        assertEquals(indigo, c.myDrawView.getPaintColor());
        AlertDialog dlg = palette(c);
        clickableImages(dlg.getWindow().getDecorView(), new ArrayList<ImageView>()).get(4).performClick();
        dlg.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertEquals(indigo, c.myDrawView.getPaintColor());
        assertEquals(-999, gv.myDB.getInt("DrawView_PaintColor", -999));

        dlg = palette(c);
        List<ImageView> views = clickableImages(dlg.getWindow().getDecorView(), new ArrayList<ImageView>());
        // One image for each entry of drawview_paint_colors, plus one for the line-style row,
        // which comes last.
        assertEquals(c.getResources().getIntArray(R.array.drawview_paint_colors).length + 1, views.size());
        views.get(0).performClick(); // red
        views = clickableImages(dlg.getWindow().getDecorView(), new ArrayList<ImageView>());
        views.get(views.size() - 1).performClick(); // the line-style row
        ListView lines = ShadowDialog.getLatestDialog().findViewById(R.id.lvLineStyle);
        shadowOf(lines).populateItems();
        // There are four line styles. Picking index 3 and confirming with OK stores that index
        // under DrawView_LineStyle and the swatch colour under DrawView_PaintColor.
        assertEquals(4, lines.getCount());
        lines.performItemClick(lines.getChildAt(3), 3, 0);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);

        assertEquals(0xFFF44336, c.myDrawView.getPaintColor());
        assertEquals(0xFFF44336, gv.myDB.getInt("DrawView_PaintColor", 0));
        assertEquals(3, gv.myDB.getInt("DrawView_LineStyle", -1));

        // Pen off stops drawing so drags turn cards again; pen on draws with the stored choice.
        c.ibtnPen.performClick();
        idle(600);
        assertFalse(c.myDrawView.isEnabled());
        swipe(c, -0.8f);
        assertEquals("2/20", title(c));
        // Clearing the view's colour to 0 before turning the pen on shows that pen-on reloads the
        // stored colour rather than keeping the view's own.
        c.myDrawView.setPaintColor(0);
        c.ibtnPen.performClick();
        assertEquals(0xFFF44336, c.myDrawView.getPaintColor());
    }

    @Test
    public void promoPageAndMoreAppsListThePublishersAppsWhenTheConfigAllows() throws Exception {
        // The home screen loads the app bar from the stand-in server, whose config shows it.
        Robolectric.buildActivity(Main.class).setup();
        // Polls up to 100 times, sleeping and idling 50 ms each round, until both the app bar and
        // the remote config report success.
        for (int k = 0; k < 100 && !(gv.myAppBar.LoadSuccessed && gv.mConfigManager.LoadRemoteSuccessed); k++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(gv.myAppBar.LoadSuccessed);
        Card c = open(0).get();
        // With the bar loaded the gallery holds 21 pages, the 20 cards plus a promo page at the
        // end, while the counter still counts /20.
        assertEquals(21, c.gallery.getCount());
        assertEquals("1/20", title(c));
        assertEquals(View.VISIBLE, c.myCardMenu.ibtnMoreApp.getVisibility());

        // Back from the first card to the last page: the promo page.
        c.ibtnPrev.performClick();
        idle(1500);
        assertEquals(c.getString(R.string.MoreApps), title(c));
        // On the promo page speech 1 is INVISIBLE and the pen GONE.
        assertEquals(View.INVISIBLE, c.ibtnCardSpeech1.getVisibility());
        assertEquals(View.GONE, c.ibtnPen.getVisibility());
        GridView apps = c.gallery.getSelectedView().findViewById(R.id.mgvMyApps);
        assertEquals(gv.myAppBar.alObjs_ORG_ALL.size(), apps.getAdapter().getCount());
        assertTrue(apps.getAdapter().getCount() > 0);
        // The grid must be tall enough for every row at three per row: (count + 2) / 3 is count /
        // 3 rounded up, so 4 apps need 2 rows.
        assertTrue(apps.getHeight() >= apps.getChildAt(0).getHeight() * ((apps.getCount() + 2) / 3));

        c.myCardMenu.ibtnMoreApp.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gvMyApps));

        // A stored page on the promo page reopens on the first card.
        assertEquals("1/20", title(open(20).get()));
    }

    @Test
    public void aCardFinishedInThePuzzlePlaysItsFinishEffectOnReturn() throws Exception {
        ActivityController<Card> ctl = open(3);
        Card c = ctl.get();
        c.ibtnPuzzle.performClick();
        idle(600);
        // Starting the puzzle hides the card behind llCardHide.
        assertEquals(View.VISIBLE, c.llCardHide.getVisibility());
        ctl.pause().stop();
        // The puzzle screen reports the finished card as Puzzle does.
        gv.PuzzleFinish_CardIDX = 3;
        gv.PuzzleFinish = true;
        // Restart, start and resume let Card see PuzzleFinish. It then plays finish_2 through
        // vm_card's SoundPool, clears the flag and shows the card again.
        ctl.restart().start().resume();
        idle(500);
        // soundPool is private on VM_Card2, so it is read by reflection to ask the shadow which
        // resources were played.
        Field pool = VM_Card2.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(gv.vm_card)).wasResourcePlayed(clothes.kids.edu.R.raw.finish_2));
        assertFalse(gv.PuzzleFinish);
        assertEquals(View.INVISIBLE, c.llCardHide.getVisibility());
    }

    @Test
    public void aBannerWhoseTwoIdsAreTheSameIsNotRebuiltWhenItFails() throws Exception {
        Card c = open(0).get();
        // apply is private on ConfigManager; calling it with one setting line turns on the banner
        // flags without any server.
        Method apply = ConfigManager.class.getDeclaredMethod("apply", String.class);
        apply.setAccessible(true);
        apply.invoke(gv.mConfigManager, "ad_banner_on_off_flag_v2=Y;Y;Y;Y;Y");
        AD_Manager3 ad = new AD_Manager3(c);
        ad.InitBannerAD();
        ad.RequestBannerAd();
        AdView banner = ad.AdView_AdMob;
        assertNotNull(banner);
        // The load fails while the screen is paused; a fallback would rebuild it on resume.
        ad.onPause();
        idle(100);
        ad.onResume(c);
        // The same AdView instance after resume shows that the banner was kept, not rebuilt.
        assertSame(banner, ad.AdView_AdMob);
    }
}
