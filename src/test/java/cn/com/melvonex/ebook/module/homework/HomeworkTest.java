/*
 * Exercises the homework screens end to end: the list with its three tabs and subject filter, the
 * question pager with answering and submitting, the completed view, and search. It also covers
 * behaviour when the cloud server is stopped and restarted. Each test logs in through the real
 * login and home screens, then drives views with taps, touch events and ViewPager moves. Because
 * loading is asynchronous, it waits on view state through AppTestSupport.waitUntil. Screens that a
 * row opens are built through Robolectric, and their controller is kept in the opened field so a
 * test can tear one down before opening it again. Server state lives in a per-test work directory,
 * so a restart keeps sessions and answers.
 */
package cn.com.melvonex.ebook.module.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragmentPagerAdapter;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The homework jobs (browse, do and submit, view completed) through the app's own screens,
 * against the cloud server stand-in; zhangsan's class has 一元一次方程练习 (数学: single, multi,
 * judge, subjective) and 《春》阅读与朗读 (语文) pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeworkTest {

    private static final String MATH = "一元一次方程练习";
    private static final String CHINESE = "《春》阅读与朗读";

    private CloudServer cloud;
    private File work;

    @Before
    public void setUp() throws Exception {
        // A fresh temporary directory per test means answers submitted in one test never show up
        // in another.
        work = Files.createTempDirectory("cloud-work").toFile();
        cloud = AppTestSupport.startCloud(work);
    }

    /** The server comes back with what it kept (sessions, answers). */
    private void restartCloud() throws Exception {
        // Passing the same work directory as setUp is what lets state survive the restart; a new
        // directory would lose the login session and any saved answers.
        cloud = CloudServer.start(9999, new File("stubs/cloud/data"), work);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void doHomeworkFromHomeAndSeeItDone() throws Exception {
        HomeworkListActivity list = openList();
        final RecyclerView all = tabList(list, 0);
        waitForRow(all, MATH);
        // Before submitting, the math row in the all tab shows the pending status.
        assertEquals("待完成", status(row(all, MATH)));

        HomeworkDetailActivity detail = (HomeworkDetailActivity) open(list, all, MATH);
        waitForPages(detail);
        assertEquals("单选题", text(detail, R.id.screen_shot_title));
        // pick indexes options so that 1 is A. After a single-choice answer the pager advances by
        // itself, which waitForPage confirms.
        pick(detail, 2);                        // x=2, then the app turns to the next page
        waitForPage(detail, 1);
        pick(detail, 1);
        pick(detail, 3);                        // multi: A and C
        // After the multi-choice page the pager does not advance, so the test taps next; the judge
        // page, in contrast, advances to page 3 by itself.
        AppTestSupport.tap(detail.findViewById(R.id.next_layout));
        pick(detail, 1);                        // judge: 对
        waitForPage(detail, 3);                 // the subjective one stays unanswered
        // Tapping next on the last page raises the submit dialog instead of turning the page.
        AppTestSupport.tap(detail.findViewById(R.id.next_layout));
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit));
        finishes(detail);
        assertEquals(1000, shadowOf(detail).getResultCode());

        // Robolectric does not deliver results between activities the test built itself, so the
        // detail's result is handed to the list by hand. The refreshed done tab depends on that
        // result.
        shadowOf(list).receiveResult(detail.getIntent(), 1000, shadowOf(detail).getResultIntent());
        ((ViewPager) list.findViewById(R.id.homework_viewpager)).setCurrentItem(2);
        final RecyclerView done = tabList(list, 2);
        waitForRow(done, MATH);
        // Only the submitted homework moves to the done tab; the Chinese one is still pending and
        // must be absent.
        assertNull(row(done, CHINESE));

        HomeworkCompleteDetailActivity complete = (HomeworkCompleteDetailActivity) open(list, done, MATH);
        waitForPages(complete);
        View mark = page(complete).getView().findViewById(R.id.answer_state_icon);
        // The first page of the completed view marks the single-choice answer with the right icon.
        assertEquals(R.mipmap.right, shadowOf(mark.getBackground()).getCreatedFromResId());
    }

    @Test
    public void subjectPickFiltersTheListAndIsKept() throws Exception {
        HomeworkListActivity list = openList();
        waitForRow(tabList(list, 0), CHINESE);
        pickSubject(list, "数学");
        final RecyclerView all = tabList(list, 0);
        // The filter reloads asynchronously, so the test waits for the Chinese row to disappear
        // instead of checking at once.
        waitUntilGone(all, CHINESE);
        assertNotNull(row(all, MATH));

        // A new list screen shows the subject picked before, and its pending tab is filtered by it
        // from the start.
        HomeworkListActivity again = (HomeworkListActivity) AppTestSupport.start(new Intent(list, HomeworkListActivity.class));
        assertEquals("数学", text(again, R.id.subject_name));
        final RecyclerView pending = tabList(again, 0);
        waitForRow(pending, MATH);
        assertNull(row(pending, CHINESE));
    }

    @Test
    public void offlineShowsRetryViewsAndTheCachedList() throws Exception {
        HomeworkListActivity list = openList();
        final RecyclerView all = tabList(list, 0);
        waitForRow(all, CHINESE);
        cloud.stop();

        // The math subject has never been loaded and the server is down, so there is no cache and
        // the error view must appear.
        pickSubject(list, "数学");              // never loaded: nothing cached
        final View error = errorView(all);
        waitShown(error);
        restartCloud();
        // Tapping the error view retries; with the server back, the math rows load and the error
        // view hides.
        AppTestSupport.tap(error);
        waitForRow(all, MATH);
        waitHidden(error);
        assertNull(row(all, CHINESE));

        cloud.stop();
        // The all subject was loaded before the server stopped, so its cached page returns without
        // the error view.
        pickSubject(list, "全部");              // loaded before: the cached page comes back
        waitForRow(all, CHINESE);
        waitHidden(error);

        final HomeworkDetailActivity detail = (HomeworkDetailActivity) open(list, all, CHINESE);
        final View noNet = detail.findViewById(R.id.app_nonet_rel);
        // Opened offline, the detail shows its no-network view; tapping it after the restart loads
        // two pages.
        waitShown(noNet);
        restartCloud();
        AppTestSupport.tap(noNet);
        waitForPages(detail);
        assertFalse(noNet.isShown());
        assertEquals("/2", text(detail, R.id.bankquestion_total_page));
    }

    @Test
    public void firstOpenOfflineStillBuildsTheTabs() throws Exception {
        // The intent is taken while the server is up, because login needs it; only the list is
        // then opened offline.
        Intent next = listIntent();
        cloud.stop();
        HomeworkListActivity list = (HomeworkListActivity) AppTestSupport.start(next);
        // Even with nothing loaded, the tabs must be built so that the error view exists and can
        // be found after a subject pick.
        final View error = errorView(tabList(list, 0));
        pickSubject(list, "全部");
        waitShown(error);
    }

    @Test
    public void plainLinkWithASemicolonOpensTheBrowser() throws Exception {
        HomeworkListActivity list = openList();
        RecyclerView all = tabList(list, 0);
        waitForRow(all, CHINESE);
        HomeworkDetailActivity detail = (HomeworkDetailActivity) open(list, all, CHINESE);
        waitForPages(detail);
        WebView web = (WebView) page(detail).getView().findViewById(R.id.ques_content_webview);
        // A true return means the WebView does not load the link; the app starts an ACTION_VIEW
        // intent with the URL unchanged, semicolon included.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/a;jsessionid=1"));
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/a;jsessionid=1", browser.getDataString());
    }

    @Test
    public void failedSubmitKeepsTheAnswersForLater() throws Exception {
        HomeworkListActivity list = openList();
        RecyclerView all = tabList(list, 0);
        waitForRow(all, MATH);
        HomeworkDetailActivity detail = (HomeworkDetailActivity) open(list, all, MATH);
        waitForPages(detail);
        // The submit icon is hidden on the first page and must appear on the last page, checked
        // below.
        assertFalse(detail.findViewById(R.id.submit_icon).isShown());
        pick(detail, 2);
        waitForPage(detail, 1);
        cloud.stop();
        ((ViewPager) detail.findViewById(R.id.bq_viewpager)).setCurrentItem(3);
        ImageView submit = (ImageView) detail.findViewById(R.id.submit_icon);
        assertTrue(submit.isShown() && submit.getDrawable() != null);
        AppTestSupport.tap(detail.findViewById(R.id.next_layout));
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit));
        // The submit fails asynchronously against the stopped server; the wait ends when the
        // latest dialog has a main title, which marks the result dialog.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_main_title) != null;
            }
        });
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("提交失败", ((TextView) result.findViewById(R.id.dialog_main_title)).getText().toString());
        AppTestSupport.tap(result.findViewById(R.id.dialog_cancel));
        AppTestSupport.tap(detail.findViewById(R.id.app_common_back));
        assertTrue(detail.isFinishing());
        // Ending the first detail's lifecycle before opening it again keeps two copies of the same
        // screen from running at once.
        opened.pause().stop().destroy();

        HomeworkDetailActivity again = (HomeworkDetailActivity) open(list, all, MATH);   // still offline
        waitForPages(again);
        ListView options = (ListView) page(again).getView().findViewById(R.id.bankquestion_choose_list);
        // Option 2 (B) comes back checked on the reopened screen, so the answer survived the
        // failed submit and the restart of the screen while still offline.
        View b = options.getAdapter().getView(2, null, options);
        assertTrue(((CompoundButton) b.findViewById(R.id.select_item)).isChecked());

        // With the server back, the same answers now submit and the screen finishes with result
        // 1000.
        restartCloud();
        ((ViewPager) again.findViewById(R.id.bq_viewpager)).setCurrentItem(3);
        AppTestSupport.tap(again.findViewById(R.id.next_layout));
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit));
        finishes(again);
        assertEquals(1000, shadowOf(again).getResultCode());
    }

    @Test
    public void searchFindsByNameUnderTheRightWeekday() throws Exception {
        HomeworkListActivity list = openList();
        waitForRow(tabList(list, 0), MATH);
        AppTestSupport.tap(list.findViewById(R.id.homework_search));
        Intent next = shadowOf(list).getNextStartedActivity();
        final HomeworkSearchActivity search = (HomeworkSearchActivity) AppTestSupport.start(next);
        ((EditText) search.findViewById(R.id.app_search_edittext)).setText("方程");
        AppTestSupport.tap(search.findViewById(R.id.homework_search));
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclerView);
        waitForRow(found, MATH);
        assertNull(row(found, CHINESE));
        // The first found row carries a weekday heading computed from the homework's date.
        TextView week = (TextView) found.getChildAt(0).findViewById(R.id.head_week);
        assertEquals("星期一", week.getText().toString());    // 2025-03-03, a Monday
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the subject dialog and taps the subject. */
    private static void pickSubject(HomeworkListActivity list, String name) {
        // app_common_edit opens the subject dialog; the dialog must be showing before its list is
        // read.
        AppTestSupport.tap(list.findViewById(R.id.app_common_edit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView subjects = (ListView) dialog.findViewById(R.id.subject_list);
        for (int i = 0; i < subjects.getAdapter().getCount(); i++) {
            // Each row is built through the adapter rather than read from shown children, so
            // subjects that are not laid out on screen are found too. If no row matches the name,
            // an AssertionError is thrown.
            View r = subjects.getAdapter().getView(i, null, subjects);
            if (name.equals(((TextView) r.findViewById(R.id.subject_name)).getText().toString())) {
                AppTestSupport.tap(r.findViewById(R.id.subject_layout));
                return;
            }
        }
        throw new AssertionError("no subject " + name);
    }

    private static void waitShown(final View view) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isShown();
            }
        });
    }

    private static void waitHidden(final View view) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !view.isShown();
            }
        });
    }

    private static void waitUntilGone(final RecyclerView rv, final String name) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(rv, name) == null;
            }
        });
    }

    /** The "加载失败，点击重试" view of the list's state layout. */
    private static View errorView(RecyclerView rv) {
        // Goes exactly two parents up from the RecyclerView to the state layout and scans only its
        // direct children. If the nesting changes, no view is found and an AssertionError is
        // thrown.
        ViewGroup state = (ViewGroup) ((View) rv.getParent()).getParent();
        for (int i = 0; i < state.getChildCount(); i++) {
            View v = state.getChildAt(i);
            if (v instanceof TextView && "加载失败，点击重试".equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no error view");
    }


    /** Logs zhangsan in, opens home and taps its homework tile. */
    private HomeworkListActivity openList() throws Exception {
        return (HomeworkListActivity) AppTestSupport.start(listIntent());
    }

    /** Logs zhangsan in, opens home and taps its homework tile; returns the list's intent. */
    private Intent listIntent() throws Exception {
        final LoginActivity login = AppTestSupport.login("示例第一", "zhangsan", "123456");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Login finishes and starts home; home is started by hand so the homework tile can be
        // tapped.
        MainActivity main = (MainActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity());
        AppTestSupport.tap(main.findViewById(R.id.home_homework));
        Intent next = shadowOf(main).getNextStartedActivity();
        // The tile must lead to HomeworkListActivity; the intent is returned unstarted so a caller
        // can change conditions, such as stopping the server, before starting it.
        assertEquals(HomeworkListActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The list of a tab (0 全部, 1 待完成, 2 已完成), once the subjects have arrived. */
    private static RecyclerView tabList(final HomeworkListActivity list, final int tab) throws Exception {
        final ViewPager pager = (ViewPager) list.findViewById(R.id.homework_viewpager);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager gets its three-page adapter only after the subjects load. getItem must
                // return the same fragment on every call, or its view would stay null and the wait
                // would never end.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 3
                        && ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView() != null;
            }
        });
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
    }

    private static void waitForRow(final RecyclerView rv, final String name) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(rv, name) != null;
            }
        });
    }

    /** The shown row whose homework name is name, or null. */
    private static View row(RecyclerView rv, String name) {
        // Scans only attached children, so a row scrolled out of view counts as absent. Children
        // without a name view, or with a different name, are skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = (TextView) rv.getChildAt(i).findViewById(R.id.homework_item_name);
            if (t != null && name.equals(t.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.homework_item_finish)).getText().toString();
    }

    /**
     * Holds the controller of the last screen opened by open(), so a test can drive its lifecycle
     * to destroy.
     */
    private ActivityController<? extends Activity> opened;

    /** A finger tap on a row of the list; returns the screen it opens. */
    private Activity open(Activity host, RecyclerView rv, String name) throws Exception {
        View r = row(rv, name);
        // getLeft and getTop are relative to the RecyclerView, so this is the row's centre in the
        // coordinates the touch events need. For example, a row at left 0 with width 1280 gives x
        // = 640.
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // peek leaves the intent queued, and the intent must exist, otherwise the tap hit nothing
        // that opens a screen.
        Intent next = shadowOf(host).peekNextStartedActivity();
        assertNotNull("the row opens nothing", next);
        opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup();
        return opened.get();
    }

    private static void waitForPages(final Activity detail) throws Exception {
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.bq_viewpager);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only when the adapter is set and the fragment on the current page
                // has its view.
                return pager.getAdapter() != null && page(detail).getView() != null;
            }
        });
    }

    private static void waitForPage(final Activity detail, final int index) throws Exception {
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.bq_viewpager);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the index and the view are required, because the pager can reach the index
                // before the page fragment builds its view.
                return pager.getCurrentItem() == index && page(detail).getView() != null;
            }
        });
    }

    private static Fragment page(Activity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.bq_viewpager);
        // The fragment is looked up by the current index, so page() always refers to what the
        // pager shows now.
        return ((BaseFragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Taps option n (1 = A) of the choice question on the current page. */
    private static void pick(Activity detail, int n) {
        ListView options = (ListView) page(detail).getView().findViewById(R.id.bankquestion_choose_list);
        // The position and id passed are both n, and the view is freshly built by the adapter, so
        // no shown row is needed.
        options.performItemClick(options.getAdapter().getView(n, null, options), n, n);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void finishes(final Activity a) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }
}
