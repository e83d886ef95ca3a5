/*
 * Logs a user in over HTTP through a chain of up to three servers: the given url first, then the
 * server URL each successful reply names, stopping when a reply names none. Every step posts the
 * same form (credentials, fixed device type, module id and app flag, the stored loginData, and the
 * device IP with UDP port as JSON), then saves the returned host URL and jsessionid into one
 * TWifiIpInfo keyed by wifi name and derived user id. loginFlow must run first, since it fills
 * ipPortBean and mWifiName that every step reads. The first step creates tWifiIpInfo and
 * s_username, and later steps only update them. Once the first step succeeds, a later failure
 * still reports success with the account held by AccountUtils.
 */
package cn.com.melvonex.ebook.module.main.util;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.IpPortBean;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.DeviceUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.SocketConfig;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.THistoryLoginIP;
import cn.com.melvonex.ebook.db.TWifiIpInfo;
import cn.com.melvonex.ebook.db.service.IHistoryLoginIPListService;
import cn.com.melvonex.ebook.db.service.ITWifiIpInfoService;
import cn.com.melvonex.ebook.db.service.impl.HistoryLoginIPListService;
import cn.com.melvonex.ebook.db.service.impl.TWifiIpInfoSerive;
import cn.com.melvonex.ebook.module.account.AccountUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

public class IpLoginCore {
    /**
     * Fixed form values sent unchanged by every step of the chain.
     */
    private String deviceType = "1";
    private String moduleId = "23";
    private String isAppLogon = "true";
    private String url;
    private String j_username;
    private String j_password;
    /**
     * User id built in the first step's success from j_username and the returned schoolKey; later
     * steps and every record lookup reuse it.
     */
    private String s_username;
    /**
     * Built in loginFlow and serialized as the "data" field of each request.
     */
    private IpPortBean ipPortBean;
    private ITWifiIpInfoService itWifiIpInfoService;
    private IHistoryLoginIPListService iHistoryLoginIPListService;
    private LoginInterface loginInterface;

    /**
     * @param url           登录服务器地址
     * @param loginInterface 登录结果回调
     */
    public IpLoginCore(String url, String userName, String passWord, LoginInterface loginInterface) {
        // The credentials are kept as given, and the same j_username and j_password are posted to
        // every server in the chain.
        this.url = url;
        j_username = userName;
        j_password = passWord;
        itWifiIpInfoService = TWifiIpInfoSerive.getService(AppApplication.appApplication);
        iHistoryLoginIPListService =  HistoryLoginIPListService.getService(AppApplication.appApplication);
        this.loginInterface = loginInterface;
    }

    // 登录流程
    public void loginFlow() {
        // Filled before any request is made, because every step serializes this bean.
        ipPortBean = new IpPortBean();
        ipPortBean.setIp(DeviceUtils.getIP(AppApplication.appApplication));
        ipPortBean.setPort(SocketConfig.udpServicePort);
        // 判断当前有无wifi，
        mWifiName = NetUtils.getWifiSSIDName(AppApplication.appApplication);
        // The wifi name keys the stored record, so an empty SSID stops the flow at once: a toast,
        // then loginFail, and no request is sent.
        if (!TextUtils.isEmpty(mWifiName)) {
            noWifiInfoLoginCould();
        } else {
            Toast.makeText(AppApplication.appApplication, "wifi不可用", Toast.LENGTH_SHORT).show();
            Log.i("oywf", "wifi不可用");
            loginInterface.loginFail();
        }

    }

    public void cancelFlow() {
        // Every request in the chain is tagged with this instance, so this one call cancels
        // whichever step is pending.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Set in loginFlow; paired with s_username to delete, find and save the record.
     */
    private String mWifiName; // 当前的网络名称
    /**
     * Created only in the first step's success; the school and class steps mutate and update this
     * same object.
     */
    private TWifiIpInfo tWifiIpInfo; // 表实体

    // 无wifi 登录云
    private void noWifiInfoLoginCould() {
        Log.i("oywf", "云登录接口------->" + url + HttpAPI.getInstance().getLogin_Cloud());
        // Read again at each step, so a loginData saved by one step's success is sent to the next
        // step; empty string when none is stored.
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        PostRequest request = OkGo.post(url + HttpAPI.getInstance().getLogin_Cloud()).tag(this)
                .params("j_username", j_username, new boolean[0])
                .params("j_password", j_password, new boolean[0])
                .params("deviceType", deviceType, new boolean[0])
                .params("moduleId", moduleId, new boolean[0])
                .params("isAppLogon", isAppLogon, new boolean[0])
                .params("loginData", loginData, new boolean[0])
                .params("data", GsonUtils.toJson(ipPortBean), new boolean[0]);
        request.execute(new JsonCallback<Account>(Account.class) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Each step removes the "token" header, so the login post goes out without it.
                request.removeHeader("token");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Log.i("oywf", "无wifi记录----登录云----失败");
                // First-step failure: an already logged-in account, if any, is set to server type
                // 1, and then failure is reported.
                if (AccountUtils.getInstance().getLoginAccount() != null){
                    AccountUtils.getInstance().getLoginAccount().setServerType(1);
                }
                loginInterface.loginFail();
            }

            @Override
            public void onSuccess(Account account, Call call, Response response) {
                // Derives s_username: with schoolKey "s1", "t01" becomes "t01@s1", and "t01@s1" is
                // rebuilt from its last '@' into the same "t01@s1"; with no schoolKey the name is
                // used as entered.
                if (!TextUtils.isEmpty(account.getSchoolKey())){
                    if (j_username.contains("@"+account.getSchoolKey())){
                        s_username = j_username.substring(0, j_username.lastIndexOf("@") + 1) + account.getSchoolKey();
                    }else{
                        s_username = j_username+"@"+account.getSchoolKey();
                    }
                }else{
                    s_username = j_username;
                }
                // Any stored record for this wifi and user is deleted before a fresh one is
                // inserted below.
                itWifiIpInfoService.deleteWifiByWifiName(mWifiName, s_username);
                tWifiIpInfo = new TWifiIpInfo();
                tWifiIpInfo.setWifi_name(mWifiName);
                tWifiIpInfo.setUser_id(s_username);
                // Switches the shared HttpAPI host to the host this server returned; each later
                // step overwrites it again with its own.
                HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                // The returned account is stamped with the derived user id, the password and the
                // wifi name, and these end up in its stored JSON.
                account.setJ_username(s_username);
                account.setJ_password(j_password);
                account.setWifiName(mWifiName);
                Log.i("oywf", "无wifi记录----登录云----成功");
                //登录数据接口
                if (!TextUtils.isEmpty(account.getLoginData())){
                    // Only a non-empty loginData replaces the stored one; otherwise the old value
                    // stays.
                    PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                }
                // History entry for the entry url, time-stamped now, and labelled below by server
                // type.
                THistoryLoginIP tHistoryLoginIP = new THistoryLoginIP();
                tHistoryLoginIP.setIp(url);
                tHistoryLoginIP.setRecord_time(new Date());
                // Server type picks which url/token pair receives the host URL and jsessionid: 1
                // fills the cloud pair with label "云", 2 the school pair with the school name, and
                // any other value the class pair with the classroom.
                if (account.getServerType() == 1) {
                    // 云架构
                    tWifiIpInfo.setCould_url(account.getHostUrl());
                    tWifiIpInfo.setCould_token(account.getJsessionid());
                    tWifiIpInfo.setServerType(account.getServerType());
                    tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                    tHistoryLoginIP.setClass_name("云");
                    Log.i("oywf", "云+校+班架构-------登录云---------成功");
                } else if (account.getServerType() == 2) {
                    tWifiIpInfo.setSchool_url(account.getHostUrl());
                    tWifiIpInfo.setSchool_token(account.getJsessionid());
                    tWifiIpInfo.setServerType(account.getServerType());
                    tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                    tHistoryLoginIP.setClass_name(account.getSchoolName());
                    Log.i("oywf", "(云/校)+班架构-------登录(云/校)---------成功");
                } else {
                    tWifiIpInfo.setClass_url(account.getHostUrl());
                    tWifiIpInfo.setClass_token(account.getJsessionid());
                    tWifiIpInfo.setServerType(account.getServerType());
                    tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                    tHistoryLoginIP.setClass_name(account.getClassrom());
                }
                // The history row and the new wifi record are saved before deciding whether the
                // chain continues.
                iHistoryLoginIPListService.addOrUpdateHistoryLoginIP(tHistoryLoginIP);
                AccountUtils.getInstance().insertWifiInfo(tWifiIpInfo);
                // 逻辑，查有无校园云url，有走校园云
                if (TextUtils.isEmpty(account.getServerUrl())
                        || account.getServerUrl().equals("null")) {
                    // An empty server URL, or the literal text "null", ends the chain here with
                    // success.
                    loginInterface.loginSuccess(account);
                    if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username) != null ) {
                        // Appends today's date and the stored record's text to a file on SD
                        // storage; the record is looked up twice.
                        FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username).toString());
                    }
                } else {
                    // 走校园步骤
                    noWifiLoginSchool(account.getServerUrl());
                }
            }
        });
    }

    // 登录校园云
    private void noWifiLoginSchool(final String school_url) {
        // Second step: same form and login path, but posted to the server URL the first step
        // returned.
        Log.i("oywf", "校园云登录接口--->" + school_url + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        PostRequest request = OkGo.post(school_url + HttpAPI.getInstance().getLogin_Cloud()).tag(this)
                .params("j_username", j_username, new boolean[0])
                .params("j_password", j_password, new boolean[0])
                .params("deviceType", deviceType, new boolean[0])
                .params("moduleId", moduleId, new boolean[0])
                .params("isAppLogon", isAppLogon, new boolean[0])
                .params("loginData", loginData, new boolean[0])
                .params("data", GsonUtils.toJson(ipPortBean), new boolean[0]);
        request.execute(new JsonCallback<Account>(Account.class) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                request.removeHeader("token");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Log.i("oywf", "无wifi记录----校园云登录失败-----登陆了云");
                // A failure here still ends in success, using AccountUtils' current login account,
                // since the first step's record is already saved.
                loginInterface.loginSuccess(AccountUtils.getInstance().getLoginAccount());
                if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username) != null) {
                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username).toString());
                }
            }

            @Override
            public void onSuccess(Account account, Call call, Response response) {
                Log.i("oywf", "无wifi记录----校园云登录成功");
                HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                account.setJ_username(s_username);
                account.setJ_password(j_password);
                account.setWifiName(mWifiName);
                if (!TextUtils.isEmpty(account.getLoginData())){
                    PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                }

                // Type 2 fills the school pair and type 3 the class pair; any other type changes
                // no field, yet the record is still updated.
                if (account.getServerType() == 2) {
                    tWifiIpInfo.setSchool_url(account.getHostUrl());
                    tWifiIpInfo.setSchool_token(account.getJsessionid());
                    tWifiIpInfo.setServerType(account.getServerType());
                    tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                    Log.i("oywf", "云+校+班架构-------登录校---------成功");
                } else if (account.getServerType() == 3) {
                    tWifiIpInfo.setClass_url(account.getHostUrl());
                    tWifiIpInfo.setClass_token(account.getJsessionid());
                    tWifiIpInfo.setServerType(account.getServerType());
                    tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                    Log.i("oywf", "(云/校)+班架构-------登录班---------成功");
                }
                // Updates the record inserted in the first step rather than inserting a new one.
                AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);
                // 登录班
                if (TextUtils.isEmpty(account.getServerUrl()) || account.getServerUrl().equals("null")) {
                    Log.i("oywf", "无wifi记录----无盒子url----登陆结束--登陆了校园云");
                    loginInterface.loginSuccess(account);
                    if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username) != null) {
                        FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username).toString());
                    }
                } else {
                    // Continues to the third step with the server URL this reply named.
                    noWifiLoginClass(account.getServerUrl());
                }
            }
        });
    }

    // 登录班
    private void noWifiLoginClass(final String class_url) {
        // Third and last step; its reply's server URL is not followed.
        Log.i("oywf", "盒子登录接口-->" + class_url + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        PostRequest request = OkGo.post(class_url + HttpAPI.getInstance().getLogin_Cloud()).tag(this)
                .params("j_username", j_username, new boolean[0])
                .params("j_password", j_password, new boolean[0])
                .params("deviceType", deviceType, new boolean[0])
                .params("moduleId", moduleId, new boolean[0])
                .params("isAppLogon", isAppLogon, new boolean[0])
                .params("loginData", loginData, new boolean[0])
                .params("data", GsonUtils.toJson(ipPortBean), new boolean[0]);
        request.execute(new JsonCallback<Account>(Account.class) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                request.removeHeader("token");
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Log.i("oywf", "无wifi记录----班级盒子登录失败-----登陆了校园云");
                // As in the second step, a failure here reports success with AccountUtils' current
                // account.
                loginInterface.loginSuccess(AccountUtils.getInstance().getLoginAccount());
                if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username) != null) {
                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username).toString());
                }
            }

            @Override
            public void onSuccess(Account account, Call call, Response response) {
                Log.i("oywf", "无wifi记录---班级盒子---成功");
                HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                account.setJ_username(s_username);
                account.setJ_password(j_password);
                account.setWifiName(mWifiName);
                if (!TextUtils.isEmpty(account.getLoginData())){
                    PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                }

                // Unlike the earlier steps, the class URL saved is the URL this step posted to,
                // not the returned host URL.
                tWifiIpInfo.setClass_url(class_url);
                tWifiIpInfo.setClass_token(account.getJsessionid());
                tWifiIpInfo.setServerType(account.getServerType());
                tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);

                // The chain always ends here, whatever server type came back.
                loginInterface.loginSuccess(account);
                if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username) != null) {
                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, s_username).toString());
                }
            }
        });
    }
}
