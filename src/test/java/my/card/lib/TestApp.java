package my.card.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import my.card.lib.common.VM_Card2;
import my.card.lib.lite.app.GlobalVariable;
import my.card.lib.lite.common.Promo_Manager;

/**
 * The application as the screens' tests need it: the stand-in server up, the promotion singleton
 * (process-wide) bound to this test's application, the clothes cards chosen as Main_A does, the
 * card progress the home screen makes, and speech files that play. A test class extends it so the
 * server is up before its first application starts and fetches the config.
 */
public class TestApp {
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureRunning();
    }

    public static GlobalVariable app() throws Exception {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        // The singleton's static field is cleared so getInstance builds a manager bound to this
        // test's application, not one kept from an earlier test's application.
        Field f = Promo_Manager.class.getDeclaredField("mPromoMgr");
        f.setAccessible(true);
        f.set(null, null);
        gv.objPromoMgr = Promo_Manager.getInstance(gv);
        ((my.card.lib.app.GlobalVariable) gv).objPromoMgr = gv.objPromoMgr;
        gv.Cards_Data_Array_ResId = clothes.kids.edu.R.array.cards_data_c16;
        gv.vm_card = new VM_Card2(gv);
        // Every media source reports a 500 ms length with no preparation delay, so speech players
        // prepare at once and complete after 500 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return gv;
    }

    public static void idle(long ms) {
        // Advances the main looper's clock by ms, running every posted and delayed task that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
