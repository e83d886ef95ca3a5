/*
 * Declares one callback that receives a canvas, page width and height, and a page index.
 */
package cn.com.melvonex.ebook.widget.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);

}
