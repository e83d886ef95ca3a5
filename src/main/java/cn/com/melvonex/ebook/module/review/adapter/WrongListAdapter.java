/*
 * Shows a wrong-question set. Each row gets a time, a type name and a name, and a row whose item
 * has choose options also fills a NestListView with a numbered, HTML-rendered question header and
 * one view per option. The option views come back through getNestView, which this adapter supplies
 * as the NestListView's BindViewGroupListener. getNestView reads the options from the same list,
 * using the row's layout position. When lessonId is "3", the question and option HTML views get
 * the font/timesnewroman.ttf font.
 */
package cn.com.melvonex.ebook.module.review.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.ReviewWrongsetListItemBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseViewHolder;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.fornest.CacheHolder;
import cn.com.melvonex.ebook.widget.fornest.NestListView;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.List;

public class WrongListAdapter extends BaseQuickAdapter<ReviewWrongsetListItemBean, BaseViewHolder> implements NestListView.BindViewGroupListener {

    /**
     * This is the same list reference handed to the base adapter. getNestView indexes it by the
     * position passed to createNestListView, so it must stay in step with the displayed rows.
     */
    private List<ReviewWrongsetListItemBean> datas;
    /**
     * Compared with equals, so it must be non-null. The value "3" selects the Times New Roman
     * font.
     */
    private String lessonId;
    private Context context;

    public WrongListAdapter(Context context, List<ReviewWrongsetListItemBean> data, String lessonId) {
        super(R.layout.review_wrongsetlist_item, data);
        datas = data;
        this.lessonId = lessonId;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewWrongsetListItemBean item) {
        helper.setText(R.id.tv_time, item.getCreate_time());
        helper.setText(R.id.tv_typename, item.getTypeName());
        helper.setText(R.id.tv_name, item.getName());
        // Rows without options hide the nested list entirely and show no question number or
        // header.
        if (item.getChoose_item_list() != null && item.getChoose_item_list().size() > 0) {
            helper.getView(R.id.lv_options).setVisibility(View.VISIBLE);
            NestListView nestListView = (NestListView) helper.getView(R.id.lv_options);
            nestListView.setBindViewGroupListener(this);
            nestListView.setReuse(false);
            // The layout position given here is what getNestView later receives as positionInList,
            // and the count is one slot per option.
            nestListView.createNestListView(helper.getLayoutPosition(), item.getChoose_item_list().size());
            // The header is inflated anew on every bind. It is inserted at index 0 after the
            // option views are created, so it sits above them.
            View view = LayoutInflater.from(mContext).inflate(R.layout.review_wrongsetlist_item_header, null);
            TextView tv_number = view.findViewById(R.id.tv_number);
            HtmlTextView html_subject = view.findViewById(R.id.html_subject);
            int type = item.getQues_type();
            if (type == 1) {
                // The integer addition happens before string concatenation, so the row at position
                // 0 with ques_type 1 reads 1.【单选题】. Unknown types get only the number and a dot.
                tv_number.setText(helper.getLayoutPosition() + 1 + ".【单选题】");
            } else if (type == 2) {
                tv_number.setText(helper.getLayoutPosition() + 1 + ".【多选题】");
            } else if (type == 3) {
                tv_number.setText(helper.getLayoutPosition() + 1 + ".【判断题】");
            } else if (type == 4) {
                tv_number.setText(helper.getLayoutPosition() + 1 + ".【主观题】");
            } else {
                tv_number.setText(helper.getLayoutPosition() + 1 + ".");
            }
            if (item.getQues_content() != null) {
                if (lessonId.equals("3")) {
                    TextFontUtil.setTextViewFont(context,html_subject,"font/timesnewroman.ttf");
                }
                // Images in the question HTML load through an HtmlHttpImageGetter bound to this
                // view. Null content clears the view with no image getter.
                html_subject.setHtml(item.getQues_content(), new HtmlHttpImageGetter(html_subject, mContext));
            } else {
                html_subject.setHtml("", null);
            }
            nestListView.addView(view, 0);
        } else {
            helper.getView(R.id.lv_options).setVisibility(View.GONE);
        }

    }

    @Override
    public View getNestView(int positionInList, int positionInNestList, View convertView) {
        NestListViewHolder nestListHolder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.review_wrongsetlist_option_item, null);
            nestListHolder = new NestListViewHolder(convertView);
            convertView.setTag(nestListHolder);
        } else {
            nestListHolder = (NestListViewHolder) convertView.getTag();
        }
        // An empty option name sets an empty label, so a reused view does not keep the old text.
        if (TextUtils.isEmpty(datas.get(positionInList).getChoose_item_list().get(positionInNestList).getName())) {
            nestListHolder.tv_seq.setText("");
        } else {
            nestListHolder.tv_seq.setText(datas.get(positionInList).getChoose_item_list().get(positionInNestList).getName());
        }
        // Empty option content clears the HTML view, and the Times New Roman font is applied only
        // when there is content to show.
        if (TextUtils.isEmpty(datas.get(positionInList).getChoose_item_list().get(positionInNestList).getQuestionItem())) {
            nestListHolder.html_option.setHtml("", null);
        } else {
            if (lessonId.equals("3")) {
                TextFontUtil.setTextViewFont(context,nestListHolder.html_option,"font/timesnewroman.ttf");
            }
            nestListHolder.html_option.setHtml(datas.get(positionInList).getChoose_item_list().get(positionInNestList).getQuestionItem(), new HtmlHttpImageGetter(nestListHolder.html_option, mContext));
        }

        return convertView;
    }

   /**
    * Holds the option row's sequence label and HTML view. They are looked up once when the row is
    * inflated and then reused through the view tag.
    */
   static class NestListViewHolder extends CacheHolder {
        TextView tv_seq;
       HtmlTextView html_option;

        NestListViewHolder(View convertView) {
            setConvertView(convertView);
            tv_seq = (TextView) getView(R.id.tv_seq);
            html_option = (HtmlTextView) getView(R.id.html_option);
        }
    }
}
