package com.lzy.imagepicker.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lzy.imagepicker.ImagePicker;

/**
 * Part of a small replacement of the image picker library com.lzy.imagepicker, written for this
 * app: shows the images of ImagePicker.EXTRA_IMAGE_ITEMS from
 * ImagePicker.EXTRA_SELECTED_IMAGE_POSITION and lets the user delete them. Whenever it closes it
 * returns ImagePicker.RESULT_CODE_BACK with the remaining list in ImagePicker.EXTRA_IMAGE_ITEMS;
 * deleting the last image closes it.
 */
public class ImagePreviewDelActivity extends ImagePreviewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBarButton(topBar, "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        setBackResult();
    }

    private void showDeleteDialog() {
        if (mImageItems.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("要删除这张照片吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrent();
                    }
                })
                .show();
    }

    /** Removes the image on screen; closes the screen when none is left. */
    private void deleteCurrent() {
        if (mCurrentPosition < 0 || mCurrentPosition >= mImageItems.size()) return;
        mImageItems.remove(mCurrentPosition);
        setBackResult();
        if (mImageItems.isEmpty()) {
            finish();
        } else {
            refreshPages();
        }
    }

    /** The result is kept current so that every way of leaving returns the list. */
    private void setBackResult() {
        Intent intent = new Intent();
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, mImageItems);
        setResult(ImagePicker.RESULT_CODE_BACK, intent);
    }
}
