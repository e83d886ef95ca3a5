/*
 * Defines a device-administration API for Android in which each call takes a ComponentName naming
 * the admin, but no call changes or reads any device state. Every void method returns at once.
 * Every boolean query returns false. Every method returning a List, Map, String, Bitmap or Bundle
 * returns null. No policy value is kept between calls, so calls need no order and a set call is
 * never visible to the matching query or getter; callers must null-check any object result before
 * use.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Holds only a Context, so every instance answers every query the same way, however it was built
 * and whatever was set on it earlier.
 */
public class HwDevicePolicyManager {
    private static final String TAG = "HwDevicePolicyManager";
    /**
     * Context handed to the one-argument constructor; it stays null when the no-argument
     * constructor is used.
     */
    private Context mContext;

    /**
     * Leaves mContext null; no method's result depends on it, so an instance built this way
     * behaves like one built with a Context.
     */
    public HwDevicePolicyManager() {
        this.mContext = null;
    }

    /**
     * Stores the given Context as is, so passing null ends in the same state as the no-argument
     * constructor.
     */
    public HwDevicePolicyManager(Context context) {
        this.mContext = null;
        this.mContext = context;
    }

    /**
     * Returns without acting on either argument, so a later isWifiDisabled call still reports
     * false even after passing disabled = true.
     */
    public void setWifiDisabled(ComponentName admin, boolean disabled) {
    }

    /**
     * Answers false for any admin, including null, so callers reading this always see Wi-Fi as not
     * disabled.
     */
    public boolean isWifiDisabled(ComponentName admin) {
        return false;
    }

    public void setWifiApDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isWifiApDisabled(ComponentName admin) {
        return false;
    }

    /**
     * The disabled flag is dropped here, as in the other set...Disabled methods;
     * isBootLoaderDisabled gives false whether true or false was passed.
     */
    public void setBootLoaderDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isBootLoaderDisabled(ComponentName admin) {
        return false;
    }

    public void setUSBDataDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isUSBDataDisabled(ComponentName admin) {
        return false;
    }

    public void setExternalStorageDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isExternalStorageDisabled(ComponentName admin) {
        return false;
    }

    public void setOTGUSBDiskDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isOTGUSBDiskDisabled(ComponentName admin) {
        return false;
    }

    public void setNFCDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isNFCDisabled(ComponentName admin) {
        return false;
    }

    public void setDataConnectivityDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isDataConnectivityDisabled(ComponentName admin) {
        return false;
    }

    public void setVoiceDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isVoiceDisabled(ComponentName admin) {
        return false;
    }

    public void setSMSDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isSMSDisabled(ComponentName admin) {
        return false;
    }

    public void setAdbDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isAdbDisabled(ComponentName admin) {
        return false;
    }

    public void setMtpDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isMtpDisabled(ComponentName admin) {
        return false;
    }

    public void setTelephonyDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isTelephonyDisabled(ComponentName admin) {
        return false;
    }

    public void setBluetoothDisabled(ComponentName admin, boolean disabled) {
    }

    public boolean isBluetoothDisabled(ComponentName admin) {
        return false;
    }

    /**
     * Neither argument is read; setGpsDisabled(who, true) followed by isGpsDisabled(who) yields
     * false.
     */
    public void setGpsDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isGpsDisabled(ComponentName who) {
        return false;
    }

    public void setGpsStatus(ComponentName who, boolean enable) {
    }

    /**
     * Returns false for any caller, so a value passed to setGpsStatus(who, true) does not come
     * back here.
     */
    public boolean getGpsStatus(ComponentName who) {
        return false;
    }

    /**
     * Returns immediately, and it does the same whether or not a call is active.
     */
    public void hangupCalling(ComponentName who) {
    }

    /**
     * apkPath is not opened or checked, so a missing or null path returns the same as a valid one
     * and raises no exception.
     */
    public void installPackage(ComponentName admin, String apkPath) {
    }

    /**
     * keepDate has no effect, because no package is removed whatever its value.
     */
    public void uninstallPackage(ComponentName admin, String pkg, boolean keepDate) {
    }

    public void setApplicationDisabled(ComponentName who, String pkg, boolean disabled) {
    }

    public void setDeviceAdminActivate(ComponentName who, String pkg, boolean IsActivate) {
    }

    public void clearPackageData(ComponentName who, String pkg) {
    }

    public void enableInstallPackage(ComponentName admin) {
    }

    /**
     * The names list is not read, so isInstallSourceDisabled stays false and
     * getInstallPackageSourceWhiteList stays null after this call.
     */
    public void disableInstallSource(ComponentName admin, List<String> names) {
    }

    public boolean isInstallSourceDisabled(ComponentName admin) {
        return false;
    }

    /**
     * Returns null, not an empty list; a caller looping over the result with for-each would throw
     * NullPointerException without a null check first.
     */
    public List<String> getInstallPackageSourceWhiteList(ComponentName admin) {
        return null;
    }

    public void addPersistentApp(ComponentName who, List<String> pkglist) {
    }

    public void removePersistentApp(ComponentName who, List<String> pkglist) {
    }

    /**
     * Returns false for any pkg, even one just passed to addPersistentApp, because the add call
     * keeps nothing.
     */
    public boolean isPersistentApp(ComponentName who, String pkg) {
        return false;
    }

    public List<String> getPersistentApp(ComponentName who) {
        return null;
    }

    public void addDisallowedRunningApp(ComponentName admin, List<String> pkglist) {
    }

    public void removeDisallowedRunningApp(ComponentName admin, List<String> pkglist) {
    }

    public boolean isDisallowedRunningApp(ComponentName admin, String pkg) {
        return false;
    }

    /**
     * Returns null whatever addDisallowedRunningApp received earlier, so the list cannot be read
     * back.
     */
    public List<String> getDisallowedRunningApp(ComponentName admin) {
        return null;
    }

    public void addAllowRunningApp(ComponentName admin, List<String> pkglist) {
    }

    public void removeAllowRunningApp(ComponentName admin, List<String> pkglist) {
    }

    public List<String> getAllowRunningApp(ComponentName admin) {
        return null;
    }

    public void addInstallPackages(ComponentName admin, List<String> pkglist) {
    }

    public void removeInstallPackages(ComponentName admin, List<String> pkglist) {
    }

    public List<String> getInstallPackageWhiteList(ComponentName admin) {
        return null;
    }

    /**
     * Both add and set variants ignore the list, so getInstallPackageWhiteList returns null after
     * either one.
     */
    public void setInstallPackages(ComponentName admin, List<String> packageNames) {
    }

    /**
     * Entries in netAdressList are not parsed, so a malformed address raises no error and no
     * address is stored.
     */
    public void setIPWhiteList(ComponentName admin, List<String> netAdressList) {
    }

    public void addIPWhiteList(ComponentName admin, List<String> netAdressList) {
    }

    public void removeIPWhiteList(ComponentName admin, List<String> netAdressList) {
    }

    /**
     * Returns null even after setIPWhiteList or addIPWhiteList, since those calls keep no
     * addresses.
     */
    public List<String> getIPWhiteList(ComponentName admin) {
        return null;
    }

    public void addDisallowedUninstallPackages(ComponentName admin, List<String> pkglist) {
    }

    public void removeDisallowedUninstallPackages(ComponentName admin, List<String> pkglist) {
    }

    public List<String> getDisallowedUninstallPackageList(ComponentName admin) {
        return null;
    }

    /**
     * Like the add and remove variants, the list is ignored; getDisallowedUninstallPackageList
     * still returns null.
     */
    public void setDisallowedUninstallPackages(ComponentName admin, List<String> pkglist) {
    }

    public void killApplicationProcess(ComponentName who, String pkg) {
    }

    /**
     * Returns normally with the device left running, so code after this call keeps executing.
     */
    public void shutdownDevice(ComponentName who) {
    }

    public void rebootDevice(ComponentName who) {
    }

    /**
     * Any long is accepted, including zero or negative millis, and the system clock is left as it
     * was.
     */
    public void setSysTime(ComponentName who, long millis) {
    }

    /**
     * The flag is named enable but pairs with isStatusBarExpandPanelDisabled; either value leaves
     * that query at false.
     */
    public void setStatusBarExpandPanelDisabled(ComponentName who, boolean enable) {
    }

    public boolean isStatusBarExpandPanelDisabled(ComponentName who) {
        return false;
    }

    public void setHomeButtonDisabled(ComponentName who, boolean enable) {
    }

    public boolean isHomeButtonDisabled(ComponentName who) {
        return false;
    }

    public void setBackButtonDisabled(ComponentName who, boolean enable) {
    }

    public boolean isBackButtonDisabled(ComponentName who) {
        return false;
    }

    public void setNavigationbarDisable(ComponentName who, boolean enable) {
    }

    public boolean isNavigationbarDisable(ComponentName who) {
        return false;
    }

    public void setCameraDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isCameraDisabled(ComponentName who) {
        return false;
    }

    public void setNotificationDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isNotificationDisabled(ComponentName who) {
        return false;
    }

    public void setPowerKeyDisabled(ComponentName who, boolean enable) {
    }

    public boolean isPowerKeyDisabled(ComponentName who) {
        return false;
    }

    public void setVolumeKeyDisabled(ComponentName who, boolean enable) {
    }

    public boolean isVolumeKeyDisabled(ComponentName who) {
        return false;
    }

    public void setWifiAdvancedMenuHidden(ComponentName who, boolean enabled) {
    }

    public boolean isWifiAdvancedMenuHidden(ComponentName who) {
        return false;
    }

    public void setSingleAppMode(ComponentName who, boolean singleAppMode) {
    }

    /**
     * Returns false even after setSingleAppMode(who, true) or setTopSingleApplication, because
     * neither records a mode.
     */
    public boolean isTopSingleApplicationMode(ComponentName who) {
        return false;
    }

    public void setDisallowedCloseGps(ComponentName who, boolean enabled) {
    }

    public boolean isDisallowedCloseGps(ComponentName who) {
        return false;
    }

    public void setCustomSettings(ComponentName who, boolean customed) {
    }

    public boolean getCustomSettings(ComponentName who) {
        return false;
    }

    public void setRecentTaskButtonDisabled(ComponentName who, boolean enable) {
    }

    public boolean isRecentTaskButtonDisabled(ComponentName who) {
        return false;
    }

    public void setSafeModeDisabled(ComponentName who, boolean enabled) {
    }

    public boolean isSafeModeDisabled(ComponentName who) {
        return false;
    }

    /**
     * Returns null instead of a Bitmap; callers that draw or compress the result must check for
     * null first.
     */
    public Bitmap captureScreen(ComponentName who) {
        return null;
    }

    /**
     * keycode is not range-checked; any int, negative included, returns without an event being
     * sent.
     */
    public void sendKeyDownEvent(ComponentName who, int keycode) {
    }

    /**
     * pkg and defaultActivityName are not resolved, so an unknown package gives no error and
     * clearCustomLauncher has nothing to undo.
     */
    public void setCustomLauncher(ComponentName who, String pkg, String defaultActivityName) {
    }

    public void clearCustomLauncher(ComponentName who) {
    }

    /**
     * Returns without wiping anything, so device contents are the same before and after the call.
     */
    public void setFactoryReset(ComponentName admin) {
    }

    public void setTopSingleApplication(ComponentName who, String pkg, String activityName) {
    }

    public void clearTopSingleApplication(ComponentName who) {
    }

    /**
     * Returns null for any filter map, including an empty or null one, so no APN ids come back.
     */
    public List<String> queryApn(ComponentName who, Map apn) {
        return null;
    }

    public Map getApnParameter(ComponentName who, String id) {
        return null;
    }

    /**
     * Returns null instead of a new APN id; passing that null to getApnParameter gives null, and
     * passing it to deleteApn, updateApn or setPreferApn gives false.
     */
    public String addApn(ComponentName who, Map apn) {
        return null;
    }

    /**
     * Returns false for any id, so a caller cannot tell an unknown id from a refused delete.
     */
    public boolean deleteApn(ComponentName who, String id) {
        return false;
    }

    public boolean updateApn(ComponentName who, Map apn, String id) {
        return false;
    }

    public boolean setPreferApn(ComponentName who, String id) {
        return false;
    }

    /**
     * Private; returns null whatever nCode, cmd, apn or uid is passed.
     */
    private List<String> transactTo_queryApnFunction(int nCode, String cmd, ComponentName admin, Map apn, int uid) {
        return null;
    }

    private Map transactTo_getApnParameterFunction(int nCode, String cmd, ComponentName admin, String id, int uid) {
        return null;
    }

    private String transactTo_addApnFunction(int nCode, String cmd, ComponentName admin, Map apn, int uid) {
        return null;
    }

    private boolean transactTo_doApnFunction(int nCode, String cmd, ComponentName admin, String id, int uid) {
        return false;
    }

    private boolean transactTo_updateApnFunction(int nCode, String cmd, ComponentName admin, Map apn, String id, int uid) {
        return false;
    }

    /**
     * The Bundle is not read, so getMailProviderForDomain still returns null for any domain
     * afterwards.
     */
    public void configExchangeMailProvider(ComponentName admin, Bundle b) {
    }

    public void setBluetoothPairingWhitelist(ComponentName who, List<String> macList) {
    }

    /**
     * Returns null even after setBluetoothPairingWhitelist, since the MAC list is not kept.
     */
    public List<String> getBluetoothPairingWhitelist(ComponentName who) {
        return null;
    }

    public void setForbidKillAppWhitelist(ComponentName admin, List<String> pkglist) {
    }

    public List<String> getForbidKillAppWhitelist(ComponentName admin) {
        return null;
    }

    /**
     * Nothing is stored by setForbidKillAppWhitelist, so clearing has no effect and
     * getForbidKillAppWhitelist returns null before and after.
     */
    public void cleanForbidKillAppWhitelist(ComponentName admin) {
    }

    public void setForbidCancelDeviceAdminWhitelist(ComponentName admin, List<String> pkglist) {
    }

    public List<String> getForbidCancelDeviceAdminWhitelist(ComponentName admin) {
        return null;
    }

    public void cleanForbidCancelDeviceAdminWhitelist(ComponentName admin) {
    }

    public void setForbidDeactivateDeviceAdminPackageList(ComponentName admin, List<String> pkglist) {
    }

    public List<String> getForbidDeactivateDeviceAdminPackageList(ComponentName admin) {
        return null;
    }

    /**
     * appname entries are not matched against anything; getForbidDeactivateDeviceAdminPackageList
     * still returns null.
     */
    public void removeForbidDeactivateDeviceAdminPackageList(ComponentName admin, List<String> appname) {
    }

    /**
     * screenState is not applied; the screen stays in whatever state it was in before the call.
     */
    public void setScreenState(ComponentName who, boolean screenState) {
    }

    public void setScreenOffDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isScreenOffDisabled(ComponentName who) {
        return false;
    }

    public void setUSBShareDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isUSBShareDisabled(ComponentName who) {
        return false;
    }

    public void setUserTimeoutBroadcastDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isUserTimeoutBroadcastDisabled(ComponentName who) {
        return false;
    }

    public void setNotificationBlockForApp(ComponentName who, String pkg, boolean disabled) {
    }

    /**
     * Returns false for any pkg, including one just passed with disabled = true to
     * setNotificationBlockForApp.
     */
    public boolean isNotificationBlockForApp(ComponentName who, String pkg) {
        return false;
    }

    public void setLockScreenDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isLockScreenDisabled(ComponentName who) {
        return false;
    }

    public void setAppBlockByMobile(ComponentName who, String appPkg, boolean enabled) {
    }

    /**
     * Returns null whatever setAppBlockByMobile received; getWifiBlockList behaves the same for
     * the Wi-Fi variant.
     */
    public List<String> getMobileBlockList(ComponentName who) {
        return null;
    }

    public void setAppBlockByWifi(ComponentName who, String pkg, boolean enabled) {
    }

    public List<String> getWifiBlockList(ComponentName who) {
        return null;
    }

    /**
     * appPkg and disInternet are ignored here and in the mobile and Wi-Fi variants below, so an
     * app's network access is unchanged.
     */
    public void disInternetPermission(ComponentName who, String appPkg, boolean disInternet) {
    }

    public void disInternetPermissionByMobile(ComponentName who, String appPkg, boolean disInternet) {
    }

    public void disInternetPermissionByWifi(ComponentName who, String appPkg, boolean disInternet) {
    }

    private void transactTo_configExchangeMail(int nCode, String cmd, ComponentName admin, Bundle b, int uid) {
    }

    public Bundle getMailProviderForDomain(ComponentName admin, String domain) {
        return null;
    }

    /**
     * Private; returns null for any domain, including null or empty.
     */
    private Bundle transactTo_getMailProviderForDomain(int nCode, String cmd, ComponentName admin, String domain, int uid) {
        return null;
    }

    /**
     * Reports false for every admin, so code that branches on root status always takes the
     * not-rooted path.
     */
    public boolean isRooted(ComponentName admin) {
        return false;
    }

    /**
     * cmd is neither parsed nor run, so a malformed rule string raises no error and
     * get_NetFilterString still returns null.
     */
    public void run_NetFilter_Iptables(ComponentName admin, String cmd) {
    }

    public String get_NetFilterString(ComponentName admin) {
        return null;
    }

    public String getNetFilter(ComponentName who, String user) {
        return null;
    }

    public void cleanNetFilter(ComponentName admin) {
    }

    /**
     * Takes a raw List with no element type; its contents and the state flag are not read.
     */
    public void setAppWhite(ComponentName admin, boolean state, List IpList) {
    }

    public void installApk(ComponentName who, String apkPath) {
    }

    public void unInstallApk(ComponentName who, String pkgName) {
    }

    /**
     * x and y are not bounded; for example (-5, 10000) returns the same as an on-screen point,
     * with no event sent.
     */
    public void sendPointerSync(ComponentName who, int x, int y) {
    }

    /**
     * Overload picked by argument count: the five-argument form with a String pkg selects the next
     * method; both return false.
     */
    private boolean transactTo_isFunctionDisabled(int tCode, String methodName, ComponentName who, int userId) {
        return false;
    }

    private boolean transactTo_isFunctionDisabled(int tCode, String methodName, ComponentName who, String pkg, int userId) {
        return false;
    }

    /**
     * Returns false whatever disable holds, so a caller cannot tell success from refusal by the
     * result.
     */
    private boolean transactTo_setFunctionDisabled(int tCode, String methodName, ComponentName who, boolean disable, int userId) {
        return false;
    }

    /**
     * Five execCommand overloads differ by their trailing parameters; the List and Map forms
     * return false, the other three return nothing.
     */
    private void transactTo_execCommand(int nCode, String cmd, ComponentName admin, int userId) {
    }

    private void transactTo_execCommand(int nCode, String cmd, ComponentName admin, String str, int userId) {
    }

    private void transactTo_execCommand(int nCode, String cmd, ComponentName admin, String str, boolean bValue, int userId) {
    }

    private boolean transactTo_execCommand(int nCode, String cmd, ComponentName admin, List<String> list, int userId) {
        return false;
    }

    private boolean transactTo_execCommand(int nCode, String cmd, ComponentName admin, Map map, int userId) {
        return false;
    }

    /**
     * Returns null, not an empty list, for any nCode, cmd or userId.
     */
    private List<String> transactTo_getListFunction(int nCode, String cmd, ComponentName admin, int userId) {
        return null;
    }

    private String transactTo_getStringFunction(int nCode, String cmd, ComponentName admin, String str, int userId) {
        return null;
    }

    /**
     * Returns null, so any Bitmap result built on it would also be null.
     */
    private Bitmap transactTo_getBitmap(int nCode, String cmd, ComponentName admin, int userId) {
        return null;
    }

    /**
     * Returns null for any input, including a null or zero-length array.
     */
    private Bitmap bytes2Bimap(byte[] b) {
        return null;
    }

    /**
     * mode is ignored; the rotation setting is left as it was.
     */
    public void setAutoRotationEnabled(ComponentName admin, boolean mode) {
    }

    public void setFactoryResetDisabled(ComponentName who, boolean disabled) {
    }

    /**
     * Returns false, so even after setFactoryResetDisabled(who, true) a caller sees factory reset
     * as allowed.
     */
    public boolean isFactoryResetDisabled(ComponentName who) {
        return false;
    }

    public void setFastbootDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isFastbootDisabled(ComponentName who) {
        return false;
    }

    /**
     * Returns without changing the lock screen; any credential set before the call remains.
     */
    public void cleanLockScreen(ComponentName who) {
    }

    public void setPfwWhitePackageList(ComponentName who, List<String> pkglist) {
    }

    /**
     * Returns null even after setPfwWhitePackageList, since that call stores nothing.
     */
    public List<String> getPfwWhitePackageList(ComponentName who) {
        return null;
    }

    public void removePfwWhitePackageList(ComponentName who, List<String> pkglist) {
    }

    /**
     * Numbers are not normalized or stored, so getDialerNumWhiteList returns null afterwards.
     */
    public void setDialerNumWhiteList(ComponentName who, List<String> numlist) {
    }

    public List<String> getDialerNumWhiteList(ComponentName who) {
        return null;
    }

    public void removeDialerNumWhiteList(ComponentName who, List<String> numlist) {
    }

    public void setStatusbarDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isStatusbarDisabled(ComponentName who) {
        return false;
    }

    public void setBluetoothTransferFileDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isBluetoothTransferFileDisabled(ComponentName who) {
        return false;
    }

    public void setShareInterfaceDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isShareInterfaceDisabled(ComponentName who) {
        return false;
    }

    public void setSmsNotificationVibrateDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isSmsNotificationVibrateDisabled(ComponentName who) {
        return false;
    }

    public void setBluetoothMacAddressWhiteList(ComponentName who, List<String> whitelist) {
    }

    /**
     * Returns null after setBluetoothMacAddressWhiteList, because the whitelist passed there is
     * dropped.
     */
    public List<String> getBluetoothMacAddressWhiteList(ComponentName who) {
        return null;
    }

    public void setEyesProtectionDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isEyesProtectionDisabled(ComponentName who) {
        return false;
    }

    public void setAppInstallDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isAppInstallDisabled(ComponentName who) {
        return false;
    }

    /**
     * Returns null, and setInstallPackageBlackList and removeInstallPackageBlackList change
     * nothing this reads.
     */
    public List<String> getInstallPackageBlackList(ComponentName admin) {
        return null;
    }

    public void setInstallPackageBlackList(ComponentName admin, List<String> packageNames) {
    }

    public void removeInstallPackageBlackList(ComponentName admin, List<String> packageNames) {
    }

    public void setTimeModifyDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isTimeModifyDisabled(ComponentName who) {
        return false;
    }

    public void setOpenSourceLicencesDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isOpenSourceLicencesDisabled(ComponentName who) {
        return false;
    }

    /**
     * The disabled flag is dropped; isPirvacyProtectionDisabled answers false either way.
     */
    public void setPirvacyProtectionDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isPirvacyProtectionDisabled(ComponentName who) {
        return false;
    }

    public void setSelectDebugAppDisabled(ComponentName who, boolean disabled) {
    }

    public boolean isSelectDebugAppDisabled(ComponentName who) {
        return false;
    }

    public void setBackgroundProcessLimitDisabled(ComponentName who, boolean disabled) {
    }

    /**
     * Returns false for any who, matching every other is-query here, so
     * setBackgroundProcessLimitDisabled(who, true) is not reflected.
     */
    public boolean isBackgroundProcessLimitDisabled(ComponentName who) {
        return false;
    }
}
