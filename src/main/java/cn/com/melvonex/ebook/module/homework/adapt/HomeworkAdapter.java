/*
 * Binds the rows of a sectioned homework list. Section heads show a date and a weekday. Each item
 * row shows the subject's first character on a tinted badge, the homework name and its deadline.
 * When the adapter type is 0, the row also shows a pending or done label. The finish flag picks
 * the badge colour and text greys: 0 looks up a per-subject colour in SubjectManager, with a
 * fallback, and 1 uses one shared finished colour.
 */
package cn.com.melvonex.ebook.module.homework.adapt;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.HomeworkListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseSectionQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;
import cn.com.melvonex.ebook.module.preview.adapter.SubjectManager;
import cn.com.melvonex.ebook.widget.custom.SimplifiedFontTextView;

import java.util.List;

/**
 *  作业列表适配器
 */

public class HomeworkAdapter extends BaseSectionQuickAdapter<HomeworkListItemBean , BaseViewHolder> {

    /**
     * Only the value 0 is tested. Any other type leaves the finish label text and colour as the
     * layout or recycled row already has them.
     */
    private int type;//列表类型，为0时显示完成状态

    public HomeworkAdapter(int layoutResId, int sectionHeadResId, List data, int type) {
        super(layoutResId, sectionHeadResId, data);
        this.type = type;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, HomeworkListItemBean item) {
        helper.setText(R.id.head_day , item.getDate());
        helper.setText(R.id.head_week , item.getWeek());
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeworkListItemBean item) {
        TextView homework_item_name = (TextView) helper.getView(R.id.homework_item_name);
        TextView homework_item_time = (TextView) helper.getView(R.id.homework_item_time);
        TextView homework_item_finish = (TextView) helper.getView(R.id.homework_item_finish);
        SimplifiedFontTextView class_img = (SimplifiedFontTextView) helper.getView(R.id.class_img);
        // mutate() gives this row its own drawable state, so setting the badge colour does not
        // recolour other rows inflated from the same background.
        GradientDrawable myGrad = (GradientDrawable) class_img.getBackground().mutate();

        //科目首字
        if (!TextUtils.isEmpty(item.getLessonName())) {
            // Only the first character is shown. An empty or null lesson name shows the fixed
            // placeholder "科" instead.
            class_img.setText(item.getLessonName().substring(0,1));
        } else {
            class_img.setText("科");
        }

        // Finish values other than 0 or 1 match neither branch, so the badge and text colours keep
        // whatever the view already holds.
        if (item.getFinish() == 0) {
            if (type == 0) {
                homework_item_finish.setText("待完成");
                homework_item_finish.setTextColor(0xFFFF8D73);
            }
            // A null result means no colour is registered for this lesson name, and the badge then
            // falls back to otherUnfinishColour.
            Integer color = SubjectManager.getPerviewSubjectColour(item.getLessonName());
            if(color != null){
                myGrad.setColor(color);
            }else{
                myGrad.setColor(SubjectManager.otherUnfinishColour);
            }
            homework_item_name.setTextColor(0xFF222222);
            homework_item_time.setTextColor(0xFF999999);
        } else if (item.getFinish() == 1) {
            if (type == 0) {
                homework_item_finish.setText("已完成");
                homework_item_finish.setTextColor(0xFFBBBBBB);
            }

            myGrad.setColor(SubjectManager.finishColour);
            homework_item_name.setTextColor(0xFF888888);
            homework_item_time.setTextColor(0xFFBBBBBB);
        }

        homework_item_name.setText(item.getName());
        // For example, an end time of "18:00" displays as "18:00 截止". A null or empty end time
        // gives an empty string.
        homework_item_time.setText(TextUtils.isEmpty(item.getEndTime()) ? "" : item.getEndTime() + " 截止");
    }
}
