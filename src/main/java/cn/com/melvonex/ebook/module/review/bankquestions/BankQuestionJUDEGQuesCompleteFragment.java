/*
 * Shows one true/false question in its answered, read-only state. The question HTML sits in a list
 * header, the two options fill the rows, and the correct answer, answer-status icon and
 * explanation sit in a list footer. onCreateView must run initView before initData, because
 * initData writes into the header and footer views that initView finds. initData takes the first
 * question of the passed list and fills the header and footer. initQuesStats then turns the right
 * answer and the user's own answer into per-option icons in choose_items, which SingleAdapter
 * draws.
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

public class BankQuestionJUDEGQuesCompleteFragment extends BaseFragment {
    private BankQuestionBean bankQuestionBean;
    private ReviewQuestionListBean reviewQuestionListBean;
    /**
     * Number of options of the shown question, set in initData before initQuesStats uses it as its
     * loop bound.
     */
    private int itemCount;

    private HtmlTextView ques_content_htmltextview;

    /*
    * 正确答案的字体图标
    * */
    private TextView right_answer;
    /*
    * 正确答案的图片
    * */
    private ImageView right_answer_img;
    /*
    * 答案的状态
    * */
    private ImageView answer_state_icon;
    /*
    * 解析的内容
    * */
    private HtmlTextView answer_explain_webview;

    private ListView bankquestion_choose_list;

    /**
     * Icons for an option that is neither the right one nor a wrong pick; index 0 is the first
     * option and index 1 the second, matching the loop index in initQuesStats.
     */
    private int normalIcons[] = new int[]{R.drawable.com_judge_right_up1, R.drawable.com_judge_wrong_up1};

    /**
     * Icons that mark the option at the right-answer index.
     */
    private int sRightIcons[] = new int[]{R.mipmap.ju_r_s1, R.mipmap.ju_w_s1};

    /**
     * Icons that mark the option the user chose when it differs from the right one.
     */
    private int wrongIcons[] = new int[]{R.mipmap.ju_r_w1, R.mipmap.ju_w_w1};

    /**
     * Row models for the adapter, rebuilt by each initQuesStats call; index i holds the option
     * with value i + 1.
     */
    private ArrayList<BaseChooseBean> choose_items;

    /**
     * The list travels in the arguments Bundle under the key that initData reads, so it is there
     * again when the system recreates the fragment.
     */
    public static BankQuestionJUDEGQuesCompleteFragment newInstance(ReviewQuestionListBean bankQuestionBean) {
        BankQuestionJUDEGQuesCompleteFragment fragment = new BankQuestionJUDEGQuesCompleteFragment();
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
        // Header and footer are added before initData sets the adapter; the header takes list
        // position 0 and the footer follows the option rows.
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout, null);
        right_answer = (TextView) ques_explain_view.findViewById(R.id.right_answer);
        right_answer_img = (ImageView) ques_explain_view.findViewById(R.id.right_answer_img);
        answer_state_icon = (ImageView) ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = (HtmlTextView) ques_explain_view.findViewById(R.id.answer_explain_webview);
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);
    }

    private void initData() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            reviewQuestionListBean = (ReviewQuestionListBean) bundle.getSerializable("bankQuestionBean");



            // Without a bean or a question list no adapter is set, and the header and footer stay
            // as inflated.
            if (reviewQuestionListBean != null && reviewQuestionListBean.getQuestionList() != null) {
                // Only the first question of the list is shown.
                bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);

                ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
                // Subject type "3" switches the question text to the bundled Times New Roman font;
                // the adapter applies the same rule to each option row.
                if (reviewQuestionListBean.getSubject_type() != null && reviewQuestionListBean.getSubject_type().equals("3"))
                    TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                // An empty right answer becomes 0 and falls to the default case of getRightAnser;
                // a non-numeric string throws NumberFormatException here.
                int right = Integer.parseInt (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer ()) ? "0": bankQuestionBean.getQues_right_answer ());
                getRightAnser(right);

                // An empty explanation leaves the explanation view unset.
                if(!TextUtils.isEmpty (bankQuestionBean.getQues_explain ())){
                    answer_explain_webview.setHtml(bankQuestionBean.getQues_explain ()
                            , new HtmlHttpImageGetter(answer_explain_webview, BankQuestionJUDEGQuesCompleteFragment.this.getActivity()));
                }
                itemCount =bankQuestionBean.getChoose_item_list().size();

                // Must run after itemCount is set and before the adapter is built, because it
                // creates the list the adapter wraps.
                initQuesStats();
                SingleAdapter singleAdapter = new SingleAdapter(this.choose_items);
                bankquestion_choose_list.setAdapter(singleAdapter);

            }
        }
    }

    /**
     * Maps the parsed right answer to the footer: 1 shows the right image and 2 the wrong image,
     * each hiding the text view; any other value, such as 0 for an empty answer, leaves the image
     * as laid out and writes a no-correct-answer notice into the text view.
     */
    private void getRightAnser(int right) {
        //正确答案专用
        switch (right){
            case 1:
                right_answer.setVisibility (View.GONE);
                right_answer_img.setVisibility (View.VISIBLE);
                right_answer_img.setImageResource (R.mipmap.app_right);
                break;
            case 2:
                right_answer.setVisibility (View.GONE);
                right_answer_img.setVisibility (View.VISIBLE);
                right_answer_img.setImageResource (R.mipmap.app_wrong);

                break;
            default:
                right_answer.setText ("暂无正确答案");
        }
    }

    /**
     * Picks each option's icon by case: with no right answer every option gets its normal icon and
     * the status icon is left as is; a matching own answer highlights the right option and sets
     * the right status; a different own answer also marks the chosen option wrong and sets the
     * wrong status; with no own answer only the right option is highlighted and the status is
     * undo.
     */
    private void initQuesStats() {
        /*
         * 默认的
         */
        this.choose_items = new ArrayList<>();
        if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean baseChooseBean = new BaseChooseBean((i + 1), normalIcons[i], false);
                baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                this.choose_items.add(i, baseChooseBean);
            }

        } else {
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                // Answers are 1-based option values, so subtracting 1 gives the row index; for
                // example, answer "2" gives index 1, the second option.
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                // Compared as strings, so both answers must be written the same way to count as a
                // match.
                if(bankQuestionBean.getQues_right_answer ().equals (bankQuestionBean.getQues_my_answer ())){
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean((i + 1), sRightIcons[i], true);
                        } else {
                            baseChooseBean = new BaseChooseBean((i + 1), normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        this.choose_items.add(i, baseChooseBean);
                    }

                    answer_state_icon.setBackgroundResource(R.mipmap.right);
                }else{
                    // The right-index test comes first in the loop below, so if both indexes land
                    // on one row, that row shows the right icon.
                    int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                    BaseChooseBean baseChooseBean;
                    for (int i = 0; i < itemCount; i++) {
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean((i + 1), sRightIcons[i], true);
                        } else if (i == wrong) {
                            baseChooseBean = new BaseChooseBean((i + 1), wrongIcons[i], false);
                        } else {
                            baseChooseBean = new BaseChooseBean((i + 1), normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        this.choose_items.add(i, baseChooseBean);
                    }

                    answer_state_icon.setBackgroundResource(R.mipmap.wrong);
                }

            } else {
                //设置为默认的，设置状态
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean;
                    if (i == right) {
                        baseChooseBean = new BaseChooseBean((i + 1), sRightIcons[i], true);
                    } else {
                        baseChooseBean = new BaseChooseBean((i + 1), normalIcons[i], false);
                    }
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    this.choose_items.add(i, baseChooseBean);
                }
                answer_state_icon.setBackgroundResource(R.mipmap.undo);
            }

        }
    }

    /**
     * Read-only adapter over the list built by initQuesStats; its positions count from the first
     * option, because the ListView offsets them past the header.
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
            if (null == view) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(BankQuestionJUDEGQuesCompleteFragment.this.getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The content view's tag holds the option value last rendered into it, so a recycled
            // row parses HTML again only when it now shows a different option; on first use the
            // tag is null.
            if (viewHolder.select_content.getTag() == null || select_items.get(position).getValue() != ((int) viewHolder.select_content.getTag())) {
                viewHolder.select_content.setHtml(select_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, BankQuestionJUDEGQuesCompleteFragment.this.getActivity()));
                viewHolder.select_content.setTag(select_items.get(position).getValue());
                if (reviewQuestionListBean.getSubject_type() != null &&
                        reviewQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                }
            }
            // The checkbox's own button is removed and the option icon is drawn as its background;
            // no listener is set, so the rows only show state.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(select_items.get(position).getIcon());


            return view;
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
