/*
 * Searches a paged list of preview tasks by name within the subject type passed in the "type"
 * extra, and shows the hits in a RecyclerView as rows grouped under date headers. The search
 * button runs searchData for page 1. Pull-to-refresh reloads page 1 through initData(0) and
 * replaces the rows, while load-more advances pageIndex and appends through initData(1). All paths
 * share previewList (also the adapter's backing list), pageIndex, count and the last searchStr, so
 * a refresh or next page reuses the term from the last search. A CODE result from the detail
 * screen triggers a refresh and makes this screen return CODE to its own caller when it closes.
 */
package cn.com.melvonex.ebook.module.preview;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.PreviewBean;
import cn.com.melvonex.ebook.bean.PreviewListBean;
import cn.com.melvonex.ebook.bean.PreviewListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.DialogCallback;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.adapter.DividerDecoration;
import cn.com.melvonex.ebook.module.preview.adapter.PreviewAdapter;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own click, load-more and refresh listener, so the adapter and swipe layout call
 * straight back into the paging methods below.
 */
public class PreviewSearchActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener,SwipeRefreshLayout.OnRefreshListener {

    private FrameLayout app_common_back;
    private ImageView preview_search;
    private Account account;
    private String cacheKey;
    private EditText app_search_edittext;
    /**
     * Used only when opening the detail screen for unfinished items.
     */
    public final int REQCODE = 100;//requestCode，请求码
    /**
     * Checked against results from the detail screen, and also set as this screen's own result
     * when isNeedUpdate is true.
     */
    public final int CODE = 1000;//resultCode，返回码
    /**
     * Flat rows of headers and items; the adapter holds this same instance, so clicks index it by
     * adapter position.
     */
    private List<PreviewListItemBean> previewList = new ArrayList<>();
    /**
     * Rows requested per page.
     */
    private final int pageSize = 7;
    private int pageIndex = 1;
    /**
     * Page count from the last response; starting at 1 means a load-more before any response finds
     * no further page.
     */
    private int count = 1;
    private boolean mLoadMoreEndGone = false;
    private String subject_type;
    private String searchStr;
    /**
     * Set once a detail screen reported a change, so the caller gets CODE on exit.
     */
    private boolean isNeedUpdate = false;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private PreviewAdapter mAdapter;
    private StateLayout stateLayout;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.perview_search);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        preview_search = (ImageView) findViewById(R.id.preview_search);
        app_search_edittext = (EditText) findViewById(R.id.app_search_edittext);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
    }

    @Override
    protected void setListener() {
        preview_search.setOnClickListener(this);
        app_common_back.setOnClickListener(this);
        // The error view's retry runs a fresh search from page 1, not a repeat of the failed
        // refresh or page load.
        stateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLoading();
            }
        });
        app_search_edittext.addTextChangedListener(watcher);
    }

    @Override
    protected void init() {
        // The account's user id goes into every cache key below, so this must run before any
        // request.
        account = AccountUtils.getInstance().getLoginAccount();
        // A type of "-1" is sent as an empty lessonId in both requests.
        subject_type = getIntent().getStringExtra("type");
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(this));
        mAdapter = new PreviewAdapter(R.layout.preview_item_contact, R.layout.preview_contact_header, previewList, 0);
        mAdapter.setOnLoadMoreListener(this);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // previewList and the adapter share one list, so the position maps straight to a
                // row.
                PreviewListItemBean previewListItemBean = previewList.get(position);
                // Header rows carry only a date and weekday and do nothing on click.
                if (!previewListItemBean.isHeader()) {
                    // Unfinished items (finish 0) open the detail screen for a result, so a change
                    // there can refresh this list; any other finish value opens the completed view
                    // with no result.
                    if (previewListItemBean.getFinish() == 0) {
                        Intent intent = new Intent(PreviewSearchActivity.this, PreviewDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", previewListItemBean.getId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQCODE);
                    } else {
                        Intent intent = new Intent(PreviewSearchActivity.this, PreviewCompleteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", previewListItemBean.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Starts on the empty view; nothing is requested until the user searches.
        stateLayout.showEmptyView();
    }

    private TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Only the search icon reacts to typing: empty or non-empty text picks between the two
            // drawables.
            if (TextUtils.isEmpty(s)) {
                preview_search.setImageResource(R.drawable.switch_school_img_unselector);
            } else {
                preview_search.setImageResource(R.drawable.switch_school_img_selector);
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == app_common_back.getId()) {
            // Drops any request still tagged with this activity, so its callback cannot touch the
            // views after finish.
            OkGo.getInstance().cancelTag(this);
            if (isNeedUpdate) {
                setResult(CODE);
            }
            finish();
        } else if (v.getId() == preview_search.getId()) {
            // The check trims whitespace, but searchData reads the untrimmed text, so the term is
            // sent exactly as typed.
            if (TextUtils.isEmpty(app_search_edittext.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                getDatas(0);
            }
        }
    }

    //网络请求失败后点击错误界面刷新
    private void errorLoading() {
        getDatas(0);
    }

    @Override
    public void onRefresh() {
        mAdapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        getDatas(1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh stays off until the page load succeeds, fails or shows the end, so the two
        // cannot run together.
        swipeLayout.setEnabled(false);
        // Example: with count 3 and pageIndex 1, pageIndex becomes 2 and page 2 is appended; at
        // pageIndex 3 the else branch runs.
        if (count > pageIndex) {
            pageIndex++;
            // Cancels in-flight requests so an earlier refresh cannot clear the list after this
            // page is appended.
            OkGo.getInstance().cancelTag(this);
            initData(1);
        } else {
            // With no more pages, the end marker is shown after one second and swipe refresh is
            // turned back on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd(mLoadMoreEndGone);
                    swipeLayout.setEnabled(true);
                }
            }, 1000);
        }
    }

    //获取数据
    private void getDatas(int key) {
        // Both keys start from page 1; a key other than 0 or 1 only resets the page.
        setRefresh();
        // Key 1 reloads with the last search term; key 0 reads a new term from the edit text.
        if (key == 1) {
            initData(0);
        } else if (key == 0) {
            searchData();
        }
    }

    //重置页码
    private void setRefresh() {
        pageIndex = 1;
    }

    /**
     * mold 1 appends the next page for load-more; any other value treats the response as a full
     * reload and clears the list first.
     */
    private void initData(final int mold) {
        // Joins path, "?", pageSize, pageIndex, type, term, user id and a trailing 1 with no
        // separators; e.g. pageSize 7, page 2, type "5", term "abc", user "u1" give the path
        // followed by "?725abcu11".
        cacheKey = HttpAPI.getInstance().PREVIEW_LIST + "?" + pageSize + pageIndex + subject_type + searchStr + account.getUserId() + 1;
        // If the network request fails, the response stored under this key is read instead and
        // arrives through onCacheSuccess.
        OkGo.<PreviewBean>get(HttpAPI.getInstance().getPREVIEW_LIST())
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(cacheKey)
                .params("typeId", 1)
                .params("pageSize", pageSize+"")
                .params("pageIndex", pageIndex + "")
                .params("lessonId", subject_type.equals("-1")?"":subject_type)
                .params("name",searchStr)
                .params("status", 2)
                .params("isAppLogon", true)
                .execute(new JsonCallback<PreviewBean>(PreviewBean.class) {
                    @Override
                    public void onSuccess(PreviewBean previewBean, Call call, Response response) {
                        if (mold == 1) {
                            // Ends the adapter's loading state and re-enables swipe refresh,
                            // undoing what onLoadMoreRequested turned off.
                            mAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        } else {
                            swipeLayout.setRefreshing(false);//设置下拉刷新为false
                            // Only a full reload clears; a page load keeps the earlier rows and
                            // appends.
                            previewList.clear();//清除原有数据
                        }
                        if (previewBean != null) {
                            addDatas(previewBean);
                            update();
                        }
                        // With a null body nothing is added, so a reload that returns nothing
                        // shows the empty view.
                        if (previewList == null || previewList.size() == 0) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showContentView();
                        }
                    }

                    // Same handling as onSuccess, for a response read from the cache.
                    @Override
                    public void onCacheSuccess(PreviewBean previewBean, Call call) {
                        if (mold == 1) {
                            mAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        } else {
                            swipeLayout.setRefreshing(false);//设置下拉刷新为false
                            previewList.clear();//清除原有数据
                        }
                        if (previewBean != null) {
                            addDatas(previewBean);
                            update();
                        }
                        if (previewList == null || previewList.size() == 0) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showContentView();
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        // pageIndex steps back so the next load-more asks for the same page again;
                        // e.g. a failed page 3 leaves pageIndex 2.
                        if (mold == 1) {
                            Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
                            mAdapter.loadMoreFail();
                            swipeLayout.setEnabled(true);
                            pageIndex--;
                        } else {
                            // A failed reload leaves the old rows in the list under the error
                            // view, whose retry runs a new search.
                            swipeLayout.setRefreshing(false);
                            stateLayout.showErrorView();
                        }
                    }
                });
    }

    private void update() {
        // Hands the adapter the list it already holds so it redraws, stops the spinner and turns
        // load-more back on after onRefresh switched it off.
        mAdapter.setNewData(previewList);
        swipeLayout.setRefreshing(false);
        mAdapter.setEnableLoadMore(true);
    }

    public void searchData() {
        // Saved so later refreshes and page loads send the same name.
        searchStr = app_search_edittext.getText().toString();
        // Cancels any pending refresh or page load so its callback cannot append to or clear the
        // new results.
        OkGo.getInstance().cancelTag(this);
        // Re-enables swipe refresh in case a cancelled load-more had turned it off.
        swipeLayout.setEnabled(true);
        cacheKey = HttpAPI.getInstance().PREVIEW_LIST + "?" + pageSize + pageIndex + subject_type + searchStr + account.getUserId() + 1;
        // Unlike initData, this sends pageSize and pageIndex as numbers and omits isAppLogon, but
        // builds the same cache key, so both share cached pages.
        OkGo.<PreviewBean>get(HttpAPI.getInstance().getPREVIEW_LIST())
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(cacheKey)
                .tag(this)
                .params("typeId", 1)
                .params("pageSize", pageSize)
                .params("pageIndex", pageIndex)
                .params("lessonId", subject_type.equals("-1")?"":subject_type)
                .params("name",searchStr)
                .params("status", 2)
                .execute(new DialogCallback<PreviewBean>(this, PreviewBean.class) {
                    @Override
                    public void onSuccess(PreviewBean previewBean, Call call, Response response) {
                        // A zero record count shows the empty view but leaves previewList and the
                        // adapter as they were.
                        if (previewBean == null || previewBean.getRecordCount() == 0) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showContentView();
                            // Each search replaces the rows with the first page of results.
                            previewList.clear();
                            addDatas(previewBean);
                            update();
                        }
                    }

                    @Override
                    public void onCacheSuccess(PreviewBean previewBean, Call call) {
                        if (previewBean == null || previewBean.getRecordCount() == 0) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showContentView();
                            previewList.clear();
                            addDatas(previewBean);
                            update();
                        }
                    }

                    // Shows the error view; rows from an earlier search stay in the list.
                    @Override
                    public void onCacheError(Call call, Exception e) {
                        stateLayout.showErrorView();
                    }

                });
    }

    private void addDatas(PreviewBean previewBean) {
        // Each day group becomes one header row followed by one row per entry; e.g. two days with
        // 3 and 2 entries add 7 rows.
        for (PreviewListBean previewListBean : previewBean.getData()) {
            // Fresh beans are built, so only the copied fields reach the adapter.
            PreviewListItemBean previewlistBean = new PreviewListItemBean(true, "");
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
        // Updated after every page, so load-more stops once pageIndex reaches this value.
        count = previewBean.getPageCount();
    }

    /**
     * Maps 1 to 7 onto Sunday to Saturday (1 is Sunday, as in the list pages).
     */
    public static String getWeekStr(int day) {
        String str = "";
        // Shifts so Monday is case 1: day 1 becomes 7, day 2 becomes 1, day 7 becomes 6; a day of
        // 0 becomes -1, matches no case and gives an empty string.
        switch (day == 1 ? 7 : day - 1) {
            case 1:
                str = "星期一";
                break;
            case 2:
                str = "星期二";
                break;
            case 3:
                str = "星期三";
                break;
            case 4:
                str = "星期四";
                break;
            case 5:
                str = "星期五";
                break;
            case 6:
                str = "星期六";
                break;
            case 7:
                str = "星期日";
                break;
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as the cancel code from a plain back, changes nothing.
        if (resultCode == CODE) {
            // Shows the spinner by hand because onRefresh is called directly, not from a swipe.
            swipeLayout.setRefreshing(true);
            isNeedUpdate = true;
            onRefresh();
        }
    }
    @Override
    public void onBackPressed() {
        // Passes back CODE like the back button in onClick does, but does not cancel pending
        // requests.
        if (isNeedUpdate) {
            setResult(CODE);
        }
        super.onBackPressed();
    }
}
