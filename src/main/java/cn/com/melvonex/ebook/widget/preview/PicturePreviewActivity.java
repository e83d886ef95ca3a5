/*
 * Shows a local image file from a MediaBean passed in the intent and lets the user ask to delete
 * it. Back just closes the screen. Delete opens a confirmation dialog, and confirming returns the
 * same bean with result code 401. Nothing is removed on disk here; the activity only reports the
 * bean back to whoever started it.
 */
package cn.com.melvonex.ebook.widget.preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Result code sent with the bean when the user confirms deletion.
     */
    private final int DEL_DATA_BACK = 401;//删除的数据

    private PhotoView photoView;
    private FrameLayout btn_back;
    private ImageView btn_del;
    private MediaBean mediaBean;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_photopreview_activity);

        photoView = (PhotoView) findViewById(R.id.preview_photo);
        btn_back = (FrameLayout) findViewById(R.id.btn_back);
        btn_del = (ImageView) findViewById(R.id.btn_del);

        mediaBean = (MediaBean) getIntent().getSerializableExtra("data");
        // The bean's path is treated as a local file path; a null bean or path fails here before
        // anything is shown.
        filePath = mediaBean.getPath();
        GlideLoader.loadLocalImage(new File(filePath), photoView, R.mipmap.com_defaut_172_98);

        btn_back.setOnClickListener(this);
        btn_del.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_del:
                showDeleteDialog();
                break;

        }
    }

    /**
     * "Cancel" has a null listener, so it only dismisses the dialog. "OK" puts the bean back under
     * "data", sets result 401 and finishes the activity.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogStyles);
        builder.setTitle("提示");
        builder.setMessage("要删除这张照片吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("data", mediaBean);
                setResult(DEL_DATA_BACK, intent);
                finish();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
