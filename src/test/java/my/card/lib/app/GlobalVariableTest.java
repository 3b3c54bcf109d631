/*
 * Checks the application object that Robolectric builds for this module. It must be the lite
 * GlobalVariable with category c16 and share its app-data and promotion objects with the base
 * type. Its config must arrive from the server that StandInServer.ensureRunning starts, and its
 * count helpers must write into the category's SharedPreferences.
 */
package my.card.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import my.card.lib.StandInServer;
import my.card.lib.common.ConfigManager.ConfigKey;

@RunWith(RobolectricTestRunner.class)
public class GlobalVariableTest {

    /**
     * Runs once before the tests so that the config fetch the application starts has a server to
     * reach.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureRunning();
    }

    @Test
    public void startsWithCategoryAndServedConfig() throws Exception {
        my.card.lib.lite.app.GlobalVariable gv = (my.card.lib.lite.app.GlobalVariable) RuntimeEnvironment.getApplication();
        assertEquals("c16", gv.CateID);
        GlobalVariable base = gv;
        assertSame(gv.objAppData, base.objAppData);
        assertSame(gv.objPromoMgr, base.objPromoMgr);
        // The remote load finishes asynchronously, so this polls up to 100 times at 50 ms, about
        // five seconds; the assert below fails if the flag is still unset.
        for (int i = 0; i < 100 && !gv.mConfigManager.LoadRemoteSuccessed; i++) Thread.sleep(50);
        assertTrue(gv.mConfigManager.LoadRemoteSuccessed);
        // Where possible each default differs from the served value, so a match proves the served
        // config was read: 21 instead of 30, false instead of true, and an empty list instead of
        // the two entries of "1;2".
        assertEquals(21, gv.mConfigManager.get(ConfigKey.vm_clear_days, 30));
        assertEquals(10, gv.mConfigManager.get(ConfigKey.ad_full_count, 10));
        assertEquals(false, gv.mConfigManager.get(ConfigKey.fga_enabled, true));
        assertEquals(0, gv.mConfigManager.getIntList(ConfigKey.lock_cards_idx, "1;2").size());
    }

    @Test
    public void countsAreStoredUnderTheKeysMainReads() {
        GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        gv.AddPuzzleFinishCount(2);
        gv.AddClickSpeechCount(3);
        // The category ID names the preferences file, and these are the keys the home screen reads
        // back, as HomeScreenTest seeds ClickSpeechCount the same way.
        assertEquals(2, gv.getSharedPreferences(gv.CateID, 0).getInt("PuzzleFinishCount", 0));
        assertEquals(3, gv.getSharedPreferences(gv.CateID, 0).getInt("ClickSpeechCount", 0));
    }
}
