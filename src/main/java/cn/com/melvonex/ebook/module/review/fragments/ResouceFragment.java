/*
 * Shows a paged, pull-to-refresh list of review resources for one lesson and lets the user open,
 * download or delete each file. Loading is lazy: setUserVisibleHint and onActivityCreated both
 * call lazyLoad, which starts the first onRefresh only once the view is prepared and the fragment
 * is visible. initData fetches one page through OkGo, gives each item a host name, marks items
 * already recorded by DownFileService as downloaded, and hands the shared mReviewResList to the
 * adapter. A tap starts a download or viewer activity, and onActivityResult or the delete dialog
 * then update the download flags of the row saved in inPostion.
 */
package cn.com.melvonex.ebook.module.review.fragments;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.ReviewResourceBean;
import cn.com.melvonex.ebook.bean.ReviewResourceItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.common.util.FileOpenUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TDownFile;
import cn.com.melvonex.ebook.db.service.impl.DownFileService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.adapter.DividerDecoration;
import cn.com.melvonex.ebook.module.review.ReviewImgDownActivity;
import cn.com.melvonex.ebook.module.review.ReviewResDownActivity;
import cn.com.melvonex.ebook.module.review.adapter.ReviewResAdapter;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ResouceFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the last visibility hint; lazyLoad needs it true together with isPrepared before the
     * first load.
     */
    protected boolean isVisible;

    private SwipeRefreshLayout mSwipeLayout;// 刷新
    private StateLayout mStateLayout;
    private RecyclerView mRecyclerView;// 列表
    private ReviewResAdapter mReviewResAdapter;
    /**
     * Rows of the page most recently returned by the server; makeHostName and judgeIsDown work on
     * it before it is appended to mReviewResList.
     */
    private List<ReviewResourceItemBean> resultData;
    /**
     * Backing list passed to the adapter; a refresh clears and refills it, a load-more appends to
     * it.
     */
    private List<ReviewResourceItemBean> mReviewResList;// 列表数据集合
    /**
     * 1-based page number sent with each request; setRefresh resets it to 1.
     */
    private int pageIndex;// 页数
    /**
     * Page count reported by the last response; onLoadMoreRequested stops paging once pageIndex
     * reaches it.
     */
    private int count;//总页数
    /**
     * Request code passed to startActivityForResult for both download activities.
     */
    private final int RESCODE = 1001;
    private Account mAccount;// 登录账号

    /**
     * Set at the end of onActivityCreated, once the adapter and listeners exist, so lazyLoad
     * cannot refresh views that are not wired yet.
     */
    private boolean isPrepared;
    private DownFileService downFileService;
    /**
     * Snapshot of the download records; it is re-queried after each delete, failed open or
     * activity result so the download checks compare against current records.
     */
    private ArrayList<TDownFile> downFiles;
    private Dialog deleteDialog;// 删除框

    /**
     * Position of the row last tapped or long-pressed; the delete dialog and onActivityResult act
     * on this row, so it must be set before either runs.
     */
    private int inPostion;
    /**
     * Kept so a later onCreateView returns the same inflated tree and initView runs only once.
     */
    private View rootView;
    /**
     * Makes the automatic refresh in lazyLoad happen just once; later refreshes come from the
     * swipe gesture, the error action or udapteUI.
     */
    private boolean isFirst = true;// 是否是首次进入页面
    private int pageSize = 10;// 每页数量
    /**
     * "-1" means no lesson filter: initData then sends an empty lessonId parameter.
     */
    private String lessonId = "-1";

    /**
     * Passed to loadMoreEnd once the last page has been reached.
     */
    private boolean mLoadMoreEndGone = false;// 是否隐藏没有更多全局变量


    /**
     * Becoming visible may start the first load through lazyLoad; the flag is kept for lazyLoad's
     * check.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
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
     * Visibility may arrive before onActivityCreated; in that case isPrepared is still false here
     * and the lazyLoad call at the end of onActivityCreated does the first load instead.
     */
    protected void lazyLoad() {
        //只有Fragment onCreateView好了
        //另外这里调用lazyLoad
        //对用户可见时才进行数据加载
        //只有第一次切换才进行刷新界面
        if (isPrepared && isVisible) {
            if (isFirst) {
                // The spinner is shown by hand because setRefreshing does not itself call the
                // refresh listener.
                mSwipeLayout.setRefreshing(true);
                onRefresh();
                isFirst = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.review_resource_fragment, container, false);
            initView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        mStateLayout = (StateLayout) view.findViewById(R.id.stateLayout);
        initListener();
    }

    public void initListener() {
        // The error view's retry reloads page 1 through the same path as a swipe.
        mStateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Download records and the login account are read once here; mAccount supplies the user id
        // for the cache key in initData.
        downFileService = DownFileService.getService(getActivity());// 获取下载服务
        downFiles = downFileService.queryAllFile();// 获取下载数据集合
        mAccount = AccountUtils.getInstance().getLoginAccount();// 获取登录账号
        mReviewResList = new ArrayList<>();
        resultData = new ArrayList<>();
        initDialog();
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        mReviewResAdapter = new ReviewResAdapter(mReviewResList);
        mReviewResAdapter.setOnLoadMoreListener(this);
        // Images go to ReviewImgDownActivity; any other suffix goes to ReviewResDownActivity
        // unless the row is downloaded and its file is present on disk, in which case the file is
        // opened directly.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The suffix is compared lowercased, so "JPG" and "jpg" both take the image branch
                // at the bottom; anything else, for example "pdf", is handled as a document.
                if (!mReviewResList.get(position).getSuffix().toLowerCase().equals("png") && !mReviewResList.get(position).getSuffix().toLowerCase().equals("jpg") && !mReviewResList.get(position).getSuffix().toLowerCase().equals("jpeg") && !mReviewResList.get(position).getSuffix().toLowerCase().equals("gif")) {
                    if (mReviewResList.get(position).getIsdown()) {
                        // 已经下载过的返回文件
                        String url = ENV.documentCache.getAbsolutePath() + File.separator + mReviewResList.get(position).getHostFileName();
                        final File file = new File(url);
                        if (file.exists()) {
                            // 有文件
                            FileOpenUtils.openFile(getContext(), file);
                        } else {
                            // 无文件，进行下载
                            inPostion = position;
                            // The row is marked downloaded but its file is gone, so the record is
                            // dropped and the row reset before a fresh download is started.
                            downFileService.deleteSubject(mReviewResList.get(position).getHostName());
                            downFiles = downFileService.queryAllFile();
                            mReviewResList.get(inPostion).setIsdown(false);// 标记为未下载
                            mReviewResAdapter.notifyDataSetChanged();
                            Intent intent = new Intent(getActivity(), ReviewResDownActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", (Serializable) mReviewResList.get(position));
                            intent.putExtras(bundle);
                            // Started from the host activity with RESCODE; onActivityResult relies
                            // on inPostion set above to know which row the result belongs to.
                            getActivity().startActivityForResult(intent, RESCODE);
                        }
                    } else {
                        inPostion = position;
                        Intent intent = new Intent(getActivity(), ReviewResDownActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", (Serializable) mReviewResList.get(position));
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, RESCODE);
                    }
                } else {
                    inPostion = position;
                    Intent intent = new Intent(getActivity(), ReviewImgDownActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", (Serializable) mReviewResList.get(position));
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, RESCODE);
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
                // Saved even when no dialog appears, so the dialog's submit acts on the last
                // pressed row.
                inPostion = position;
                // Delete is offered only for downloaded rows, and the isShowing check stops a
                // second show while the dialog is open.
                if (mReviewResList.get(position).getIsdown() && !deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
        });
        mRecyclerView.setAdapter(mReviewResAdapter);
        isPrepared = true;
        // Covers the case where the fragment became visible before this setup finished.
        lazyLoad();
    }

    /**
     * 刷新加载数据
     */
    @Override
    public void onRefresh() {
        // Load-more stays off until update or the refresh error path turns it back on, so a
        // later-page request does not run alongside the page-1 reload.
        mReviewResAdapter.setEnableLoadMore(false);// 刷新获取数据期间取消加载功能
        getDatas();
    }

    /**
     * 获取数据
     */
    public void getDatas() {
        // Always restarts at page 1; initData(0) then replaces the list instead of appending.
        setRefresh();
        initData(0);
    }

    private void setRefresh() {
        pageIndex = 1;
    }

    /**
     * 获取数据cache
     */
    private void initData(final int mold) {
        // The key joins page size, page index, lesson id and user id with no separators, for
        // example 10, 1, "-1" and user id 7 give "?101-17" after the endpoint, so the cached
        // response varies by page, lesson and user.
        String cacheKey = HttpAPI.getInstance().LIST_RESOURCE_GET + "?" + pageSize + pageIndex + lessonId + mAccount.getUserId();
        OkGo.get(HttpAPI.getInstance().getLIST_RESOURCE_GET())
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheTime(-1)
                .cacheKey(cacheKey)
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .params("lessonId", lessonId.equals("-1") ? "" : lessonId)
                .params("isAppLogon", true)
                .execute(new JsonCallback<ReviewResourceBean>(ReviewResourceBean.class) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onCacheSuccess(ReviewResourceBean reviewResourceBean, Call call) {
                        // mold 1 is a load-more: finish the footer and re-enable swiping, which
                        // onLoadMoreRequested turned off; mold 0 is a refresh: stop the spinner
                        // and clear the list so this page replaces it.
                        if (mold == 1) {
                            mReviewResAdapter.loadMoreComplete();
                            mSwipeLayout.setEnabled(true);
                        } else {
                            mSwipeLayout.setRefreshing(false);
                            mReviewResList.clear();
                        }
                        // Host names must be set before judgeIsDown, because that method matches
                        // them against the download records.
                        if (reviewResourceBean != null) {
                            count = reviewResourceBean.getPageCount();
                            resultData = reviewResourceBean.getData();
                            makeHostName();
                            judgeIsDown();
                            mReviewResList.addAll(resultData);
                            update();
                        }
                        // After a refresh with no rows the empty view shows; after a load-more the
                        // earlier rows remain, so content stays visible.
                        if (mReviewResList == null || mReviewResList.size() == 0) {
                            mStateLayout.showEmptyView();
                        } else
                            mStateLayout.showContentView();
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        // A failed load-more rolls the page index back so the next scroll retries
                        // the same page; a failed refresh shows the error view, whose action
                        // retries.
                        if (mold == 1) {
                            Toast.makeText(getContext(), "数据加载失败", Toast.LENGTH_LONG).show();
                            mReviewResAdapter.loadMoreFail();
                            mSwipeLayout.setEnabled(true);
                            // For example pageIndex went from 2 to 3 for this request; it returns
                            // to 2 and the next load-more asks for page 3 again.
                            pageIndex--;
                        } else {
                            mSwipeLayout.setRefreshing(false);
                            mReviewResAdapter.setEnableLoadMore(true);
                            mStateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onSuccess(ReviewResourceBean reviewResourceBean, Call call, Response response) {
                        if (mold == 1) {
                            mReviewResAdapter.loadMoreComplete();
                            mSwipeLayout.setEnabled(true);
                        } else {
                            mSwipeLayout.setRefreshing(false);
                            mReviewResList.clear();
                        }
                        // Same order as the cache path: host names first, then the download check,
                        // then the append.
                        if (reviewResourceBean != null) {
                            resultData = reviewResourceBean.getData();
                            count = reviewResourceBean.getPageCount();
                            makeHostName();
                            judgeIsDown();
                            mReviewResList.addAll(resultData);
                            update();
                        }
                        if (mReviewResList == null || mReviewResList.size() == 0) {
                            mStateLayout.showEmptyView();
                        } else
                            mStateLayout.showContentView();
                    }
                });
    }

    /**
     * 获取hostName
     */
    public void makeHostName() {
        for (int i = 0; i < resultData.size(); i++) {
            // The host name is FileUtils.generate applied to the id and file name joined together,
            // plus "." and the suffix; judgeIsDown, judgeFileIsDown and the delete dialog use it
            // as the key into the download records.
            resultData.get(i).setHostName(FileUtils.generate(resultData.get(i).getId() + resultData.get(i).getFileName()) + "." + resultData.get(i).getSuffix());
        }
    }

    /**
     * 是否下载
     */

    public void judgeIsDown() {
        // Only ever sets the flag to true, stopping at the first matching record; rows with no
        // match keep the flag they came with from the server data.
        if (downFiles != null && resultData != null) {
            for (int i = 0; i < resultData.size(); i++) {
                for (TDownFile downFile : downFiles) {
                    if (resultData.get(i).getHostName().equals(downFile.getHost_name())) {
                        resultData.get(i).setIsdown(true);
                        resultData.get(i).setHostFileName(downFile.getHost_filename());
                        break;
                    }
                }
            }
        }
    }

    private void update() {
        // The same list object is passed each time, so the adapter sees replaced and appended rows
        // alike.
        mReviewResAdapter.setNewData(mReviewResList);
        mSwipeLayout.setRefreshing(false);
        // Turns back on the load-more that onRefresh disabled.
        mReviewResAdapter.setEnableLoadMore(true);
    }

    /**
     * 分页
     */
    @Override
    public void onLoadMoreRequested() {
        // 上啦加载更多
        mSwipeLayout.setEnabled(false);
        // More pages remain while pageIndex is below count: with count 3, pageIndex 2 loads page
        // 3, and at pageIndex 3 the footer is marked finished.
        if (count > pageIndex) {
            pageIndex++;
            initData(1);
        } else {
            // The end footer appears after a one-second delay, and swiping is re-enabled because
            // this method disabled it above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mReviewResAdapter.loadMoreEnd(mLoadMoreEndGone);
                    mSwipeLayout.setEnabled(true);
                }
            }, 1000);
        }

    }

    /**
     * Reloads page 1 with the spinner shown; setLessonId only stores the id, and the new filter
     * takes effect on the next request such as this one.
     */
    public void udapteUI() {
        mSwipeLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * 设置lessId
     */
    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    /**
     * 长按框
     */
    public void initDialog() {
        // Built once; the same dialog serves every long press and reads inPostion when confirmed.
        if (deleteDialog == null) {
            deleteDialog = new Dialog(getActivity(), R.style.dialog);
            View view_custom = getActivity().getLayoutInflater().inflate(R.layout.review_resource_list_dialog, null);
            deleteDialog.setCancelable(true);
            deleteDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the file from disk, then the download record, then clears the row
                    // flag and re-queries so later checks see the removal.
                    String url = ENV.documentCache.getAbsolutePath() + File.separator + mReviewResList.get(inPostion).getHostFileName();
                    final File file = new File(url);
                    if (file.exists()) {
                        file.delete();
                    }
                    downFileService.deleteSubject(mReviewResList.get(inPostion).getHostName());
                    mReviewResList.get(inPostion).setIsdown(false);
                    mReviewResAdapter.notifyDataSetChanged();
                    downFiles = downFileService.queryAllFile();
                    deleteDialog.dismiss();
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1000) {
            //下载成功跳转回
            mReviewResList.get(inPostion).setIsdown(true);
            mReviewResAdapter.notifyDataSetChanged();
            downFiles = downFileService.queryAllFile();
            mReviewResList.get(inPostion).setHostFileName(data.getStringExtra("filename"));
        } else {
            // 其他结果，重新判断下载状态
            downFiles = downFileService.queryAllFile();
            judgeFileIsDown();
            mReviewResAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 判断当前文件是否下载
     */
    public void judgeFileIsDown() {
        // For each row, records are scanned until a host-name match marks it downloaded; each
        // non-matching record seen first sets the flag false, so a row with no match ends up not
        // downloaded, while with no records at all the flag is left as it was.
        if (mReviewResList != null) {
            for (int i = 0; i < mReviewResList.size(); i++) {
                for (TDownFile downFile : downFiles) {
                    if (mReviewResList.get(i).getHostName().equals(downFile.getHost_name())) {
                        mReviewResList.get(i).setIsdown(true);
                        mReviewResList.get(i).setHostFileName(downFile.getHost_filename());
                        break;
                    }
                    mReviewResList.get(i).setIsdown(false);
                }
            }
        }
    }

}
