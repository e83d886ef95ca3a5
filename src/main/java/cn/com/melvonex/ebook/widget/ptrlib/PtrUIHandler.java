package cn.com.melvonex.ebook.widget.ptrlib;

import cn.com.melvonex.ebook.widget.ptrlib.indicator.PtrIndicator;

/**
 * Callbacks for header UI that follows the pull: reset, prepare, begin, complete, and every
 * position change along with the status byte.
 */
public interface PtrUIHandler {

  /**
   * init UI view
   */
  void onUIReset(PtrFrameLayout frame);

  /**
   * It need prepare to refresh
   */
  void onUIRefreshPrepare(PtrFrameLayout frame);

  /**
   * When refresh begin
   */
  void onUIRefreshBegin(PtrFrameLayout frame);

  /**
   * Refresh completed, and the UI return to original position
   */
  void onUIRefreshComplete(PtrFrameLayout frame);

  /**
   * when position change
   */
  void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

}
