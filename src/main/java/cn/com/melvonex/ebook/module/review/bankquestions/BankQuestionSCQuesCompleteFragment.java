/*
 * Shows a finished single-choice review question read-only. The question HTML is the list header,
 * each option is a row, and a footer holds the correct letter, an answer-state icon and the
 * explanation. initData reads the serialized question list from the arguments and takes its first
 * question. It then calls initQuesStats, which compares the stored right answer with the user's
 * answer (both 1-based number strings) to pick each option's icon. SingleAdapter draws those icons
 * beside the option HTML. initView must run before initData, because initData fills the views that
 * initView finds and attaches.
 */
package cn.com.melvonex.ebook.module.review.bankquestions;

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
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

/**
 * 描述：单选题完成状态
 */
public class BankQuestionSCQuesCompleteFragment extends BaseFragment {
    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview;
    /**
     * Rows for SingleAdapter, rebuilt by initQuesStats in option order; index i holds option value
     * i + 1.
     */
    private ArrayList<BaseChooseBean> choose_items;
    /**
     * Number of options in the first question; initData sets it before initQuesStats uses it as
     * the loop bound and icon-array index limit.
     */
    private int itemCount;

    private HtmlTextView answer_explain_webview;
    private TextView right_answer;
    private ImageView answer_state_icon;

    private BankQuestionBean bankQuestionBean;
    private ReviewQuestionListBean reviewQuestionListBean;


    public BankQuestionSCQuesCompleteFragment() {

    }

    /**
     * Stores the whole question list under the key bankQuestionBean, which initData reads back
     * with the same key; only the list's first question is displayed.
     */
    public static BankQuestionSCQuesCompleteFragment newInstance(ReviewQuestionListBean bankQuestionBean) {
        BankQuestionSCQuesCompleteFragment fragment = new BankQuestionSCQuesCompleteFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 正常图标
     */
    private int[] normalIcons = new int[]{
            R.drawable.com_single_a_up, R.drawable.com_single_b_up, R.drawable.com_single_c_up,
            R.drawable.com_single_d_up, R.drawable.com_single_e_up, R.drawable.com_single_f_up
    };

    /**
     * 正确的图标
     */
    private int[] sRightIcons = new int[]{
            R.mipmap.cr_a_s, R.mipmap.cr_b_s, R.mipmap.cr_c_s,
            R.mipmap.cr_d_s, R.mipmap.cr_e_s, R.mipmap.cr_f_s
    };

    /**
     * 错误的图标
     */
    private int[] wrongIcons = new int[]{
            R.mipmap.cr_a_w, R.mipmap.cr_b_w, R.mipmap.cr_c_w,
            R.mipmap.cr_d_w, R.mipmap.cr_e_w, R.mipmap.cr_f_w
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_resource_fragment, null);
        // initView must come first: initData writes into the header and footer views that initView
        // looks up and attaches.
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        bankquestion_choose_list = view.findViewById(R.id.bankquestion_choose_list);


        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = ques_title_view.findViewById(R.id.ques_content_htmltextview);

        //加入脚部布局
        View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout, null);

        right_answer = ques_explain_view.findViewById(R.id.right_answer);
        answer_state_icon = ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = ques_explain_view.findViewById(R.id.answer_explain_webview);


        // Header and footer are attached here, before initData calls setAdapter, because older
        // ListView versions reject headers and footers added after an adapter is set.
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);

    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            reviewQuestionListBean = (ReviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // Missing arguments or a missing question list leave the inflated views empty instead
            // of failing.
            if (reviewQuestionListBean == null || reviewQuestionListBean.getQuestionList() == null) {
                return;
            }
            // Only the first question is shown; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);

            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));

            // The question text and every option row switch to the Times New Roman asset font only
            // when the subject type equals the string "3".
            if (reviewQuestionListBean.getSubject_type() != null && reviewQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }

            // An empty right answer is parsed as 0, which getRightAnser turns into its no-answer
            // text; a non-numeric string makes parseInt throw NumberFormatException.
            int right = Integer.parseInt(TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())?"0":bankQuestionBean.getQues_right_answer());
            right_answer.setText(getRightAnser(right));

            // When the explanation is empty, the footer's explanation view is left untouched.
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_explain())) {

                answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(), new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
            }

            itemCount = bankQuestionBean.getChoose_item_list().size();
            initQuesStats();

            // The adapter gets the list that initQuesStats has just built, so this call must
            // follow initQuesStats.
            SingleAdapter singleAdapter = new SingleAdapter(choose_items);
            bankquestion_choose_list.setAdapter(singleAdapter);

        }

    }

    /**
     * Maps the 1-based answer number to its option letter; for example, 3 gives C, and 0 or any
     * value outside 1 to 6 gives the fallback text.
     */
    private String getRightAnser(int right) {
        switch (right) {
            case 1:
                return "A";
            case 2:
                return "B";
            case 3:
                return "C";
            case 4:
                return "D";
            case 5:
                return "E";
            case 6:
                return "F";
            default:
                return "暂无正确答案";
        }
    }

    /**
     * 初始化答题情况
     */
    private void initQuesStats() {
        // Picks each option's icon in one of four cases. With no right answer, all options are
        // plain and no state icon is set. With a right answer but no user answer, the right option
        // is highlighted and the undo icon is shown. With equal answers, the right option is
        // highlighted and the right icon is shown. Otherwise both options are marked and the wrong
        // icon is shown.
        choose_items = new ArrayList<>();
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, baseChooseBean);
            }
        } else {
            // Converts the 1-based stored answer to a list index: "2" gives 1, the second option.
            int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;

            if (TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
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
            } else if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {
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
                // Worked case: right "2" and mine "4" give right = 1 and wrong = 3, so option B
                // gets sRightIcons[1], option D gets wrongIcons[3] and the rest keep their normal
                // icons.
                int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean;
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
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Read-only adapter: each row shows the option HTML and the icon that initQuesStats chose; no
     * tap handling is attached.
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

            // The content view's tag remembers the option value it last rendered. A recycled row
            // therefore re-parses the HTML and re-requests images only when it now shows a
            // different option.
            if (viewHolder.select_content.getTag() == null ||
                    select_items.get(position).getValue() != (Integer) viewHolder.select_content.getTag()) {
                viewHolder.select_content.setHtml(select_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(select_items.get(position).getValue());

                if (reviewQuestionListBean.getSubject_type() != null && reviewQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                }
            }

            // The checkbox's own button is removed, so only the background icon (the letter in
            // normal, right or wrong style) is visible.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(select_items.get(position).getIcon());

            return view;

        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }


    }


}
