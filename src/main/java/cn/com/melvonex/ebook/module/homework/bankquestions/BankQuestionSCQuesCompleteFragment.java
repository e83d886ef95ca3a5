/*
 * Shows an already answered single-choice bank question as read-only. It takes a
 * HomeworkQuestionListBean from the arguments and uses only its first question. The question stem
 * goes in a list header, and the right-answer letter, a state icon and the explanation go in a
 * list footer. initQuesStats compares the stored right answer with the user's answer to pick an
 * icon for every option and to set the right, wrong or undo state icon. SingleAdapter then draws
 * each option's HTML text with its icon. initView must run before initData, because initData
 * writes into the views that initView finds.
 */
package cn.com.melvonex.ebook.module.homework.bankquestions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionSCQuesCompleteFragment extends BaseFragment {

    private BankQuestionBean bankQuestionBean;
    private HomeworkQuestionListBean homeworkQuestionListBean;
    /**
     * Option rows built by initQuesStats and shared with SingleAdapter; list index i holds the
     * option with 1-based value i + 1.
     */
    private ArrayList<BaseChooseBean> choose_items;
    /**
     * Number of options in the first question, set in initData before initQuesStats uses it as the
     * loop bound.
     */
    private int itemCount;
    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview;
    private HtmlTextView answer_explain_webview;
    private TextView right_answer;
    private ImageView answer_state_icon;

    /**
     * Parallel icon tables indexed by 0-based option position, six entries each, so a question can
     * have at most six options before the lookup runs past the end. normalIcons is for plain
     * options, sRightIcons marks the correct one and wrongIcons marks the user's incorrect pick.
     */
    private int[] normalIcons = {R.drawable.com_single_a_up, R.drawable.com_single_b_up, R.drawable.com_single_c_up, R.drawable.com_single_d_up, R.drawable.com_single_e_up, R.drawable.com_single_f_up};
    private int[] sRightIcons = {R.mipmap.cr_a_s, R.mipmap.cr_b_s, R.mipmap.cr_c_s, R.mipmap.cr_d_s, R.mipmap.cr_e_s, R.mipmap.cr_f_s};
    private int[] wrongIcons = {R.mipmap.cr_a_w, R.mipmap.cr_b_w, R.mipmap.cr_c_w, R.mipmap.cr_d_w, R.mipmap.cr_e_w, R.mipmap.cr_f_w};

    /**
     * Stores the whole question list bean as a Serializable argument under "bankQuestionBean", so
     * it comes back through getArguments when the view is rebuilt.
     */
    public static BankQuestionSCQuesCompleteFragment newInstance(HomeworkQuestionListBean bankQuestionBean) {
        BankQuestionSCQuesCompleteFragment fragment = new BankQuestionSCQuesCompleteFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_resource_fragment, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        // The stem and the explanation are inflated as separate views and attached to the
        // ListView, so they scroll together with the options.
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout, null);
        right_answer = (TextView) ques_explain_view.findViewById(R.id.right_answer);
        answer_state_icon = (ImageView) ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = (HtmlTextView) ques_explain_view.findViewById(R.id.answer_explain_webview);
        // Added before initData calls setAdapter; older Android versions require header and footer
        // views to be added before the adapter is set. The header takes list position 0 and the
        // footer follows the last option.
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkQuestionListBean = (HomeworkQuestionListBean) bundle.getSerializable("bankQuestionBean");
            if (homeworkQuestionListBean != null) {
                if (homeworkQuestionListBean.getQuestionList() != null) {
                    // Only the first question of the list is displayed, so the list must hold at
                    // least one entry.
                    bankQuestionBean = homeworkQuestionListBean.getQuestionList().get(0);
                    ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
                    //数字或字母单独处理
                    if ((homeworkQuestionListBean.getSubject_type() != null) && (homeworkQuestionListBean.getSubject_type().equals("3"))) {
                        TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                    }
                    // Turns the stored answer into a number for the letter lookup. An empty answer
                    // becomes 0 and shows the fallback text; for example "2" parses to 2 and shows
                    // "B". A non-numeric value would make parseInt throw.
                    int right = TextUtils.isEmpty(bankQuestionBean.getQues_right_answer()) ? 0 : Integer.parseInt(bankQuestionBean.getQues_right_answer());
                    right_answer.setText(getRightAnser(right));
                    // With no explanation, the footer view keeps whatever its layout shows by
                    // default.
                    if (!TextUtils.isEmpty(bankQuestionBean.getQues_explain())) {
                        answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(), new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
                    }
                    // Must not exceed the six entries of the icon tables.
                    itemCount = bankQuestionBean.getChoose_item_list().size();
                    initQuesStats();
                    SingleAdapter singleAdapter = new SingleAdapter(choose_items);
                    bankquestion_choose_list.setAdapter(singleAdapter);
                }
            }
        }
    }

    /**
     * Maps a 1-based option number to its letter, 1 to A up to 6 to F. Any other value, including
     * the 0 used for an empty answer, returns the text shown when there is no correct answer.
     */
    private String getRightAnser(int right) {
        String rightevalue;
        switch (right) {
            case 1:
                rightevalue = "A";
                break;
            case 2:
                rightevalue = "B";
                break;
            case 3:
                rightevalue = "C";
                break;
            case 4:
                rightevalue = "D";
                break;
            case 5:
                rightevalue = "E";
                break;
            case 6:
                rightevalue = "F";
                break;
            default:
                rightevalue = "暂无正确答案";
                break;
        }
        return rightevalue;
    }

    /**
     * Rebuilds choose_items from scratch. Each option keeps its own text and 1-based value, and
     * only the icon and flag vary by case. The flag is true only for the correct option. When
     * there is no right answer, answer_state_icon is never given a background.
     */
    private void initQuesStats() {
        choose_items = new ArrayList<>();
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {//无正确答案时不展示answer_state_icon
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean b = new BaseChooseBean(i + 1, normalIcons[i], false);
                b.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, b);
            }
        } else {//有正确答案时展示answer_state_icon
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {//我有我的答案
                // 0-based index of the correct option; for example "3" gives index 2, option C.
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                // Compares the raw answer strings, so a match needs identical text and not just
                // the same number.
                if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean b;
                        if (i == right) {
                            b = new BaseChooseBean(i + 1, sRightIcons[i], true);
                        } else {
                            b = new BaseChooseBean(i + 1, normalIcons[i], false);
                        }
                        b.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, b);
                    }
                    answer_state_icon.setBackgroundResource(R.mipmap.right);
                } else {
                    // Worked case: with right "3" and my answer "1", right = 2 and wrong = 0.
                    // Option A gets the wrong icon, C gets the right icon, and B and D stay
                    // normal. Because the right check comes first, the correct option is never
                    // drawn as wrong.
                    int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean b;
                        if (i == right) {
                            b = new BaseChooseBean(i + 1, sRightIcons[i], true);
                        } else if (i == wrong) {
                            b = new BaseChooseBean(i + 1, wrongIcons[i], false);
                        } else {
                            b = new BaseChooseBean(i + 1, normalIcons[i], false);
                        }
                        b.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, b);
                    }
                    answer_state_icon.setBackgroundResource(R.mipmap.wrong);
                }
            } else {//我没有答案
                // Not answered: the correct option is still highlighted, and the state icon shows
                // the undo image.
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean b;
                    if (i == right) {
                        b = new BaseChooseBean(i + 1, sRightIcons[i], true);
                    } else {
                        b = new BaseChooseBean(i + 1, normalIcons[i], false);
                    }
                    b.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, b);
                }
                answer_state_icon.setBackgroundResource(R.mipmap.undo);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports its count and items from the list passed in, while getView reads the fragment's
     * choose_items. At the point of construction both refer to the same list.
     */
    class SingleAdapter extends BaseAdapter {

        private ArrayList<BaseChooseBean> select_items;

        public SingleAdapter(ArrayList<BaseChooseBean> select_items) {
            this.select_items = select_items;
        }

        @Override
        public int getCount() {
            return select_items.size();
        }

        @Override
        public Object getItem(int i) {
            return select_items.get(i);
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
            // The content view's tag caches the value of the option it last rendered. HTML parsing
            // and font setup then run only on first use or when a recycled row now shows a
            // different option. For example, a row that showed value 2 and is reused for value 4
            // has its tag compared (2 != 4) and is rendered again.
            if (viewHolder.select_content.getTag() == null) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                //数字或字母单独处理
                if ((homeworkQuestionListBean.getSubject_type() != null) && (homeworkQuestionListBean.getSubject_type().equals("3"))) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                }
            } else {
                // The tag holds a boxed Integer from setTag, and the cast unboxes it for the
                // comparison.
                if (choose_items.get(position).getValue() != (int) viewHolder.select_content.getTag()) {
                    viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                    viewHolder.select_content.setTag(choose_items.get(position).getValue());
                    //数字或字母单独处理
                    if ((homeworkQuestionListBean.getSubject_type() != null) && (homeworkQuestionListBean.getSubject_type().equals("3"))) {
                        TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                    }
                }
            }
            // Removes the CheckBox's own button so that only the option's letter icon, set as the
            // background, is visible.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            return convertView;
        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }
}
