/*
 * Binds each classroom entry to a list row, showing its name and registering the row's image as a
 * clickable child view. The row whose id equals the classroom id passed to the constructor is
 * drawn in the selected style, and every other row in the unselected style.
 */
package cn.com.melvonex.ebook.module.main.switchclass;

import android.text.TextUtils;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.SwitchClassBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;

import java.util.List;

public class ClassListAdapter extends BaseQuickAdapter<SwitchClassBean, BaseViewHolder> {
    /**
     * Set once in the constructor and never changed here, so a change of the account's classroom
     * is not reflected until a new adapter is built.
     */
    private String classromId;

    public ClassListAdapter(int layoutResId, List<SwitchClassBean> data, String classromId) {
        super(layoutResId, data);
        this.classromId = classromId;
    }

    @Override
    protected void convert(BaseViewHolder helper, SwitchClassBean item) {
        helper.setText(R.id.switch_class_name, item.getClassrom());
        helper.addOnClickListener(R.id.switch_class_img);
        // An empty or null id means no row can match, so every row falls to the unselected branch.
        if (!TextUtils.isEmpty(classromId)) {
            // For example, classromId "7" marks only the item whose getId() is "7". An item with a
            // null id fails equals and is drawn unselected.
            if (classromId.equals(item.getId())) {
                helper.setBackgroundRes(R.id.switch_class_img, R.drawable.switch_class_down);
                ((TextView) helper.getView(R.id.switch_class_name)).setTextColor(0xFF3EB296);
            } else {
                helper.setBackgroundRes(R.id.switch_class_img, R.drawable.switch_class_up);
                ((TextView) helper.getView(R.id.switch_class_name)).setTextColor(0x80FFFFFF);
            }
        } else {
            helper.setBackgroundRes(R.id.switch_class_img, R.drawable.switch_class_up);
            ((TextView) helper.getView(R.id.switch_class_name)).setTextColor(0x80FFFFFF);
        }
    }
}
