/*
 * Shows an already answered true/false question in review mode. The question HTML is the list
 * header, the choices are rows, and a footer holds the correct answer, an answer-state icon and
 * the explanation. newInstance puts the HomeworkQuestionListBean into the arguments. onCreateView
 * runs initView before initData, because initData writes into the header and footer views that
 * initView creates. initQuesStats then fills choose_items with icons chosen by comparing the
 * stored correct and given answers. SingleAdapter only renders those icons and sets no click
 * handling.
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
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

/**
 *判断题 （查看答案及解析）
 */
public class BankQuestionJUDEGQuesCompleteFragment extends BaseFragment {

    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview , answer_explain_webview;
    private TextView right_answer ;
    private ImageView right_answer_img , answer_state_icon;

    private HomeworkQuestionListBean homeworkQuestionListBean;
    private BankQuestionBean bankQuestionBean;

    private ArrayList<BaseChooseBean> choose_items;
    /**
     * Number of choices. The loops in initQuesStats use it to index the icon arrays, which have
     * two entries each, so they assume at most two choices.
     */
    private int itemCount;


    /**
     * Icons for choices that are neither the correct answer nor the learner's wrong pick, indexed
     * by choice position.
     */
    private int[] normalIcons = {R.drawable.com_judge_right_up1
            , R.drawable.com_judge_wrong_up1};

    /**
     * Icon for the choice matching the correct answer, indexed by choice position.
     */
    private int[] sRightIcons = {R.mipmap.ju_r_s1
            , R.mipmap.ju_w_s1};

    /**
     * Icon for the learner's choice when it differs from the correct one, indexed by choice
     * position.
     */
    private int[] wrongIcons = {R.mipmap.ju_r_w1
            , R.mipmap.ju_w_w1};
    /**
     * The key "bankQuestionBean" must match the key that initData reads back.
     */
    public static BankQuestionJUDEGQuesCompleteFragment newInstance(HomeworkQuestionListBean bankQuestionBean){
        BankQuestionJUDEGQuesCompleteFragment fragment = new BankQuestionJUDEGQuesCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean" , bankQuestionBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_resource_fragment , null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view){
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);

        // The header and footer come from separate layouts and are attached to the list here,
        // before initData sets the adapter.
        View ques_title_view =  LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head , null);
        ques_content_htmltextview  = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);


        View ques_explain_view = LayoutInflater.from(getActivity()).inflate(R.layout.classresource_explain_foot_layout , null);
        right_answer = (TextView) ques_explain_view.findViewById(R.id.right_answer);
        right_answer_img = (ImageView) ques_explain_view.findViewById(R.id.right_answer_img);
        answer_state_icon = (ImageView) ques_explain_view.findViewById(R.id.answer_state_icon);
        answer_explain_webview = (HtmlTextView) ques_explain_view.findViewById(R.id.answer_explain_webview);
        bankquestion_choose_list.addHeaderView(ques_title_view);
        bankquestion_choose_list.addFooterView(ques_explain_view);
    }

    private void initData(){
        Bundle bundle = getArguments();

        if(null != bundle){
            homeworkQuestionListBean = (HomeworkQuestionListBean) bundle.getSerializable("bankQuestionBean");
            if(null != homeworkQuestionListBean && null != homeworkQuestionListBean.getQuestionList()){

                // Only the first question in the list is shown.
                bankQuestionBean = homeworkQuestionListBean.getQuestionList().get(0);
                ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content() , new HtmlHttpImageGetter(ques_content_htmltextview , getActivity()));
                // Subject type "3" switches the question text to the bundled Times New Roman font.
                // The adapter repeats the same check for every choice row.
                if(null != homeworkQuestionListBean.getSubject_type() &&  homeworkQuestionListBean.getSubject_type().equals("3")){
                    // 设置Times New Roman字体
                    TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview,"font/timesnewroman.ttf");
                }
                // An empty correct answer parses as "0", which reaches the default branch of
                // getRightAnser. A non-numeric string would throw NumberFormatException here.
                int right =  Integer.parseInt( TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())?"0":bankQuestionBean.getQues_right_answer());
                getRightAnser(right);
                if(!TextUtils.isEmpty(bankQuestionBean.getQues_explain())){
                    answer_explain_webview.setHtml(bankQuestionBean.getQues_explain(),new HtmlHttpImageGetter(answer_explain_webview,getActivity()));
                }



                // The adapter is created only after initQuesStats has built choose_items, because
                // SingleAdapter keeps that list reference.
                itemCount = bankQuestionBean.getChoose_item_list().size();
                initQuesStats();
                SingleAdapter singleAdapter = new SingleAdapter(choose_items);
                bankquestion_choose_list.setAdapter(singleAdapter);
            }
        }
    }

    /**
     * Value 1 hides the text and shows the right image, and value 2 shows the wrong image instead.
     * Any other value, such as 0 for an empty answer, keeps the text visible and sets it to
     * "暂无正确答案". For example, a stored answer of "2" shows app_wrong.
     */
    private void getRightAnser(int right) {
        switch (right) {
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
     * Answers are stored as 1-based strings ("1" is the first choice) and are converted to 0-based
     * indexes here. For example, with correct "1" and given "2": right = 0 and wrong = 1. Choice 0
     * gets sRightIcons[0] with its select flag true, choice 1 gets wrongIcons[1], and the state
     * icon is set to wrong.
     */
    private void initQuesStats() {
        choose_items = new ArrayList<>();
        BaseChooseBean baseChooseBean;
        int right;

        // With no correct answer, every row gets its normal icon and answer_state_icon is left
        // unchanged.
        if(TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())){
            //无正确答案
            for (int i = 0 ; i < itemCount ; i++){
                baseChooseBean = new BaseChooseBean(i+1 , normalIcons[i] , false);
                // Only the choice text is copied from the source list at the same index. Icon and
                // selection come from the rules above.
                baseChooseBean.setQuestionItem(((BaseChooseBean)bankQuestionBean.getChoose_item_list().get(i)).getQuestionItem());
                choose_items.add(i , baseChooseBean);
            }
        }else if(!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
            //已作答且有正确答案
            right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;//正确序号
            // The correct and given answers are compared as strings before either is parsed as a
            // choice index.
            if(bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())){//答对
                for (int i = 0 ; i < itemCount ;i++){
                    if(i == right){
                        baseChooseBean = new BaseChooseBean(i+1 , sRightIcons[i] , true);
                    }else{
                        baseChooseBean = new BaseChooseBean(i+1 , normalIcons[i] , false);
                    }
                    baseChooseBean.setQuestionItem(((BaseChooseBean)bankQuestionBean.getChoose_item_list().get(i)).getQuestionItem());
                    choose_items.add(i , baseChooseBean);
                }
                answer_state_icon.setBackgroundResource(R.mipmap.right);
            }else{//答错
                int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;//所选序号
                for (int i = 0 ; i < itemCount ;i++){
                    if(i == right){
                        baseChooseBean = new BaseChooseBean(i+1 , sRightIcons[i] , true);
                    }else if(i == wrong){
                        baseChooseBean = new BaseChooseBean(i+1 , wrongIcons[i] , false);
                    }else{
                        baseChooseBean = new BaseChooseBean(i+1 , normalIcons[i] , false);
                    }
                    baseChooseBean.setQuestionItem(((BaseChooseBean)bankQuestionBean.getChoose_item_list().get(i)).getQuestionItem());
                    choose_items.add(i , baseChooseBean);
                }
                answer_state_icon.setBackgroundResource(R.mipmap.wrong);
            }
        }else{
            //未作答，只显示正确答案
            right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) -1;
            for (int i = 0 ; i < itemCount ;i++){
                if(i == right){
                    baseChooseBean = new BaseChooseBean(i+1 , sRightIcons[i] , true);
                }else{
                    baseChooseBean = new BaseChooseBean(i+1 , normalIcons[i] , false);
                }
                baseChooseBean.setQuestionItem(((BaseChooseBean)bankQuestionBean.getChoose_item_list().get(i)).getQuestionItem());
                choose_items.add(i , baseChooseBean);
            }
            answer_state_icon.setBackgroundResource(R.mipmap.undo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A read-only list adapter whose positions exclude the header, because ListView offsets them.
     * getView reads the outer choose_items, which is the same list passed to this constructor.
     */
    class SingleAdapter extends BaseAdapter {

        private ArrayList<BaseChooseBean> select_items;

        public SingleAdapter(ArrayList<BaseChooseBean> select_items){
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
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item , null);
                viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) view.findViewById(R.id.select_content);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)view.getTag();
            }
            // The content view's tag stores the value of the choice last rendered into it. HTML is
            // re-parsed only when a recycled row now shows a different choice. For example, a row
            // tagged 1 reused for value 2 reloads, while the same value is skipped.
            if(viewHolder.select_content.getTag() == null || (choose_items.get(position).getValue() != (int)viewHolder.select_content.getTag())){
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem() , new HtmlHttpImageGetter(viewHolder.select_content , getActivity()));
                viewHolder.select_content.setTag((int)choose_items.get(position).getValue());
                if(null != homeworkQuestionListBean.getSubject_type() && homeworkQuestionListBean.getSubject_type().equals("3")){
                    // 设置Times New Roman字体
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content,"font/timesnewroman.ttf");
                }
            }

            // Removing the checkbox button drawable leaves the background icon as the only marker
            // of the choice's state.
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
