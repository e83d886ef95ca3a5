package cn.com.melvonex.ebook.module.studyanalysis;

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
import java.util.List;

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
        AppTestSupport.waitUntil(() -> tabs.getChildCount() == 3);
        assertEquals("语文", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("英语", ((TextView) tabs.getChildAt(2)).getText().toString());

        final ChartView chart = (ChartView) analysis.findViewById(R.id.chartview);
        AppTestSupport.waitUntil(() -> chart.getVisibility() == View.VISIBLE && chart.getStudyAnaItemList().size() > 0);
        List<String> names = new ArrayList<>();
        for (StudyAnaItemBean test : chart.getStudyAnaItemList()) {
            names.add(test.getName());
        }
        assertEquals("[《春》阅读与朗读, 随堂答题卡：《春》]", names.toString());
        assertEquals("2025年03月测试分数走势图", ((TextView) analysis.findViewById(R.id.tv_linechart_title)).getText().toString());
    }
}
