package cn.com.melvonex.ebook.common.util;

import android.content.Context;

/**
 * Sizes for views laid out in code.
 */
public class UIUtils {

    /**
     * dp to whole pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
