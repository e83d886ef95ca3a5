/*
 * Binds a sectioned grid of class resources: convertHead fills each date header from the item's
 * create time, and convert styles each resource cell by its question type and sets its name, new
 * and group tags, and a download progress bar. The hosting Activity must be a
 * ClassResourceMainActivity, because the cell that matches the course id given to setCoureseId
 * hands its progress bar to it. Cell taps go to the ClassResourceLister set through setLister,
 * which must be set before the first tap.
 */
package cn.com.melvonex.ebook.module.classresource.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.ClassResourceItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseSectionQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.module.classresource.ClassResourceMainActivity;

import com.baidu.mobstat.StatService;

import java.util.List;

public class ClassResourceAdapter extends BaseSectionQuickAdapter<ClassResourceItemBean, BaseViewHolder> {
    private Activity activity;
    private ClassResourceLister lister;
    /**
     * This is the course id whose cell shows the download bar. It stays empty until setCoureseId
     * is called, so before then no cell shows the bar.
     */
    private String coureseId = "";

    public ClassResourceAdapter(Activity activity, int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
        this.activity = activity;

    }


    @Override
    protected void convertHead(BaseViewHolder helper, ClassResourceItemBean item) {
        // The raw create time is converted once into the date string that both the day helper and
        // the weekday helper read, so the two labels always come from the same parsed value.
        String yyMMdd = DateUtils.exchangeStringDate(item.getCreate_time());
        helper.setText(R.id.resource_item_day, DateUtils.getTYDay(yyMMdd));
        helper.setText(R.id.resource_item_week, DateUtils.getWeekStr(DateUtils.getDayOfWeek(yyMMdd)));
        // A header whose time equals the first data item's time belongs to the top section, so its
        // divider is hidden; every other header shows one. Both branches set visibility because a
        // recycled holder keeps whatever state it had last.
        if (item.getCreate_time().equals(mData.get(0).getCreate_time())) {
            helper.getView(R.id.div_view).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.div_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ClassResourceItemBean item) {

        // Each type code picks a background color and an icon. Codes 5, 2, 4 and 26 have their own
        // colors. Codes 30 to 36 and any other code share the files color and differ only by icon.
        switch (item.getQuestion_type()) {
            case 5:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_screenshot_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_01);
                break;
            case 2:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_questionbank_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_02);
                break;
            case 4:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_answercard_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_03);
                break;
            case 26:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_discussion_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_04);
                break;
            case 30:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_files_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_30);
                break;
            case 31:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_files_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_31);
                break;
            case 32:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_files_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_32);
                break;
            case 33:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_files_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_33);
                break;
            case 34:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_files_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_34);
                break;
            case 35:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_files_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_35);
                break;
            case 36:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_files_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_36);
                break;
            default:
                helper.setBackgroundRes(R.id.classresource_gridview_item, R.color.classresource_files_color);
                helper.setImageResource(R.id.classresource_gridview_item_icon, R.mipmap.resources_ic_37);
                break;
        }
        // Type 26 always shows a fixed label instead of its name. Codes above 5 drop everything
        // from the last dot, so "notes.v2.pdf" shows as "notes.v2". Codes of 5 and under, and
        // names without a dot, are shown unchanged.
        if (item.getQuestion_type() == 26) {
            helper.setText(R.id.classresource_gridview_item_name, "分组教学");
        } else if (item.getQuestion_type() > 5 && item.getQues_name().contains(".")) {
            helper.setText(R.id.classresource_gridview_item_name, item.getQues_name().substring(0, item.getQues_name().lastIndexOf(".")));
        } else {
            helper.setText(R.id.classresource_gridview_item_name, item.getQues_name());
        }
        // Both tags are set in each branch so that a recycled cell never keeps a tag from the item
        // it showed before.
        if (item.getIsNew() == 1) {
            helper.getView(R.id.classresource_tag_new).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.classresource_tag_new).setVisibility(View.GONE);
        }

        if (item.getHasGroup() == 1) {
            helper.getView(R.id.classresource_tag_group).setVisibility(View.VISIBLE);

        } else {
            helper.getView(R.id.classresource_tag_group).setVisibility(View.GONE);

        }
        // The bar is shown only when a course id has been set and this item matches it. The
        // activity is cast to ClassResourceMainActivity here, so any other Activity type throws
        // ClassCastException. If several cells match, each bind passes its own bar, and the last
        // cell bound is the one handed over last.
        if(!TextUtils.isEmpty(coureseId)&&item.getCourseId().equals(coureseId)){
            helper.getView(R.id.review_resource_down_bar).setVisibility(View.VISIBLE);
            ((ClassResourceMainActivity)activity).setmProgressBar((ProgressBar) helper.getView(R.id.review_resource_down_bar));

        }else{
            helper.getView(R.id.review_resource_down_bar).setVisibility(View.GONE);
        }
        helper.setText(R.id.classresource_gridview_item_subject, item.getSubject_name());
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a Baidu Mobile Statistics event with a count of 1, then forwards the
                // tapped holder and item to the listener.
                StatService.onEvent(mContext, "class_check", "课堂-查看", 1);
                lister.onclick(helper, item);
            }
        });
    }

    public void setLister(ClassResourceLister lister) {
        this.lister = lister;
    }

    /**
     * Nothing is redrawn here, so the bar only appears on cells bound after this call.
     */
    public void setCoureseId(String coureseId) {
        this.coureseId = coureseId;
    }
}
