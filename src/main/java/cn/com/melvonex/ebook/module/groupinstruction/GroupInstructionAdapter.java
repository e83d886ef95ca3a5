/*
 * Binds each group item to the numbered label in group_instruction_item. The selected item gets
 * the down background and every other item gets the up background. Because notifyDataSetChanged
 * rebinds all rows, a change of selection redraws every label.
 */
package cn.com.melvonex.ebook.module.groupinstruction;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.GroupInstructionItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;

import java.util.List;

public class GroupInstructionAdapter extends BaseQuickAdapter<GroupInstructionItemBean,BaseViewHolder> {

    public GroupInstructionAdapter(@LayoutRes int layoutResId, @Nullable List<GroupInstructionItemBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupInstructionItemBean item) {
        helper.setText(R.id.group_num_text,item.getGroupNum());
        // Registers the label for child clicks, which is what lets the activity's
        // OnItemChildClickListener receive taps on it.
        helper.addOnClickListener(R.id.group_num_text);
        if(item.isSelect()){
            helper.setBackgroundRes(R.id.group_num_text,R.drawable.group_instruction_down_bg);
        }else {
            helper.setBackgroundRes(R.id.group_num_text,R.drawable.group_instruction_up_bg);
        }
    }
}
