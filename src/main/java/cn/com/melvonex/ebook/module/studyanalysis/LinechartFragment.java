/*
 * Loads one month of a user's test scores for a lesson from a server and draws them on a
 * ChartView, with arrows that page to the previous or next month. Loading is lazy:
 * setUserVisibleHint and onActivityCreated both call lazyLoad, which runs initData once, and only
 * when the view is prepared and the fragment is visible. initLineChartDate sends the request; its
 * success and cache callbacks store the result, set the arrows, title and empty or error layouts,
 * and pass the test list to pageXYData. Tapping a chart point makes ChartView call clickListern,
 * which fills and places one of two bubble views inside ana_rl, and romoveView takes them off
 * again before a new month loads.
 */
package cn.com.melvonex.ebook.module.studyanalysis;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.StudyAnaBean;
import cn.com.melvonex.ebook.bean.StudyAnaItemBean;
import cn.com.melvonex.ebook.common.util.UIUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.linechart.ChartView;
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.BaseRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class LinechartFragment extends BaseFragment {

    private ChartView chartView;
    private RelativeLayout ana_rl;
    private LinearLayout anaylsis_empty;
    private LinearLayout anaylsis_error_layout;
    private TextView tv_linechart_title;
    private ImageView arrow_left;
    private ImageView arrow_right;

    private TextView tv_name;
    private TextView tv_time;
    private TextView myscore_num;
    private TextView average_num;
    private TextView total_num;
    private View popview;

    private TextView top_tv_name;
    private TextView top_tv_time;
    private TextView top_myscore_num;
    private TextView top_average_num;
    private TextView top_total_num;
    private View top_popview;

    /**
     * Record whether each bubble is currently attached to ana_rl, so removal only runs for a
     * bubble that was actually added.
     */
    private boolean isAddView = false;
    private boolean isAddTopView = false;

    /**
     * xValue holds one label per test, taken from its name, and yValue holds the six tick values
     * of the score axis; both are rebuilt by pageXYData.
     */
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    /**
     * Replaced by the loaded test list in pageXYData; the bubble callbacks index it with the
     * position ChartView reports, so it must match the list the chart was given.
     */
    private ArrayList<StudyAnaItemBean> studyAnaItemList = new ArrayList<>();

    private String type;
    private Account account;
    private StudyAnaBean studyAnalyBean;
    /**
     * Each loaded result is stored here under the dateStr value current when its callback ran.
     */
    private Map<String, StudyAnaBean> lineChartData = new HashMap<>();

    /**
     * Empty for the first request; the arrow handlers set it to the previous or next month named
     * by the last loaded result.
     */
    private String dateStr = "";

    /**
     * isFirst, isVisible and isPrepared together gate lazyLoad; isFirst is cleared after the first
     * load and set again in onDestroyView only if nothing was loaded.
     */
    private boolean isFirst = true;
    protected boolean isVisible;
    private boolean isPrepared;

    private long startTime = 0;
    private long endTime = 0;

    /**
     * Bubble size and offsets in dp, read as strings from resources in initView and parsed with
     * Float.parseFloat each time a bubble is shown.
     */
    private String width;
    private String height;
    private String leftMargin;
    private String upTopMargin;
    private String downTopMargin;
    private ProgressWheel pw_view;

    /**
     * Kept across onCreateView calls so the layout is inflated and its views looked up only once;
     * later calls return the same view.
     */
    protected View rootView;

    /**
     * Shows at most one decimal and drops a trailing zero, so 85.0 prints as "85" and 72.5 as
     * "72.5".
     */
    DecimalFormat df = new DecimalFormat("###.#");


    /**
     * The pager may call this before onCreateView; lazyLoad then returns early because isPrepared
     * is still false, and onActivityCreated retries it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onInvisible() {

    }

    /**
     * Proceeds only when the view is prepared, the page is visible and no load has run yet, so
     * moving between pages does not reload the chart.
     */
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || !isFirst) {
            return;
        }
        initData();
        isFirst = false;
    }


    /**
     * The lesson id travels in the arguments under "type"; onCreateView reads it back and
     * initLineChartDate sends it as lessonId.
     */
    public static LinechartFragment newInstance(String type) {
        LinechartFragment linechartFragment = new LinechartFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        linechartFragment.setArguments(args);
        return linechartFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.studyanalysis_linechart_fragment, container, false);
            if (getArguments() != null) {
                type = getArguments().getString("type");
            }
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View mview) {
        chartView = (ChartView) mview.findViewById(R.id.chartview);
        ana_rl = (RelativeLayout) mview.findViewById(R.id.ana_rl);
        tv_linechart_title = (TextView) mview.findViewById(R.id.tv_linechart_title);
        anaylsis_empty = (LinearLayout) mview.findViewById(R.id.anaylsis_empty);
        anaylsis_error_layout = (LinearLayout) mview.findViewById(R.id.anaylsis_error_layout);
        arrow_left = (ImageView) mview.findViewById(R.id.arrow_left);
        arrow_right = (ImageView) mview.findViewById(R.id.arrow_right);
        pw_view = (ProgressWheel) mview.findViewById(R.id.pw_view);

        // Registers the bubble callbacks so taps on chart points show or hide the detail views.
        chartView.setClickListern(clickListern);

        width = getResources().getString(R.string.ana_linechart_width);
        height = getResources().getString(R.string.ana_linechart_height);
        leftMargin = getResources().getString(R.string.ana_linechart_leftmargin);
        upTopMargin = getResources().getString(R.string.ana_linechart_uptopmargin);
        downTopMargin = getResources().getString(R.string.ana_linechart_downtopmargin);

        initPopView();
    }

    /**
     * Both bubbles are inflated with no parent so they can later be added to ana_rl with their own
     * LayoutParams; the two layouts share view ids, so the same lookups apply to each.
     */
    private void initPopView() {
        popview = LayoutInflater.from(getContext()).inflate(R.layout.bubble_linechart_layout, null);
        tv_time = (TextView) popview.findViewById(R.id.tv_time);
        tv_name = (TextView) popview.findViewById(R.id.tv_name);
        myscore_num = (TextView) popview.findViewById(R.id.myscore_num);
        average_num = (TextView) popview.findViewById(R.id.average_num);
        total_num = (TextView) popview.findViewById(R.id.total_num);

        top_popview = LayoutInflater.from(getContext()).inflate(R.layout.top_bubble_linechart_layout, null);
        top_tv_time = (TextView) top_popview.findViewById(R.id.tv_time);
        top_tv_name = (TextView) top_popview.findViewById(R.id.tv_name);
        top_myscore_num = (TextView) top_popview.findViewById(R.id.myscore_num);
        top_average_num = (TextView) top_popview.findViewById(R.id.average_num);
        top_total_num = (TextView) top_popview.findViewById(R.id.total_num);
    }

    /**
     * ChartView passes the pixel position of the tapped point and its index into the test list;
     * addTopView places popview below the point, addButtonView places top_popview above it.
     */
    private ChartView.ClickListern clickListern = new ChartView.ClickListern() {
        @Override
        public void addTopView(int x, int y, int position) {
            // The time reads "start - end" when an end time is present, otherwise just the start
            // time.
            String anaTime;
            if (!TextUtils.isEmpty(studyAnaItemList.get(position).getEndTime())) {
                anaTime = studyAnaItemList.get(position).getStartTime() + " - " +
                        studyAnaItemList.get(position).getEndTime();
            } else {
                anaTime = studyAnaItemList.get(position).getStartTime();
            }
            tv_time.setText(anaTime);
            tv_name.setText(studyAnaItemList.get(position).getName() == null ?
                    "" : studyAnaItemList.get(position).getName());
            // Scores are first rounded to one decimal with format, then printed with df.
            myscore_num.setText(df.format(format(studyAnaItemList.get(position).getMyScore())));
            average_num.setText(df.format(format(studyAnaItemList.get(position).getAverageScore())));
            // Label reads "满分N分", the full score of the test.
            total_num.setText("满分" + df.format(studyAnaItemList.get(position).getScore()) + "分");


            // The bubble's width and height come from the dp strings converted to pixels.
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(getContext(),
                    Float.parseFloat(width)),
                    UIUtils.dip2px(getContext(), Float.parseFloat(height)));
            // If dip2px turns leftMargin into 20 px and x is 100, the bubble starts 120 px from
            // the left edge of ana_rl.
            rootParams.leftMargin = UIUtils.dip2px(getContext(), Float.parseFloat(leftMargin)) + x;
            // This bubble sits below the point, offset downward by upTopMargin.
            rootParams.topMargin = UIUtils.dip2px(getContext(),
                    Float.parseFloat(upTopMargin)) + y;
            ana_rl.addView(popview, rootParams);
            isAddView = true;
        }

        // BigDecimal(d) takes the exact binary value, and rounding mode 4 is ROUND_HALF_UP, so
        // 2.25 becomes 2.3 and 85.46 becomes 85.5.
        public double format(double d) {
            return new BigDecimal(d)
                    .setScale(1, 4) // 要小数点后一位就传入1, 2就是小数点后2位,以此类推.
                    .doubleValue();
        }

        // Fills top_popview with the same fields as addTopView, but places it above the tapped
        // point.
        @Override
        public void addButtonView(int x, int y, int position) {
            String anaTime;
            if (!TextUtils.isEmpty(studyAnaItemList.get(position).getEndTime())) {
                anaTime = studyAnaItemList.get(position).getStartTime() + " - " +
                        studyAnaItemList.get(position).getEndTime();
            } else {
                anaTime = studyAnaItemList.get(position).getStartTime();
            }
            top_tv_time.setText(anaTime);
            top_tv_name.setText(studyAnaItemList.get(position).getName() == null ?
                    "" : studyAnaItemList.get(position).getName());
            top_myscore_num.setText(df.format(format(studyAnaItemList.get(position).getMyScore())));
            top_average_num.setText(df.format(format(studyAnaItemList.get(position).getAverageScore())));
            top_total_num.setText("满分" + df.format(studyAnaItemList.get(position).getScore()) + "分");

            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(getContext(),
                    Float.parseFloat(width)),
                    UIUtils.dip2px(getContext(), Float.parseFloat(height)));
            rootParams.leftMargin = UIUtils.dip2px(getContext(), Float.parseFloat(leftMargin)) + x;
            // Subtracts downTopMargin from y, so if it converts to 60 px and y is 200, the
            // bubble's top edge is at 140 px.
            rootParams.topMargin = y - UIUtils.dip2px(getContext(),
                    Float.parseFloat(downTopMargin));
            ana_rl.addView(top_popview, rootParams);
            isAddTopView = true;
        }

        // Same removal as romoveView, invoked by ChartView itself.
        @Override
        public void removeView() {
            if (isAddView) {
                ana_rl.removeView(popview);
                isAddView = false;
            }
            if (isAddTopView) {
                ana_rl.removeView(top_popview);
                isAddTopView = false;
            }

        }

    };

    /**
     * Marks the view as ready and retries lazyLoad, which covers the case where the visibility
     * hint arrived before the view existed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    /**
     * Reads the logged-in account once; initLineChartDate uses it for both the class id and the
     * cache key. The arrow listeners are attached only here, so they exist only after the first
     * lazy load.
     */
    private void initData() {
        account = AccountUtils.getInstance().getLoginAccount();

        arrow_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a first result has arrived; the bubbles are removed before
                // reloading because their positions refer to the old test list.
                if (studyAnalyBean != null) {
                    dateStr = studyAnalyBean.getPrevMonth();
                    romoveView();
                    initLineChartDate();
                }
            }
        });

        arrow_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studyAnalyBean != null) {
                    dateStr = studyAnalyBean.getNextMonth();
                    romoveView();
                    initLineChartDate();
                }
            }
        });

        initLineChartDate();
    }

    /**
     * Builds the request for the current type and dateStr. With REQUEST_FAILED_READ_CACHE the
     * network is tried first, and only on failure is the cache read under cacheKey, which leads to
     * onCacheSuccess or onCacheError. The request is tagged with this fragment so onDestroyView
     * can cancel it.
     */
    private void initLineChartDate() {

        // The cache key combines the endpoint, lesson, month and user id, so each user and month
        // is cached separately, while the request itself sends the class id.
        String cacheKey = HttpAPI.getInstance().ANALYSIS_LINECHART + type + dateStr + account.getUserId();
        OkGo.get(HttpAPI.getInstance().getANALYSIS_LINECHART())
                .tag(this)
                .params("lessonId", type)
                .params("dateStr", dateStr)
                .params("classId", account.getClassId())
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(cacheKey)
                .execute(new JsonCallback<StudyAnaBean>(StudyAnaBean.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Shows the progress wheel while the request runs; every callback below
                        // hides it again.
                        pw_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(StudyAnaBean studyAnalyBean, Call call, Response response) {
                        pw_view.setVisibility(View.GONE);
                        anaylsis_error_layout.setVisibility(View.GONE);
                        // A null body is shown as the empty state, the same as a month with no
                        // tests.
                        if (studyAnalyBean != null) {
                            lineChartData.put(dateStr, studyAnalyBean);
                            LinechartFragment.this.studyAnalyBean = studyAnalyBean;

                            // An arrow is hidden when the server names no previous or next month,
                            // which stops paging past the available range.
                            if (TextUtils.isEmpty(studyAnalyBean.getPrevMonth())) {
                                arrow_left.setVisibility(View.GONE);
                            } else {
                                arrow_left.setVisibility(View.VISIBLE);
                            }

                            if (TextUtils.isEmpty(studyAnalyBean.getNextMonth())) {
                                arrow_right.setVisibility(View.GONE);
                            } else {
                                arrow_right.setVisibility(View.VISIBLE);
                            }

                            // The title is set in both branches; the chart is shown and filled
                            // only when the month has at least one test.
                            if (studyAnalyBean.getTestList() != null && studyAnalyBean.getTestList().size() > 0) {
                                tv_linechart_title.setText(dateToDate(studyAnalyBean.getDateStr()) + "测试分数走势图");
                                anaylsis_empty.setVisibility(View.GONE);
                                chartView.setVisibility(View.VISIBLE);
                                pageXYData(studyAnalyBean);
                            } else {
                                tv_linechart_title.setText(dateToDate(studyAnalyBean.getDateStr()) + "测试分数走势图");
                                anaylsis_empty.setVisibility(View.VISIBLE);
                                chartView.setVisibility(View.GONE);
                            }
                        } else {
                            anaylsis_empty.setVisibility(View.VISIBLE);
                            chartView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCacheSuccess(StudyAnaBean studyAnalyBean, Call call) {
                        super.onCacheSuccess(studyAnalyBean, call);
                        pw_view.setVisibility(View.GONE);
                        anaylsis_error_layout.setVisibility(View.GONE);
                        if (studyAnalyBean != null) {
                            lineChartData.put(dateStr, studyAnalyBean);
                            LinechartFragment.this.studyAnalyBean = studyAnalyBean;

                            if (TextUtils.isEmpty(studyAnalyBean.getPrevMonth())) {
                                arrow_left.setVisibility(View.GONE);
                            } else {
                                arrow_left.setVisibility(View.VISIBLE);
                            }

                            if (TextUtils.isEmpty(studyAnalyBean.getNextMonth())) {
                                arrow_right.setVisibility(View.GONE);
                            } else {
                                arrow_right.setVisibility(View.VISIBLE);
                            }

                            if (studyAnalyBean.getTestList() != null && studyAnalyBean.getTestList().size() > 0) {
                                tv_linechart_title.setText(dateToDate(studyAnalyBean.getDateStr()) + "测试分数走势图");
                                anaylsis_empty.setVisibility(View.GONE);
                                chartView.setVisibility(View.VISIBLE);
                                pageXYData(studyAnalyBean);
                            } else {
                                tv_linechart_title.setText(dateToDate(studyAnalyBean.getDateStr()) + "测试分数走势图");
                                anaylsis_empty.setVisibility(View.VISIBLE);
                                chartView.setVisibility(View.GONE);
                            }
                        } else {
                            anaylsis_empty.setVisibility(View.VISIBLE);
                            chartView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        super.onCacheError(call, e);
                        pw_view.setVisibility(View.GONE);
                        anaylsis_empty.setVisibility(View.GONE);
                        chartView.setVisibility(View.GONE);
                        anaylsis_error_layout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Converts "yyyy-MM" into "yyyy年MM月" for the title. An empty input gives "". If parsing fails,
     * parse returns null, formatting null throws, and the catch also leaves "".
     */
    private String dateToDate(String date) {
        String strdate = "";
        try {

            if (TextUtils.isEmpty(date)) {
                strdate = "";
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
                ParsePosition pos = new ParsePosition(0);
                Date strtodate2 = df.parse(date, pos);
                SimpleDateFormat odf = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
                strdate = odf.format(strtodate2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strdate;
    }


    /**
     * Rebuilds both axes from the result and hands the test list to the chart.
     */
    public void pageXYData(StudyAnaBean studyAnalyBean) {
        xValue.clear();
        yValue.clear();
        for (int i = 0; i < studyAnalyBean.getTestList().size(); i++) {
            xValue.add(studyAnalyBean.getTestList().get(i).getName() == null ? "" : studyAnalyBean.getTestList().get(i).getName());
        }
        // The axis top is the top score rounded up to a multiple of 10, with ticks at 0% to 100%
        // in 20% steps. For a top score of 87: ceil(8.7) is 9, giving 90 and ticks of 0, 18, 36,
        // 54, 72 and 90. The int cast truncates any fraction.
        int score = (int) Math.ceil(studyAnalyBean.getTopScore() / 10.0) * 10;
        for (int i = 0; i < 6; i++) {
            yValue.add((int) (score * (i * 0.2)));
        }
        // Kept in step with the chart so a tapped position indexes the same test in the bubble
        // callbacks.
        studyAnaItemList = studyAnalyBean.getTestList();
        chartView.setValue(studyAnalyBean.getTestList(), xValue, yValue);
    }

    /**
     * Used by the arrow handlers before paging, so a bubble never outlives the data it describes.
     */
    public void romoveView() {
        if (isAddView) {
            ana_rl.removeView(popview);
            isAddView = false;
        }
        if (isAddTopView) {
            ana_rl.removeView(top_popview);
            isAddTopView = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any request still running for this fragment, since its callbacks update views
        // that belong to this layout.
        OkGo.getInstance().cancelTag(this);
        // If no month has loaded yet, allow the first load to run again when the view returns.
        if (studyAnalyBean == null) {
            isFirst = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
