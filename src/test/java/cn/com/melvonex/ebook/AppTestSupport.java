package cn.com.melvonex.ebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.db.service.impl.DownFileService;
import cn.com.melvonex.ebook.db.service.impl.DrawBoardInfoService;
import cn.com.melvonex.ebook.db.service.impl.HistoryIPListService;
import cn.com.melvonex.ebook.db.service.impl.HistoryLoginIPListService;
import cn.com.melvonex.ebook.db.service.impl.HomeworkSummaryService;
import cn.com.melvonex.ebook.db.service.impl.PreviewSummaryService;
import cn.com.melvonex.ebook.db.service.impl.ResourceSummaryService;
import cn.com.melvonex.ebook.db.service.impl.ReviewSummaryService;
import cn.com.melvonex.ebook.db.service.impl.SearchSubjectTypeService;
import cn.com.melvonex.ebook.db.service.impl.SubjectService;
import cn.com.melvonex.ebook.db.service.impl.TLocalMediaFileRelationService;
import cn.com.melvonex.ebook.db.service.impl.TWifiIpInfoSerive;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.module.main.util.LoginCore;
import cn.com.melvonex.ebook.module.main.util.LoginInterface;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.module.main.SelectSchoolActivity;
import cn.com.melvonex.ebook.socket.client.JsonSocketClient;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.ebook.socket.udp.UdpLoginService;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the cloud server stand-in on the app's default address
 * (cloud.example:9999, mapped to this machine by the hosts file of the test JVM), the classroom
 * Wi-Fi, waiting for the app's network callbacks, and the cloud login through the app's screens.
 */
public final class AppTestSupport {

    public static final String WIFI = "\"ClassroomWifi\"";

    private AppTestSupport() {
    }

    /** A fresh app process and a fresh cloud server with the shipped data, on the app's default port. */
    public static CloudServer startCloud() throws Exception {
        freshProcess();
        return CloudServer.start(9999, new File("stubs/cloud/data"));
    }

    /** As {@link #startCloud()}, with the server keeping its state in the given folder. */
    public static CloudServer startCloud(File work) throws Exception {
        freshProcess();
        return CloudServer.start(9999, new File("stubs/cloud/data"), work);
    }

    /**
     * What a fresh app process starts with (the tests share one JVM): besides the classroom's
     * singletons, the HTTP address the last test moved to and the DB services (and AccountUtils,
     * which holds one), which keep the database of the test that made them, are dropped.
     */
    public static void freshProcess() throws Exception {
        freshClassroomProcess();
        Constructor<HttpAPI> http = HttpAPI.class.getDeclaredConstructor();
        http.setAccessible(true);
        staticField(HttpAPI.class, "instance").set(null, http.newInstance());
        staticField(AccountUtils.class, "instance").set(null, null);
        for (Class<?> service : new Class<?>[]{DownFileService.class, DrawBoardInfoService.class,
                HistoryIPListService.class, HistoryLoginIPListService.class, HomeworkSummaryService.class,
                PreviewSummaryService.class, ResourceSummaryService.class, ReviewSummaryService.class,
                SearchSubjectTypeService.class, SubjectService.class, TLocalMediaFileRelationService.class,
                TWifiIpInfoSerive.class}) {
            for (Field field : service.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** The tablet is on the classroom Wi-Fi. */
    public static void onWifi() {
        Context context = AppApplication.appApplication;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(WIFI.substring(1, WIFI.length() - 1));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets the app run for a while of real time, its clock and main looper going along. */
    public static void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** A user's tap: a moment after the last one, so the app's double-click guard lets it through. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** A user's tap (touch down and up) on the shown RecyclerView row that has a text view with text. */
    public static void tapRow(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> hits = new ArrayList<>();
            row.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
            if (!hits.isEmpty()) {
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Cloud login through the app's screens: the school is picked in SelectSchoolActivity, the
     * account and password are typed and login is pressed. Returns the login screen.
     */
    public static LoginActivity login(String schoolName, String user, String password) throws Exception {
        onWifi();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.main_login_school_ly));
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();
        final SelectSchoolActivity select = (SelectSchoolActivity) start(pick);
        ((EditText) select.findViewById(R.id.login_school_search_edittext)).setText(schoolName);
        tap(select.findViewById(R.id.login_school_search));
        final ListView schools = (ListView) select.findViewById(R.id.switch_school_lv);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schools.getAdapter().getCount() > 0;
            }
        });
        View row = schools.getAdapter().getView(0, null, schools);
        schools.performItemClick(row, 0, 0);
        assertTrue(select.isFinishing());
        shadowOf(login).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ((EditText) login.findViewById(R.id.main_login_account_edit)).setText(user);
        ((EditText) login.findViewById(R.id.main_login_password_edit)).setText(password);
        tap(login.findViewById(R.id.main_login_login));
        return login;
    }

    /**
     * The classroom's process-wide singletons as a fresh app process has them (tests share one
     * JVM): the teacher-PC socket and the UDP listener an earlier test left running are closed,
     * and the Controller, its socket client, the UDP service and the local broadcast bus (with the
     * receivers of earlier tests' screens) are forgotten; the pad state is back to its default.
     */
    public static void freshClassroomProcess() throws Exception {
        Controller controller = (Controller) staticField(Controller.class, "instance").get(null);
        if (controller != null) {
            controller.getJsonSocketClient().setisOpenRenConn(false);
            controller.getJsonSocketClient().close();
        }
        UdpLoginService.getUdpInstance().stopUdpService();
        UdpLoginService.getUdpInstance().releaseUDP();
        staticField(Controller.class, "instance").set(null, null);
        staticField(JsonSocketClient.class, "jsonSocketClientInstence").set(null, null);
        staticField(LocalBroadcastManager.class, "mInstance").set(null, null);
        ENV.padCurrentState = 40000;
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Cloud login through the app's screens (see login) that must succeed; returns the home screen it opens. */
    public static MainActivity loginHome(String schoolName, String user, String password) throws Exception {
        final LoginActivity login = login(schoolName, user, password);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return (MainActivity) start(shadowOf(login).getNextStartedActivity());
    }


    /**
     * Logs in on the classroom Wi-Fi through LoginCore as the login screen does (user@schoolKey)
     * and returns the account it reports.
     */
    public static Account signIn(String user, String password) throws Exception {
        onWifi();
        final Account[] result = new Account[1];
        final boolean[] failed = new boolean[1];
        new LoginCore(user, password, true, new LoginInterface() {
            @Override
            public void loginSuccess(Account account) {
                result[0] = account;
            }

            @Override
            public void loginFail() {
                failed[0] = true;
            }
        }).loginFlow();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null || failed[0];
            }
        });
        assertNotNull("login failed", result[0]);
        return result[0];
    }
}
