/*
 * Lists one lesson's wrong-answer questions page by page, with pull-to-refresh and load-more.
 * onRefresh resets pageIndex to 1 and calls getData(true), which replaces datas.
 * onLoadMoreRequested advances pageIndex while it is below the server's pageCount and calls
 * getData(false), which appends. datas is the list the adapter shows, and wrongNum mirrors the
 * total in tv_count. Tapping a row opens WrongSetItemDetailActivity for a result; a
 * RESULTCODE_DELETE reply with the row's position either drops that row locally or reloads the
 * whole list.
 */
package cn.com.melvonex.ebook.module.review;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.ReviewWrongsetListItemBean;
import cn.com.melvonex.ebook.bean.ReviewWrongsetListResultBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.adapter.DividerDecoration;
import cn.com.melvonex.ebook.module.review.adapter.WrongListAdapter;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class WrongSetListActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Result code the detail screen returns after a successful delete. It is public so that screen
     * can use it.
     */
    public static final int RESULTCODE_DELETE = 2048;
    /**
     * Request code for the detail screen, 1024 in decimal.
     */
    private static final int REQUESTCODE_DELETE = 0x00000400;
    private FrameLayout app_common_back;
    private TextView app_common_title;
    private TextView tv_count;
    private StateLayout stateLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private List<ReviewWrongsetListItemBean> datas;
    private WrongListAdapter adapter;
    private Account account;
    //加载完全部数据时是否隐藏加载更多视图
    private boolean mLoadMoreEndGone = false;
    private String lessonId = "";
    private String lessonName = "";
    /**
     * Total shown in tv_count. It starts from the bundle, is replaced by the server's record
     * count, and is decremented on a local delete.
     */
    private int wrongNum;
    private int pageSize = 8;
    private int pageIndex = 1;
    /**
     * Taken from the last non-empty response and 0 until then, so a load-more before any data ends
     * at once because 0 > 1 is false.
     */
    private int pageCount;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.review_wrongsetlist_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        tv_count = (TextView) findViewById(R.id.tv_count);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry goes through getData(true), so a successful reply replaces the list
                // rather than appending.
                getData(true);
            }
        });
    }

    @Override
    protected void init() {
        account = AccountUtils.getInstance().getLoginAccount();
        // Without the bundle, lessonId and lessonName stay empty strings and the title is blank.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            lessonId = bundle.getString("lessonId");
            lessonName = bundle.getString("lessonName");
            wrongNum = bundle.getInt("wrongNum");
        }
        app_common_title.setText(lessonName);

        datas = new ArrayList<>();
        // The same list is later passed to setNewData, so changes made to datas are what the
        // adapter displays.
        adapter = new WrongListAdapter(this, datas, lessonId);
        adapter.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setAdapter(adapter);
        //首次进入列表，开始刷新
        swipeLayout.setRefreshing(true);
        // position indexes datas directly. It is passed on so the detail screen can number the
        // question and hand the index back on delete.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(WrongSetListActivity.this, WrongSetItemDetailActivity.class);
                intent.putExtra("item_detail", (Serializable) datas.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUESTCODE_DELETE);
            }
        });
        // setRefreshing(true) does not call the refresh listener, so the first load is started by
        // hand.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Load-more stays off until the refresh callbacks turn it back on.
        adapter.setEnableLoadMore(false);
        getDatas();
    }

    public void getDatas() {
        setRefresh();
        getData(true);
    }

    private void setRefresh() {
        pageIndex = 1;
    }

    @Override
    public void onLoadMoreRequested() {
        //加载更多期间禁用下拉刷新
        swipeLayout.setEnabled(false);
        // With pageCount 3 and pageIndex 2, the third page is requested. With pageIndex 3, the end
        // view appears after a one-second delay and refresh is enabled again.
        if (pageCount > pageIndex) {
            pageIndex++;
            // Cancels any request still running under this activity's tag, so an earlier reply
            // cannot arrive after the new page is requested.
            OkGo.getInstance().cancelTag(this);
            getData(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.loadMoreEnd(mLoadMoreEndGone);
                    swipeLayout.setEnabled(true);
                }
            }, 1000L);
        }
    }

    private void getData(final boolean isRefresh) {
        // The key joins endpoint, lesson id, page size, page index and user id. For example,
        // lesson "12", size 8 and page 2 add "1282" followed by the user id.
        String cacheKey = HttpAPI.getInstance().REVIEW_WRONGSET_LIST + lessonId + pageSize + pageIndex + account.getUserId();
        // REQUEST_FAILED_READ_CACHE tries the network first and falls back to the copy stored
        // under cacheKey if the request fails. The cache callbacks below handle that fallback.
        OkGo.<ReviewWrongsetListResultBean>get(HttpAPI.getInstance().getREVIEW_WRONGSET_LIST())
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(cacheKey)
                .params("lessonId", lessonId)
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .params("isAppLogon", true)
                .tag(this)
                .execute(new JsonCallback<ReviewWrongsetListResultBean>(ReviewWrongsetListResultBean.class) {
                    // A cached reply after a failed request is handled exactly like onSuccess.
                    @Override
                    public void onCacheSuccess(ReviewWrongsetListResultBean reviewWrongsetListResultBean, Call call) {
                        if (!isRefresh) {
                            adapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        } else {
                            swipeLayout.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        }
                        // A missing or empty page on refresh shows the empty view with a count of
                        // 0. On load-more it only shows a toast and keeps the rows already loaded.
                        if (reviewWrongsetListResultBean != null && (reviewWrongsetListResultBean.getData() != null && reviewWrongsetListResultBean.getData().size() > 0)) {
                            tv_count.setText("共" + reviewWrongsetListResultBean.getRecordCount() + "题");
                            wrongNum = reviewWrongsetListResultBean.getRecordCount();
                            pageCount = reviewWrongsetListResultBean.getPageCount();
                            stateLayout.showContentView();
                            if (isRefresh) {
                                datas.clear();
                                datas.addAll(reviewWrongsetListResultBean.getData());
                                adapter.setNewData(datas);
                            } else {
                                datas.addAll(reviewWrongsetListResultBean.getData());
                                adapter.setNewData(datas);
                            }
                        } else {
                            if (!isRefresh) {
                                Toast.makeText(WrongSetListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                            } else {
                                tv_count.setText("共0题");
                                wrongNum = 0;
                                stateLayout.showEmptyView();
                            }
                        }
                    }

                    // Neither the network nor the cache produced data.
                    @Override
                    public void onCacheError(Call call, Exception e) {
                        if (!isRefresh) {
                            Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show();
                            adapter.loadMoreFail();
                            swipeLayout.setEnabled(true);
                            // Undoes the increment from onLoadMoreRequested, so the next load-more
                            // asks for the same page again.
                            pageIndex--;
                        } else {
                            adapter.setEnableLoadMore(true);
                            swipeLayout.setRefreshing(false);
                            stateLayout.showErrorView();
                        }
                    }

                    // Network reply: a refresh clears datas and refills it, and a load-more
                    // appends. pageCount and the total change only when the page has rows.
                    @Override
                    public void onSuccess(ReviewWrongsetListResultBean reviewWrongsetListResultBean, Call call, Response response) {
                        if (!isRefresh) {
                            adapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        } else {
                            swipeLayout.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        }
                        if (reviewWrongsetListResultBean != null && (reviewWrongsetListResultBean.getData() != null && reviewWrongsetListResultBean.getData().size() > 0)) {
                            tv_count.setText("共" + reviewWrongsetListResultBean.getRecordCount() + "题");
                            wrongNum = reviewWrongsetListResultBean.getRecordCount();
                            pageCount = reviewWrongsetListResultBean.getPageCount();
                            stateLayout.showContentView();
                            if (isRefresh) {
                                datas.clear();
                                datas.addAll(reviewWrongsetListResultBean.getData());
                                adapter.setNewData(datas);
                            } else {
                                datas.addAll(reviewWrongsetListResultBean.getData());
                                adapter.setNewData(datas);
                            }
                        } else {
                            if (!isRefresh) {
                                Toast.makeText(WrongSetListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                            } else {
                                tv_count.setText("共0题");
                                wrongNum = 0;
                                stateLayout.showEmptyView();
                            }
                        }
                    }
                });
    }

    /**
     * Applies a delete reported by the detail screen and ignores a missing or out-of-range
     * position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_DELETE && resultCode == RESULTCODE_DELETE) {
            if (data != null) {
                int position = data.getIntExtra("position", -1);
                if (position != -1 && (datas != null && datas.size() > position)) {
                    // Example: 16 rows loaded, pageCount 2, pageIndex 2, so the row is removed
                    // locally and the total drops by one. With pageCount 3 instead, the list
                    // reloads from page 1.
                    if (datas.size() < 5 || pageCount > pageIndex) {   //如果列表只剩最后4条以内或还有未加载的页，直接重新加载
                        getDatas();
                    } else {
                        wrongNum--;
                        tv_count.setText("共" + wrongNum + "题");
                        datas.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so their callbacks do not update views after
        // it is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
