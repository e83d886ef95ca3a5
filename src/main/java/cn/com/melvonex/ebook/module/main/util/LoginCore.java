/*
 * Logs a user in by posting one credential form to a chain of servers: a base host taken from
 * HttpAPI, then a school address, then a class box address, each named either by the previous
 * response's serverUrl or by a stored url. A TWifiIpInfo record, keyed by WiFi name and user,
 * keeps each stage's url and token. loginFlow reads that record to choose where to start, and a
 * failure either falls back to an earlier stage or ends the chain. Success callbacks overwrite the
 * shared HttpAPI host url and the tWifiIpInfo field. loginByIp and loginAirClass each post once to
 * a given address.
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
import cn.com.melvonex.ebook.db.TWifiIpInfo;
import cn.com.melvonex.ebook.db.service.ITWifiIpInfoService;
import cn.com.melvonex.ebook.db.service.impl.TWifiIpInfoSerive;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.ebook.socket.udp.UdpLoginService;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Holds the credentials and the state that one login chain shares across its asynchronous steps:
 * the WiFi name, the IP/port payload and the TWifiIpInfo record. Each step runs inside the OkGo
 * callback of the step before it. Starting a second flow on the same instance overwrites these
 * fields while an earlier request may still call back.
 */
public class LoginCore {

    /**
     * Sent as the j_username form field on every request and copied onto each returned Account.
     * Together with mWifiName, it is also the user key for looking up and deleting the TWifiIpInfo
     * row.
     */
    private String j_username;
    /**
     * Sent as j_password on every request and copied onto each returned Account, so the Account
     * handed to the listener carries the password as well.
     */
    private String j_password;
    /**
     * deviceType, moduleId and isAppLogon are fixed form values. They are added unchanged to every
     * login POST in this class.
     */
    private String deviceType = "1";
    private String moduleId = "23";
    private String isAppLogon = "true";

    /**
     * Holds the device IP plus SocketConfig.udpServicePort, serialised with GsonUtils into the
     * data form field. loginFlow, loginByIp and loginAirClass rebuild it at their start, and the
     * private steps reuse whatever they left.
     */
    private IpPortBean ipPortBean;

    /**
     * Used to look up and delete TWifiIpInfo rows by WiFi name and user. Inserts and updates go
     * through AccountUtils insertWifiInfo and updateWifiInfo instead.
     */
    private ITWifiIpInfoService itWifiIpInfoService;
    /**
     * SSID read at the start of a flow. It keys the record lookups and is stamped onto each
     * returned Account with setWifiName.
     */
    private String mWifiName;
    /**
     * Only consulted in loginFlow. When true, a stored record that has a class url but no school
     * url is deleted before the base-host login. When false, that same record goes to the
     * base-host login without being deleted.
     */
    private boolean isDelete;

    /**
     * Only stores its arguments and fetches the record service. No network or database work starts
     * until loginFlow, loginByIp or loginAirClass is called.
     */
    public LoginCore(String j_username, String j_password, boolean isDelete,LoginInterface loginInterface) {
        this.isDelete = isDelete;
        this.j_username = j_username;
        this.j_password = j_password;
        itWifiIpInfoService = TWifiIpInfoSerive.getService(AppApplication.appApplication);
        this.loginInterface = loginInterface;
    }

    /**
     * Receives the outcome. Chains end by calling loginSuccess with an Account or by calling
     * loginFail. Several fallback paths pass whatever AccountUtils returns as the login account
     * instead of the response they just received.
     */
    private LoginInterface loginInterface;

    /**
     * 登陆流程
     */
    public void loginFlow() {
        // Builds the payload before any request, because every step posts it as the data field. It
        // is recreated on each call, so a new flow picks up a changed device IP.
        ipPortBean = new IpPortBean();
        ipPortBean.setIp(DeviceUtils.getIP(AppApplication.appApplication));
        ipPortBean.setPort(SocketConfig.udpServicePort);

        //获取连接的wifi名称
        mWifiName = NetUtils.getWifiSSIDName(AppApplication.appApplication);
        // A null or empty SSID stops the flow at once with a toast, a log line and loginFail. No
        // request is sent, since both the record lookup and the record storage are keyed by the
        // WiFi name.
        if (!TextUtils.isEmpty(mWifiName)) {
            // Loads the record for this WiFi and user into the shared field. The hasWifi steps
            // read its urls and write back into the same object, so it must be set before any of
            // them runs.
            tWifiIpInfo = itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username);
            if (tWifiIpInfo != null) {//数据库中有已连接wifi信息

                Log.i("LoginCore", "有wifi记录");
                // The branch is chosen by which stored urls are empty (S = school url, C = class
                // url). S empty, C set and isDelete true deletes the row and logs in at the base
                // host. S set and C empty tries the school. Both empty tries the base host. Both
                // set tries the class box first. The final else covers only S empty, C set and
                // isDelete false, which goes to the base host and keeps the row.
                if (TextUtils.isEmpty(tWifiIpInfo.getSchool_url()) && !TextUtils.isEmpty(tWifiIpInfo.getClass_url()) && isDelete) {//没有学校只有班级盒子连接
                    //删除数据库记录，重新连接
                    Log.i("LoginCore", "清除wifi记录登录");
                    // The row is deleted, but the in-memory tWifiIpInfo still holds its loaded
                    // values. hasWifiInfoLoginCould writes into that object and passes it to
                    // updateWifiInfo.
                    itWifiIpInfoService.deleteWifiInfoByWifiName(mWifiName, j_username);
                    hasWifiInfoLoginCould();
                } else if (!TextUtils.isEmpty(tWifiIpInfo.getSchool_url()) && TextUtils.isEmpty(tWifiIpInfo.getClass_url())) {
                    // Starts at the stored school url. If that fails with an error other than an
                    // IOException, it falls back to hasWifiLoginCloud.
                    hasWifiSchoolNoClassLoginSchool();
                } else if (TextUtils.isEmpty(tWifiIpInfo.getSchool_url()) && TextUtils.isEmpty(tWifiIpInfo.getClass_url())) {
                    // Neither url is stored, so the base host from HttpAPI is tried first. Its
                    // response may then chain to a school.
                    hasWifiLoginCloud();
                } else if (!TextUtils.isEmpty(tWifiIpInfo.getSchool_url()) && !TextUtils.isEmpty(tWifiIpInfo.getClass_url())) {//优先登陆班级盒子
                    // With both urls stored, the class box goes first. Its non-IOException failure
                    // falls back to the school, and the school's falls back to the base host.
                    hasWifiLoginClass();
                } else {
                    hasWifiInfoLoginCould();
                }
            } else {//数据库中无连接wifi信息
                Log.i("LoginCore", "无wifi记录");
                // No record exists yet for this WiFi and user, so the base-host login creates and
                // inserts one.
                noWifiInfoLoginCould();
            }
        } else {
            Toast.makeText(AppApplication.appApplication, "wifi为空", Toast.LENGTH_SHORT).show();
            Log.i("LoginCore", "wifi为空");
            loginInterface.loginFail();
        }
    }

    /**
     * 取消登陆流程
     */
    public void cancelFlow() {
        // Cancels every OkGo request tagged with this instance. Every request in this class is
        // built with tag(this), so the step in flight is stopped whatever stage the chain has
        // reached.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 无wifi信息链表，首先进行账号密码登陆-（拿ip和端口、入校申请得到学校登陆地址）-根据地址调用学校登陆方法
     */
    private void noWifiInfoLoginCould() {
        // Targets HttpAPI's current hostUrl joined with the login path. An earlier successful
        // login may already have replaced that host with a returned one.
        Log.i("LoginCore", "云登录接口------->" + HttpAPI.getInstance().hostUrl + HttpAPI.getInstance().getLogin_Cloud());
        // Each request's target is also appended to the SD log file, prefixed with today's date
        // string.
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "云登录接口------->" + HttpAPI.getInstance().hostUrl + HttpAPI.getInstance().getLogin_Cloud());
        // loginData saved from a previous response is sent back. An empty string is sent when none
        // was ever stored.
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        // Posts the same form every step uses: the credentials, the three fixed values, loginData
        // and the IP/port JSON.
        OkGo.post(HttpAPI.getInstance().hostUrl + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Removes any token header before the request goes out, so the login
                        // relies on the credentials and loginData alone.
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("LoginCore", "无wifi记录----登录云----失败");
                        // getLoginAccount can return null, and the guard keeps the type change
                        // from being attempted in that case.
                        if (AccountUtils.getInstance().getLoginAccount() != null) {
                            AccountUtils.getInstance().getLoginAccount().setServerType(1);//登陆失败，账户服务器类型设为云
                        }
                        loginInterface.loginFail();
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {

                        // Replaces the shared host url with the one this server returned. Later
                        // requests built from HttpAPI.hostUrl, including base-host logins, then
                        // start from it.
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);

                        Log.i("LoginCore", "无wifi记录----登录云----成功");
                        // New loginData is stored only when the response carries some, so an empty
                        // value leaves the previously saved one in place.
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        account.setWifiName(mWifiName);
                        // A fresh record replaces the field. The follow-on school and class steps
                        // fill in this same object and update it.
                        tWifiIpInfo = new TWifiIpInfo();
                        // serverType decides which url/token pair receives hostUrl and jsessionid:
                        // 1 fills the Could fields, 2 the school fields, and any other value the
                        // class fields. For example, a response with serverType 2 and hostUrl H
                        // stores H as the school url and leaves the class url unset.
                        if (account.getServerType() == 1) {//获取到账户关联类型，是不是云
                            tWifiIpInfo.setWifi_name(mWifiName);
                            tWifiIpInfo.setCould_url(account.getHostUrl());
                            tWifiIpInfo.setCould_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "云+校+班架构-------登录云---------成功");
                        } else if (account.getServerType() == 2) {//获取到账户关联类型，是不是校
                            tWifiIpInfo.setWifi_name(mWifiName);
                            tWifiIpInfo.setSchool_url(account.getHostUrl());
                            tWifiIpInfo.setSchool_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "(云/校)+班架构-------登录(云/校)---------成功");
                        } else {//获取到账户关联类型，是不是班级盒子
                            tWifiIpInfo.setWifi_name(mWifiName);
                            tWifiIpInfo.setClass_url(account.getHostUrl());
                            tWifiIpInfo.setClass_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                        }
                        // Inserted now, before any follow-on step, so the row exists for the
                        // updateWifiInfo calls the later steps make.
                        AccountUtils.getInstance().insertWifiInfo(tWifiIpInfo);//插入wifi信息
                        // serverUrl names the next server in the chain. An empty value or the
                        // literal text "null" ends the chain here, with this response as the
                        // success result.
                        if (!TextUtils.isEmpty(account.getServerUrl()) && !account.getServerUrl().equals("null")) {//获取该账户关联到的服务器链接，有对应的服务器链接
                            // The fresh record in the field is the object that noWifiLoginSchool
                            // goes on to fill.
                            noWifiLoginSchool(account.getServerUrl());
                        } else {
                            Log.i("LoginCore", "无wifi记录----无学校url----登录结束--登陆了云");
                            // Without a serverUrl, the base-host Account is the result, and no
                            // school or box login is attempted.
                            loginInterface.loginSuccess(account);//无服务器地址，直接登陆云
                            // The record is dumped to the log file only when ENV.isNeedFileLog is
                            // set. The lookup runs twice, once to test for null and once to print.
                            if (ENV.isNeedFileLog) {
                                if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 无wifi信息，先进行一个学校登陆，获取盒子连接地址，在持数据库逻辑
     */
    private void noWifiLoginSchool(String school_url) {
        // school_url comes from the previous response's serverUrl. It is joined with the same
        // login path used for every server.
        Log.i("LoginCore", "校园云登录接口--->" + school_url + HttpAPI.getInstance().getLogin_Cloud());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "校园云登录接口--->" + school_url + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        OkGo.post(school_url + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("LoginCore", "无wifi记录----校园云登录失败-----登陆了云");
                        // A school failure still ends in loginSuccess, not loginFail. The listener
                        // receives whatever AccountUtils returns as the login account.
                        loginInterface.loginSuccess(AccountUtils.getInstance().getLoginAccount());
                        if (ENV.isNeedFileLog) {
                            if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {
                        Log.i("LoginCore", "无wifi记录----校园云登录成功");
                        // From here on, HttpAPI.hostUrl points at the host the school returned.
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }

                        // Type 2 fills the school fields and type 3 the class fields. Any other
                        // type leaves the url and token fields as they were, yet the record is
                        // still updated below.
                        if (account.getServerType() == 2) {//获取到账户关联类型，是不是校
                            // tWifiIpInfo here is whichever object the calling step left in the
                            // field. That is either the fresh record from noWifiInfoLoginCould or
                            // the loaded record from hasWifiInfoLoginCould.
                            tWifiIpInfo.setSchool_url(account.getHostUrl());
                            tWifiIpInfo.setSchool_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "云+校+班架构-------登录校---------成功");
                        } else if (account.getServerType() == 3) {//获取到账户关联类型，是不是班
                            tWifiIpInfo.setClass_url(account.getHostUrl());
                            tWifiIpInfo.setClass_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "(云/校)+班架构-------登录班---------成功");
                        }
                        AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);//更新wifi信息，无论是班还是校区
                        // A non-empty serverUrl other than "null" continues to the class box step.
                        // Otherwise the school response is reported as the result.
                        if (!TextUtils.isEmpty(account.getServerUrl()) && !account.getServerUrl().equals("null")) {//获取该账户关联到的服务器链接，有对应的服务器链接
                            noWifiLoginClass(account.getServerUrl());
                        } else {
                            Log.i("LoginCore", "无wifi记录----无盒子url----登陆结束--登陆了校园云");
                            loginInterface.loginSuccess(account);
                            // Unlike the base-host step, this dump is written whether or not
                            // ENV.isNeedFileLog is set.
                            if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                            }
                        }
                    }
                });
    }

    /**
     * 无wifi信息，先进行账号密码登陆-（拿ip和端口、入校申请得到学校登陆地址）-根据地址调用学校登陆方法-再在拿到学校地址下拿到盒子地址，存入数据库
     */
    private void noWifiLoginClass(String class_url) {
        Log.i("LoginCore", "盒子登录接口-->" + class_url + HttpAPI.getInstance().getLogin_Cloud());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "盒子登录接口-->" + class_url + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        // This is the last step of the chain that starts at the base host. Nothing follows it,
        // whatever the response says.
        OkGo.post(class_url + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("LoginCore", "无wifi记录----班级盒子登录失败-----登陆了校园云");
                        // Failure here still reports loginSuccess, passing AccountUtils' login
                        // account.
                        loginInterface.loginSuccess(AccountUtils.getInstance().getLoginAccount());
                        if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                            FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                        }
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {
                        Log.i("LoginCore", "无wifi记录---班级盒子---成功");
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        // Stores the class_url argument, the address this request was posted to.
                        // The other class steps store the returned hostUrl instead.
                        tWifiIpInfo.setClass_url(class_url);
                        tWifiIpInfo.setClass_token(account.getJsessionid());
                        tWifiIpInfo.setServerType(account.getServerType());
                        tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                        // The record is written before loginSuccess is called.
                        AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);
                        loginInterface.loginSuccess(account);
                        if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                            FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                        }
                    }
                });
    }

    private TWifiIpInfo tWifiIpInfo;

    /**
     * 有wifi信息，先进行账号密码登陆-（拿ip和端口、入校申请得到学校登陆地址）-根据地址调用学校登陆方法
     */
    private void hasWifiInfoLoginCould() {
        Log.i("LoginCore", "云登录接口------->" + HttpAPI.getInstance().hostUrl + HttpAPI.getInstance().getLogin_Cloud());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "云登录接口------->" + HttpAPI.getInstance().hostUrl + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        // Makes the same base-host request as noWifiInfoLoginCould. Its success path writes into
        // the existing tWifiIpInfo object and calls updateWifiInfo instead of creating and
        // inserting a record.
        OkGo.post(HttpAPI.getInstance().hostUrl + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("LoginCore", "无wifi记录----登录云----失败");
                        if (AccountUtils.getInstance().getLoginAccount() != null) {
                            AccountUtils.getInstance().getLoginAccount().setServerType(1);//登陆失败，账户服务器类型设为云
                        }
                        loginInterface.loginFail();
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        Log.i("LoginCore", "无wifi记录----登录云----成功");
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        account.setWifiName(mWifiName);
                        // Uses the same three-way split on serverType as the other base-host step.
                        // Wifi_name and User_id are set again on the loaded object.
                        if (account.getServerType() == 1) {//获取到账户关联类型，是不是云
                            tWifiIpInfo.setWifi_name(mWifiName);
                            tWifiIpInfo.setCould_url(account.getHostUrl());
                            tWifiIpInfo.setCould_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "云+校+班架构-------登录云---------成功");
                        } else if (account.getServerType() == 2) {//获取到账户关联类型，是不是校
                            tWifiIpInfo.setWifi_name(mWifiName);
                            tWifiIpInfo.setSchool_url(account.getHostUrl());
                            tWifiIpInfo.setSchool_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "(云/校)+班架构-------登录(云/校)---------成功");
                        } else {//获取到账户关联类型，是不是班级盒子
                            tWifiIpInfo.setWifi_name(mWifiName);
                            tWifiIpInfo.setClass_url(account.getHostUrl());
                            tWifiIpInfo.setClass_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                        }
                        AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);//更新wifi信息
                        if (!TextUtils.isEmpty(account.getServerUrl()) && !account.getServerUrl().equals("null")) {//获取该账户关联到的服务器链接，有对应的服务器链接
                            // Continues into noWifiLoginSchool, the same school and class steps
                            // the no-record chain uses. hasWifiLoginCloud, by contrast, compares
                            // the returned url with the stored one first.
                            noWifiLoginSchool(account.getServerUrl());
                        } else {
                            Log.i("LoginCore", "无wifi记录----无学校url----登录结束--登陆了云");
                            loginInterface.loginSuccess(account);//无服务器地址，直接登陆云
                            if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                            }
                        }
                    }
                });
    }

    /**
     * 判断是否再次登录云并登录学校
     */
    private void hasWifiLoginCloud() {
        // Reached from loginFlow when the record has no urls. It is also reached from
        // hasWifiSchoolNoClassLoginSchool when the stored school fails with an error other than an
        // IOException.
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        Log.i("LoginCore", "云请求地址-->" + HttpAPI.getInstance().hostUrl + HttpAPI.getInstance().getLogin_Cloud());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "云请求地址-->" + HttpAPI.getInstance().hostUrl + HttpAPI.getInstance().getLogin_Cloud());
        OkGo.post(HttpAPI.getInstance().hostUrl + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("LoginCore", "有wifi记录----登陆云失败");
                        if (AccountUtils.getInstance().getLoginAccount() != null) {
                            AccountUtils.getInstance().getLoginAccount().setServerType(1);//登陆失败，账户服务器类型设为云
                        }
                        // A base-host failure ends the chain, and no other server is tried from
                        // here.
                        loginInterface.loginFail();
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {
                        Log.i("LoginCore", "有wifi记录----登陆云成功");
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        // Wifi_name is not set in this step; the object keeps whatever name it was
                        // loaded with.
                        if (account.getServerType() == 1) {//获取到账户关联类型，是不是云
                            tWifiIpInfo.setCould_url(account.getHostUrl());
                            tWifiIpInfo.setCould_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "云+校+班架构-------登录云---------成功");
                        } else if (account.getServerType() == 2) {//获取到账户关联类型，是不是校
                            tWifiIpInfo.setSchool_url(account.getHostUrl());
                            tWifiIpInfo.setSchool_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "(云/校)+班架构-------登录(云/校)---------成功");
                        } else {//获取到账户关联类型，是不是班级盒子
                            tWifiIpInfo.setClass_url(account.getHostUrl());
                            tWifiIpInfo.setClass_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                        }

                        AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);//更新wifi信息
                        if (!TextUtils.isEmpty(account.getServerUrl()) && !account.getServerUrl().equals("null")) {//获取该账户关联到的服务器链接，有对应的服务器链接
                            // A match means the base host points at the school already recorded.
                            // On the fallback path that school has just failed, so the chain stops
                            // at the base-host result instead of retrying it. When serverType was
                            // 2, the school url compared here was overwritten above with this
                            // response's hostUrl.
                            if (account.getServerUrl().equals(tWifiIpInfo.getSchool_url())) {
                                Log.i("LoginCore", "有wifi记录-----云端返回与数据库一致----校园云连接不上了---");
                                Log.i("LoginCore", "登陆结束--登陆了云");
                                loginInterface.loginSuccess(account);
                                if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                                }
                            } else {
                                Log.i("LoginCore", "有wifi记录-----云端返回与数据库不一致----校园云地址更新了---");
                                Log.i("LoginCore", "请求校园云");
                                // A different school address is tried through
                                // hasWifiNoSNocLoginSchool, which may then go on to a class box.
                                hasWifiNoSNocLoginSchool(account.getServerUrl());
                            }
                        } else {
                            Log.i("LoginCore", "有wifi记录----无学校url----登陆结束--登陆了云");
                            loginInterface.loginSuccess(account);//无服务器地址，直接登陆云
                            if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                            }
                        }
                    }
                });
    }

    /**
     * 再次登陆学校并登陆班级
     */
    private void hasWifiNoSNocLoginSchool(String schoolUrl) {

        Log.i("LoginCore", "学校云登录接口-->" + schoolUrl + HttpAPI.getInstance().getLogin_Cloud());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "学校云登录接口-->" + schoolUrl + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        // Posts to the school address the base host just returned.
        OkGo.post(schoolUrl + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("LoginCore", "有wifi记录----登陆校园云失败---登录云平台");
                        // A failure keeps the base-host login as the outcome: loginSuccess is
                        // called with AccountUtils' login account.
                        loginInterface.loginSuccess(AccountUtils.getInstance().getLoginAccount());
                        if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                            FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                        }
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        // Type 2 fills the school fields and type 3 the class fields. Other types
                        // leave the record's fields unchanged before the update.
                        if (account.getServerType() == 2) {//获取到账户关联类型，是不是校
                            tWifiIpInfo.setSchool_url(account.getHostUrl());
                            tWifiIpInfo.setSchool_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "云+校+班架构-------登录校---------成功");
                        } else if (account.getServerType() == 3) {//获取到账户关联类型，是不是班
                            tWifiIpInfo.setClass_url(account.getHostUrl());
                            tWifiIpInfo.setClass_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            Log.i("LoginCore", "(云/校)+班架构-------登录班---------成功");
                        }
                        AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);//更新wifi信息，无论是班还是校区
                        if (!TextUtils.isEmpty(account.getServerUrl()) && !account.getServerUrl().equals("null")) {//获取该账户关联到的服务器链接，有对应的服务器链接
                            // Equality means the returned box is the one already recorded, so the
                            // chain ends at the school result. When serverType was 3 above, the
                            // class url compared here is this response's own hostUrl.
                            if (account.getServerUrl().equals(tWifiIpInfo.getClass_url())) {
                                Log.i("LoginCore", "有wifi记录-----云端返回与数据库一致----盒子连接不上了---");
                                Log.i("LoginCore", "登陆结束--登陆了校园云");
                                loginInterface.loginSuccess(account);
                                if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                                }
                            } else {
                                Log.i("LoginCore", "有wifi记录-----校园云端返回与数据库不一致----盒子地址更新了---");
                                Log.i("LoginCore", "请求盒子");
                                // Only a changed box address leads to another class login.
                                hasWifiNoSNocLoginClass(account.getServerUrl());
                            }
                        } else {
                            Log.i("LoginCore", "有wifi记录----无盒子url----登陆结束--登陆了校园云");
                            loginInterface.loginSuccess(account);
                            if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                            }
                        }
                    }
                });
    }

    /**
     * 登陆更新后的班级盒子地址，失败时保持当前账户登陆
     */
    private void hasWifiNoSNocLoginClass(String class_url) {

        Log.i("LoginCore", "班级盒子登录接口 hasWifiNoSNocLoginClass-->" + class_url + HttpAPI.getInstance().getLogin_Cloud());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "班级盒子登录接口 hasWifiNoSNocLoginClass-->" + class_url + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        // This is the final step of this branch; its result ends the chain either way.
        OkGo.post(class_url + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("LoginCore", "有wifi记录----班级盒子----失败-----登陆了校园云");
                        // A box failure reports loginSuccess with AccountUtils' login account.
                        // HttpAPI.hostUrl stays at the school's host, the last value set.
                        loginInterface.loginSuccess(AccountUtils.getInstance().getLoginAccount());
                        if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                            FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                        }
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {
                        Log.i("LoginCore", "有wifi记录---班级盒子成功");
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        // Stores the returned hostUrl as the class url, which may differ from the
                        // class_url the request was sent to.
                        tWifiIpInfo.setClass_url(account.getHostUrl());
                        tWifiIpInfo.setClass_token(account.getJsessionid());
                        tWifiIpInfo.setServerType(account.getServerType());
                        tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                        AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);
                        loginInterface.loginSuccess(account);
                        if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                            FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                        }
                    }
                });
    }

    /**
     * 先登陆学校，如果连接上就可以登陆，并获取班级机器地址，存入数据库，如果连接不上，则考虑登陆云
     */
    private void hasWifiSchoolNoClassLoginSchool() {
        Log.i("LoginCore", "学校登录接口-->" + tWifiIpInfo.getSchool_url() + HttpAPI.getInstance().getLogin_Cloud());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "学校登录接口-->" + tWifiIpInfo.getSchool_url() + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        // Reads the school url from the stored record, so tWifiIpInfo must already be loaded. This
        // step is reached from loginFlow and from the class-box failure fallback.
        OkGo.post(tWifiIpInfo.getSchool_url() + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.i("LoginCore", "有wifi记录----登陆校园云失败");
                        Log.i("LoginCore", "开始走连接云逻辑");
                        try {
                            if (AccountUtils.getInstance().getLoginAccount() != null) {
                                AccountUtils.getInstance().getLoginAccount().setServerType(1);//登陆失败，账户服务器类型设为云
                            }
                            // An IOException ends the flow with loginFail. Any other exception
                            // type moves on to the fallback check.
                            if (e instanceof IOException) {//无网络情况
                                loginInterface.loginFail();
                            } else {
                                // Falls back to the base host unless two things hold: no Could url
                                // is recorded and the school url equals HttpAPI.hostUrl.
                                // hasWifiLoginCloud posts to hostUrl, so in that case it would hit
                                // the same school again. Example: with school url S and an empty
                                // Could url, hostUrl S gives loginFail, while hostUrl B gives a
                                // base-host login at B.
                                if (TextUtils.isEmpty(tWifiIpInfo.getCould_url()) && tWifiIpInfo.getSchool_url().equals(HttpAPI.getInstance().hostUrl)) {
                                    loginInterface.loginFail();
                                } else {
                                    hasWifiLoginCloud();
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {
                        Log.i("LoginCore", "有wifi记录----登陆校园云成功");
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        // Success rewrites the school fields from the response and saves them
                        // before deciding on a box.
                        tWifiIpInfo.setSchool_url(account.getHostUrl());
                        tWifiIpInfo.setSchool_token(account.getJsessionid());
                        tWifiIpInfo.setServerType(account.getServerType());
                        tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                        AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);

                        if (!TextUtils.isEmpty(account.getServerUrl()) && !account.getServerUrl().equals("null")) {//获取该账户关联到的服务器链接，有对应的服务器链接
                            // A returned box url equal to the stored class url stops at the
                            // school. On the class-failure path that box has just failed, so it is
                            // not retried.
                            if (account.getServerUrl().equals(tWifiIpInfo.getClass_url())) {
                                Log.i("LoginCore", "有wifi记录-----云端返回与数据库一致----盒子连接不上了---");
                                Log.i("LoginCore", "登陆结束--登陆了校园云");
                                loginInterface.loginSuccess(account);
                                if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                                }
                            } else {
                                Log.i("LoginCore", "有wifi记录-----校园云端返回与数据库不一致----盒子地址更新了---");
                                Log.i("LoginCore", "请求盒子");
                                // A new box address is tried once through
                                // hasWifiSchoolNoClassLoginClass.
                                hasWifiSchoolNoClassLoginClass(account.getServerUrl());
                            }
                        } else {
                            Log.i("LoginCore", "有wifi记录----无盒子url----登陆结束--登陆了校园云");
                            loginInterface.loginSuccess(account);
                            if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                                FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                            }
                        }
                    }
                });
    }

    /**
     * 再登陆一次盒子，更新支线
     */
    private void hasWifiSchoolNoClassLoginClass(String class_url) {
        Log.i("LoginCore", "班级盒子登录接口 hasWifiSchoolNoClassLoginClass-->" + class_url + HttpAPI.getInstance().getLogin_Cloud());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "班级盒子登录接口 hasWifiSchoolNoClassLoginClass-->" + class_url + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        // Posts to the box address the school returned. This step has no further fallback.
        OkGo.post(class_url + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("LoginCore", "有wifi记录----班级盒子失败-----登陆了校园云");
                        // A failure keeps the school login as the reported success, passing
                        // AccountUtils' login account.
                        loginInterface.loginSuccess(AccountUtils.getInstance().getLoginAccount());
                        if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                            FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                        }
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {
                        Log.i("LoginCore", "有wifi记录---班级盒子登录成功");
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        // The record now holds the new box's host url and token. When the school
                        // url is also non-empty, the next loginFlow tries this box first.
                        tWifiIpInfo.setClass_url(account.getHostUrl());
                        tWifiIpInfo.setClass_token(account.getJsessionid());
                        tWifiIpInfo.setServerType(account.getServerType());
                        tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                        AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);
                        loginInterface.loginSuccess(account);
                        if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                            FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                        }
                    }
                });
    }

    /**
     * 直接登陆盒子
     */
    private void hasWifiLoginClass() {
        Log.i("LoginCore", "班级盒子登录接口 hasWifiLoginClass-->" + tWifiIpInfo.getClass_url() + HttpAPI.getInstance().getLogin_Cloud());
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "班级盒子登录接口 hasWifiLoginClass-->" + tWifiIpInfo.getClass_url() + HttpAPI.getInstance().getLogin_Cloud());
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        // Posts to the stored class url directly. This step is reached only from loginFlow, when
        // both stored urls are non-empty.
        OkGo.post(tWifiIpInfo.getClass_url() + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.i("LoginCore", "有wifi记录----班级盒子失败");
                        Log.i("LoginCore", "开始走连学校云逻辑");
                        try {
                            if (AccountUtils.getInstance().getLoginAccount() != null) {
                                AccountUtils.getInstance().getLoginAccount().setServerType(2);//班级盒子登陆失败，账户服务器类型设为学校
                            }
                            // As in the school step, an IOException ends the flow with loginFail
                            // rather than falling back.
                            if (e instanceof IOException) {//无网络情况
                                loginInterface.loginFail();
                            } else {
                                // Falls back to the school url, which the next step re-reads from
                                // the record. Without a school url the flow fails.
                                if (!TextUtils.isEmpty(tWifiIpInfo.getSchool_url())) {
                                    hasWifiSchoolNoClassLoginSchool();
                                } else {
                                    loginInterface.loginFail();
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {
                        Log.i("LoginCore", "有wifi记录---班级盒子登录成功");
                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        // Success refreshes only the class fields, the type and the account JSON.
                        // The stored school url and token stay as they were.
                        tWifiIpInfo.setClass_url(account.getHostUrl());
                        tWifiIpInfo.setClass_token(account.getJsessionid());
                        tWifiIpInfo.setServerType(account.getServerType());
                        tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                        AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);
                        loginInterface.loginSuccess(account);
                        if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                            FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                        }
                    }
                });
    }

    /**
     * 根据ip再次登陆
     */
    public void loginByIp(String url) {
        // Starts a standalone one-step login at a caller-given address. It rebuilds the payload
        // and SSID but does not use the shared tWifiIpInfo field.
        ipPortBean = new IpPortBean();
        ipPortBean.setIp(DeviceUtils.getIP(AppApplication.appApplication));
        ipPortBean.setPort(SocketConfig.udpServicePort);

        //获取连接的wifi名称
        mWifiName = NetUtils.getWifiSSIDName(AppApplication.appApplication);
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "固定ip地址-->" + url);
        // The address is used as given, joined with the login path. A failure goes straight to
        // loginFail, with no fallback.
        OkGo.post(url + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        loginInterface.loginFail();
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {

                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);
                        // A local record shadows the field, so the shared tWifiIpInfo is left
                        // untouched. The row is looked up when the response arrives, using the
                        // SSID read when the request started.
                        TWifiIpInfo tWifiIpInfo = itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username);
                        //判断是否第一次输入IP地址
                        if (tWifiIpInfo == null) {
                            // When no row exists for this WiFi and user, a new one is built with
                            // the returned host as its class url and inserted.
                            tWifiIpInfo = new TWifiIpInfo();
                            tWifiIpInfo.setClass_url(account.getHostUrl());
                            tWifiIpInfo.setClass_token(account.getJsessionid());
                            tWifiIpInfo.setUser_id(j_username);
                            tWifiIpInfo.setWifi_name(mWifiName);
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            //存入数据库
                            AccountUtils.getInstance().insertWifiInfo(tWifiIpInfo);
                        } else {
                            //设置盒子信息并更新
                            tWifiIpInfo.setClass_url(account.getHostUrl());
                            // For an existing row, only the class fields, the type and the account
                            // JSON change; the school and Could fields are kept.
                            tWifiIpInfo.setClass_token(account.getJsessionid());
                            tWifiIpInfo.setServerType(account.getServerType());
                            tWifiIpInfo.setAccount_json(GsonUtils.toJson(account));
                            AccountUtils.getInstance().updateWifiInfo(tWifiIpInfo);
                        }
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }
                        // Closes the JSON socket client held by Controller and stops the UDP login
                        // service before the listener is told of success.
                        Controller.getInstance(AppApplication.appApplication).getJsonSocketClient().close();
                        UdpLoginService.getUdpInstance().stopUdpService();

                        loginInterface.loginSuccess(account);
                        if (itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username) != null) {
                            FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + itWifiIpInfoService.findWifiIpInfoByWifiName(mWifiName, j_username).toString());
                        }
                    }
                });
    }

    /**
     * 空中课堂登陆方式
     */
    public void loginAirClass(String url, String classId) {
        // Builds the same payload as the other entry points; the request below also adds a classId
        // form field.
        ipPortBean = new IpPortBean();
        ipPortBean.setIp(DeviceUtils.getIP(AppApplication.appApplication));
        ipPortBean.setPort(SocketConfig.udpServicePort);

        //获取连接的wifi名称
        mWifiName = NetUtils.getWifiSSIDName(AppApplication.appApplication);
        String loginData = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, "");
        FileUtils.writeFileToSD(DateUtils.getStringToday() + "空中课堂登陆-->" + url);
        // A single request with no fallback; a failure goes to loginFail.
        OkGo.post(url + HttpAPI.getInstance().getLogin_Cloud())
                .tag(this)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("moduleId", moduleId)
                .params("isAppLogon", isAppLogon)
                .params("loginData", loginData)
                .params("data", GsonUtils.toJson(ipPortBean))
                .params("classId", classId)
                .execute(new JsonCallback<Account>(Account.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        request.removeHeader("token");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        loginInterface.loginFail();
                    }

                    @Override
                    public void onSuccess(Account account, Call call, Response response) {

                        HttpAPI.getInstance().setHostUrl(account.getHostUrl());
                        account.setJ_username(j_username);
                        account.setJ_password(j_password);
                        account.setWifiName(mWifiName);

                        // Saves the account as JSON through AccountUtils.saveAccount. Unlike the
                        // other success paths, it writes no TWifiIpInfo record.
                        AccountUtils.getInstance().saveAccount(GsonUtils.toJson(account));
                        if (!TextUtils.isEmpty(account.getLoginData())) {
                            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGINDATA_VAULE, account.getLoginData());
                        }

                        // Called after the account and loginData are saved. No record dump is
                        // written on this path.
                        loginInterface.loginSuccess(account);
                    }
                });
    }
}
