/*
 * Entry screen that picks the first real screen and finishes at once. With a network and a saved
 * account JSON, it looks up the stored Wi-Fi record for the current SSID and that account's
 * username. If the record's account has a session id, it sets the host URL, saves that account and
 * opens MainActivity. Every other case falls to jump, which opens the local login screen when
 * SP_LOGIN is 2 and the cloud login screen otherwise.
 */
package cn.com.melvonex.ebook.module.main;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.db.TWifiIpInfo;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.hwmdm.HWDeviceControlManager;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends BaseActivity {
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_launcher);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        jumpFlow();
        // Finishes right after starting the next screen, so this one is not left behind it.
        finish();
    }

    /**
     * Through HWDeviceControlManager, registers this activity as the default launcher and adds
     * this package to the disallowed-uninstall list, both under the admin component built on the
     * first line.
     */
    private void initLaucher() {
        ComponentName admin = new ComponentName(getPackageName(), getPackageName().getClass().getName());
        HWDeviceControlManager.getInstance().setDefaultLauncher(admin, "cn.com.melvonex.ebook", "cn.com.melvonex.ebook.module.main.LauncherActivity");
        List<String> pageName = new ArrayList<>();
        pageName.add("cn.com.melvonex.ebook");
        HWDeviceControlManager.getInstance().addDisallowedUninstallPackages(admin, pageName);
    }

    /**
     * 启动获取Wifi链接之前保存过的账号信息，如果没有，则跳转登陆页面，有则跳转到主页
     */
    private void jumpFlow() {
        if (NetUtils.isNetworkAvailable(this)) {
            String accountJson = PreferencesUtils.getPreference(getApplicationContext(), PreferencesUtils.PREFERENCE_NAME,
                    ENV.SP_LOGIN_ACCOUNT, "");
            if (!TextUtils.isEmpty(accountJson)) {
                // The saved account only supplies the username for the Wi-Fi record lookup; the
                // account that is restored comes from that record.
                Account preAccount = GsonUtils.jsonToBean(accountJson, Account.class);
                String mWifiName = NetUtils.getWifiSSIDName(this);
                TWifiIpInfo tWifiIpInfo = itWifiIpInfoService.getUserInfoByTime(mWifiName, preAccount.getJ_username());
                if (tWifiIpInfo != null) {
                    Account account = GsonUtils.jsonToBean(tWifiIpInfo.getAccount_json(), Account.class);
                    // A record whose account has no session id is handled like a missing record
                    // and leads to a login screen.
                    if (account != null && !TextUtils.isEmpty(account.getJsessionid())) {
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        AccountUtils.getInstance().saveAccount(tWifiIpInfo.getAccount_json());
                        startActivity(new Intent(this, MainActivity.class));
                    } else {
                        jump();
                    }
                } else {
                    jump();
                }
            } else {
                jump();
            }
        } else {
            jump();
        }
    }

    private void jump() {
        if (PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME,
                ENV.SP_LOGIN, 1) == 2) {
            startActivity(new Intent(this, IpLoginActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
