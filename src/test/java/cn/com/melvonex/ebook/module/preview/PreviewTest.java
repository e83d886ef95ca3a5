/*
 * Runs the preview job through its screens. Each test gets its own temp work folder, where the
 * server keeps state.json, and openFromHome logs in and opens the preview list. A preview is
 * answered with choose on the detail pager's current page and submitted through its dialogs, and
 * stored then reads the answers back from state.json. Loading is asynchronous, so every step polls
 * with AppTestSupport.waitUntil, and rows and dialog texts are found by the text they show.
 */
package cn.com.melvonex.ebook.module.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview job: from the home tile, the pending previews, one answered in the app's own
 * question screens and submitted to the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PreviewTest {

    /**
     * Each test gets a new folder, removed after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudServer cloud;
    private File work;

    @Before
    public void setUp() throws Exception {
        work = tmp.newFolder("cloud-work");
        // The server keeps its state.json in this folder, which is where stored reads.
        cloud = AppTestSupport.startCloud(work);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void pendingPreviewIsAnsweredAndSubmitted() throws Exception {
        PreviewListActivity list = (PreviewListActivity) openFromHome();
        // Waits for the first page before the tab is tapped.
        shownList(list);
        tap(((ViewGroup) list.findViewById(R.id.preview_tabLayout)).getChildAt(1));     // 待完成
        RecyclerView rows = shownList(list);
        waitForRow(rows, "预习：不等式");
        waitForRow(rows, "Preview: Unit 1 Greetings");

        AppTestSupport.tapRow(rows, "预习：不等式");
        // The list starts the detail for a result, so the intent is taken from
        // getNextStartedActivityForResult and launched by hand.
        final PreviewDetailActivity detail = (PreviewDetailActivity) AppTestSupport.start(
                shadowOf(list).getNextStartedActivityForResult().intent);
        final ViewPager pager = pagerOf(detail);
        // The submit icon stays hidden before anything is answered.
        assertFalse(detail.findViewById(R.id.submit_icon).isShown());
        choose(pager, 2);            // single choice: B (right)
        // Answering the single-choice question moves the pager on by itself; the wait makes sure
        // the second page is shown before it is answered.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == 1;
            }
        });
        choose(pager, 2);            // true/false: 错 (wrong)
        // Next on the last page opens the submit dialog.
        tap(detail.findViewById(R.id.next_layout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit));

        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // The detail hands result code 1000 back to the list.
        assertEquals(1000, shadowOf(detail).getResultCode());
        // Key "10001|c:1001" is user 10001 and course 1001.
        JsonObject answers = stored("10001|c:1001");
        // The stored value is the position passed to choose, here "2".
        assertEquals("2", answers.get("50201").getAsString());
        assertEquals("2", answers.get("50202").getAsString());
    }

    /** Answers given before leaving the question screen are there again on return and are sent. */
    @Test
    public void answersSurviveLeavingTheScreen() throws Exception {
        PreviewListActivity list = (PreviewListActivity) openFromHome();
        RecyclerView rows = shownList(list);
        waitForRow(rows, "Preview: Unit 1 Greetings");
        AppTestSupport.tapRow(rows, "Preview: Unit 1 Greetings");
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;

        // Built through a controller, so the test can pause, stop and destroy this instance
        // itself.
        ActivityController<PreviewDetailActivity> first = Robolectric.buildActivity(PreviewDetailActivity.class, open).setup();
        ViewPager pager = pagerOf(first.get());
        choose(pager, 1);
        tap(first.get().findViewById(R.id.app_common_back));
        // The first instance is gone before the second starts from the same intent, so any answer
        // shown again does not come from that instance.
        first.pause().stop().destroy();

        final PreviewDetailActivity again = Robolectric.buildActivity(PreviewDetailActivity.class, open).setup().get();
        pagerOf(again);
        tap(again.findViewById(R.id.next_layout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The plain confirmation, not the unanswered warning, shows that the saved answer was
        // restored.
        assertEquals("确定提交答案吗？", text(confirm.findViewById(android.R.id.content), "确定提交答案吗？"));
        tap(confirm.findViewById(R.id.dialog_submit));
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertEquals("1", stored("10001|c:1002").get("50301").getAsString());
    }

    /**
     * With a question left open the app warns before sending; when the server cannot be reached the
     * failure is shown and a retry sends the answers.
     */
    @Test
    public void unansweredWarningThenFailedSubmitIsRetried() throws Exception {
        PreviewListActivity list = (PreviewListActivity) openFromHome();
        RecyclerView rows = shownList(list);
        waitForRow(rows, "预习：不等式");
        AppTestSupport.tapRow(rows, "预习：不等式");
        final PreviewDetailActivity detail = (PreviewDetailActivity) AppTestSupport.start(
                shadowOf(list).getNextStartedActivityForResult().intent);
        final ViewPager pager = pagerOf(detail);
        // Only the first question is answered, which is why the warning dialog appears.
        choose(pager, 2);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == 1;
            }
        });
        tap(detail.findViewById(R.id.next_layout));
        Dialog warn = ShadowDialog.getLatestDialog();
        assertEquals("还有题目未作答，确定要提交吗？", text(warn.findViewById(android.R.id.content), "还有题目未作答"));

        // Stopping the server before confirming makes the submit fail.
        cloud.stop();
        tap(warn.findViewById(R.id.dialog_submit));
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                // Waits until the latest dialog is showing and contains the failure text.
                return shown.isShowing() && text(shown.findViewById(android.R.id.content), "提交失败") != null;
            }
        });
        // Either no state file exists yet, or it holds nothing for course 1001: the failed send
        // stored nothing.
        assertTrue(!new File(work, "state.json").exists() || !new String(Files.readAllBytes(new File(work, "state.json").toPath()),
                StandardCharsets.UTF_8).contains("c:1001"));

        // Restarted with the stub data and the same work folder, so the state file carries on.
        cloud = CloudServer.start(9999, new File("stubs/cloud/data"), work);
        // The failure dialog's submit button resends the answers.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit));      // 重新提交
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals("2", stored("10001|c:1001").get("50201").getAsString());
    }

    /** The list and the search show the same weekday for a day, the one of the calendar. */
    @Test
    public void listAndSearchShowTheWeekdayOfTheDate() throws Exception {
        PreviewListActivity list = (PreviewListActivity) openFromHome();
        RecyclerView rows = shownList(list);
        waitForRow(rows, "2025-03-07");
        assertEquals("星期五", weekOf(rows, "2025-03-07"));

        tap(list.findViewById(R.id.preview_search));
        PreviewSearchActivity search = (PreviewSearchActivity) AppTestSupport.start(
                shadowOf(list).getNextStartedActivityForResult().intent);
        ((EditText) search.findViewById(R.id.app_search_edittext)).setText("Unit 1");
        tap(search.findViewById(R.id.preview_search));
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclerView);
        waitForRow(found, "2025-03-07");
        assertEquals("星期五", weekOf(found, "2025-03-07"));
    }

    // ------------------------------------------------------------------ steps

    static void tap(View view) {
        // A short name for AppTestSupport.tap.
        AppTestSupport.tap(view);
    }

    /** Logs zhangsan in and taps the home preview tile; returns the screen it opens. */
    private static Activity openFromHome() throws Exception {
        final LoginActivity login = AppTestSupport.login("示例第一", "zhangsan", "123456");
        // The login screen finishing marks the end of the login; the home screen it asked for is
        // then started by hand.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        MainActivity main = (MainActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity());
        tap(main.findViewById(R.id.home_preview));
        return AppTestSupport.start(shadowOf(main).getNextStartedActivity());
    }

    private static Fragment currentPage(ViewPager pager) {
        // Asks the adapter for the fragment at the current index.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The list of the page the pager shows. */
    private static RecyclerView shownList(PreviewListActivity list) throws Exception {
        final ViewPager pager = (ViewPager) list.findViewById(R.id.preview_viewpager);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the adapter is set and that fragment has a view.
                return pager.getAdapter() != null && currentPage(pager).getView() != null;
            }
        });
        return (RecyclerView) currentPage(pager).getView().findViewById(R.id.recyclerView);
    }

    private static void waitForRow(final RecyclerView rows, final String text) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArrayList<View> hits = new ArrayList<>();
                // findViewsWithText matches text views whose text contains the given text,
                // ignoring case.
                rows.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
                return !hits.isEmpty();
            }
        });
    }

    private static ViewPager pagerOf(PreviewDetailActivity detail) throws Exception {
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.bq_viewpager);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && currentPage(pager).getView() != null;
            }
        });
        return pager;
    }

    /** The text of the first text view under root that contains part, or null. */
    private static String text(View root, String part) {
        ArrayList<View> hits = new ArrayList<>();
        root.findViewsWithText(hits, part, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first match, or null when there is none.
        return hits.isEmpty() ? null : ((TextView) hits.get(0)).getText().toString();
    }

    /** The weekday shown in the date header of day. */
    private static String weekOf(RecyclerView rows, String day) {
        ArrayList<View> hits = new ArrayList<>();
        rows.findViewsWithText(hits, day, View.FIND_VIEWS_WITH_TEXT);
        // The weekday is read from the head_week view of the matching date view's parent. Only the
        // first match is used, and there must be one.
        return ((TextView) ((View) hits.get(0).getParent()).findViewById(R.id.head_week)).getText().toString();
    }

    /** Taps option number option (1 = first) of the question page shown. */
    private static void choose(ViewPager pager, int option) {
        ListView options = (ListView) currentPage(pager).getView().findViewById(R.id.bankquestion_choose_list);
        // Lets main-thread work due within one second run first, so the options list is ready
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The click passes no view and uses the option number as both position and id.
        options.performItemClick(null, option, option);
    }

    /** The answers the cloud server stand-in stored under key (userId|c:courseId). */
    private JsonObject stored(String key) throws Exception {
        // Reads the whole state file, then submissions, then the key. The assert below fails with
        // the key when nothing is stored under it.
        String state = new String(Files.readAllBytes(new File(work, "state.json").toPath()), StandardCharsets.UTF_8);
        JsonObject submission = new JsonParser().parse(state).getAsJsonObject()
                .getAsJsonObject("submissions").getAsJsonObject(key);
        assertTrue("nothing stored under " + key, submission != null);
        return submission.getAsJsonObject("answers");
    }
}
