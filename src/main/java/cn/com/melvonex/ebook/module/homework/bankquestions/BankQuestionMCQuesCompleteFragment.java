/*
 * Shows a multiple-choice question that is already settled, read-only. The question stem is HTML
 * in a list header, each option is a row, and a footer holds the right-answer letters, a state
 * icon and the explanation. newInstance stores the question group in the arguments. onCreateView
 * then runs initView to build the header and footer, and initData to read the first question of
 * the group and fill them. initQuesStats picks each option's icon by comparing the right answer
 * with the student's answer, both comma-separated 1-based option numbers, and the adapter draws
 * that icon as the background of a checkbox with no button image.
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
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionMCQuesCompleteFragment extends BaseFragment {
    private ListView bankquestion_choose_list;
    /**
     * Row data for the list, rebuilt by initQuesStats and handed to SingleAdapter, whose getView
     * also reads this field directly.
     */
    private ArrayList<BaseChooseBean> choose_items;
    /**
     * Number of options of the current question; initData sets it before initQuesStats uses it as
     * the loop bound for every branch.
     */
    private int itemCount;
    private BankQuestionBean bankQuestionBean;//当前题
    /**
     * Four icon tables with one entry per option letter, indexed by option number minus one. Every
     * index taken from itemCount or from an answer value reads these six-entry arrays directly, so
     * a question here has at most six options.
     */
    private int[] normalIcons = {R.drawable.com_m_a_up, R.drawable.com_m_b_up, R.drawable.com_m_c_up,
            R.drawable.com_m_d_up, R.drawable.com_m_e_up, R.drawable.com_m_f_up};
    private int[] sRightIcons = {R.mipmap.mr_a_s, R.mipmap.mr_b_s, R.mipmap.mr_c_s, R.mipmap.mr_d_s, R.mipmap.mr_e_s, R.mipmap.mr_f_s};
    private int[] wrongIcons = {R.mipmap.mr_a_w, R.mipmap.mr_b_w, R.mipmap.mr_c_w, R.mipmap.mr_d_w, R.mipmap.mr_e_w, R.mipmap.mr_f_w};
    private int[] halfIcons = {R.mipmap.mr_a_h, R.mipmap.mr_b_h, R.mipmap.mr_c_h, R.mipmap.mr_d_h, R.mipmap.mr_e_h, R.mipmap.mr_f_h};
    private HtmlTextView ques_content_htmltextview;
    private TextView right_answer;//正确答案
    private HtmlTextView answer_explain_webview;//答案解析
    private HomeworkQuestionListBean homeworkQuestionListBean;//作业或课堂资源试题
    private ImageView answer_state_icon;

    /**
     * 多选
     * @param bankQuestionBean
     * @return
     */
    public static BankQuestionMCQuesCompleteFragment newInstance(HomeworkQuestionListBean bankQuestionBean) {
        // The whole question group goes into the arguments under the key "bankQuestionBean", which
        // initData reads back; only the first question of its list is shown.
        BankQuestionMCQuesCompleteFragment fragment = new BankQuestionMCQuesCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View multileselect_view = inflater.inflate(R.layout.bankquestion_scques_resource_fragment, null);
        // initView must run first, because initData writes into the header and footer views that
        // initView looks up.
        initView(multileselect_view);
        initData();
        return multileselect_view;
    }

    private void initView(View view) {
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout, null);
        right_answer = (TextView) ques_explain_view.findViewById(R.id.right_answer);
        answer_state_icon = (ImageView) ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = (HtmlTextView) ques_explain_view.findViewById(R.id.answer_explain_webview);
        // Header and footer are added before initData calls setAdapter, the order older ListView
        // versions require; the option rows sit between them.
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkQuestionListBean = (HomeworkQuestionListBean) bundle.getSerializable("bankQuestionBean");
            if (homeworkQuestionListBean != null && homeworkQuestionListBean.getQuestionList() != null) {
                // Only the first question of the group is used, so the list must be non-empty or
                // get(0) throws.
                bankQuestionBean = homeworkQuestionListBean.getQuestionList().get(0);
                ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
                // Subject type "3" switches the stem to the Times New Roman font asset; getView
                // applies the same rule to each option row.
                if (homeworkQuestionListBean.getSubject_type() != null && homeworkQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                }
                right_answer.setText(getRightAnser());
                // An empty or null explanation leaves the explanation view as laid out.
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_explain())) {
                    answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(), new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
                }
                // The option list must be non-null here.
                itemCount = bankQuestionBean.getChoose_item_list().size();
                initQuesStats();
                SingleAdapter singleAdapter = new SingleAdapter(choose_items);
                bankquestion_choose_list.setAdapter(singleAdapter);
            }
        }
    }

    /**
     * 正确答案
     *
     * @return
     */
    private String getRightAnser() {
        StringBuilder right_result = new StringBuilder();
        // Turns the stored right answer into letters: "1,3" splits into "1" and "3", which map to
        // "A" and "C", giving "AC". A null right answer becomes "", which splits into one empty
        // piece, so the footer shows the no-answer text.
        String[] ques_rights = (bankQuestionBean.getQues_right_answer() == null ? "" : bankQuestionBean.getQues_right_answer()).split(",");
        for (int i = 0; i < ques_rights.length; i++) {
            right_result.append(getRightAnser(ques_rights[i]));
        }
        return right_result.toString();
    }

    /**
     * 根据选中的选项返回答案
     *
     * @param right_result
     * @return
     */
    private String getRightAnser(String right_result) {
        // Any piece other than "1" to "6", including an empty one, maps to the no-answer text
        // instead of a letter.
        return right_result.equals("1") ? "A"
                : right_result.equals("2") ? "B"
                : right_result.equals("3") ? "C"
                : right_result.equals("4") ? "D"
                : right_result.equals("5") ? "E"
                : right_result.equals("6") ? "F" : "暂无正确答案";
    }

    /**
     * 初始化每一个选项状态
     */
    private void initQuesStats() {
        // Starts a fresh list on each call. Every branch below first fills one row per option with
        // its normal icon, then overwrites icons for right or picked options.
        choose_items = new ArrayList<>();
        // No right answer stored: all options keep their normal icon and the state icon is not
        // set.
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
            for (int index = 0; index < itemCount; index++) {
                BaseChooseBean baseChooseBean = new BaseChooseBean(index + 1, normalIcons[index], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(index).getQuestionItem());
                choose_items.add(index, baseChooseBean);
            }
        } else if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
            //已经作答
            String[] ques_rights = bankQuestionBean.getQues_right_answer().split(",");
            // Compared as sets of picks: "3,1" against "1,3" counts as right.
            if (StringUtils.sameSelects(bankQuestionBean.getQues_right_answer(), bankQuestionBean.getQues_my_answer())) {
                //作答正确
                for (int index = 0; index < itemCount; index++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(index + 1, normalIcons[index], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(index).getQuestionItem());
                    choose_items.add(index, baseChooseBean);
                }
                for (int i = 0; i < ques_rights.length; i++) {
                    // Answer values are 1-based option numbers, so "2" marks row index 1. Each
                    // must parse as an integer, or parseInt throws, and must lie within the option
                    // rows and the icon tables.
                    int posit = Integer.parseInt(ques_rights[i]) - 1;
                    choose_items.get(posit).setIcon(sRightIcons[posit]);
                }
                // Correct case: right options carry the right icon and the footer gets the
                // right-state icon.
                answer_state_icon.setBackgroundResource(R.mipmap.right);
            } else {
                //作答错误/半对,取交集部分
                String[] ques_my_answer = bankQuestionBean.getQues_my_answer().split(",");
                // Icons are then set in three passes, and the order matters. First every right
                // option gets the right icon, then each value in commensArr gets the half icon,
                // then each value in result gets the wrong icon. A later pass wins for any row it
                // touches.
                String[] commensArr = StringUtils.intersect(ques_rights, ques_my_answer);
                String[] result = StringUtils.minus(ques_my_answer, commensArr);
                for (int index = 0; index < itemCount; index++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(index + 1, normalIcons[index], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(index).getQuestionItem());
                    choose_items.add(index, baseChooseBean);
                }
                for (int i = 0; i < ques_rights.length; i++) {
                    int posit = Integer.parseInt(ques_rights[i]) - 1;
                    // Values past the last row are skipped in this pass and in the two below.
                    if ( posit < choose_items.size()) {
                        choose_items.get(posit).setIcon(sRightIcons[posit]);
                    }
                }
                if (commensArr.length > 0) {
                    for (int i = 0; i < commensArr.length; i++) {
                        int index = Integer.parseInt(commensArr[i]) - 1;
                        if (index < choose_items.size()) {
                            choose_items.get(index).setIcon(halfIcons[index]);
                        }
                    }
                }
                if (result.length > 0) {
                    for (int i = 0; i < result.length; i++) {
                        int p = Integer.parseInt(result[i]) - 1;
                        if (p < choose_items.size()) {
                            choose_items.get(p).setIcon(wrongIcons[p]);
                        }
                    }
                }
                // Any answer that is not set-equal to the right answer gets the wrong-state icon
                // here, whether it is partly right or wholly wrong.
                answer_state_icon.setBackgroundResource(R.mipmap.wrong);
            }
        } else {
            //未做
            String[] ques_rights = bankQuestionBean.getQues_right_answer().split(",");
            for (int index = 0; index < itemCount; index++) {
                BaseChooseBean baseChooseBean = new BaseChooseBean(index + 1, normalIcons[index], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(index).getQuestionItem());
                choose_items.add(index, baseChooseBean);
            }
            for (int j = 0; j < ques_rights.length; j++) {
                int posit = Integer.parseInt(ques_rights[j]) - 1;
                choose_items.get(posit).setIcon(sRightIcons[posit]);
            }
            answer_state_icon.setBackgroundResource(R.mipmap.undo);
        }
    }

    /**
     * Read-only adapter over the option rows. The list it receives is choose_items itself, so
     * getCount and getView see the same data. Rows have no click handling.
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
        public Object getItem(int position) {
            return select_items.get(position);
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
            // The row's HTML is rendered again only when the recycled row last showed a different
            // option. The tag holds the 1-based option value of its last render, so rebinding the
            // same row skips parsing and building a new HtmlHttpImageGetter.
            if (holder.select_content.getTag() == null || choose_items.get(position).getValue() != (int) holder.select_content.getTag()) {
                holder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(holder.select_content, getActivity()));
                holder.select_content.setTag(choose_items.get(position).getValue());
                if (homeworkQuestionListBean.getSubject_type() != null && homeworkQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), holder.select_content, "font/timesnewroman.ttf");
                }
            }
            // The checkbox's own button image is removed, so only the background icon chosen by
            // initQuesStats shows the option's letter and state.
            holder.select_item.setButtonDrawable(null);
            holder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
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
