package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import my.card.lib.R;

/**
 * The publisher's remote settings. The config is fetched in the background from the primary URL,
 * else the backup URL (string resources ConfigUrl and ConfigUrl2); the last good copy is kept and
 * used until a fetch succeeds. Each line is "key=value"; the body starts with the marker
 * CONFIG_MARK. A get answers the caller's default for an absent key.
 */
public class ConfigManager {
    public enum ConfigKey {
        ad_banner1_reload_count, ad_banner_admob_0, ad_banner_admob_1, ad_banner_on_off_flag_v2,
        ad_card_flag, ad_delay_show, ad_full_admob_0, ad_full_admob_1, ad_full_count,
        ad_full_on_off_flag, ad_full_req_min_secs, ad_quiz_flag, ad_rating, fga_enabled,
        home_promote_flag, lock_cards_idx, offline_cards, pure_ver, rate_card_flag,
        rate_promote_flag, rate_puzzle_flag, rate_quiz_flag, show_myapps_flag, smart_rate_flag,
        update_ver, vm_clear_days
    }

    static final String CONFIG_MARK = "/*config*/";
    static final String PREF_NAME = "ConfigManager";
    static final String PREF_KEY = "LastConfig";

    Context ctx;
    volatile String configStr = "";
    /**
     * values is replaced whole and never changed in place. Being volatile, readers on other
     * threads see either the old map or the complete new one.
     */
    volatile HashMap<String, String> values = new HashMap<>();
    public volatile boolean LoadRemoteSuccessed = false;

    public ConfigManager(Context ctx) {
        // The application context is kept so the worker thread holds no activity.
        this.ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * Applies the saved copy at once, then fetches the remote config on a worker thread.
     */
    public void LoadConfig() {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The saved copy makes settings usable at once; with none saved, "" leaves values empty.
        apply(prefs.getString(PREF_KEY, ""));
        final String url1 = ctx.getString(R.string.ConfigUrl);
        final String url2 = ctx.getString(R.string.ConfigUrl2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = MyTools.GetUrlData(url1, url2, "\n", CONFIG_MARK);
                // An empty result is neither applied nor stored, so the saved copy stays in force.
                if (!str.isEmpty()) {
                    apply(str);
                    prefs.edit().putString(PREF_KEY, str).apply();
                    LoadRemoteSuccessed = true;
                }
            }
        }).start();
    }

    void apply(String str) {
        HashMap<String, String> map = new HashMap<>();
        for (String line : str.split("\n")) {
            // Each line splits at its first '=': "a=b=c" gives key "a" and value "b=c". Lines
            // without '=' or starting with '=' are skipped, and for a repeated key the later line
            // wins.
            int i = line.indexOf('=');
            if (i > 0) map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
        }
        // Text with no usable line leaves the current values and configStr unchanged.
        if (map.isEmpty()) return;
        values = map;
        configStr = str;
    }

    public String getConfigStr() {
        return configStr;
    }

    public boolean isConfigLoadSuccess() {
        return !values.isEmpty();
    }

    /**
     * True unless the config names a version above this app's (update_ver).
     */
    public boolean isLatestVer() {
        // Compared as floats: an app value of 1.2 against update_ver 1.3 gives false.
        return MyTools.GetAppVerValue(ctx) >= get(ConfigKey.update_ver, 0f);
    }

    public String get(ConfigKey key, String defValue) {
        String v = values.get(key.name());
        return v == null ? defValue : v;
    }

    public int get(ConfigKey key, int defValue) {
        return MyTools.TryParseInt(get(key, ""), defValue);
    }

    public float get(ConfigKey key, float defValue) {
        return MyTools.TryParseFloat(get(key, ""), defValue);
    }

    public boolean get(ConfigKey key, boolean defValue) {
        String v = values.get(key.name());
        // An empty value falls back to the default, like an absent one.
        return v == null || v.isEmpty() ? defValue : MyTools.TryParseBool(v, defValue);
    }

    public ArrayList<String> getList(ConfigKey key, String defValue) {
        ArrayList<String> list = new ArrayList<>();
        String v = get(key, defValue);
        if (v.isEmpty()) return list;
        // Items split on ';' and are trimmed: "1; 2;x" gives "1", "2" and "x".
        for (String s : v.split(";")) list.add(s.trim());
        return list;
    }

    public ArrayList<Integer> getIntList(ConfigKey key, String defValue) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String s : getList(key, defValue)) {
            try {
                // Items that are not whole numbers are dropped: "1; 2;x" gives [1, 2].
                list.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
            }
        }
        return list;
    }
}
