/*
 * Shows an answer-card grid for the preview questions passed in through the intent, and lets the
 * user either jump back to one question page or submit every answer. A submission runs in a fixed
 * order: a confirm or warning dialog calls submitMyAnswerToService, which groups the questions by
 * test and builds the answer payload; it also collects image files into files and audio/video
 * files into compressFiles. zimRunnable then compresses the images on a pool thread and sends
 * message 200 to handler, which calls sendAnswer to post one multipart request. The fields files,
 * compressFiles, data and localMediaList are rebuilt on each submission and shared across these
 * steps, so the steps must run in that order.
 */
package cn.com.melvonex.ebook.module.preview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.AnswerCardBean;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitServiceBean;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
import cn.com.melvonex.ebook.common.ThreadPoolManager.ThreadPoolManager;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.ImageUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.TLocalMediaFileRelation;
import cn.com.melvonex.ebook.db.service.ITLocalMediaFileRelationService;
import cn.com.melvonex.ebook.db.service.impl.TLocalMediaFileRelationService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.custom.CustomGridView;

import com.baidu.mobstat.StatService;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements OnClickListener itself so the back button and the submit icon share one onClick
 * switch.
 */
public class PreviewAnswerCardActivity extends BaseActivity implements View.OnClickListener{

    private FrameLayout app_common_back;
    private TextView app_common_title;
    private LinearLayout app_common_edit;
    private ImageView app_common_edit_icon;
    private TextView app_common_edit_text;
    private TextView answer_card_quesion_title;
    private CustomGridView answer_card_gridview;

    /**
     * Three dialogs are built once in initDialog: a confirm dialog shown when everything is
     * answered, a warning dialog shown when something is not, and a result dialog for the server
     * reply.
     */
    private Dialog submitDialog;
    private Dialog warnDialog;
    private Dialog resultDialog;

    /**
     * These two fields hold only the result dialog's buttons; onError assigns their retry and
     * close listeners, so they have no listeners until the first failed submission.
     */
    private Button dialog_cancel;
    private Button dialog_submit;

    //结果dialog
    private ImageView dialog_icon = null;
    /**
     * Assigned from the result dialog's layout in initDialog and updated in the success and error
     * callbacks.
     */
    private TextView dialog_main_title = null;
    private LinearLayout dialog_fail_layout;

    /**
     * The logged-in account; getLocalAudioVideo reads its user id for every audio/video relation
     * it records.
     */
    private Account account;

    //列表数据
    private List<PreviewQuestionListBean> previewQuestFragemtList;
    //标题
    private String testName;
    /**
     * One entry per grid cell, built by packageData from previewQuestFragemtList and handed to
     * GridAdapter by reference.
     */
    private List<AnswerCardBean> cardBeans = new ArrayList<AnswerCardBean>();
    /**
     * Writes the local media relations to the database, only after a successful submission.
     */
    public ITLocalMediaFileRelationService itLocalMediaFileRelationService;
    /**
     * Taken from the "id" extra and sent as the courseId parameter.
     */
    private String id;
    /**
     * Original image files to compress; filled on the main thread before zimRunnable runs and read
     * only by zimRunnable.
     */
    private ArrayList<File> files;
    /**
     * Upload list: audio/video files go in directly while the answers are built, and compressed
     * image copies are appended later by zimRunnable.
     */
    private ArrayList<File> compressFiles;
    /**
     * One submit bean per test id that has at least one answer; serialized to JSON in sendAnswer.
     */
    private List<BankQuestionSubmitServiceBean> data;
    /**
     * Relations for uploaded audio/video files, held back until onSuccess so nothing is stored for
     * a failed upload.
     */
    ArrayList<TLocalMediaFileRelation> localMediaList;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.preview_answer_card_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title  = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (LinearLayout) findViewById(R.id.app_common_edit);
        app_common_edit_icon  = (ImageView) findViewById(R.id.app_common_edit_icon);
        app_common_edit_text = (TextView) findViewById(R.id.app_common_edit_text);
        answer_card_quesion_title  = (TextView) findViewById(R.id.answer_card_quesion_title);
        answer_card_gridview = (CustomGridView) findViewById(R.id.answer_card_gridview);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit_icon.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Must be set before any submission, because getLocalAudioVideo dereferences account for
        // media answers.
        account = AccountUtils.getInstance().getLoginAccount();
        itLocalMediaFileRelationService = TLocalMediaFileRelationService.getService(this);
        files = new ArrayList<>();
        compressFiles = new ArrayList<>();
        localMediaList = new ArrayList<>();
        app_common_title.setText("答题卡");
        // The question list arrives serialized; the same objects are read later for done flags and
        // answers, so this list is the single source for the grid and for the payload.
        previewQuestFragemtList = (List<PreviewQuestionListBean>) getIntent().getSerializableExtra("bean");
        testName = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");

        // When the list is missing or empty, the grid stays unset and the submit icon keeps its
        // default background; the dialogs are still built.
        if(previewQuestFragemtList != null && previewQuestFragemtList.size() > 0){
            //封装数据
            packageData();
            // Builds the cells before the adapter is created, because the adapter receives
            // cardBeans by reference.
            answer_card_gridview.setAdapter(new GridAdapter(PreviewAnswerCardActivity.this,cardBeans,R.layout.bankquestion_answer_card_item));
            app_common_edit_icon.setBackgroundResource(R.drawable.screen_shot_submit_selector);
        }

        //初始化Dialog
        initDialog();
    }

    /**
     * Appends to cardBeans without clearing it, so each call adds a full second set of cells; it
     * is called once from init.
     */
    public void packageData(){
        for (int position = 0; position < previewQuestFragemtList.size(); position ++ ) {
            PreviewQuestionListBean bean = previewQuestFragemtList.get(position);
            // Type 4 pages expand into one cell per sub-question; every other type becomes a
            // single cell that takes its done flag from the page's first question.
            if(bean.getQuestion_type() == 4){
                ArrayList<BankQuestionBean> list;
                if (bean.getQuestionList() == null) {
                    list = new ArrayList<>();
                }else {
                    list = bean.getQuestionList();
                }
                // A null question list on a type 4 page is treated as empty, so that page adds no
                // cells at all.
                for (int index = 0;index < list.size(); index ++) {
                    AnswerCardBean cardBean = new AnswerCardBean();
                    cardBean.setCard(true);
                    // Page numbers and indexes are one-based; the third page's second sub-question
                    // becomes page 3, index 2, shown as "3-2".
                    cardBean.setPageNumber(position + 1);
                    cardBean.setIndex(index + 1);
                    cardBean.setDone(list.get(index).isDone());
                    cardBeans.add(cardBean);
                }
            }else {
                AnswerCardBean cardBean = new AnswerCardBean();
                cardBean.setCard(false);
                cardBean.setPageNumber(position + 1);
                cardBean.setDone(bean.getQuestionList().get(0).isDone());
                cardBeans.add(cardBean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The submit icon never submits directly; it only opens one of two dialogs, and both can
        // lead to submitMyAnswerToService.
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.app_common_edit_icon:
                // An incomplete card opens the warning dialog, whose submit button still submits
                // what has been answered.
                if(isAllDone()){
                    if(!submitDialog.isShowing())
                        submitDialog.show();
                }
                else {
                    if(!warnDialog.isShowing())
                        warnDialog.show();
                }
                break;
        }
    }

    //判断是否做完
    private boolean isAllDone() {
        // Starts false, so a null or empty list counts as not done and the warning dialog appears.
        boolean allDone = false;
        if(previewQuestFragemtList != null && previewQuestFragemtList.size() != 0) {
            for (PreviewQuestionListBean previewQueBean : previewQuestFragemtList) {
                // Types 1 and 2 are judged by their first question only, type 4 by every question,
                // and any other type is skipped; a list holding only such other types counts as
                // done.
                if(previewQueBean.getQuestion_type() == 2){
                    BankQuestionBean bankQuestionBean = previewQueBean.getQuestionList().get(0);
                    if(!bankQuestionBean.isDone())
                        return false;
                }else if(previewQueBean.getQuestion_type() == 4 && previewQueBean.getQuestionList() != null){
                    for (BankQuestionBean bankQuestionBean : previewQueBean.getQuestionList()) {
                        if(!bankQuestionBean.isDone())
                            return false;
                    }
                }else if(previewQueBean.getQuestion_type() == 1){
                    BankQuestionBean bankQuestionBean = previewQueBean.getQuestionList().get(0);
                    if(!bankQuestionBean.isDone())
                        return false;
                }
            }
            // Reached only when no checked question returned false early.
            allDone = true;
        }
        return allDone;
    }

    private void initDialog() {
        //show提交对话框
        if(submitDialog == null) {
            // Each dialog block is guarded by a null check, so a second call to initDialog keeps
            // the existing dialogs.
            submitDialog = new Dialog(this, R.style.dialog);
            LayoutInflater inflater = getLayoutInflater();
            View view_custom = inflater.inflate(R.layout.screenshot_submit_dialog, null);
            submitDialog.setCancelable(true);
            submitDialog.setContentView(view_custom);
            // These locals hide the dialog_submit and dialog_cancel fields, which therefore stay
            // pointed at the result dialog's buttons.
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);

            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //提交答案
                    submitMyAnswerToService();
                    submitDialog.dismiss();
                }
            });

            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDialog.dismiss();
                }
            });
        }

        //show警示对话框
        if(warnDialog == null) {
            warnDialog = new Dialog(this, R.style.dialog);
            LayoutInflater inflater = getLayoutInflater();
            View view_custom = inflater.inflate(R.layout.bankquestion_result_dialog, null);
            // Unlike the confirm dialog, the warning dialog cannot be dismissed with back; the
            // user must pick submit or cancel.
            warnDialog.setCancelable(false);
            warnDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);

            // Submitting from the warning sends a partial answer set; for type 1 pages, only
            // questions before the first unanswered, non-mandatory one are included.
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //提交答案
                    submitMyAnswerToService();
                    warnDialog.dismiss();
                }
            });

            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warnDialog.dismiss();
                }
            });
        }

        //show结果dialog
        if(resultDialog == null) {
            // The result dialog gets no listeners here; onError attaches them, and the success
            // path hides dialog_fail_layout and closes the dialog through runnable.
            resultDialog = new Dialog(this, R.style.dialog);
            LayoutInflater inflater = getLayoutInflater();
            View view_custom = inflater.inflate(R.layout.screenshot_result_dialog, null);
            resultDialog.setCancelable(false);
            resultDialog.setContentView(view_custom);
            // Kept in fields because sendAnswer's callbacks change the icon, title and fail layout
            // after each attempt.
            dialog_icon = (ImageView) view_custom.findViewById(R.id.dialog_icon);
            dialog_main_title = (TextView) view_custom.findViewById(R.id.dialog_main_title);
            dialog_fail_layout = (LinearLayout) view_custom.findViewById(R.id.dialog_fail_layout);
            dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
        }
    }

    /**
     * 提交我的答案
     */
    private void submitMyAnswerToService() {
        showSubitDialog("提交答案中");
        // Questions are grouped by test id so each test becomes its own submit bean; the groups
        // follow HashMap order, not list order.
        Map<String,List<PreviewQuestionListBean>> previewQuestFragemtMap = new HashMap<String, List<PreviewQuestionListBean>>();
        // All shared collections are cleared first, because a retry from the failure dialog runs
        // this method again on the same fields.
        localMediaList.clear();
        PreviewQuestionListBean previewQuestionListBean = null;

        compressFiles.clear();
        files.clear();
        for (int i = 0;i < previewQuestFragemtList.size(); i ++) {
            previewQuestionListBean = previewQuestFragemtList.get(i);
            // The first page for a test id creates that test's list, and later pages with the same
            // id are appended, so the page order inside each test is kept.
            if(previewQuestFragemtMap.get(previewQuestionListBean.getTest_id()) == null){
                List<PreviewQuestionListBean> previewList = new ArrayList<PreviewQuestionListBean>();
                previewList.add(previewQuestionListBean);
                previewQuestFragemtMap.put(previewQuestionListBean.getTest_id(),previewList);
            }else {
                List<PreviewQuestionListBean> previewList = previewQuestFragemtMap.get(previewQuestionListBean.getTest_id());
                previewList.add(previewQuestionListBean);
            }
        }

        // A fresh list replaces any previous payload, so a retry never resends beans from an
        // earlier attempt.
        data = new ArrayList<BankQuestionSubmitServiceBean>();
        for (Map.Entry<String, List<PreviewQuestionListBean>> entry : previewQuestFragemtMap.entrySet()) {
            BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
            ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<BankQuestionSubmitBean>();
            List<PreviewQuestionListBean> preQueList = entry.getValue();
            String test_id = entry.getKey();
            // For each test, walks its pages in order and turns each answered question into a
            // submit bean holding the question id and an answer string.
            bankQuestionSubmitServiceBean.setTestId(test_id);
            for (int i=0; i<preQueList.size(); i++) {
                PreviewQuestionListBean previewBean = preQueList.get(i);
                if(previewBean.getQuestion_type() == 4 && previewBean.getQuestionList() != null){
                    List<BankQuestionBean> questionList = previewBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                        bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                        //图片题目 传图片文件名
                        if(bankQuestionBean.getQues_type() == 4) {
                            // For image questions (ques_type 4), the answer is the list of
                            // MD5-based names of the picked images; these match the file names of
                            // the compressed copies that zimRunnable uploads.
                            ArrayList<String> local_paths = new ArrayList<>();
                            ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                            if (imageItems != null) {
                                for (int j = 0; j < imageItems.size(); j++) {
                                    local_paths.add(imageItems.get(j).path);
                                }
                            }
                            // Also adds every existing image to files as a side effect, which
                            // schedules it for compression.
                            ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                            if (imgAnswerPaths != null) {
                                // ArrayList.toString joins the names as "[name1, name2]"; a null
                                // result (no images picked) is sent as an empty string.
                                bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                            } else {
                                bankQuestionSubmitBean.setApplyAnswer("");
                            }
                        }else {
                            bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                        }
                        applyList.add(bankQuestionSubmitBean);
                    }
                }else if(previewBean.getQuestion_type() == 2){
                    // A type 2 page holds one question, answered like a single type 4
                    // sub-question: image names for ques_type 4, the typed answer otherwise.
                    BankQuestionBean bankQuestionBean = previewBean.getQuestionList().get(0);
                    BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                    bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                    if(bankQuestionBean.getQues_type() == 4) {
                        ArrayList<String> local_paths = new ArrayList<>();
                        ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                        if (imageItems != null) {
                            for (int j = 0; j < imageItems.size(); j++) {
                                local_paths.add(imageItems.get(j).path);
                            }
                        }
                        ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                        if (imgAnswerPaths != null) {
                            bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer("");
                        }
                    }else {
                        bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                    }
                    applyList.add(bankQuestionSubmitBean);
                }else if(previewBean.getQuestion_type() == 1){
                    List<BankQuestionBean> questionList = previewBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        // Type 1 questions are taken in order while each is done or marked
                        // mandatory ("1").
                        if(bankQuestionBean.isDone() || "1".equals(bankQuestionBean.getMustAnswer())){
                            BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                            bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                            // Media answers go through getLocalAudioVideo, which fills files,
                            // compressFiles and localMediaList as well as returning the name list.
                            ArrayList<String> imgAnswerPaths = getLocalAudioVideo(previewBean.getTest_id(),bankQuestionBean.getQues_id(),bankQuestionBean.getQues_audiovideo_json());
                            if(imgAnswerPaths != null){
                                bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                            }else {
                                bankQuestionSubmitBean.setApplyAnswer("");
                            }
                            applyList.add(bankQuestionSubmitBean);
                        }else {
                            // The first question that is neither done nor mandatory stops this
                            // page, so later questions on it are left out even if they were
                            // answered.
                            break;
                        }
                    }
                }
            }
            // Tests that produced no answers are left out of the payload.
            if(applyList.size() != 0){
                bankQuestionSubmitServiceBean.setApplyList(applyList);
                data.add(bankQuestionSubmitServiceBean);
            }
        }
        // Compression runs off the main thread; zimRunnable then hands control back to sendAnswer
        // through handler, so the request always waits for the compressed files.
        ThreadPoolManager.getInstance().execute(zimRunnable);
    }

    public void sendAnswer() {
        // Sends the JSON payload, every file in compressFiles under the key "files", and the
        // course id in one multipart POST, with 30000 ms connect, read and write timeouts.
        OkGo.<String>post(HttpAPI.getInstance().getPREVIEW_SUBMIT_POST())
                .tag(this)
                .connTimeOut(30 * 1000)
                .readTimeOut(30 * 1000)
                .writeTimeOut(30 * 1000)
                .params("isAppLogon", true + "")
                .params("data", GsonUtils.toJson(data))
                .addFileParams("files",compressFiles)
                .params("courseId",id)
                .execute(new StringHeadCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Logs a statistics event before updating the UI.
                        StatService.onEvent(PreviewAnswerCardActivity.this,"preview_submit","预习-提交",1);
                        try {
                            //删除压缩文件目录
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);

                            // Closes the progress dialog opened by submitMyAnswerToService, then
                            // shows the result dialog in its success state.
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                            dialog_main_title.setText("提交成功");
                            dialog_fail_layout.setVisibility(View.GONE);
                            // The media relations are stored only here, so a failed upload leaves
                            // no database rows.
                            itLocalMediaFileRelationService.insertMediaList(localMediaList);

                            // After 1.5 s, runnable closes the result dialog and finishes the
                            // activity.
                            handler.postDelayed(runnable, 1500);

                        } catch (Exception e){
                            Toast.makeText(PreviewAnswerCardActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The compressed-file directory is cleared on failure too; a retry
                        // rebuilds it from the original images.
                        try {
                            //删除压缩文件目录
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);

                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_failure);
                            dialog_main_title.setText("提交失败");
                            // Shows the retry/close row that the success path hides.
                            dialog_fail_layout.setVisibility(View.VISIBLE);

                            //失败的对话框事件监听
                            dialog_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    submitMyAnswerToService();
                                    resultDialog.dismiss();
                                }
                            });
                            // The listeners are assigned again on each failure; retry reruns the
                            // whole submission and closes this dialog.
                            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    resultDialog.dismiss();
                                }
                            });
                        } catch (Exception e1){
                            Toast.makeText(PreviewAnswerCardActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Finishes only if the result dialog is still showing, returning result code 1000 with the
     * original launch intent.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Guards against a dialog that was never created.
            if(resultDialog != null) {
                if(resultDialog.isShowing()) {
                    resultDialog.dismiss();
                    setResult(1000,getIntent());
                    finish();
                }
            }
        }
    };

    /**
     * Returns null for a null or empty path list; otherwise it returns an MD5-based name for each
     * existing file, possibly an empty list when none exist.
     */
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        ArrayList<String> result = null;
        if(local_paths != null && local_paths.size() != 0) {
            result = new ArrayList<String>();
            for (int i = 0; i < local_paths.size(); i++) {
                File itemFile = new File(local_paths.get(i));
                // Missing files are skipped silently, so they are neither uploaded nor named in
                // the answer.
                if(itemFile.exists()) {
                    files.add(itemFile);
                    // Queues the original file for compression; the returned name is also the file
                    // name of its compressed copy.
                    result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                }
            }
        }
        return result;
    }

    /**
     * Media types 1 and 4 are treated like images: compressed and named by MD5. Types 2 and 3 are
     * uploaded unchanged under their own file names and recorded as local relations for the
     * logged-in user. Other types and missing files add nothing. Null when the list is null or
     * empty.
     */
    private ArrayList<String> getLocalAudioVideo(String testId, String quesId, ArrayList<MediaBean> local_paths){
        // Shares the files, compressFiles and localMediaList fields with getLocalImgName and
        // zimRunnable, so the order of calls in submitMyAnswerToService sets the upload order.
        ArrayList<String> result = null;
        if(local_paths != null && local_paths.size() != 0){
            result = new ArrayList<String>();
            for (int i = 0; i < local_paths.size(); i++) {
                MediaBean bean = local_paths.get(i);
                File itemFile = new File(bean.getPath());
                if(itemFile.exists()) {
                    // Image-like media only join files here; their compressed copies reach
                    // compressFiles later, after every audio/video file already added.
                    if(bean.getType() == 1 || bean.getType() == 4){
                        files.add(itemFile);
                        result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                    }else if(bean.getType() == 2) {
                        compressFiles.add(itemFile);
                        result.add(itemFile.getName());
                        TLocalMediaFileRelation tLocalMediaFileRelation = new TLocalMediaFileRelation();
                        tLocalMediaFileRelation.setTest_id(testId);
                        tLocalMediaFileRelation.setQues_id(quesId);
                        // Needs a non-null account, loaded in init.
                        tLocalMediaFileRelation.setUser_id(account.getUserId());
                        tLocalMediaFileRelation.setFile_name(itemFile.getName());
                        tLocalMediaFileRelation.setFile_type(2);
                        tLocalMediaFileRelation.setFile_local_path(itemFile.getAbsolutePath());
                        localMediaList.add(tLocalMediaFileRelation);
                    }else if(bean.getType() == 3) {
                        compressFiles.add(itemFile);
                        result.add(itemFile.getName());
                        TLocalMediaFileRelation tLocalMediaFileRelation = new TLocalMediaFileRelation();
                        tLocalMediaFileRelation.setTest_id(testId);
                        tLocalMediaFileRelation.setQues_id(quesId);
                        tLocalMediaFileRelation.setUser_id(account.getUserId());
                        tLocalMediaFileRelation.setFile_name(itemFile.getName());
                        tLocalMediaFileRelation.setFile_type(3);
                        tLocalMediaFileRelation.setFile_local_path(itemFile.getAbsolutePath());
                        localMediaList.add(tLocalMediaFileRelation);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Binds each AnswerCardBean to a grid cell; cardBeans is passed by reference and not copied.
     */
    private class GridAdapter extends CommonAdapter<AnswerCardBean>{

        GridAdapter(Context context, List<AnswerCardBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final AnswerCardBean cardBean, int position) {
            // Sub-question cells show "page-index", for example "2-3"; single-question pages show
            // only the page number.
            if(cardBean.isCard()){
                holder.setText(R.id.answer_card_item_num,cardBean.getPageNumber() + "-" + cardBean.getIndex());
            }else {
                holder.setText(R.id.answer_card_item_num,cardBean.getPageNumber() + "");
            }

            // Answered cells get the filled background and white text; unanswered ones get the
            // normal background and grey text.
            if(cardBean.isDone()) {
                holder.setBackgroundRes(R.id.answer_card_item_bg,R.drawable.com_circle_down_bg);
                holder.getTextView(R.id.answer_card_item_num).setTextColor(Color.parseColor("#ffffff"));
            }
            else {
                holder.setBackgroundRes(R.id.answer_card_item_bg,R.drawable.com_circle_normal_bg);
                holder.getTextView(R.id.answer_card_item_num).setTextColor(Color.parseColor("#999999"));
            }
            // Tapping a cell closes the card and reports which page to open.
            holder.setOnClickListener(R.id.answer_card_item_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Converts the one-based page number back to a zero-based page index; page 3
                    // returns select_page 2, with result code 200.
                    intent.putExtra("select_page",cardBean.getPageNumber() - 1);
                    setResult(200,intent);
                    finish();
                }
            });
        }
    }

    /**
     * Created while the activity is constructed, so its messages run on the main thread; this lets
     * sendAnswer and its dialogs run safely after background compression.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // 200 is the only message handled; zimRunnable sends it when compression is finished.
            switch (msg.what) {
                case 200:
                    sendAnswer();
                    break;
            }
        };
    };

    /**
     * Runs on a pool thread and reads files, which the main thread finished filling before execute
     * was called.
     */
    private Runnable zimRunnable = new Runnable() {
        @Override
        public void run() {
            // Each image is compressed through ImageUtils.compressWithWidth and written under the
            // external-storage compress directory, using the same MD5-based name that went into
            // the answer.
            for (File file : files) {
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                String smallFilePath = Environment.getExternalStorageDirectory() + File.separator
                        + ENV.sdName + File.separator + ENV.compressFileDir + File.separator + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                // Passes 50 to writeToFileAndRelease, then adds the written file to the upload
                // list.
                ImageUtils.writeToFileAndRelease(bm,smallFilePath,50);
                compressFiles.add(new File(smallFilePath));
            }

            // Signals the main thread only after every image has been written, so sendAnswer sees
            // the complete compressFiles list.
            handler.sendEmptyMessage(200);
        }
    };

}
