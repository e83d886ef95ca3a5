/*
 * Shows a multiple-choice question from the question bank in a ListView, with the question HTML in
 * a header row and one row per option below it. newInstance stores the bean and an optional font
 * path in the arguments. onCreateView runs initView and then initData, which fills the header,
 * builds choose_items from the bean and wires the click handler. Each tap toggles one option on
 * its own, then rebuilds a comma-joined answer from all selected options and writes the done,
 * answer and right flags onto the bean. No page turn is requested here.
 */
package cn.com.melvonex.ebook.module.bankquestions;

import android.os.Bundle;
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
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import java.util.ArrayList;

public class BankQuestionMCQuesFragment extends BaseFragment {
    /**
     * Options in the bean's order; an option's index here is its ListView position minus one,
     * because the header sits at position 0.
     */
    private ArrayList<BaseChooseBean> choose_items;
    private BankQuestionBean bankQuestionBean;
    private String fontTypePath;
    private ListView bankquestion_choose_list;
    private HtmlTextView ques_content_htmltextview;

    /**
     * One icon per option index, so the bean may hold at most six options.
     */
    private int clickIcons[] = {R.drawable.com_m_a_selector,
            R.drawable.com_m_b_selector,
            R.drawable.com_m_c_selector,
            R.drawable.com_m_d_selector,
            R.drawable.com_m_e_selector,
            R.drawable.com_m_f_selector};
    private SingleAdapter singleAdapter;

    /**
     * The font path is stored only when non-null; initData reads it with a null default.
     */
    public static BankQuestionMCQuesFragment newInstance(BankQuestionBean bankQuestionBean, String fontTypePath) {
        BankQuestionMCQuesFragment fragment = new BankQuestionMCQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        if (fontTypePath != null) {
            bundle.putString("fontTypePath", fontTypePath);
        }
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
        // The header is added before initData calls setAdapter and pushes each option row down by
        // one position.
        View ques_title_view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_question_head, null);
        ques_content_htmltextview = (HtmlTextView) ques_title_view.findViewById(R.id.ques_content_htmltextview);
        bankquestion_choose_list.addHeaderView(ques_title_view);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bankQuestionBean = (BankQuestionBean) bundle.getSerializable("bankQuestionBean");
            fontTypePath = bundle.getString("fontTypePath", null);
            // A null bean gives an empty header; the image getter lets images referenced by the
            // HTML load into the view.
            ques_content_htmltextview.setHtml((bankQuestionBean != null ? bankQuestionBean.getQues_content() : ""),
                    new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            //设置file模式字体类型
            if (!TextUtils.isEmpty(fontTypePath)) TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, fontTypePath);
            int size = bankQuestionBean.getChoose_item_list().size();//选项总个数
            choose_items = new ArrayList<BaseChooseBean>();
            for (int i = 0; i < size; i++) {
                // Values are 1-based (A is 1, B is 2 and so on); these numbers make up the stored
                // answer string.
                BaseChooseBean scques_choose = new BaseChooseBean(i + 1,
                        bankQuestionBean.getChoose_item_list().get(i).getQuestionItem(),
                        clickIcons[i],
                        bankQuestionBean.getChoose_item_list().get(i).isSelect());
                choose_items.add(i, scques_choose);
            }
            singleAdapter = new SingleAdapter();
            bankquestion_choose_list.setAdapter(singleAdapter);
            bankquestion_choose_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Taps on the header row at position 0 are ignored.
                    if (i != 0) {
                        // Only the tapped option flips; every other option keeps its state, so any
                        // number can be selected at once.
                        if (choose_items.get(i - 1).isSelect()) {
                            choose_items.get(i - 1).setSelect(false);
                        } else {
                            choose_items.get(i - 1).setSelect(true);
                        }
                        // An empty string from getSelectBeanValue means no option is selected.
                        if (!TextUtils.isEmpty(getSelectBeanValue())) {//有选中
                            bankQuestionBean.setDone(1);
                            // Worked case: with options 1 and 3 selected, the stored answer is
                            // "1,3".
                            bankQuestionBean.setQues_my_answer(getSelectBeanValue());
                            bankQuestionBean.setChoose_item_list(choose_items);
                            // Compared as sets of picks: "3,1" against "1,3" counts as right.
                            if (StringUtils.sameSelects(bankQuestionBean.getQues_right_answer(), getSelectBeanValue())) {
                                bankQuestionBean.setRight(1);
                            } else {
                                bankQuestionBean.setRight(0);
                            }

                        } else {//标记选中状态
                            // Reached once the last selected option is cleared: the question
                            // reverts to not done with an empty answer, and the right flag keeps
                            // its last value.
                            bankQuestionBean.setDone(0);
                            bankQuestionBean.setQues_my_answer("");
                            bankQuestionBean.setChoose_item_list(choose_items);
                        }
                        // Redraws the rows so every checkbox follows its option's select flag.
                        singleAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Joins the values of the selected options with commas in list order. For example, options 1
     * and 3 build "1,3,", and the trailing comma is cut to give "1,3". With nothing selected it
     * returns "".
     */
    public String getSelectBeanValue() {
        StringBuilder value = new StringBuilder();
        for (BaseChooseBean bean : choose_items) {
            if (bean.isSelect()) {
                value.append(bean.getValue() + ",");
            }
        }
        String result = "";
        // The builder is non-empty only if at least one value was appended, and each append ends
        // in a comma, so dropping the last character removes exactly that comma.
        if (value.toString().length() > 0) {
            result = value.toString();
            result = result.substring(0, result.length() - 1);
        } else {
            result = value.toString();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /***
     * 选项适配器
     */
    class SingleAdapter extends BaseAdapter {

        public SingleAdapter() {
            super();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.bankquestion_select_item, null);
                holder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                holder.select_content = (HtmlTextView) view.findViewById(R.id.select_content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The content view's tag remembers which option value it shows, so a recycled row
            // renders HTML and sets the font only when it now holds a different option.
            if (holder.select_content.getTag() == null || choose_items.get(i).getValue() != ((Integer) holder.select_content.getTag())) {
                holder.select_content.setHtml(choose_items.get(i).getQuestionItem(),
                        new HtmlHttpImageGetter(holder.select_content, getActivity()));
                holder.select_content.setTag(choose_items.get(i).getValue());
                //设置file模式字体类型
                if (!TextUtils.isEmpty(fontTypePath)) TextFontUtil.setTextViewFont(getActivity(), holder.select_content, fontTypePath);
            }
            // Drops the default check mark so the option's lettered icon, set as background, is
            // what shows.
            holder.select_item.setButtonDrawable(null);
            holder.select_item.setBackgroundResource(choose_items.get(i).getIcon());
            // Removes any listener first so setChecked while binding cannot trigger a callback.
            holder.select_item.setOnCheckedChangeListener(null);
            if (choose_items.get(i).isSelect()) {
                holder.select_item.setChecked(true);
            } else {
                holder.select_item.setChecked(false);
            }
            return view;
        }

        private class ViewHolder {
            CheckBox select_item;
            HtmlTextView select_content;
        }
    }
}
