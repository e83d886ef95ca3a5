/*
 * Supplies 200 ms alpha animations to fade a state view in and out. Showing goes from transparent
 * to opaque and slows toward the end. Hiding goes from opaque to transparent, easing at both ends.
 * Each call returns a new Animation.
 */
package cn.com.melvonex.ebook.widget.statelayout;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/** State view Fade in/out animation provider. */
public class FadeViewAnimProvider implements ViewAnimProvider {

  @Override
  public Animation showAnimation() {
    AlphaAnimation anim = new AlphaAnimation(0f, 1f);
    anim.setDuration(200);
    anim.setInterpolator(new DecelerateInterpolator());
    return anim;
  }

  @Override
  public Animation hideAnimation() {
    AlphaAnimation anim = new AlphaAnimation(1f, 0f);
    anim.setDuration(200);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    return anim;
  }
}
