/*
 * Shows a question-bank multiple-choice question for answering, with its HTML in a list header and
 * one selectable row per option. Tapping a row or its checkbox toggles that option and writes the
 * answer back into the question bean. The bean gets a done flag, the comma-separated picked option
 * numbers, and the option list with its select flags. Both toggle paths run the same update on the
 * shared choose_items and bankQuestionBean, then refresh the adapter. Option states are restored
 * from the stored list, so earlier picks reappear when the fragment is rebuilt.
 */
package cn.com.melvonex.ebook.module.preview.bankquestions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionMCQuesFragment extends BaseFragment {

    /**
     * The question being answered, taken as the first entry of the argument list. Each toggle
     * updates it in place.
     */
    private BankQuestionBean bankQuestionBean;
    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview;
    /**
     * One drawable per option position, A to F, set as the row checkbox background.
     */
    private int[] clickIcons = {R.drawable.com_m_a_selector, R.drawable.com_m_b_selector, R.drawable.com_m_c_selector,
            R.drawable.com_m_d_selector, R.drawable.com_m_e_selector, R.drawable.com_m_f_selector};

    /**
     * One entry per option with value i + 1. The adapter, the click listener and
     * getSelectBeanValue all read it.
     */
    private ArrayList<BaseChooseBean> choose_items;
    private SingleAdapter singleAdapter;
    private PreviewQuestionListBean previewQuestionListBean;

    public static BankQuestionMCQuesFragment newInstance(PreviewQuestionListBean questionBean) {
        BankQuestionMCQuesFragment fragment = new BankQuestionMCQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", questionBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_fragment, null);
        // initView must run first, because initData writes the question into the header view and
        // sets the adapter on the list it finds.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        bankquestion_choose_list =  view.findViewById(R.id.bankquestion_choose_list);
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview =  ques_title_view.findViewById(R.id.ques_content_htmltextview);
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            previewQuestionListBean = (PreviewQuestionListBean) args.getSerializable("bankQuestionBean");
            bankQuestionBean = previewQuestionListBean.getQuestionList().get(0);
            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(),
                    new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (previewQuestionListBean.getSubject_type() != null) {
                if (previewQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                }
            }

            int itemCount = bankQuestionBean.getChoose_item_list().size();
            choose_items = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                // The select flag is copied from the stored option list, so a previously saved
                // choice shows as checked.
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, bankQuestionBean.getChoose_item_list().get(i).getQuestionItem(), clickIcons[i],
                        bankQuestionBean.getChoose_item_list().get(i).isSelect());
                choose_items.add(i, baseChooseBean);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);
            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position 0 is the question header
                    if (position != 0) {
                        // The adapter index is the list position minus one, because of the header.
                        // The click flips the option's select flag.
                        if (choose_items.get(position - 1).isSelect()) {
                            choose_items.get(position - 1).setSelect(false);
                        } else {
                            choose_items.get(position - 1).setSelect(true);
                        }
                        // With at least one pick, done becomes 1 and the answer becomes, for
                        // example, "1,3". Clearing the last pick resets them to 0 and "". The
                        // option list is replaced as well, so the bean carries the select flags.
                        if (!TextUtils.isEmpty(getSelectBeanValue())) {
                            bankQuestionBean.setDone(1);
                            bankQuestionBean.setQues_my_answer("" + getSelectBeanValue());
                            bankQuestionBean.setChoose_item_list(choose_items);
                        } else {
                            bankQuestionBean.setDone(0);
                            bankQuestionBean.setQues_my_answer("");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        }
                        // Redraws the rows so each checkbox shows the new flag.
                        singleAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Joins the values of the selected options in list order, not click order, then drops the
     * trailing comma. For example, A and C selected gives "1,3," and then "1,3". No selection
     * returns "".
     */
    public String getSelectBeanValue() {
        StringBuilder sb = new StringBuilder();
        for (BaseChooseBean bean : choose_items) {
            if (bean.isSelect()) {
                sb.append(bean.getValue() + ",");
            }
        }
        String s;
        if (sb.toString().length() > 0) {
            String str = sb.toString();
            s = str.substring(0, str.length() - 1);
        } else {
            s = sb.toString();
        }
        return s;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the fragment's choose_items directly rather than keeping its own list.
     */
    class SingleAdapter extends BaseAdapter {
        public SingleAdapter() {
        }

        @Override
        public int getCount() {
            return choose_items.size();
        }

        @Override
        public Object getItem(int i) {
            return choose_items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = view.findViewById(R.id.select_item);
                viewHolder.select_content = view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            }
            // Same cache as the result screen: the tag holds the option value last drawn, so HTML
            // is parsed again only when the row shows a different option.
            if (viewHolder.select_content.getTag() == null ||
                    choose_items.get(position).getValue() != (int) viewHolder.select_content.getTag()) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(),
                        new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());

                if (previewQuestionListBean.getSubject_type() != null) {
                    if (previewQuestionListBean.getSubject_type().equals("3")) {
                        TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                    }
                }
            }
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());

            // The listener is cleared before setChecked, because a recycled row may still hold a
            // listener bound to another position. Without this, setting the checked state would
            // write this row's state into that other option.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            if (choose_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }

            // This listener is bound to the current position and runs the same bean update as a
            // row click. notifyDataSetChanged re-runs getView, which detaches the listener before
            // calling setChecked, so the update does not loop.
            viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    choose_items.get(position).setSelect(b);
                    if (!TextUtils.isEmpty(getSelectBeanValue())) {
                        bankQuestionBean.setDone(1);
                        bankQuestionBean.setQues_my_answer("" + getSelectBeanValue());
                        bankQuestionBean.setChoose_item_list(choose_items);
                    } else {
                        bankQuestionBean.setDone(0);
                        bankQuestionBean.setQues_my_answer("");
                        bankQuestionBean.setChoose_item_list(choose_items);
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }
}
