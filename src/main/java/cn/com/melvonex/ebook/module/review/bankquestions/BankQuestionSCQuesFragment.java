/*
 * Shows one single-choice review question for answering. The question HTML is the list header, and
 * each option is a row whose letter icon reflects its selected state. initData reads the
 * serialized question list from the arguments, takes its first question, and copies its options
 * into choose_items with their saved selection. A tap toggles or moves the single selection and
 * writes the answer back into the shared BankQuestionBean. When an option is selected, the handler
 * also asks doReviewQuestionListener for the next page 250 ms later. SingleAdapter reads
 * choose_items directly, so each change is followed by notifyDataSetChanged.
 */
package cn.com.melvonex.ebook.module.review.bankquestions;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

public class BankQuestionSCQuesFragment extends BaseFragment {
    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview;
    private BankQuestionBean bankQuestionBean;
    /**
     * Rows for SingleAdapter in option order, index i holding value i + 1; the click handler
     * writes this list back as the question's choose_item_list on every tap.
     */
    private ArrayList<BaseChooseBean> choose_items;
    private ReviewQuestionListBean reviewQuestionListBean;

    public BankQuestionSCQuesFragment() {

    }

    /**
     * The question list is stored under the key bankQuestionBean, which initData reads back; only
     * the list's first question is used.
     */
    public static BankQuestionSCQuesFragment newInstance(ReviewQuestionListBean bankQuestionBean) {
        BankQuestionSCQuesFragment fragment = new BankQuestionSCQuesFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 选项图标
     */
    private int[] clickIcons = new int[]{
            R.drawable.com_s_a_selector, R.drawable.com_s_b_selector, R.drawable.com_s_c_selector,
            R.drawable.com_s_d_selector, R.drawable.com_s_e_selector, R.drawable.com_s_f_selector
    };

    private SingleAdapter singleAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_fragment, null);
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        bankquestion_choose_list = view.findViewById(R.id.bankquestion_choose_list);

        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = ques_title_view.findViewById(R.id.ques_content_htmltextview);


        // The header is added before initData sets the adapter. It takes click position 0, which
        // shifts option positions by one in the click listener.
        bankquestion_choose_list.addHeaderView(ques_title_view);

    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            reviewQuestionListBean = (ReviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // Only the first question of the list is shown.
            bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);

            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));

            if (reviewQuestionListBean.getSubject_type() != null && reviewQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }

            int itemCount = bankQuestionBean.getChoose_item_list().size();

            choose_items = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                // Each option's selection is restored from its isSelect flag, so a question
                // answered earlier reappears with its choice highlighted; the option index also
                // selects the letter icon.
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, bankQuestionBean.getChoose_item_list().get(i).getQuestionItem(), clickIcons[i], bankQuestionBean.getChoose_item_list().get(i).isSelect());
                choose_items.add(i, baseChooseBean);
            }

            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);

            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position 0 is the question header
                    if (position == 0) {
                        return;
                    }
                    // Single-choice toggle: tapping the selected option clears it, and tapping any
                    // other option selects it and clears the rest. For example, a tap at position
                    // 3 maps to index 2, which is option value 3.
                    if (choose_items.get(position - 1).isSelect()) {
                        choose_items.get(position - 1).setSelect(false);
                    } else {
                        for (int i = 0; i < choose_items.size(); i++) {
                            if (position - 1 != i) {
                                choose_items.get(i).setSelect(false);
                            } else {
                                choose_items.get(i).setSelect(true);
                            }
                        }
                    }

                    // With a selection, the question is marked done and my answer becomes the
                    // 1-based value as a string, such as "3". The page turn is posted 250 ms later
                    // through a Handler on the thread handling the click, after the list refresh
                    // below.
                    if (getSelectBeanValue() != -1) {
                        bankQuestionBean.setDone(1);
                        bankQuestionBean.setQues_my_answer(getSelectBeanValue() + "");
                        bankQuestionBean.setChoose_item_list(choose_items);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doReviewQuestionListener.doNextPage();

                            }
                        }, 250);
                    } else {
                        // Clearing the selection undoes the answer: done returns to 0 and my
                        // answer to the empty string, which the completed view treats as
                        // unanswered.
                        bankQuestionBean.setDone(0);
                        bankQuestionBean.setQues_my_answer("");
                        bankQuestionBean.setChoose_item_list(choose_items);
                    }
                    // Redraws the rows so each checkbox matches the new isSelect values.
                    singleAdapter.notifyDataSetChanged();
                }
            });

        }

    }

    /**
     * Returns the 1-based value of the first selected option, or -1 when none is selected; the
     * click handler keeps at most one option selected.
     */
    public int getSelectBeanValue() {
        for (BaseChooseBean bean : choose_items) {
            if (bean.isSelect()) {
                return bean.getValue();
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the fragment's choose_items instead of holding its own list, so changes made by the
     * click handler appear after notifyDataSetChanged.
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = view.findViewById(R.id.select_item);
                viewHolder.select_content = view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The content view's tag keeps the option value last rendered, so HTML parsing and
            // image loading happen only when a recycled row shows a different option.
            if (viewHolder.select_content.getTag() == null ||
                    choose_items.get(position).getValue() != (Integer) viewHolder.select_content.getTag()) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());

                if (reviewQuestionListBean.getSubject_type() != null && reviewQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                }
            }

            // The default check mark is removed, so only the option's background icon is visible.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            // Any checked-change listener is cleared before setChecked, so restoring a recycled
            // row's state from the bean fires no callback.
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
