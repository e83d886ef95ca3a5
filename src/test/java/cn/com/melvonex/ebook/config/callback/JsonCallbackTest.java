/*
 * Drives real requests through JsonCallback and StringHeadCallback to check how each one reacts to
 * the server's status. The await and waitFor helpers fill one-element arrays from the callbacks,
 * because anonymous classes can only capture final locals. They poll the main looper until a slot
 * is filled, and fail after the 15 s limit of waitUntil. The later steps of a test rely on state
 * left by earlier ones. Examples are the token that signIn saves and the login-mode preference.
 */
package cn.com.melvonex.ebook.config.callback;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.db.TWifiIpInfo;
import cn.com.melvonex.ebook.db.service.impl.TWifiIpInfoSerive;
import cn.com.melvonex.ebook.module.main.IpLoginActivity;
import cn.com.melvonex.ebook.module.main.LoginActivity;

import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status rules every request of the app rests on, against the cloud server stand-in:
 * 0 hands over the result, 1 shows the server's message and fails, 2 (session expired) clears
 * the saved Wi-Fi row and opens the login screen the user logged in with.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void failureShowsTheServersMessageAndOnlyAWrongPasswordIsAnIOException() throws Exception {
        // The account is sent in the user@schoolKey form that LoginCore uses, posted directly
        // without the login screen.
        Exception e = await(OkGo.post(cloud.getCloudUrl() + HttpAPI.getInstance().getLogin_Cloud())
                .params("j_username", "zhangsan@s01").params("j_password", "wrong"), Account.class);
        // A wrong password is the one failure expected as an IOException; the server's message
        // still reaches the toast.
        assertTrue(e instanceof IOException);
        assertEquals("用户名密码错误", ShadowToast.getTextOfLatestToast());

        // Logged in, the token goes with the request: the server knows the user and refuses the course.
        AppTestSupport.signIn("zhangsan@s01", "123456");
        e = await(OkGo.get(HttpAPI.getInstance().getPREVIEW_DETAIL_GET())
                .params("courseId", "999"), Object.class);
        // A refusal with a message ends in IllegalStateException, unlike the wrong-password case
        // above.
        assertTrue(e instanceof IllegalStateException);
        assertEquals("没有该课程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionClearsTheWifiRowAndOpensTheLoginScreenUsed() throws Exception {
        final Account account = AppTestSupport.signIn("zhangsan@s01", "123456");
        // The old server must release port 9999 before the new one binds it.
        cloud.stop();
        cloud = CloudServer.start(9999, new File("stubs/cloud/data"));   // restarted: the session is gone

        // The token the app still holds is unknown to the new server, so it replies with the
        // expired-session status.
        Exception e = await(OkGo.get(HttpAPI.getInstance().getLISTSUBJECT()), Object.class);
        assertTrue(e instanceof IllegalStateException);
        // The Wi-Fi row is looked up by the Wi-Fi name the account reported and by the user, so it
        // is the row this session saved.
        TWifiIpInfo row = TWifiIpInfoSerive.getService(AppApplication.appApplication)
                .findWifiIpInfoByWifiName(account.getWifiName(), "zhangsan@s01");
        // The addresses are blanked to empty strings, not deleted, so the row itself is still
        // found.
        assertEquals("", row.getCould_url());
        assertEquals("", row.getClass_url());
        assertEquals("", row.getSchool_url());
        // The intent is started from the application context, which is why it needs NEW_TASK;
        // CLEAR_TASK drops the screens that were open.
        Intent login = shadowOf(AppApplication.appApplication).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());

        // The same rule in StringHeadCallback, for a user who logged in by address.
        PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN, 2);
        final Exception[] error = new Exception[1];
        // There is no new login, so the session is still expired and the same status comes back
        // through the other callback.
        OkGo.get(HttpAPI.getInstance().getLISTSUBJECT()).execute(new StringHeadCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }

            @Override
            public void onError(Call call, Response response, Exception ex) {
                error[0] = ex;
            }
        });
        waitFor(error);
        assertTrue(error[0] instanceof IllegalStateException);
        login = shadowOf(AppApplication.appApplication).getNextStartedActivity();
        // Because the login-mode preference is now 2, the rule opens the address login instead of
        // the cloud login.
        assertEquals(IpLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void stringHeadCallbackHandsOverTheWholeBody() throws Exception {
        // A fresh server and a new login, so this request succeeds with status 0.
        AppTestSupport.signIn("zhangsan@s01", "123456");
        final String[] body = new String[1];
        OkGo.get(HttpAPI.getInstance().getLISTSUBJECT()).execute(new StringHeadCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                body[0] = s;
            }
        });
        waitFor(body);
        // Unlike JsonCallback, the body is passed through as raw text, status and all, not only
        // the parsed result.
        assertTrue(body[0], body[0].startsWith("{\"status\":0,"));
        assertTrue(body[0], body[0].contains("\"result\":[{\"lessonId\""));
    }

    /** Runs the request through a JsonCallback and returns the error it ended with (success fails the test). */
    private static <T> Exception await(com.lzy.okgo.request.BaseRequest<?> request, Class<T> clazz) throws Exception {
        final Exception[] error = new Exception[1];
        final boolean[] succeeded = new boolean[1];
        // The type passed in tells JsonCallback what to parse the result into; here every case is
        // expected to fail first.
        request.execute(new JsonCallback<T>(clazz) {
            @Override
            public void onSuccess(T t, Call call, Response response) {
                succeeded[0] = true;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                error[0] = e;
            }
        });
        waitFor(error);
        // Checked after the error arrives, so a request that reported both success and error still
        // fails the test.
        assertFalse(succeeded[0]);
        return error[0];
    }

    private static void waitFor(final Object[] slot) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any non-null value counts, so the slot must start as null and be filled by only
                // one callback.
                return slot[0] != null;
            }
        });
    }
}
