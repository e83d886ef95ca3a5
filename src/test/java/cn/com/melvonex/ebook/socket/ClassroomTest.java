/*
 * Runs the classroom flow against a TeacherPc listening on port 9600 and a cloud server whose
 * files live in a temporary folder for each test. Each test goes through home(), which waits for
 * the login screen to finish and then starts the home screen that connects to the PC. Frames are
 * exchanged by numeric key: pc.send pushes a frame to the pad, and sentToPc polls until the pad
 * has sent a frame with a given key. Every wait runs through AppTestSupport.waitUntil, which
 * drives the main looper, so the app's handlers keep moving while the test waits. tearDown resets
 * the classroom process before it stops the PC and the server.
 */
package cn.com.melvonex.ebook.socket;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.classresource.ClassResourceMainActivity;
import cn.com.melvonex.ebook.module.classresource.screenshotresource.SCQuestionResourceActivity;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.module.racequestion.RaceQuestionActivity;
import cn.com.melvonex.ebook.module.randompick.RandomPickActivity;
import cn.com.melvonex.ebook.module.screenshotquestions.SCQuestionActivity;
import pc.TeacherPc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom driven by the teacher's PC (the stand-in pc.TeacherPc on the port the classroom
 * tier of the cloud stand-in names): connecting from the home screen, the teacher's messages
 * reaching their screens through the app's own dispatch, the in-class question and class
 * resources, and the rules the connection rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ClassroomTest {

    /**
     * Gives the cloud server a fresh root for each test; the screenshot test reads state.json from
     * this folder.
     */
    @Rule
    public TemporaryFolder work = new TemporaryFolder();

    private CloudServer cloud;
    private TeacherPc pc;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestSupport.startCloud(work.getRoot());
        // The heartbeat test later stops this PC and binds the same port 9600 with a raw
        // ServerSocket.
        pc = TeacherPc.start(9600);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.freshClassroomProcess();
        // pc stays null if TeacherPc.start threw in setUp, and JUnit still runs tearDown in that
        // case.
        if (pc != null) {
            pc.stop();
        }
        cloud.stop();
    }

    /** Logs zhangsan in at the classroom tier and opens the home screen, which connects to the PC. */
    private MainActivity home() throws Exception {
        final LoginActivity login = AppTestSupport.login("示例第一", "zhangsan", "123456");
        // Waits until the login activity is finishing, then takes the activity it started from its
        // shadow and uses it as the home screen.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return (MainActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity());
    }

    private static TextView classState(MainActivity main) {
        return (TextView) main.findViewById(R.id.main_class_tv);
    }

    private static void waitForText(final TextView view, final String text) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    private MainActivity inClass() throws Exception {
        MainActivity main = home();
        waitForText(classState(main), "上课中");
        return main;
    }

    /** Runs the main looper until the PC has received a frame with this key, and returns it. */
    private String sentToPc(final int key) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A zero timeout makes each check return at once, so the looper keeps running
                // between polls; the frame is fetched once more after the wait ends.
                return pc.waitFor(key, 0) != null;
            }
        });
        return pc.waitFor(key, 0);
    }

    /** Runs the main looper until the app starts an activity, and returns its intent. */
    private static Intent nextStarted() throws Exception {
        // The one-slot array lets the anonymous Callable hand back the intent.
        // getNextStartedActivity removes the intent from Robolectric's queue, so it must be kept
        // when it is first seen.
        final Intent[] started = new Intent[1];
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(AppApplication.appApplication).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Whether the pad's JSON socket to the teacher's PC is connected. */
    private static boolean connected(MainActivity main) {
        // Connected means the JSON socket client does not report that it needs a connection.
        return !main.controller.getJsonSocketClient().isNeedConn();
    }

    /**
     * Collects, depth first and in child order, the text of each TextView with the given id. In a
     * RecyclerView only rows that are bound and attached are found, which is why the tests wait
     * and scroll before they read names.
     */
    private static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return out;
    }

    @Test
    public void homeConnectsToTeacherPcAndShowsInClass() throws Exception {
        MainActivity main = home();
        // The pad's 40001 frame is awaited first after home opens, and its body must carry userId
        // 10001.
        String login = sentToPc(40001);
        assertTrue(login, login.contains("\"userId\":\"10001\""));
        waitForText(classState(main), "上课中");
    }

    @Test
    public void raceReachesItsScreenAndRacingAnswersThePc() throws Exception {
        inClass();
        pc.send(44001, "{}");
        Intent race = nextStarted();
        assertEquals(RaceQuestionActivity.class.getName(), race.getComponent().getClassName());
        RaceQuestionActivity screen = (RaceQuestionActivity) AppTestSupport.start(race);
        final View button = screen.findViewById(R.id.race_btn);
        pc.send(44002, "{}");
        // Waits until the button is shown, after frame 44002 has arrived, then taps it and waits
        // for the pad to send 44003.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isShown();
            }
        });
        AppTestSupport.tap(button);
        sentToPc(44003);
    }

    @Test
    public void screenshotQuestionIsFetchedAnsweredAndStored() throws Exception {
        inClass();
        pc.send(42001, "{\"test_id\":\"9003\",\"token\":\"shot-1\",\"ques_count_time\":60,\"ques_count_type\":1}");
        Intent question = nextStarted();
        assertEquals(SCQuestionActivity.class.getName(), question.getComponent().getClassName());
        SCQuestionActivity screen = (SCQuestionActivity) AppTestSupport.start(question);
        GridView options = (GridView) screen.findViewById(R.id.screen_shot_sc_gridview);
        // There are four options, and the tap at index 3 picks the fourth; the stored state below
        // maps 60201 to "4".
        assertEquals(4, options.getAdapter().getCount());
        AppTestSupport.tap(options.getAdapter().getView(3, null, options).findViewById(R.id.select_item));
        AppTestSupport.tap(screen.findViewById(R.id.screen_shot_submit_layout));
        // Confirms in the submit dialog; the test then waits for the pad's 42002 frame and reads
        // the result dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        sentToPc(42002);
        final Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("提交成功", ((TextView) result.findViewById(R.id.dialog_main_title)).getText().toString());
        String state = new String(Files.readAllBytes(new File(work.getRoot(), "state.json").toPath()), StandardCharsets.UTF_8);
        // Removing all whitespace makes the match hold however state.json is formatted.
        assertTrue(state, state.replaceAll("\\s", "").contains("\"60201\":\"4\""));
    }

    @Test
    public void classResourcesListTheClassTestsAndOpenThem() throws Exception {
        MainActivity main = home();
        AppTestSupport.tap(main.findViewById(R.id.home_class_resource));
        Intent open = nextStarted();
        assertEquals(ClassResourceMainActivity.class.getName(), open.getComponent().getClassName());
        final ClassResourceMainActivity resources = (ClassResourceMainActivity) AppTestSupport.start(open);
        final RecyclerView list = (RecyclerView) resources.findViewById(R.id.recyclerView);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list, R.id.classresource_gridview_item_name).contains("截屏题：方程");
            }
        });
        List<String> names = texts(list, R.id.classresource_gridview_item_name);
        assertTrue(names.toString(), names.contains("随堂答题卡：《春》"));
        // Finds the attached row whose subtree holds this name; if several rows match, the last
        // one wins.
        View shot = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), R.id.classresource_gridview_item_name).contains("截屏题：方程")) {
                shot = list.getChildAt(i);
            }
        }
        AppTestSupport.tap(shot);
        Intent review = nextStarted();
        assertEquals(SCQuestionResourceActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("9003", review.getStringExtra("test_id"));

        // further down, the bank test: its fourth question is of no known type and gets no page
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list, R.id.classresource_gridview_item_name).contains("随堂测验：方程");
            }
        });
        AppTestSupport.tapRow(list, "随堂测验：方程");
        final ViewPager pages = (ViewPager) AppTestSupport.start(nextStarted()).findViewById(R.id.bq_viewpager);
        // Waits for an adapter before it counts pages, so the count is not read from an empty
        // pager.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getAdapter() != null;
            }
        });
        assertEquals(3, pages.getAdapter().getCount());
    }

    @Test
    public void heartbeatDropsASilentPcAndKeepsAnAnsweringOne() throws Exception {
        // Stopping the PC frees port 9600 for a server that accepts the pad but never answers it.
        pc.stop();
        final ServerSocket silent = new ServerSocket(9600);
        final int[] read = new int[1];
        // Counts the bytes the pad sends until the socket ends. The thread finishes only when read
        // returns -1 or throws, that is, when the pad drops the link.
        final Thread peer = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = silent.accept()) {
                    InputStream in = socket.getInputStream();
                    while (in.read() >= 0) {
                        read[0]++;
                    }
                } catch (Exception e) {
                    // the pad went away
                }
            }
        });
        peer.start();
        final MainActivity main;
        try {
            main = home();
            waitForText(classState(main), "未上课");
            long connected = System.currentTimeMillis();
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !peer.isAlive();
                }
            });
            // More than 6000 ms between seeing the not-in-class state and the peer ending shows
            // that the pad waited for a heartbeat to go unanswered and did not close at once.
            assertTrue("dropped only after a heartbeat went unanswered", System.currentTimeMillis() - connected > 6000);
            assertTrue("the pad sent its login and heartbeat", read[0] > 0);
            assertFalse(connected(main));
        } finally {
            // Closing in finally frees port 9600 for the new TeacherPc even when an assertion
            // above fails.
            silent.close();
        }

        pc = TeacherPc.start(9600);
        // Tapping the class state label makes the pad connect again, this time to the restarted
        // PC.
        AppTestSupport.tap(classState(main));
        waitForText(classState(main), "上课中");
        // Ten seconds of looper time, longer than the drop took above, shows that a PC which
        // answers keeps the link.
        AppTestSupport.runFor(10000);
        assertEquals("上课中", classState(main).getText().toString());
        assertTrue(connected(main));
    }

    @Test
    public void pcLeavingKeepsTheLinkAndRefusalClosesItUntilTheWakeUpCall() throws Exception {
        MainActivity main = inClass();
        // Frame 40008 changes the state to not in class but leaves the socket connected.
        pc.send(40008, "{}");
        waitForText(classState(main), "未上课");
        assertTrue(connected(main));

        // A 40009 frame with success true brings back the in-class state; the same key with
        // success false drops the link.
        pc.send(40009, "{\"success\":true,\"moduleKey\":40000}");
        waitForText(classState(main), "上课中");
        pc.send(40009, "{\"success\":false,\"msg\":\"\",\"moduleKey\":40000}");
        final MainActivity home = main;
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !connected(home);
            }
        });
        // 1.5 seconds of looper time with no reconnect, checked right after.
        AppTestSupport.runFor(1500);
        assertFalse("a refused pad does not reconnect by itself", connected(main));
        assertFalse("上课中".equals(classState(main).getText().toString()));

        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                TeacherPc.wake("127.0.0.1");
                AppTestSupport.runFor(300);
                return "上课中".equals(classState(home).getText().toString());
            }
        });
    }

    @Test
    public void kickedStudentIsTakenOfflineToTheLoginScreen() throws Exception {
        MainActivity main = inClass();
        // Frame 40003 drops the link and shows the offline dialog; its button leads to the login
        // screen with the account logged out.
        pc.send(40003, "{}");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_offline) != null;
            }
        });
        assertFalse(connected(main));
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_offline));
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountUtils.getInstance().isLogin());
    }

    @Test
    public void randomPickOpensItsScreenDirectlyAndItsEndClosesIt() throws Exception {
        inClass();
        // Frame 44006 carries the picked student and opens the pick screen directly, which shows
        // its userName.
        pc.send(44006, "{\"studentId\":\"10002\",\"userName\":\"李四\",\"userPhoto\":\"\",\"currentType\":1,\"currentGroupNum\":-1}");
        Intent pick = nextStarted();
        assertEquals(RandomPickActivity.class.getName(), pick.getComponent().getClassName());
        final RandomPickActivity screen = (RandomPickActivity) AppTestSupport.start(pick);
        assertEquals("李四", ((TextView) screen.findViewById(R.id.race_success_name)).getText().toString());
        // Frame 44007 finishes the pick screen; the test waits until it is finishing.
        pc.send(44007, "{}");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }
}
