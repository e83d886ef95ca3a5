package cn.com.melvonex.ebook.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * JSON to beans and back, with Gson.
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    /**
     * Parses json into a clazz bean. Empty or malformed input, or JSON that does not fit clazz,
     * gives null, so callers null-check instead of catching.
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The object as JSON ("null" for null).
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
