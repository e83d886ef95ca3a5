/*
 * Callback for taps on resource cells; ClassResourceAdapter calls onclick with the tapped holder
 * and its item.
 */
package cn.com.melvonex.ebook.module.classresource.adapter;

import cn.com.melvonex.ebook.bean.ClassResourceItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;

public abstract class ClassResourceLister {
    public abstract void onclick(BaseViewHolder helper, ClassResourceItemBean item);
}
