/*
 * Declares one callback that receives a page index and a float offset within it.
 */
package cn.com.melvonex.ebook.widget.pdfview.listener;

public interface OnPageScrollListener {

    void onPageScrolled(int page, float positionOffset);

}
