/*
 * Shows a paged, pull-to-refresh list of tutoring entries grouped under date headers, loaded over
 * HTTP with OkGo. onResume starts the first load once, gated by canLoad. A refresh resets
 * pageIndex to 1 and calls initData(0); reaching the list end calls onLoadMoreRequested, which
 * advances pageIndex and calls initData(1). Each response, from the network or from the cache
 * fallback, is flattened by addDatas into reviewList, a header row per date followed by its
 * entries, and the adapter is pointed at that same list. Pull-to-refresh is disabled while a
 * load-more runs and re-enabled when it ends.
 */
package cn.com.melvonex.ebook.module.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseView;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.ReviewBean;
import cn.com.melvonex.ebook.bean.ReviewListBean;
import cn.com.melvonex.ebook.bean.ReviewListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.adapter.DividerDecoration;
import cn.com.melvonex.ebook.module.review.adapter.ReviewTutorAdapter;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.baidu.mobstat.StatService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 学生的辅导总列表界面
 */
public class ReviewTutorListView extends BaseView
        implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeLayout;

    private StateLayout stateLayout;

    private ReviewTutorAdapter reviewTutorAdapter;

    /**
     * Sent as the typeId parameter and also folded into the cache key.
     */
    private final int typeId = 23;

    /**
     * Request code for opening an unfinished entry; the result goes to the hosting activity's
     * onActivityResult.
     */
    private int REQCODE = 1003;

    /**
     * Sent as pageSize and part of the cache key, so each page size gets its own cached response.
     */
    private int pageSize = 7;

    /**
     * 1-based page to request next. It is reset to 1 on refresh, raised before a load-more, and
     * lowered again when a load-more falls back to the cache and that also fails.
     */
    private int pageIndex = 1;

    /**
     * Page count from the last response. It starts at 1, so before any reply count > pageIndex is
     * 1 > 1, false, and load-more just ends.
     */
    private int count = 1;

    /**
     * Flattened header-and-entry rows, handed to the adapter by reference; the click handler
     * indexes into it by row position.
     */
    private List<ReviewListItemBean> reviewList;

    /**
     * "-1" means no lesson filter and is sent as an empty lessonId.
     */
    private String lessonId = "-1";

    private Account account;

    private boolean mLoadMoreEndGone = false;

    /**
     * Until onResume first sets this, onRefresh only stops the spinner and requests nothing.
     */
    private boolean canLoad = false;

    private ReviewActivity reviewActivity;

    /**
     * mActivity is cast to ReviewActivity, so passing any other activity throws
     * ClassCastException.
     */
    public ReviewTutorListView(Context mContext, Activity mActivity, int id, int type,String lessonId) {
        super(mContext, mActivity, id, type);
        reviewList = new ArrayList<>();
        reviewActivity = (ReviewActivity) mActivity;
        this.lessonId = lessonId;
    }

    @Override
    protected void initView() {

        view = View.inflate(mContext, R.layout.review_fragment_total, null);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);// 刷新控件

        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
    }

    @Override
    protected void setListener() {
        // The error view's retry action runs a full refresh from page 1.
        stateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    protected void initDate() {
        // initData reads this account's user id for the cache key, so this must run before any
        // load.
        account = AccountUtils.getInstance().getLoginAccount();

        swipeLayout.setOnRefreshListener(this);// 设置刷新事件
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.setLayoutManager(new LinearLayoutManager(reviewActivity,LinearLayoutManager.VERTICAL,false));// 添加布局管理器
        recyclerView.addItemDecoration(new DividerDecoration(mActivity));// 添加分割线

        reviewTutorAdapter = new ReviewTutorAdapter(R.layout.review_totur_item_contact,
                R.layout.review_totur_contact_header, reviewList, type);
        reviewTutorAdapter.setOnLoadMoreListener(this);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {// 设置点击事件
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Header rows occupy positions too, so the position maps straight onto reviewList.
                ReviewListItemBean reviewListItemBean = reviewList.get(position);

                StatService.onEvent(mActivity, "tutor_check", "辅导-查看", 1);

                // Header taps are ignored. finish == 0 opens the detail screen for a result; any
                // other value opens the completed-detail screen.
                if (!reviewListItemBean.isHeader()) {
                    if (reviewListItemBean.getFinish() == 0) {
                        Intent intent = new Intent(mActivity, ReviewDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", reviewListItemBean.getId());
                        intent.putExtras(bundle);
                        mActivity.startActivityForResult(intent, REQCODE);
                    } else {
                        Intent intent = new Intent(mContext, ReviewCompleteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", reviewListItemBean.getId());
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(reviewTutorAdapter);// 设置适配器
    }

    // 首次显示时加载数据
    @Override
    public void onResume() {
        // Only the first resume loads; later resumes do nothing unless setCanLoad(false) was
        // called in between.
        if (!canLoad) {
            canLoad = true;
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
    }


    /**
     * Forces a refresh with the spinner shown, but onRefresh still skips the request while canLoad
     * is false.
     */
    public void updateData() {
        swipeLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Does not reload; the new lesson applies from the next request.
     */
    public void setLessonId(String lessonId){
        this.lessonId=lessonId;
    }

    @Override
    public void onPause() {

    }

    private void setRefresh() {
        pageIndex = 1;
    }

    // 重新加载第一页数据
    public void getDatas() {
        setRefresh();
        initData(0);
    }

    // 加载数据：mold 为 0 时刷新，为 1 时加载更多
    private void initData(final int mold) {
        // Values are joined without separators, e.g. pageSize 7, pageIndex 1, type 0, lessonId
        // "-1", then the user id and 23, giving "...?710-1" + userId + "23", so each page, filter
        // and user caches separately.
        String cacheKey = HttpAPI.getInstance().PREVIEW_LIST + "?" + pageSize + pageIndex + type + lessonId + account.getUserId() + typeId;
        OkGo.get(HttpAPI.getInstance().getPREVIEW_LIST())
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheTime(-1L)
                .cacheKey(cacheKey)
                .params("typeId", typeId + "")
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .params("userStatus", type == 0 ? "" : type + "")
                .params("lessonId", lessonId.equals("-1") ? "" : lessonId)
                .params("status",2)
                .params("isAppLogon", true)
                .execute(new JsonCallback<ReviewBean>(ReviewBean.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onCacheSuccess(ReviewBean reviewBean, Call call) {
                        stateLayout.showContentView();

                        // Load-more appends to the existing rows. A refresh clears them first so
                        // the new page replaces the list.
                        if (mold == 1) {
                            reviewTutorAdapter.loadMoreComplete();// 关闭加载进度条
                            swipeLayout.setEnabled(true);
                        } else {
                            swipeLayout.setRefreshing(false);// 关闭刷新进度条
                            reviewTutorAdapter.setEnableLoadMore(true);// 允许加载更多
                            reviewList.clear();// 清空列表数据
                        }

                        if (reviewBean != null) {
                            addDatas(reviewBean);// 加入新项
                            update();// 刷新列表页
                        }

                        // The empty view is chosen after merging, so a load-more page with no
                        // groups still shows content from earlier pages.
                        if(reviewList == null || reviewList.size() == 0){
                            stateLayout.showEmptyView();
                        }else{
                            stateLayout.showContentView();
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        // Reached when both the network and the cache fail. For load-more,
                        // pageIndex is rolled back so a retry asks for the same page. For a
                        // refresh, the error view is shown and its action retries.
                        if (mold == 1) {
                            Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
                            reviewTutorAdapter.loadMoreFail();
                            swipeLayout.setEnabled(true);// 启动下拉刷新
                            pageIndex--;
                        } else {
                            swipeLayout.setRefreshing(false);
                            reviewTutorAdapter.setEnableLoadMore(true);
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onSuccess(ReviewBean reviewBean, Call call, Response response) {
                        // Same handling as the cache path: close the right progress indicator,
                        // clear on refresh, merge, then pick the empty or content view.
                        stateLayout.showContentView();

                        if (mold == 1) {
                            reviewTutorAdapter.loadMoreComplete();// 关闭加载进度条
                            swipeLayout.setEnabled(true);
                        } else {
                            swipeLayout.setRefreshing(false);// 取消刷新进度条
                            reviewTutorAdapter.setEnableLoadMore(true);// 允许加载更多
                            reviewList.clear();// 清空列表数据
                        }

                        if (reviewBean != null) {
                            addDatas(reviewBean);// 加入新项
                            update();// 刷新列表页
                        }

                        if(reviewList == null || reviewList.size() == 0){
                            stateLayout.showEmptyView();
                        }else{
                            stateLayout.showContentView();
                        }
                    }
                });

    }

    /**
     * Each date group adds one header row with its date and weekday text, then a copy of each
     * child with id, lesson name, finish, end time and name. Groups of 3 and 2 entries add 7 rows.
     */
    private void addDatas(ReviewBean reviewBean) {
        List<ReviewListBean> reviewDateList = reviewBean.getData();
        for (ReviewListBean reviewListBean : reviewDateList) {
            ReviewListItemBean reviewlistBean = new ReviewListItemBean(true, "");
            reviewlistBean.setDate(reviewListBean.getDate());
            reviewlistBean.setWeek(getWeekStr(reviewListBean.getWeek()));
            reviewList.add(reviewlistBean);
            List<ReviewListItemBean> reviewListChildList = reviewListBean.getData();
            for (ReviewListItemBean reviewListItemBean : reviewListChildList) {
                ReviewListItemBean reviewItemBean = new ReviewListItemBean(false, "");
                reviewItemBean.setId(reviewListItemBean.getId());
                reviewItemBean.setLessonName(reviewListItemBean.getLessonName());
                reviewItemBean.setFinish(reviewListItemBean.getFinish());
                reviewItemBean.setEndTime(reviewListItemBean.getEndTime());
                reviewItemBean.setName(reviewListItemBean.getName());
                reviewList.add(reviewItemBean);
            }
        }
        // Overwritten on every response, so the latest reply decides whether more pages exist.
        count = reviewBean.getPageCount();
    }

    private void update() {
        // Passes the same list object the adapter already holds, so its rows follow reviewList.
        reviewTutorAdapter.setNewData(reviewList);
    }

    /**
     * 获取星期
     *
     * @param day （1-“周日”，2-“周一”，3-“周二”，4-“周三”，5-“周四”，6-“周五”，7-“周六”）
     */
    private String getWeekStr(int day) {
        // Days 1 to 7 map Sunday through Saturday; any other value gives an empty string.
        String str = "";
        switch (day) {
            case 1:
                str = "星期日";
                break;
            case 2:
                str = "星期一";
                break;
            case 3:
                str = "星期二";
                break;
            case 4:
                str = "星期三";
                break;
            case 5:
                str = "星期四";
                break;
            case 6:
                str = "星期五";
                break;
            case 7:
                str = "星期六";
                break;
            default:
                break;
        }
        return str;
    }

    @Override
    public void onRefresh() {
        if (canLoad) {
            // Load-more stays off during a refresh and is turned back on in each refresh callback.
            reviewTutorAdapter.setEnableLoadMore(false);
            getDatas();
        } else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Disabled so a pull-to-refresh cannot overlap the page load; every branch below
        // re-enables it.
        swipeLayout.setEnabled(false);// 刷新控件不可用

        // With count 3 and pageIndex 2, page 3 is requested. Once pageIndex reaches 3, the end
        // state is shown instead.
        if (count > pageIndex) {

            pageIndex += 1;
            // Cancels any outstanding request tagged with this view, such as an unfinished
            // refresh, before the next page is requested.
            OkGo.getInstance().cancelTag(this);
            initData(1);
        } else {
            // The end-of-list state is posted one second later on the current thread's looper;
            // false for mLoadMoreEndGone keeps the end footer visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reviewTutorAdapter.loadMoreEnd(mLoadMoreEndGone);
                    swipeLayout.setEnabled(true);
                }
            }, 1000);
        }
    }

    public boolean isCanLoad() {
        return canLoad;
    }

    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }
}
