/*
 * A report screen fills two ring charts, a list of unfinished items, a subject spinner and a score
 * line chart with fixed sample data, all built in onCreateView. initDatas builds the sample beans
 * and hands them to the widgets. pageXYData turns the performance list into axis labels, Y ticks
 * and two score series for the chart. Tapping a chart point calls the listener, which fills one of
 * two prebuilt bubble views from the same performance list and adds it to a RelativeLayout
 * overlay. removeView takes the bubbles off again.
 */
package cn.com.melvonex.ebook.module.studyanalysis.analysisreport.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.PerformanceAnalysis;
import cn.com.melvonex.ebook.bean.PerformanceItem;
import cn.com.melvonex.ebook.bean.PreviewListItemBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.UIUtils;
import cn.com.melvonex.ebook.module.preview.PreviewListActivity;
import cn.com.melvonex.ebook.module.studyanalysis.analysisreport.piechartview.RingBean;
import cn.com.melvonex.ebook.module.studyanalysis.analysisreport.piechartview.RingChartView;
import cn.com.melvonex.ebook.widget.custom.CustomListView;
import cn.com.melvonex.ebook.widget.linechart.LineChartView;
import cn.com.melvonex.ebook.widget.spinnertextview.SpinnerData;
import cn.com.melvonex.ebook.widget.spinnertextview.SpinnerTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PreviewAnalysisReportFragment extends BaseFragment {

    /**
     * 未完成的测评的ListView
     */
    private CustomListView unfinish_list;
    /**
     * 测评状态集合，未完成 和已完成的状态
     */
    private ArrayList<RingBean> ringBeans;

    /**
     * Subject picker; initDatas fills it with ten sample entries whose ids run from 0 to 9.
     */
    private SpinnerTextView studyanalysis_lesson_spinner;

    /**
     * 科目测评 和 测评统计的环形图
     */
    private RingChartView subject_ringchart;
    private RingChartView finish_ringchart;
    /**
     * Also serves as the view that takes initial focus in initView.
     */
    private TextView studyanalysis_updatetime;

    /**
     * 未完成的ListView数据源
     */
    private CommonAdapter<PreviewListItemBean> analysisReportItemAdapter;
    /**
     * Backing list for analysisReportItemAdapter; the adapter is built over this same list
     * instance.
     */
    private ArrayList<PreviewListItemBean> previewListItemBeanArrayList;

    /**
     * 显示更多未完成的 测评列表页面
     */
    private TextView unfinish_title_more;

    //成绩走势中的 一些控件
    private LineChartView studyanalysis_chartview;
    /**
     * Points at the same list as performanceAnalysis once pageXYData runs. Until then it is empty,
     * so the bubble callbacks index it by chart position and depend on that call having run first.
     */
    private ArrayList<PerformanceItem> performances = new ArrayList<>();
    private PerformanceAnalysis performanceAnalysis;
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    private List<String> xRankValue = new ArrayList<>();
    private List<Integer> yRankValue = new ArrayList<>();
    private ArrayList<SpinnerData> datas;

    /**
     * Overlay parent for both bubbles; their margins are computed from the x and y that
     * LineChartView passes in.
     */
    private RelativeLayout studyanalysis_prompt_rl;//点击折线图时显示提示气泡的容器
    private View popview;
    private TextView tv_time, tv_name, myscore_num, average_num, top_tv_time, top_tv_name, top_myscore_num, top_average_num;
    /**
     * Bubble size in dp, kept as text and parsed with Float.parseFloat each time a bubble is
     * placed.
     */
    private String width, height;

    /**
     * Tracks whether popview and top_popview are currently attached, so removeView detaches only a
     * bubble that was actually added.
     */
    private boolean isAddView = false;
    private boolean isAddTopView = false;
    private boolean isAddRankView = false;
    private boolean isAddTopRankView = false;
    private View top_popview;
    /**
     * The two float series passed to LineChartView.setValue. pageXYData clears them first, so
     * repeated calls do not append.
     */
    private List<Float> classAvgScoreList = new ArrayList<Float>();
    private List<Float> myScoreList = new ArrayList<Float>();
    private List<Float> rankList = new ArrayList<Float>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the layout's own root layout params are not applied by the inflater.
        View v = inflater.inflate(R.layout.studyanalysis_report_preview_fragment, null);
        // The order matters: initView looks up the widgets that setListener and initDatas use, and
        // pageXYData reads the performanceAnalysis that initDatas creates.
        initView(v);
        setListener();
        initDatas();
        pageXYData();
        return v;
    }

    private void initView(View v) {
        studyanalysis_prompt_rl = (RelativeLayout) v
                .findViewById(R.id.studyanalysis_prompt_rl);
        studyanalysis_updatetime = (TextView) v.findViewById(R.id.studyanalysis_updatetime);
        unfinish_title_more = (TextView) v.findViewById(R.id.unfinish_title_more);
        subject_ringchart = (RingChartView) v.findViewById(R.id.subject_ringchart);
        finish_ringchart = (RingChartView) v.findViewById(R.id.finish_ringchart);
        unfinish_list = (CustomListView) v.findViewById(R.id.unfinish_list);
        studyanalysis_lesson_spinner = (SpinnerTextView) v.findViewById(R.id.studyanalysis_lesson_spinner);
        studyanalysis_chartview = (LineChartView) v.findViewById(R.id.studyanalysis_chartview);
        // Making the update-time label focusable in touch mode and requesting focus puts the
        // screen's initial focus on this label.
        studyanalysis_updatetime.setFocusable(true);
        studyanalysis_updatetime.setFocusableInTouchMode(true);
        studyanalysis_updatetime.requestFocus();
        width = "250";
        height = "285";
        initPopView();
        // clickListern is a field initializer, so it already exists when this runs even though it
        // is declared further down.
        studyanalysis_chartview.setClickListern(clickListern);
    }


    /**
     * 环形图、未完成列表、科目下拉框和成绩走势的测试数据
     */
    private void initDatas() {
        // Both ring charts receive the very same eleven-entry list, so they show identical
        // segments.
        ringBeans = new ArrayList<>();
        RingBean ringBean1 = new RingBean("test1", 30 , Color.parseColor("#000000"));
        RingBean ringBean2 = new RingBean("test2", 10, Color.parseColor("#ff00ff"));
        RingBean ringBean3 = new RingBean("test3", 88, Color.parseColor("#cc5577"));
        RingBean ringBean4 = new RingBean("test4", 56, Color.parseColor("#654321"));
        RingBean ringBean5 = new RingBean("test5", 11, Color.parseColor("#123456"));
        RingBean ringBean6 = new RingBean("test6", 36, Color.parseColor("#a34567"));
        RingBean ringBean7 = new RingBean("test7", 56, Color.parseColor("#aaa456"));
        RingBean ringBean8 = new RingBean("test8", 206, Color.parseColor("#fff666"));
        RingBean ringBean9 = new RingBean("test9", 6, Color.parseColor("#555666"));
        RingBean ringBean10 = new RingBean("test10", 6, Color.parseColor("#ff4567"));
        RingBean ringBean11 = new RingBean("test11", 6, Color.parseColor("#005432"));
        ringBeans.add(ringBean1);
        ringBeans.add(ringBean2);
        ringBeans.add(ringBean3);
        ringBeans.add(ringBean4);
        ringBeans.add(ringBean5);
        ringBeans.add(ringBean6);
        ringBeans.add(ringBean7);
        ringBeans.add(ringBean8);
        ringBeans.add(ringBean9);
        ringBeans.add(ringBean10);
        ringBeans.add(ringBean11);
        subject_ringchart.setRingBeans(ringBeans);
        finish_ringchart.setRingBeans(ringBeans);

        previewListItemBeanArrayList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six sample rows named 测试0 to 测试5, each with an end time "aaa" + i and id "0" to "5".
            PreviewListItemBean previewListItemBean = new PreviewListItemBean(false, "");
            previewListItemBean.setName("测试" + i);
            previewListItemBean.setEndTime("aaa" + i);
            previewListItemBean.setLessonName("语文");
            previewListItemBean.setId(i + "");
            previewListItemBeanArrayList.add(previewListItemBean);
        }
        analysisReportItemAdapter = new CommonAdapter<PreviewListItemBean>(
                getActivity(), previewListItemBeanArrayList,
                R.layout.studyanalysis_report_list_item) {
            @Override
            public void convert(ViewHolder holder,
                                final PreviewListItemBean previewListItemBean, int position) {
                holder.setText(R.id.preview_item_name, previewListItemBean.getName());
                holder.setText(R.id.preview_item_time, previewListItemBean.getEndTime());
                // Each row's click only shows a short toast with that row's name; the item
                // captured is the final bean for that position.
                holder.setOnClickListener(R.id.preview_item_rel,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(PreviewAnalysisReportFragment.this.getActivity(), previewListItemBean.getName(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        unfinish_list.setAdapter(analysisReportItemAdapter);
        datas = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            datas.add(new SpinnerData(i, "测试" + i));
        }
        studyanalysis_lesson_spinner.setDatas(datas);
        // Sample analysis: top score 100 and ten items, where item i has myScore i*8 (0 to 72),
        // classAvgScore i*5 (0 to 45) and rankings i*4.
        performanceAnalysis = new PerformanceAnalysis();
        performanceAnalysis.setClassSize(50);
        performanceAnalysis.setLessonId("1");
        performanceAnalysis.setLessonName("物理");
        performanceAnalysis.setTopScore(100.0f);
        ArrayList<PerformanceItem> performanceItems = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            PerformanceItem performanceItem = new PerformanceItem();
            performanceItem.setName("测试"+i);
            performanceItem.setDate("测试时间" + i);
            performanceItem.setMyScore(i * 8);
            performanceItem.setClassAvgScore(i * 5);
            performanceItem.setClassRankings(i * 4);
            performanceItems.add(performanceItem);
        }
        performanceAnalysis.setPerformanceList(performanceItems);
    }

    /**
     * Builds the chart axes from performanceAnalysis. It must run after initDatas, because it
     * dereferences performanceAnalysis and its list.
     */
    public void pageXYData() {
        xValue.clear();
        yValue.clear();
        classAvgScoreList.clear();
        myScoreList.clear();
        for (int i = 0; i < performanceAnalysis.getPerformanceList().size(); i++) {
            xValue.add(performanceAnalysis.getPerformanceList().get(i).getName());
        }

        // Y轴刻度：最高分向上取整到10的倍数，分成5等份
        int topScore = (int) Math.ceil(performanceAnalysis.getTopScore() / 10.0f) * 10;
        for (int i = 0; i < 6; i++) {
            // The int cast truncates the double product. 100*(3*0.2) is 60.00000000000001, which
            // becomes 60.
            yValue.add((int) (topScore * (i * 0.2)));
        }

        // The listener reads performances by tap position, and this list's indices line up with
        // the chart's points in the same order.
        performances = performanceAnalysis.getPerformanceList();

        for (int i = 0; i < performances.size(); i++) {
            classAvgScoreList.add(Float.valueOf(performances.get(i).getClassAvgScore()));
            myScoreList.add(Float.valueOf(performances.get(i).getMyScore()));
        }
        // Average scores go first and my scores second. topScore is passed as the chart's maximum
        // with the ticks above.
        studyanalysis_chartview.setValue(classAvgScoreList, myScoreList, xValue, yValue, topScore,true);
    }

    /**
     * Both bubble layouts use the same child ids, so the lookups are scoped to each inflated view
     * to keep the two sets of TextViews apart.
     */
    private void initPopView() {
        popview = LayoutInflater.from(getContext()).inflate(R.layout.bubble_report_layout, null);
        tv_time = (TextView) popview.findViewById(R.id.tv_time);
        tv_name = (TextView) popview.findViewById(R.id.tv_name);
        myscore_num = (TextView) popview.findViewById(R.id.myscore_num);
        average_num = (TextView) popview.findViewById(R.id.average_num);
        top_popview = LayoutInflater.from(getContext()).inflate(R.layout.top_bubble_linechart_layout, null);
        top_tv_time = (TextView) top_popview.findViewById(R.id.tv_time);
        top_tv_name = (TextView) top_popview.findViewById(R.id.tv_name);
        top_myscore_num = (TextView) top_popview.findViewById(R.id.myscore_num);
        top_average_num = (TextView) top_popview.findViewById(R.id.average_num);
    }

    /**
     * The pattern "###.#" prints at most one decimal and drops a trailing zero, so 40.0 shows as
     * "40" and 72.3 shows as "72.3".
     */
    DecimalFormat df = new DecimalFormat("###.#");

    /**
     * 折线图上点的点击事件
     */
    private LineChartView.ClickListern clickListern = new LineChartView.ClickListern() {

        // This callback places the lower bubble with its top 12dp below the tapped point. Its left
        // edge is shifted left from x by 0.188 of the bubble's pixel width.
        @Override
        public void addTopView(int x, int y,int position) {
            tv_time.setText(performances.get(position).getDate());
            tv_name.setText(performances.get(position).getName());
            myscore_num.setText(df.format(format((performances.get(position).getMyScore()))));
            average_num.setText(df.format(format((performances.get(position).getClassAvgScore()))));
            RelativeLayout.LayoutParams RootParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(getContext(), Float.parseFloat(width)), UIUtils.dip2px(getContext(), Float.parseFloat(height)));
            RootParams.leftMargin = (int) (x - UIUtils.dip2px(getContext(), Float.parseFloat(width)) * 0.188);
            RootParams.topMargin = UIUtils.dip2px(getContext(), 12) + y;
            studyanalysis_prompt_rl.addView(popview, RootParams);
            isAddView = true;
        }

        // Rounds half-up to one decimal through an exact BigDecimal of the double. For example,
        // 72.25 becomes 72.3, which df then formats.
        public double format(double value) {
            BigDecimal b = new BigDecimal(value);
            return b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        // This callback places the upper bubble so that its bottom edge sits 12dp above y. The sum
        // height+12 is converted to pixels as a whole, so the margin is y minus px(297dp).
        @Override
        public void addButtonView(int x, int y, int position) {
            top_tv_time.setText(performances.get(position).getDate());
            top_tv_name.setText(performances.get(position).getName());
            top_myscore_num.setText(df.format(format((performances.get(position).getMyScore()))));
            top_average_num.setText(df.format(format((performances.get(position).getClassAvgScore()))));

            RelativeLayout.LayoutParams RootParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(getContext(), Float.parseFloat(width)), UIUtils.dip2px(getContext(), Float.parseFloat(height)));
            RootParams.leftMargin = (int) (x - UIUtils.dip2px(getContext(), Float.parseFloat(width)) * 0.188);

            // A tap near the top of the chart gives a negative margin here, which places the
            // bubble partly above the overlay's top.
            RootParams.topMargin = y - UIUtils.dip2px(getContext(), Float.parseFloat(height) + 12);

            studyanalysis_prompt_rl.addView(top_popview, RootParams);
            isAddTopView = true;
        }

        @Override
        public void removeView() {
            if (isAddView) {
                studyanalysis_prompt_rl.removeView(popview);
                isAddView = false;
            }
            if (isAddTopView) {
                studyanalysis_prompt_rl.removeView(top_popview);
                isAddTopView = false;
            }
        }
    };

    /**
     * The "more" label opens PreviewListActivity and passes initCurrentPage = 1 as an int extra.
     */
    private void setListener() {
        unfinish_title_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PreviewListActivity.class);
                intent.putExtra("initCurrentPage",1);
                startActivity(intent);
            }
        });
    }
}
