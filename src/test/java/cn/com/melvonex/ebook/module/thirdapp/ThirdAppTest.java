/*
 * Checks that the third-party apps screen, opened from the home screen's more tile, lists only the
 * whitelisted launcher apps among those installed, ends with an uninstall tile, and starts the
 * right activity on each tap. The install helper registers packages with Robolectric's shadow
 * package manager before login, so they exist when the screen looks for installed apps. Of the two
 * packages installed, only the calculator package is expected in the grid. A cloud server is
 * started before each test and stopped after it.
 */
package cn.com.melvonex.ebook.module.thirdapp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The third-party apps job from the home screen: of the installed apps with a launcher entry, only
 * those on the school's whitelist (cloud server stand-in) are shown, followed by the uninstall
 * tile; a tap starts the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ThirdAppTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Installs an app with a launcher activity, as the tablet would have it. */
    private static void install(String packageName, String label) {
        // This is the application's package manager, the one the app's own context returns, so the
        // shadow installs are visible to the screen.
        PackageManager pm = AppApplication.appApplication.getPackageManager();
        ShadowPackageManager shadow = shadowOf(pm);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // This label is the text that the first tile's title is compared against in the test.
        info.applicationInfo.nonLocalizedLabel = label;
        shadow.installPackage(info);
        // A package on its own has no launcher entry; adding a .Main activity with a MAIN/LAUNCHER
        // filter makes the package answer a launcher query.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadow.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadow.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void showsWhitelistedInstalledAppsAndStartsThem() throws Exception {
        install("com.android.calculator2", "计算器");
        install("com.example.game", "游戏");
        MainActivity home = AppTestSupport.loginHome("示例第一", "zhangsan", "123456");
        AppTestSupport.tap(home.findViewById(R.id.main_more_layout));
        ThirdAppActivity apps = (ThirdAppActivity) AppTestSupport.start(shadowOf(home).getNextStartedActivity());
        final GridView grid = (GridView) apps.findViewById(R.id.third_app_grid);
        // The grid adapter fills after the activity starts, so the test waits for a non-empty
        // count first.
        AppTestSupport.waitUntil(() -> grid.getAdapter().getCount() > 0);

        // Two tiles means the game package is left out, which leaves the calculator and the
        // trailing uninstall tile.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("计算器", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.third_app_title)).getText().toString());
        assertEquals("卸载", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.third_app_title)).getText().toString());
        // performItemClick fires the grid's item click listener for position 0; only the package
        // name of the started component is compared, not the .Main class.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("com.android.calculator2", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());
        // The last tile starts AppUninstall instead of an installed package.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(AppUninstall.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
    }
}
