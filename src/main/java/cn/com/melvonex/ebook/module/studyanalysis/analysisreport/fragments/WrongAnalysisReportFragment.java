/*
 * Builds a wrong-answer report screen: one request fetches a per-lesson summary, which sets the
 * update time and overall count, draws each lesson's total as a ring segment, and fills two
 * spinners with the same lesson list. For the selected lesson, two more requests load a chapter
 * breakdown and a topic breakdown into two lists that share one row layout. Control runs
 * onCreateView → initView → initDatas → getLessonDatas, whose success callback preselects the
 * first lesson and calls getChapterDatas and getKnowLedgeDatas. Spinner clicks then re-run one
 * breakdown request each. Every request is tagged with the fragment, so onDestroyView cancels any
 * still pending.
 */
package cn.com.melvonex.ebook.module.studyanalysis.analysisreport.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.StudyAnaWrongReportChapterBean;
import cn.com.melvonex.ebook.bean.StudyAnaWrongReportChapterListBean;
import cn.com.melvonex.ebook.bean.StudyAnaWrongReportLessonBean;
import cn.com.melvonex.ebook.bean.StudyAnaWrongReportLessonListBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.module.preview.adapter.SubjectManager;
import cn.com.melvonex.ebook.module.studyanalysis.analysisreport.piechartview.RingBean;
import cn.com.melvonex.ebook.module.studyanalysis.analysisreport.piechartview.RingChartView;
import cn.com.melvonex.ebook.widget.custom.CustomListView;
import cn.com.melvonex.ebook.widget.spinnertextview.SpinnerData;
import cn.com.melvonex.ebook.widget.spinnertextview.SpinnerTextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 错题分析报告
 */


public class WrongAnalysisReportFragment extends BaseFragment {

    //头部选中学科更新的时间
    private TextView studyanalysis_updatetime;
    //错题总数
    private TextView subject_count_tv;
    //上部分的圆形控件
    private RingChartView subject_ringchart;

    //章节
    private CustomListView capter_list;
    //知识点
    private CustomListView knowedge_list;

    //下部的学科选择spinner
    private SpinnerTextView chapter_spinnertextview, knowedge_spinnertextview;
    /**
     * Ring segments built from the lesson response, one per lesson in response order.
     */
    private ArrayList<RingBean> ringBeans;
    /**
     * Both spinners are given this same list, and a click's position indexes it to find the lesson
     * id and name, so the spinner rows and this list must stay in the same order.
     */
    private ArrayList<SpinnerData> lessonList;

    /**
     * Reassigned to each chapter response's list, so after the first response it is no longer the
     * list the adapter was constructed with.
     */
    private ArrayList<StudyAnaWrongReportChapterBean> chapterList;
    /**
     * Rows of the topic breakdown, reassigned the same way by getKnowLedgeDatas.
     */
    private ArrayList<StudyAnaWrongReportChapterBean> knowledgeList;

    /**
     * The two adapters differ only in which list and request feed them; the row binding is
     * identical.
     */
    private CommonAdapter<StudyAnaWrongReportChapterBean> chapterItemCommonAdapter;
    private CommonAdapter<StudyAnaWrongReportChapterBean> knowledgeItemCommonAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container plays no part in resolving the root's layout
        // params.
        View v = inflater.inflate(R.layout.studyanalysis_report_wrong_fragment, null);
        // initView must come first, because initDatas attaches adapters and listeners to the views
        // it looks up.
        initView(v);
        initDatas();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The requests tagged with this fragment are dropped with its view; a new view asks again.
        OkGo.getInstance().cancelTag(this);
    }

    private void initView(View v) {
        studyanalysis_updatetime = (TextView) v.findViewById(R.id.studyanalysis_updatetime);
        subject_count_tv = (TextView) v.findViewById(R.id.subject_count_tv);
        subject_ringchart = (RingChartView) v.findViewById(R.id.subject_ringchart);

        capter_list = (CustomListView) v.findViewById(R.id.capter_list);
        knowedge_list = (CustomListView) v.findViewById(R.id.knowedge_list);
        chapter_spinnertextview = (SpinnerTextView) v.findViewById(R.id.chapter_spinnertextview);
        knowedge_spinnertextview = (SpinnerTextView) v.findViewById(R.id.knowedge_spinnertextview);

        //让顶部的时间文本获取焦点
        studyanalysis_updatetime.setFocusable(true);
        studyanalysis_updatetime.setFocusableInTouchMode(true);
        studyanalysis_updatetime.requestFocus();

    }

    private void initDatas() {
        ringBeans = new ArrayList<RingBean>();
        lessonList = new ArrayList<SpinnerData>();
        chapterList = new ArrayList<>();
        knowledgeList = new ArrayList<>();
        // Each row prints getTotal and sets the bar's max to getCount and its progress to
        // getTotal; for example count 20 and total 5 shows "5" with a quarter-filled bar.
        chapterItemCommonAdapter = new CommonAdapter<StudyAnaWrongReportChapterBean>(getContext(),
                chapterList,R.layout.studyanalysis_report_wrong_item) {
            @Override
            public void convert(ViewHolder holder, StudyAnaWrongReportChapterBean studyAnaWrongReportChapterItem, int position) {
                holder.setText(R.id.wrong_report_item_title, studyAnaWrongReportChapterItem.getName());
                holder.setText(R.id.wrong_report_correct_quesnum, studyAnaWrongReportChapterItem.getTotal() + "");
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.wrong_report_item_progress);
                progressBar.setMax(studyAnaWrongReportChapterItem.getCount());
                progressBar.setProgress(studyAnaWrongReportChapterItem.getTotal());
            }
        };
        capter_list.setAdapter(chapterItemCommonAdapter);
        knowledgeItemCommonAdapter = new CommonAdapter<StudyAnaWrongReportChapterBean>(getContext(),
                knowledgeList,R.layout.studyanalysis_report_wrong_item) {
            @Override
            public void convert(ViewHolder holder, StudyAnaWrongReportChapterBean studyAnaWrongReportChapterItem, int position) {
                holder.setText(R.id.wrong_report_item_title, studyAnaWrongReportChapterItem.getName());
                holder.setText(R.id.wrong_report_correct_quesnum, studyAnaWrongReportChapterItem.getTotal() + "");
                ProgressBar progressBar = (ProgressBar) holder.getView(R.id.wrong_report_item_progress);
                progressBar.setMax(studyAnaWrongReportChapterItem.getCount());
                progressBar.setProgress(studyAnaWrongReportChapterItem.getTotal());
            }
        };
        knowedge_list.setAdapter(knowledgeItemCommonAdapter);
        // The spinners receive data only in this request's success callback, and the listeners
        // below are attached within this same call, so they are in place before any row can be
        // clicked.
        getLessonDatas();
        chapter_spinnertextview.setOnSpinnerItemClickListener(new SpinnerTextView.OnSpinnerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reloads only the chapter list; the topic spinner keeps its own selection.
                getChapterDatas(lessonList.get(position).getId());
                chapter_spinnertextview.setText(lessonList.get(position).getName());
            }
        });
        knowedge_spinnertextview.setOnSpinnerItemClickListener(new SpinnerTextView.OnSpinnerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reloads only the topic list; the chapter spinner keeps its own selection.
                getKnowLedgeDatas(lessonList.get(position).getId());
                knowedge_spinnertextview.setText(lessonList.get(position).getName());
            }
        });
    }

    private void getLessonDatas() {
        // The single response carries the update time, the overall total and the per-lesson list.
        OkGo.get(HttpAPI.getInstance().getANALYSIS_REPORT_WRONG_LESSON()).tag(this).execute(new JsonCallback<StudyAnaWrongReportLessonListBean>(StudyAnaWrongReportLessonListBean.class) {
            @Override
            public void onSuccess(StudyAnaWrongReportLessonListBean studyAnaWrongReportLessonListBean, Call call, Response response) {
                studyanalysis_updatetime.setText(studyAnaWrongReportLessonListBean.getUpdateTime());
                // The overall total is substituted into the analysis_subject_count_tv format
                // string.
                subject_count_tv.setText(String.format(getResources().getString(R.string.analysis_subject_count_tv), studyAnaWrongReportLessonListBean.getTotal()));
                if (studyAnaWrongReportLessonListBean.getLessonList() != null) {
                    for (int i = 0; i < studyAnaWrongReportLessonListBean.getLessonList().size(); i++) {
                        StudyAnaWrongReportLessonBean lesson = (StudyAnaWrongReportLessonBean) studyAnaWrongReportLessonListBean.getLessonList().get(i);
                        // The colour is chosen by loop index, so the i-th lesson in the response
                        // gets the i-th colour from SubjectManager.
                        ringBeans.add(new RingBean(lesson.getName(), lesson.getTotal(), SubjectManager.getColourListIndex(i).intValue()));
                        lessonList.add(new SpinnerData(lesson.getLessonId(), lesson.getName()));
                    }

                    // The chart only gets data and a redraw when at least one lesson arrived; with
                    // none it keeps whatever it showed before.
                    if (ringBeans.size() > 0) {
                        subject_ringchart.setRingBeans(ringBeans);
                        subject_ringchart.invalidate();
                    }
                }
                // With no lessons, no breakdown requests are sent and both lists stay empty.
                // Otherwise the first lesson is preselected in both spinners and both breakdowns
                // are requested for its id. The two requests are independent and may finish in
                // either order.
                if (lessonList.size() > 0) {
                    chapter_spinnertextview.setDatas(lessonList);
                    knowedge_spinnertextview.setDatas(lessonList);
                    getChapterDatas(lessonList.get(0).getId());
                    getKnowLedgeDatas(lessonList.get(0).getId());
                    chapter_spinnertextview.setText(lessonList.get(0).getName());
                    knowedge_spinnertextview.setText(lessonList.get(0).getName());
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Only the JsonCallback default handling runs; the header, chart and spinners keep
                // their current content.
                super.onError(call, response, e);
            }
        });
    }

    private void getChapterDatas(int lessonId) {
        ((GetRequest) OkGo.get(HttpAPI.getInstance().getANALYSIS_REPORT_WRONG_CATALOG()).tag(this).params("lessonId", lessonId, new boolean[0])).execute(new JsonCallback<StudyAnaWrongReportChapterListBean>(StudyAnaWrongReportChapterListBean.class) {
            @Override
            public void onSuccess(StudyAnaWrongReportChapterListBean studyAnaWrongReportChapterListBean, Call call, Response response) {
                // If the user picks lessons faster than responses return, each response still
                // calls replaceAll, so the list shows whichever response arrives last, not
                // necessarily the last selection.
                chapterList = studyAnaWrongReportChapterListBean.getDistributeList();
                chapterItemCommonAdapter.replaceAll(chapterList);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    private void getKnowLedgeDatas(int lessonId) {
        ((GetRequest) OkGo.get(HttpAPI.getInstance().getANALYSIS_REPORT_WRONG_TOPIC()).tag(this).params("lessonId", lessonId, new boolean[0])).execute(new JsonCallback<StudyAnaWrongReportChapterListBean>(StudyAnaWrongReportChapterListBean.class) {
            @Override
            public void onSuccess(StudyAnaWrongReportChapterListBean studyAnaWrongReportChapterListBean, Call call, Response response) {
                // Same flow as the chapter list: the field takes the response's list, and the
                // topic adapter is handed it, with the last response to arrive winning.
                knowledgeList = studyAnaWrongReportChapterListBean.getDistributeList();
                knowledgeItemCommonAdapter.replaceAll(knowledgeList);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed topic request leaves the previous topic rows on screen.
                super.onError(call, response, e);
            }
        });
    }
}
