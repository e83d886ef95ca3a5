/*
 * Shows one review resource image full screen with zoom, and records it as downloaded once it
 * loads. init reads a ReviewResourceItemBean from the "bean" extra and loads its src through
 * GlideLoader. When the image is ready and the bean is not yet marked as downloaded, insertDB
 * stores a TDownFile row and isdowm is set. Leaving by the back arrow or the back key then sets
 * result code OKDOWN, with the file name in the "filename" extra.
 */
package cn.com.melvonex.ebook.module.review;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.ReviewResourceItemBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.db.TDownFile;
import cn.com.melvonex.ebook.db.service.impl.DownFileService;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import uk.co.senab.photoview.PhotoView;

/**
 *******************************************************************************
 * <p>
 * ReviewImgDownActivity
 *
 * 图片下载
 */
public class ReviewImgDownActivity extends BaseActivity implements View.OnClickListener {
    private PhotoView photo_view;
    private FrameLayout app_common_back;
    private ReviewResourceItemBean reviewResourceItemBean;

    private DownFileService downFileService;

    /**
     * Result code returned only when a download record was inserted during this visit.
     */
    private final int OKDOWN = 1001;

    /**
     * Set only after insertDB runs; it decides whether leaving sets a result.
     */
    private boolean isdowm = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.review_img_down);
    }

    @Override
    protected void findViewById() {
        photo_view = (PhotoView) findViewById(R.id.photo_view);
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
    }


    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        downFileService = DownFileService.getService(this);

        Intent intent = getIntent();
        // The "bean" extra must be present, since its fields drive both the image load and the
        // database row.
        reviewResourceItemBean = (ReviewResourceItemBean) intent.getExtras().getSerializable("bean");
        showWhorlViewDialog("正在加载图片...");
        GlideLoader.loadUrl(reviewResourceItemBean.getSrc(), photo_view, R.mipmap.com_defaut_748_420, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                hideWhorlViewDialog();
                // Returning false lets Glide go on with its own handling after the dialog is
                // hidden.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                hideWhorlViewDialog();
                // A bean already marked as downloaded is not inserted again, and no result is set
                // when leaving.
                if (!reviewResourceItemBean.getIsdown()) {
                    isdowm = true;
                    insertDB();
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_common_back:
                if (isdowm) {
                    // The launching intent is reused as the result data, with the file name added.
                    Intent intent = getIntent();
                    intent.putExtra("filename", reviewResourceItemBean.getFileName());
                    setResult(OKDOWN, intent);
                }
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key mirrors the back arrow, so both exits report the insert to the caller.
        if (isdowm) {
            Intent intent = getIntent();
            intent.putExtra("filename", reviewResourceItemBean.getFileName());
            setResult(OKDOWN, intent);
        }
        finish();
    }


    /*
    * 插入数据库
    * */
    public void insertDB() {
        // Builds the row from the bean's fields, with the file type fixed to "1".
        TDownFile tDownFile = new TDownFile();
        tDownFile.setFilename(reviewResourceItemBean.getFileName());
        tDownFile.setSrc(reviewResourceItemBean.getSrc());
        tDownFile.setFile_size(reviewResourceItemBean.getFileSize());
        tDownFile.setHost_name(reviewResourceItemBean.getHostName());
        tDownFile.setFile_type("1");
        tDownFile.setLesson_name(reviewResourceItemBean.getLessonName());
        tDownFile.setCreated_time(reviewResourceItemBean.getCreatedTime());
        // The host file name is stored as the same value as the file name.
        tDownFile.setHost_filename(reviewResourceItemBean.getFileName());
        downFileService.insertSubject(tDownFile);
    }


}
