package com.baidu.mobstat;

import android.content.Context;

/**
 * A plain stand-in, written for this app, of an analytics service's client: it keeps the calls
 * the app makes and sends nothing anywhere.
 */
public class StatService {

    public static void start(Context context) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
    }
}
