/*
 * Lets the learner answer a true/false question. A list header shows the question HTML, and each
 * row shows a choice with a clickable icon. Tapping a row toggles a single selection in
 * choose_items. The handler then writes the chosen 1-based value and a done flag back into the
 * question bean. After 250 ms it asks doHomeworkQuestionListener to move to the next page.
 * Clearing the selection resets the answer and does not change the page.
 */
package cn.com.melvonex.ebook.module.homework.bankquestions;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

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
 *判断题 （作答）
 */
public class BankQuestionJUDEGQuesFragment extends BaseFragment {

    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview ;

    private HomeworkQuestionListBean homeworkQuestionListBean;
    private BankQuestionBean bankQuestionBean;

    private ArrayList<BaseChooseBean> choose_items;

    private SingleAdapter singleAdapter;

    /**
     * Indexed by choice position with two entries, so the loop in initData assumes at most two
     * choices.
     */
    private int[] clickIcons = {R.drawable.com_j_r_selector1
            , R.drawable.com_j_w_selector1};

    public static BankQuestionJUDEGQuesFragment newInstance(HomeworkQuestionListBean bankQuestionBean){
        BankQuestionJUDEGQuesFragment fragment = new BankQuestionJUDEGQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean" , bankQuestionBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_fragment , null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view){
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        View ques_title_view =  LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head , null);
        ques_content_htmltextview  = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }

    private void initData(){
        Bundle bundle = getArguments();
        if(null != bundle){
            homeworkQuestionListBean = (HomeworkQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // Unlike the review fragment, this path does not check the bean or its question list
            // for null before taking the first question.
            bankQuestionBean = homeworkQuestionListBean.getQuestionList().get(0);
            //题目
            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content() , new HtmlHttpImageGetter(ques_content_htmltextview , getActivity()));
            if(null != homeworkQuestionListBean.getSubject_type() &&  homeworkQuestionListBean.getSubject_type().equals("3")){
                // 设置Times New Roman字体
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview,"font/timesnewroman.ttf");
            }

            int itemCount = bankQuestionBean.getChoose_item_list().size();
            choose_items = new ArrayList<BaseChooseBean>();
            BaseChooseBean baseChooseBean;
            for (int i = 0 ; i < itemCount ; i++){
                // Each choice copies its text and current select flag from the source list, so a
                // selection already stored there is shown as selected. Values are 1-based: the
                // first choice is 1.
                baseChooseBean = new BaseChooseBean(i + 1 , ((BaseChooseBean)bankQuestionBean.getChoose_item_list().get(i)).getQuestionItem() , clickIcons[i] ,
                        ((BaseChooseBean)bankQuestionBean.getChoose_item_list().get(i)).isSelect());
                choose_items.add(i , baseChooseBean);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);
            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // 位置0为题目头部
                    if (position == 0) {
                        return;
                    }

                    // Tapping the selected row clears it. Tapping any other row selects only that
                    // row and clears the rest. For example, a tap at position 2 selects index 1.
                    if (choose_items.get(position-1).isSelect()) {
                        choose_items.get(position-1).setSelect(false);
                    } else {
                        for (int i = 0 ; i < choose_items.size(); i++){
                            if(position -1 == i){
                                choose_items.get(i).setSelect(true);
                            }else{
                                choose_items.get(i).setSelect(false);
                            }
                        }
                    }

                    // Because at most one choice is selected, the value is that choice's value.
                    // For example, selecting the second row stores "2" with done = 1. The list is
                    // also assigned back to the bean, so the bean carries the selection flags.
                    if(getSelectBeanValue() != -1){
                        bankQuestionBean.setDone(1);
                        bankQuestionBean.setQues_my_answer(getSelectBeanValue() +  "");
                        bankQuestionBean.setChoose_item_list(choose_items);
                        // The Handler is bound to the calling thread's looper, so the page change
                        // runs after this click handler returns and after notifyDataSetChanged
                        // below has been issued.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doHomeworkQuestionListener.doNextPage();
                            }
                        },250);
                    }else{
                        // No choice remains selected, so the answer is cleared to "" with done = 0
                        // and the page stays put.
                        bankQuestionBean.setDone(0);
                        bankQuestionBean.setQues_my_answer("");
                        bankQuestionBean.setChoose_item_list(choose_items);
                    }

                    singleAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Returns the 1-based value of the first selected choice, or -1 when nothing is selected.
     */
    public int getSelectBeanValue (){
        for(BaseChooseBean bean : choose_items){
            if(bean.isSelect()){
                return bean.getValue();
            }
        }
        return -1;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class SingleAdapter extends BaseAdapter {

        public SingleAdapter(){}

        @Override
        public int getCount() {
            return choose_items.size();
        }

        @Override
        public Object getItem(int i) {
            return choose_items.get(i);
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
            // The same tag cache as the review adapter: HTML is re-parsed only when the recycled
            // row now shows a different choice value.
            if(viewHolder.select_content.getTag() == null || (choose_items.get(position).getValue() != (int)viewHolder.select_content.getTag())){
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content,getActivity()));
                viewHolder.select_content.setTag((int)choose_items.get(position).getValue());
                if(null != homeworkQuestionListBean.getSubject_type() && homeworkQuestionListBean.getSubject_type().equals("3")){
                    // 设置Times New Roman字体
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content,"font/timesnewroman.ttf");
                }
            }

            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            // Clearing the listener first keeps the setChecked calls below from reaching a
            // listener a recycled view may carry.
            viewHolder.select_item.setOnCheckedChangeListener(null);

            // Checked state is reapplied on every bind from the isSelect flag in the list data,
            // because recycled views would otherwise keep another row's state.
            if (choose_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }
            return view;
        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }
}
