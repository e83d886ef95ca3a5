/*
 * Shows one true/false question for answering and records the choice on the question bean.
 * initData reads the serialized question list from the arguments, renders the first question's
 * stem in the list header, and builds one BaseChooseBean per option, restoring each option's
 * earlier selection from the question. A tap toggles an exclusive selection and writes the answer
 * and done flag back to the question. When an option ends up selected,
 * doPreviewBankQuestionListener is asked to move to the next page 250 ms later. SingleAdapter
 * redraws the rows from choose_items after each change.
 */
package cn.com.melvonex.ebook.module.preview.bankquestions;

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
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionJUDEGQuesFragment extends BaseFragment{


    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview;
    private BankQuestionBean bankQuestionBean;
    private PreviewQuestionListBean previewQuestionListBean;
    private ArrayList<BaseChooseBean> choose_items;
    /**
     * One icon per option position, with 0 for the first option and 1 for the second.
     */
    private int[] clickIcons = {R.drawable.com_j_r_selector1, R.drawable.com_j_w_selector1};
    private SingleAdapter singleAdapter;
    public static BankQuestionJUDEGQuesFragment newInstance(PreviewQuestionListBean bankQuestionBean){
        BankQuestionJUDEGQuesFragment bankQuestionJUDEGQuesFragment = new BankQuestionJUDEGQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean",bankQuestionBean);
        bankQuestionJUDEGQuesFragment.setArguments(bundle);
        return bankQuestionJUDEGQuesFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_fragment,null);
        initView(view);
        initData();
        return view;
    }
    private void initView(View view){
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head,null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        // The header takes list position 0, so click positions are one more than choose_items
        // indices.
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }
    private void initData(){
        Bundle bundle = getArguments();
        if (bundle!=null) {
            previewQuestionListBean = (PreviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            bankQuestionBean = previewQuestionListBean.getQuestionList().get(0);
            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (previewQuestionListBean.getSubject_type()!=null&&previewQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            choose_items = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                BaseChooseBean bean;
                // Values are 1-based, and the selection flag comes from the stored option, so a
                // question answered earlier reopens with its choice marked.
                bean = new BaseChooseBean(i + 1,bankQuestionBean.getChoose_item_list().get(i).getQuestionItem(), clickIcons[i], bankQuestionBean.getChoose_item_list().get(i).isSelect());
                choose_items.add(i, bean);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);
            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the question header, so taps on it are ignored.
                    if (position != 0) {
                        // Tapping the selected option clears it. Tapping any other option selects
                        // it and clears all the rest, so at most one option stays selected.
                        // Example: tapping the second option gives position 2, index 1 and value
                        // 2.
                        if (choose_items.get(position - 1).isSelect()) {
                            choose_items.get(position - 1).setSelect(false);
                        } else {
                            for (int i = 0; i < choose_items.size(); i++) {
                                if ((position - 1) != i) {
                                    choose_items.get(i).setSelect(false);
                                } else {
                                    choose_items.get(i).setSelect(true);
                                }
                            }
                        }
                        // With a selection, the answer is stored as the option's 1-based value in
                        // text form, such as "2". With none, the question is reset to not done
                        // with an empty answer. In both cases the bean list is handed back to the
                        // question.
                        if (getSelectBeanValue()!=-1) {
                            bankQuestionBean.setDone(1);
                            bankQuestionBean.setQues_my_answer(getSelectBeanValue() + "");
                            bankQuestionBean.setChoose_item_list(choose_items);
                            // The Handler is created on the thread running the click, the main
                            // thread, so doNextPage runs there 250 ms later, after the list
                            // refresh below.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doPreviewBankQuestionListener.doNextPage();
                                }
                            },250);
                        }else {
                            bankQuestionBean.setDone(0);
                            bankQuestionBean.setQues_my_answer("");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        }
                        // Redraws the rows so each checkbox reflects the updated selection flags.
                        singleAdapter.notifyDataSetChanged();

                    }
                }
            });
        }
    }
    /**
     * Returns the value of the first selected option, or -1 when none is selected or the list is
     * empty.
     */
    public int getSelectBeanValue() {
        int result = -1;
        for (BaseChooseBean bean : choose_items) {
            if (bean.isSelect()) {
                result = bean.getValue();
                break;
            }
        }
        return result;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads choose_items directly, so it sees the same beans the click handler changes.
     */
    class SingleAdapter extends BaseAdapter {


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
            // The option value kept in the tag means HTML is re-parsed only for a new row, or when
            // a recycled row last showed a different option.
            if (viewHolder.select_content.getTag() == null || choose_items.get(position).getValue() != (Integer) viewHolder.select_content.getTag()) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                if (previewQuestionListBean.getSubject_type()!=null&&previewQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                }
            }
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            // Clearing the listener first keeps setChecked from firing any listener left on a
            // recycled view while the row is synced to its bean.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            if (choose_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }
            return view;
        }

        private class ViewHolder {
            private CheckBox select_item;
            private HtmlTextView select_content;

        }
    }
}
