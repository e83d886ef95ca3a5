/*
 * Keeps the current login account as a JSON string in shared preferences and mirrors account
 * changes into the Wi-Fi record store through the service singleton. getLoginAccount reads that
 * preference back, so isLogin and getLoginToken reflect whatever insert, update, save or
 * editPassword wrote there last. Logout and password changes rewrite the account JSON inside each
 * stored record of the current user, then save every record with a fresh login time.
 */
package cn.com.melvonex.ebook.module.account;

import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.TWifiIpInfo;
import cn.com.melvonex.ebook.db.service.ITWifiIpInfoService;
import cn.com.melvonex.ebook.db.service.impl.TWifiIpInfoSerive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 帐号工具
 */

public class AccountUtils {

    /**
     * Created on first use; the constructor binds the service through
     * AppApplication.appApplication, so that field must already be set.
     */
    private static AccountUtils instance;

    private ITWifiIpInfoService itWifiIpInfoService;

    public static AccountUtils getInstance() {
        if (instance == null) {
            instance = new AccountUtils();
        }
        return instance;
    }

    private AccountUtils() {
        itWifiIpInfoService = TWifiIpInfoSerive.getService(AppApplication.appApplication);
    }

    public boolean isLogin() {
        Account account = getLoginAccount();
        return account != null && !TextUtils.isEmpty(account.getJsessionid());
    }

    public String getLoginToken() {
        // getLoginAccount is read and parsed twice here, and the method returns an empty string
        // when isLogin is false.
        return isLogin() ? getLoginAccount().getJsessionid() : "";
    }

    /**
     * 插入一个用户
     */
    public void insertWifiInfo(TWifiIpInfo tWifiIpInfo) {
        // Stamping the time first makes this record the one that login-time queries return ahead
        // of the others; the preference is written before the database insert.
        tWifiIpInfo.setLogin_time(new Date());
        PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_ACCOUNT, tWifiIpInfo.getAccount_json());
        itWifiIpInfoService.insertWifiIpInfo(tWifiIpInfo);
    }

    public void updateWifiInfo(TWifiIpInfo tWifiIpInfo) {
        tWifiIpInfo.setLogin_time(new Date());
        PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_ACCOUNT, tWifiIpInfo.getAccount_json());
        itWifiIpInfoService.updateWifiIpInfo(tWifiIpInfo);
    }

    public void saveAccount(Account account) {
        Account userinfo = getLoginAccount();
        // Looks up the newest row on the Wi-Fi named by the currently stored account, keyed by the
        // new account's username; if no row is found, nothing is saved, not even the preference.
        TWifiIpInfo wifiIpInfo = itWifiIpInfoService.getUserInfoByTime(userinfo.getWifiName(),account.getJ_username());
        if (wifiIpInfo != null) {
            wifiIpInfo.setLogin_time(new Date());
            wifiIpInfo.setAccount_json(GsonUtils.toJson(account));
            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_ACCOUNT, wifiIpInfo.getAccount_json());
            itWifiIpInfoService.updateWifiIpInfo(wifiIpInfo);
        }
    }

    public void saveAccount(String accountStr) {
        // Writes the preference only; no database record changes.
        PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_ACCOUNT, accountStr);
    }

    /**
     * 获取最近登录部分字段都seesionId
     */
    public Account getLoginAccount() {
        // An unset or empty preference gives null.
        String accountStr = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_ACCOUNT, "");
        if (!TextUtils.isEmpty(accountStr)) {
            return GsonUtils.jsonToBean(accountStr, Account.class);
        }
        return null;
    }

    /**
     * 获取所有登录记录的帐号
     */
    public ArrayList<Account> getAccountList() {
        return itWifiIpInfoService.getUserInfoList();
    }

    public boolean isSingleUserInfos() {
        int counts = itWifiIpInfoService.getUserInfoCount();
        return counts <= 0;
    }

    /**
     * 删除一个登录用户信息
     */
    public void deleteUserInfo(Account account) {
        // Removes every record of that username across all networks; the login preference is left
        // as it is.
        itWifiIpInfoService.deleteWifiInfoByWifiName(account.getJ_username());
    }

    /**
     * Each rewrite goes through updateWifiInfo, which also copies the cleared JSON into the
     * preference, so afterwards isLogin returns false as long as at least one record parsed.
     */
    public void loginOut() {
        List<TWifiIpInfo> tWifiIpInfoList = itWifiIpInfoService.getUserInfoListByUserId(getLoginAccount().getJ_username());
        if (tWifiIpInfoList != null) {
            for (TWifiIpInfo tWifiIpInfo:tWifiIpInfoList) {
                Account account = GsonUtils.jsonToBean(tWifiIpInfo.getAccount_json(), Account.class);
                if (account != null) {
                    account.setJsessionid("");
                    tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                    updateWifiInfo(tWifiIpInfo);
                }
            }
        }
    }

    public void editPassword(String password) {
        List<TWifiIpInfo> tWifiIpInfoList = itWifiIpInfoService.getUserInfoListByUserId(getLoginAccount().getJ_username());
        if (tWifiIpInfoList != null) {
            for (TWifiIpInfo tWifiIpInfo:tWifiIpInfoList) {
                Account account = GsonUtils.jsonToBean(tWifiIpInfo.getAccount_json(), Account.class);
                if (account != null) {
                    account.setJ_password(password);
                    tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                    // updateUserInfo does not touch the preference, so the preference is written
                    // only once, below, from the current login account.
                    updateUserInfo(tWifiIpInfo);
                }
            }
        }

        Account account = getLoginAccount();
        if (account != null) {
            account.setJ_password(password);
            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_ACCOUNT, GsonUtils.toJson(account));
        }
    }

    public void updateUserInfo(TWifiIpInfo tWifiIpInfo) {
        // Refreshing the login time changes which row the login-time queries treat as newest.
        tWifiIpInfo.setLogin_time(new Date());
        itWifiIpInfoService.updateWifiIpInfo(tWifiIpInfo);
    }

}
