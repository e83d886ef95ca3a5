/*
 * Shows one single-choice question in its answered, read-only form: the question HTML as a list
 * header, the options as rows, and a footer with the right answer letter, a state icon and the
 * explanation. newInstance stores the whole question list bean in the arguments. onCreateView then
 * runs initView before initData, because initData writes into the header and footer views that
 * initView finds. initData takes the first question and builds choose_items through initQuesStats,
 * which picks each option's icon by comparing the 1-based right answer with the user's answer. It
 * then hands that list to SingleAdapter.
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

public class BankQuestionSCQuesCompleteFragment extends BaseFragment {
    private ListView bankquestion_choose_list;
    /**
     * Each icon array is indexed by the option's 0-based position, so a question may have at most
     * six options. normalIcons marks an unjudged option, sRightIcons the correct one and
     * wrongIcons the user's wrong pick.
     */
    private int[] normalIcons = {R.drawable.com_single_a_up, R.drawable.com_single_b_up,
            R.drawable.com_single_c_up, R.drawable.com_single_d_up, R.drawable.com_single_e_up, R.drawable.com_single_f_up};

    private int[] sRightIcons = {R.mipmap.cr_a_s, R.mipmap.cr_b_s,
            R.mipmap.cr_c_s, R.mipmap.cr_d_s, R.mipmap.cr_e_s, R.mipmap.cr_f_s};
    private int[] wrongIcons = {R.mipmap.cr_a_w, R.mipmap.cr_b_w,
            R.mipmap.cr_c_w, R.mipmap.cr_d_w, R.mipmap.cr_e_w, R.mipmap.cr_f_w};

    /**
     * Option rows built by initQuesStats, one per choose_item_list entry in the same order; the
     * adapter renders this same list.
     */
    private ArrayList<BaseChooseBean> choose_items;
    private int itemCount;

    private BankQuestionBean bankQuestionBean;
    private PreviewQuestionListBean previewQuestionListBean;
    private HtmlTextView ques_content_htmltextview;

    private ImageView answer_state_icon;
    private TextView right_answer;
    private HtmlTextView answer_explain_webview;

    public BankQuestionSCQuesCompleteFragment() {

    }

    /**
     * The key "bankQuestionBean" must match the one initData reads back. The bean is stored as a
     * Serializable, so everything it holds must be serializable too.
     */
    public static BankQuestionSCQuesCompleteFragment newInstance(PreviewQuestionListBean bankQuestionBean) {
        BankQuestionSCQuesCompleteFragment fragment = new BankQuestionSCQuesCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(bundle);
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

    /**
     * Header and footer are attached here, before initData sets the adapter, so the list shows the
     * question, then the options, then the footer. Older Android versions also require a header to
     * be added before setAdapter.
     */
    private void initView(View view) {
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout, null);
        right_answer = (TextView) ques_explain_view.findViewById(R.id.right_answer);
        answer_state_icon = (ImageView) ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = (HtmlTextView) ques_explain_view.findViewById(R.id.answer_explain_webview);
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            previewQuestionListBean = (PreviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // Nothing is filled in when the bean or its question list is null. A non-null question
            // list must hold at least one question, since the first one is the one shown.
            if(previewQuestionListBean!=null&&previewQuestionListBean.getQuestionList()!=null){
                bankQuestionBean = previewQuestionListBean.getQuestionList().get(0);
                ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
                // Subject type "3" switches the question text to the bundled Times New Roman font,
                // and the adapter applies the same rule to each option.
                if (previewQuestionListBean.getSubject_type() != null && previewQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                }
                // An empty right answer becomes 0, which getRightAnser maps to its fallback
                // message. A non-empty value must be a decimal integer, otherwise parseInt throws
                // NumberFormatException.
                int right = Integer.parseInt(TextUtils.isEmpty(bankQuestionBean.getQues_right_answer()) ? "0" : bankQuestionBean.getQues_right_answer());
                right_answer.setText(getRightAnser(right));
                // Without an explanation the footer's explanation view keeps its inflated content.
                if(!TextUtils.isEmpty(bankQuestionBean.getQues_explain())){
                    answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(), new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
                }
                // itemCount drives the loops in initQuesStats and must not exceed the six entries
                // of the icon arrays.
                itemCount = bankQuestionBean.getChoose_item_list().size();
                initQuesStats();
                SingleAdapter singleAdapter = new SingleAdapter(choose_items);
                bankquestion_choose_list.setAdapter(singleAdapter);
            }
        }
    }

    /**
     * Maps the 1-based answer number to its option letter, e.g. 3 gives "C". 0 and any value
     * outside 1 to 6 give the fallback message.
     */
    private String getRightAnser(int right) {
        String str = "";
        switch (right) {
            case 1:
                str = "A";
                break;
            case 2:
                str = "B";
                break;
            case 3:
                str = "C";
                break;
            case 4:
                str = "D";
                break;
            case 5:
                str = "E";
                break;
            case 6:
                str = "F";
                break;
            default:
                str ="暂无正确答案";
                break;
        }
        return str;
    }

    /**
     * Chooses among three cases. With no right answer, every option gets its normal icon and the
     * state icon is left as inflated. With a right answer but no user answer, the correct option
     * is highlighted and the state icon is set to undo. Otherwise the two answers are compared and
     * the state icon becomes right or wrong.
     */
    private void initQuesStats() {
        choose_items = new ArrayList<>();
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i],false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, baseChooseBean);
            }
        } else {
            if (TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                // Right answer strings are 1-based, so subtracting 1 gives the option index, e.g.
                // "2" selects index 1.
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer())-1;
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean;
                    if (i == right) {
                        baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i],true);
                    } else {
                        baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i],false);
                    }
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
                answer_state_icon.setBackgroundResource(R.mipmap.undo);
            } else {
                // The comparison is on the raw strings, so "02" and "2" count as different answers
                // even though both parse to 2.
                if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {
                    int right = Integer.parseInt(bankQuestionBean.getQues_right_answer())-1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i],true);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i],false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                    answer_state_icon.setBackgroundResource(R.mipmap.right);
                } else {
                    // Example: right "3" and my answer "1" give right = 2 and wrong = 0. Option C
                    // then gets sRightIcons[2], option A gets wrongIcons[0], and the rest get
                    // their normal icons.
                    int right = Integer.parseInt(bankQuestionBean.getQues_right_answer())-1;
                    int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer())-1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, sRightIcons[i],true);
                        } else if(i==wrong){
                            baseChooseBean = new BaseChooseBean(i + 1, wrongIcons[i],false);
                        }else{
                            baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i],false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                    answer_state_icon.setBackgroundResource(R.mipmap.wrong);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Adapter over the option rows. ListView places the header and footer around it, so the
     * position passed here is already the 0-based option index.
     */
    class SingleAdapter extends BaseAdapter {
        private ArrayList<BaseChooseBean> select_items;
        public SingleAdapter(ArrayList<BaseChooseBean> select_items) {
            this.select_items= select_items;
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
            // The row id is just the position.
            return i;
        }


        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder=null;
            if(view==null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            // The content view's tag holds the value of the option last rendered into it, so the
            // HTML is parsed again only when a recycled row shows a different option. For example,
            // a row that showed option 2 (tag 2) and is reused for position 0 (value 1) is
            // re-rendered, while redrawing the same option skips that work. getView reads the
            // outer choose_items, which is the same list passed to the constructor.
            if (viewHolder.select_content.getTag() == null || choose_items.get(position).getValue() != (int) viewHolder.select_content.getTag()) {
                    viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                    viewHolder.select_content.setTag(choose_items.get(position).getValue());
                    if (previewQuestionListBean.getSubject_type() != null && previewQuestionListBean.getSubject_type().equals("3")) {
                        TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                    }
            }
            // Removing the button drawable leaves the lettered background icon as the only marker
            // of the option's state.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            return view;
        }
        /**
         * Kept in the row's tag so the child views are looked up only once per inflated row.
         */
        private class ViewHolder{
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }
}
