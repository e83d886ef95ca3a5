/*
 * Plain ListView adapter for the options of one wrong-set question. Each row shows the option's
 * name and its HTML content, with Times New Roman applied when subject_type is "3". Rows are
 * reused through a tagged holder. The HTML view itself is also tagged with the option value it
 * last rendered, so binding the same option again skips parsing its HTML.
 */
package cn.com.melvonex.ebook.module.review.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.ReviewWrongsetOptionBean;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.List;

public class WrongSetOptionAdapter extends BaseAdapter {
    private Context context;
    private List<ReviewWrongsetOptionBean> datas;
    private String subject_type;

    public WrongSetOptionAdapter(Context context, List<ReviewWrongsetOptionBean> datas, String subject_type) {
        this.context = context;
        this.datas = datas;
        this.subject_type = subject_type;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the row slot rather than the option.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WrongSetOptionAdapterViewHolder holder;
        // The first use of a row inflates the option layout and stores the holder as its tag, and
        // later calls reuse both.
        if (convertView == null) {
            holder = new WrongSetOptionAdapterViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.review_wrongsetlist_option_item, null);
            holder.tv_seq = convertView.findViewById(R.id.tv_seq);
            holder.html_option = convertView.findViewById(R.id.html_option);
            convertView.setTag(holder);
        } else {
            holder = (WrongSetOptionAdapterViewHolder) convertView.getTag();
        }
        if (!TextUtils.isEmpty(datas.get(position).getName())) {
            holder.tv_seq.setText(datas.get(position).getName());
        } else {
            holder.tv_seq.setText("");
        }
        // The HTML view renders only when its tag is null or differs from the option value. For
        // example, a reused row tagged 2 bound again to value 2 keeps its content, while value 3
        // renders again. The tag is unboxed to int for the comparison.
        if (holder.html_option.getTag() == null || datas.get(position).getValue() != (int) holder.html_option.getTag()) {
            // A null question item clears both the content and the tag.
            if (datas.get(position).getQuestionItem() != null) {
                holder.html_option.setHtml(datas.get(position).getQuestionItem(), new HtmlHttpImageGetter(holder.html_option, context));
                holder.html_option.setTag(datas.get(position).getValue());
                // A null or empty subject_type skips the font change.
                if (!TextUtils.isEmpty(subject_type)&& subject_type.equals("3")) {
                    TextFontUtil.setTextViewFont(context,holder.html_option,"font/timesnewroman.ttf");
                }
            } else {
                holder.html_option.setText("");
                holder.html_option.setTag(null);
            }
        }

        return convertView;
    }

    /**
     * A non-static inner holder, so each instance keeps a reference to its adapter.
     */
    class WrongSetOptionAdapterViewHolder {
        private TextView tv_seq;
        private HtmlTextView html_option;
    }

}
