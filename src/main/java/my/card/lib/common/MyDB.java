/*
 * Wraps one SharedPreferences file with typed getters and setters; every write goes through apply,
 * so it is saved in the background. Integer and string lists are stored as JSON array text and
 * read back through getJSONArray, which yields an empty array for a missing or malformed value.
 */
package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Key-value store of the app's settings and records, kept in the preferences file named by the
 * category id. Lists are stored as JSON arrays; a missing list reads as empty.
 */
public class MyDB {
    SharedPreferences prefs;

    public MyDB(Context ctx, String name) {
        prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public ArrayList<Integer> getListInt(String key) {
        JSONArray arr = getJSONArray(key);
        ArrayList<Integer> list = new ArrayList<>();
        // optInt yields 0 for an element that is not a number.
        for (int i = 0; i < arr.length(); i++) list.add(arr.optInt(i));
        return list;
    }

    public void putListInt(String key, ArrayList<Integer> list) {
        // Replaces any list stored under the key with its JSON text; for example, [1, 2] is stored
        // as "[1,2]".
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public ArrayList<String> getListString(String key) {
        JSONArray arr = getJSONArray(key);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) list.add(arr.optString(i));
        return list;
    }

    public void putListString(String key, ArrayList<String> list) {
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    JSONArray getJSONArray(String key) {
        try {
            // An absent key reads as "[]", giving an empty list.
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
