/*
 * Contract for supplying the animations played when a view is shown or hidden.
 */
package cn.com.melvonex.ebook.widget.statelayout;

import android.view.animation.Animation;

public interface ViewAnimProvider {
  Animation showAnimation();

  Animation hideAnimation();
}
