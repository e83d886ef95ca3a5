/*
 * Declares one callback that receives an int page count when loading completes.
 */
package cn.com.melvonex.ebook.widget.pdfview.listener;

/**
 * 回调
 */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);

}
