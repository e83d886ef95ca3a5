package com.flyco.tablayout.listener;

/**
 * Part of a small replacement, written for this app, of the FlycoTabLayout library: told when the
 * user taps a tab.
 */
public interface OnTabSelectListener {

    /** A tab other than the current one was tapped; it is now the current tab. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
