/*
 * Shows a class's teaching resources as a date-grouped grid and opens or downloads each one. A
 * pull-to-refresh and load-more list is filled page by page through getData and addData. A subject
 * filter dialog narrows the list, and the chosen subject is saved per user. A click either starts
 * another activity, chosen by question type, or downloads the file on a background thread while a
 * progress bar in the item shows its progress. The click handler, the download callbacks, refresh,
 * the back key and the subject dialog all share a single-download state: isdown,
 * downloadingQuesId, mProgressBar, mFilePath and mFileName.
 */
package cn.com.melvonex.ebook.module.classresource;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.ClassResourceItemBean;
import cn.com.melvonex.ebook.bean.ClassResourceSubjectBean;
import cn.com.melvonex.ebook.bean.ClassResourceSubjectListBean;
import cn.com.melvonex.ebook.bean.ResourceListBean;
import cn.com.melvonex.ebook.bean.ResourceListItemBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;
import cn.com.melvonex.ebook.common.util.FileOpenUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.ProgressListener;
import cn.com.melvonex.ebook.common.util.UIUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.TSearchSubjectType;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.classresource.adapter.ClassResourceAdapter;
import cn.com.melvonex.ebook.module.classresource.adapter.ClassResourceLister;
import cn.com.melvonex.ebook.module.classresource.adapter.GridSpacingItemDecoration;
import cn.com.melvonex.ebook.module.classresource.adapter.WarpGridLayoutManager;
import cn.com.melvonex.ebook.module.classresource.bankquestionresource.BankQuestionMainResourceActivity;
import cn.com.melvonex.ebook.module.classresource.cardquestionresource.CardQuestionMainResourceActivity;
import cn.com.melvonex.ebook.module.classresource.groupdiscussionresource.DiscussionResourceActivity;
import cn.com.melvonex.ebook.module.classresource.screenshotresource.JUDEGQuestionResourceActivity;
import cn.com.melvonex.ebook.module.classresource.screenshotresource.MCQuestionResourceActivity;
import cn.com.melvonex.ebook.module.classresource.screenshotresource.SBQuestionResourceActivity;
import cn.com.melvonex.ebook.module.classresource.screenshotresource.SCQuestionResourceActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;

import com.baidu.mobstat.StatService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as both the swipe refresh listener and the adapter's load-more listener. These two paths
 * take turns, because each one disables the other while it runs.
 */
public class ClassResourceMainActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private FrameLayout app_common_back;
    private LinearLayout app_common_edit;
    private LinearLayout classresource_empty_layout;
    private LinearLayout classresource_error_layout;
    private TextView subject_text;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private ClassResourceAdapter classResourceAdapter;
    /**
     * Flat list of header rows and resource rows. The adapter and the grid item decoration both
     * hold this same list, so it must be cleared and appended in place rather than replaced.
     */
    private ArrayList<ClassResourceItemBean> classResourceItemList = new ArrayList<>();
    /**
     * Passed to loadMoreEnd when no pages remain.
     */
    private boolean mLoadMoreEndGone = false;
    /**
     * Current page, starting at 1. It is incremented before a load-more request and decremented
     * again if that request fails with no cache.
     */
    private int pageNo = 1;
    private int pageSize = 5;
    private String subject_type = "-1";
    private String subject_name = "全部";
    /**
     * Total pages reported by the server. It stays -1 until the first response, so load-more ends
     * at once before any data arrives.
     */
    private int pageCount = -1;
    /**
     * Subject choices shown in the filter dialog. The "全部" entry with id "-1" is always placed
     * first when this list is rebuilt.
     */
    private ArrayList<ClassResourceSubjectBean> subjects;
    private Account account;
    /**
     * Reused for both the subject request and the list request, and rewritten before each one.
     */
    private String cacheKey;//缓存key
    private Dialog subjectDialog;
    /**
     * True when the subject dialog may open. Choosing a subject sets it false, and it becomes true
     * again only when a refresh response or cached result arrives.
     */
    private boolean isloading = true;
    private String mFileName;
    private String mFilePath;
    private ProgressBar mProgressBar;
    /**
     * Runs the current download, and is interrupted by cancel when the user leaves during a
     * download.
     */
    private Thread downThread;
    private Dialog cancelDialog;
    private boolean isdown = false;//是否正在下载文件
    /**
     * Gates progress updates and auto-opening of the downloaded file. It is cleared when a click
     * leaves for another activity and set again in onResume and when a download starts.
     */
    private boolean isOpenFile = false;//下载完成后是否打开文件
    /**
     * Id of the resource being downloaded. It tells a second click on that same item apart from a
     * click on a different one while a download is running.
     */
    private String downloadingQuesId = "";
    private BroadcastReceiver classActivity_Receiver;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.classresource_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_edit = (LinearLayout) findViewById(R.id.app_common_edit);
        classresource_empty_layout = (LinearLayout) findViewById(R.id.classresource_empty_layout);
        classresource_error_layout = (LinearLayout) findViewById(R.id.classresource_error_layout);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        subject_text = (TextView) findViewById(R.id.subject_text);

    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
    }

    @Override
    protected void init() {

        //账号
        account = AccountUtils.getInstance().getLoginAccount();
        initSubjectType();
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        recyclerView.setLayoutManager(new WarpGridLayoutManager(this, 5));
        // The decoration takes the item list itself so it can tell header rows from resource rows
        // when spacing the grid.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(UIUtils.dip2px(ClassResourceMainActivity.this, 20), classResourceItemList));
        classResourceAdapter = new ClassResourceAdapter(ClassResourceMainActivity.this, R.layout.classresource_gridview_item, R.layout.classresource_list_item, classResourceItemList);
        classResourceAdapter.setOnLoadMoreListener(ClassResourceMainActivity.this);
        classResourceAdapter.setLister(lister);
        recyclerView.setAdapter(classResourceAdapter);

        // The spinner is shown by hand because calling onRefresh directly does not trigger the
        // layout's own indicator.
        swipeLayout.setRefreshing(true);
        onRefresh();
        subjects = new ArrayList<>();

        initSubject();
        // The cancel dialog is built here once, so the back button and back key can show it later
        // without a null check.
        initCancelDialog();
        initReceiver();
    }

    /**
     * Inserts the "all subjects" entry at index 0. Its id "-1" matches the default subject_type,
     * so it is highlighted when no subject has been chosen.
     */
    private void addSubjectTitle() {
        ClassResourceSubjectBean subjectBean = new ClassResourceSubjectBean();
        subjectBean.setLessonName("全部");
        subjectBean.setLessonId("-1");
        subjects.add(0, subjectBean);
    }

    /**
     * 资源点击事件
     */
    private ClassResourceLister lister = new ClassResourceLister() {
        @Override
        public void onclick(BaseViewHolder holder, ClassResourceItemBean item) {
            if (!item.isHeader()) {
                //根据资源类型来选择进入的地方
                switch (item.getQuestion_type()) {
                    case 2:
                        // Cleared before leaving, so that a download still running does not open
                        // its file over the next screen.
                        isOpenFile = false;
                        Intent intent = new Intent(mContext, BankQuestionMainResourceActivity.class);
                        intent.putExtra("test_id", item.getQues_id());
                        mContext.startActivity(intent);
                        break;
                    case 4:
                        isOpenFile = false;
                        Intent intent4 = new Intent(mContext, CardQuestionMainResourceActivity.class);
                        intent4.putExtra("test_id", item.getQues_id());
                        mContext.startActivity(intent4);
                        break;
                    case 5:
                        isOpenFile = false;
                        Intent intent5;
                        switch (item.getTest_type()) {
                            case 1:
                                intent5 = new Intent(mContext, SCQuestionResourceActivity.class);
                                intent5.putExtra("test_id", item.getQues_id());
                                mContext.startActivity(intent5);
                                break;
                            case 2:
                                intent5 = new Intent(mContext, MCQuestionResourceActivity.class);
                                intent5.putExtra("test_id", item.getQues_id());
                                mContext.startActivity(intent5);
                                break;
                            case 3:
                                intent5 = new Intent(mContext, JUDEGQuestionResourceActivity.class);
                                intent5.putExtra("test_id", item.getQues_id());
                                mContext.startActivity(intent5);
                                break;
                            case 4:
                                intent5 = new Intent(mContext, SBQuestionResourceActivity.class);
                                intent5.putExtra("test_id", item.getQues_id());
                                mContext.startActivity(intent5);
                                break;
                            case 0:
                                Toast.makeText(mContext, "数据错误，无法打开", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 26:
                        Intent in = new Intent(mContext, DiscussionResourceActivity.class);
                        in.putExtra("testBean", item);
                        mContext.startActivity(in);
                        break;
                    default:
                        // Only one download runs at a time. The toast text depends on whether the
                        // tap was on the item already downloading.
                        if (isdown) {
                            if (!TextUtils.isEmpty(downloadingQuesId) && downloadingQuesId.equals(item.getQues_id())) {
                                Toast.makeText(mContext, "文件正在下载中。", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "已有资源正在下载中，不能同时下载。", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            isOpenFile = false;
                            String name = FileUtils.generate(item.getQues_cotent());
                            String prefix = FileUtils.getPrefix(item.getQues_name());
                            // The local name is built from the content path and the extension of
                            // the resource name. downFile, its Fail handler and cancel rebuild the
                            // same path, so all four must stay in step.
                            File file = new File(ENV.classResourceFiles.getAbsolutePath() + File.separator + name + "." + prefix);
                            if (file.exists()) {
                                FileOpenUtils.openFile(mContext, file);
                            } else {
                                // Tells the adapter which course is downloading, so it can show
                                // that row's state. Success and Fail reset this to "".
                                classResourceAdapter.setCoureseId(item.getCourseId());
                                downloadingQuesId = item.getQues_id();
                                // The progress bar belongs to the tapped row's view holder.
                                // downFile assumes this field and the two below are set before it
                                // runs.
                                mProgressBar = ((ProgressBar) holder.getView(R.id.review_resource_down_bar));
                                mFilePath = item.getQues_cotent();
                                mFileName = item.getQues_name();
                                //下载文件
                                downFile();
                            }
                        }
                        break;
                }
                // Runs after every branch, including toasts and downloads. A first tap clears the
                // new flag locally, reports the view to the server and hides the badge at once,
                // without waiting for a refresh.
                if (item.getIsNew() == 1) {
                    item.setIsNew(0);
                    sendCourse(item.getCourseId());
                    holder.getView(R.id.classresource_tag_new).setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.app_common_back:
                    // During a download, leaving is routed through the cancel dialog, so the
                    // download is stopped and the partial file removed first.
                    if (isdown) {
                        if (!cancelDialog.isShowing()) {
                            cancelDialog.show();
                        }
                    } else {
                        Intent intent = new Intent(ClassResourceMainActivity.this, MainActivity.class);
                        // Starts the main screen as a fresh task, replacing the current back
                        // stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                case R.id.app_common_edit:
                    if (isloading) {
                        // The dialog is null until the first subject response arrives, so taps
                        // before then do nothing.
                        if (subjectDialog != null) {
                            if (!subjectDialog.isShowing()) {
                                subjectDialog.show();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "正在刷新中，请稍后！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 下载文件
     */
    private void downFile() {
        // isOpenFile is set true so the file opens when it finishes. isdown blocks refresh,
        // subject changes and other downloads until Success or Fail clears it.
        isOpenFile = true;
        isdown = true;
        // The name and extension are computed once and captured, so the Fail handler deletes the
        // same file even if the fields change later.
        final String name = FileUtils.generate(mFilePath);
        final String prefix = FileUtils.getPrefix(mFileName);
        mProgressBar.setVisibility(View.VISIBLE);
        downThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.fileDown(ENV.classResourceFiles.getAbsolutePath(), name + "." + prefix, mFilePath, new ProgressListener() {
                    @Override
                    public void downloadProgress(long totalBytesRead, long contentLength, final float progress, long networkSpeed) {
                        // The progress value is passed through OkGo's delivery handler, and the
                        // bar is only updated while isOpenFile is true.
                        OkGo.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                if (isOpenFile) {
                                    // The fraction is turned into a whole percentage and rounded
                                    // down, for example 0.537 gives 53.7, which becomes 53.
                                    int pro = (int) Math.floor(Float.valueOf(progress * 100));
                                    mProgressBar.setProgress(pro);
                                }
                            }
                        });
                    }

                    @Override
                    public void Success(final File file) {
                        // The shared download state is reset right in the callback, and only the
                        // view work and file opening are posted.
                        classResourceAdapter.setCoureseId("");
                        isdown = false;
                        downloadingQuesId = "";
                        OkGo.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                                Toast.makeText(mContext, mFileName + "下载成功", Toast.LENGTH_SHORT).show();
                                // The file opens only if the user is still on this screen. If the
                                // user has left, it is saved for the next tap, which finds it with
                                // file.exists.
                                if (file.exists() && isOpenFile) {
                                    FileOpenUtils.openFile(mContext, file.getAbsoluteFile());
                                }
                            }
                        });
                    }

                    @Override
                    public void Fail() {
                        classResourceAdapter.setCoureseId("");
                        isdown = false;
                        downloadingQuesId = "";
                        OkGo.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                                Toast.makeText(mContext, "文件下载失败", Toast.LENGTH_SHORT).show();
                                // Any partly written file is deleted, so the next tap downloads
                                // again instead of opening a broken file.
                                File file2 = new File(ENV.classResourceFiles.getAbsolutePath(), name + "." + prefix);
                                if (file2.exists()) {
                                    file2.delete();
                                }
                            }
                        });
                    }
                });
            }
        });
        downThread.start();
    }

    /**
     * Reports that a course was viewed. This is fire-and-forget, and the response is ignored.
     */
    private void sendCourse(String courseId) {
        ((PostRequest) OkGo.post(HttpAPI.getInstance().getSAVE_COURSE_VIEW())
                .params("courseId", courseId)).execute(new StringHeadCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

            }
        });
    }

    /**
     * 学科处理
     */
    public void initSubjectType() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isclassjump = intent.getBooleanExtra("isclassjump", false);
            if (isclassjump) {
                subject_type = "-1";
                subject_name = "全部";
                subject_text.setText(subject_name);
            } else {
                TSearchSubjectType tSearchSubjectType = null;
                if (account != null) {
                    // Module type "2" is the key this screen also uses when saving a choice in the
                    // subject dialog.
                    tSearchSubjectType = iSearchSubjectTypeService.querySubjectType(account.getUserId(), "2");
                }
                if (tSearchSubjectType != null) {
                    subject_type = tSearchSubjectType.getSubject_type();
                    subject_name = tSearchSubjectType.getSubject_name();
                    subject_text.setText(subject_name);
                } else {
                    subject_type = "-1";
                    subject_name = "全部";
                    subject_text.setText(subject_name);
                }
            }
        } else {
            TSearchSubjectType tSearchSubjectType = iSearchSubjectTypeService.querySubjectType(account.getUserId(), "2");
            if (tSearchSubjectType != null) {
                subject_type = tSearchSubjectType.getSubject_type();
                subject_name = tSearchSubjectType.getSubject_name();
                subject_text.setText(subject_name);
            } else {
                subject_type = "-1";
                subject_name = "全部";
                subject_text.setText(subject_name);
            }
        }
    }

    /**
     * Loads the class's subjects, falling back to the per-user cached reply if the request fails.
     * It runs at startup, on every onResume and on the refresh broadcast.
     */
    public void initSubject() {
        cacheKey = HttpAPI.getInstance().LISTSUBJECT + account.getUserId();
        ((GetRequest) OkGo.get(HttpAPI.getInstance().getLISTSUBJECT())
                .tag(this)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(cacheKey)
                .params("isAppLogon", true)
                .params("classId", account.getClassId()))
                .execute(new StringHeadCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        ClassResourceSubjectListBean classResourceSubjectListBean = GsonUtils.jsonToBean(s, ClassResourceSubjectListBean.class);
                        // The list is replaced only on status 0. The dialog is rebuilt in every
                        // case, so a failed reply still leaves a dialog holding the previous
                        // subjects.
                        if (classResourceSubjectListBean != null && classResourceSubjectListBean.getStatus() == 0) {
                            subjects.clear();
                            addSubjectTitle();
                            subjects.addAll(classResourceSubjectListBean.getResult());
                        }
                        initSubjectDialog();
                    }
                });
    }

    /**
     * 获取课件列表数据
     */
    public void getData(final boolean isRefresh) {
        // The key joins page size, page number, subject and user with no separators. For example,
        // size 5, page 2, subject "-1" and user u give "...?52-1u", so each page and subject is
        // cached apart.
        cacheKey = HttpAPI.getInstance().GET_CLASSRESCOURSELIST + "?" + pageSize + pageNo + subject_type + account.getUserId();
        ((GetRequest) ((GetRequest) ((GetRequest) ((GetRequest) OkGo.get(HttpAPI.getInstance().getGET_CLASSRESCOURSELIST()).tag(this).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).cacheTime(-1).cacheKey(cacheKey)
                .params("pageSize", "" + pageSize))
                .params("pageIndex", "" + pageNo))
                .params("lessonId", subject_type.equals("-1") ? "" : subject_type))
                .params("isAppLogon", true))
                .execute(new JsonCallback<ResourceListBean>(ResourceListBean.class) {
                    @Override
                    public void onCacheSuccess(ResourceListBean resourceListBean, Call call) {
                        // On refresh, the list is emptied only now that a result is in hand, so
                        // the old rows stay visible while loading. On load-more, only the footer
                        // is finished and swipe is re-enabled.
                        if (isRefresh) {
                            isloading = true;
                            swipeLayout.setRefreshing(false);
                            classResourceAdapter.setEnableLoadMore(true);
                            classResourceItemList.clear();
                        } else {
                            classResourceAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        }
                        classresource_error_layout.setVisibility(View.GONE);
                        // The cached reply also updates pageCount on load-more, while onSuccess
                        // only does so on refresh.
                        pageCount = resourceListBean.getPageCount();
                        if (resourceListBean.getData() != null && resourceListBean.getData().size() > 0) {
                            addData(resourceListBean);
                            classResourceAdapter.notifyDataSetChanged();
                        }
                        // The empty view is decided by the whole list, not by this page, so an
                        // empty later page keeps the existing rows showing.
                        if (classResourceItemList == null || classResourceItemList.size() == 0) {
                            classresource_empty_layout.setVisibility(View.VISIBLE);
                        } else {
                            classresource_empty_layout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        // With no network and no cache, a refresh clears the list and shows the
                        // error view. A load-more instead undoes its page increment: for example,
                        // page 3 fails, pageNo goes back to 2, and the next scroll asks for page 3
                        // again.
                        if (isRefresh) {
                            isloading = true;
                            swipeLayout.setRefreshing(false);
                            classResourceItemList.clear();
                            classResourceAdapter.setEnableLoadMore(true);
                            classResourceAdapter.notifyDataSetChanged();
                            classresource_empty_layout.setVisibility(View.GONE);
                            classresource_error_layout.setVisibility(View.VISIBLE);
                        } else {
                            classResourceAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                            pageNo--;
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    @Override
                    public void onSuccess(ResourceListBean resourceListBean, Call call, Response response) {
                        if (isRefresh) {
                            isloading = true;
                            // pageCount is taken only from refresh responses here, so load-more
                            // pages use the count from the first page.
                            pageCount = resourceListBean.getPageCount();
                            swipeLayout.setRefreshing(false);
                            classResourceAdapter.setEnableLoadMore(true);
                            classResourceItemList.clear();
                        } else {
                            classResourceAdapter.loadMoreComplete();
                            swipeLayout.setEnabled(true);
                        }
                        classresource_error_layout.setVisibility(View.GONE);
                        if (resourceListBean.getData() != null && resourceListBean.getData().size() > 0) {
                            addData(resourceListBean);
                            classResourceAdapter.notifyDataSetChanged();
                        }
                        if (classResourceItemList == null || classResourceItemList.size() == 0) {
                            classresource_empty_layout.setVisibility(View.VISIBLE);
                        } else {
                            classresource_empty_layout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Flattens server groups into one list, with a header row followed by its resources. For
     * example, groups of 3 and 1 items add 6 rows. The header's time is taken from the first
     * resource, so each group needs at least one item.
     */
    private void addData(ResourceListBean resourceListBean) {
        for (ResourceListItemBean resourceListItemBean : resourceListBean.getData()) {
            ClassResourceItemBean classResourceItemBean = new ClassResourceItemBean(true, "");
            classResourceItemBean.setDate(resourceListItemBean.getDate());
            classResourceItemBean.setCreate_time(resourceListItemBean.getData().get(0).getCreate_time());
            classResourceItemList.add(classResourceItemBean);
            classResourceItemList.addAll(resourceListItemBean.getData());
        }
    }

    /**
     * Built only once. Confirming stops the download and closes the screen, and dismissing leaves
     * the download running.
     */
    public void initCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.review_resource_down_dialog, null);
            cancelDialog.setCancelable(true);
            cancelDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                    finish();
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.dismiss();
                }
            });
        }
    }

    /**
     * Stops the download thread and removes its file. It does nothing unless a download has been
     * started, meaning the path, name and thread are all set. Any exception is only logged,
     * because the activity finishes right after.
     */
    public void cancel() {
        try {
            if (!TextUtils.isEmpty(mFilePath) && !TextUtils.isEmpty(mFileName)) {
                String name = FileUtils.generate(mFilePath);
                String prefix = FileUtils.getPrefix(mFileName);
                if (downThread != null) {
                    downThread.interrupt();
                    File file2 = new File(ENV.classResourceFiles.getAbsolutePath(), name + "." + prefix);
                    if (file2.exists()) {
                        file2.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出科目
     */
    private void initSubjectDialog() {
        if (subjectDialog != null && subjectDialog.isShowing()) {
            subjectDialog.dismiss();
        }
        subjectDialog = new Dialog(this, R.style.dialog);
        View view_custom = getLayoutInflater().inflate(R.layout.classresource_subject_dialog, null);
        subjectDialog.setCancelable(true);
        subjectDialog.setContentView(view_custom);
        ListView subjectList = (ListView) view_custom.findViewById(R.id.subject_list);
        CommonAdapter<ClassResourceSubjectBean> commonAdapter = new CommonAdapter<ClassResourceSubjectBean>(ClassResourceMainActivity.this, subjects, R.layout.classresource_subject_item) {
            @Override
            public void convert(ViewHolder holder, final ClassResourceSubjectBean tSubject, int position) {
                holder.setText(R.id.subject_name, tSubject.getLessonName());
                // The row whose id matches the current subject_type is highlighted.
                // notifyDataSetChanged in the click handler moves this highlight.
                if (subject_type.equals(tSubject.getLessonId())) {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_down_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#ffffff"));
                } else {
                    holder.setBackgroundRes(R.id.subject_layout, R.drawable.classresource_up_bg);
                    holder.setTextColor(R.id.subject_name, Color.parseColor("#666666"));
                }
                holder.setOnClickListener(R.id.subject_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Changing subject reloads the list, so it is refused while a download is
                        // tied to a row's progress bar.
                        if (isdown) {
                            Toast.makeText(getApplicationContext(), "文件正在下载，请稍后刷新", Toast.LENGTH_SHORT).show();
                        } else {
                            // Blocks the filter button until the refresh it starts reports back.
                            isloading = false;
                            subject_type = tSubject.getLessonId();
                            //保存当前选择的科目
                            TSearchSubjectType tSearchSubjectType = new TSearchSubjectType();
                            tSearchSubjectType.setUser_id(account.getUserId());
                            tSearchSubjectType.setModule_type("2");
                            tSearchSubjectType.setSubject_type(subject_type);
                            tSearchSubjectType.setSubject_name(tSubject.getLessonName());
                            tSearchSubjectType.setLast_opt_time(new Date());
                            // Saved under module "2" so initSubjectType restores this subject the
                            // next time the screen opens.
                            iSearchSubjectTypeService.insertOrUpdate(tSearchSubjectType);
                            subject_text.setText(tSubject.getLessonName());
                            notifyDataSetChanged();
                            swipeLayout.setRefreshing(true);
                            onRefresh();
                            subjectDialog.dismiss();
                        }
                    }
                });
            }
        };
        subjectList.setAdapter(commonAdapter);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        swipeLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initSubject();
        StatService.onResume(this);
        // Turns auto-open and progress updates back on after a return from a detail screen, so a
        // download still running shows progress and opens when done.
        isOpenFile = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isdown) {
                if (!cancelDialog.isShowing()) {
                    cancelDialog.show();
                }
            } else {
                Intent intent = new Intent(ClassResourceMainActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialogs are dismissed and dropped, and the local receiver from initReceiver is
        // unregistered.
        super.onDestroy();
        if (subjectDialog != null) {
            if (subjectDialog.isShowing()) {
                subjectDialog.dismiss();
            }
            subjectDialog = null;
        }
        if (cancelDialog != null) {
            if (cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }
            cancelDialog = null;
        }
        mLocalBroadcastManager.unregisterReceiver(classActivity_Receiver);
    }

    @Override
    public void onRefresh() {
        classResourceAdapter.setEnableLoadMore(false);
        if (isdown) {
            Toast.makeText(getApplicationContext(), "文件正在下载，请稍后刷新", Toast.LENGTH_SHORT).show();
            swipeLayout.setRefreshing(false);
            classResourceAdapter.setEnableLoadMore(true);
        } else {
            pageNo = 1;
            getData(true);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        swipeLayout.setEnabled(false);
        if (pageCount > pageNo) {
            pageNo++;
            getData(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setEnabled(true);
                    classResourceAdapter.loadMoreEnd(mLoadMoreEndGone);
                }
            }, 1000);
        }
    }

    /**
     * Lets other code swap the bar that downloadProgress and the completion callbacks update.
     */
    public void setmProgressBar(ProgressBar mProgressBar) {
        this.mProgressBar = mProgressBar;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Listens on the local broadcast manager for the fresh-class-resource action. It reloads both
     * the subjects and the first page when the action arrives, and onDestroy unregisters it.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.freshClassResource");
        classActivity_Receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.freshClassResource")) {
                    initSubject();
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(classActivity_Receiver, filter);
    }
}
