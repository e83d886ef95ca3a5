/*
 * Binds a sectioned review list. Header rows show a date and a weekday, and item rows show a name,
 * an end-time line, a one-character subject badge and, in mode 0 only, a finish label. The badge
 * colour and the text colours depend on the item's finish value, and unfinished items are coloured
 * per subject through SubjectManager.
 */
package cn.com.melvonex.ebook.module.review.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.ReviewListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseSectionQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;
import cn.com.melvonex.ebook.module.preview.adapter.SubjectManager;
import cn.com.melvonex.ebook.widget.custom.SimplifiedFontTextView;

import java.util.List;

public class ReviewTutorAdapter extends BaseSectionQuickAdapter<ReviewListItemBean, BaseViewHolder> {
    /**
     * Mode flag taken from the constructor. Only 0 makes convert write the finish label, and any
     * other value leaves that view untouched.
     */
    private int type;

    public ReviewTutorAdapter(int layoutResId, int sectionHeadResId, List data,int type) {
        super(layoutResId, sectionHeadResId, data);
        this.type = type;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ReviewListItemBean item) {
        helper.setText(R.id.head_day, item.getDate());//日期
        helper.setText(R.id.head_week, item.getWeek());//星期
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewListItemBean item) {
        TextView review_item_name = helper.getView(R.id.review_item_name);
        TextView review_item_time = helper.getView(R.id.review_item_time);
        TextView review_item_finish = helper.getView(R.id.review_item_finish);
        SimplifiedFontTextView class_img = helper.getView(R.id.class_img);
        // mutate gives this badge its own drawable state, so changing its colour does not recolour
        // other views that share the same background drawable.
        GradientDrawable myGrad = (GradientDrawable) class_img.getBackground().mutate();

        // The badge shows the first character of the lesson name, and a null or empty name shows
        // the fixed character 科.
        if (!TextUtils.isEmpty(item.getLessonName())) {
            class_img.setText(item.getLessonName().substring(0, 1));//取第一个字符
        }else{
            class_img.setText("科");
        }
        if (item.getFinish() == 0) {//未完成
            if(type==0){
                review_item_finish.setText("待完成");
                review_item_finish.setTextColor(0xffff8d73);
            }
            // A subject with no colour mapping yields null here and falls back to the shared
            // unfinished colour.
            Integer color = SubjectManager.getPerviewSubjectColour(item.getLessonName());
            if(color!=null){
                myGrad.setColor(color);
            }else{
                myGrad.setColor(SubjectManager.otherUnfinishColour);
            }
            review_item_name.setTextColor(0xff222222);
            review_item_time.setTextColor(0xff999999);
        } else if (item.getFinish() == 1) {//已完成
            if(type==0){
                review_item_finish.setText("已完成");
                review_item_finish.setTextColor(0xffbbbbbb);
            }
            myGrad.setColor(SubjectManager.finishColour);
            review_item_name.setTextColor(0xff888888);
            review_item_time.setTextColor(0xffbbbbbb);

        }
        review_item_name.setText(item.getName());
        // A null or empty end time shows nothing; otherwise the time is followed by the 截止 suffix.
        review_item_time.setText(TextUtils.isEmpty(item.getEndTime()) ? "" :item.getEndTime() + " 截止");
    }

}
