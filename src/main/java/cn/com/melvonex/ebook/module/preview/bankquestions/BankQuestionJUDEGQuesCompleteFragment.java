/*
 * Shows one true/false question in a read-only review form, after the answer is known. The
 * question list arrives serialized in the fragment arguments. initData takes the first question,
 * renders its stem in the list header, and fills the footer with the correct-answer image, an
 * answer-state icon and the explanation. initQuesStats then builds one BaseChooseBean per option,
 * choosing each icon from the correct answer and the user's answer, and SingleAdapter draws those
 * beans with no click handling. initView must run before initData, because initData writes into
 * the header and footer views that initView creates.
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
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionJUDEGQuesCompleteFragment extends BaseFragment {


    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview;
    private TextView right_answer;
    private ImageView right_answer_img;
    private ImageView answer_state_icon;
    private HtmlTextView answer_explain_webview;
    private BankQuestionBean bankQuestionBean;
    private PreviewQuestionListBean previewQuestionListBean;
    private int itemCount;
    private ArrayList<BaseChooseBean> choose_items;

    /**
     * Icon tables are indexed by option position, with 0 for the first option and 1 for the
     * second. normalIcons marks options that are neither correct nor wrongly picked, sRightIcons
     * marks the correct option, and wrongIcons marks the option the user wrongly picked.
     */
    private int[] normalIcons = {R.drawable.com_judge_right_up1, R.drawable.com_judge_wrong_up1};
    private int[] sRightIcons = {R.mipmap.ju_r_s1, R.mipmap.ju_w_s1};
    private int[] wrongIcons = {R.mipmap.ju_r_w1, R.mipmap.ju_w_w1};

    /**
     * Packs the whole question list into the arguments under the key that initData reads back, so
     * the fragment can be rebuilt from its arguments alone.
     */
    public static BankQuestionJUDEGQuesCompleteFragment newInstance(PreviewQuestionListBean bankQuestionBean) {
        BankQuestionJUDEGQuesCompleteFragment bankQuestionJUDEGQuesCompleteFragment = new BankQuestionJUDEGQuesCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        bankQuestionJUDEGQuesCompleteFragment.setArguments(bundle);
        return bankQuestionJUDEGQuesCompleteFragment;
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
        right_answer_img = (ImageView) ques_explain_view.findViewById(R.id.right_answer_img);
        answer_state_icon = (ImageView) ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = (HtmlTextView) ques_explain_view.findViewById(R.id.answer_explain_webview);
        // The header and footer sit outside the adapter's rows, so positions seen by SingleAdapter
        // start at the first option.
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);

    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            previewQuestionListBean = (PreviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            if (previewQuestionListBean != null && previewQuestionListBean.getQuestionList() != null) {
                // Only the first question of the list is shown.
                bankQuestionBean = previewQuestionListBean.getQuestionList().get(0);
                // Subject type "3" switches the stem to the bundled Times New Roman font, and
                // getView repeats the same check for each option.
                if (previewQuestionListBean.getSubject_type()!=null&&previewQuestionListBean.getSubject_type().equals("3")) {
                        TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                }

                ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
                // An empty correct answer becomes 0, so getRightAnser falls to its default branch.
                // Any other text must be an integer, or parseInt throws NumberFormatException.
                int right = Integer.parseInt(TextUtils.isEmpty(bankQuestionBean.getQues_right_answer()) ? "0" : bankQuestionBean.getQues_right_answer());
                getRightAnser(right);
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_explain())) {
                    answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(), new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
                }
                // itemCount must be set before initQuesStats, whose loops read it. initQuesStats
                // must also fill choose_items before the adapter is built from it.
                itemCount = bankQuestionBean.getChoose_item_list().size();
                initQuesStats();
                SingleAdapter singleAdapter = new SingleAdapter(choose_items);
                bankquestion_choose_list.setAdapter(singleAdapter);
            }
        }

    }

    /**
     * Maps the numeric correct answer to the footer. 1 shows the right image and 2 shows the wrong
     * image, each hiding the text view. Any other value, including the 0 used for an empty answer,
     * leaves the image as laid out and puts a no-correct-answer message in the text view.
     */
    private void getRightAnser(int value) {
        switch (value) {
            case 1:
                right_answer.setVisibility(View.GONE);
                right_answer_img.setVisibility(View.VISIBLE);
                right_answer_img.setImageResource(R.mipmap.app_right);
                break;
            case 2:
                right_answer.setVisibility(View.GONE);
                right_answer_img.setVisibility(View.VISIBLE);
                right_answer_img.setImageResource(R.mipmap.app_wrong);
                break;
            default:
                right_answer.setText("暂无正确答案");
                break;
        }
    }

    /**
     * Rebuilds choose_items in option order with 1-based values, copying each option's text from
     * the question. With no correct answer, every option gets a plain icon and no state icon is
     * set. With a user answer, the correct option is marked, plus the picked option if it differs.
     * With no user answer, only the correct option is marked and the undone icon is shown.
     */
    private void initQuesStats() {
        choose_items = new ArrayList<>();
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {//无正确答案
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean bean = new BaseChooseBean(i + 1, normalIcons[i], false);
                bean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, bean);
            }
        } else if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {//已作答
            // Answers are stored as 1-based strings, so subtracting 1 turns them into list
            // indices.
            int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
            if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {//答对
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean bean;
                    if (i == right) {
                        bean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                    } else {
                        bean = new BaseChooseBean(i + 1, normalIcons[i], false);
                    }
                    bean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, bean);
                }
                answer_state_icon.setBackgroundResource(R.mipmap.right);
            } else {
                // Example: correct "2" and mine "1" give right = 1 and wrong = 0. Option 1 then
                // gets wrongIcons[0], and option 2 gets sRightIcons[1] with its flag set to true.
                int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean bean;
                    if (i == right) {
                        bean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                    } else if (i == wrong) {
                        bean = new BaseChooseBean(i + 1, wrongIcons[i], false);
                    } else {
                        bean = new BaseChooseBean(i + 1, normalIcons[i], false);
                    }
                    bean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, bean);
                }
                answer_state_icon.setBackgroundResource(R.mipmap.wrong);
            }
        } else {//未作答
            int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean bean;
                if (i == right) {
                    bean = new BaseChooseBean(i + 1, sRightIcons[i], true);
                } else {
                    bean = new BaseChooseBean(i + 1, normalIcons[i], false);
                }
                bean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, bean);
            }
            answer_state_icon.setBackgroundResource(R.mipmap.undo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Row adapter over the beans built by initQuesStats; it only draws them.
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
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The option value kept in the content view's tag lets a recycled row skip re-parsing
            // its HTML when it already shows the same option. A new row, or a row that showed a
            // different option, is re-rendered and its tag updated.
            if (viewHolder.select_content.getTag() == null || select_items.get(position).getValue() != (Integer) viewHolder.select_content.getTag()) {
                viewHolder.select_content.setHtml(select_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(select_items.get(position).getValue());
                if (previewQuestionListBean.getSubject_type()!=null&&previewQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                }
            }
            // Removing the button drawable leaves the per-option icon, set as the background, as
            // the only mark on the row.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(select_items.get(position).getIcon());
            return view;
        }

        private class ViewHolder {
            private CheckBox select_item;
            private HtmlTextView select_content;
        }
    }
}
