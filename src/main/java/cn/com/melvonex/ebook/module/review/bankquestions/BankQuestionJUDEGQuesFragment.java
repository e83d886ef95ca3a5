/*
 * Shows one true/false question for answering and records the user's pick in the question bean.
 * initData takes the first question from the arguments, builds choose_items from each option's
 * saved selection and sets the adapter. A row click and a checkbox change both run the same
 * single-choice update on choose_items. After that update, a chosen option's 1-based value is
 * written as the own answer with done set to 1, and the inherited doReviewQuestionListener moves
 * to the next page. With nothing chosen, the answer is cleared and done is set to 0.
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
import android.widget.CompoundButton;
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

public class BankQuestionJUDEGQuesFragment extends BaseFragment {
    private BankQuestionBean bankQuestionBean;
    private ReviewQuestionListBean reviewQuestionListBean;

    private HtmlTextView ques_content_htmltextview;
    private ListView bankquestion_choose_list;

    /**
     * Selector drawables per option, indexed by option position: the first option, then the
     * second.
     */
    private int clickIcons[] = new int[]{R.drawable.com_j_r_selector1, R.drawable.com_j_w_selector1};

    /**
     * Row models shared by the adapter, the row click listener and the checkbox listeners; after
     * any of their updates, at most one is selected.
     */
    private ArrayList<BaseChooseBean> choose_items;

    /**
     * Kept as a field so the row click listener can refresh it.
     */
    private SingleAdapter singleAdapter;

    public static BankQuestionJUDEGQuesFragment newInstance(ReviewQuestionListBean bankQuestionBean) {
        BankQuestionJUDEGQuesFragment fragment = new BankQuestionJUDEGQuesFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(args);
        return fragment;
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
        // The header takes list position 0, so click positions run one ahead of indexes into
        // choose_items.
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }

    private void initData() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            reviewQuestionListBean = (ReviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // Unlike the answered view, this expects a bean with a non-empty question list and
            // does no null check; only the first question is used.
            bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);

            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (reviewQuestionListBean.getSubject_type() != null && reviewQuestionListBean.getSubject_type().equals("3"))
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            this.choose_items = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                // Selection is read from the stored option list, so a revisited question shows the
                // earlier pick.
                BaseChooseBean baseChooseBean = new BaseChooseBean((i + 1), bankQuestionBean.getChoose_item_list().get(i).getQuestionItem(), clickIcons[i], bankQuestionBean.getChoose_item_list().get(i).isSelect());
                this.choose_items.add(i, baseChooseBean);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);

            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header row, and clicks on it are ignored.
                    if (position != 0) {
                        // Tapping the selected option clears it; tapping another selects it and
                        // clears the rest, so tapping list position 2 selects index 1 only.
                        if (choose_items.get(position - 1).isSelect()) {
                            choose_items.get(position - 1).setSelect(false);
                        } else {
                            for (int i = 0; i < BankQuestionJUDEGQuesFragment.this.choose_items.size(); i++) {
                                if ((position - 1) != i) {
                                    BankQuestionJUDEGQuesFragment.this.choose_items.get(i).setSelect(false);
                                } else {
                                    BankQuestionJUDEGQuesFragment.this.choose_items.get(i).setSelect(true);
                                }
                            }
                        }

                        // On this path the next page is requested at once, while the checkbox path
                        // waits 250 ms.
                        if (getSelectBeanValue() != -1) {
                            bankQuestionBean.setDone(1);
                            bankQuestionBean.setQues_my_answer(getSelectBeanValue() + "");
                            bankQuestionBean.setChoose_item_list(BankQuestionJUDEGQuesFragment.this.choose_items);
                            doReviewQuestionListener.doNextPage();
                        } else {
                            bankQuestionBean.setDone(0);
                            bankQuestionBean.setQues_my_answer("");
                            bankQuestionBean.setChoose_item_list(BankQuestionJUDEGQuesFragment.this.choose_items);
                        }
                        singleAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Returns the value of the first selected option, which is its 1-based position, or -1 when
     * none is selected; for example, 2 when the second option is selected, which then becomes the
     * answer string "2".
     */
    public int getSelectBeanValue() {
        for (BaseChooseBean baseChooseBean : this.choose_items) {
            if (baseChooseBean.isSelect()) {
                return baseChooseBean.getValue();
            }
        }
        return -1;
    }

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
            if (null == view) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(BankQuestionJUDEGQuesFragment.this.getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The content view's tag holds the option value last rendered into it, so a recycled
            // row parses HTML again only when it now shows a different option.
            if (viewHolder.select_content.getTag() == null || choose_items.get(position).getValue() != ((int) viewHolder.select_content.getTag())) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, BankQuestionJUDEGQuesFragment.this.getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                if (reviewQuestionListBean.getSubject_type() != null &&
                        reviewQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                }
            }
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            // The old listener is removed before setChecked, so restoring a recycled row's state
            // does not run the selection update or request the next page.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            if (choose_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }
            // Bound to this row's position: checking selects only this option, and unchecking
            // clears it.
            viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        for (int i = 0; i < BankQuestionJUDEGQuesFragment.this.choose_items.size(); i++) {
                            if (position != i) {
                                BankQuestionJUDEGQuesFragment.this.choose_items.get(i).setSelect(false);
                            } else {
                                BankQuestionJUDEGQuesFragment.this.choose_items.get(i).setSelect(true);
                            }
                        }

                    } else {
                        BankQuestionJUDEGQuesFragment.this.choose_items.get(position).setSelect(false);
                    }
                    if (getSelectBeanValue() != -1) {
                        bankQuestionBean.setDone(1);
                        bankQuestionBean.setQues_my_answer(getSelectBeanValue() + "");
                        bankQuestionBean.setChoose_item_list(BankQuestionJUDEGQuesFragment.this.choose_items);
                        // The Handler is tied to the looper of the thread that runs this listener,
                        // and the next page is requested from it after 250 ms.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                doReviewQuestionListener.doNextPage();
                            }
                        }, 250L);
                    } else {
                        bankQuestionBean.setDone(0);
                        bankQuestionBean.setQues_my_answer("");
                        bankQuestionBean.setChoose_item_list(BankQuestionJUDEGQuesFragment.this.choose_items);
                    }
                    // Redraws every row so the other options show their cleared state.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
