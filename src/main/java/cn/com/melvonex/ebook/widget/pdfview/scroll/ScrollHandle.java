/*
 * Declares what a PDFView scroll handle must do: attach and detach layout, take a position, show
 * or hide itself, and show a page number.
 */
package cn.com.melvonex.ebook.widget.pdfview.scroll;

import cn.com.melvonex.ebook.widget.pdfview.PDFView;

public interface ScrollHandle {

    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void setScroll(float position);

    void show();

    boolean shown();

    void hide();

    void hideDelayed();

    void setPageNum(int pageNum);

}
