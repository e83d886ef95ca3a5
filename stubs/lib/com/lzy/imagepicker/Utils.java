package com.lzy.imagepicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Part of a small replacement of the image picker library com.lzy.imagepicker, written for this
 * app: the helper the app's video grid calls.
 */
public class Utils {

    /** Gap between grid cells, in dp. */
    private static final int GRID_SPACING_DP = 2;

    /**
     * Side of a square grid cell: the screen width shared by about one column per inch of screen
     * (at least 3 columns), less the gaps between them.
     */
    public static int getImageItemWidth(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int cols = Math.max(3, dm.widthPixels / Math.max(1, dm.densityDpi));
        int spacing = (int) (GRID_SPACING_DP * dm.density);
        return (dm.widthPixels - spacing * (cols - 1)) / cols;
    }
}
