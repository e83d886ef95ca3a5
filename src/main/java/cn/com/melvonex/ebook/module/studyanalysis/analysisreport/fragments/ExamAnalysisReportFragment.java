/*
 * Builds a study-analysis report screen: two ring charts, a list of unfinished papers, a lesson
 * spinner, a score line chart and a ranking line chart, all filled from sample data made in place.
 * onCreateView runs a fixed sequence: it binds the views and bubble layouts, sets the "more" link,
 * builds the sample data into performanceAnalysis, then turns that data into axis and series lists
 * for each chart. Both charts call back into listener objects that fill and position bubble views
 * over the tapped point, reading the shared performances list. Four boolean flags track which
 * bubble is attached, so removeView detaches only what is shown.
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

/**
 * Fragment whose views are all created and filled once, in onCreateView; nothing is reloaded
 * later.
 */
public class ExamAnalysisReportFragment extends BaseFragment {

    private SpinnerTextView studyanalysis_lesson_spinner;//课程名
    private TextView studyanalysis_updatetime;   //更新日期
    private RingChartView subject_ringchart;   //累计完成试卷
    private CustomListView unfinish_list;     //未完成试卷
    private TextView unfinish_title_more;    //未完成试卷-更多
    private RingChartView finish_ringchart;    //已完成试卷
    /**
     * Containers the bubbles are added to: the first holds bubbles for the score chart, the second
     * those for the ranking chart.
     */
    private RelativeLayout studyanalysis_prompt_rl, rankanalysis_rl;


    private ArrayList<RingBean> ringBeans;
    private CommonAdapter<PreviewListItemBean> analysisReportItemAdapter;
    private ArrayList<PreviewListItemBean> previewListItemBeanArrayList;
    private ArrayList<SpinnerData> datas;
    /**
     * Bubble size in dp, kept as text and parsed with Float.parseFloat every time a bubble is
     * placed.
     */
    private String width, height;
    /**
     * Text views inside the score chart's bubble shown below a point; the next line holds the same
     * views for its bubble shown above a point.
     */
    private TextView tv_time, myscore_num, average_num, tv_name;
    private TextView top_tv_time, top_myscore_num, top_average_num, top_tv_name;
    private View popview, top_popview;
    private LineChartView studyanalysis_chartview, rankanalysis_chartview;
    /**
     * Points at the sample performance list once a chart is built; the bubble listeners index it
     * by the position the chart passes.
     */
    private ArrayList<PerformanceItem> performances = new ArrayList<>();
    private PerformanceAnalysis performanceAnalysis;
    private List<String> xValue = new ArrayList<>();   //x轴坐标 数据
    private List<Integer> yValue = new ArrayList<>();       //y轴坐标 数据
    private List<String> xRankValue = new ArrayList<>();   //x轴坐标 数据
    private List<Integer> yRankValue = new ArrayList<>();       //y轴坐标 数据
    private boolean isAddView = false, isAddTopView = false, isAddRankView = false, isAddTopRankView = false;  //是否添加显示气泡pop
    /**
     * Series for the score chart, one entry per performance item, in the same order as xValue.
     */
    private List<Float> classAvgScoreList = new ArrayList<>();
    private List<Float> myScoreList = new ArrayList<>();
    /**
     * Series for the ranking chart, each ranking converted to float.
     */
    private List<Float> rankList = new ArrayList<>();
    /**
     * Bubble views for the ranking chart, inflated from the same two layouts as the score chart's
     * bubbles but as separate instances.
     */
    private View poprankview, top_poprankview;
    private TextView rank_tv_time, rank_myscore_num, rank_average_num, rank_tv_name;
    private TextView top_rank_tv_time, top_rank_myscore_num, top_rank_average_num, top_rank_tv_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means layout parameters on the layout's root element are not
        // applied against container.
        View v = inflater.inflate(R.layout.studyanalysis_report_preview_fragment, null);
        // initView must run first: initDatas and the chart methods write into views it looks up.
        // initDatas must come before pageXYData and pageData, which read performanceAnalysis and
        // would throw a NullPointerException without it.
        initView(v);
        setListener();
        initDatas();
        pageXYData();
        pageData();
        return v;
    }

    private void initView(View v) {
        studyanalysis_prompt_rl = (RelativeLayout) v.findViewById(R.id.studyanalysis_prompt_rl);
        studyanalysis_updatetime = (TextView) v.findViewById(R.id.studyanalysis_updatetime);
        unfinish_title_more = (TextView) v.findViewById(R.id.unfinish_title_more);
        subject_ringchart = (RingChartView) v.findViewById(R.id.subject_ringchart);
        finish_ringchart = (RingChartView) v.findViewById(R.id.finish_ringchart);
        unfinish_list = (CustomListView) v.findViewById(R.id.unfinish_list);
        studyanalysis_lesson_spinner = (SpinnerTextView) v.findViewById(R.id.studyanalysis_lesson_spinner);
        studyanalysis_chartview = (LineChartView) v.findViewById(R.id.studyanalysis_chartview);
        rankanalysis_chartview = (LineChartView) v.findViewById(R.id.rankanalysis_chartview);
        rankanalysis_rl= (RelativeLayout) v.findViewById(R.id.rankanalysis_rl);
        // Gives focus to the update-time text as soon as the view is built, so focus starts there
        // instead of on another focusable child.
        studyanalysis_updatetime.setFocusable(true);
        studyanalysis_updatetime.setFocusableInTouchMode(true);
        studyanalysis_updatetime.requestFocus();
        width = "250";
        height = "285";
        // Bubbles are inflated before the listeners are registered, so the text views exist by the
        // time a chart reports a tap.
        initPopView();
        studyanalysis_chartview.setClickListern(clickListern);
        rankanalysis_chartview.setClickListern(clickRankListern);
    }

    /**
     * Inflates four bubble views, each with its own text views, because a View can have only one
     * parent. The score chart and the ranking chart can then each show a below-point and an
     * above-point bubble without sharing a view.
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
        poprankview = LayoutInflater.from(getContext()).inflate(R.layout.bubble_report_layout, null);
        rank_tv_time = (TextView) poprankview.findViewById(R.id.tv_time);
        rank_tv_name = (TextView) poprankview.findViewById(R.id.tv_name);
        rank_myscore_num = (TextView) poprankview.findViewById(R.id.myscore_num);
        rank_average_num = (TextView) poprankview.findViewById(R.id.average_num);
        top_poprankview = LayoutInflater.from(getContext()).inflate(R.layout.top_bubble_linechart_layout, null);
        top_rank_tv_time = (TextView) top_poprankview.findViewById(R.id.tv_time);
        top_rank_tv_name = (TextView) top_poprankview.findViewById(R.id.tv_name);
        top_rank_myscore_num = (TextView) top_poprankview.findViewById(R.id.myscore_num);
        top_rank_average_num = (TextView) top_poprankview.findViewById(R.id.average_num);
    }

    private void setListener() {
        unfinish_title_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PreviewListActivity.class);
                // Opens the preview list activity with the extra "initCurrentPage" set to 1.
                intent.putExtra("initCurrentPage", 1);
                startActivity(intent);
            }
        });
    }


    /**
     * Fills every widget with fixed sample data and builds performanceAnalysis, the only source
     * pageXYData and pageData read from.
     */
    private void initDatas() {
        ringBeans = new ArrayList<>();
        RingBean ringBean1 = new RingBean("test1", 30, Color.parseColor("#000000"));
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
        // Both ring charts receive the same list instance, so they show the same eleven segments.
        subject_ringchart.setRingBeans(ringBeans);
        finish_ringchart.setRingBeans(ringBeans);
        previewListItemBeanArrayList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            PreviewListItemBean previewListItemBean = new PreviewListItemBean(false, "");
            previewListItemBean.setName("测试" + i);
            previewListItemBean.setEndTime("aaa" + i);
            previewListItemBean.setLessonName("语文");
            previewListItemBean.setId(i + "");
            previewListItemBeanArrayList.add(previewListItemBean);
        }
        // Each row shows the item's name and end time; tapping the row shows the name in a toast.
        analysisReportItemAdapter = new CommonAdapter<PreviewListItemBean>(getActivity(), previewListItemBeanArrayList, R.layout.studyanalysis_report_list_item) {
            @Override
            public void convert(ViewHolder holder, final PreviewListItemBean previewListItemBean, int position) {
                holder.setText(R.id.preview_item_name, previewListItemBean.getName());
                holder.setText(R.id.preview_item_time, previewListItemBean.getEndTime());
                holder.setOnClickListener(R.id.preview_item_rel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), previewListItemBean.getName(), Toast.LENGTH_SHORT).show();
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

        // Sample analysis: class size 50 and top score 100. Its ten items have my score i*8 (0 to
        // 72), class average i*5 (0 to 45) and ranking i*4 (0 to 36).
        performanceAnalysis = new PerformanceAnalysis();

        performanceAnalysis.setClassSize(50);
        performanceAnalysis.setLessonId("1");
        performanceAnalysis.setLessonName("物理");
        performanceAnalysis.setTopScore(100);

        ArrayList<PerformanceItem> performanceItems = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            PerformanceItem performanceItem = new PerformanceItem();
            performanceItem.setName("测试" + i);
            performanceItem.setDate("测试时间" + i);
            performanceItem.setMyScore(i * 8);
            performanceItem.setClassAvgScore(i * 5);
            performanceItem.setClassRankings(i * 4);
            performanceItems.add(performanceItem);
        }
        performanceAnalysis.setPerformanceList(performanceItems);
    }

    /**
     * Builds the score chart's x labels (item names), its y ticks and its two series, then passes
     * them to the chart.
     */
    public void pageXYData() {
        xValue.clear();  //x轴坐标 数据
        yValue.clear();  //y轴坐标 数据
        classAvgScoreList.clear();
        myScoreList.clear();
        for (int i = 0; i < performanceAnalysis.getPerformanceList().size(); i++) {
            xValue.add(performanceAnalysis.getPerformanceList().get(i).getName());
        }
        // Rounds the top score up to a multiple of 10. For example 100 stays 100, and 95 gives
        // ceil(9.5)*10 = 100.
        final int topScore = (int) (Math.ceil(performanceAnalysis.getTopScore() / 10.0f) * 10);
        for (int i = 0; i < 6; i++) {
            // Six ascending ticks at 0%, 20% … 100% of topScore; with topScore 100 they are 0, 20,
            // 40, 60, 80, 100. The int cast truncates, so 100*0.6000000000000001 still gives 60.
            yValue.add((int) (topScore * (i * 0.2)));
        }
        // The listeners read performances, so it must be assigned before the chart can report a
        // tap.
        performances = performanceAnalysis.getPerformanceList();
        for (int i = 0; i < performances.size(); i++) {
            classAvgScoreList.add(performances.get(i).getClassAvgScore());
            myScoreList.add(performances.get(i).getMyScore());
        }
        studyanalysis_chartview.setValue(classAvgScoreList, myScoreList, xValue, yValue, topScore, true);
    }

    /**
     * Builds the ranking chart's x labels, y ticks and ranking series from the same performance
     * list.
     */
    public void pageData() {
        xRankValue.clear();  //x轴坐标 数据
        yRankValue.clear();  //y轴坐标 数据
        rankList.clear();
        for (int i = 0; i < performanceAnalysis.getPerformanceList().size(); i++) {
            xRankValue.add(performanceAnalysis.getPerformanceList().get(i).getName());
        }
        // The ranking scale comes from class size, rounded up to a multiple of 10; class size 50
        // gives 50.
        int topScore=(int)(Math.ceil(performanceAnalysis.getClassSize()/10.0f)*10);
        for (int i = 0; i < 6; i++) {
            // Ticks are built in descending order, the reverse of the score axis. With topScore 50
            // they are 50, 40, 30, 20, 10, 0.
            yRankValue.add((int) (topScore * ( (5-i) * 0.2)));
        }
        // Reassigns the same list that pageXYData already stored, so both listeners index
        // identical data.
        performances = performanceAnalysis.getPerformanceList();
        for (int i = 0; i < performances.size(); i++) {
            rankList.add((float) performances.get(i).getClassRankings());
        }
        rankanalysis_chartview.setValue(rankList, xRankValue, yRankValue,topScore, false);
    }

    /**
     * Handles taps on the score chart. It fills a bubble from performances.get(position) and adds
     * it to studyanalysis_prompt_rl at pixel offsets derived from the tapped point (x, y).
     */
    private LineChartView.ClickListern clickListern = new LineChartView.ClickListern() {

        @Override
        public void addTopView(int x, int y, int position) {
            // position must be a valid index into performances, or get throws
            // IndexOutOfBoundsException.
            tv_time.setText(performances.get(position).getDate());
            tv_name.setText(performances.get(position).getName());
            myscore_num.setText(df.format(format(performances.get(position).getMyScore())) + "");
            average_num.setText(df.format(format(performances.get(position).getClassAvgScore())) + "");
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(getContext(), Float.parseFloat(width)),UIUtils.dip2px(getContext(), Float.parseFloat(height)));
            // Shifts the bubble left by 18.8% of its pixel width so the point falls inside it. At
            // density 2 the width is 500 px, so leftMargin = x - 94.
            rootParams.leftMargin = (int) (x - UIUtils.dip2px(getContext(), Float.parseFloat(width)) * 0.188);
            // Places the bubble's top 12 dp below the tapped point.
            rootParams.topMargin =UIUtils.dip2px(getContext(), 12) + y;
            // addView throws IllegalStateException if popview still has a parent, so the bubble
            // must be removed before it can be shown again.
            studyanalysis_prompt_rl.addView(popview, rootParams);
            isAddView = true;
        }

        // Rounds half-up to one decimal. new BigDecimal(double) uses the exact binary value, so
        // 12.25 becomes 12.3, while a value stored just under a .x5 boundary rounds down.
        public double format(double f) {
            BigDecimal bigDecimal = new BigDecimal(f);
            return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        @Override
        public void addButtonView(int x, int y, int position) {
            top_tv_time.setText(performances.get(position).getDate());
            top_tv_name.setText(performances.get(position).getName());
            top_myscore_num.setText(df.format(format(performances.get(position).getMyScore())) + "");
            top_average_num.setText(df.format(format(performances.get(position).getClassAvgScore())) + "");
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(getContext(), Float.parseFloat(width)),UIUtils.dip2px(getContext(), Float.parseFloat(height)));
            rootParams.leftMargin = (int) (x - UIUtils.dip2px(getContext(), Float.parseFloat(width)) * 0.188);
            // Places the bubble above the point: its top sits the bubble height plus 12 dp above
            // y. At density 2 that is 594 px.
            rootParams.topMargin=y-UIUtils.dip2px(getContext(), Float.parseFloat(height) + 12);
            studyanalysis_prompt_rl.addView(top_popview, rootParams);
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
     * Drops a trailing ".0", so 72.0 shows as "72" and 12.3 as "12.3". Although it is declared
     * after clickListern, it is read only when a listener method runs, by which time every field
     * has been initialized.
     */
    DecimalFormat df = new DecimalFormat("###.#");
    /**
     * Handles taps on the ranking chart. It follows the same placement rules as clickListern, but
     * uses the rank bubbles, rankanalysis_rl and the rank flags.
     */
    private LineChartView.ClickListern clickRankListern = new LineChartView.ClickListern() {

        @Override
        public void addTopView(int x, int y, int position) {
            // Fills the bubble with the date, name, my score and class average of the tapped item,
            // taken from the same performances list as the score chart.
            rank_tv_time.setText(performances.get(position).getDate());
            rank_tv_name.setText(performances.get(position).getName());
            rank_myscore_num.setText(df.format(format(performances.get(position).getMyScore())) + "");
            rank_average_num.setText(df.format(format(performances.get(position).getClassAvgScore())) + "");
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(getContext(), Float.parseFloat(width)),UIUtils.dip2px(getContext(), Float.parseFloat(height)));
            // Same horizontal offset as the score bubble: 18.8% of the bubble's pixel width to the
            // left of x.
            rootParams.leftMargin = (int) (x - UIUtils.dip2px(getContext(), Float.parseFloat(width)) * 0.188);
            rootParams.topMargin =UIUtils.dip2px(getContext(), 12) + y;
            rankanalysis_rl.addView(poprankview, rootParams);
            isAddRankView = true;
        }

        // Same half-up rounding to one decimal as the score listener's format.
        public double format(double f) {
            BigDecimal bigDecimal = new BigDecimal(f);
            return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        @Override
        public void addButtonView(int x, int y, int position) {
            top_rank_tv_time.setText(performances.get(position).getDate());
            top_rank_tv_name.setText(performances.get(position).getName());
            top_rank_myscore_num.setText(df.format(format(performances.get(position).getMyScore())) + "");
            top_rank_average_num.setText(df.format(format(performances.get(position).getClassAvgScore())) + "");
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(getContext(), Float.parseFloat(width)),UIUtils.dip2px(getContext(), Float.parseFloat(height)));
            rootParams.leftMargin = (int) (x - UIUtils.dip2px(getContext(), Float.parseFloat(width)) * 0.188);
            // Above-point placement: the bubble's bottom edge lands 12 dp above y.
            rootParams.topMargin=y-UIUtils.dip2px(getContext(), Float.parseFloat(height) + 12);
            rankanalysis_rl.addView(top_poprankview, rootParams);
            isAddTopRankView = true;
        }

        @Override
        public void removeView() {
            if (isAddRankView) {
                rankanalysis_rl.removeView(poprankview);
                isAddRankView = false;
            }
            if (isAddTopRankView) {
                rankanalysis_rl.removeView(top_poprankview);
                isAddTopRankView = false;
            }
        }
    };
}
