package cn.com.melvonex.ebook.common.util;

import android.os.Build;

/**
 * The device's maker and model, for brand-specific behaviour.
 */
public class SystemUtil {

    /**
     * The brand, e.g. "HUAWEI".
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The model name.
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
