/*
 * Tests the review screens: the wrong-question book, tutoring and resource searches, and resource
 * downloads. setUp writes a state.json holding one submission for course 3001 before starting the
 * server on the work folder, so the book has content from the start. openFromHome, page and search
 * walk from login to a tab or a search screen. openWrongQuestion also fills the list, count, rows,
 * opened and detail fields used by the two delete tests. Outcomes are checked through the widgets,
 * toasts, the state file, the local download records and the document cache.
 */
package cn.com.melvonex.ebook.module.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.TDownFile;
import cn.com.melvonex.ebook.db.service.impl.DownFileService;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The review jobs against the cloud server stand-in: the wrong-question book (from answers the
 * server holds: in course 3001 zhangsan answered questions 50001 and 50003 wrongly, 50002 right)
 * with deleting a question, and downloading a resource to the tablet; then the no-network and
 * failed-download paths and the tutoring list and search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ReviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudServer cloud;
    private File work;
    /**
     * Set only by openWrongQuestion; the other tests leave these fields null.
     */
    private WrongSetListActivity list;
    private TextView count;
    private RecyclerView rows;
    private Intent opened;
    private WrongSetItemDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        work = tmp.newFolder("cloud-work");
        // The submission time seeded here reappears in the deletion entry the server writes.
        Files.write(new File(work, "state.json").toPath(), ("{\"submissions\": {\"10001|c:3001\": {\"time\": \"2025-03-05 10:00:00\","
                + " \"answers\": {\"50001\": \"1\", \"50002\": \"1,3\", \"50003\": \"2\"}}}}").getBytes(StandardCharsets.UTF_8));
        cloud = AppTestSupport.startCloud(work);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void wrongQuestionBookListsWrongAnswersAndDeletes() throws Exception {
        openWrongQuestion();
        // The count shows both wrong answers.
        assertEquals("共2题", count.getText().toString());
        assertFalse(texts(rows, "x=0 是方程 x+1=1 的解").isEmpty());

        // Deletes the question opened by openWrongQuestion.
        AppTestSupport.tap(detail.findViewById(R.id.iv_wrongset_delete));
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // The detail was started by hand, so its result is handed to the list with the intent that
        // opened it.
        shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list refreshing to one question marks the end of the delete.
                return "共1题".equals(count.getText().toString());
            }
        });
        assertTrue(texts(rows, "方程 2x+3=7 的解是").isEmpty());
        // The server records the deletion as the question id joined by "@" to the seeded
        // submission time, so the deleted question is 50001.
        assertTrue(state().contains("50001@2025-03-05 10:00:00"));
    }

    /** Without a network the delete is refused with a notice; the question stays in the book. */
    @Test
    public void deleteWithoutNetworkKeepsTheQuestion() throws Exception {
        openWrongQuestion();
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppTestSupport.tap(detail.findViewById(R.id.iv_wrongset_delete));
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        // Runs two seconds of main-thread work so that the toast and any finish would have
        // happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("当前网络断开，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // No deletion entry of any time reached the server.
        assertFalse(state().contains("50001@"));
    }

    /** The tutoring list and its search show the weekday of the calendar for a day. */
    @Test
    public void tutoringListAndSearchShowTheWeekdayOfTheDate() throws Exception {
        ReviewActivity review = openFromHome();
        // Tab 0 holds the tutoring list.
        View tutoring = page(review, 0).getView();
        waitForText(tutoring, "2025-03-08");
        assertEquals("星期六", weekOf(tutoring, "2025-03-08"));

        // The tutoring search is run with its own button id.
        View found = search(review, "方程", R.id.review_tutor_search);
        waitForText(found, "2025-03-08");
        assertEquals("星期六", weekOf(found, "2025-03-08"));
    }

    @Test
    public void resourceSearchListsOnlyTheMatchingNames() throws Exception {
        ReviewActivity review = openFromHome();
        // Selects the resource tab so that the search opened next belongs to it; the fragment
        // returned is not needed.
        page(review, 2);
        View found = search(review, "讲义", R.id.review_search);
        waitForText(found, "方程讲义");
        // Names without the query text are filtered out.
        assertTrue(texts(found, "课堂笔记").isEmpty());
    }

    @Test
    public void resourceDownloadsToTheTablet() throws Exception {
        final ReviewActivity review = openFromHome();
        final RecyclerView rows = (RecyclerView) page(review, 2).getView().findViewById(R.id.recyclerView);
        waitForText(rows, "方程讲义");

        AppTestSupport.tapRow(rows, "方程讲义");
        Intent open = shadowOf(review).getNextStartedActivityForResult().intent;
        final ReviewResDownActivity down = (ReviewResDownActivity) AppTestSupport.start(open);
        final TextView button = (TextView) down.findViewById(R.id.review_resource_down_btn);
        // The button label changes once the file is saved.
        AppTestSupport.tap(button);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "打开".equals(button.getText().toString());
            }
        });
        // After the download the file is opened with a view intent whose type is PDF.
        assertEquals("application/pdf", shadowOf(down.getApplication()).getNextStartedActivity().getType());
        List<TDownFile> saved = DownFileService.getService(down).queryAllFile();
        // Exactly one download record, whose file in the document cache has the same bytes as the
        // stub PDF.
        assertEquals(1, saved.size());
        assertArrayEquals(Files.readAllBytes(new File("stubs/cloud/data/files/paper1.pdf").toPath()),
                Files.readAllBytes(new File(ENV.documentCache, saved.get(0).getHost_filename()).toPath()));

        AppTestSupport.tap(down.findViewById(R.id.app_common_back));
        // Leaving hands the result back, so the list can mark the row as downloaded.
        shadowOf(review).receiveResult(open, shadowOf(down).getResultCode(), shadowOf(down).getResultIntent());
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Climbs from the matching text view to the list's direct child, the whole row, to
                // find its downloaded marker.
                View row = (View) texts(rows, "方程讲义").get(0).getParent();
                while (row.getParent() != rows) {
                    row = (View) row.getParent();
                }
                return row.findViewById(R.id.review_resource_down).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** When the file cannot be fetched the user is told, and no file or record is left. */
    @Test
    public void failedDownloadLeavesNothingBehind() throws Exception {
        ReviewActivity review = openFromHome();
        RecyclerView rows = (RecyclerView) page(review, 2).getView().findViewById(R.id.recyclerView);
        waitForText(rows, "方程讲义");
        AppTestSupport.tapRow(rows, "方程讲义");
        ReviewResDownActivity down = (ReviewResDownActivity) AppTestSupport.start(
                shadowOf(review).getNextStartedActivityForResult().intent);
        final TextView button = (TextView) down.findViewById(R.id.review_resource_down_btn);
        // Stopping the server after the screen opened makes the fetch fail.
        cloud.stop();
        AppTestSupport.tap(button);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The label going back to its download text marks the end of the failed attempt.
                return "下载".equals(button.getText().toString());
            }
        });
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(DownFileService.getService(down).queryAllFile().isEmpty());
        String[] left = ENV.documentCache.list();
        // list() returns null when the cache folder does not exist, so both null and empty mean
        // nothing was left.
        assertTrue(left == null || left.length == 0);
        // tearDown stops whatever instance cloud holds; the restart leaves it a running one.
        cloud = CloudServer.start(9999, new File("stubs/cloud/data"), work);
    }

    // ------------------------------------------------------------------ steps

    /**
     * Logs in, opens the wrong-question book of 数学 (2 questions) from the review screen and the
     * first question of its list.
     */
    private void openWrongQuestion() throws Exception {
        ReviewActivity review = openFromHome();
        // Tab 1 holds the subject grid.
        final GridView lessons = (GridView) page(review, 1).getView().findViewById(R.id.gridview);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lessons.getAdapter().getCount() > 0;
            }
        });
        // Builds a fresh cell from the adapter rather than reading a laid-out child; the same cell
        // is then passed to the click.
        View cell = lessons.getAdapter().getView(0, null, lessons);
        assertEquals("数学", ((TextView) cell.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals("2", ((TextView) cell.findViewById(R.id.tv_count)).getText().toString());
        lessons.performItemClick(cell, 0, 0);
        list = (WrongSetListActivity) AppTestSupport.start(shadowOf(review).getNextStartedActivity());
        count = (TextView) list.findViewById(R.id.tv_count);
        rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitForText(rows, "方程 2x+3=7 的解是");
        AppTestSupport.tapRow(rows, "方程 2x+3=7 的解是");
        // Kept so the detail's result can be delivered back with the same intent.
        opened = shadowOf(list).getNextStartedActivityForResult().intent;
        // Opens the first question shown, the one the delete tests remove.
        detail = (WrongSetItemDetailActivity) AppTestSupport.start(opened);
    }

    private String state() throws Exception {
        // Reads the server state file as text; the deletion checks search it for substrings.
        return new String(Files.readAllBytes(new File(work, "state.json").toPath()), StandardCharsets.UTF_8);
    }

    /** The weekday shown in the date header of day. */
    private static String weekOf(View rows, String day) {
        // The date text view's parent is the header holding head_week; the first match is used.
        View header = (View) texts(rows, day).get(0).getParent();
        return ((TextView) header.findViewById(R.id.head_week)).getText().toString();
    }

    /** Logs zhangsan in and taps the home review tile. */
    private static ReviewActivity openFromHome() throws Exception {
        final LoginActivity login = AppTestSupport.login("示例第一", "zhangsan", "123456");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        MainActivity main = (MainActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity());
        AppTestSupport.tap(main.findViewById(R.id.home_review));
        return (ReviewActivity) AppTestSupport.start(shadowOf(main).getNextStartedActivity());
    }

    /** Taps tab index of the review screen and returns its page once shown. */
    private static Fragment page(ReviewActivity review, int index) throws Exception {
        // Tabs are the children of the sliding layout, in order.
        AppTestSupport.tap(((ViewGroup) review.findViewById(R.id.sliding_layout)).getChildAt(index));
        final ViewPager pager = (ViewPager) review.findViewById(R.id.review_viewpager);
        // Asks the adapter for the fragment at that index and polls until it has a view.
        final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getView() != null;
            }
        });
        return page;
    }

    /** Opens the search of the shown page, searches for text with the given button and returns the result list. */
    private static View search(ReviewActivity review, String text, int button) throws Exception {
        AppTestSupport.tap(review.findViewById(R.id.review_search));
        // The search screen is started for a result and launched by hand.
        Activity search = AppTestSupport.start(shadowOf(review).getNextStartedActivityForResult().intent);
        ((EditText) search.findViewById(R.id.app_search_edittext)).setText(text);
        AppTestSupport.tap(search.findViewById(button));
        // Returns as soon as the search is tapped; callers wait for the rows they expect.
        return search.findViewById(R.id.recyclerView);
    }

    private static List<View> texts(View root, String text) {
        ArrayList<View> hits = new ArrayList<>();
        // Returns every text view whose text contains the given text, ignoring case; the list is
        // empty when there is none.
        root.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
        return hits;
    }

    private static void waitForText(final View root, final String text) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the text appears somewhere under root.
                return !texts(root, text).isEmpty();
            }
        });
    }
}
