/*
 * Shows a read-only answer card for a finished review set. init reads the question list from the
 * "bean" extra, and packageData flattens it into one AnswerCardBean per answerable item.
 * GridAdapter then draws each item as a numbered cell, styled by whether it was answered and
 * whether the answer was right. Tapping a cell returns that question's zero-based page index to
 * the caller and closes the screen.
 */
package cn.com.melvonex.ebook.module.review;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.AnswerCardBean;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.widget.custom.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看答题卡
 */
public class ReviewCompleteAnswerCardActivity extends BaseActivity implements View.OnClickListener {

    public static final int BankQuestionCardBack = 2003;

    private FrameLayout app_common_back;
    private TextView app_common_title;
    private ImageView app_common_edit_icon;
    private TextView app_common_edit_text;
    private TextView answer_card_quesion_title;
    private CustomGridView answer_card_gridview;
    /**
     * One entry per grid cell, filled once by packageData; a multi-part question contributes
     * several entries.
     */
    private List<AnswerCardBean> cardBeans = new ArrayList<>();
    private List<ReviewQuestionListBean> reviewQuestFragemtList;
    private String testName;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.preview_complete_answer_card_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit_icon = (ImageView) findViewById(R.id.app_common_edit_icon);
        app_common_edit_text = (TextView) findViewById(R.id.app_common_edit_text);
        answer_card_quesion_title = (TextView) findViewById(R.id.answer_card_quesion_title);
        answer_card_gridview = (CustomGridView) findViewById(R.id.answer_card_gridview);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        app_common_title.setText("答题卡");
        reviewQuestFragemtList = (List<ReviewQuestionListBean>) getIntent().getSerializableExtra("bean");
        testName = getIntent().getStringExtra("name");

        // With a missing or empty list no adapter is set, so the grid stays empty.
        if (reviewQuestFragemtList != null && reviewQuestFragemtList.size() > 0) {
            packageData();
            answer_card_gridview.setAdapter(new GridAdapter(this, cardBeans, R.layout.bankquestion_answer_card_item));
        }
    }

    /**
     * Page numbers are 1-based positions in the incoming list. Example: a single question followed
     * by a type-4 question with two parts yields the cells "1", "2-1" and "2-2".
     */
    public void packageData() {
        for (int i = 0; i < reviewQuestFragemtList.size(); i++) {
            ReviewQuestionListBean reviewQuestionListBean = reviewQuestFragemtList.get(i);
            if (reviewQuestionListBean.getQuestion_type() == 4) { // 一题多问
                ArrayList<BankQuestionBean> beans;
                // A type-4 question with no part list is treated as empty, so that page adds no
                // cells.
                if (reviewQuestionListBean.getQuestionList() == null) {
                    beans = new ArrayList<>();
                } else {
                    beans = reviewQuestionListBean.getQuestionList();
                }
                for (int index = 0; index < beans.size(); index++) {
                    AnswerCardBean bean = new AnswerCardBean();
                    bean.setCard(true);
                    bean.setPageNumber(i + 1);
                    bean.setIndex(index + 1);
                    // An item counts as done when its saved answer is non-empty; correctness and
                    // question type are recorded only for done items.
                    if (!TextUtils.isEmpty(beans.get(index).getQues_my_answer())) {
                        bean.setDone(true);
                        bean.setRight(beans.get(index).isRight());
                        bean.setQuestype(beans.get(index).getQues_type());
                    } else {
                        bean.setDone(false);
                    }
                    cardBeans.add(bean);
                }
            } else {
                // Other types read only the first entry of their question list, so they expect at
                // least one element there.
                BankQuestionBean bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);
                AnswerCardBean bean = new AnswerCardBean();
                bean.setCard(false);
                bean.setPageNumber(i + 1);
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    bean.setDone(true);
                    bean.setRight(bankQuestionBean.isRight());
                    bean.setQuestype(bankQuestionBean.getQues_type());
                } else {
                    bean.setDone(false);
                }
                cardBeans.add(bean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
        }
    }

    private class GridAdapter extends CommonAdapter<AnswerCardBean> {

        GridAdapter(Context context, List<AnswerCardBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final AnswerCardBean cardBean, int position) {
            // Multi-part cells are labelled "page-part", all others just the page number.
            if (cardBean.isCard()) {
                holder.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "-" + cardBean.getIndex());
            } else {
                holder.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "");
            }
            // The right and wrong backgrounds apply only to answered items; unanswered items get
            // the undo background whatever isRight holds.
            if (cardBean.isDone()) {
                if (cardBean.isRight()) {
                    holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_right);
                } else {
                    holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_wrong);
                }
            } else {
                holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_undo);
            }
            holder.setOnClickListener(R.id.answer_card_item_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Converts back to the 0-based page index; every part of a multi-part question
                    // returns the same page, e.g. both "2-1" and "2-2" return 1.
                    intent.putExtra("select_page", cardBean.getPageNumber() - 1);

                    // The caller receives result code 200 together with select_page.
                    setResult(200, intent);
                    finish();
                }
            });
        }
    }

}
