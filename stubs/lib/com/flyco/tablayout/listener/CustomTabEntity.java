package com.flyco.tablayout.listener;

/**
 * Part of a small replacement, written for this app, of the FlycoTabLayout library: one tab of a
 * CommonTabLayout (text only).
 */
public interface CustomTabEntity {

    String getTabTitle();
}
