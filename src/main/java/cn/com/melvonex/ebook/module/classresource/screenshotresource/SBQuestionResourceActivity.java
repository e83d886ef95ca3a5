/*
 * Shows one screenshot question for the test id passed in the Intent, fetching it from the server
 * and falling back to a copy cached in the local database when the request fails. getData sends
 * the request; on success the response is saved through inserDB and then displayed, while on error
 * the cached JSON is parsed back into the same bean. Both callbacks set screenShotQuestionListBean
 * and screenShotQuestionBean before calling initShotData, which reads them and the views bound in
 * findViewById. initShotData loads the question image into a zoomable PhotoView and fills a
 * six-column grid with the answer images, either as web URLs or as local paths. Tapping a grid
 * cell opens a preview of the whole image list at that position.
 */
package cn.com.melvonex.ebook.module.classresource.screenshotresource;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.ImageBean;
import cn.com.melvonex.ebook.bean.ImageBeanList;
import cn.com.melvonex.ebook.bean.ScreenShotQuestionListBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageUrlLoader;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.classresource.adapter.SBQuestionImageAdapter;
import cn.com.melvonex.ebook.module.classresource.adapter.SBQuestionWebImageAdapter;
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewNoSelectActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import uk.co.senab.photoview.PhotoView;

/**
 * Serves as the click listener for both grid adapters: onItemClick belongs to the local-path
 * adapter and onWebItemClick to the web-URL adapter.
 */
public class SBQuestionResourceActivity extends BaseActivity implements SBQuestionImageAdapter.OnRecyclerViewItemClickListener, SBQuestionWebImageAdapter.OnRecyclerViewItemClickListener {
    private FrameLayout app_common_back;
    private TextView app_common_title;
    private PhotoView image_show_photoview;
    private ProgressWheel pw_view;
    private RecyclerView photo_show_recyclerview;

    /**
     * Only the first question of the returned list is kept and shown.
     */
    private BankQuestionBean screenShotQuestionBean;
    private ScreenShotQuestionListBean screenShotQuestionListBean;
    private SBQuestionImageAdapter sbQuestionImageAdapter;
    private SBQuestionWebImageAdapter sbQuestionWebImageAdapter;
    /**
     * Created on first use in initShotData; each call to initShotData adds the current question's
     * paths to it, and onItemClick reads it back.
     */
    private ArrayList<String> local_paths;


    /**
     * Web answer images parsed from ques_my_answer; set to null when parsing yields nothing.
     * onWebItemClick reads it.
     */
    private List<ImageBean> paths;
    private Account account;

    /**
     * Only the back button is handled; any other view id does nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.app_common_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.classresource_screenshot_sbques_detail);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        image_show_photoview = (PhotoView) findViewById(R.id.image_show_photoview);
        pw_view = (ProgressWheel) findViewById(R.id.pw_view);
        photo_show_recyclerview = (RecyclerView) findViewById(R.id.photo_show_recyclerview);

    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The login account's user id keys both the database write in inserDB and the cached
        // lookup in onError.
        account = AccountUtils.getInstance().getLoginAccount();

        if (getIntent() != null) {
            test_id = getIntent().getStringExtra("test_id");
            // With no network the request still runs, so onError shows the cached copy.
            if (NetUtils.isNetworkAvailable(this)) {
                getData();
            } else {
                Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
                getData();
            }
        }
    }


    private String test_id;

    /**
     * Sends a GET with isAppLogon and testId, and JsonCallback parses the body into a
     * ScreenShotQuestionListBean.
     */
    public void getData() {
        showWhorlViewDialog("正在加载数据");
        GetRequest getRequest = OkGo.get(HttpAPI.getInstance().getGet_BankQuestion_List())
                .params("isAppLogon", "true")
                .params("testId", test_id);
        getRequest.execute(new JsonCallback<ScreenShotQuestionListBean>(ScreenShotQuestionListBean.class) {
            @Override
            public void onSuccess(ScreenShotQuestionListBean screenShotQuestionList, Call call, Response response) {
                hideWhorlViewDialog();
                // get(0) requires the question list to hold at least one entry.
                if (screenShotQuestionList != null) {
                    // The response is cached before it is shown, so a later failed request can
                    // still find this test in onError.
                    inserDB(screenShotQuestionList);
                    screenShotQuestionBean = screenShotQuestionList.getQuestionList().get(0);
                    screenShotQuestionListBean = screenShotQuestionList;
                    initShotData();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                hideWhorlViewDialog();

                // Looks up the cache by user id and test id; when nothing is stored, the screen
                // stays empty.
                tResourceSummary = resourceSummaryService.queryFromDBbyTestId(account.getUserId(), test_id);
                if (tResourceSummary != null) {
                    // ques_cotent holds the whole bean as JSON, written by inserDB, so it can be
                    // rebuilt into the same type used on success.
                    screenShotQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), ScreenShotQuestionListBean.class);
                    screenShotQuestionBean = screenShotQuestionListBean.getQuestionList().get(0);
                    initShotData();
                }
            }
        });

    }

    /**
     * Holds the record loaded in onError; inserDB uses a local variable of the same name and
     * leaves this field unchanged.
     */
    private TResourceSummary tResourceSummary;

    /**
     * Builds one summary row from the response, with ques_rate left empty, and stores it through
     * insertOrUpdateRescource, so repeated loads of the same test update the stored row.
     */
    public void inserDB(ScreenShotQuestionListBean bean) {
        //保存试卷到本地数据库
        TResourceSummary tResourceSummary = new TResourceSummary();
        Log.i("oywf", "截屏提问用户id-->" + account.getUserId());
        tResourceSummary.setUser_id(account.getUserId());
        tResourceSummary.setSubject_type(bean.getSubject_type());
        tResourceSummary.setSubject_name(bean.getSubject_name());
        tResourceSummary.setQues_name(bean.getTest_name());
        tResourceSummary.setQues_rate("");
        tResourceSummary.setQuestion_type(bean.getQuestion_type());
        tResourceSummary.setCreate_time(bean.getCreate_time());
        tResourceSummary.setQues_id(bean.getTest_id());
        // Serialising the complete bean here is what lets onError rebuild the question list
        // without a network connection.
        tResourceSummary.setQues_cotent(GsonUtils.toJson(bean));
        resourceSummaryService.insertOrUpdateRescource(tResourceSummary);
    }


    /**
     * The question image is loaded first, and then the answer grid is filled from either web URLs
     * or local paths.
     */
    public void initShotData() {
        app_common_title.setText(screenShotQuestionListBean.getTest_name());
        // No image request is made when ques_content is empty. In that case the progress wheel is
        // never shown.
        if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_content())) {
            pw_view.setVisibility(View.VISIBLE);
            GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    pw_view.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The resource is cast to Bitmap and set on the PhotoView directly before the
                    // wheel is hidden.
                    image_show_photoview.setImageBitmap((Bitmap) resource);
                    pw_view.setVisibility(View.GONE);
                    return false;
                }
            });
        }


        // Answers containing "http:" or "https:" are treated as a JSON array of web images; anything else uses
        // the local paths from ques_subjective_json.
        if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_my_answer()) && (screenShotQuestionBean.getQues_my_answer().contains("http:") || screenShotQuestionBean.getQues_my_answer().contains("https:"))) {

            if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_my_answer())) {
                // Wraps the answer's JSON array in an object so Gson can map it onto
                // ImageBeanList's imageList; for example, [a,b] becomes {"imageList":[a,b]}.
                String Urls = "{\"imageList\":" + screenShotQuestionBean.getQues_my_answer() + "}";

                ImageBeanList imageBeanList = GsonUtils.jsonToBean(Urls, ImageBeanList.class);
                if (imageBeanList != null)
                    paths = imageBeanList.getImageList();
                else
                    paths = null;
            } else {
                paths = null;
            }

            // ImagePicker is a shared singleton. This branch switches its loader to the URL
            // loader, and the local branch switches it to the file loader, so whichever branch ran
            // last decides how later pickers and previews load images.
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());   //设置图片加载器
            // A non-empty list gets flag 0 and this activity as its click listener. An empty or
            // null list gets flag 1 and no listener, so onWebItemClick only runs while paths has
            // entries.
            if (paths != null && paths.size() > 0) {
                sbQuestionWebImageAdapter = new SBQuestionWebImageAdapter(this, paths, 0, screenShotQuestionBean.getSubmit());
                photo_show_recyclerview.setAdapter(sbQuestionWebImageAdapter);
                sbQuestionWebImageAdapter.setOnItemClickListener(SBQuestionResourceActivity.this);
                photo_show_recyclerview.setLayoutManager(new GridLayoutManager(this, 6));
                photo_show_recyclerview.setHasFixedSize(true);
            } else {
                sbQuestionWebImageAdapter = new SBQuestionWebImageAdapter(this, paths, 1, screenShotQuestionBean.getSubmit());
                photo_show_recyclerview.setAdapter(sbQuestionWebImageAdapter);
                photo_show_recyclerview.setLayoutManager(new GridLayoutManager(this, 6));
                photo_show_recyclerview.setHasFixedSize(true);
            }
        } else {
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
            // The local answer images come as ImageItem objects, and only their path strings are
            // copied into local_paths.
            ArrayList<ImageItem> imageItems = screenShotQuestionBean.getQues_subjective_json();

            if (imageItems != null && imageItems.size() > 0) {
                if (local_paths == null) {
                    local_paths = new ArrayList<>();
                }
                for (int i = 0; i < imageItems.size(); i++) {
                    local_paths.add(imageItems.get(i).path);
                }
            }
            // This follows the same rule as the web branch: the listener is attached only when
            // there are paths, so onItemClick is reached only with local_paths non-empty.
            if (local_paths != null && local_paths.size() > 0) {
                sbQuestionImageAdapter = new SBQuestionImageAdapter(this, local_paths, 0, screenShotQuestionBean.getSubmit());
                photo_show_recyclerview.setAdapter(sbQuestionImageAdapter);
                sbQuestionImageAdapter.setOnItemClickListener(SBQuestionResourceActivity.this);
                photo_show_recyclerview.setLayoutManager(new GridLayoutManager(this, 6));
                photo_show_recyclerview.setHasFixedSize(true);
            } else {
                sbQuestionImageAdapter = new SBQuestionImageAdapter(this, local_paths, 1, screenShotQuestionBean.getSubmit());
                photo_show_recyclerview.setAdapter(sbQuestionImageAdapter);
                photo_show_recyclerview.setLayoutManager(new GridLayoutManager(this, 6));
                photo_show_recyclerview.setHasFixedSize(true);
            }
        }
    }

    /**
     * Rebuilds ImageItem objects from local_paths and starts the preview with the full list and
     * the tapped position.
     */
    @Override
    public void onItemClick(View view, int position) {
        //点击跳转
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        for (int i = 0; i < local_paths.size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.path = local_paths.get(i);
            imageItems.add(imageItem);
        }
        Intent intentPreview = new Intent(this, ImagePreviewNoSelectActivity.class);
        intentPreview.putExtra("extra_image_items", imageItems);
        // The position is the adapter index of the tapped cell, which matches its index in the
        // list passed above.
        intentPreview.putExtra("selected_image_position", position);
        startActivity(intentPreview);
    }

    /**
     * Same as onItemClick, but each preview item's path is the ImageBean's fileUrl from paths.
     */
    @Override
    public void onWebItemClick(View view, int position) {
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.path = paths.get(i).getFileUrl();
            imageItems.add(imageItem);
        }
        Intent intentPreview = new Intent(this, ImagePreviewNoSelectActivity.class);
        intentPreview.putExtra("extra_image_items", imageItems);
        intentPreview.putExtra("selected_image_position", position);
        startActivity(intentPreview);
    }
}
