/*
 * Binds a sectioned list of preview tasks. Header rows show a date and a weekday. Item rows show
 * the task name, an optional deadline and a one-character subject badge. The badge's shape
 * background is coloured through SubjectManager: by lesson name while unfinished, and with one
 * shared colour once finished. The constructor's type decides whether item rows also show a status
 * label.
 */
package cn.com.melvonex.ebook.module.preview.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.PreviewListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseSectionQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;
import cn.com.melvonex.ebook.widget.custom.SimplifiedFontTextView;

import java.util.List;

public class PreviewAdapter extends BaseSectionQuickAdapter<PreviewListItemBean, BaseViewHolder> {

    /*
    * type 为 0 时显示完成状态文字
    */
    public PreviewAdapter(int layoutResId, int sectionHeadResId, List data, int type) {
        super(layoutResId, sectionHeadResId, data);
        this.type = type;
    }
    /**
     * Only the value 0 turns on the pending or completed status text.
     */
    private int type;
    @Override
    protected void convertHead(BaseViewHolder helper, PreviewListItemBean item) {

        helper.setText(R.id.head_day, item.getDate());
        helper.setText(R.id.head_week, item.getWeek());
    }

    @Override
    protected void convert(BaseViewHolder helper, PreviewListItemBean item) {

        // Holders are reused, so each finish state sets all the text colours and the badge colour
        // again.
        TextView preview_item_name = helper.getView(R.id.preview_item_name);
        TextView preview_item_time = helper.getView(R.id.preview_item_time);
        TextView preview_item_finish = helper.getView(R.id.preview_item_finish);
        SimplifiedFontTextView class_img = helper.getView(R.id.class_img);
        // Mutating gives this badge its own drawable state, so setColor does not recolour other
        // views that share the resource. The cast needs the badge background to be a
        // GradientDrawable.
        GradientDrawable myGrad = (GradientDrawable) class_img.getBackground().mutate();

        // The badge shows only the first character of the lesson name. If there is no name, it
        // shows a fixed fallback character.
        if (!TextUtils.isEmpty(item.getLessonName())) {
            class_img.setText(item.getLessonName().substring(0, 1));
        } else {
            class_img.setText("科");
        }

        // Unfinished items get their subject's colour. getPerviewSubjectColour already returns
        // otherUnfinishColour for unknown or empty names.
        if (item.getFinish() == 0) {
            if (type == 0) {
                preview_item_finish.setText("待完成");
                preview_item_finish.setTextColor(0xFFFF8D73);
            }
            Integer color = SubjectManager.getPerviewSubjectColour(item.getLessonName());
            if(color!=null){
                myGrad.setColor(color);
            }else{
                myGrad.setColor(SubjectManager.otherUnfinishColour);
            }
            preview_item_name.setTextColor(0xFF222222);
            preview_item_time.setTextColor(0xFF999999);

        } else if (item.getFinish() == 1){
            if (type == 0) {
                preview_item_finish.setText("已完成");
                preview_item_finish.setTextColor(0xFFBBBBBB);
            }
            myGrad.setColor(SubjectManager.finishColour);
            preview_item_name.setTextColor(Color.GRAY);
            preview_item_time.setTextColor(0xFFBBBBBB);
        }
        preview_item_name.setText(item.getName());
        // A null or empty end time leaves the field blank. Otherwise the fixed deadline suffix is
        // added after the time.
        preview_item_time.setText(TextUtils.isEmpty(item.getEndTime())?"":item.getEndTime()+" 截止");
    }

}
