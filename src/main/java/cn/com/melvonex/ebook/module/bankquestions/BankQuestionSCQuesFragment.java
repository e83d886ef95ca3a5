/*
 * Shows one single-choice question: the question HTML sits in the list header, and each choice is
 * a row with a lettered icon. onCreateView runs initView, then initData, which reads the arguments
 * set by newInstance and copies the bean's choices into choose_items. SingleAdapter draws that
 * list and the item click handler changes it. Each click keeps at most one choice selected and
 * writes the answer, correctness and choice list back into the shared BankQuestionBean. When a
 * choice ends up selected, the listener is asked to move to the next page 250 ms later.
 */
package cn.com.melvonex.ebook.module.bankquestions;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

/*
单选题
* */
public class BankQuestionSCQuesFragment extends BaseFragment {

    private HtmlTextView ques_content_htmltextview;
    private ListView bankquestion_choose_list;
    private BankQuestionBean bankQuestionBean;
    private ArrayList<BaseChooseBean> choose_items;
    /**
     * Icon for each choice, indexed by choice order in initData: choice i gets clickIcons[i], so
     * the first choice gets the A selector.
     */
    private int[] clickIcons = new int[]{R.drawable.com_s_a_selector, R.drawable.com_s_b_selector, R.drawable.com_s_c_selector, R.drawable.com_s_d_selector
            , R.drawable.com_s_e_selector, R.drawable.com_s_f_selector};
    private SingleAdapter singleAdapter;
    private String fontTypePath;

    /**
     * Puts the question bean (serialized) and the optional font path into the fragment arguments.
     * A null font path is not stored, so initData reads it back as null and leaves the default
     * font.
     */
    public static BankQuestionSCQuesFragment newInstance(BankQuestionBean bankQuestionBean, String fontTypePath) {
        BankQuestionSCQuesFragment fragment = new BankQuestionSCQuesFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        if (fontTypePath != null) {
            args.putString("fontTypePath", fontTypePath);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_scques_fragment, null);
        // initView must run before initData, because initData writes into the header text view
        // that initView creates.
        initView(view);

        initData();
        return view;
    }

    private void initView(View view) {
        bankquestion_choose_list = (ListView) view.findViewById(R.id.bankquestion_choose_list);
        // The question is inflated as its own view and added as a ListView header. List positions
        // are therefore one ahead of choose_items indexes, and position 0 is the header.
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        // The header is added here, before setAdapter is called in initData, which older Android
        // versions require for header views.
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bankQuestionBean = (BankQuestionBean) bundle.getSerializable("bankQuestionBean");
            fontTypePath = bundle.getString("fontTypePath", null);
            // A missing bean falls back to empty HTML; the image getter lets images inside the
            // HTML load into this view.
            ques_content_htmltextview.setHtml(bankQuestionBean != null ? bankQuestionBean.getQues_content() : "", new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (!TextUtils.isEmpty(fontTypePath))
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, fontTypePath);
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            choose_items = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                // Values are 1-based, so the first choice has value 1, and that value is the
                // string later compared with the right answer. The stored select flag is carried
                // over, so a question that was answered before reopens with its choice shown.
                BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, bankQuestionBean.getChoose_item_list().get(i).getQuestionItem(), clickIcons[i], bankQuestionBean.getChoose_item_list().get(i).isSelect());
                choose_items.add(i, baseChooseBean);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);
            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header; any other position p maps to choose_items index
                    // p-1.
                    if (position != 0) {
                        // Tapping the selected choice clears it and leaves nothing selected.
                        // Tapping any other choice selects it and clears every other one, so at
                        // most one choice stays selected.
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
                        // Example: tapping row 3 selects index 2, which has value 3. My answer
                        // becomes "3", and right is 1 only if the right answer string is exactly
                        // "3".
                        if (getSelectBeanValue() != -1) {
                            bankQuestionBean.setDone(1);
                            bankQuestionBean.setQues_my_answer(getSelectBeanValue() + "");
                            bankQuestionBean.setChoose_item_list(choose_items);
                            if (bankQuestionBean.getQues_right_answer().equals(getSelectBeanValue() + ""))
                                bankQuestionBean.setRight(1);
                            else
                                bankQuestionBean.setRight(0);

                            // Posted to run 250 ms later, so notifyDataSetChanged below runs on
                            // this click before the page change.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doBankQuestionListener.doNextPage();
                                }
                            }, 250);//答完题目后自动进入下一题

                        } else {
                            // With no choice left selected, the question is marked not done and
                            // the stored answer is cleared.
                            bankQuestionBean.setDone(0);
                            bankQuestionBean.setQues_my_answer("");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        }
                        // Redraws the rows so each checkbox follows the updated select flags.
                        singleAdapter.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    /**
     * Returns the value of the first selected choice, or -1 when none is selected. The click
     * handler relies on -1 to tell an answered question from a cleared one.
     */
    public int getSelectBeanValue() {
        for (BaseChooseBean baseChooseBean : choose_items) {
            if (baseChooseBean.isSelect())
                return baseChooseBean.getValue();
        }
        return -1;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adapter over choose_items; its positions are choose_items indexes and do not include the
     * header.
     */
    class SingleAdapter extends BaseAdapter {
        public SingleAdapter() {
        }

        @Override
        public int getCount() {
            return choose_items.size();
        }

        @Override
        public Object getItem(int position) {
            return choose_items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                viewHolder.select_item = (CheckBox) convertView.findViewById(R.id.select_item);
                viewHolder.select_content = (HtmlTextView) convertView.findViewById(R.id.select_content);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row's content view is tagged with the value it last showed. HTML and font are
            // set again only when a recycled row is bound to a different choice, so redraws do not
            // reload the HTML and its images.
            if ((viewHolder.select_content.getTag() == null) || (choose_items.get(position).getValue() != (Integer) viewHolder.select_content.getTag())) {
                viewHolder.select_content.setHtml(choose_items.get(position).getQuestionItem(), new HtmlHttpImageGetter(viewHolder.select_content, getActivity()));
                viewHolder.select_content.setTag(choose_items.get(position).getValue());
                if (!TextUtils.isEmpty(fontTypePath))
                    TextFontUtil.setTextViewFont(getActivity(), viewHolder.select_content, fontTypePath);
            }
            // The checkbox's own button is removed, so the lettered background selector is the
            // only thing drawn, and it follows the checked state.
            viewHolder.select_item.setButtonDrawable(null);
            viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
            // The listener is cleared before setChecked so binding a recycled row fires no change
            // callback; selection changes only through the list item click handler.
            viewHolder.select_item.setOnCheckedChangeListener(null);
            if (choose_items.get(position).isSelect()) {
                viewHolder.select_item.setChecked(true);
            } else {
                viewHolder.select_item.setChecked(false);
            }
            return convertView;
        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }

}
