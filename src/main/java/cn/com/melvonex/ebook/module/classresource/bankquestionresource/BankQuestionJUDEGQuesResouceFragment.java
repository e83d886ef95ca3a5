/*
 * Shows one true/false question from a question bank: the question HTML sits in a ListView header,
 * the options are list rows, and a footer holds the correct answer, the explanation and an
 * answer-state icon. newInstance packs the question bean and an optional font path into the
 * arguments. onCreateView runs initView, which finds the header and footer views, then initData,
 * which reads the arguments and fills them. initQuesStats turns the right answer, the user's
 * answer and the submit flag into option beans with icons, and SingleAdapter renders that list.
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

public class BankQuestionJUDEGQuesResouceFragment extends BaseFragment {
    private HtmlTextView ques_content_htmltextview;
    private TextView right_answer;
    private ImageView right_answer_img, answer_state_icon;
    private ListView bankquestion_choose_list;
    private BankQuestionBean bankQuestionBean;
    private HtmlTextView answer_explain_webview;
    private ArrayList<BaseChooseBean> choose_items;
    private int itemCount;
    private SingleAdapter singleAdapter;
     /**
      * Icon arrays are indexed by option position, 0 for option 1 and 1 for option 2, so
      * initQuesStats expects at most two options. normalIcons mark plain options, sRightIcons the
      * correct one and wrongIcons the one the user picked wrongly.
      */
     private int[] normalIcons = new int[]{R.drawable.com_judge_right_up1,
            R.drawable.com_judge_wrong_up1};
    private int[] sRightIcons = new int[]{R.mipmap.ju_r_s1,
            R.mipmap.ju_w_s1};
    private int[] wrongIcons = new int[]{R.mipmap.ju_r_w1,
            R.mipmap.ju_w_w1};

    /**
     * Optional font file path; when empty, question and option text keep the default typeface.
     */
    private String fontTypePath;



    /**
     * The font path goes into the arguments only when non-null, and initData reads it back with a
     * null default, so both cases end as null.
     */
    public static BankQuestionJUDEGQuesResouceFragment newInstance(BankQuestionBean bankQuestionBean,String fontTypePath) {
        BankQuestionJUDEGQuesResouceFragment fragment = new BankQuestionJUDEGQuesResouceFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        if (fontTypePath!=null){
            args.putString("fontTypePath", fontTypePath);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, since initData writes into the views initView looks
        // up.
        View view = inflater.inflate(R.layout.bankquestion_scques_resource_fragment, null);
        initView(view);
        initData();

        return view;
    }


    /**
     * Header and footer are separately inflated layouts, so the question and explanation scroll
     * with the options; they are added before initData sets the adapter, which older Android
     * versions require.
     */
    private void initView(View view) {
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        //        底部加上解析
        final View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout, null);
        right_answer = (TextView) ques_explain_view.findViewById(R.id.right_answer);
        right_answer_img = (ImageView) ques_explain_view.findViewById(R.id.right_answer_img);

        answer_state_icon = (ImageView) ques_explain_view.findViewById(R.id.answer_state_icon);

        answer_explain_webview = (HtmlTextView) ques_explain_view.findViewById(R.id.answer_explain_webview);

        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);
    }

    private void initData() {
        // With no arguments nothing is filled and no adapter is set, leaving only header and
        // footer.
        Bundle args = getArguments();
        if (args != null) {
            bankQuestionBean = (BankQuestionBean) args.getSerializable("bankQuestionBean");
            fontTypePath = args.getString("fontTypePath",null);
            ques_content_htmltextview.setHtml(bankQuestionBean != null ? bankQuestionBean.getQues_content() : "", new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (!TextUtils.isEmpty(fontTypePath)){
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, fontTypePath);
            }
            // An empty right answer becomes 0, which getRightAnser treats as no answer;
            // non-numeric text makes parseInt throw NumberFormatException.
            int right = Integer.parseInt(TextUtils.isEmpty(bankQuestionBean.getQues_right_answer()) ? "0" : bankQuestionBean.getQues_right_answer());
            getRightAnser(right);

            // Without an explanation the footer keeps what the layout shows.
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_explain())) {
                answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(), new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
            }
            //判断正确和我的答案 然后显示 布局界面底部的提示

            itemCount = bankQuestionBean.getChoose_item_list().size();

            // itemCount must be set before initQuesStats loops over it, and initQuesStats must run
            // before the adapter is built from the choose_items list it creates.
            initQuesStats();

            singleAdapter = new SingleAdapter(choose_items);
            bankquestion_choose_list.setAdapter(singleAdapter);
        }
    }

    /**
     * Values 1 (true) and 2 (false) hide the text and show the matching image; any other value,
     * including the 0 used for an empty answer, leaves the image untouched and writes a no-answer
     * message.
     */
    private void getRightAnser(int right) {
        switch (right) {//1为正确，2为错误
            case 1://正确
                right_answer.setVisibility(View.GONE);
                right_answer_img.setVisibility(View.VISIBLE);
                right_answer_img.setImageResource(R.mipmap.app_right);
                break;
            case 2://错误
                right_answer.setVisibility(View.GONE);
                right_answer_img.setVisibility(View.VISIBLE);
                right_answer_img.setImageResource(R.mipmap.app_wrong);
                break;
            default:
                right_answer.setText("暂无正确答案");
                break;
        }
    }

    //判断题
    private void initQuesStats() {
        // choose_items is rebuilt on each call; each option gets its 1-based number as value, and
        // only the correct option is created with true.
        choose_items = new ArrayList<>();
        // With no right answer every option keeps its plain icon and the answer-state icon is not
        // set.
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, baseChooseBean);
            }
        } else {
            if (bankQuestionBean.getSubmit() == 1) {
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    // right and wrong are 0-based option indexes: answer 1 maps to index 0, answer
                    // 2 to index 1.
                    int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    //对和错
                    if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {
                        // Answers are compared as text, not as parsed numbers; on a match only the
                        // correct option is highlighted.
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
                        answer_state_icon.setBackgroundResource(R.mipmap.right);//对的
                    } else {
                        // Example: right answer 1 and my answer 2 give right 0 and wrong 1, so
                        // option 1 gets sRightIcons[0] and option 2 gets wrongIcons[1]; if both
                        // indexes were equal the i == right test would win.
                        int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean;
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                            } else if(i == wrong){
                                baseChooseBean = new BaseChooseBean(i + 1, wrongIcons[i], false);
                            }else{
                                baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                        answer_state_icon.setBackgroundResource(R.mipmap.wrong);//错的
                    }
                } else {
                    // Submitted with no user answer: the correct option is still highlighted and
                    // the state icon shows the undo image.
                    int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                        } else{
                            baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                    answer_state_icon.setBackgroundResource(R.mipmap.undo);
                }
            } else {
                // Any submit value other than 1 still highlights the correct option, with the
                // uncommitted state icon.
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
                answer_state_icon.setBackgroundResource(R.mipmap.app_uncommitted);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * getView reads the fragment's choose_items rather than select_items; initData passes that
     * same list in.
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
        public View getView(int position, View view, ViewGroup viewGroup) {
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
            // ListView hands over positions that already skip the header, so position indexes
            // choose_items directly. The content tag remembers which option value the row last
            // rendered, so a recycled row re-parses HTML and reapplies the font only when its
            // option changes; e.g. a row tagged 1 reused for position 1 (value 2) is redrawn.
            if (viewHolder.select_content.getTag() == null || (choose_items.get(position).getValue() != (Integer) (viewHolder.select_content.getTag()))) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                if (!TextUtils.isEmpty(fontTypePath)){
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, fontTypePath);
                }
            }
            // With the checkbox's own button removed, the bean's icon is the only marker; it is
            // set on every call because a recycled row may carry another option's icon.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            return view;
        }

        /**
         * Caches the two child views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }

}
