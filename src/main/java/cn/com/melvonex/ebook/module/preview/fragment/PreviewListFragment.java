/*
 * Shows a paged list of preview tasks grouped under date headers, with pull-to-refresh, load-more
 * and an error view whose retry reloads the list. The first load is lazy: lazyLoad runs only once
 * the views and adapter are ready in onActivityCreated and the fragment is visible, and only once;
 * after that, refreshes come from the swipe gesture, the error view or udapteUI. initData fetches
 * one page with OkGo and falls back to the cache when the request fails. Its mold argument picks
 * refresh handling (0) or load-more handling (1). Results are flattened into the shared
 * previewList, which both the adapter and the click handler read by position.
 */
package cn.com.melvonex.ebook.module.preview.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.PreviewBean;
import cn.com.melvonex.ebook.bean.PreviewListBean;
import cn.com.melvonex.ebook.bean.PreviewListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.module.preview.PreviewCompleteDetailActivity;
import cn.com.melvonex.ebook.module.preview.PreviewDetailActivity;
import cn.com.melvonex.ebook.module.preview.PreviewListActivity;
import cn.com.melvonex.ebook.module.preview.adapter.DividerDecoration;
import cn.com.melvonex.ebook.module.preview.adapter.PreviewAdapter;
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
 * Registers itself as both the adapter's load-more listener and the swipe layout's refresh
 * listener, so those widgets call back into onLoadMoreRequested and onRefresh.
 */
public class PreviewListFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener , SwipeRefreshLayout.OnRefreshListener {
    private PreviewAdapter previewAdapter;
    public static int REQCODE = 100;
    private PreviewListActivity previewListActivity;
    private RecyclerView recyclerView;
    private StateLayout stateLayout;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Read from the arguments, passed to the adapter, sent as userStatus and made part of the
     * cache key.
     */
    private int type;
    private final int typeId = 1;

    /**
     * Items per page; pageIndex is the 1-based page last requested, and count is the page total
     * from the last response.
     */
    private int pageSize = 7;
    private int pageIndex = 1;
    /**
     * Starts at 1, so a load-more before any response has arrived goes straight to the end-of-list
     * branch.
     */
    private int count = 1;
    /**
     * One list of both header and item rows; the adapter is built over it, and update hands the
     * same list back to the adapter.
     */
    private List<PreviewListItemBean> previewList = new ArrayList<>();

    private boolean isFirst = true;
    private boolean isPrepared;  //标志位，View已经初始化完成
    /**
     * "-1" means no lesson filter and is sent as an empty lessonId.
     */
    private String lessonId="-1";      //需要传进来
    protected boolean isVisible;
    private Account account;

    /**
     * Arguments survive fragment recreation; initData calls account.getUserId(), so a null account
     * would fail on the first request.
     */
    public static PreviewListFragment newInstance(int type, Account account) {
        PreviewListFragment fragment = new PreviewListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // Casts the host, so this fragment only works inside PreviewListActivity; any other
            // host throws ClassCastException.
            previewListActivity = (PreviewListActivity) context;
        }
    }

    protected View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept and reused, so a second onCreateView returns the same view without
        // re-reading arguments or re-running initView.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.preview_fragment_total,container,false);
            if(getArguments()!=null){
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
        // This can be called before the views exist; lazyLoad's isPrepared check keeps it from
        // touching swipeLayout or the adapter too early.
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

    // 懒加载，仅当用户可见切view绘制完成后才加载数据
    protected void lazyLoad() {
        // Loads only when the views are ready, the page is visible and no first load has happened,
        // whichever of the two callbacks arrives last.
        if (!isPrepared || !isVisible || !isFirst) {
            return;
        }
        swipeLayout.setRefreshing(true);        //获取第一次数据时，显示加载等待动画
        onRefresh();
        isFirst = false;
    }
    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        stateLayout = (StateLayout) view.findViewById(R.id.stateLayout);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        initListener();
    }

    public void initListener() {
        // 断网 或者 网络请求超时 点击重新刷新
        stateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the error view reloads from page 1 through the same path as a
                // pull-down.
                onRefresh();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(previewListActivity, LinearLayoutManager.VERTICAL, false));
        previewAdapter = new PreviewAdapter(R.layout.preview_item_contact, R.layout.preview_contact_header, previewList, type);
        recyclerView.addItemDecoration(new DividerDecoration(previewListActivity));
        previewAdapter.setOnLoadMoreListener(this);     //加载更多监听
        // The touch position indexes previewList directly, so the list and the adapter data must
        // stay the same list.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                PreviewListItemBean previewListItemBean = previewList.get(position);
                Log.i("oywf","预习点击-----》"+previewListItemBean.getId());
                if (!previewListItemBean.isHeader()) {
                    StatService.onEvent(getActivity(), "preview_check", "预习-查看", 1);
                    // A finish value of 0 opens the detail screen for a result under REQCODE; any
                    // other value opens the completed view without a result.
                    if (previewListItemBean.getFinish() ==0) {
                        Intent intent = new Intent(getActivity(), PreviewDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", previewListItemBean.getId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQCODE);
                    } else {
                        //已做了的
                        Intent intent = new Intent(getActivity(), PreviewCompleteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", previewListItemBean.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(previewAdapter);
        // Set only after the adapter exists, because lazyLoad leads to onRefresh, which uses
        // previewAdapter.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onRefresh() {
        //禁用上拉加载，直到有数据后才开放加载更多
        previewAdapter.setEnableLoadMore(false);
        getDatas();
    }

    @Override
    public  void onLoadMoreRequested() {
        //加载更多时禁用下拉刷新
        swipeLayout.setEnabled(false);
        // With count 3 and pageIndex 1, pageIndex becomes 2 and page 2 is requested. When
        // pageIndex has reached count, no request is made; after one second the adapter is told
        // loading has ended and swipe is re-enabled.
        if (count > pageIndex) {
            pageIndex = pageIndex + 1;
            initData(1);
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewAdapter.loadMoreEnd(mLoadMoreEndGone);
                    //开放其他的重新加载机制
                    swipeLayout.setEnabled(true);
                }
            }, 1000);
        }
    }
    /**
     * 从第一页重新加载数据
     */
    public void getDatas(){
        setRefresh();
        initData(0);
    }

    private void setRefresh() {
        pageIndex = 1;
    }

    private boolean mLoadMoreEndGone = false;

    private void initData(int mold) {
        // The key joins page size, page index, type, lesson id, user id and the constant typeId,
        // so each page, filter and user gets its own cache entry.
        final String cacheKey = HttpAPI.getInstance().PREVIEW_LIST + "?" + pageSize  + pageIndex+type+lessonId+account.getUserId()+"1";
        OkGo.get(HttpAPI.getInstance().getPREVIEW_LIST())
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheTime(-1)
                .cacheKey(cacheKey)
                .params("typeId", "1")
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .params("userStatus", type == 0 ? "" : type + "")
                .params("lessonId", lessonId.equals("-1")?"":lessonId+"")
                .params("status",2)
                .params("isAppLogon",true)
                .execute(new JsonCallback<PreviewBean>(PreviewBean.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }
                    @Override
                    public void onCacheSuccess(PreviewBean previewBean, Call call) {
                        // On load-more, stop the footer spinner and re-enable swipe. On refresh,
                        // stop the swipe spinner, reopen load-more and clear the old rows before
                        // page 1 is appended.
                        if(mold==1){
                            previewAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        }else {
                            swipeLayout.setRefreshing(false);
                            previewAdapter.setEnableLoadMore(true);
                            previewList.clear();
                        }
                        if(previewBean!=null) {
                            addDatas(previewBean);
                            update();
                        }
                        if(previewList==null||previewList.size()==0) {
                            stateLayout.showEmptyView();
                        }else {
                            stateLayout.showContentView();
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        // On a failed load-more, pageIndex is stepped back so the retry asks for
                        // the same page: from 2 back to 1, and the next attempt requests 2 again.
                        // On a failed refresh, the error view is shown, and its action reloads.
                        if(mold==1){
                            Toast.makeText(getContext(),"数据加载失败",Toast.LENGTH_LONG).show();
                            previewAdapter.loadMoreFail();
                            swipeLayout.setEnabled(true);
                            pageIndex--;
                        } else {
                            swipeLayout.setRefreshing(false);
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onSuccess(PreviewBean previewBean, Call call, Response response) {
                        // Same handling as the cache path, so fresh network data and cached data
                        // update the list identically.
                        if(mold==1){
                            previewAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        }else {
                            swipeLayout.setRefreshing(false);
                            previewAdapter.setEnableLoadMore(true);
                            previewList.clear();
                        }
                        if(previewBean!=null) {
                            addDatas(previewBean);
                            update();
                        }
                        if(previewList==null||previewList.size()==0) {
                            stateLayout.showEmptyView();
                        }else {
                            stateLayout.showContentView();
                        }
                    }
                });
    }
    /**
     * Appends only; any clearing is done by the caller. Each date group becomes one header row
     * carrying the date and weekday text, followed by a new non-header row copied from each of its
     * items.
     */
    private void addDatas(PreviewBean previewBean){
        for (PreviewListBean previewListBean: previewBean.getData()) {
            PreviewListItemBean previewlistBean = new PreviewListItemBean(true,"");
            previewlistBean.setDate(previewListBean.getDate());
            previewlistBean.setWeek(getWeekStr(previewListBean.getWeek()));
            previewList.add(previewlistBean);
            for (PreviewListItemBean previewListItemBean : previewListBean.getData()) {
                PreviewListItemBean previewItemBean = new PreviewListItemBean(false, "");
                previewItemBean.setId(previewListItemBean.getId());
                previewItemBean.setLessonName(previewListItemBean.getLessonName());
                previewItemBean.setFinish(previewListItemBean.getFinish());
                previewItemBean.setEndTime(previewListItemBean.getEndTime());
                previewItemBean.setName(previewListItemBean.getName());
                previewList.add(previewItemBean);
            }
        }
        // This page total is what onLoadMoreRequested compares pageIndex against.
        count= previewBean.getPageCount();                                  //一共能返回多少页
    }
    private void update(){
        // Passes the same list reference back to the adapter, so the adapter picks up the new
        // rows.
        previewAdapter.setNewData(previewList);
    }

    /**
     * Does nothing before the first lazy load, since that load will fetch anyway; the null check
     * covers calls made before the views exist.
     */
    public void udapteUI() {
        if (!isFirst) {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }
    /**
     * Only stores the value; it is sent, and used in the cache key, from the next request on.
     */
    public void setLessonId(String lessonId){
        this.lessonId = lessonId;
    }
    /**
     * Uses java.util.Calendar's DAY_OF_WEEK numbering, where 1 is Sunday: 4 gives 星期三, and values
     * outside 1 to 7 give an empty string.
     */
    public static String getWeekStr(int day){
        String dayStr="";
        switch (day){
            case 1:dayStr="星期日";break;
            case 2:dayStr="星期一";break;
            case 3:dayStr="星期二";break;
            case 4:dayStr="星期三";break;
            case 5:dayStr="星期四";break;
            case 6:dayStr="星期五";break;
            case 7:dayStr="星期六";break;
        }
        return dayStr;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment so their callbacks don't update views after
        // it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
