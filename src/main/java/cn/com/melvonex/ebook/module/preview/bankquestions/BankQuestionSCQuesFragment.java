/*
 * Presents one single-choice question for answering and writes the user's choice back into the
 * question bean. initData reads the serialized question list from the arguments, builds one
 * BaseChooseBean per option with its selection restored from the bean, and binds them to
 * SingleAdapter. A tap on an option toggles it, keeping at most one option selected. It then
 * writes the done flag, the 1-based answer string and the option list into the bean, and when an
 * option ends up selected it calls the listener's doNextPage 250 ms later. initView must run
 * before initData, which fills the header that initView inflates.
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

public class BankQuestionSCQuesFragment extends BaseFragment {
    private ListView bankquestion_choose_list;
    private SingleAdapter singleAdapter;

    /**
     * Indexed by the option's 0-based position, so the question may have at most six options.
     */
    private int[] clickIcons = {R.drawable.com_s_a_selector, R.drawable.com_s_b_selector,
            R.drawable.com_s_c_selector, R.drawable.com_s_d_selector, R.drawable.com_s_e_selector, R.drawable.com_s_f_selector};

    /**
     * Shared by the adapter and the click listener; after each tap the bean's choose_item_list is
     * set to this same list object.
     */
    private ArrayList<BaseChooseBean> choose_items;
    private BankQuestionBean bankQuestionBean;
    private PreviewQuestionListBean previewQuestionListBean;
    private HtmlTextView ques_content_htmltextview;

    public BankQuestionSCQuesFragment() {

    }

    public static BankQuestionSCQuesFragment newInstance(PreviewQuestionListBean bankQuestionBean) {
        BankQuestionSCQuesFragment fragment = new BankQuestionSCQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_fragment, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            previewQuestionListBean = (PreviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // The arguments must hold a bean whose question list is non-null and non-empty, since
            // its first question is the one shown.
            bankQuestionBean = previewQuestionListBean.getQuestionList().get(0);
            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (previewQuestionListBean.getSubject_type() != null && previewQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }

            int itemCount = bankQuestionBean.getChoose_item_list().size();
            choose_items = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                // Selection is copied from the stored option, so a question answered earlier opens
                // with that choice already marked.
                BaseChooseBean baseChooseBean = new BaseChooseBean(i+1,
                        bankQuestionBean.getChoose_item_list().get(i).getQuestionItem(),
                        clickIcons[i],
                        bankQuestionBean.getChoose_item_list().get(i).isSelect());
                choose_items.add(i, baseChooseBean);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);
            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position 0 is the question header
                    if(position!=0){
                        // Since the header takes position 0, the row for option B arrives as
                        // position 2 and maps to index 1. Tapping the selected option clears it,
                        // and tapping any other option selects it and clears the rest.
                        if(choose_items.get(position-1).isSelect()){
                            choose_items.get(position-1).setSelect(false);
                        }else{
                            for (int i = 0; i < choose_items.size(); i++) {
                                if (position - 1 != i) {
                                    choose_items.get(i).setSelect(false);
                                } else {
                                    choose_items.get(i).setSelect(true);
                                }
                            }
                        }
                        // getSelectBeanValue returns the 1-based value, so choosing option B
                        // stores "2", the same form the right answer string uses. -1 means no
                        // option is selected after this tap.
                        if(getSelectBeanValue()!=-1){
                            bankQuestionBean.setDone(1);
                            bankQuestionBean.setQues_my_answer(getSelectBeanValue()+"");
                            bankQuestionBean.setChoose_item_list(choose_items);
                            // The page advance runs 250 ms later on this thread's looper, after
                            // notifyDataSetChanged below has already been called for the new
                            // selection.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doPreviewBankQuestionListener.doNextPage();
                                }
                            }, 250);
                        }else{
                            // Deselecting resets done to 0 and the answer to an empty string,
                            // which the completed view treats as unanswered.
                            bankQuestionBean.setDone(0);
                            bankQuestionBean.setQues_my_answer("");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        }
                        // Redraws every row so icons and checked states follow the updated flags.
                        singleAdapter .notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Returns the value of the first selected option, or -1 when none is selected; the click
     * handler keeps at most one selected.
     */
    public int getSelectBeanValue(){
        for (BaseChooseBean bean : choose_items) {
            if (bean.isSelect()) {
                return bean.getValue();
            }
        }
        return -1;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reads the outer choose_items directly. The positions it receives exclude the header.
     */
    class SingleAdapter extends BaseAdapter {

        public SingleAdapter() {

        }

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

            // The content tag caches the value of the option last rendered, so a recycled row only
            // re-parses its HTML when it now shows a different option.
            if (viewHolder.select_content.getTag() == null || choose_items.get(position).getValue() != (int) viewHolder.select_content.getTag()) {
                    viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                    viewHolder.select_content.setTag(choose_items.get(position).getValue());
                    if (previewQuestionListBean.getSubject_type() != null && previewQuestionListBean.getSubject_type().equals("3")) {
                        TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, "font/timesnewroman.ttf");
                    }
            }
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            // Clearing the listener first means that restoring the checked state from the data
            // cannot trigger a listener left on a recycled row.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            if(choose_items.get(position).isSelect()){
                viewHolder.select_item.setChecked(true);
            }else{
                viewHolder.select_item.setChecked(false);
            }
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
