/*
 * Renders a question-bank multiple-choice question that has already been answered, as a read-only
 * result. The question HTML sits in a list header, and the options are list rows. A footer holds
 * the correct-answer letters, the explanation and an answer-state icon. initData takes the first
 * question from the argument bean, then initQuesStats compares the stored answer with the right
 * answer and gives each option an icon. SingleAdapter then draws the rows from that list. Options
 * are numbered from 1, and both answers are comma-separated lists of those numbers.
 */
package cn.com.melvonex.ebook.module.preview.bankquestions;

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
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionMCQuesCompleteFragment extends BaseFragment {

    /**
     * The single question shown, taken as the first entry of the argument's question list.
     * initData sets it, and getRightAnser and initQuesStats read it.
     */
    private BankQuestionBean bankQuestionBean;
    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview;
    private TextView right_answer;
    private ImageView answer_state_icon;
    private HtmlTextView answer_explain_webview;

    /**
     * The four icon arrays below are indexed by option position, 0 for A up to 5 for F.
     * normalIcons is for a plain option, sRightIcons for a correct option, wrongIcons for a pick
     * outside the right answer, and halfIcons for a pick that is also right. Each array holds six
     * entries.
     */
    private int[] normalIcons = {R.drawable.com_m_a_up, R.drawable.com_m_b_up, R.drawable.com_m_c_up, R.drawable.com_m_d_up, R.drawable.com_m_e_up, R.drawable.com_m_f_up,};
    private int[] sRightIcons = {R.mipmap.mr_a_s, R.mipmap.mr_b_s, R.mipmap.mr_c_s, R.mipmap.mr_d_s, R.mipmap.mr_e_s, R.mipmap.mr_f_s};
    private int[] wrongIcons = {R.mipmap.mr_a_w, R.mipmap.mr_b_w, R.mipmap.mr_c_w, R.mipmap.mr_d_w, R.mipmap.mr_e_w, R.mipmap.mr_f_w};
    private int[] halfIcons = {R.mipmap.mr_a_h, R.mipmap.mr_b_h, R.mipmap.mr_c_h, R.mipmap.mr_d_h, R.mipmap.mr_e_h, R.mipmap.mr_f_h};

    /**
     * Built by initQuesStats with one entry per option in list order, where option i has value i +
     * 1. The adapter draws its rows from this list.
     */
    private ArrayList<BaseChooseBean> choose_items;
    /**
     * Size of the question's option list. It is set before initQuesStats, whose loops run over it.
     */
    private int itemCount;
    private PreviewQuestionListBean previewQuestionListBean;

    /**
     * Stores the whole list bean under the key "bankQuestionBean", which initData reads back with
     * the same key.
     */
    public static BankQuestionMCQuesCompleteFragment newInstance(PreviewQuestionListBean bankQuestionBean) {
        BankQuestionMCQuesCompleteFragment fragment = new BankQuestionMCQuesCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_resource_fragment, null);
        // initView must run first, because initData writes the question, answer letters and
        // explanation into the views that initView looks up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        bankquestion_choose_list =  view.findViewById(R.id.bankquestion_choose_list);
        // The header and footer are inflated on their own and attached to the list, so they scroll
        // with the option rows.
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);

        ques_content_htmltextview = ques_title_view.findViewById(R.id.ques_content_htmltextview);

        View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout, null);

        right_answer = ques_explain_view.findViewById(R.id.right_answer);
        answer_state_icon = ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = ques_explain_view.findViewById(R.id.answer_explain_webview);

        // Both are attached here, before initData calls setAdapter, which is the order older
        // ListView versions require.
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);
    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            previewQuestionListBean = (PreviewQuestionListBean) args.getSerializable("bankQuestionBean");
            if (previewQuestionListBean != null) {
                if (previewQuestionListBean.getQuestionList()!=null) {
                    // Only the first question is shown. If the bundle, the bean or its question
                    // list is missing, every step is skipped and the views stay empty.
                    bankQuestionBean = previewQuestionListBean.getQuestionList().get(0);
                    ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(),
                            new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
                    if (previewQuestionListBean.getSubject_type() != null) {
                        // Subject type "3" switches the question text to the bundled Times New
                        // Roman font. The adapter applies the same rule to each option row.
                        if (previewQuestionListBean.getSubject_type().equals("3")) {
                            TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                        }
                    }
                    // For example, a right answer of "1,3" shows "AC".
                    right_answer.setText(getRightAnser());
                    // The explanation is set only when it is non-empty. Otherwise the footer view
                    // keeps its layout default.
                    if (!TextUtils.isEmpty(bankQuestionBean.getQues_explain())) {
                        answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(),
                                new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
                    }
                    itemCount = bankQuestionBean.getChoose_item_list().size();
                    initQuesStats();
                    // The adapter is created only after initQuesStats has filled choose_items,
                    // because it keeps that list.
                    SingleAdapter singleAdapter = new SingleAdapter(choose_items);
                    bankquestion_choose_list.setAdapter(singleAdapter);
                }
            }
        }
    }

    /**
     * Splits the right answer on commas and joins one letter per piece. A null answer is treated
     * as "", which splits into one empty piece and yields the fallback text once. For example,
     * "2,4" gives "B" + "D" = "BD".
     */
    private String getRightAnser() {
        StringBuilder sb = new StringBuilder();
        String[] rightSelects = (bankQuestionBean.getQues_right_answer() == null ? "" : bankQuestionBean.getQues_right_answer()).split(",");
        for (int i = 0; i < rightSelects.length; i++) {
            sb = sb.append(getRightAnser(rightSelects[i]));
        }
        return sb.toString();
    }


    /**
     * Maps "1" to "6" onto A to F. Any other piece, including an empty or space-padded one such as
     * " 2", yields the fallback text "暂无正确答案".
     */
    private String getRightAnser(String right) {
        return right.equals("1") ? "A" : right.equals("2") ? "B" : right.equals("3") ? "C" : right.equals("4") ? "D"
                : right.equals("5") ? "E" : right.equals("6") ? "F" : "暂无正确答案";
    }

    /**
     * 单元试卷结果页面
     */
    private void initQuesStats() {
        // The list starts fresh on each call, and every branch below refills it with one plain
        // entry per option before any icon changes.
        choose_items = new ArrayList<>();
        // This branch builds one option per list entry and leaves the state icon unset.
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {//正确答案为空
            //答案全部显示未选
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, baseChooseBean);
            }
        } else {//正确答案不为空
            // With a right answer present, the outcome depends on whether the reader picked
            // anything.
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {//答案已选择
                // Each piece is a 1-based option number, so subtracting 1 gives the index into
                // choose_items and the icon arrays.
                String[] rightSelects = bankQuestionBean.getQues_right_answer().split(",");
                // Compared as sets of picks: "3,1" against "1,3" counts as right.
                if (StringUtils.sameSelects(bankQuestionBean.getQues_right_answer(), bankQuestionBean.getQues_my_answer())) {//你的答案正确
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                    //置对
                    for (int i = 0; i < rightSelects.length; i++) {
                        int rightPos = Integer.parseInt(rightSelects[i]) - 1;
                        choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                    }
                    //设置答题图标状态
                    answer_state_icon.setBackgroundResource(R.mipmap.right);
                } else {//你的答案错误
                    // Worked case: right "1,3" and mine "1,2". The intersection is {"1"}, and the
                    // difference, mine minus the intersection, is {"2"}.
                    String[] wrongSelects = bankQuestionBean.getQues_my_answer().split(",");
                    //求出交集
                    String[] intersects = StringUtils.intersect(rightSelects, wrongSelects);
                    //求出差集
                    String[] wrongMins = StringUtils.minus(wrongSelects, intersects);
                    //全部置未对
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                    //置对
                    for (int i = 0; i < rightSelects.length; i++) {
                        int rightPos = Integer.parseInt(rightSelects[i]) - 1;
                        // Option numbers past the last option are skipped rather than indexed.
                        if (rightPos < choose_items.size()) {
                            choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                        }
                    }
                    //交集部分置一半对
                    if (intersects.length > 0) {
                        for (int i = 0; i < intersects.length; i++) {
                            int halfPos = Integer.parseInt(intersects[i]) - 1;
                            if (halfPos < choose_items.size()) {
                                choose_items.get(halfPos).setIcon(halfIcons[halfPos]);
                            }
                        }
                    }
                    //差集部分置错
                    if (wrongMins.length > 0) {
                        for (int i = 0; i < wrongMins.length; i++) {
                            int wrongPos = Integer.parseInt(wrongMins[i]) - 1;
                            if (wrongPos < choose_items.size()) {
                                choose_items.get(wrongPos).setIcon(wrongIcons[wrongPos]);
                            }
                        }
                    }
                    //设置答题图标状态
                    answer_state_icon.setBackgroundResource(R.mipmap.wrong);
                }
            } else {//未选择
                // Nothing was picked, so only the correct options get right icons, showing the
                // answer. The footer gets the undo icon.
                String[] rightSelects = bankQuestionBean.getQues_right_answer().split(",");
                //全部置未对
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
                //置对
                for (int j = 0; j < rightSelects.length; j++) {
                    int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                    choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                }
                //设置答题图标状态
                answer_state_icon.setBackgroundResource(R.mipmap.undo);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A read-only adapter with no click handling. The list it keeps is the same choose_items
     * object that getView reads directly.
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the row's tag, which saves repeated
            // findViewById calls.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = view.findViewById(R.id.select_item);
                viewHolder.select_content = view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            }
            // The content view's tag caches the value of the option last drawn into it. HTML is
            // parsed and the font applied only for a new row, or for a recycled row that held
            // another option. Values i + 1 are unique per option.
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
            // The default check glyph is removed, so the background icon alone shows the letter
            // and state. It is reset on every call because a recycled row may carry another
            // option's icon.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());

            return view;
        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }
}
