/*
 * Turns server JSON replies into typed results for OkGo requests, adding the login token before
 * each request and acting on the reply's status code. Subclasses pick the target as a Class or as
 * a reflective Type. convertSuccess runs off the main thread: it reads the status, msg and result
 * fields, and parses result for success codes. For failures it posts a toast through the delivery
 * handler and throws, and status 2 also ends the session and opens a login screen.
 */
package cn.com.melvonex.ebook.config.callback;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.service.ITWifiIpInfoService;
import cn.com.melvonex.ebook.db.service.impl.TWifiIpInfoSerive;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.IpLoginActivity;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.socket.control.Controller;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 根据服务端返回的 status 统一处理返回码，并把 result 解析成指定的实体。
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    /**
     * Set only by the Class constructor; when it is null, convertSuccess falls back to type.
     */
    private Class<T> clazz;
    /**
     * Set only by the Type constructor, for generic targets that a Class cannot express.
     */
    private Type type;

    public JsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        //已登录时在请求头中带上token
        if (AccountUtils.getInstance().isLogin()) {
            // Sent as a header named token, so every request made while logged in carries the
            // current login token.
            request.headers("token", AccountUtils.getInstance().getLoginToken());
        }
    }

    /**
     * 该方法是子线程处理，不能做ui相关的工作,主要作用是解析网络返回的 response 对象。
     * 生成的数据要传递给onSuccess方法
     */
    @Override
    public T convertSuccess(Response response) throws Exception {
        String responseData = response.body().string();
        Log.i("oywf", "服务端返回原始数据-->" + responseData);
        // An empty or null body yields null without any status being checked.
        if (TextUtils.isEmpty(responseData)) return null;
        JSONObject jsonObject = new JSONObject(responseData);
        String msg = jsonObject.optString("msg", "");
        // A reply without status defaults to 1, so it is handled as a failure rather than a
        // success.
        int status = jsonObject.optInt("status", 1);
        String result = jsonObject.optString("result", "");

        switch (status) {
            case 0:     //请求成功
                //noinspection unchecked
                if (clazz == String.class) {
                    return (T) result;
                } else if (clazz != null) {
                    return new Gson().fromJson(result, clazz);
                } else if (type != null) {
                    return new Gson().fromJson(result, type);
                }
                return null;
            case 1:     //请求失败
                // Toasts must run on the main thread, so they are posted through OkGo's delivery
                // handler while this method continues off it.
                OkGo.getInstance().getDelivery().post(() -> Toast.makeText(OkGo.getContext(), msg, Toast.LENGTH_SHORT).show());
                //异常只有在不可预知的错误的时候抛出
                if (msg.contains("用户名密码错误")) {
                    throw new IOException();
                } else throw new IllegalStateException();

            case 2:     //Session失效
                OkGo.getInstance().getDelivery().post(() ->
                        Toast.makeText(OkGo.getContext(), "连接失败,请重新登录", Toast.LENGTH_LONG).show()
                );
                ITWifiIpInfoService service = TWifiIpInfoSerive.getService(OkGo.getContext());
                // Reads the logged-in account's Wi-Fi name and user name to delete its saved Wi-Fi
                // record, so this must run before the session is torn down.
                service.deleteWifiInfoByWifiName(AccountUtils.getInstance().getLoginAccount().getWifiName(), AccountUtils.getInstance().getLoginAccount().getJ_username());
                Controller.getInstance(OkGo.getContext()).getJsonSocketClient().setisOpenRenConn(false);
                Controller.getInstance(OkGo.getContext()).getJsonSocketClient().close();
                Controller.getInstance(OkGo.getContext()).getPadsharescreenClient().close();
                // All activities are finished first; CLEAR_TASK with NEW_TASK below then starts
                // the login screen in a fresh task, and NEW_TASK is needed because an application
                // context starts it.
                AppApplication.appApplication.finishAllActivity();
                Intent intent;
                //Session失效跳转登录页面，如果使用Ip登录跳转到Ip登录页面
                if (PreferencesUtils
                        .getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN, 1) == 2)
                    intent = new Intent(OkGo.getContext(), IpLoginActivity.class);
                else
                    intent = new Intent(OkGo.getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OkGo.getContext().startActivity(intent);
                // Throwing after the redirect keeps a status-2 reply from reaching onSuccess.
                throw new IllegalStateException();
            case 3:
                // Status 3 posts an empty task and, with no break or return, falls through to case
                // 15 and parses result like a success.
                OkGo.getInstance().getDelivery().post(() -> {
                });
            case 15:
                //noinspection unchecked
                if (clazz == String.class) {
                    return (T) result;
                } else if (clazz != null) {
                    return new Gson().fromJson(result, clazz);
                } else if (type != null) {
                    return new Gson().fromJson(result, type);
                }
                return null;
            default:
                // Any other status, e.g. 7 with msg x, fails with a message holding both values.
                throw new IllegalStateException("错误代码：" + status + "，错误信息：" + msg);
        }
    }
}
