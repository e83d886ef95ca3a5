package cn.com.melvonex.ebook.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide boolean flags (screen locked, PC screen shown). init must run before get or
 * setBoolean; the application and every BaseActivity call it.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "ebook_state";

    private static SharedPreferences sp;

    public static void init(Context context) {
        if (sp == null) {
            sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * The flag, false when it was never set.
     */
    public static boolean get(String key) {
        return sp.getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
