/*
 * Shows an answer card for a finished homework. It reads a serialized list of question pages and a
 * name from the launching intent. It turns each page into one or more card cells and shows them in
 * a grid. A page of type 4 gives one cell per sub-question, labelled "page-index". Any other page
 * gives a single cell built from its first question. Each cell is colored by whether it was
 * answered and, if so, whether it was right. Tapping a cell sends back the zero-based page number
 * with result code 200 and closes the screen.
 */
package cn.com.melvonex.ebook.module.homework;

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
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.widget.custom.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡
 */
public class HomeworkCompleteAnswerCardActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout app_common_back;
    private TextView app_common_title;
    private ImageView app_common_edit_icon;
    private TextView app_common_edit_text;
    private TextView answer_card_quesion_title;
    private CustomGridView answer_card_gridview;

    private String testName;//试卷名称
    private List<HomeworkQuestionListBean> homeworkQuestFragemtList;
    /**
     * Filled by packageData and handed to the adapter as its data. Cells are only appended, never
     * cleared, so a second packageData call would duplicate every cell.
     */
    private List<AnswerCardBean> cardBeans = new ArrayList<>();
    public static final int BankQuestionCardBack = 2003;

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
        // Unchecked cast of the "bean" extra. If the extra is absent this is null, and the grid is
        // left without an adapter.
        homeworkQuestFragemtList = (List<HomeworkQuestionListBean>) getIntent().getSerializableExtra("bean");
        testName = getIntent().getStringExtra("name");

        // A null or empty page list skips building cells and the adapter, so the grid stays blank.
        if (homeworkQuestFragemtList != null && homeworkQuestFragemtList.size() > 0) {
            packageData();
            //加载网格视图
            GridAdapter gridAdapter = new GridAdapter(HomeworkCompleteAnswerCardActivity.this, cardBeans, R.layout.bankquestion_answer_card_item);
            answer_card_gridview.setAdapter(gridAdapter);
        }
    }

    /**
     * Walks the pages in order and appends cells to cardBeans. Page numbers stored in cells are
     * one-based (i + 1).
     */
    public void packageData() {
        for (int i = 0; i < homeworkQuestFragemtList.size(); i++) {
            HomeworkQuestionListBean bean = homeworkQuestFragemtList.get(i);
            // Type 4 pages hold several questions. For example, the page at i = 2 with three
            // questions gives the cells 3-1, 3-2 and 3-3.
            if (bean.getQuestion_type() == 4) {
                ArrayList<BankQuestionBean> insideBeans;
                // A null question list counts as empty, so that page adds no cells at all.
                if (bean.getQuestionList() == null) {
                    insideBeans = new ArrayList<>();
                } else {
                    insideBeans = bean.getQuestionList();
                }
                for (int j = 0; j < insideBeans.size(); j++) {
                    AnswerCardBean cardBean = new AnswerCardBean();
                    cardBean.setCard(true);
                    cardBean.setPageNumber(i + 1);
                    cardBean.setIndex(j + 1);
                    // A question counts as done only when its own answer is non-empty. Only then
                    // are the right flag and the question type copied onto the cell.
                    if (!TextUtils.isEmpty(insideBeans.get(j).getQues_my_answer())) {
                        cardBean.setDone(true);
                        cardBean.setRight(insideBeans.get(j).isRight());
                        cardBean.setQuestype(insideBeans.get(j).getQues_type());
                    } else {
                        cardBean.setDone(false);
                    }

                    cardBeans.add(cardBean);
                }

            } else {
                // Every page that is not type 4 must have a non-null list with at least one
                // question. Only the first question is read.
                BankQuestionBean bankQuestionBean = bean.getQuestionList().get(0);
                AnswerCardBean cardBean = new AnswerCardBean();
                cardBean.setCard(false);
                cardBean.setPageNumber(i + 1);
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    cardBean.setDone(true);
                    cardBean.setRight(bankQuestionBean.isRight());
                    cardBean.setQuestype(bankQuestionBean.getQues_type());
                } else {
                    cardBean.setDone(false);
                }
                cardBeans.add(cardBean);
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

    /**
     * Binds each AnswerCardBean to a grid item: it sets the label and the state background, and
     * wires a tap that returns the chosen page.
     */
    private class GridAdapter extends CommonAdapter<AnswerCardBean> {

        GridAdapter(Context context, List<AnswerCardBean> values, int layId) {
            super(context, values, layId);
        }

        @Override
        public void convert(ViewHolder h, AnswerCardBean cardBean, int position) {
            if (cardBean.isCard()) {
                h.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "-" + cardBean.getIndex());
            } else {
                // Single-question pages show only their one-based page number, with no index.
                h.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "" + "");
            }
            // Chooses one of three backgrounds: right, wrong, or not answered.
            if (cardBean.isDone()) {
                if (cardBean.isRight()) {
                    h.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_right);
                } else {
                    h.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_wrong);
                }

            } else {
                h.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_undo);
            }

            h.setOnClickListener(R.id.answer_card_item_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Turns the one-based page number back to zero-based. For example, the cell
                    // 3-2 returns select_page 2.
                    intent.putExtra("select_page", cardBean.getPageNumber() - 1);
                    // The caller gets the literal code 200 rather than RESULT_OK, so its result
                    // check has to compare against 200.
                    setResult(200, intent);
                    finish();
                }
            });
        }
    }
}
