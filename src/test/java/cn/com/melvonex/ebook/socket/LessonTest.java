/*
 * Runs each classroom message end to end: before every test a cloud server is started on a
 * temporary folder and a teacher PC object is started, the student logs in and waits for the home
 * screen to report the class, then the PC sends a keyed JSON message and the test follows what the
 * pad does. That covers the activity or service it starts, the dialogs and window overlays it
 * shows, and the reply it sends back under another key. Robolectric does not run started
 * activities or services by itself, so the tests take each Intent off the application's queue and
 * build or start the component. Every wait goes through polling helpers because the pad's
 * reactions arrive asynchronously.
 */
package cn.com.melvonex.ebook.socket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.bankquestions.BankQuestionMainActivity;
import cn.com.melvonex.ebook.module.cardquestions.CardQuestionMainActivity;
import cn.com.melvonex.ebook.module.classresource.ClassResourceMainActivity;
import cn.com.melvonex.ebook.module.groupinstruction.GroupDiscussionActivity;
import cn.com.melvonex.ebook.module.groupinstruction.GroupDiscussionService;
import cn.com.melvonex.ebook.module.groupinstruction.GroupInstructionActivity;
import cn.com.melvonex.ebook.module.lockscreen.LockscreenViewService;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.module.pcsharetopad.PcShareActivity;
import cn.com.melvonex.ebook.module.screenrecorder.SelectionMethodActivity;
import cn.com.melvonex.ebook.socket.client.H264SocketClient;
import pc.TeacherPc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other lessons the teacher's PC (the stand-in pc.TeacherPc) drives on a pad in class: group
 * pick and group discussion, the lock screen, the PC's screen broadcast, the student
 * demonstration choice, files handed out and the air class banner. Camera, screen capture, codec
 * and video playback are device parts: each test goes up to them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LessonTest {

    /**
     * Gives each test its own empty root folder; the cloud server is started on it and
     * bankTest/answerSheet read its state.json, so answers stored by one test never leak into the
     * next.
     */
    @Rule
    public TemporaryFolder work = new TemporaryFolder();

    private CloudServer cloud;
    private TeacherPc pc;

    @Before
    public void setUp() throws Exception {
        // The cloud server must be up before the PC and before any login, since inClass logs in
        // against it.
        cloud = AppTestSupport.startCloud(work.getRoot());
        pc = TeacherPc.start(9600);
    }

    @After
    public void tearDown() throws Exception {
        // Process-wide app state is reset first, while the PC and cloud are still running, so
        // nothing the app still does during the reset hits closed sockets.
        AppTestSupport.freshClassroomProcess();
        // a fresh process has no demonstration client either (it keeps the first Controller's listener)
        Field demo = H264SocketClient.class.getDeclaredField("h264SocketClientInstance");
        demo.setAccessible(true);
        H264SocketClient client = (H264SocketClient) demo.get(null);
        // The client is closed before the field is nulled; nulling alone would leave its
        // connection open into the next test.
        if (client != null) {
            client.close();
        }
        // A static field takes null as the instance argument; setting it back to null makes the
        // next test start without a client.
        demo.set(null, null);
        // The PC and the cloud are stopped last, after the app side no longer holds connections to
        // them.
        pc.stop();
        cloud.stop();
    }

    /** Logs zhangsan in at the classroom tier and waits until the home screen shows the class. */
    private MainActivity inClass() throws Exception {
        // Only LoginActivity is driven here; the MainActivity it asks for is not started until the
        // login screen has finished.
        final LoginActivity login = AppTestSupport.login("示例第一", "zhangsan", "123456");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The next started activity is read from the login screen's shadow only after it finished,
        // because the Intent for the home screen is queued at that point; it is then started by
        // hand.
        final MainActivity main = (MainActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity());
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The home screen counts as in class only once this label shows the exact text
                // compared here; until the class state arrives it shows something else and the
                // poll keeps going.
                return "上课中".equals(((TextView) main.findViewById(R.id.main_class_tv)).getText().toString());
            }
        });
        return main;
    }

    /**
     * Returns the message the pad sent the PC under the given key, polling until waitFor gives a
     * non-null value and then reading it once more for the return value.
     */
    private String sentToPc(final int key) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return pc.waitFor(key, 0) != null;
            }
        });
        return pc.waitFor(key, 0);
    }

    /**
     * Polls the application's queue of started activities and requires that the first one to
     * appear is the expected screen; getNextStartedActivity removes what it returns, so an
     * unrelated activity started earlier would make the assert fail rather than be skipped.
     */
    private static Intent nextStarted(Class<?> screen) throws Exception {
        // A one-element array lets the anonymous Callable hand the Intent back, since it cannot
        // assign a local variable.
        final Intent[] started = new Intent[1];
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(AppApplication.appApplication).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void waitUntilFinishing(final android.app.Activity screen) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /**
     * The view is supplied as a Callable so it is looked up again on every poll: before the dialog
     * exists the lookup gives null, which counts as not shown instead of failing.
     */
    private static void waitUntilShown(final Callable<View> view) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                View v = view.call();
                return v != null && v.isShown();
            }
        });
    }

    /**
     * Robolectric's most recently created dialog; it is null until a dialog has been shown, which
     * is why callers check for null while polling.
     */
    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void groupPickSendsTheChosenGroupAndClosesOnTheTeachersConfirmation() throws Exception {
        inClass();
        pc.send(46001, "{\"groupSize\":4}");
        // The activity is started by hand from the queued Intent, because Robolectric never runs
        // it on its own.
        GroupInstructionActivity screen = (GroupInstructionActivity) AppTestSupport.start(nextStarted(GroupInstructionActivity.class));
        RecyclerView groups = (RecyclerView) screen.findViewById(R.id.group_instruction_recyclerview);
        // The PC asked for groups of size 4 in the message above, so the list must hold exactly 4
        // rows.
        assertEquals(4, groups.getAdapter().getItemCount());
        // The row labelled 2 is picked, and the message the PC receives next must carry groupNum
        // 2.
        AppTestSupport.tapRow(groups, "2");
        AppTestSupport.tap(screen.findViewById(R.id.submit));
        String pick = sentToPc(46002);
        assertTrue(pick, pick.contains("\"groupNum\":2"));
        // After the pick, the PC's confirmation must first bring up the dialog with the title
        // checked below and then close the screen.
        pc.send(46003, "{\"type\":1}");
        waitUntilShown(new Callable<View>() {
            @Override
            public View call() {
                Dialog dialog = latestDialog();
                return dialog == null ? null : dialog.findViewById(R.id.dialog_main_title);
            }
        });
        assertEquals("提交成功", text(latestDialog(), R.id.dialog_main_title));
        waitUntilFinishing(screen);
    }

    @Test
    public void groupDiscussionAsksForTheTopicShowsItAndClosesWithTheLesson() throws Exception {
        inClass();
        pc.send(46004, "{}");
        final GroupDiscussionActivity screen = (GroupDiscussionActivity) AppTestSupport.start(nextStarted(GroupDiscussionActivity.class));
        // The test waits until the screen has sent its request to the PC, so that the empty
        // placeholder is checked before any topic has been sent.
        sentToPc(46008);
        assertTrue(screen.findViewById(R.id.empty_discussion).isShown());
        pc.send(46005, "{\"url\":\"" + cloud.getCloudUrl() + "/files/discussion.png\"}");
        final ImageView topic = (ImageView) screen.findViewById(R.id.image_show_photoview);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Until the picture from the cloud is decoded, the ImageView holds no
                // BitmapDrawable, so the poll keeps going.
                if (!(topic.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap shown = ((BitmapDrawable) topic.getDrawable()).getBitmap();
                // The check holds for any scaled copy that keeps the 4:3 ratio, e.g. a 128 x 96
                // bitmap gives 128*48 = 6144 = 96*64, while a placeholder of another shape fails
                // it.
                return shown.getWidth() * 48 == shown.getHeight() * 64; // discussion.png is 64 x 48, fitted

            }
        });
        // Once the topic is shown, the empty placeholder and this other view must both be hidden.
        assertFalse(screen.findViewById(R.id.empty_discussion).isShown());
        assertFalse(screen.findViewById(R.id.pw_view).isShown());
        pc.send(46007, "{}");
        waitUntilFinishing(screen);
    }

    @Test
    public void leavingTheDiscussionByBackBringsItsBarBack() throws Exception {
        inClass();
        pc.send(46004, "{}");
        // The screen is built through an ActivityController so the test can drive pause, stop and
        // destroy itself after the back tap.
        ActivityController<GroupDiscussionActivity> screen = Robolectric.buildActivity(GroupDiscussionActivity.class, nextStarted(GroupDiscussionActivity.class)).setup();
        AppTestSupport.tap(screen.get().findViewById(R.id.app_common_back));
        // Finishing the activity does not run its lifecycle under Robolectric, so the controller
        // takes it through pause, stop and destroy, which is where the bar's service gets started.
        screen.pause().stop().destroy();
        Intent bar;
        // Other services may have been queued earlier; they are taken off the queue and skipped
        // until the discussion bar's service turns up.
        do {
            bar = shadowOf(AppApplication.appApplication).getNextStartedService();
        } while (!GroupDiscussionService.class.getName().equals(bar.getComponent().getClassName()));
        // Robolectric does not start the service on its own, so it is created and given one start
        // command with startId 1, as the system would.
        Robolectric.buildService(GroupDiscussionService.class, bar).create().startCommand(0, 1);
        // Lets the service's posted work run long enough for it to add its overlay to the window
        // manager.
        AppTestSupport.runFor(1000);
        WindowManager wm = (WindowManager) AppApplication.appApplication.getSystemService(Context.WINDOW_SERVICE);
        int bars = 0;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            bars += view.findViewById(R.id.tv_statusBarView) != null ? 1 : 0;
        }
        // Exactly one overlay may show the bar: none means leaving by back did not bring it back,
        // and two means it was added twice.
        assertEquals(1, bars);
    }

    /** The overlays the app's services have on the window manager that show the user's name. */
    private static List<View> lockOverlays() {
        WindowManager wm = (WindowManager) AppApplication.appApplication.getSystemService(Context.WINDOW_SERVICE);
        List<View> out = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View name = view.findViewById(R.id.tv_name);
            // Only views whose name field shows the test student's exact display name count; other
            // overlays such as the discussion bar are left out.
            if (name instanceof TextView && "张三".equals(((TextView) name).getText().toString())) {
                out.add(view);
            }
        }
        return out;
    }

    @Test
    public void lockScreenCoversThePadWithTheStudentsNameUntilReleased() throws Exception {
        inClass();
        pc.send(45001, "{}");
        final Intent[] lock = new Intent[1];
        // The lock message must make the pad start a service; the first service to appear is taken
        // and must be the lock screen one.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                lock[0] = shadowOf(AppApplication.appApplication).getNextStartedService();
                return lock[0] != null;
            }
        });
        assertEquals(LockscreenViewService.class.getName(), lock[0].getComponent().getClassName());
        ServiceController<LockscreenViewService> service = Robolectric.buildService(LockscreenViewService.class, lock[0]).create().startCommand(0, 1);
        // Creating the service and sending it a start command must put exactly one overlay with
        // the student's name on the window manager.
        assertEquals(1, lockOverlays().size());

        pc.send(45002, "{}");
        // After the release message the home screen is started again, and its flags must be
        // exactly FLAG_ACTIVITY_NEW_TASK; any other flag added to it fails this compare.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, nextStarted(MainActivity.class).getFlags());
        // The pad must also stop the lock service; Robolectric only records the stop, so the test
        // destroys the service itself next.
        Intent stopped = shadowOf(AppApplication.appApplication).getNextStoppedService();
        assertEquals(LockscreenViewService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        // The overlay has to be gone once the service is destroyed, otherwise the pad would stay
        // covered.
        assertTrue(lockOverlays().isEmpty());
    }

    @Test
    public void pcScreenBroadcastOpensThePlayerAndItsEndClosesIt() throws Exception {
        inClass();
        pc.send(41001, "{\"playUrl\":\"rtsp://127.0.0.1:8554/live\"}");
        Intent open = nextStarted(PcShareActivity.class);
        // The play address is handed to the player screen unchanged as the playUrl extra.
        assertEquals("rtsp://127.0.0.1:8554/live", open.getStringExtra("playUrl"));
        PcShareActivity screen = (PcShareActivity) AppTestSupport.start(open);
        assertFalse(screen.isFinishing());
        pc.send(41002, "{}");
        waitUntilFinishing(screen);
        // After the broadcast ends, the pad's shared state must be back at the value it had in
        // class before the broadcast.
        assertEquals(40000, ENV.padCurrentState);

        pc.send(41001, "{\"playUrl\":\"multicast://239.1.1.1:5000\"}");
        ActivityController<PcShareActivity> multicast = Robolectric.buildActivity(PcShareActivity.class, nextStarted(PcShareActivity.class)).setup();
        // The VideoView is the first child of the video_view container, not the container itself.
        VideoView player = (VideoView) ((ViewGroup) multicast.get().findViewById(R.id.video_view)).getChildAt(0);
        // With a multicast address the player is not given the address the PC sent but the fixed
        // local rtsp address asserted here.
        assertEquals("rtsp://127.0.0.1:1554/stream/0?config.login=web", shadowOf(player).getVideoPath());
        // closed while in the background, the player is released all the same
        multicast.pause().stop().destroy();
        // Even though the screen went through pause and stop before destroy, the player must still
        // end up suspended.
        assertEquals(ShadowVideoView.SUSPEND, shadowOf(player).getCurrentVideoState());

        // An empty address is the refusal case: the screen must finish at once, show the toast
        // checked below and put the state back.
        pc.send(41001, "{\"playUrl\":\"\"}");
        PcShareActivity empty = (PcShareActivity) AppTestSupport.start(nextStarted(PcShareActivity.class));
        assertTrue(empty.isFinishing());
        assertEquals("播放地址不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(40000, ENV.padCurrentState);
        // No path may be set on the player when the address was refused.
        assertNull(shadowOf((VideoView) ((ViewGroup) empty.findViewById(R.id.video_view)).getChildAt(0)).getVideoPath());
    }

    @Test
    public void demonstrationConnectsToThePcAndRefusingTellsIt() throws Exception {
        inClass();
        // The PC opens a port for the demonstration and the message carries it, so the pad is sent
        // to a port that is really listening.
        int port = pc.openDemonstration();
        pc.send(43001, "{\"ip\":\"127.0.0.1\",\"port\":" + port + "}");
        SelectionMethodActivity screen = (SelectionMethodActivity) AppTestSupport.start(nextStarted(SelectionMethodActivity.class));
        AppTestSupport.tap(screen.findViewById(R.id.refuse_btn));
        // Refusing must send the PC its reply before the screen counts as finished.
        sentToPc(43003);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void filesHandedOutAskToOpenTheClassResourcesAndARecallDropsTheQuestion() throws Exception {
        inClass();
        // The same two-file list is used for the hand-out, the recall and the second hand-out, so
        // the dialog's count must read 2 and its first name notes.txt.
        String files = "{\"files\":[\"notes.txt\",\"paper1.pdf\"]}";
        pc.send(48001, files);
        waitUntilShown(new Callable<View>() {
            @Override
            public View call() {
                Dialog dialog = latestDialog();
                return dialog == null ? null : dialog.findViewById(R.id.tv_file_nums);
            }
        });
        final Dialog dialog = latestDialog();
        assertEquals("接收到2个文件，是否进入？", text(dialog, R.id.tv_file_nums));
        assertEquals("notes.txt", text(dialog, R.id.tv_filename));
        // A recall naming the same files must dismiss the question dialog without any tap from the
        // student.
        pc.send(48002, files);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });

        // Handing the files out again must show the same dialog object again, since the test keeps
        // the earlier reference and polls its isShowing.
        pc.send(48001, files);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isShowing();
            }
        });
        // Accepting the dialog must start the class resources screen.
        AppTestSupport.tap(dialog.findViewById(R.id.btn_yes));
        nextStarted(ClassResourceMainActivity.class);
    }

    @Test
    public void airClassShowsItsBannerAndItsEndTakesItAway() throws Exception {
        MainActivity main = inClass();
        // The message gives a start and end time, course, teacher and the cloud address; the
        // banner shows the times, and the invitation dialog shows the course and teacher.
        pc.send(47005, "{\"startTime\":\"14:00\",\"endTime\":\"14:45\",\"courseName\":\"空中课堂：古诗\","
                + "\"teacherName\":\"王老师\",\"lessonName\":\"语文\",\"hostUrl\":\"" + cloud.getCloudUrl() + "\",\"socketGroupId\":\"1\"}");
        // The banner view is kept and polled, as it is not created until the message arrives; it
        // goes from hidden to shown and back.
        final View banner = main.findViewById(R.id.main_airroom_ll);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.isShown();
            }
        });
        assertEquals("14:00-14:45进行空中课堂课程，", ((TextView) main.findViewById(R.id.main_airroom_time)).getText().toString());
        AppTestSupport.tap(main.findViewById(R.id.main_airroom_tv));
        Dialog invite = latestDialog();
        assertEquals("空中课堂：古诗", text(invite, R.id.air_title));
        assertEquals("王老师", text(invite, R.id.air_teacher_tv));
        // The invitation is cancelled so the end message below is the only thing that can hide the
        // banner.
        AppTestSupport.tap(invite.findViewById(R.id.dialog_cancel));

        pc.send(47006, "{}");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !banner.isShown();
            }
        });
    }

    @Test
    public void bankTestOpensWithTheClassTestsQuestionsAndTheAnswerIsStored() throws Exception {
        inClass();
        pc.send(42005, "{\"test_id\":\"9001\",\"token\":\"bank-1\",\"ques_count_time\":0,\"ques_count_type\":0}");
        final BankQuestionMainActivity screen = (BankQuestionMainActivity) AppTestSupport.start(nextStarted(BankQuestionMainActivity.class));
        final ViewPager pages = (ViewPager) screen.findViewById(R.id.bq_viewpager);
        // The class test sent here must open with 3 pages, and the submit icon stays hidden while
        // the student is on the first one.
        assertEquals(3, pages.getAdapter().getCount());
        assertFalse(screen.findViewById(R.id.submit_icon).isShown());
        ListView first = null;
        // Page views are not looked up by index, because ViewPager's child order need not follow
        // page order; the page whose views contain the question text is the first question.
        for (int i = 0; i < pages.getChildCount(); i++) {
            ArrayList<View> hits = new ArrayList<>();
            pages.getChildAt(i).findViewsWithText(hits, "x-4=1", View.FIND_VIEWS_WITH_TEXT);
            if (!hits.isEmpty()) {
                first = (ListView) pages.getChildAt(i).findViewById(R.id.bankquestion_choose_list);
            }
        }
        // row 0 is the question; row 2 is the second choice, x=5
        first.performItemClick(first.getAdapter().getView(2, null, first), 2, 2);
        // Choosing an answer must move the pager on to page 1 by itself.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getCurrentItem() == 1;
            }
        });
        // The first tap on next goes from page 1 to the last page, and the second one on the last
        // page must bring up the submit dialog used below.
        AppTestSupport.tap(screen.findViewById(R.id.next_layout));
        AppTestSupport.tap(screen.findViewById(R.id.next_layout));
        AppTestSupport.tap(latestDialog().findViewById(R.id.dialog_submit));
        sentToPc(42006);
        // The cloud writes its kept state to state.json in the test's folder; the answer is read
        // back from there after the pad's message to the PC shows it was submitted.
        String state = new String(Files.readAllBytes(new File(work.getRoot(), "state.json").toPath()), StandardCharsets.UTF_8);
        // Whitespace is removed so the check does not depend on how the file is indented; the
        // asserted entry pairs the answered question with "2".
        assertTrue(state, state.replaceAll("\\s", "").contains("\"60001\":\"2\""));
    }

    @Test
    public void answerSheetOpensWithTheClassTestsQuestionsAndTheAnswerIsStored() throws Exception {
        inClass();
        pc.send(42003, "{\"test_id\":\"9002\",\"token\":\"card-1\",\"ques_count_time\":0,\"ques_count_type\":0}");
        CardQuestionMainActivity screen = (CardQuestionMainActivity) AppTestSupport.start(nextStarted(CardQuestionMainActivity.class));
        ListView rows = (ListView) screen.findViewById(R.id.answer_card_listview);
        // The answer sheet for this test must list exactly 2 rows.
        assertEquals(2, rows.getAdapter().getCount());
        // getView builds a fresh row outside the ListView, and the first choice of its grid is
        // tapped from there.
        GridView choices = (GridView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.ques_choose_gridview);
        AppTestSupport.tap(choices.getAdapter().getView(0, null, choices).findViewById(R.id.select_item));
        // With the first question answered, next must bring up the submit dialog.
        AppTestSupport.tap(screen.findViewById(R.id.next_layout));
        AppTestSupport.tap(latestDialog().findViewById(R.id.dialog_submit));
        sentToPc(42004);
        String state = new String(Files.readAllBytes(new File(work.getRoot(), "state.json").toPath()), StandardCharsets.UTF_8);
        // The stored answer for the first question must be "1", the first choice tapped above.
        assertTrue(state, state.replaceAll("\\s", "").contains("\"60101\":\"1\""));
    }
}
