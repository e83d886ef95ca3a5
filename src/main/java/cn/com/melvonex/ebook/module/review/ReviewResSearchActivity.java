/*
 * Lets the user search review resources by text or by file type, shows the results in a paged,
 * pull-to-refresh list, and opens, downloads or deletes the chosen file. A text search or a type
 * pick resets to page 1 and calls searchData, pull-to-refresh reloads page 1 through initData, and
 * load-more fetches later pages while the page count from the server allows. When a request fails,
 * the list falls back to locally recorded downloaded files queried through DownFileService. Each
 * server item gets a host name that is matched against the downloaded-file records to mark it as
 * downloaded. inPostion remembers which row a launched download screen or the delete dialog acts
 * on, and isNeedUpdate makes the activity return RESCODE when it closes after any download or
 * delete.
 */
package cn.com.melvonex.ebook.module.review;

import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.ReviewResourceBean;
import cn.com.melvonex.ebook.bean.ReviewResourceItemBean;
import cn.com.melvonex.ebook.bean.TypeBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.common.util.FileOpenUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.DialogCallback;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TDownFile;
import cn.com.melvonex.ebook.db.service.impl.DownFileService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.adapter.DividerDecoration;
import cn.com.melvonex.ebook.module.review.adapter.ReviewResAdapter;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as the click listener for the back and search buttons, the adapter's load-more listener
 * and the swipe layout's refresh listener.
 */
public class ReviewResSearchActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private EditText review_edittext;
    private ImageView review_search;
    private StateLayout stateLayout;
    private RecyclerView recyclerView;
    private GridView review_gridview;
    private FrameLayout app_common_back;
    private LinearLayout search_type;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Rows shown by the adapter and indexed by every position-based handler; it is cleared and
     * refilled in place, and update() hands this same list to the adapter.
     */
    private List<ReviewResourceItemBean> reviewResList;
    /**
     * The current server page, tagged with host names and download state before it is appended to
     * reviewResList.
     */
    private List<ReviewResourceItemBean> resultData;
    private ReviewResAdapter reviewResAdapter;
    /**
     * Type choices for the grid; a grid position selects the entry whose type code is sent
     * unchanged as fileType and used in local filtering.
     */
    private List<TypeBean> typeBeanList;
    private Account account;
    //接收传递的数据
    private String lessonId;
    private Dialog deleteDialog;
    private String lessonName;
    //用来标注点击此项的位置
    private int inPostion;
    /**
     * Serves both as the request code for the download screens and as the result code: a result
     * equal to it marks a row downloaded, and this activity returns it on close when isNeedUpdate
     * is set.
     */
    private final int RESCODE = 1001;
    private DownFileService downFileService;
    /**
     * Snapshot of all downloaded-file records, re-read after every download or delete so
     * judgeIsDown matches against the current state.
     */
    private ArrayList<TDownFile> downFiles;
    /**
     * Result of the last local fallback query, turned into rows by addDataFromDB.
     */
    private ArrayList<TDownFile> dataForDB;

    private final int pageSize = 10;
    /**
     * One-based page number; setRefresh resets it to 1, load-more increments it, and a failed
     * load-more decrements it so that the same page is retried.
     */
    private int pageIndex = 1;
    //搜索的一些参数
    private int searchType = -1;
    /**
     * Search text as typed, captured at request time and reused by the local fallback queries.
     */
    private String searchStr;
    private String cacheKey;
    /**
     * Total page count from the last server reply; set to 1 on local fallback so load-more ends at
     * once.
     */
    private int count = 1;

    /**
     * Passed to loadMoreEnd; with false the adapter keeps its end-of-list footer visible.
     */
    private boolean mLoadMoreEndGone = false;
    /**
     * Set after any download or delete so that back navigation reports the change to the caller.
     */
    private boolean isNeedUpdate = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.review_res_search_activity);
    }

    @Override
    protected void findViewById() {

        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        review_gridview = (GridView) findViewById(R.id.review_gridview);
        search_type = (LinearLayout) findViewById(R.id.search_type);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        review_search = (ImageView) findViewById(R.id.review_search);
        review_edittext = (EditText) findViewById(R.id.app_search_edittext);
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
        search_type = (LinearLayout) findViewById(R.id.search_type);

    }

    @Override
    protected void setListener() {

        app_common_back.setOnClickListener(this);
        review_search.setOnClickListener(this);
        // Retrying from the error state runs a search with the current text and type, starting at
        // page 1.
        stateLayout.setErrorAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLoading();
            }
        });
        // The watcher only swaps the search icon; it does not trigger a search.
        review_edittext.addTextChangedListener(watcher);
    }

    @Override
    protected void init() {

        // The user id goes into every cache key, so a logged-in account is needed before any
        // request.
        account = AccountUtils.getInstance().getLoginAccount();
        //得到传递过来的bundle,就可以获得数据了
        Intent intent = getIntent();
        // "-1" means no lesson filter: it is sent as an empty lessonId and selects the local
        // queries without a lesson. It must not be null, because equals() is called on it.
        lessonId = intent.getStringExtra("lesson");
        // Local queries filter by lesson name rather than lesson id.
        lessonName = intent.getStringExtra("lessonName");

        //得到离线缓存文件的数据
        downFileService = DownFileService.getService(getApplicationContext());
        downFiles = downFileService.queryAllFile();

        reviewResList = new ArrayList<>();
        resultData = new ArrayList<>();
        typeBeanList = new ArrayList<>();
        typeBeanList.add(new TypeBean(9, R.mipmap.review_res_file, "文档"));
        typeBeanList.add(new TypeBean(1, R.mipmap.review_res_picture, "图片"));
        typeBeanList.add(new TypeBean(2, R.mipmap.review_res_music, "音频"));
        typeBeanList.add(new TypeBean(3, R.mipmap.review_res_video, "视频"));

        //选择类型的gridview
        CommonAdapter<TypeBean> gridViewAdapter = new CommonAdapter<TypeBean>(getApplicationContext(), typeBeanList, R.layout.review_search_griditem) {
            @Override
            public void convert(ViewHolder holder, TypeBean bean, int position) {
                holder.getImageView(R.id.review_search_icon).setImageResource(bean.getImageUri());
                holder.setText(R.id.review_search_title, bean.getTitle());
            }
        };
        review_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a type keeps the current search text, restarts at page 1 and hides the
                // type panel.
                searchType = typeBeanList.get(position).getType();
                setRefresh();
                searchData();
                search_type.setVisibility(View.GONE);
            }
        });
        review_gridview.setAdapter(gridViewAdapter);

        //设置下拉刷刷新的监听
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//加载为线性的
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(this));
        reviewResAdapter = new ReviewResAdapter(reviewResList);
        // The adapter calls onLoadMoreRequested when the list is scrolled to its end.
        reviewResAdapter.setOnLoadMoreListener(this);
        //设置每个Item的监听

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            // Image suffixes are compared in lower case, so "JPG" matches "jpg". Images always go
            // to ReviewImgDownActivity; other files open directly when recorded as downloaded and
            // present on disk, and otherwise go to ReviewResDownActivity.
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                //进行条目的点击响应事件
                //判断是不是图像文件点击进行打开
                if (reviewResList.get(position).getSuffix().toLowerCase().equals("png") ||
                        reviewResList.get(position).getSuffix().toLowerCase().equals("jpg") ||
                        reviewResList.get(position).getSuffix().toLowerCase().equals("jpeg") ||
                        reviewResList.get(position).getSuffix().toLowerCase().equals("gif")) {

                    // Stored so that onActivityResult knows which row to update.
                    inPostion = position;//点击项的位置
                    Intent intent1 = new Intent(ReviewResSearchActivity.this, ReviewImgDownActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", (Serializable) reviewResList.get(position));
                    intent1.putExtras(bundle);
                    startActivityForResult(intent1, RESCODE);
                } else {
                    // The flag comes from judgeIsDown for server rows and is always true for rows
                    // built from local records.
                    if (reviewResList.get(position).getIsdown()) {//如果已经下载了
                        //得到该条目的名字进行查询展示
                        String url = ENV.documentCache.getAbsolutePath() + File.separator + reviewResList.get(position).getHostFileName();
                        File file = new File(url);
                        if (file.exists()) {
                            FileOpenUtils.openFile(getApplicationContext(), file);
                        } else {
                            // The record says downloaded but the file is gone. The stale record is
                            // removed by host name, the snapshot is refreshed and the flag is
                            // cleared before the download screen is launched again.
                            inPostion = position;
                            downFileService.deleteSubject(reviewResList.get(position).getHostName());
                            downFiles = downFileService.queryAllFile();
                            reviewResList.get(inPostion).setIsdown(false);
                            reviewResAdapter.notifyDataSetChanged();
                            Intent intent1 = new Intent(ReviewResSearchActivity.this, ReviewResDownActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", (Serializable) reviewResList.get(position));
                            intent1.putExtras(bundle);
                            startActivityForResult(intent1, RESCODE);
                        }
                    } else {
                        //先存储一下位置信息
                        inPostion = position;
                        //传递数据对象
                        Intent intent1 = new Intent(ReviewResSearchActivity.this, ReviewResDownActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", (Serializable) reviewResList.get(position));
                        intent1.putExtras(bundle);
                        startActivityForResult(intent1, RESCODE);
                    }
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
                // The delete dialog reads this position, and only downloaded rows open the dialog.
                inPostion = position;
                if (reviewResList.get(position).getIsdown()) {
                    // Guards against a second show while the dialog is already open.
                    if (!deleteDialog.isShowing()){
                        deleteDialog.show();
                    }
                }
            }
        });
        recyclerView.setAdapter(reviewResAdapter);

        //初始化dialog
        initDialog();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Reloads page 1 the same way a pull-to-refresh does.
            case R.id.app_nonet_rel:
                onRefresh();
                break;
            case R.id.app_common_back://返回箭头点击事件
                // The result must be set before finish() so that the caller receives it.
                if (isNeedUpdate){
                    setResult(RESCODE);
                }
                finish();
                break;

            case R.id.review_search:

                // The emptiness check trims the text, but searchData later sends it untrimmed.
                if (TextUtils.isEmpty(review_edittext.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    // A text search clears any type filter; -1 is sent as an empty fileType.
                    searchType = -1;
                    getDatas(0);
                    search_type.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /*私有的对象的方法*/
    /*错误模式下重新加载*/
    private void errorLoading() {
        // Retrying uses search mode, which also restarts at page 1.
        getDatas(0);
    }

    /*得到页面的数据*/
    private void getDatas(int mold) {

        // Both modes restart at page 1.
        setRefresh();
        // Pull-to-refresh maps to initData(0), where 0 means replace the list and fall back to
        // local data on failure; initData(1) is the load-more path.
        if (mold == 1) {//下拉刷新的模式
            initData(0);
        } else if (mold == 0) {//搜索的模式
            //先进行网络数据的加载再进行本地数据的加载
            searchData();
        }
    }

    //设置刷新
    private void setRefresh() {
        pageIndex = 1;
    }

    /*
    * 得到当前页里面的数据
    * */
    private void initData(int mold) {

        // The key joins the endpoint, page size, page index, lesson, search text, type and user,
        // so each query is cached on its own. For example, page size 10 and page index 2 become
        // "102", followed by the lesson id.
        //得到查询内容
        searchStr = review_edittext.getText().toString();
        cacheKey = HttpAPI.getInstance().LIST_RESOURCE_GET + "?" + pageSize + pageIndex + lessonId + searchStr + searchType + account.getUserId();
        // tag(this) lets cancelTag drop this request. The "-1" lesson and the -1 type are both
        // sent as empty parameters.
        OkGo.get(HttpAPI.getInstance().getLIST_RESOURCE_GET())
                .tag(this)
                .cacheKey(cacheKey)
                .params("pageSize", "" + pageSize)
                .params("pageIndex", "" + pageIndex)
                .params("lessonId", lessonId.equals("-1") ? "" : lessonId)
                .params("fileName", searchStr)
                .params("fileType", searchType == -1 ? "" : "" + searchType)
                .execute(new JsonCallback<ReviewResourceBean>(ReviewResourceBean.class) {

                    @Override
                    public void onError(Call call, Response response, Exception e) {

                        // A load-more failure reports the error and re-enables the swipe. It also
                        // rolls back the page, so if page 3 fails, pageIndex returns to 2 and the
                        // next load-more asks for 3 again.
                        if (mold == 1) {
                            Toast.makeText(getApplicationContext(), "数据加载失败", Toast.LENGTH_LONG).show();
                            reviewResAdapter.loadMoreFail();
                            swipeLayout.setEnabled(true);
                            pageIndex = pageIndex - 1;
                        }else{//本地加载
                            // A refresh failure shows matching local records instead; count = 1
                            // stops any further paging.
                            count = 1;
                            sreachDataForDB();
                        }
                    }

                    @Override
                    public void onSuccess(ReviewResourceBean reviewResourceBean, Call call, Response response) {

                        // Load-more appends to the rows already shown, while refresh clears them
                        // first so the new page 1 replaces the old list.
                        if (mold == 1) {//加载更多
                            reviewResAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        } else {//刷新加载
                            reviewResList.clear();
                        }

                        //此页面加载成功
                        if (reviewResourceBean != null) {
                            // Later load-more requests continue while this count is greater than
                            // pageIndex.
                            count = reviewResourceBean.getPageCount();
                            //先拿到数据集合
                            resultData = reviewResourceBean.getData();
                            //赋值给list集合,生成本地主机名字
                            makeHostName();
                            //判断是否已经下载
                            judgeIsDown();
                            //添加到展示集合上
                            reviewResList.addAll(resultData);
                            //更新数据
                            update();
                        }

                        // The empty view is shown whenever no rows remain, including when the
                        // reply body is null.
                        if (reviewResList == null || reviewResList.size() == 0) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showContentView();
                        }
                    }
                });
    }

    /**
     * 本地数据查询，得到结果集后update()
     */
    public void sreachDataForDB() {

        // One of four local queries is chosen from the lesson filter ("-1" means none) and the
        // type filter (-1 means none). For example, lessonId "-1" with searchType 2 runs
        // queryForTypeAndName("2", searchStr).
        if (lessonId.equals("-1")) {
            if (searchType == -1) {//没有约束条件
                dataForDB = downFileService.queryForName(searchStr);
            } else {//文件类型作为约束条件
                dataForDB = downFileService.queryForTypeAndName("" + searchType, searchStr);
            }
        } else {
            if (searchType == -1) {
                dataForDB = downFileService.queryForLesAndName(lessonName, searchStr);
            } else {
                dataForDB = downFileService.queryForTypeAndLesAndName("" + searchType, lessonName, searchStr);
            }
        }
        //判断是否有数据，添加数据将数据放入
        if (dataForDB == null || dataForDB.size() == 0) {
            stateLayout.showEmptyView();
            swipeLayout.setRefreshing(false);
            reviewResAdapter.setEnableLoadMore(true);
        } else {
            addDataFromDB();
            //运行改数据
            update();
        }
    }


    /**
     * 生成主机名字唯一
     */
    public void makeHostName() {

        // The host name is FileUtils.generate applied to the id joined with the file name,
        // followed by "." and the suffix. It must be set before judgeIsDown, which matches records
        // on it.
        for (int i = 0; i < resultData.size(); i++) {
            resultData.get(i).setHostName(FileUtils.generate(resultData.get(i).getId()
                    + resultData.get(i).getFileName())
                    + "." + resultData.get(i).getSuffix());
        }
    }


    /*判断本地是否有该文件，已经下载了*/
    public void judgeIsDown() {

        // Each item takes the download flag and host file name from the first record with an equal
        // host name; items without a match are left as received.
        if (downFiles != null && resultData != null) {
            for (int i = 0; i < resultData.size(); i++) {//每一个都看看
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

    /**
     * 从本地Database 添加数据到展示list上
     */
    public void addDataFromDB() {
        // Replaces all rows with local records, each marked downloaded. The suffix is the text
        // after the last dot, so "notes.pdf" gives "pdf"; a name without a dot gives lastIndexOf
        // -1 + 1 = 0, which keeps the whole name.
        reviewResList.clear();
        for (int i = 0; i < dataForDB.size(); i++) {
            TDownFile tDownFile = dataForDB.get(i);
            ReviewResourceItemBean resourceItemBean = new ReviewResourceItemBean();
            resourceItemBean.setFileSize(tDownFile.getFile_size());
            resourceItemBean.setFileName(tDownFile.getFilename());
            resourceItemBean.setSuffix(tDownFile.getFilename().substring(tDownFile.getFilename().lastIndexOf(".") + 1));
            resourceItemBean.setCreatedTime(tDownFile.getCreated_time());
            resourceItemBean.setSrc(tDownFile.getSrc());
            resourceItemBean.setLessonName(tDownFile.getLesson_name());
            resourceItemBean.setHostName(tDownFile.getHost_name());
            resourceItemBean.setIsdown(true);
            resourceItemBean.setHostFileName(tDownFile.getHost_filename());
            reviewResList.add(resourceItemBean);
        }
    }

    /**
     * 从网络查询数据
     * update()
     */
    private void searchData() {
        //得到查询内容
        searchStr = review_edittext.getText().toString();
        // Cancels any in-flight request tagged with this activity, so an earlier, slower reply
        // cannot overwrite the new results.
        OkGo.getInstance().cancelTag(this);
        // Re-enables the swipe in case a load-more had disabled it.
        swipeLayout.setEnabled(true);
        cacheKey = HttpAPI.getInstance().LIST_RESOURCE_GET + "?" + pageSize + pageIndex + lessonId + searchStr + searchType + account.getUserId();
        OkGo.get(HttpAPI.getInstance().getLIST_RESOURCE_GET())
                .tag(this)
                .cacheKey(cacheKey)
                .params("pageSize", "" + pageSize)
                .params("pageIndex", "" + pageIndex)
                .params("lessonId", lessonId.equals("-1") ? "" : lessonId)
                .params("fileName", searchStr)
                .params("fileType", searchType == -1 ? "" : "" + searchType)
                .execute(new DialogCallback<ReviewResourceBean>(this, ReviewResourceBean.class) {
                    // Only delegates to the superclass.
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {

                        // Falls back to local data only when any download is recorded; otherwise
                        // it stops the spinner and shows the empty view.
                        if (downFiles != null && downFiles.size() > 0) {
                            count = 1;
                            sreachDataForDB();
                        } else {
                            swipeLayout.setRefreshing(false);
                            stateLayout.showEmptyView();
                        }
                    }

                    @Override
                    public void onSuccess(ReviewResourceBean reviewResourceBean, Call call, Response response) {

                        //此页面加载成功
                        if (reviewResourceBean != null) {
                            //获得总的页数
                            count = reviewResourceBean.getPageCount();
                            // A search always replaces the list, because it starts from page 1.
                            reviewResList.clear();
                            //先拿到数据集合
                            resultData = reviewResourceBean.getData();
                            //赋值给list集合,生成本地主机名字
                            makeHostName();
                            //判断是否已经下载
                            judgeIsDown();
                            //添加到展示集合上
                            reviewResList.addAll(resultData);
                            //更新数据
                            update();
                        }
                        if (reviewResList == null || reviewResList.size() == 0) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showContentView();
                        }
                    }
                });

    }

    //更新数据
    private void update() {
        // Hands the list to the adapter, stops the refresh spinner and re-enables the load-more
        // that onRefresh turned off.
        reviewResAdapter.setNewData(reviewResList);
        swipeLayout.setRefreshing(false);
        reviewResAdapter.setEnableLoadMore(true);
    }

    /*下拉刷新事件*/
    @Override
    public void onRefresh() {
        // Load-more stays off while a refresh runs; update() turns it back on.
        reviewResAdapter.setEnableLoadMore(false);
        getDatas(1);
    }

    /*加载更多事件*/
    @Override
    public void onLoadMoreRequested() {
        // The swipe stays disabled until the load completes or fails, or the end is reached.
        swipeLayout.setEnabled(false);
        // With count 3 and pageIndex 2, page 3 is fetched; with pageIndex 3, the end branch runs.
        if (count > pageIndex) {
            pageIndex++;
            // Drops any pending request so that only this page's reply updates the list.
            OkGo.getInstance().cancelTag(this);
            initData(1);
        } else {
            // Marks the end of the list after a one-second delay and re-enables the swipe.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    reviewResAdapter.loadMoreEnd(mLoadMoreEndGone);
                    swipeLayout.setEnabled(true);
                }
            }, 1000);
        }
    }

    /*重写此方法，进行下载之后的状态变化*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result equal to RESCODE marks the remembered row as downloaded. The returned intent
        // must carry "filename", which becomes the row's host file name, and the snapshot is
        // re-read so later matches see the new record.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESCODE) {
            isNeedUpdate = true;
            reviewResList.get(inPostion).setIsdown(true);
            reviewResAdapter.notifyDataSetChanged();
            downFiles = downFileService.queryAllFile();
            reviewResList.get(inPostion).setHostFileName(data.getStringExtra("filename"));
        }
    }

    @Override
    public void onBackPressed() {
        // Reports changes on back press just as the back arrow does.
        if (isNeedUpdate){
            setResult(RESCODE);
        }
        super.onBackPressed();
    }

    //处理搜索的监听事件
    private TextWatcher watcher = new TextWatcher() {
        // Shows one search icon for empty text and the other for any typed text.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                review_search.setImageResource(R.drawable.switch_school_img_unselector);
            } else {
                review_search.setImageResource(R.drawable.switch_school_img_selector);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Builds the dialog once; the null check makes later calls do nothing.
     */
    public void initDialog() {
        if (deleteDialog == null) {
            deleteDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.review_resource_list_dialog, null);
            deleteDialog.setCancelable(true);
            deleteDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Deletes the cached file if it exists and removes its record by host name. It
                    // then clears the row's flag, re-reads the snapshot and sets isNeedUpdate
                    // before closing.
                    String url = ENV.documentCache.getAbsolutePath() + File.separator + reviewResList.get(inPostion).getHostFileName();
                    File deleteFile = new File(url);
                    if (deleteFile.exists()){
                        deleteFile.delete();
                    }
                    downFileService.deleteSubject(reviewResList.get(inPostion).getHostName());
                    reviewResList.get(inPostion).setIsdown(false);
                    reviewResAdapter.notifyDataSetChanged();
                    downFiles = downFileService.queryAllFile();
                    isNeedUpdate = true;
                    deleteDialog.dismiss();
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling leaves the file and its record untouched.
                    deleteDialog.dismiss();
                }
            });
        }
    }
}
