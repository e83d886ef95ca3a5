/*
 * Searches review records by name and shows them in a list grouped by date, with pull-to-refresh
 * and paging. The search button and the error-view retry run searchData from page 1 and save the
 * typed text into searchStr. Pull-to-refresh and load-more go through initData, which reuses that
 * saved text, so later pages follow the last submitted search rather than whatever is in the edit
 * box now. Both request paths flatten the response into reviewList through addDatas and record the
 * page count in count for the load-more check. When a detail screen returns CODE, this screen
 * refreshes and later returns CODE to its own caller.
 */
package cn.com.melvonex.ebook.module.review;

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
import cn.com.melvonex.ebook.bean.ReviewBean;
import cn.com.melvonex.ebook.bean.ReviewListBean;
import cn.com.melvonex.ebook.bean.ReviewListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.DialogCallback;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.adapter.DividerDecoration;
import cn.com.melvonex.ebook.module.review.adapter.ReviewTutorAdapter;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ReviewTutorSearchActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code used only when opening an unfinished record's detail screen with
     * startActivityForResult.
     */
    public final int REQCODE = 100;
    /**
     * Result code with two roles: a detail screen returning it triggers a refresh here, and this
     * screen returns it on exit once such a refresh has happened.
     */
    public final int CODE = 1000;

    private FrameLayout app_common_back;
    private ImageView review_tutor_search;
    private EditText app_search_edittext;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private StateLayout stateLayout;

    /**
     * Flat list the adapter shows, mixing one header row per date with the record rows under it.
     * Page-1 responses clear it first; load-more responses append to it.
     */
    private List<ReviewListItemBean> reviewList = new ArrayList<>();

    private ReviewTutorAdapter mAdapter;

    private Account account;

    /**
     * Sent as the page size and also built into the cache key.
     */
    private final int pageSize = 7;
    /**
     * Page index starts at 1. Every refresh or search resets it to 1 through setRefresh.
     */
    private int pageIndex = 1;
    /**
     * Total page count from the last parsed response. Its starting value of 1 means a load-more
     * request before any response finds no further page.
     */
    private int count = 1;
    /**
     * searchStr is assigned only in searchData, so refresh and load-more keep sending the last
     * submitted text.
     */
    private String searchStr, cacheKey;

    /**
     * Passed unchanged to the adapter constructor.
     */
    private int type = 0;
    private String subject_type;//辅导老师课程id

    /**
     * Passed to loadMoreEnd when no further page exists.
     */
    private boolean mLoadMoreEndGone = false;
    /**
     * Set once a detail screen returns CODE and never cleared, so exiting by either path reports
     * CODE.
     */
    private boolean isNeedUpdate = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.review_tutor_search);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        review_tutor_search = (ImageView) findViewById(R.id.review_tutor_search);
        app_search_edittext = (EditText) findViewById(R.id.app_search_edittext);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
    }

    @Override
    protected void setListener() {
        review_tutor_search.setOnClickListener(this);
        app_common_back.setOnClickListener(this);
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
        // A lesson extra of "-1" means no lesson filter; both requests then send an empty
        // lessonId.
        subject_type = getIntent().getStringExtra("lesson");
        account = AccountUtils.getInstance().getLoginAccount();
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(ReviewTutorSearchActivity.this));
        mAdapter = new ReviewTutorAdapter(R.layout.review_totur_item_contact, R.layout.review_totur_contact_header, reviewList, type);
        mAdapter.setOnLoadMoreListener(this);
        // The position indexes reviewList directly, which matches the adapter because update hands
        // it that same list. Header rows ignore clicks. Records with finish 0 open for a result so
        // they can trigger a refresh; any other value opens the completed view without a result.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                ReviewListItemBean reviewListItemBean = reviewList.get(position);
                if (!reviewListItemBean.isHeader()) {
                    if (reviewListItemBean.getFinish() == 0) {
                        Intent intent = new Intent(ReviewTutorSearchActivity.this, ReviewDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", reviewListItemBean.getId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQCODE);
                    } else {
                        Intent intent = new Intent(ReviewTutorSearchActivity.this, ReviewCompleteDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", reviewListItemBean.getId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        // No request runs at startup; the empty view stays until the first search.
        stateLayout.showEmptyView();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == app_common_back.getId()) {
            // Cancels requests tagged with this activity so their callbacks do not arrive after
            // finish.
            OkGo.getInstance().cancelTag(this);
            if (isNeedUpdate) {
                setResult(CODE);
            }
            finish();
        } else if (v.getId() == review_tutor_search.getId()) {
            // The trim blocks input made only of spaces, but searchData still sends the untrimmed
            // text.
            if (TextUtils.isEmpty(app_search_edittext.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
            } else {
                getDatas(0);
            }

        }
    }

    private void errorLoading() {
        // Retrying reruns the search from page 1, reading the edit box again.
        getDatas(0);
    }

    @Override
    public void onRefresh() {
        // Load-more stays off during a refresh. The update method or initData's error branch turns
        // it back on.
        mAdapter.setEnableLoadMore(false);
        getDatas(1);
    }


    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is off while a page loads. Every callback branch of initData with mold
        // 1, and the delayed end branch below, turn it back on.
        swipeLayout.setEnabled(false);
        // Example: with count 3 and pageIndex 1, page 2 is requested. Once pageIndex reaches 3,
        // the else branch marks the end. Pending requests are cancelled first so only this page's
        // response arrives.
        if (count > pageIndex) {
            pageIndex += 1;
            OkGo.getInstance().cancelTag(this);
            initData(1);
        } else {
            // Waits one second before showing the end-of-list footer and turning pull-to-refresh
            // back on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd(mLoadMoreEndGone);
                    swipeLayout.setEnabled(true);
                }
            }, 1000);
        }
    }


    /**
     * 根据key获取不同的数据
     *
     * @param key 0：搜索界面刷新或第一次加载 1：刷新
     */
    private void getDatas(int key) {
        // Resetting first means both a refresh and a search always start again from page 1.
        setRefresh();
        if (key == 1) {
            initData(0);
        } else if (key == 0) {
            searchData();
        }
    }

    private void setRefresh() {
        pageIndex = 1;
    }

    /**
     * @param mold 1：加载更多 其他：刷新
     */
    private void initData(final int mold) {
        // The key joins its values with no separators. For example, pageSize 7, pageIndex 2,
        // lesson "5", search "ab" and user "u1" give PREVIEW_LIST + "?725abu123". With
        // REQUEST_FAILED_READ_CACHE the network is tried first, and the onCache callbacks run only
        // when that request fails.
        cacheKey = HttpAPI.getInstance().PREVIEW_LIST + "?" + pageSize + pageIndex + subject_type + searchStr + account.getUserId() + "23";
        OkGo.get(HttpAPI.getInstance().getPREVIEW_LIST())
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(cacheKey)
                .params("typeId", 23)
                .params("pageSize", "" + pageSize)
                .params("pageIndex", "" + pageIndex)
                .params("lessonId", subject_type.equals("-1") ? "" : subject_type)
                .params("name", searchStr)
                .params("status", 2)
                .execute(new JsonCallback<ReviewBean>(ReviewBean.class) {
                    @Override
                    public void onCacheSuccess(ReviewBean reviewBean, Call call) {
                        if (mold == 1) {
                            mAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);

                        } else {
                            // A page-1 response replaces the list; a load-more response appends to
                            // it.
                            reviewList.clear();
                        }
                        if (reviewBean != null) {
                            addDatas(reviewBean);
                            update();
                        }
                        if (reviewList == null || reviewList.size() == 0) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showContentView();
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        if (mold == 1) {
                            Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
                            mAdapter.loadMoreFail();
                            swipeLayout.setEnabled(true);
                            // Undoes the increment from onLoadMoreRequested so the next load-more
                            // asks for the same page again.
                            pageIndex--;
                        } else {
                            swipeLayout.setRefreshing(false);
                            mAdapter.setEnableLoadMore(true);
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onSuccess(ReviewBean reviewBean, Call call, Response response) {
                        if (mold == 1) {
                            mAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);

                        } else {
                            reviewList.clear();
                        }
                        if (reviewBean != null) {
                            addDatas(reviewBean);
                            update();
                        }
                        if (reviewList == null || reviewList.size() == 0) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showContentView();
                        }

                    }
                });
    }

    /**
     * Passes the same reviewList object to the adapter, stops the refresh spinner and turns
     * load-more back on.
     */
    private void update() {
        mAdapter.setNewData(reviewList);
        swipeLayout.setRefreshing(false);
        mAdapter.setEnableLoadMore(true);
    }

    /**
     * 进行搜索
     */
    public void searchData() {
        searchStr = app_search_edittext.getText().toString();
        // Cancels any request still in flight so an older response cannot overwrite these results.
        OkGo.getInstance().cancelTag(this);
        // Turns pull-to-refresh back on in case a load-more, cancelled on the line above, had
        // turned it off.
        swipeLayout.setEnabled(true);
        cacheKey = HttpAPI.getInstance().PREVIEW_LIST + "?" + pageSize + pageIndex + subject_type + searchStr + account.getUserId() + "23";
        OkGo.get(HttpAPI.getInstance().getPREVIEW_LIST())
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(cacheKey)
                .tag(this)
                .params("typeId", 23)
                .params("pageSize", pageSize)
                .params("pageIndex", pageIndex)
                .params("lessonId", subject_type.equals("-1") ? "" : subject_type)
                .params("name", searchStr)
                .params("status", 2)
                .execute(new DialogCallback<ReviewBean>(ReviewTutorSearchActivity.this, ReviewBean.class) {
                    @Override
                    public void onCacheSuccess(ReviewBean reviewBean, Call call) {
                        // A null response or a record count of 0 only switches to the empty view;
                        // reviewList is left as it was.
                        if (reviewBean != null && reviewBean.getRecordCount() != 0) {
                            stateLayout.showContentView();
                            reviewList.clear();
                            addDatas(reviewBean);
                            update();
                        } else {
                            stateLayout.showEmptyView();
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        stateLayout.showErrorView();
                    }

                    @Override
                    public void onSuccess(ReviewBean reviewBean, Call call, Response response) {
                        if (reviewBean != null && reviewBean.getRecordCount() != 0) {
                            stateLayout.showContentView();
                            reviewList.clear();
                            addDatas(reviewBean);
                            update();
                        } else {
                            stateLayout.showEmptyView();
                        }
                    }
                });

    }

    /**
     * 将数据转换成adapter需要的格式
     *
     * @param reviewBean 服务器返回的数据
     */
    private void addDatas(ReviewBean reviewBean) {
        // Flattens the date groups into rows. For example, groups holding 3 and 1 records give 6
        // rows: a header, 3 records, a header, 1 record. Only id, lessonName, finish, endTime and
        // name are copied. Rows are appended, so callers clear the list first for page 1.
        for (ReviewListBean reviewListBean : reviewBean.getData()) {
            ReviewListItemBean reviewlistBean = new ReviewListItemBean(true, "");
            reviewlistBean.setDate(reviewListBean.getDate());
            reviewlistBean.setWeek(getWeekStr(reviewListBean.getWeek()));
            reviewList.add(reviewlistBean);

            for (ReviewListItemBean reviewListItemBean : reviewListBean.getData()) {
                ReviewListItemBean reviewItemBean = new ReviewListItemBean(false, "");
                reviewItemBean.setId(reviewListItemBean.getId());
                reviewItemBean.setLessonName(reviewListItemBean.getLessonName());
                reviewItemBean.setFinish(reviewListItemBean.getFinish());
                reviewItemBean.setEndTime(reviewListItemBean.getEndTime());
                reviewItemBean.setName(reviewListItemBean.getName());
                reviewList.add(reviewItemBean);
            }
        }
        // Taken from this response; onLoadMoreRequested compares it with pageIndex.
        count = reviewBean.getPageCount();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code.
        if (resultCode == CODE) {
            swipeLayout.setRefreshing(true);
            isNeedUpdate = true;
            onRefresh();
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Swaps the search icon between its empty and non-empty drawables. No trim is done
            // here, so text made only of spaces shows the active icon even though the search
            // button rejects it.
            if (TextUtils.isEmpty(s)) {
                review_tutor_search.setImageResource(R.drawable.switch_school_img_unselector);
            } else {
                review_tutor_search.setImageResource(R.drawable.switch_school_img_selector);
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
    public void onBackPressed() {
        // Lets the previous screen know the list changed while this screen was open.
        if (isNeedUpdate) {
            setResult(CODE);
        }
        super.onBackPressed();
    }

    /**
     * 1 to 7 map to Sunday through Saturday (1 is Sunday, as in the list pages).
     */
    public static String getWeekStr(int day) {
        String str = "";
        // Shifts the day so Monday becomes 1. Day 2 gives 1, "星期一", and day 1 gives 7, "星期日". A
        // day of 0 gives -1, which matches no case, so the empty string is returned.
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
}
