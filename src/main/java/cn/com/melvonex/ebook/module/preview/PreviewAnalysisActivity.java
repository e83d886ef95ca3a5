/*
 * Builds a results screen from lists held in memory: adddate fills the knowledge-point,
 * question-type and per-question summary lists, then init binds them to a status grid, a knowledge
 * list, a question-type list and a radar chart. The grid starts with at most 13 cells. The ismore
 * flag and clicks on more_ll switch the grid's adapter between that short list and the full one.
 * adddate must run before the grid's data is split, because the split reads the size of
 * summaryBeans.
 */
package cn.com.melvonex.ebook.module.preview;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.KnowledgePointBean;
import cn.com.melvonex.ebook.bean.KnowledgePointQuesBean;
import cn.com.melvonex.ebook.bean.QuestionTypeDataBean;
import cn.com.melvonex.ebook.bean.SummaryBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.widget.custom.CustomGridView;
import cn.com.melvonex.ebook.widget.custom.CustomListView;
import cn.com.melvonex.ebook.widget.radarview.RadarData;
import cn.com.melvonex.ebook.widget.radarview.RadarView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class PreviewAnalysisActivity extends BaseActivity implements View.OnClickListener {
    private CustomListView knowledge_list;
    private ListView question_list;
    private LinearLayout more_ll;
    private RadarView question_type_radar;
    private CustomGridView ques_gridview;
    private FrameLayout app_common_back;


    /**
     * Entries for the radar chart, built in init right before they are handed to the view.
     */
    private List<RadarData> radarDataList;

    /**
     * Every per-question status entry; the grid shows all of them only while expanded.
     */
    private ArrayList<SummaryBean> summaryBeans = new ArrayList<>();

    private CommonAdapter<SummaryBean> summaryAdapter;
    /**
     * The first 13 entries of summaryBeans, or all of them when there are 13 or fewer; this is
     * what the grid shows at first.
     */
    private ArrayList<SummaryBean> partSummaryBeans = new ArrayList<>();

    private ArrayList<KnowledgePointBean> pointBeans = new ArrayList<>();
    private ArrayList<QuestionTypeDataBean> typeDataBeans = new ArrayList<>();

    /**
     * True while the grid shows partSummaryBeans, so the next click on more_ll expands it; false
     * while it shows the full list.
     */
    private boolean ismore = true;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.preview_analysis_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);


        knowledge_list = (CustomListView) findViewById(R.id.knowledge_list);
        more_ll = (LinearLayout) findViewById(R.id.more_ll);
        ques_gridview = (CustomGridView) findViewById(R.id.ques_gridview);
        question_type_radar = (RadarView) findViewById(R.id.question_type_radar);
        question_list = (ListView) findViewById(R.id.question_list);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        more_ll.setOnClickListener(this);
    }

    @Override
    protected void init() {

        // Must come first: the size check below and every adapter read the lists this call fills.
        adddate();

        // adddate adds 16 entries, so 16 > 13 takes this branch: entries 0 to 12 go into the short
        // list and the toggle is shown. With 13 or fewer, the whole list is copied and the toggle
        // is hidden.
        if (summaryBeans.size() > 13) {
            partSummaryBeans.addAll(summaryBeans.subList(0, 13));
            more_ll.setVisibility(View.VISIBLE);
        } else {
            partSummaryBeans.addAll(summaryBeans);
            more_ll.setVisibility(View.GONE);
        }

        summaryAdapter = new CommonAdapter<SummaryBean>(PreviewAnalysisActivity.this, partSummaryBeans, R.layout.analysis_summary_item) {
            @Override
            public void convert(ViewHolder helper, SummaryBean item, int position) {

                helper.setText(R.id.answer_card_item_num, item.getIndex());
                // Status 1 gets the right background and 2 the wrong one. Any other value, such as
                // the 3 used in adddate, gets the undone background.
                if (item.getStatus() == 1) {
                    helper.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_right);
                } else if (item.getStatus() == 2) {
                    helper.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.cr_bq_card_wrong);
                } else {
                    helper.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.analysis_summary_undo);
                }
            }
        };

        ques_gridview.setAdapter(summaryAdapter);

        //知识点example
        knowledge_list.addHeaderView(new ViewStub(this));
        knowledge_list.addFooterView(new ViewStub(this));
        knowledge_list.setAdapter(new CommonAdapter<KnowledgePointBean>(PreviewAnalysisActivity.this,pointBeans,R.layout.analysis_knowledge_item) {
            @Override
            public void convert(ViewHolder helper, KnowledgePointBean item, int position) {
                helper.setText(R.id.knowLedge_item_title, item.getName());
                ProgressBar pro=(ProgressBar)helper.getView(R.id.knowLedge_item_progress);

                // Rates below 60 show their text in the same red as the wrong-question markup and
                // fill only the secondary bar. Rates of 60 and above use a second colour and the
                // primary bar. For example, the first point (rate 60) gets primary progress 60,
                // and the fourth (rate 40) gets secondary progress 40. Each branch sets both bars,
                // so neither keeps a value from an earlier bind of the same view.
                if (item.getRate() < 60) {
                    helper.setTextColor(R.id.knowLedge_item_correct_rate, 0xFFFF616F);
                    pro.setSecondaryProgress(item.getRate());
                    pro.setProgress(0);
                } else {
                    helper.setTextColor(R.id.knowLedge_item_correct_rate, 0xFF15BB8C);
                    pro.setProgress(item.getRate());
                    pro.setSecondaryProgress(0);

                }
                // Questions with right == 2 are shown in red and all others in grey. Each index is
                // followed by eight &nbsp; because HTML collapses plain spaces. With the sample
                // list this gives 1 grey, 3 red, 5 red, 7 grey.
                if(item.getQuestions()!=null){
                    String ss="";
                    for(KnowledgePointQuesBean bean:item.getQuestions()){
                        if(bean.getRight()==2){
                            ss=ss+"<font color='#ff616f'>"+bean.getIndex()+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>";
                        }else{
                            ss=ss+"<font color='#999999'>"+bean.getIndex()+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</font>";
                        }
                    }

                    ((TextView)helper.getView(R.id.knowLedge_item_correct_ques)).setText(Html.fromHtml(ss));
                }


                // String concatenation turns the int rate and count into text; with the first
                // point this shows 60 and 3.
                helper.setText(R.id.knowLedge_item_correct_rate, "" + item.getRate());
                helper.setText(R.id.knowLedge_item_correct_quesnum, "" + item.getCount());
            }
        });



        //题型表格示例 example
        question_list.addHeaderView(new ViewStub(this));
        question_list.addFooterView(new ViewStub(this));

        question_list.setAdapter(new CommonAdapter<QuestionTypeDataBean>(PreviewAnalysisActivity.this,typeDataBeans,R.layout.analysis_questiontype_item) {
            @Override
            public void convert(ViewHolder helper, QuestionTypeDataBean item, int position) {


                helper.setText(R.id.question_list_item_type, item.getName());
                helper.setText(R.id.question_list_item_quesnum, "" + item.getCount());

            }
        });


        // The loop runs for i = 1 to 4, giving four entries with values 11, 22, 33 and 44. All
        // four share one title, black title text and red per-value colour.
        radarDataList = new ArrayList<RadarData>();
        for (int i = 1; i < 5; i++) {
            RadarData radarData = new RadarData("多选题", i * 11);
            radarData.setTitleColor(Color.parseColor("#000000"));
            radarData.setPerColor(Color.parseColor("#ff0000"));
            radarDataList.add(radarData);
        }
        question_type_radar.setDataList(radarDataList);
    }

    /**
     * Fills three lists. pointBeans gets nine points, and the first two share the same
     * four-question list. typeDataBeans gets four types with count 3 each. summaryBeans gets 16
     * entries, all with index "1", so every grid cell shows 1.
     */
    private void adddate() {

        ArrayList<KnowledgePointQuesBean> quesBeans = new ArrayList<>();
        quesBeans.add(new KnowledgePointQuesBean("1", 1));
        quesBeans.add(new KnowledgePointQuesBean("3", 2));
        quesBeans.add(new KnowledgePointQuesBean("5", 2));
        quesBeans.add(new KnowledgePointQuesBean("7", 1));

        KnowledgePointBean pointBean = new KnowledgePointBean("lalalala", 60, 3,quesBeans);
        KnowledgePointBean pointBean1 = new KnowledgePointBean("fdsfsdf", 100, 3,quesBeans);
        KnowledgePointBean pointBean2 = new KnowledgePointBean("gdg", 65, 3);
        KnowledgePointBean pointBean3 = new KnowledgePointBean("dfdfdf", 40, 3);
        KnowledgePointBean pointBean4 = new KnowledgePointBean("1d3dd", 80, 3);
        KnowledgePointBean pointBean5 = new KnowledgePointBean("sdddd", 30, 3);
        KnowledgePointBean pointBean6 = new KnowledgePointBean("bdfe", 52, 3);
        KnowledgePointBean pointBean7 = new KnowledgePointBean("byhdfsg", 42, 3);
        KnowledgePointBean pointBean8 = new KnowledgePointBean("fdsgadge81", 15, 3);
        pointBeans.add(pointBean);
        pointBeans.add(pointBean1);
        pointBeans.add(pointBean2);
        pointBeans.add(pointBean3);
        pointBeans.add(pointBean4);
        pointBeans.add(pointBean5);
        pointBeans.add(pointBean6);
        pointBeans.add(pointBean7);
        pointBeans.add(pointBean8);

        QuestionTypeDataBean dataBean = new QuestionTypeDataBean("单选题", 3);
        QuestionTypeDataBean dataBean1 = new QuestionTypeDataBean("多选题", 3);
        QuestionTypeDataBean dataBean2 = new QuestionTypeDataBean("判断题", 3);
        QuestionTypeDataBean dataBean3 = new QuestionTypeDataBean("主观题", 3);

        typeDataBeans.add(dataBean);
        typeDataBeans.add(dataBean1);
        typeDataBeans.add(dataBean2);
        typeDataBeans.add(dataBean3);

        // Statuses in order are 1,2,3,1,1,3,1,1,2,3,1,1,3,1,1,2. The last three appear only after
        // the grid is expanded.
        SummaryBean bean = new SummaryBean("1", 1);
        SummaryBean bean1 = new SummaryBean("1", 2);
        SummaryBean bean2 = new SummaryBean("1", 3);

        SummaryBean bean3 = new SummaryBean("1", 1);
        SummaryBean bean4 = new SummaryBean("1", 1);
        SummaryBean bean5 = new SummaryBean("1", 3);
        SummaryBean bean7 = new SummaryBean("1", 1);
        SummaryBean bean8 = new SummaryBean("1", 1);
        SummaryBean bean9 = new SummaryBean("1", 2);
        SummaryBean bean10 = new SummaryBean("1", 3);
        SummaryBean bean11 = new SummaryBean("1", 1);
        SummaryBean bean12 = new SummaryBean("1", 1);
        SummaryBean bean13 = new SummaryBean("1", 3);
        SummaryBean bean14 = new SummaryBean("1", 1);
        SummaryBean bean15 = new SummaryBean("1", 1);
        SummaryBean bean16 = new SummaryBean("1", 2);

        summaryBeans.add(bean);
        summaryBeans.add(bean1);
        summaryBeans.add(bean2);
        summaryBeans.add(bean3);
        summaryBeans.add(bean4);
        summaryBeans.add(bean5);
        summaryBeans.add(bean7);
        summaryBeans.add(bean8);
        summaryBeans.add(bean9);
        summaryBeans.add(bean10);
        summaryBeans.add(bean11);
        summaryBeans.add(bean12);
        summaryBeans.add(bean13);
        summaryBeans.add(bean14);
        summaryBeans.add(bean15);
        summaryBeans.add(bean16);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.more_ll:
                // The first click shows all 16 entries and clears the flag; the next click goes
                // back to the 13-entry list and sets it again.
                if (ismore) {
                    ismore = false;
                    summaryAdapter.replaceAllDate(summaryBeans);
                } else {
                    ismore = true;
                    summaryAdapter.replaceAllDate(partSummaryBeans);
                }
                break;
        }
    }
}
