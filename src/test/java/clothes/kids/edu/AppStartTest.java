/*
 * Robolectric tests that move through the app's screens as real launches. home() resolves the
 * launcher intent from the package manager and starts it. start() builds an activity through
 * setup() and then idles 2000 ms. Robolectric only records hand-overs: each test reads the intents
 * a shadow activity recorded, checks their target, and starts that target itself. gv is the app
 * object from TestApp.app(), changed by some tests before home().
 */
package clothes.kids.edu;

import my.card.lib.TestApp;
import static my.card.lib.TestApp.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import java.util.ArrayList;

import my.card.lib.activity.Game_Memory_Main;
import my.card.lib.activity.Game_Memory_Play;
import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;

/** The app started as Android starts it, and the hand-overs between its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends TestApp {
    GlobalVariable gv;

    @Before
    public void setUp() throws Exception {
        gv = TestApp.app();
    }


    /**
     * setup() takes the activity through creation to resumed. idle(2000) from TestApp then runs
     * before the activity is handed back.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle(2000);
        return a;
    }

    /**
     * The card screen's title shows the card number as "n/total".
     */
    static String title(Card_B c) {
        return ((TextView) c.findViewById(R.id.tvTitleCardNo)).getText().toString();
    }

    Main_A home() {
        Intent launch = gv.getPackageManager().getLaunchIntentForPackage(gv.getPackageName());
        // Also asserts that the manifest's launcher activity is Main_A.
        assertEquals(Main_A.class.getName(), launch.getComponent().getClassName());
        return start(Main_A.class, launch);
    }

    @Test
    public void startsAtTheLauncherWithTheClothesCards() {
        Main_A m = home();
        assertEquals(R.array.cards_data_c16, gv.Cards_Data_Array_ResId);
        assertEquals(VM_Card2.CardMode.Normal, gv.vm_card.card_mode);
        assertEquals("Ver 4.81", ((TextView) m.findViewById(R.id.tvAppVersion)).getText().toString());
        assertEquals("1/20", ((TextView) m.findViewById(R.id.tvPageInfo)).getText().toString());
    }

    @Test
    public void homeHandsOverToCardCollectionAndQuiz() {
        gv.vm_card = new VM_Card2(gv);
        // Saves index 3 for Normal mode; the card screen opened from home shows it 1-based, as
        // "4/20".
        gv.objAppData.SaveCurrCardIdx(VM_Card2.CardMode.Normal, 3);
        Main_A m = home();
        ShadowActivity sm = shadowOf(m);

        m.findViewById(R.id.btnMain).performClick();
        // getNextStartedActivity takes the oldest recorded intent, so each check reads the launch
        // made just before it.
        Intent toCard = sm.getNextStartedActivity();
        assertEquals(Card_B.class.getName(), toCard.getComponent().getClassName());
        assertEquals("4/20", title(start(Card_B.class, toCard)));

        m.findViewById(R.id.ibtnList).performClick();
        Intent toColl = sm.getNextStartedActivity();
        assertEquals(Coll_A1.class.getName(), toColl.getComponent().getClassName());
        Coll_A1 coll = start(Coll_A1.class, toColl);
        GridView grid = coll.findViewById(R.id.gvCards);
        // A long press on grid child 5 opens that card; the title shows it 1-based, as "6/20".
        grid.getChildAt(5).performLongClick();
        Intent fromColl = shadowOf(coll).getNextStartedActivity();
        assertEquals(Card_B.class.getName(), fromColl.getComponent().getClassName());
        assertEquals("6/20", title(start(Card_B.class, fromColl)));

        m.findViewById(R.id.btnQuiz).performClick();
        assertEquals(Quiz.class.getName(), sm.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardScreenHandsOverToCollectionAndPuzzleAndBackHome() {
        home();
        Card_B card = start(Card_B.class, new Intent(gv, Card_B.class).putExtra("PageNo", 0));
        ShadowActivity sc = shadowOf(card);

        card.myCardMenu.ibtnCollection.performClick();
        // The card screen opens the collection for a result, under COLLECTION_CLICK_REQUEST.
        ShadowActivity.IntentForResult toColl = sc.getNextStartedActivityForResult();
        assertEquals(Coll_A1.class.getName(), toColl.intent.getComponent().getClassName());
        assertEquals(card.COLLECTION_CLICK_REQUEST, toColl.requestCode);
        Coll_A1 coll = start(Coll_A1.class, toColl.intent);
        ((GridView) coll.findViewById(R.id.gvCards)).getChildAt(7).performLongClick();
        // The collection, opened for a result, finishes on the long press. Its result code and
        // intent are then handed back to the card screen by hand.
        assertTrue(coll.isFinishing());
        sc.receiveResult(toColl.intent, shadowOf(coll).getResultCode(), shadowOf(coll).getResultIntent());
        idle(1500);
        // Grid child 7 turns the card screen to the 1-based "8/20".
        assertEquals("8/20", title(card));

        card.ibtnPuzzle.performClick();
        ShadowActivity.IntentForResult forPuzzle = sc.getNextStartedActivityForResult();
        assertEquals(card.PUZZLE_ACTIVATION_REQUEST, forPuzzle.requestCode);
        Intent toPuzzle = forPuzzle.intent;
        assertEquals(Puzzle_C.class.getName(), toPuzzle.getComponent().getClassName());
        // The card now showing is "8/20", so the 0-based CardNo extra is 7.
        assertEquals(7, toPuzzle.getIntExtra("CardNo", -1));
        assertEquals("a", toPuzzle.getStringExtra("CardType"));

        card.onBackPressed();
        assertTrue(card.isFinishing());
    }

    @Test
    public void languageChosenInTheHomeMenuShowsOnEveryScreen() {
        // LanguageNames: 1 中文, 2 日本語; each screen opened after the choice shows that language.
        for (String[] lang : new String[][] {{"2", "オフ", "クイズ", "ベスト記録", "スタート"}, {"1", "關", "測驗", "最佳紀錄", "開始"}}) {
            // Each pass picks language lang[0] in the home menu dialog's spinner and then opens
            // new screens. lang[1] to lang[4] are the texts expected on the card menu, the quiz
            // title, the best-record dialog and the memory game's preview dialog.
            home().findViewById(R.id.ibtnMenu).performClick();
            idle(100);
            ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spOptionsLanguage)).setSelection(Integer.parseInt(lang[0]));
            idle(100);
            Card_B card = start(Card_B.class, new Intent(gv, Card_B.class));
            assertEquals(lang[1], ((TextView) card.myCardMenu.findViewById(R.id.rbLangAid3)).getText().toString());
            Quiz q = start(Quiz.class, new Intent(gv, Quiz.class));
            assertEquals(lang[2], ((TextView) q.findViewById(R.id.tvTitleInfo)).getText().toString());
            q.llResult.performClick();
            idle(300);
            ArrayList<View> found = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, lang[3], View.FIND_VIEWS_WITH_TEXT);
            // Exactly one view in the best-record dialog carries that text.
            assertEquals(1, found.size());
            start(Game_Memory_Main.class, new Intent(gv, Game_Memory_Main.class));
            // Preview true makes the play screen show the dialog whose play button is read below.
            start(Game_Memory_Play.class, new Intent(gv, Game_Memory_Play.class).putExtra("PackIdx", 0)
                    .putExtra("LevelPos", 1).putExtra("Preview", true).putExtra("LangPath", "en"));
            assertEquals(lang[4], ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnPuzzlePlay)).getText().toString());
        }
    }
}
