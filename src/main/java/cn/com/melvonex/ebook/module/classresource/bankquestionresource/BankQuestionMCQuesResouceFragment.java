/*
 * Shows one multiple-choice question as a list: the question HTML is the header, each option is a
 * row, and the footer holds the right-answer letters, a state icon and the explanation.
 * newInstance packs the question bean and an optional font path into the arguments. onCreateView
 * calls initView to build the list, header and footer, then initData to read the arguments back
 * and fill those views. initQuesStats turns the options into BaseChooseBean rows whose icon shows
 * each option as plain, right, half or wrong. SingleAdapter then draws those rows. initView must
 * run before initData, because initData writes into the header and footer views that initView
 * creates.
 */
package cn.com.melvonex.ebook.module.classresource.bankquestionresource;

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
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionMCQuesResouceFragment extends BaseFragment {

    private BankQuestionBean bankQuestionBean;
    private TextView right_answer;
    private ImageView answer_state_icon;
    private HtmlTextView answer_explain_webview;
    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview;
    private SingleAdapter singleAdapter;
    private ArrayList<BaseChooseBean> choose_items;
    /**
     * Number of options in choose_item_list; every row-building loop in initQuesStats runs from 0
     * to this count.
     */
    private int itemCount;
    private String fontTypePath;
    /**
     * Icon arrays are indexed by zero-based option position (0 is A, 5 is F), so each holds six
     * entries.
     */
    private int[] normalIcons = {
            R.mipmap.mr_a_up, R.mipmap.mr_b_up,
            R.mipmap.mr_c_up, R.mipmap.mr_d_up, R.mipmap.mr_e_up,
            R.mipmap.mr_f_up
    };

    /**
     * Icons for options that belong to the right answer.
     */
    private int[] sRightIcons = {
            R.mipmap.mr_a_s, R.mipmap.mr_b_s, R.mipmap.mr_c_s, R.mipmap.mr_d_s,
            R.mipmap.mr_e_s, R.mipmap.mr_f_s
    };

    /**
     * Icons for options the user picked that are not shared with the right answer.
     */
    private int[] wrongIcons = {
            R.mipmap.mr_a_w, R.mipmap.mr_b_w, R.mipmap.mr_c_w, R.mipmap.mr_d_w,
            R.mipmap.mr_e_w, R.mipmap.mr_f_w
    };

    /**
     * Icons for options the user picked that are also right, used only when the whole answer did
     * not match.
     */
    private int[] halfIcons = {
            R.mipmap.mr_a_h, R.mipmap.mr_b_h, R.mipmap.mr_c_h, R.mipmap.mr_d_h,
            R.mipmap.mr_e_h, R.mipmap.mr_f_h
    };

    /**
     * The font path is stored only when non-null; initData reads it with a null default, so a
     * missing key and a null path behave the same.
     */
    public static BankQuestionMCQuesResouceFragment newInstance(BankQuestionBean bankQuestionBean, String fontTypePath) {
        BankQuestionMCQuesResouceFragment bankQuestionMCQuesResouceFragment = new BankQuestionMCQuesResouceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        if (null != fontTypePath)
            bundle.putString("fontTypePath", fontTypePath);
        bankQuestionMCQuesResouceFragment.setArguments(bundle);
        return bankQuestionMCQuesResouceFragment;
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
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout, null);
        right_answer = (TextView) ques_explain_view.findViewById(R.id.right_answer);
        answer_state_icon = (ImageView) ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = (HtmlTextView) ques_explain_view.findViewById(R.id.answer_explain_webview);
        // Header and footer are added before initData calls setAdapter. SingleAdapter still counts
        // its own positions from zero over choose_items.
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bankQuestionBean = (BankQuestionBean) bundle.getSerializable("bankQuestionBean");
            fontTypePath = bundle.getString("fontTypePath", null);
            // With no bean, the header gets an empty HTML string instead of question content.
            ques_content_htmltextview.setHtml(bankQuestionBean != null ? bankQuestionBean.getQues_content() : "", new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (!TextUtils.isEmpty(fontTypePath)) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, fontTypePath);
            }
            // Footer text is the letter form of the right answer, built by getRightAnser.
            right_answer.setText(getRightAnser());
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_explain())) {
                answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(), new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
            }
            // The option count must be known before initQuesStats, which loops over it.
            itemCount = bankQuestionBean.getChoose_item_list().size();
            initQuesStats();
            // The adapter is given the same list that initQuesStats just filled.
            singleAdapter = new SingleAdapter(choose_items);
            bankquestion_choose_list.setAdapter(singleAdapter);
        }
    }

    /**
     * Splits the comma-separated answer codes and joins the letter for each code. For example,
     * "1,3" gives "AC" and "2,7" gives "B" followed by the fallback text. A null answer becomes
     * "", which splits to one empty code and so yields only the fallback text.
     */
    private String getRightAnser() {
        StringBuilder text = new StringBuilder();
        String rightAnswer = bankQuestionBean.getQues_right_answer();
        String[] rightSelects = (rightAnswer == null ? "" : rightAnswer).split(",");
        for (int i = 0; i < rightSelects.length; i++) {
            text.append(getRightAnser(rightSelects[i]));
        }
        return text.toString();
    }

    /**
     * Codes "1" to "6" map to A to F. Any other string, including an empty one, gives the fallback
     * text.
     */
    private String getRightAnser(String right) {
        String text = right.equals("1") ? "A" :
                right.equals("2") ? "B" :
                        right.equals("3") ? "C" :
                                right.equals("4") ? "D" :
                                        right.equals("5") ? "E" :
                                                right.equals("6") ? "F" : "暂无正确答案";
        return text;
    }

    /**
     * Rebuilds choose_items from scratch, so each call starts from an empty list. Without a right
     * answer, every row keeps its plain icon. Otherwise the footer icon reflects the state: right
     * or wrong after a submitted answer, undo when the test was submitted with no answer, and
     * uncommitted when it was not submitted.
     */
    private void initQuesStats() {
        choose_items = new ArrayList<>();
        // 如果为null则不显示正确答案
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
            // This branch builds one row with a plain icon for each entry in choose_item_list.
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, baseChooseBean);
            }
        } else {
            // Submit value 1 means the test was handed in; any other value falls to the
            // uncommitted branch.
            if (bankQuestionBean.getSubmit() == 1) { //如果提交了
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    // Right answer codes are one-based option numbers, e.g. "2,4" marks positions
                    // 1 and 3.
                    String[] rightSelects = bankQuestionBean.getQues_right_answer().split(",");
                    //提交之后正确的只有选对了
                    if (StringUtils.sameSelects(bankQuestionBean.getQues_right_answer(), bankQuestionBean.getQues_my_answer())) {
                        // 添加所有选项,状态都是没有点击的
                        for (int m = 0; m < itemCount; m++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, normalIcons[m], false);
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                            choose_items.add(m, baseChooseBean);
                        }
                        // Only the right options change icon. Since the user's picks matched, no
                        // half or wrong icons are needed.
                        for (int j = 0; j < rightSelects.length; j++) {
                            int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                            choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                        }
                        // Shown when StringUtils.sameSelects reports that the user's answer and
                        // the right answer match.
                        answer_state_icon.setBackgroundResource(R.mipmap.right);
                    } else {
                        // Every option the user picked, as one-based codes.
                        String[] wrongSelects = bankQuestionBean.getQues_my_answer().split(",");
                        String[] intersects = StringUtils.intersect(rightSelects, wrongSelects);//找出交集
                        String[] wrongMins = StringUtils.minus(wrongSelects, intersects);//选错的
                        // 添加所有选项,状态都是没有点击的
                        for (int m = 0; m < itemCount; m++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, normalIcons[m], false);
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                            choose_items.add(m, baseChooseBean);
                        }
                        // Icons are applied in three passes: right, then half, then wrong. A later
                        // pass overwrites an earlier one for the same option. For example, if the
                        // right answer is "1,2" and intersects holds "2", B ends with the half
                        // icon while A keeps the right icon.
                        for (int j = 0; j < rightSelects.length; j++) {
                            int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                            // Codes whose position is at or beyond the row count are skipped
                            // instead of indexing past the list.
                            if (rightPos < choose_items.size()) {
                                choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                            }
                        }
                        if (intersects.length > 0) {
                            for (int k = 0; k < intersects.length; k++) {
                                int halfPos = Integer.parseInt(intersects[k]) - 1;
                                if (halfPos < choose_items.size()) {
                                    choose_items.get(halfPos).setIcon(halfIcons[halfPos]);
                                }
                            }
                        }
                        // Options in wrongMins get the wrong icon last, so that icon is the one
                        // they end with.
                        if (wrongMins.length > 0) {
                            for (int n = 0; n < wrongMins.length; n++) {
                                int wrongPos = Integer.parseInt(wrongMins[n]) - 1;
                                if (wrongPos < choose_items.size()) {
                                    choose_items.get(wrongPos).setIcon(wrongIcons[wrongPos]);
                                }
                            }
                        }
                        answer_state_icon.setBackgroundResource(R.mipmap.wrong);
                    }
                } else {
                    // Submitted without an answer: the right options are still shown, and the
                    // footer gets the undo icon.
                    String[] rightSelects = bankQuestionBean.getQues_right_answer().split(",");
                    // 添加所有选项,状态都是没有点击的
                    for (int m = 0; m < itemCount; m++) {
                        BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, normalIcons[m], false);
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                        choose_items.add(m, baseChooseBean);
                    }
                    for (int j = 0; j < rightSelects.length; j++) {
                        int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                        choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                    }
                    answer_state_icon.setBackgroundResource(R.mipmap.undo);
                }
            } else {
                // Not submitted: the right options are shown, and the footer gets the uncommitted
                // icon.
                String[] rightSelects = bankQuestionBean.getQues_right_answer().split(",");
                // 添加所有选项,状态都是没有点击的
                for (int m = 0; m < itemCount; m++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, normalIcons[m], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                    choose_items.add(m, baseChooseBean);
                }
                for (int j = 0; j < rightSelects.length; j++) {
                    int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                    choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                }
                answer_state_icon.setBackgroundResource(R.mipmap.app_uncommitted);
            }
        }
    }

    /**
     * Only delegates to the base class; there is nothing of its own to release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adapter over the option rows. getView reads the outer choose_items, which is the same list
     * passed in as select_items.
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
            // A row's id is its position in the list.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A recycled row reuses the CheckBox and HtmlTextView held in its tag instead of
            // looking them up again.
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // select_content's tag holds the one-based value of the option it last rendered. The
            // HTML and font are reapplied only when the view is new or is recycled from a
            // different option, which avoids parsing the HTML and fetching its images again on
            // each redraw.
            if ((viewHolder.select_content.getTag() == null) || (choose_items.get(position).getValue() != (int) viewHolder.select_content.getTag())) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                if (!TextUtils.isEmpty(fontTypePath)) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, fontTypePath);
                }
            }
            // Removing the checkbox mark leaves the background icon as the only sign of the
            // option's state.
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
