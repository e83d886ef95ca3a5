/*
 * Shows one multiple-choice question for answering: the question HTML is a list header and the
 * options are rows the user toggles by tapping. newInstance stores a ReviewQuestionListBean in the
 * arguments. onCreateView runs initView to attach the header, then initData, which fills the
 * header from the first question, builds choose_items from that question's options with their
 * saved selections, and sets the click listener. Each tap flips one option, rebuilds the answer
 * string with getSelectBeanValue, and writes the done flag, answer and option list back into the
 * question bean. SingleAdapter then redraws the rows from choose_items.
 */
package cn.com.melvonex.ebook.module.review.bankquestions;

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
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionMCQuesFragment extends BaseFragment {

    private ListView bankquestion_choose_list;
    private SingleAdapter singleAdapter;
    private HtmlTextView ques_content_htmltextview;
    private ArrayList<BaseChooseBean> choose_items;
    private BankQuestionBean bankQuestionBean;
    private ReviewQuestionListBean reviewQuestionListBean;

    public static BankQuestionMCQuesFragment newInstance(ReviewQuestionListBean bankQuestionBean) {
        BankQuestionMCQuesFragment bankQuestionMCQuesFragment = new BankQuestionMCQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        bankQuestionMCQuesFragment.setArguments(bundle);
        return bankQuestionMCQuesFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_fragment, null);
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        // The header is added before setAdapter and takes list position 0, which the click handler
        // below skips.
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            reviewQuestionListBean = (ReviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // The arguments must hold a bean whose question list has at least one entry; only the
            // first question is shown.
            bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);
            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if(reviewQuestionListBean.getSubject_type() != null){
                if(reviewQuestionListBean.getSubject_type().equals("3")){
                    TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                }
            }
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            choose_items = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                // Each option keeps its isSelect flag from the stored choose item list, so a
                // question answered earlier reopens with its picks shown. clickIcons needs an
                // entry for every option, which caps a question at six options.
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, bankQuestionBean.getChoose_item_list().get(i).getQuestionItem(), clickIcons[i], bankQuestionBean.getChoose_item_list().get(i).isSelect());
                choose_items.add(i, baseChooseBean);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);
            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //位置0为题目头部
                    if(position == 0){
                        return;
                    } else {
                        if(choose_items.get(position - 1).isSelect()){
                            choose_items.get(position - 1).setSelect(false);
                        }else {
                            choose_items.get(position - 1).setSelect(true);
                        }
                        // Any selection marks the question done (1) with the joined answer, for
                        // example "1,3". Clearing the last pick resets done to 0 and the answer to
                        // "". In both cases the option list is stored, so the bean carries the
                        // current selection flags.
                        if (!TextUtils.isEmpty(getSelectBeanValue())) {
                            bankQuestionBean.setDone(1);
                            bankQuestionBean.setQues_my_answer(getSelectBeanValue() + "");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        } else {
                            bankQuestionBean.setDone(0);
                            bankQuestionBean.setQues_my_answer("");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        }
                        // Redraws the rows so the toggled option's checked state is shown.
                        singleAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Instance field initializers run when the fragment is constructed, so clickIcons is filled
     * before initData reads it even though it is declared further down.
     */
    private int[] clickIcons = {R.drawable.com_m_a_selector, R.drawable.com_m_b_selector, R.drawable.com_m_c_selector, R.drawable.com_m_d_selector, R.drawable.com_m_e_selector, R.drawable.com_m_f_selector};

    /**
     * Joins the values of the selected options in list order, so the answer comes out ascending.
     * With options 1 and 3 selected the builder holds "1,3,", and the trailing comma is cut to
     * give "1,3". With nothing selected it returns "".
     */
    public String getSelectBeanValue() {
        StringBuilder selectBean = new StringBuilder();
        for (BaseChooseBean bean : choose_items) {
            if (bean.isSelect()) {
                selectBean.append(bean.getValue() + ",");
            }
        }
        String s;
        if (selectBean.toString().length() > 0) {
            s = selectBean.toString().substring(0, selectBean.toString().length() - 1);
        } else {
            s = selectBean.toString();
        }
        return s;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class SingleAdapter extends BaseAdapter {

        public SingleAdapter() {
        }

        @Override
        public int getCount() {
            // The count covers options only; ListView adds the header row on top of it.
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The tag caches the option value the row last rendered, so HTML and fonts are
            // reapplied only when a new or recycled row shows a different option.
            if (viewHolder.select_content.getTag() == null || choose_items.get(position).getValue() != (Integer) viewHolder.select_content.getTag()) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                if(reviewQuestionListBean.getSubject_type() != null){
                    if(reviewQuestionListBean.getSubject_type().equals("3")){
                        TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                    }
                }
            }
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            // The listener is cleared before setChecked, so restoring a recycled row's checked
            // state from isSelect fires no handler left on that checkbox.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            if (choose_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }
            return view;
        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }
}
