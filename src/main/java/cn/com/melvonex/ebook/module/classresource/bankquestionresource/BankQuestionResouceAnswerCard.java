/*
 * Shows an answer sheet: a grid of question numbers, each cell coloured by whether that question
 * was checked, and checked right or wrong. init reads the question list from the launching Intent
 * and hands it to GridAdapter, which draws one cell per question. Tapping a cell returns that
 * question's zero-based page index with result code BankQuestionCardBack and closes the screen, so
 * the caller can jump to that page. The back button closes the screen without setting a result.
 * setListener depends on findViewById having already filled app_common_back.
 */
package cn.com.melvonex.ebook.module.classresource.bankquestionresource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡
 *
 */
public class BankQuestionResouceAnswerCard extends BaseActivity {

    private FrameLayout app_common_back;//返回
    private TextView app_common_title;//标题
    private ImageView app_common_edit_icon;//编辑图标
    private TextView app_common_edit_text;//编辑文字
    private TextView answer_card_quesion_title;//试卷标题
    private GridView answer_card_gridview;

    /**
     * Passed as the resultCode to setResult instead of RESULT_OK, so the launching screen must
     * compare against this value to pick up "select_page".
     */
    public static final int BankQuestionCardBack = 2003;

    /**
     * Filled from the Intent in init and then handed to GridAdapter, which uses this list to draw
     * the grid.
     */
    private ArrayList<BankQuestionBean> bankQuestionBeanArrayList;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.classresource_bankquestion_answer_card_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit_icon = (ImageView) findViewById(R.id.app_common_edit_icon);
        app_common_edit_text = (TextView) findViewById(R.id.app_common_edit_text);
        answer_card_quesion_title = (TextView) findViewById(R.id.answer_card_quesion_title);
        answer_card_gridview = (GridView) findViewById(R.id.answer_card_gridview);

    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        String mModeCode = intent.getStringExtra("bankQuestionTestName");
        // Unchecked cast: the launcher must put an ArrayList of BankQuestionBean under this key,
        // because the grid reads this list directly.
        bankQuestionBeanArrayList = (ArrayList<BankQuestionBean>) intent.getSerializableExtra("bankQuestionBeanArrayList");

        app_common_title.setText("答题卡");
        app_common_edit_icon.setVisibility(View.GONE);
        app_common_edit_text.setVisibility(View.GONE);
        // Each bean in the list becomes one cell built from bankquestion_answer_card_item and
        // filled by GridAdapter.convert.
        answer_card_gridview.setAdapter(new GridAdapter(mContext, bankQuestionBeanArrayList, R.layout.bankquestion_answer_card_item));
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_common_back:
                    finish();
                    break;
            }
        }
    };

    //所有GridView的处理
    private class GridAdapter extends CommonAdapter<BankQuestionBean> {

        GridAdapter(Context context, List<BankQuestionBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final BankQuestionBean bankQuestionBean, int position) {
            // ques_cur_count is shown as the cell label and is one-based; the click handler below
            // subtracts one to get a page index.
            holder.setText(R.id.answer_card_item_num, bankQuestionBean.getQues_cur_count() + "");
            holder.getTextView(R.id.answer_card_item_num).setTextColor(Color.parseColor("#ffffff"));
            // Starts every cell from the undone background before the state checks below, so each
            // branch only needs to override it.
            holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_undo);

            // Cell states: not checked gives undone; checked with an empty answer gives wrong;
            // checked with an answer gives right or wrong from isRight.
            if (bankQuestionBean.isCheck()) {
                if (TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_wrong);
                } else {
                    if (bankQuestionBean.isRight()) {
                        holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_right);
                    } else {
                        holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_wrong);
                    }
                }

            } else {
                holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_undo);
            }

            holder.setOnClickListener(R.id.answer_card_item_bg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();  //创建Intent对象
                    // Converts the one-based question number to a zero-based page, e.g. the cell
                    // labelled 5 sends select_page 4.
                    intent.putExtra("select_page", bankQuestionBean.getQues_cur_count() - 1);
                    // The result must be set before finish(); the extra travels back in the Intent
                    // given here.
                    setResult(BankQuestionCardBack, intent); //设置回传值
                    finish();
                }
            });


        }
    }


}
