/*
 * Application subclass holding app-wide state and managers. onCreate reads the category id from
 * resources, then builds the store, sound and config managers and starts the config load. Other
 * fields start at their defaults and are filled by code elsewhere. The counters live in memory and
 * are also written to the preferences file named by the category id.
 */
package my.card.lib.app;

import android.app.Application;
import android.content.SharedPreferences;

import my.card.lib.R;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyDB;
import my.card.lib.common.Promo_Manager;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.myappbar.MyAppBar;

/**
 * The application object: the state and managers that every screen reaches through
 * getApplicationContext().
 */
public class GlobalVariable extends Application {

    public interface OnPuzzleFinishListener {
        void onFinish(int CardIdx);
    }

    public String CateID = "";
    public int Cards_Data_Array_ResId = R.array.cards_data;
    public int CardName_Mapping_Array_ResId = 0;
    public boolean isCardSortByName = false;
    public int AdditionCardsCount = 0;
    public int PuzzleFinishCount = 0;
    public int ClickSpeechCount = 0;
    public boolean PuzzleFinish = false;
    public int PuzzleFinish_CardIDX = -1;
    public OnPuzzleFinishListener onPuzzleFinishListener;
    public boolean isVerLogoLongClick = false;
    public boolean UpdateFlag = false;

    public ConfigManager mConfigManager;
    public SoundManager mSoundManager;
    public MyAppBar myAppBar;
    public MyDB myDB;
    public AppData objAppData;
    public Promo_Manager objPromoMgr;
    public VM_Card2 vm_card;

    @Override
    public void onCreate() {
        super.onCreate();
        // CateID names the preferences file used by MyDB and getPrefs, so it must be set before
        // either is used.
        CateID = getString(R.string.cid);
        myDB = new MyDB(this, CateID);
        mSoundManager = new SoundManager(this);
        mConfigManager = new ConfigManager(this);
        mConfigManager.LoadConfig();
    }

    /**
     * Adds to the in-memory count and saves the new total; the field is not read back from the
     * preferences here.
     */
    public void AddPuzzleFinishCount(int count) {
        PuzzleFinishCount += count;
        getPrefs().edit().putInt("PuzzleFinishCount", PuzzleFinishCount).apply();
    }

    public void AddClickSpeechCount(int count) {
        ClickSpeechCount += count;
        getPrefs().edit().putInt("ClickSpeechCount", ClickSpeechCount).apply();
    }

    /**
     * Stores the current time in milliseconds since the epoch.
     */
    public void setLatestAccessCardDateTime() {
        getPrefs().edit().putLong("LatestAccessDateTime", System.currentTimeMillis()).apply();
    }

    SharedPreferences getPrefs() {
        return getSharedPreferences(CateID, MODE_PRIVATE);
    }
}
