package cn.com.melvonex.ebook.widget.ptrlib;

import android.view.View;

/**
 * Host callbacks that decide whether a pull may start a refresh and run it.
 */
public interface PtrHandler {

  /**
   * Called when the frame starts a refresh.
   */
  void onRefreshBegin(final PtrFrameLayout frame);

  /**
   * It help to detect if it is ready to refresh.
   */
  boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);
}
