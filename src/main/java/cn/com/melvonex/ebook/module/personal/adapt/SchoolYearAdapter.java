/*
 * Binds each school-year entry to a list row, showing a label built from its begin and end years
 * and reflecting its checked flag in the checkbox, the divider colour and a right-hand arrow icon.
 * The base adapter inflates the row layout given to the constructor and calls convert for each
 * item it shows.
 */
package cn.com.melvonex.ebook.module.personal.adapt;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.SchoolYearListBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;

import java.util.List;

public class SchoolYearAdapter extends BaseQuickAdapter<SchoolYearListBean.ResultBean, BaseViewHolder> {
    public SchoolYearAdapter( List<SchoolYearListBean.ResultBean> data) {
        super(R.layout.school_year_recycle_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SchoolYearListBean.ResultBean item) {
        CheckBox cb_year_name = helper.getView(R.id.cb_year_name);
        View v_divider = helper.getView(R.id.divider);
        // For a begin year of 2019 and an end year of 2020 the label reads 2019-2020学年.
        String yearName = item.getBeginYear()+"-"+item.getEndYear()+"学年";
        cb_year_name.setText(yearName);
        cb_year_name.setChecked(item.isChecked());
        v_divider.setBackgroundResource(item.isChecked()? R.color.background_color:R.color.color_222222);
        Drawable drawableDown = AppApplication.appApplication.getResources().getDrawable(R.drawable.personal_check_down);
        // Bounds must be set because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // draws nothing for a drawable without bounds.
        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
        Drawable drawableUp =  AppApplication.appApplication.getResources().getDrawable(R.drawable.personal_check_up);
        drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
        cb_year_name.setCompoundDrawables(null,null,item.isChecked()?drawableDown:drawableUp,null);
    }
}
