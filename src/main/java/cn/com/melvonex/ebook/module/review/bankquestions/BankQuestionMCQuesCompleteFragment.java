/*
 * Shows one already-graded multiple-choice question for review. The question HTML sits in a list
 * header, the options are rows whose letter icons mark right, missed and wrong picks, and a footer
 * holds the right-answer letters, a state icon and the explanation. newInstance stores a
 * ReviewQuestionListBean in the arguments. onCreateView then runs initView, which inflates and
 * attaches the header and footer, and after it initData, which fills those views from the first
 * question and calls initQuesStats to build choose_items. The inner SingleAdapter draws
 * choose_items, showing the icon that initQuesStats chose for each row.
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
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionMCQuesCompleteFragment extends BaseFragment {

    private ListView bankquestion_choose_list;
    private ArrayList<BaseChooseBean> choose_items;
    private HtmlTextView ques_content_htmltextview;
    private HtmlTextView answer_explain_webview;
    private TextView right_answer;
    private ImageView answer_state_icon;
    private BankQuestionBean bankQuestionBean;
    private ReviewQuestionListBean reviewQuestionListBean;

    /**
     * The icon arrays are indexed by zero-based option position, so option A uses index 0. Each
     * holds six entries, so a question can show at most six options (A to F) before the loops in
     * initQuesStats index past the end.
     */
    private int[] normalIcons = {R.drawable.com_m_a_up, R.drawable.com_m_b_up, R.drawable.com_m_c_up, R.drawable.com_m_d_up, R.drawable.com_m_e_up, R.drawable.com_m_f_up};
    //选择选项正确时图标
    private int[] sRightIcons = {R.mipmap.mr_a_s, R.mipmap.mr_b_s, R.mipmap.mr_c_s, R.mipmap.mr_d_s, R.mipmap.mr_e_s, R.mipmap.mr_f_s};
    //选择选项错误时图标
    private int[] wrongIcons = {R.mipmap.mr_a_w, R.mipmap.mr_b_w, R.mipmap.mr_c_w, R.mipmap.mr_d_w, R.mipmap.mr_e_w, R.mipmap.mr_f_w};
    //选择选项漏选时图标
    private int[] halfIcons = {R.mipmap.mr_a_h, R.mipmap.mr_b_h, R.mipmap.mr_c_h, R.mipmap.mr_d_h, R.mipmap.mr_e_h, R.mipmap.mr_f_h};

    /**
     * Number of options in the first question. initData sets it before calling initQuesStats, and
     * every loop there is sized by it.
     */
    private int itemCount;

    /**
     * The argument key is "bankQuestionBean" although the stored value is the whole
     * ReviewQuestionListBean; initData reads it back under the same key.
     */
    public static BankQuestionMCQuesCompleteFragment newInstance(ReviewQuestionListBean bankQuestionBean) {
        BankQuestionMCQuesCompleteFragment bankQuestionMCQuesFragment = new BankQuestionMCQuesCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        bankQuestionMCQuesFragment.setArguments(bundle);
        return bankQuestionMCQuesFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_resource_fragment, null);
        // initView must run first, because initData writes into the header and footer views that
        // initView creates.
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
        // Header and footer are added before initData calls setAdapter, an order older ListView
        // versions require. The header takes list position 0 and the footer comes after the last
        // option.
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            reviewQuestionListBean = (ReviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            if(reviewQuestionListBean != null && reviewQuestionListBean.getQuestionList() != null) {
                // Only the first question in the list is shown; an empty question list would throw
                // here.
                bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);
                ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
                // Subject type "3" switches the question text to the font at
                // font/timesnewroman.ttf; the adapter applies the same rule to each option row.
                if(reviewQuestionListBean.getSubject_type() != null){
                    if(reviewQuestionListBean.getSubject_type().equals("3")){
                        TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                    }
                }
                right_answer.setText(getRightAnser());
                // The explanation is set only when non-empty; otherwise the explanation view is
                // left as inflated.
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_explain())) {
                    answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(), new HtmlHttpImageGetter(answer_explain_webview, getActivity()));
                }
                itemCount = bankQuestionBean.getChoose_item_list().size();
                initQuesStats();
                SingleAdapter singleAdapter = new SingleAdapter(choose_items);
                bankquestion_choose_list.setAdapter(singleAdapter);
            }
        }
    }

    /**
     * Turns the stored right answer, a comma-separated list of 1-based option numbers, into
     * letters. For example "1,3" splits into "1" and "3", maps to "A" and "C", and returns "AC". A
     * null answer becomes "", which splits into one empty piece and so yields the fallback text.
     */
    private String getRightAnser(){
        StringBuilder selectBean = new StringBuilder();
        String[] rightSelects = (bankQuestionBean.getQues_right_answer() == null ? "" : bankQuestionBean.getQues_right_answer()).split(",");
        for(int i = 0; i < rightSelects.length; i++){
            selectBean.append(getRightAnser(rightSelects[i]));
        }
        return selectBean.toString();
    }

    /**
     * Maps "1" to "6" onto A to F. Any other piece, including an empty or space-padded one,
     * returns the fallback text, which is appended in place, so "1,7" gives "A" followed by that
     * text.
     */
    private String getRightAnser(String right){
        return right.equals("1") ? "A" : (right.equals("2") ? "B" : (right.equals("3") ? "C" : (right.equals("4") ? "D" : (right.equals("5") ? "E" : (right.equals("6") ? "F" : "暂无正确答案")))));
    }

    /**
     * Builds choose_items with one bean per option (value i + 1 plus the option HTML). It picks
     * each option's icon, and the footer state icon, from the right answer and the user's answer.
     * Within a branch, later loops overwrite icons set by earlier ones.
     */
    private void initQuesStats(){
        choose_items = new ArrayList<>();
        // Without a right answer, one plain option is built per choice item and answer_state_icon
        // is left unset.
        if(TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())){
            for(int i = 0; i < itemCount; i++){
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, baseChooseBean);
            }
        } else if(!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())){ //已答,判断做（对、错、漏）
            // Each piece is parsed as a 1-based option number, so a non-numeric piece makes
            // Integer.parseInt throw NumberFormatException.
            String[] rightSelects = bankQuestionBean.getQues_right_answer().split(",");
            // Compared as sets of picks: "3,1" against "1,3" counts as right.
            if(StringUtils.sameSelects(bankQuestionBean.getQues_right_answer(), bankQuestionBean.getQues_my_answer())) {
                //做对
                for(int i = 0; i < itemCount; i++){
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
                for(int i = 0; i < rightSelects.length; i++){
                    int rightPos = Integer.parseInt(rightSelects[i]) - 1;
                    choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                }
                answer_state_icon.setBackgroundResource(R.mipmap.right);
            }else{
                //错
                String[] wrongSelects = bankQuestionBean.getQues_my_answer().split(",");
                //已选且正确的选项
                String[] intersects = StringUtils.intersect(rightSelects, wrongSelects);
                //已选但错误的选项
                String[] wrongMins = StringUtils.minus(wrongSelects, intersects);
                for(int i = 0; i < itemCount; i++){
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
                //选中正确项
                for(int i = 0; i < rightSelects.length; i++){
                    // Positions at or past the end of the option list are skipped here and in the
                    // two loops below, so an answer number above itemCount leaves the icons
                    // unchanged.
                    int rightPos = Integer.parseInt(rightSelects[i]) - 1;
                    if(rightPos < choose_items.size()) {
                        choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
                    }
                }
                //选中漏选项
                if(intersects.length > 0) {
                    // Example: right "1,3" and mine "1,2" give intersects "1" and wrongMins "2".
                    // The right-icon loop marks A and C, this loop turns A to the half icon, and
                    // the next loop gives B the wrong icon, so C alone keeps the right icon.
                    for(int i = 0; i < intersects.length; i++){
                        int halfPos = Integer.parseInt(intersects[i]) - 1;
                        if(halfPos < choose_items.size()) {
                            choose_items.get(halfPos).setIcon(halfIcons[halfPos]);
                        }
                    }
                }
                //选中错误项
                if(wrongMins.length > 0) {
                    for(int i = 0; i < wrongMins.length; i++){
                        int wrongPos = Integer.parseInt(wrongMins[i]) - 1;
                        if(wrongPos < choose_items.size()) {
                            choose_items.get(wrongPos).setIcon(wrongIcons[wrongPos]);
                        }
                    }
                }
                answer_state_icon.setBackgroundResource(R.mipmap.wrong);
            }
        } else {
            //未做
            String[] rightSelects = bankQuestionBean.getQues_right_answer().split(",");
            for(int i = 0; i < itemCount; i++){
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, normalIcons[i], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                choose_items.add(i, baseChooseBean);
            }
            for(int i = 0; i < rightSelects.length; i++){
                int rightPos = Integer.parseInt(rightSelects[i]) - 1;
                choose_items.get(rightPos).setIcon(sRightIcons[rightPos]);
            }
            answer_state_icon.setBackgroundResource(R.mipmap.undo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the same list object as choose_items. getCount reads this reference while getView
     * reads the fragment field, so both must point at the one list built by initQuesStats.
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

        /**
         * ListView passes adapter positions that exclude the header, so position 0 here is option
         * A.
         */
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
            // The option value cached in select_content's tag tells whether a recycled row already
            // shows this option. The HTML, its image loading and the font are applied again only
            // for a new row or a different value. The != compares ints after the tag is unboxed.
            if (viewHolder.select_content.getTag() == null || choose_items.get(position).getValue() != (Integer) viewHolder.select_content.getTag()) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                if(reviewQuestionListBean.getSubject_type() != null){
                    if(reviewQuestionListBean.getSubject_type().equals("3")){
                        TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                    }
                }
            }
            // Removing the checkbox's button drawable leaves the background, the letter icon from
            // initQuesStats, as the only mark. The icon is reset on every call because a recycled
            // row may still carry another option's icon.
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
