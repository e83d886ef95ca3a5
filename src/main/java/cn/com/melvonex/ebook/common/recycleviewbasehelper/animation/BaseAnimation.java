/*
 * Supplies the Animator objects to play on a given item view.
 */
package cn.com.melvonex.ebook.common.recycleviewbasehelper.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
