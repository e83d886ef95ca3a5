/*
 * Shows one image, whose address comes in the bean passed under the "testBean" extra, in a
 * zoomable PhotoView with a progress wheel over it while it loads, and closes when the back button
 * is tapped. The work is split across the BaseActivity hooks: layout, view lookup, listener
 * wiring, then init. setListener and init use the views that findViewById assigns, so they depend
 * on it having run first.
 */
package cn.com.melvonex.ebook.module.classresource.groupdiscussionresource;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.ClassResourceItemBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import uk.co.senab.photoview.PhotoView;

public class DiscussionResourceActivity extends BaseActivity implements View.OnClickListener{
    private FrameLayout app_common_back;
    private TextView app_common_title;
    private PhotoView image_show_photoview;
    private ProgressWheel pw_view;
    private ClassResourceItemBean  itemBean;
    private Account account;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.discussion_resource_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back= (FrameLayout)findViewById(R.id.app_common_back);
        app_common_title=(TextView)findViewById(R.id.app_common_title);
        image_show_photoview=(PhotoView)findViewById(R.id.image_show_photoview);
        pw_view=(ProgressWheel)findViewById(R.id.pw_view);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        app_common_title.setText("分组教学");
        account= AccountUtils.getInstance().getLoginAccount();
        if(getIntent()!=null){
          itemBean= (ClassResourceItemBean) getIntent().getSerializableExtra("testBean");
            // The load starts only when a bean arrived and its content address is non-empty.
            // Otherwise the image and the wheel keep whatever the layout gives them.
            if(itemBean!=null&&!TextUtils.isEmpty(itemBean.getQues_cotent())){
                pw_view.setVisibility(View.VISIBLE);
                // Both callbacks hide the wheel, so it goes away whether the download fails or
                // succeeds. Returning false leaves Glide's default handling of the result in
                // place.
                GlideLoader.loadUrl(itemBean.getQues_cotent(), image_show_photoview, R.mipmap.com_defaut_748_420,new RequestListener() {
                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        pw_view.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // The resource is cast to Bitmap and set directly, which relies on the
                        // loader delivering a bitmap rather than another resource type.
                        image_show_photoview.setImageBitmap((Bitmap)resource);
                        pw_view.setVisibility(View.GONE);
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, so its id is the sole case.
        switch (v.getId()){
            case R.id.app_common_back:
                DiscussionResourceActivity.this.finish();
                break;
        }
    }
}
