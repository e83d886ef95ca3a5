/*
 * Declares one callback that receives the current page and the total page count.
 */
package cn.com.melvonex.ebook.widget.pdfview.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);

}
