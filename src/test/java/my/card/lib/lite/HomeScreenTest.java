/*
 * Tests the lite Main home screen through the TestApp base. Each test first waits in setUp for the
 * remote config, whose values drive the app bar, rating and update features. Helpers start Main
 * and idle, optionally wait for the app bar, open the menu dialog, reach SoundManager's private
 * SoundPool, and read an intent's data URI. Tests cover start-up, the menu's sound, language,
 * share, rate, update and more-apps items, the app bar and its promotion list, the quit dialog,
 * the offline ad warning and the clearing of visual-memory progress.
 */
package my.card.lib.lite;

import my.card.lib.TestApp;
import static my.card.lib.TestApp.idle;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import my.card.lib.R;
import my.card.lib.common.MyAppCompatActivity;
import my.card.lib.common.SoundManager;
import my.card.lib.myappbar.MyAppBar;
import my.card.lib.lite.app.GlobalVariable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (lite Main, what Main_A extends), its menu, dialogs, app bar and promotions. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends TestApp {
    GlobalVariable gv;
    /**
     * The category's preferences, where tests seed the counts and dates that Main reads at start.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        gv = TestApp.app();
        prefs = gv.getSharedPreferences(gv.CateID, 0);
        // Tests that need the no-config path clear LoadRemoteSuccessed after this wait, before
        // starting Main.
        waitFor(() -> gv.mConfigManager.LoadRemoteSuccessed);
    }


    /**
     * Polls cond up to 100 times, sleeping 50 ms and idling 50 ms each round, so about five
     * seconds at most, then asserts it so that a timeout fails the test.
     */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(cond.getAsBoolean());
    }

    Main start() {
        Main m = Robolectric.buildActivity(Main.class).setup().get();
        idle(1000);
        return m;
    }

    /** Starts the home screen and waits for the app bar to load from the stand-in server. */
    Main startWithBar() throws Exception {
        Main m = start();
        waitFor(() -> gv.myAppBar.LoadSuccessed);
        idle(100);
        return m;
    }

    /**
     * The menu button shows a dialog, and the latest dialog is that menu.
     */
    Dialog openMenu(Main m) {
        m.ibtnMenu.performClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * soundPool is private on SoundManager, so reflection reads it for the shadow's
     * played-resource checks.
     */
    SoundPool effects() throws Exception {
        Field f = SoundManager.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(gv.mSoundManager);
    }

    /**
     * Returns null for an intent with no data, such as a launch intent.
     */
    static String uri(Intent i) {
        return i.getData() == null ? null : i.getData().toString();
    }

    @Test
    public void startsWithVersionPageInfoSoundAndSlideIn() throws Exception {
        // Only create is run at first, so the buttons can be seen disabled until start; the start
        // sound and slide-in animations are checked after resume and visible.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).create();
        Main m = c.get();
        assertFalse(m.btnMain.isEnabled());
        assertFalse(m.btnQuiz.isEnabled());
        c.start();
        idle(1000);
        assertTrue(m.btnMain.isEnabled());
        assertTrue(m.btnQuiz.isEnabled());
        c.resume().visible();
        idle(100);
        assertTrue(shadowOf(effects()).wasResourcePlayed(clothes.kids.edu.R.raw.snd_app_start));
        assertEquals("Ver 4.81", ((TextView) m.findViewById(R.id.tvAppVersion)).getText().toString());
        int n = gv.objAppData.getTotalCardsCount(null);
        assertEquals(20, n);
        assertEquals("1/" + n, m.tvPageInfo.getText().toString());
        assertSame(m.aSlideInLeft, m.btnMain.getAnimation());
        assertSame(m.aSlideInLeft, m.ibtnMenu.getAnimation());
        assertSame(m.aSlideInUp, m.clLogo.getAnimation());
        // The seek bar is 0-based: progress 4 shows "5/n".
        m.sbPages.setProgress(4);
        assertEquals("5/" + n, m.tvPageInfo.getText().toString());
    }

    @Test
    public void menuSoundToggleSwapsIconAndSilencesEffects() throws Exception {
        Main m = start();
        ImageButton sound = openMenu(m).findViewById(R.id.ibtnSoundEffect);
        assertEquals(R.drawable.sound_effect_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // The played history is cleared so the checks below see only what the toggle plays: muting
        // plays no press sound, and unmuting plays it.
        shadowOf(effects()).clearPlayed();
        sound.performClick();
        assertTrue(gv.mSoundManager.isSoundTurnedOff);
        assertEquals(R.drawable.sound_effect_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertFalse(shadowOf(effects()).wasResourcePlayed(clothes.kids.edu.R.raw.snd_press_btn));
        sound.performClick();
        assertFalse(gv.mSoundManager.isSoundTurnedOff);
        assertEquals(R.drawable.sound_effect_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(effects()).wasResourcePlayed(clothes.kids.edu.R.raw.snd_press_btn));
    }

    @Test
    public void menuLanguageSwitchesStringsAndReloadsHome() throws Exception {
        Main m = start();
        Dialog menu = openMenu(m);
        ((Spinner) menu.findViewById(R.id.spOptionsLanguage)).setSelection(1);
        idle(100);
        // Selecting index 1 stores zh under LangCode in LangLib and replaces the menu with a new
        // dialog in that language.
        Dialog zhMenu = ShadowDialog.getLatestDialog();
        assertNotSame(menu, zhMenu);
        assertFalse(menu.isShowing());
        assertEquals("中文", ((TextView) zhMenu.findViewById(R.id.tvLang)).getText().toString());
        assertEquals("zh", gv.getSharedPreferences("LangLib", 0).getString("LangCode", ""));
        // Closing that menu finishes Main and starts it again, and the new instance shows its
        // buttons in Chinese.
        zhMenu.findViewById(R.id.llMainMenu).performClick();
        idle(100);
        assertTrue(m.isFinishing());
        Intent again = shadowOf(m).getNextStartedActivity();
        assertEquals(Main.class.getName(), again.getComponent().getClassName());
        Main zh = Robolectric.buildActivity(Main.class, again).setup().get();
        assertEquals("卡片", zh.btnMain.getText().toString());
    }

    @Test
    public void menuShareSendsSubjectAppNameAndStoreAddress() throws Exception {
        Main m = start();
        openMenu(m).findViewById(R.id.llBtnShare).performClick();
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(m.getString(R.string.ShareSubject)));
        assertTrue(text.contains("Kids Clothes Cards"));
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=clothes.kids.edu"));
    }

    @Test
    public void rateFromMenuAndHouseShowsSmartRatingAndStoresIt() throws Exception {
        // 50 speech clicks reach smart_rate_flag's count: the home screen then unlocks the Rate item.
        prefs.edit().putInt("ClickSpeechCount", 50).commit();
        Main m = start();
        assertTrue(gv.myDB.getBoolean("ShowMenuRateButton"));
        View rate = openMenu(m).findViewById(R.id.llBtnRate);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        idle(100);
        // Five stars opens the market page and stores rating 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.ibStar5).performClick();
        assertEquals("market://details?id=clothes.kids.edu", uri(shadowOf(m).getNextStartedActivity()));
        assertEquals(5, gv.objAppData.getSmartRating());
        idle(600);
        // From the house button, three stars thanks the user with a toast, opens nothing, stores
        // 3, and closes the dialog after the idle.
        m.ibtnMHouse.performClick();
        idle(100);
        Dialog stars = ShadowDialog.getLatestDialog();
        stars.findViewById(R.id.ibStar3).performClick();
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
        assertEquals(3, gv.objAppData.getSmartRating());
        idle(600);
        assertFalse(stars.isShowing());
    }

    @Test
    public void appBarShowsTheFeedAndTapsLaunchOrOpenTheStore() throws Exception {
        // The bar counts fruits.kids.edu as installed only because installApp gives it a launcher
        // activity.
        installApp("fruits.kids.edu");
        Main m = startWithBar();
        assertEquals(View.VISIBLE, gv.myAppBar.getVisibility());
        LinearLayout strip = gv.myAppBar.findViewById(R.id.llAppBar);
        // The feed gives four icons: this app and fruits are installed, and two others are not.
        assertEquals(4, strip.getChildCount());
        assertEquals(2, gv.myAppBar.alObjs_Exist.size()); // this app and the installed one
        assertEquals(2, gv.myAppBar.alObjs_NotExist.size() + gv.myAppBar.alObjs_NotExist_New.size());
        strip.getChildAt(2).performClick(); // fruits: installed, so it starts
        Intent launch = shadowOf(m).getNextStartedActivity();
        assertEquals("fruits.kids.edu", launch.getComponent().getPackageName());
        strip.getChildAt(1).performClick(); // animals: not installed, so its store page
        assertEquals("market://details?id=animals.kids.edu", uri(shadowOf(m).getNextStartedActivity()));
        // The promotion list shows the plain not-installed apps: a row opens its own app.
        ListView promote = gv.myAppBar.GetPromoteView3(5);
        promote.performItemClick(null, 0, 0);
        assertEquals("market://details?id=colors.kids.edu", uri(shadowOf(m).getNextStartedActivity()));
        // A bar made in code opens the store for a tapped icon too.
        MyAppBar made = new MyAppBar(m, "http://127.0.0.1:8765/", "http://127.0.0.1:8765/", "myappbar.txt");
        made.Start();
        View icon = new View(m);
        icon.setTag("colors.kids.edu;1.40");
        made.AppIconClick.onClick(icon);
        assertEquals("market://details?id=colors.kids.edu", uri(shadowOf(m).getNextStartedActivity()));
    }

    /** A screen on the compat base that names its layout by ContentLayoutId. */
    public static class CompatScreen extends MyAppCompatActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // ContentLayoutId is set before super.onCreate, which is where the base class uses it.
            ContentLayoutId = R.layout.myspinner;
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void aCompatScreenInflatesItsLayoutWithCompatWidgets() {
        CompatScreen s = Robolectric.buildActivity(CompatScreen.class).setup().get();
        // text1 inflating as an AppCompatTextView shows that the compat inflater was used.
        assertTrue(s.findViewById(android.R.id.text1) instanceof AppCompatTextView);
    }

    /**
     * Registers pkg with a Main activity under a MAIN/LAUNCHER filter in the shadow package
     * manager, so a launch intent for it resolves.
     */
    void installApp(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(gv.getPackageManager()).installPackage(pi);
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(gv.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(gv.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void moreAppsGridAndUpdateOnceTheFeedListsANewerVersion() throws Exception {
        Main m = startWithBar();
        // The feed lists 4.90 for this app: the update prompt shows and the menu offers Update.
        assertTrue(gv.UpdateFlag);
        android.app.AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(update).getTitle().toString());
        update.dismiss();
        Dialog menu = openMenu(m);
        menu.findViewById(R.id.llBtnMoreApps).performClick();
        idle(100);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gvMyApps);
        // The more-apps grid shows all four apps from the feed.
        assertEquals(4, grid.getAdapter().getCount());
        View updateItem = menu.findViewById(R.id.llBtnUpdate);
        assertEquals(View.VISIBLE, updateItem.getVisibility());
        updateItem.performClick();
        assertEquals("market://details?id=clothes.kids.edu", uri(shadowOf(m).getNextStartedActivity()));
    }

    @Test
    public void withoutTheBarMoreAppsSearchesThePublisherAndNoUpdateShows() throws Exception {
        gv.mConfigManager.LoadRemoteSuccessed = false; // the config hasn't come yet: no bar
        Main m = start();
        assertFalse(gv.myAppBar.LoadSuccessed);
        Dialog menu = openMenu(m);
        assertEquals(View.GONE, menu.findViewById(R.id.llBtnUpdate).getVisibility());
        menu.findViewById(R.id.llBtnMoreApps).performClick();
        // With no bar, More apps falls back to a store search for the publisher, and Update stays
        // hidden.
        assertEquals("market://search?q=pub:Kids Cards Studio", uri(shadowOf(m).getNextStartedActivity()));
    }

    @Test
    public void backShowsQuitDialogWithTheGridOfAppsNotInstalled() throws Exception {
        // The rate flag is stored before start. With it, the quit dialog's neutral button shows
        // and opens the star dialog.
        gv.myDB.putBoolean("ShowMenuRateButton", true);
        Main m = startWithBar();
        m.onBackPressed();
        idle(100);
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to quit?", ((TextView) quit.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        GridView grid = quit.findViewById(R.id.gvMyApps);
        // The quit grid lists the three feed apps other than this one, none of which is installed
        // here.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, quit.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // No closes the dialog and leaves Main running.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(quit.isShowing());
        assertFalse(m.isFinishing());
        m.onBackPressed();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ibStar5));
    }

    @Test
    public void backWithoutTheBarAsksPlainlyAndYesQuits() throws Exception {
        gv.mConfigManager.LoadRemoteSuccessed = false;
        Main m = start();
        m.onBackPressed();
        idle(100);
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(quit.findViewById(R.id.gvMyApps));
        assertEquals(View.GONE, quit.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // This security manager allows everything except System.exit, which it turns into an
        // exception, so the test reads exit status 1 without the JVM stopping; the old manager is
        // restored in finally.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        String exit = null;
        try {
            quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals("exit 1", exit);
    }

    @Test
    public void offlineTheAdWarningShowsOncePerCategoryAndTheBarUsesTheShippedCopy() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) gv.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the bar still shows four icons, and the ad warning appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main m = startWithBar();
        assertEquals(4, ((LinearLayout) gv.myAppBar.findViewById(R.id.llAppBar)).getChildCount());
        AlertDialog warning = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog) warning = (AlertDialog) d;
        assertEquals("This free app shows ads when online.", ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // The flag in the category's preferences is why a second start shows no new dialog.
        assertTrue(prefs.getBoolean("HasShowADWarningDialog", false));
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void visualMemoryProgressIsClearedAfterVmClearDaysAway() throws Exception {
        // The save date is 22 days old, past vm_clear_days as served (21). Starting clears
        // VMCardsState and stores today's date.
        long day = 24L * 3600 * 1000;
        prefs.edit().putString("VMCardsState", "belt_0=1|belt_2=1|")
                .putLong(Main.PREF_SAVE_LATEST_DATE, System.currentTimeMillis() - 22 * day).commit();
        start();
        assertFalse(gv.vm_card.isDirty());
        assertEquals("", prefs.getString("VMCardsState", "x"));
        assertTrue(System.currentTimeMillis() - prefs.getLong(Main.PREF_SAVE_LATEST_DATE, 0) < day);
        prefs.edit().putString("VMCardsState", "belt_0=1|").commit();
        // On a second start the same day the stored date is recent, so the newly written progress
        // survives.
        start(); // back the same day: the progress stays
        assertTrue(gv.vm_card.isDirty());
    }
}
