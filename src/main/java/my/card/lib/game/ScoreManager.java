/*
 * Keeps one shared instance for the whole process, which reads and writes a single integer in a
 * private preferences file. addScore reads the current total and writes back the sum; the write is
 * kept in memory at once and saved to disk in the background.
 */
package my.card.lib.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's coin total from the games, kept in the preferences.
 */
public class ScoreManager {
    static ScoreManager mScoreManager;
    SharedPreferences prefs;

    ScoreManager(Context ctx) {
        prefs = ctx.getApplicationContext().getSharedPreferences("ScoreManager", Context.MODE_PRIVATE);
    }

    public static ScoreManager getInstance(Context ctx) {
        // Only the first caller's context is used, and only through its application context, so
        // contexts passed by later callers are ignored.
        if (mScoreManager == null) mScoreManager = new ScoreManager(ctx);
        return mScoreManager;
    }

    public void addScore(int score) {
        prefs.edit().putInt("UserScore", getUserScore() + score).apply();
    }

    public int getUserScore() {
        return prefs.getInt("UserScore", 0);
    }

    public boolean isScoreFunEnabled() {
        return true;
    }
}
