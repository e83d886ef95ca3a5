/*
 * Declares one callback that receives a Throwable when an error is reported.
 */
package cn.com.melvonex.ebook.widget.pdfview.listener;

public interface OnErrorListener {

    void onError(Throwable t);

}
