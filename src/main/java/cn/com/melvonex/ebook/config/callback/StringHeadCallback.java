/*
 * Returns the raw response text of an OkGo request after checking the status field of its JSON,
 * and adds the login token to each request sent while logged in. Statuses 0 and 15 pass silently,
 * and 3 shows the message but still succeeds. Status 1 shows the message and fails, 2 ends the
 * session and redirects to a login screen, and any other code fails with its value.
 */
package cn.com.melvonex.ebook.config.callback;

import android.content.Intent;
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

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StringHeadCallback extends AbsCallback<String> {

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        //已登录时在请求头中带上token
        if (AccountUtils.getInstance().isLogin())
            request.headers("token", AccountUtils.getInstance().getLoginToken());
    }

    /**
     * 该方法是子线程处理，不能做ui相关的工作,主要作用是解析网络返回的 response 对象。
     * 生成的数据要传递给onSuccess方法
     */
    @Override
    public String convertSuccess(Response response) throws Exception {
        // StringConvert reads the whole body into a string up front; that text is what this method
        // returns.
        String responseData = StringConvert.create().convertSuccess(response);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            // A missing status defaults to 1 and is treated as a failure.
            int status = jsonObject.optInt("status", 1);
            String msg = jsonObject.optString("msg");
            switch (status) {
                case 0:     //请求成功
                case 15:
                    break;
                case 1:     //请求失败
                    OkGo.getInstance().getDelivery().post(() ->
                            Toast.makeText(OkGo.getContext(), msg, Toast.LENGTH_SHORT).show()
                    );
                    //异常只有在不可预知的错误的时候抛出
                    throw new IllegalStateException();

                case 2:     //Session失效
                    OkGo.getInstance().getDelivery().post(() ->
                            Toast.makeText(OkGo.getContext(), "连接失败,请重新登录", Toast.LENGTH_LONG).show()
                    );
                    ITWifiIpInfoService service = TWifiIpInfoSerive.getService(OkGo.getContext());
                    // Ends the session the same way as the JSON callback: the saved Wi-Fi record
                    // is deleted and both socket clients are closed. All activities are then
                    // finished before a new-task login intent starts.
                    service.deleteWifiInfoByWifiName(AccountUtils.getInstance().getLoginAccount().getWifiName(), AccountUtils.getInstance().getLoginAccount().getJ_username());
                    Controller.getInstance(OkGo.getContext()).getJsonSocketClient().setisOpenRenConn(false);
                    Controller.getInstance(OkGo.getContext()).getJsonSocketClient().close();
                    Controller.getInstance(OkGo.getContext()).getPadsharescreenClient().close();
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

                    throw new IllegalStateException();
                case 3:
                    OkGo.getInstance().getDelivery().post(() ->
                            Toast.makeText(OkGo.getContext(), msg, Toast.LENGTH_SHORT).show()
                    );
                    // Unlike status 1, status 3 only informs the user, and the text is still
                    // returned.
                    break;
                default:
                    throw new IllegalStateException("错误代码：" + status + "，错误信息：" + msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the throws above, so the response is closed whether
            // the call succeeds or fails.
            response.close();
        }
        return responseData;
    }
}
