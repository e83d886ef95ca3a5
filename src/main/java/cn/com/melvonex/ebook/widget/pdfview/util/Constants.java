/*
 * Holds shared numeric settings for page preloading, thumbnails, grid and part sizes, zoom limits
 * and cache sizes.
 */
package cn.com.melvonex.ebook.widget.pdfview.util;

public interface Constants {

    int PRELOAD_COUNT = 7;

    float THUMBNAIL_RATIO = 0.3f;

    int GRID_SIZE = 10;

    float PART_SIZE = 256;

    boolean DEBUG_MODE = false;

    interface Pinch {

        float MAXIMUM_ZOOM = 10;

        float MINIMUM_ZOOM = 1;

    }

    interface Cache {
        /**
         * Math.pow returns the double 100.0, and the cast makes this the int 100.
         */
        int CACHE_SIZE = (int) Math.pow(10, 2);

        int THUMBNAILS_CACHE_SIZE = 6;

    }
}
