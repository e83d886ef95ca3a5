/*
 * Shows an answer card for the question pages passed in the intent extra "bean" and returns the
 * page the user taps. init reads the extra, packageData turns the pages into AnswerCardBean cells,
 * and GridAdapter draws each cell's label and state background. Pages of type 4 give one cell per
 * sub-question, labelled page-index. Every other page gives a single cell labelled with its page
 * number. Tapping a cell finishes with result code 200 and the zero-based page position in
 * "select_page".
 */
package cn.com.melvonex.ebook.module.preview;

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
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.widget.custom.CustomGridView;

import java.util.ArrayList;
import java.util.List;

public class PreviewCompleteAnswerCardActivity extends BaseActivity implements View.OnClickListener {
    public static final int BankQuestionCardBack = 2003;
    private TextView app_common_title;
    private ImageView app_common_edit_icon;
    private TextView app_common_edit_text;
    private FrameLayout app_common_back;
    private TextView answer_card_quesion_title;
    private CustomGridView answer_card_gridview;

    private List<PreviewQuestionListBean> previewQuestFragemtList;
    private List<AnswerCardBean> cardBeans = new ArrayList<>();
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
        // If the extra is null or empty, no adapter is set and the grid stays empty.
        previewQuestFragemtList = (List<PreviewQuestionListBean>) getIntent().getSerializableExtra("bean");
        testName = getIntent().getStringExtra("name");
        if (previewQuestFragemtList != null && previewQuestFragemtList.size() > 0) {
            packageData();
            GridAdapter adapter = new GridAdapter(this, cardBeans, R.layout.bankquestion_answer_card_item);
            answer_card_gridview.setAdapter(adapter);
        }
    }

    /**
     * Appends to cardBeans in page order, using 1-based page numbers (i + 1) and 1-based
     * sub-question numbers (j + 1). For pages [type 1, type 4 with two questions, type 2] the
     * cells read 1, 2-1, 2-2, 3.
     */
    public void packageData() {
        for (int i = 0; i < previewQuestFragemtList.size(); i++) {
            PreviewQuestionListBean previewQuestionListBean = previewQuestFragemtList.get(i);
            if (previewQuestionListBean.getQuestion_type() == 4) {
                ArrayList<BankQuestionBean> questionBeans;
                // A type-4 page with a null question list is treated as empty, so it adds no
                // cells.
                if (previewQuestionListBean.getQuestionList() == null) {
                    questionBeans = new ArrayList<>();
                } else {
                    questionBeans = previewQuestionListBean.getQuestionList();
                }
                for (int j = 0; j < questionBeans.size(); j++) {
                    AnswerCardBean cardBean = new AnswerCardBean();
                    cardBean.setCard(true);
                    cardBean.setPageNumber(i + 1);
                    cardBean.setIndex(j + 1);
                    // A question counts as done only when its answer text is non-empty.
                    // Correctness and question type are copied only in that case; otherwise only
                    // the done flag is set.
                    if (!TextUtils.isEmpty(questionBeans.get(j).getQues_my_answer())) {
                        cardBean.setDone(true);
                        cardBean.setRight(questionBeans.get(j).isRight());
                        cardBean.setQuestype(questionBeans.get(j).getQues_type());
                    } else {
                        cardBean.setDone(false);
                    }
                    cardBeans.add(cardBean);
                }
            } else {
                // Pages that are not type 4 are shown by the state of their first question alone.
                BankQuestionBean questionBean = previewQuestionListBean.getQuestionList().get(0);
                AnswerCardBean cardBean = new AnswerCardBean();
                cardBean.setCard(false);
                cardBean.setPageNumber(i + 1);
                if (!TextUtils.isEmpty(questionBean.getQues_my_answer())) {
                    cardBean.setDone(true);
                    cardBean.setRight(questionBean.isRight());
                    cardBean.setQuestype(questionBean.getQues_type());
                } else {
                    cardBean.setDone(false);
                }
                cardBeans.add(cardBean);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            default:
                break;
        }
    }

    private class GridAdapter extends CommonAdapter<AnswerCardBean> {

        GridAdapter(Context context, List<AnswerCardBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder helper, final AnswerCardBean cardBean, int position) {
            // Card cells join page and sub-question with a dash, such as 2-1; other cells show
            // only the page number.
            if (cardBean.isCard()) {
                helper.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "-" + cardBean.getIndex());
            } else {
                helper.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "");
            }
            // Done and right gives the right background, done but not right gives the wrong one,
            // and not done gives the undone background.
            if (cardBean.isDone()) {
                if (cardBean.isRight()) {
                    helper.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_right);
                } else {
                    helper.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_wrong);
                }
            } else {
                helper.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_undo);
            }
            helper.setOnClickListener(R.id.answer_card_item_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Subtracting 1 turns the 1-based page number back into the page's position in
                    // the list passed in. Every cell of a type-4 page returns the same position,
                    // so tapping 2-1 or 2-2 both return 1.
                    intent.putExtra("select_page", cardBean.getPageNumber() - 1);
                    // The caller has to check for result code 200, which is not RESULT_OK.
                    setResult(200, intent);
                    finish();
                }
            });
        }
    }
}
