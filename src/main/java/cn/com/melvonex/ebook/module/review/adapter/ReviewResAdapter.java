/*
 * Binds each review resource item into a review_resource_list_item row. File name, subject, size
 * and creation time go straight into text views, an icon is chosen from the lower-cased file
 * suffix, and a marker view is shown or hidden from the item's isdown flag. The adapter keeps no
 * state of its own, and the list it is given goes to the base adapter.
 */
package cn.com.melvonex.ebook.module.review.adapter;

import android.view.View;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.ReviewResourceItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;

import java.util.List;

public class ReviewResAdapter extends BaseQuickAdapter<ReviewResourceItemBean, BaseViewHolder> {

    /**
     * The row layout is fixed here, so callers supply only the data list.
     */
    public ReviewResAdapter(List<ReviewResourceItemBean> data) {
        super(R.layout.review_resource_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewResourceItemBean item) {
        helper.setText(R.id.review_resource_title, item.getFileName());//设置文件名称
        // Lower-casing makes the match ignore case, so "PDF" and "Pdf" both get the pdf icon. The
        // suffix must be non-null.
        String suffix = item.getSuffix().toLowerCase();
        if (suffix.equals("pdf")) {
            helper.setImageResource(R.id.review_resource_img, R.mipmap.review_resource_pdf);
        } else if (suffix.equals("txt")) {
            helper.setImageResource(R.id.review_resource_img, R.mipmap.review_resource_txt);
        } else if (suffix.equals("doc") || suffix.equals("docx") || suffix.equals("wps")) {
            helper.setImageResource(R.id.review_resource_img, R.mipmap.review_resource_word);
        } else if (suffix.equals("xls") || suffix.equals("xlsx")) {
            helper.setImageResource(R.id.review_resource_img, R.mipmap.review_resource_xls);
        } else if (suffix.equals("png") || suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("gif")) {
            helper.setImageResource(R.id.review_resource_img, R.mipmap.review_resource_pic);
        } else if (suffix.equals("ppt") || suffix.equals("pptx")) {
            helper.setImageResource(R.id.review_resource_img, R.mipmap.review_resource_ppt);
        } else if (suffix.equals("mp4") || suffix.equals("mp3") || suffix.equals("wma") || suffix.equals("rmvb") || suffix.equals("mkv") || suffix.equals("avi")) {
            helper.setImageResource(R.id.review_resource_img, R.mipmap.review_resource_video);
        } else {
            // Any suffix not listed above, including an empty one, falls back to the generic icon.
            helper.setImageResource(R.id.review_resource_img, R.mipmap.review_resource_other);
        }

        helper.setText(R.id.review_resource_subject, item.getLessonName());//设置学科
        helper.setText(R.id.review_resource_size, item.getFileSize());
        helper.setText(R.id.review_resource_time, item.getCreatedTime());
        // Both branches set visibility, since a reused row view could otherwise keep the marker
        // state of an earlier item.
        if(item.getIsdown()){
            helper.getView(R.id.review_resource_down).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.review_resource_down).setVisibility(View.GONE);
        }
    }

}
