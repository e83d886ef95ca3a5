package cn.com.melvonex.ebook.module.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Device queries for the lock-screen overlay.
 */
public class LockscreenUtil {

    /**
     * True when the device keyguard is secured by a PIN, pattern or password, which the overlay
     * cannot dismiss.
     */
    public static boolean isStandardKeyguardState(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /**
     * Height of the system status bar in pixels, 0 when the system gives none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
