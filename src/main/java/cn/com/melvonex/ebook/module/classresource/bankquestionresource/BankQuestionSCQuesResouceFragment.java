/*
 * Shows a single-choice question as one ListView: a header with the question HTML, a row per
 * option, and a footer with the correct letter, a state icon and the explanation. newInstance
 * stores the bean and optional font path in the arguments, and onCreateView runs initView and then
 * initData. initData fills the header and footer, and initQuesStats then builds choose_items. Each
 * option gets a letter icon chosen from the right answer, the submit state and the user's answer.
 * SingleAdapter then draws each row from choose_items. Answers are stored as one-based number
 * strings, "1" meaning A.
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
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

/**
 * 单选题：题目内容、选项与答案解析
 */
public class BankQuestionSCQuesResouceFragment extends BaseFragment {
    private ListView bankquestion_choose_list;
    private BankQuestionBean bankQuestionBean;
    private HtmlTextView ques_content_htmltextview;
    private ImageView answer_state_icon;
    private TextView right_answer;
    private HtmlTextView answer_explain_webview;
    private String fontTypePath;
    /**
     * One entry per option, in option order, built by initQuesStats and read by
     * SingleAdapter.getView.
     */
    private ArrayList<BaseChooseBean> choose_items;
    /**
     * Number of options in the bean; it must not exceed 6, the length of each icon array below.
     */
    private int itemCount;
    /**
     * Plain letter icons for options A to F, indexed by zero-based option position.
     */
    private int[] normalIcons = {R.drawable.com_single_a_up, R.drawable.com_single_b_up, R.drawable.com_single_c_up,
            R.drawable.com_single_d_up, R.drawable.com_single_e_up, R.drawable.com_single_f_up};
    /**
     * Icons that mark the correct option, indexed like normalIcons.
     */
    private int[] sRightIcons = {R.mipmap.cr_a_s, R.mipmap.cr_b_s, R.mipmap.cr_c_s, R.mipmap.cr_d_s, R.mipmap.cr_e_s, R.mipmap.cr_f_s};
    /**
     * Icons that mark the user's wrong choice, indexed like normalIcons.
     */
    private int[] wrongIcons = {R.mipmap.cr_a_w, R.mipmap.cr_b_w, R.mipmap.cr_c_w, R.mipmap.cr_d_w, R.mipmap.cr_e_w, R.mipmap.cr_f_w};


    public static BankQuestionSCQuesResouceFragment newInstance(BankQuestionBean bankQuestionBean, String fontTypePath) {
        BankQuestionSCQuesResouceFragment fragment = new BankQuestionSCQuesResouceFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        if (fontTypePath != null) {
            args.putString("fontTypePath", fontTypePath);
        }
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
        // Header and footer are separate layouts added to the list in initView, before initData
        // sets the adapter; their child views are kept in fields for initData to fill.
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout, null);
        right_answer = (TextView) ques_explain_view.findViewById(R.id.right_answer);
        answer_state_icon = (ImageView) ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = (HtmlTextView) ques_explain_view.findViewById(R.id.answer_explain_webview);
        //顶部试题内容和题目解析
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);

    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            bankQuestionBean = (BankQuestionBean) args.getSerializable("bankQuestionBean");
            fontTypePath = args.getString("fontTypePath", null);
            // A missing bean shows empty question content.
            ques_content_htmltextview.setHtml(bankQuestionBean != null ? bankQuestionBean.getQues_content() : "", new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (!TextUtils.isEmpty(fontTypePath)) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, fontTypePath);
            }
//            答案
            int right = Integer.parseInt(TextUtils.isEmpty(bankQuestionBean.getQues_right_answer()) ? "0" : bankQuestionBean.getQues_right_answer());
            // e.g. a right answer of "3" shows C; an empty answer becomes 0 and shows the
            // no-answer text.
            right_answer.setText(getRightAnser(right));
//            解析
            if(!TextUtils.isEmpty(bankQuestionBean.getQues_explain())) {
                // The explanation is set only when present; otherwise the footer view keeps its
                // layout default.
                answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(), new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
            }
//            备选项目
            itemCount = bankQuestionBean.getChoose_item_list().size();
            // Must run before the adapter is created, since it fills choose_items which the
            // adapter reads.
            initQuesStats();

            SingleAdapter singleAdapter = new SingleAdapter(choose_items);
            bankquestion_choose_list.setAdapter(singleAdapter);

        }
    }

    /**
     * Maps 1 to 6 onto A to F; any other value, including 0 for a missing answer, gives the
     * fallback text.
     */
    private String getRightAnser(int right) {
        String s;
        switch (right) {
            case 1:
                s = "A";
                break;
            case 2:
                s = "B";
                break;
            case 3:
                s = "C";
                break;
            case 4:
                s = "D";
                break;
            case 5:
                s = "E";
                break;
            case 6:
                s = "F";
                break;
            default:
                s = "暂无正确答案";
                break;
        }
        return s;
    }

    /**
     * Four cases: no right answer, unsubmitted, submitted with an answer (right or wrong), and
     * submitted without one. Each case adds one bean per option, with the option text copied from
     * the bean's choose_item_list.
     */
    private void initQuesStats() {
        choose_items = new ArrayList<>();
        // With no right answer every option stays plain and answer_state_icon is left unchanged.
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
//            答案为空,所有都是hollow
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, baseChooseBean);
            }

        } else if (bankQuestionBean.getSubmit() == 0) {
//            答案不为空,但是未提交，确定正确项目，全部为非active
            int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
            // Not yet submitted: only the correct option is highlighted, and the state icon shows
            // uncommitted.
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean baseChooseBean;
                if (i == right) {
                    baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                } else {
                    baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                }
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, baseChooseBean);
            }
            answer_state_icon.setBackgroundResource(R.mipmap.app_uncommitted);
        } else {
            // Submitted with an answer: the correct option is always highlighted, and the user's
            // choice is marked when it differs.
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                //            所有项为非check，数字，确定正确项目，确定自己的项目
                //正确项
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;

                // Right and wrong are decided by comparing the raw answer strings, not the parsed
                // numbers.
                if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                    answer_state_icon.setBackgroundResource(R.mipmap.right);

                } else {
                    // e.g. right "2" and my answer "4": index 1 gets the right icon, index 3 the
                    // wrong icon, the rest stay plain.
                    int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        // The right index is tested first, so if both indexes ever match, the
                        // right icon wins.
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                        } else if (i == wrong) {
                            baseChooseBean = new BaseChooseBean(i + 1, wrongIcons[i], false);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                    answer_state_icon.setBackgroundResource(R.mipmap.wrong);
                }
            } else {
                // Submitted without an answer: the correct option is still shown, and the state
                // icon shows undone.
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean;
                    if (i == right) {
                        baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                    } else {
                        baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                    }
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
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
     * Draws one row per entry of the list passed in, which is the same choose_items instance built
     * by initQuesStats.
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
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }


            // The tag caches the value of the option whose HTML is in this view. HTML is re-parsed
            // and the font re-applied only when a recycled row shows a different option.
            if (viewHolder.select_content.getTag() == null || choose_items.get(position).getValue() != (int) viewHolder.select_content.getTag()) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                if (!TextUtils.isEmpty(fontTypePath)) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, fontTypePath);
                }
            }

            // Removing the checkbox's own button leaves the letter icon, set as background, as the
            // only marker.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());

            return view;
        }


        /**
         * Holds a row's views via view.setTag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }


    }
}
