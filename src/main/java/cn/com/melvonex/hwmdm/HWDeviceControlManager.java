/*
 * Wraps one HwDevicePolicyManager, created in the private constructor of a lazily built single
 * instance, and passes launcher and uninstall-block requests to it unchanged along with the
 * caller's admin ComponentName.
 */
package cn.com.melvonex.hwmdm;

import android.content.ComponentName;

import com.huawei.android.app.admin.HwDevicePolicyManager;

import java.util.List;

public class HWDeviceControlManager {

    private static HWDeviceControlManager instance;

    /**
     * Builds the instance on first call, which also creates the policy manager; later calls return
     * that same object.
     */
    public static HWDeviceControlManager getInstance() {
        if (instance == null) {
            instance = new HWDeviceControlManager();
        }
        return instance;
    }

    private HwDevicePolicyManager hwDevicePolicyManager;

    private HWDeviceControlManager() {
        if (hwDevicePolicyManager == null) {
            hwDevicePolicyManager = new HwDevicePolicyManager();
        }
    }

    /**
     * Sets the given package and class as the custom launcher; clearDefaultLauncher removes that
     * setting.
     */
    public void setDefaultLauncher(ComponentName admin, String packageName, String className) {
        hwDevicePolicyManager.setCustomLauncher(admin, packageName, className);
    }

    public void clearDefaultLauncher(ComponentName admin) {
        hwDevicePolicyManager.clearCustomLauncher(admin);
    }

    /**
     * Adds packages to the uninstall block list; the remove method below takes the same list form.
     */
    public void addDisallowedUninstallPackages(ComponentName admin,
                                               List<java.lang.String> packageNames){
        hwDevicePolicyManager.addDisallowedUninstallPackages(admin, packageNames);
    }

    public void removeDisallowedUninstallPackages(ComponentName admin,
                                               List<java.lang.String> packageNames){
        hwDevicePolicyManager.removeDisallowedUninstallPackages(admin, packageNames);
    }

}
