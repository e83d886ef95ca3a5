/*
 * Shows a single-choice bank question for the user to answer. It reads the first question of the
 * argument bean and builds option rows from the stored choose list, keeping each option's saved
 * selection. A tap allows at most one option to be selected and writes the result back into the
 * question bean: the done flag, the answer as a 1-based number string, and the option list. After
 * a selection it asks the listener for the next page 250 ms later. SingleAdapter reads the shared
 * choose_items directly and mirrors each option's select flag onto its row's CheckBox. initView
 * must run before initData, which fills the header and sets the adapter.
 */
package cn.com.melvonex.ebook.module.homework.bankquestions;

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
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionSCQuesFragment extends BaseFragment {

    private BankQuestionBean bankQuestionBean;
    private HomeworkQuestionListBean homeworkQuestionListBean;
    private ArrayList<BaseChooseBean> choose_items;
    private ListView bankquestion_choose_list;
    private SingleAdapter singleAdapter;
    private HtmlTextView ques_content_htmltextview;

    /**
     * Six entries indexed by 0-based option position, so a question can have at most six options.
     * Each entry is set as the CheckBox background while setChecked drives the box's checked
     * state.
     */
    private int[] clickIcons = {R.drawable.com_s_a_selector, R.drawable.com_s_b_selector, R.drawable.com_s_c_selector, R.drawable.com_s_d_selector, R.drawable.com_s_e_selector, R.drawable.com_s_f_selector};

    /**
     * Puts the list bean in the arguments under "bankQuestionBean", the key initData reads back.
     */
    public static BankQuestionSCQuesFragment newInstance(HomeworkQuestionListBean bankQuestionListBean) {
        BankQuestionSCQuesFragment fragment = new BankQuestionSCQuesFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionListBean);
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
        // The stem header takes list position 0, so click positions are offset by one from
        // choose_items indexes.
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkQuestionListBean = (HomeworkQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // Unlike the read-only fragment, there are no null checks here. The argument bean and
            // its question list must exist, and the list must be non-empty.
            bankQuestionBean = homeworkQuestionListBean.getQuestionList().get(0);
            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if ((homeworkQuestionListBean.getSubject_type() != null) && (homeworkQuestionListBean.getSubject_type().equals("3"))) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            choose_items = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                // Builds each row from the option's 1-based value, its HTML text, its icon and its
                // previously saved selection, so returning to the question shows the earlier
                // choice.
                BaseChooseBean b = new BaseChooseBean(i + 1, bankQuestionBean.getChoose_item_list().get(i).getQuestionItem(), clickIcons[i], bankQuestionBean.getChoose_item_list().get(i).isSelect());
                choose_items.add(i, b);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);
            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 is the header, so it is ignored and position - 1 indexes
                    // choose_items.
                    if (position != 0) {
                        // Tapping the selected option clears it. Tapping any other option selects
                        // only that option. For example, tapping position 3 selects index 2
                        // (option C) and clears all others.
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
                        // A selection exists: the question is marked done and the answer is stored
                        // as the option number string, for example "3" for C. The updated option
                        // list is stored as well, so its flags persist.
                        if (getSelectBeanValue() != -1) {
                            bankQuestionBean.setDone(1);
                            bankQuestionBean.setQues_my_answer(getSelectBeanValue() + "");
                            bankQuestionBean.setChoose_item_list(choose_items);
                            // The Handler is created on the click thread and posts the page change
                            // 250 ms later. notifyDataSetChanged below therefore runs first, and
                            // the new checked state is drawn before the page moves.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doHomeworkQuestionListener.doNextPage();
                                }
                            }, 250);
                        } else {
                            // Nothing is selected after a deselect, so the done flag and the
                            // stored answer are reset while the cleared list is still saved.
                            bankQuestionBean.setDone(0);
                            bankQuestionBean.setQues_my_answer("");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        }
                        singleAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Returns the 1-based value of the first selected option, or -1 when none is selected. The
     * click handler relies on -1 to tell an answered question from a cleared one.
     */
    public int getSelectBeanValue() {
        for (BaseChooseBean b : choose_items) {
            if (b.isSelect()) {
                return b.getValue();
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the fragment's choose_items on every call, so the click handler's changes appear after
     * notifyDataSetChanged without passing a new list.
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = (CheckBox) convertView.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) convertView.findViewById(R.id.select_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The tag caches the rendered option's value, so HTML parsing and font setup are
            // repeated only when a recycled row now shows a different option.
            if (viewHolder.select_content.getTag() == null) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                //数字或字母单独处理
                if ((homeworkQuestionListBean.getSubject_type() != null) && (homeworkQuestionListBean.getSubject_type().equals("3"))) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                }
            } else {
                if (choose_items.get(position).getValue() != (int) viewHolder.select_content.getTag()) {
                    viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                    viewHolder.select_content.setTag(choose_items.get(position).getValue());
                    //数字或字母单独处理
                    if ((homeworkQuestionListBean.getSubject_type() != null) && (homeworkQuestionListBean.getSubject_type().equals("3"))) {
                        TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                    }
                }
            }
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            // Removes any listener on the recycled CheckBox before its state is set, so setChecked
            // cannot trigger one.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            // The CheckBox only mirrors the bean's select flag. Selection changes come from the
            // list item click, not from the box itself.
            if (choose_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }
            return convertView;
        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }
}
