/*
 * Stores single String or int values in a SharedPreferences file picked by name on each call,
 * opened private through prefs. Writes use apply, so a read straight after sees the new value
 * while the disk write finishes in the background.
 */
package cn.com.melvonex.ebook.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences files of String and int values (login state, saved account, ...).
 */
public class PreferencesUtils {

    /** The file the app keeps its values in. */
    public static final String PREFERENCE_NAME = "ebook_preferences";

    /**
     * A missing key gives defValue, but a key held as an int throws instead of falling back.
     */
    public static String getPreference(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static int getPreference(Context context, String name, String key, int defValue) {
        return prefs(context, name).getInt(key, defValue);
    }

    public static void setPreferences(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static void setPreferences(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
