/*
 * Lets the student answer a multiple-choice question by tapping options, with the stem as an HTML
 * list header and each option row toggling on tap. initData reads the first question of the group
 * from the arguments, builds one row per option with its icon and any earlier selection, and
 * installs the adapter and click listener. Each tap flips one row and rebuilds the comma-separated
 * answer with getSelectBeanValue. It then writes that answer, the done flag and the row list back
 * into the question bean and redraws the list.
 */
package cn.com.melvonex.ebook.module.homework.bankquestions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionMCQuesFragment extends BaseFragment {
    private ListView bankquestion_choose_list;
    private ArrayList<BaseChooseBean> choose_items;
    private BankQuestionBean bankQuestionBean;//当前题
    private SingleAdapter singleAdapter;
    /**
     * Icons indexed by option number minus one, so a question here may have at most six options.
     */
    private int[] clickIcons = {R.drawable.com_m_a_selector, R.drawable.com_m_b_selector, R.drawable.com_m_c_selector,
            R.drawable.com_m_d_selector, R.drawable.com_m_e_selector, R.drawable.com_m_f_selector};
    private HtmlTextView ques_content_htmltextview;
    private HomeworkQuestionListBean homeworkQuestionListBean;

    /**
     * 多选
     *
     * @param bankQuestionBean
     * @return
     */
    public static BankQuestionMCQuesFragment newInstance(HomeworkQuestionListBean bankQuestionBean) {
        BankQuestionMCQuesFragment fragment = new BankQuestionMCQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View multileselect_view = inflater.inflate(R.layout.bankquestion_scques_fragment, null);
        // initView adds the header before initData sets the adapter, the order older ListView
        // versions require; initData then fills the header's text view.
        initView(multileselect_view);
        initData();
        return multileselect_view;
    }

    private void initView(View view) {
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkQuestionListBean = (HomeworkQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // The arguments must carry a group whose question list holds at least one question,
            // since this line reads it without a null check.
            bankQuestionBean = homeworkQuestionListBean.getQuestionList().get(0);
            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (homeworkQuestionListBean.getSubject_type() != null && homeworkQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }
            // The question's option list must be non-null.
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            choose_items = new ArrayList<>();
            for (int index = 0; index < itemCount; index++) {
                // Each row keeps its 1-based value, the option HTML, its icon and the selection
                // stored on the option, so an earlier answer is shown again when the view is
                // created.
                BaseChooseBean baseChooseBean = new BaseChooseBean(index + 1, bankQuestionBean.getChoose_item_list().get(index).getQuestionItem(), clickIcons[index], bankQuestionBean.getChoose_item_list().get(index).isSelect());
                choose_items.add(index, baseChooseBean);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);
            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int element, long id) {
                    // Position 0 is the stem header, so it is ignored and option rows are shifted
                    // by one: tapping position 2 toggles choose_items index 1, option "B".
                    if (element != 0) {
                        if (choose_items.get(element - 1).isSelect()) {
                            choose_items.get(element - 1).setSelect(false);
                        } else {
                            choose_items.get(element - 1).setSelect(true);
                        }
                        // Clearing every pick resets the question to not done with an empty
                        // answer, while any pick marks it done. In both cases the row list itself
                        // is stored on the bean, so later taps change the same list the bean
                        // holds.
                        if (!TextUtils.isEmpty(getSelectBeanValue())) {
                            bankQuestionBean.setDone(1);
                            bankQuestionBean.setQues_my_answer(getSelectBeanValue() + "");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        } else {
                            bankQuestionBean.setDone(0);
                            bankQuestionBean.setQues_my_answer("");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        }
                        // Redraw so each row's checked state follows the new selection.
                        singleAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Joins the values of selected rows in list order with commas and strips the final comma. With
     * A and C selected the result is "1,3", so the answer is always in ascending option order;
     * with no selection it is an empty string.
     */
    public String getSelectBeanValue() {
        StringBuilder sb = new StringBuilder();
        for (BaseChooseBean selectBean : choose_items) {
            if (selectBean.isSelect()) {
                sb.append(selectBean.getValue() + ",");
            }
        }
        String selectValue;
        if (sb.toString().length() > 0) {
            String result = sb.toString();
            selectValue = result.substring(0, result.length() - 1);
        } else {
            selectValue = sb.toString();
        }
        return selectValue;
    }

    /**
     * Adapter reading choose_items directly with no list of its own, so notifyDataSetChanged after
     * a tap is enough to show the change.
     */
    class SingleAdapter extends BaseAdapter {
        public SingleAdapter() {
        }

        @Override
        public int getCount() {
            return choose_items.size();
        }

        @Override
        public Object getItem(int position) {
            return choose_items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                holder.select_item = (CheckBox) convertView.findViewById(R.id.select_item);
                holder.select_content = (HtmlTextView) convertView.findViewById(R.id.select_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // As in the read-only view, the tag caches the option value last rendered, so HTML is
            // parsed again only when a recycled row moves to another option.
            if (holder.select_content.getTag() == null || choose_items.get(position).getValue() != (int) holder.select_content.getTag()) {
                holder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(holder.select_content, getActivity()));
                holder.select_content.setTag(choose_items.get(position).getValue());
                if (homeworkQuestionListBean.getSubject_type() != null && homeworkQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), holder.select_content, "font/timesnewroman.ttf");
                }
            }
            // Only the background icon is drawn, because the button image is removed.
            holder.select_item.setButtonDrawable(null);
            holder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            // Any listener is cleared before setChecked, so restoring the stored state on a
            // recycled row fires no callback; taps are handled by the list's click listener, not
            // by the checkbox.
            holder.select_item.setOnCheckedChangeListener(null);
            // Checked state is set on every bind, since a recycled view still carries the state of
            // the row it showed before.
            if (choose_items.get(position).isSelect()) {
                holder.select_item.setChecked(true);
            } else {
                holder.select_item.setChecked(false);
            }
            return convertView;
        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
