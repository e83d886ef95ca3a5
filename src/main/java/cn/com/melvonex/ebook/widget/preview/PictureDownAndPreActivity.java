/*
 * Shows one image in a zoomable PhotoView, loaded from the thumbnail URL of a MediaBean passed in
 * the intent. It is read-only: the delete button is hidden, and only the back button has a
 * handler, which closes the screen. The URL is passed to two loaders, GlideLoader.loadUrl with a
 * placeholder and ImagePickerGlideImageUrlLoader.displayImage, both targeting the same view.
 */
package cn.com.melvonex.ebook.widget.preview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageUrlLoader;

import uk.co.senab.photoview.PhotoView;

public class PictureDownAndPreActivity extends AppCompatActivity implements View.OnClickListener {
    private PhotoView photoView;
    private FrameLayout btn_back;
    private ImageView btn_del;
    private MediaBean mediaBean;

    private ImagePickerGlideImageUrlLoader imagePickerGlideImageUrlLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_photopreview_activity);

        photoView = (PhotoView) findViewById(R.id.preview_photo);
        btn_back = (FrameLayout) findViewById(R.id.btn_back);
        btn_del = (ImageView) findViewById(R.id.btn_del);
        // This activity offers no delete action, so the delete button from the shared layout is
        // hidden and never gets a listener.
        btn_del.setVisibility(View.GONE);
        // The intent must carry a MediaBean under "data"; if it is missing, getThumbUrl on the
        // next lines throws NullPointerException.
        mediaBean = (MediaBean) getIntent().getSerializableExtra("data");

        imagePickerGlideImageUrlLoader = new ImagePickerGlideImageUrlLoader();
        GlideLoader.loadUrl(mediaBean.getThumbUrl(), photoView, R.mipmap.com_defaut_172_98);
        imagePickerGlideImageUrlLoader.displayImage(this, mediaBean.getThumbUrl(), photoView, 0, 0);

        btn_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
