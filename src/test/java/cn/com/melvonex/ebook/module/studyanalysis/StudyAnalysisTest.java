/*
 * Drives the app from a logged-in home screen into the study analysis screen and checks what it
 * loads from the cloud server that each test starts and stops. The test waits for the tab strip to
 * hold three tabs, then for the chart to be visible with items, and compares the item names and
 * the chart title. It then gives one item to the chart that is already laid out and the same item
 * to a new chart measured to the same size. Both charts must answer taps at the same single point,
 * which the points helper finds by sweeping touch-up events over the chart in a 10-pixel grid.
 */
package cn.com.melvonex.ebook.module.studyanalysis;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.StudyAnaItemBean;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.widget.linechart.ChartView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The study analysis job, from the home tile, against the cloud server stand-in: one tab per
 * subject of the student's class, and the first subject's score chart for the latest month.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StudyAnalysisTest {

    /**
     * One server per test: setUp starts it before the login inside the test, and tearDown stops it
     * afterwards.
     */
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
    public void subjectTabsAndMonthScoreChart() throws Exception {
        MainActivity home = AppTestSupport.loginHome("示例第一", "zhangsan", "123456");
        AppTestSupport.tap(home.findViewById(R.id.home_message));
        final StudyAnalysisActivity analysis = (StudyAnalysisActivity) AppTestSupport.start(shadowOf(home).getNextStartedActivity());
        final SlidingTabLayout tabs = (SlidingTabLayout) analysis.findViewById(R.id.sliding_tab_layout);
        // The tabs fill in after the activity starts, so the test polls for exactly three children
        // before it reads their texts.
        AppTestSupport.waitUntil(() -> tabs.getChildCount() == 3);
        assertEquals("语文", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("英语", ((TextView) tabs.getChildAt(2)).getText().toString());

        final ChartView chart = (ChartView) analysis.findViewById(R.id.chartview);
        // Waits for visibility and a non-empty list together, so the assertions below read loaded
        // items and not an empty list.
        AppTestSupport.waitUntil(() -> chart.getVisibility() == View.VISIBLE && chart.getStudyAnaItemList().size() > 0);
        List<String> names = new ArrayList<>();
        for (StudyAnaItemBean test : chart.getStudyAnaItemList()) {
            names.add(test.getName());
        }
        assertEquals("[《春》阅读与朗读, 随堂答题卡：《春》]", names.toString());
        assertEquals("2025年03月测试分数走势图", ((TextView) analysis.findViewById(R.id.tv_linechart_title)).getText().toString());

        // values given to a chart that is laid out already: its points sit where a fresh chart puts them
        ArrayList<StudyAnaItemBean> one = new ArrayList<>(chart.getStudyAnaItemList().subList(0, 1));
        // The same six score levels from 0 to 100 go to both charts, so the only difference
        // between them is whether setValue came before or after layout.
        List<Integer> scores = Arrays.asList(0, 20, 40, 60, 80, 100);
        chart.setValue(one, names.subList(0, 1), scores);
        // Drains pending main-looper work, so anything the chart posts after setValue has run
        // before the chart is probed.
        shadowOf(Looper.getMainLooper()).idle();
        ChartView fresh = new ChartView(analysis);
        fresh.setValue(one, names.subList(0, 1), scores);
        // EXACTLY specs at the existing chart's width and height give both charts identical
        // bounds, so any difference in points comes only from the order of setValue and layout.
        fresh.measure(View.MeasureSpec.makeMeasureSpec(chart.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(chart.getHeight(), View.MeasureSpec.EXACTLY));
        fresh.layout(0, 0, chart.getWidth(), chart.getHeight());
        Set<String> expected = points(fresh);
        // One item gives one point, and the TreeSet collapses repeated hits on it into one entry;
        // a size other than 1 means no hit at all or hits at different coordinates.
        assertEquals(1, expected.size());
        assertEquals(expected, points(chart));
    }

    /** The points a chart answers taps on, as index:x,y, found by tapping it all over. */
    private static Set<String> points(ChartView chart) {
        // A TreeSet keeps its entries sorted and unique, so the two sets compare equal whatever
        // order the hits arrive in.
        final Set<String> hits = new TreeSet<>();
        chart.setClickListern(new ChartView.ClickListern() {
            @Override
            public void addTopView(int x, int y, int index) {
                hits.add(index + ":" + x + "," + y);
            }

            @Override
            public void addButtonView(int x, int y, int index) {
                hits.add(index + ":" + x + "," + y);
            }

            @Override
            public void removeView() {
            }
        });
        // Each bare ACTION_UP event at time 0 is one tap, and a 100 x 50 chart gets 10 x 5 = 50 of
        // them. A tap area smaller than 10 pixels in either direction can fall between grid lines
        // and be missed.
        for (int x = 0; x < chart.getWidth(); x += 10) {
            for (int y = 0; y < chart.getHeight(); y += 10) {
                chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        return hits;
    }
}
