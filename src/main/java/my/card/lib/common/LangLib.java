package my.card.lib.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Locale;

import my.card.lib.R;

/**
 * The app's UI language: a code from R.array.LanguageCodes saved in the preferences, "" for the
 * system's.
 */
public class LangLib {
    static final String PREF_NAME = "LangLib";
    static final String PREF_KEY = "LangCode";

    /** Applies the saved UI language to the context's resources. */
    public static void LanguageInit(Context ctx) {
        String code = getLangCode(ctx);
        // An empty code follows the system language, so nothing is changed.
        if (code.isEmpty()) return;
        Locale locale = new Locale(code);
        Resources res = ctx.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // Only strings loaded after this call use the new language.
        res.updateConfiguration(config, res.getDisplayMetrics());
        // The application context's resources get the same configuration, so strings read through
        // it match.
        if (ctx.getApplicationContext() != null && ctx.getApplicationContext() != ctx) {
            Resources appRes = ctx.getApplicationContext().getResources();
            appRes.updateConfiguration(config, appRes.getDisplayMetrics());
        }
    }

    /** The language in use: the saved code, else the system's language. */
    public static String GetLanguageId(Context ctx) {
        String code = getLangCode(ctx);
        // Falls back to the system's language code, e.g. "en".
        return code.isEmpty() ? Locale.getDefault().getLanguage() : code;
    }

    /** The index of the language in use in R.array.LanguageCodes, -1 when it has none. */
    public static int GetLangIdx(Context ctx) {
        String[] codes = ctx.getResources().getStringArray(R.array.LanguageCodes);
        // -1 when the language in use is not in the list.
        return Arrays.asList(codes).indexOf(GetLanguageId(ctx));
    }

    public static void setLangCode(Context ctx, String code) {
        // commit() writes synchronously, so the code is stored before this returns.
        ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_KEY, code).commit();
    }

    public static String getLangCode(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_KEY, "");
    }
}
