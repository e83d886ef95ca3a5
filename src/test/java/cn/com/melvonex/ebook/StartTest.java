/*
 * Checks which screen the launcher activity leads to in three states: a fresh install, a saved
 * cloud session, and a saved login mode of 2. Each test starts from a reset app, a new cloud
 * server and the classroom Wi-Fi. launch builds the launcher activity and follows every screen it
 * opens until one opens none. The result is the screen a user would end up on.
 */
package cn.com.melvonex.ebook;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.main.IpLoginActivity;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start job: the launcher activity opens the screen that LauncherActivity's rule picks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestSupport.startCloud();
        // The tablet must be on the classroom Wi-Fi, because the session test expects the saved
        // session to match this Wi-Fi.
        AppTestSupport.onWifi();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private Activity launch() throws Exception {
        // follow idles the main looper after each start, so screens that redirect at once are
        // passed through.
        return AppLauncher.follow(Robolectric.buildActivity(AppLauncher.launcherClass()).setup().get());
    }

    @Test
    public void freshInstallOpensCloudLogin() throws Exception {
        // No saved session or login mode exists yet, so the launcher chain stops at the cloud
        // login.
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void savedSessionOnThisWifiOpensHome() throws Exception {
        final LoginActivity login = AppTestSupport.login("示例第一", "zhangsan", "123456");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The login must reach home first, so that its session is saved before the launcher is
        // built again.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // This launcher is not followed, so the check is on the first screen it asks for, not the
        // last one.
        Activity launcher = Robolectric.buildActivity(AppLauncher.launcherClass()).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localModeLoginOpensIpLogin() throws Exception {
        // With the login-mode preference set to 2, the launcher's chain ends on IpLoginActivity
        // instead of the cloud login.
        PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN, 2);
        assertEquals(IpLoginActivity.class, launch().getClass());
    }
}
