/*
 * Shows a paged, pull-to-refresh list of homework entries grouped under date headers, fetched from
 * the preview-list endpoint through OkGo with a cache fallback. The first fetch is lazy: it waits
 * until the views are wired in onActivityCreated and the fragment is visible, and it runs once. A
 * refresh (mold 0) resets to page 1 and replaces homeworkList, while load-more (mold 1) advances
 * pageIndex and appends. Both paths share homeworkList, pageIndex and count with the adapter.
 * Tapping an item opens one of two detail screens, chosen by whether the homework is finished.
 */
package cn.com.melvonex.ebook.module.homework.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.HomeworkBean;
import cn.com.melvonex.ebook.bean.HomeworkListBean;
import cn.com.melvonex.ebook.bean.HomeworkListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.module.homework.HomeworkCompleteDetailActivity;
import cn.com.melvonex.ebook.module.homework.HomeworkDetailActivity;
import cn.com.melvonex.ebook.module.homework.HomeworkListActivity;
import cn.com.melvonex.ebook.module.homework.adapt.HomeworkAdapter;
import cn.com.melvonex.ebook.module.preview.adapter.DividerDecoration;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.baidu.mobstat.StatService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class HomeworkListFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private StateLayout stateLayout;
    /**
     * Set by setUserVisibleHint and checked by lazyLoad together with isPrepared, because the
     * visibility hint can arrive before the views exist.
     */
    protected boolean isVisible;
    /**
     * Becomes true only at the end of onActivityCreated, once swipeLayout and homeworkAdapter
     * exist, so lazyLoad never touches them while they are null.
     */
    private boolean isPrepared;
    private int type;
    private Account account;
    /**
     * Request code for the unfinished-homework detail screen started from the item click handler.
     */
    public static int REQCODE = 100;
    private HomeworkListActivity homeworkListActivity;
    private final int typeId = 3;
    private int pageSize = 7;
    private int pageIndex = 1;
    /**
     * Page count reported by the last response; load-more fetches another page only while count >
     * pageIndex.
     */
    private int count = 1;
    private List<HomeworkListItemBean> homeworkList = new ArrayList<>();
    private HomeworkAdapter homeworkAdapter;
    /**
     * Cleared after the first lazy load; until then udapteUI ignores calls, so a refresh cannot
     * start before the first load.
     */
    private boolean isFirst = true;
    /**
     * "-1" means no lesson filter; initData sends an empty lessonId parameter in that case.
     */
    private String lessonId = "-1";
    protected View mRootView;
    /**
     * Passed to loadMoreEnd when no pages remain.
     */
    private boolean mLoadMoreEndGone = false;

    /**
     * Packs type and account into the arguments Bundle; onCreateView reads them back, so Account
     * must stay Serializable.
     */
    public static HomeworkListFragment newInstance(int type, Account account) {
        HomeworkListFragment fragment = new HomeworkListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a HomeworkListActivity; any other host throws
        // ClassCastException here.
        if (context != null)
            homeworkListActivity = (HomeworkListActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept and returned on later calls, so arguments are read and
        // initView runs only once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.homework_fragment_total, container, false);
            if (getArguments() != null) {
                type = getArguments().getInt("type");
                account = (Account) getArguments().getSerializable("account");
            }
            initView(mRootView);
        }
        return mRootView;
    }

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
     * Runs the first fetch only when all three flags allow it, whichever of setUserVisibleHint or
     * onActivityCreated comes last; later visibility changes do nothing because isFirst is false.
     */
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || !isFirst) {
            return;
        } else {
            swipeLayout.setRefreshing(true);
            onRefresh();
            isFirst = false;
        }
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        stateLayout = (StateLayout) view.findViewById(R.id.stateLayout);
        initListener();
    }

    public void initListener() {
        // Tapping the error view retries through the same path as a pull-to-refresh.
        stateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(homeworkListActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        // The adapter is built on homeworkList itself, so the item click handler's position lines
        // up with the rows the adapter shows, headers included.
        homeworkAdapter = new HomeworkAdapter(R.layout.homework_item_contact, R.layout.homework_contact_header, homeworkList, type);
        homeworkAdapter.setOnLoadMoreListener(this);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, final View view, int position) {
                // Header rows carry only a date and weekday, so taps on them are ignored.
                HomeworkListItemBean homeworkListItemBean = homeworkList.get(position);
                if (!homeworkListItemBean.isHeader()) {
                    StatService.onEvent(getActivity(), "homework_check", "作业-查看", 1);//统计按钮点击量
                    if (homeworkListItemBean.getFinish() == 0) {//未做
                        Intent intent = new Intent(getActivity(), HomeworkDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", homeworkListItemBean.getId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQCODE);
                    } else {
                        Intent intent = new Intent(getActivity(), HomeworkCompleteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", homeworkListItemBean.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(homeworkAdapter);
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onRefresh() {
        // Load-more stays off while a refresh is in flight, so a page append cannot mix with the
        // list being cleared; the refresh callbacks turn it back on.
        homeworkAdapter.setEnableLoadMore(false);
        getDatas();
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is turned off during load-more for the same reason and turned back on in
        // every load-more outcome.
        swipeLayout.setEnabled(false);
        // With count 3: pageIndex goes 1→2 and then 2→3, each time fetching with mold 1; the next
        // request finds 3 > 3 false and ends load-more after a one-second delay.
        if (count > pageIndex) {
            pageIndex++;
            initData(1);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeworkAdapter.loadMoreEnd(mLoadMoreEndGone);
                    swipeLayout.setEnabled(true);
                }
            }, 1000);
        }
    }

    public void getDatas() {
        setRefresh();
        initData(0);
    }

    private void setRefresh() {
        pageIndex = 1;
    }

    private void initData(final int mold) {
        // The cache key joins pageSize, pageIndex, type, lessonId, user id and typeId without
        // separators, so each page and filter combination is cached under its own key.
        final String cacheKey = HttpAPI.getInstance().PREVIEW_LIST + "?" + pageSize + pageIndex + type + lessonId + account.getUserId() + typeId;
        OkGo.get(HttpAPI.getInstance().getPREVIEW_LIST())
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheTime(-1)
                .cacheKey(cacheKey)
                .params("typeId", typeId + "")
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .params("userStatus", type == 0 ? "" : type + "")
                .params("lessonId", lessonId.equals("-1") ? "" : lessonId)
                .params("status", 2)
                .params("isAppLogon", true)
                .execute(new JsonCallback<HomeworkBean>(HomeworkBean.class) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {

                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);

                    }

                    @Override
                    public void onCacheSuccess(HomeworkBean homeworkBean, Call call) {
                        // Mold 1 ends the load-more spinner and keeps the existing rows; mold 0
                        // ends the refresh spinner and clears the list so the page-1 result
                        // replaces it.
                        if (mold == 1) {
                            homeworkAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        } else {
                            swipeLayout.setRefreshing(false);
                            homeworkAdapter.setEnableLoadMore(true);
                            homeworkList.clear();
                        }
                        if (homeworkBean != null) {
                            addDatas(homeworkBean);
                            update();
                        }
                        // The state view follows the whole accumulated list: an empty result on a
                        // later page still shows content if earlier pages had rows.
                        if (homeworkList != null && homeworkList.size() != 0) {
                            stateLayout.showContentView();
                        } else {
                            stateLayout.showEmptyView();
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        if (mold == 1) {
                            Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_LONG).show();
                            homeworkAdapter.loadMoreFail();
                            swipeLayout.setEnabled(true);
                            // Steps back the page advanced in onLoadMoreRequested, so a retry asks
                            // for the same page again.
                            pageIndex--;
                        } else {
                            swipeLayout.setRefreshing(false);
                            // Refresh failures replace the list area with the error view, whose
                            // action calls onRefresh.
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onSuccess(HomeworkBean homeworkBean, Call call, Response response) {
                        if (mold == 1) {
                            homeworkAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        } else {
                            swipeLayout.setRefreshing(false);
                            homeworkAdapter.setEnableLoadMore(true);
                            homeworkList.clear();
                        }
                        if (homeworkBean != null) {
                            addDatas(homeworkBean);
                            update();
                        }
                        if (homeworkList != null && homeworkList.size() != 0) {
                            stateLayout.showContentView();
                        } else {
                            stateLayout.showEmptyView();
                        }
                    }
                });
    }

    /**
     * Flattens each date group into a header row followed by fresh non-header copies of its items.
     * Two groups with 3 and 1 items append 6 rows, with headers at positions 0 and 4.
     */
    private void addDatas(HomeworkBean homeworkBean) {
        for (HomeworkListBean homeworkListBean : homeworkBean.getData()) {
            HomeworkListItemBean homeworklistBean = new HomeworkListItemBean(true, "");
            homeworklistBean.setDate(homeworkListBean.getDate());
            homeworklistBean.setWeek(getWeekStr(homeworkListBean.getWeek()));
            homeworkList.add(homeworklistBean);
            for (HomeworkListItemBean homeworkListItemBean : homeworkListBean.getData()) {
                HomeworkListItemBean homeworkItemBean = new HomeworkListItemBean(false, "");
                homeworkItemBean.setId(homeworkListItemBean.getId());
                homeworkItemBean.setLessonName(homeworkListItemBean.getLessonName());
                homeworkItemBean.setFinish(homeworkListItemBean.getFinish());
                homeworkItemBean.setEndTime(homeworkListItemBean.getEndTime());
                homeworkItemBean.setName(homeworkListItemBean.getName());
                homeworkList.add(homeworkItemBean);
            }
        }
        // Overwritten by every response, so the load-more bound always follows the latest page
        // count.
        count = homeworkBean.getPageCount();
    }

    private void update() {
        homeworkAdapter.setNewData(homeworkList);
    }

    /**
     * Re-fetches from page 1 with the current lessonId, but only after the first lazy load has
     * run.
     */
    public void udapteUI() {
        if (!isFirst) {
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
    }

    public void setLessonId(String lessonId) {
        // Only stores the value; it takes effect at the next initData call, for example through
        // udapteUI.
        this.lessonId = lessonId;
    }

    /**
     * Maps 1–7 to weekday names starting with Sunday at 1; any other value matches no case and
     * gives an empty string.
     */
    public static String getWeekStr(int day) {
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
        }
        return str;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this fragment so their callbacks no longer reach the
        // adapter or views after destruction.
        OkGo.getInstance().cancelTag(this);
    }
}
