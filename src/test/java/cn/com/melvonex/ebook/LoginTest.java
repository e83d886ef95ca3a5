package cn.com.melvonex.ebook;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud login job, through the app's own screens, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LoginTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // startCloud also clears the app's static singletons and DB services, because every test
        // runs in the same JVM.
        cloud = AppTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        // Stopped after each test so that the next setUp can start its server on the same port,
        // 9999.
        cloud.stop();
    }

    @Test
    public void loginOpensHomeWithUserName() throws Exception {
        final LoginActivity login = AppTestSupport.login("示例第一", "zhangsan", "123456");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Robolectric only records the intent here, so the home screen is started by hand below.
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = (MainActivity) AppTestSupport.start(home);
        // The home screen shows the display name that the server returns for this account, not the
        // login name.
        assertEquals("张三", ((TextView) main.findViewById(R.id.home_user_name)).getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        final LoginActivity login = AppTestSupport.login("示例第一", "zhangsan", "wrong");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits for the toast rather than for isFinishing, because a failed login
                // never finishes the screen.
                return "登录失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(login.isFinishing());
        // With no intent recorded, the app has not moved on to any other screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
