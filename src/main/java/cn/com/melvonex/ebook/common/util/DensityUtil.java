package cn.com.melvonex.ebook.common.util;

import android.content.Context;

/**
 * Screen density conversions.
 */
public class DensityUtil {

    /**
     * dp to whole pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The screen density in dots per inch, for a virtual display of the same density.
     */
    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
