/*
 * Shows a grid answer card for a homework set and submits the student's answers. init reads the
 * question pages from the launching Intent and packageData turns them into grid cells. Tapping a
 * cell returns the chosen page index to the caller. Pressing submit opens a confirm or warning
 * dialog, and either one leads to submitMyAnswerToService, which groups answers by test id and
 * collects answer files. zimRunnable then compresses images on a pool thread, the handler brings
 * control back to the main thread for sendAnswer, and the result dialog reports the outcome and
 * can close the screen.
 */
package cn.com.melvonex.ebook.module.homework;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.bean.MediaBean;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The layout, listener and init hooks come from BaseActivity. The shared lists files,
 * compressFiles, localMediaList and data are rebuilt on each submit and read later by the upload.
 */
public class HomeworkAnswerCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView answer_card_quesion_title;
    private CustomGridView answer_card_gridview;
    private FrameLayout app_common_back;
    private TextView app_common_title;
    private LinearLayout app_common_edit;
    private ImageView app_common_edit_icon;
    private TextView app_common_edit_text;
    /**
     * Confirm dialog, shown only when every checked question is answered.
     */
    private Dialog submitDialog;
    /**
     * Success or failure dialog. Its buttons are stored in fields so the error callback can give
     * them retry and close listeners.
     */
    private Dialog resultDialog;
    /**
     * Shown instead of submitDialog when some answer is missing. Its submit button still sends the
     * partial answers.
     */
    private Dialog warnDialog;
    private List<HomeworkQuestionListBean> homeworkQuestFragemtList;
    private Button dialog_submit;
    private Button dialog_cancel;
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    private LinearLayout dialog_fail_layout;
    /**
     * One entry per grid cell, filled once by packageData and handed to GridAdapter.
     */
    private List<AnswerCardBean> cardBeans = new ArrayList<>();
    private String testName;
    private String id;
    /**
     * Request payload with one entry per test id, rebuilt by submitMyAnswerToService and
     * serialized to JSON in sendAnswer.
     */
    private List<BankQuestionSubmitServiceBean> data;
    private Account account;
    /**
     * Original image answer files. zimRunnable compresses them and does not upload them directly.
     */
    private ArrayList<File> files;
    /**
     * Files actually uploaded: audio and video files added as they are, plus the compressed copies
     * of the images in files.
     */
    private ArrayList<File> compressFiles;
    public ITLocalMediaFileRelationService itLocalMediaFileRelationService;
    /**
     * Records for submitted audio and video files, written to the local database only after a
     * successful upload.
     */
    ArrayList<TLocalMediaFileRelation> localMediaList;
    /**
     * Posted 1500 ms after a successful upload. It closes the screen with result code 1000 only if
     * the success dialog is still showing.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
                setResult(1000, getIntent());
                finish();
            }
        }
    };

    /**
     * Created as an activity field, so it is bound to the main thread's looper. This lets
     * zimRunnable hand the upload back to the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 200 is the only code sent, by zimRunnable, once all images are compressed.
                case 200:
                    sendAnswer();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.preview_answer_card_activity);

    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (LinearLayout) findViewById(R.id.app_common_edit);
        app_common_edit_icon = (ImageView) findViewById(R.id.app_common_edit_icon);
        app_common_edit_text = (TextView) findViewById(R.id.app_common_edit_text);
        answer_card_quesion_title = (TextView) findViewById(R.id.answer_card_quesion_title);
        answer_card_gridview = (CustomGridView) findViewById(R.id.answer_card_gridview);

    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit_icon.setOnClickListener(this);

    }

    @Override
    protected void init() {
        // The account supplies the user id stored with each audio or video record.
        account = AccountUtils.getInstance().getLoginAccount();
        itLocalMediaFileRelationService = TLocalMediaFileRelationService.getService(this);
        files = new ArrayList<>();
        compressFiles = new ArrayList<>();
        localMediaList = new ArrayList<>();
        app_common_title.setText("答题卡");
        // Expects a serializable list of question pages under "bean". Each list item becomes at
        // least one page of the card.
        homeworkQuestFragemtList = (List<HomeworkQuestionListBean>) getIntent().getSerializableExtra("bean");
        testName = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        // With a null or empty list, no adapter is set and the submit icon keeps its default
        // background, but the dialogs are still created below.
        if (homeworkQuestFragemtList != null && homeworkQuestFragemtList.size() > 0) {
            packageData();
            answer_card_gridview.setAdapter(new GridAdapter(this, cardBeans, R.layout.bankquestion_answer_card_item));
            app_common_edit_icon.setBackgroundResource(R.drawable.screen_shot_submit_selector);
        }
        initDialog();
    }

    /**
     * 生成答题卡条目
     */
    public void packageData() {

        for (int position = 0; position < homeworkQuestFragemtList.size(); position++) {
            HomeworkQuestionListBean bean = homeworkQuestFragemtList.get(position);
            if (bean.getQuestion_type() == 4) {
                ArrayList<BankQuestionBean> list;
                // A type 4 page with a null question list adds no cells.
                if (bean.getQuestionList() == null) {
                    list = new ArrayList<>();
                } else {
                    list = bean.getQuestionList();
                }
                for (int index = 0; index < list.size(); index++) {
                    AnswerCardBean cardBean = new AnswerCardBean();
                    cardBean.setCard(true);
                    cardBean.setPageNumber(position + 1);
                    cardBean.setIndex(index + 1);
                    cardBean.setDone(list.get(index).isDone());
                    cardBeans.add(cardBean);
                }
            } else {
                AnswerCardBean cardBean = new AnswerCardBean();
                cardBean.setCard(false);
                cardBean.setPageNumber(position + 1);
                // For non-type-4 pages the question list must hold at least one item, because only
                // element 0 is read.
                cardBean.setDone(bean.getQuestionList().get(0).isDone());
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
            case R.id.app_common_edit_icon:
                // A complete answer set asks for confirmation. An incomplete one shows the warning
                // dialog, which still allows submitting.
                if (isAllDone()) {
                    if (!submitDialog.isShowing()) {
                        submitDialog.show();
                    }
                } else {
                    if (!warnDialog.isShowing()) {
                        warnDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for a missing or empty page list. Otherwise it returns false at the first
     * unanswered question of type 2, 1 or 4. Types 1 and 2 are judged only by their first
     * sub-question, and a type 4 page with a null list counts as done. Pages of any other type are
     * not checked at all.
     */
    private boolean isAllDone() {
        if (homeworkQuestFragemtList == null || homeworkQuestFragemtList.size() == 0) {
            return false;
        }
        for (HomeworkQuestionListBean previewQueBean : homeworkQuestFragemtList) {
            // 判断是否为客观题
            if (previewQueBean.getQuestion_type() == 2) {
                BankQuestionBean bankQuestionBean = previewQueBean.getQuestionList().get(0);
                if (!bankQuestionBean.isDone()) {
                    return false;
                }
            }
            // 判断是否为完形填空
            else if (previewQueBean.getQuestion_type() == 4) {
                for (BankQuestionBean bankQuestionBean : previewQueBean.getQuestionList() == null ? new ArrayList<BankQuestionBean>() : previewQueBean.getQuestionList()) {
                    if (!bankQuestionBean.isDone()) {
                        return false;
                    }
                }
            }
            // 判断是否为主观题
            else if (previewQueBean.getQuestion_type() == 1) {
                BankQuestionBean bankQuestionBean = previewQueBean.getQuestionList().get(0);
                if (!bankQuestionBean.isDone()) {
                    return false;
                } else {
                    continue;
                }
            }
        }
        return true;
    }

    private void initDialog() {
        // Each null check means a dialog is built only once, even if initDialog were called again.
        if (submitDialog == null) {
            // 自定义的dialog
            submitDialog = new Dialog(HomeworkAnswerCardActivity.this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);
            submitDialog.setCancelable(true);
            submitDialog.setContentView(view_custom);
            // These locals shadow the dialog_submit and dialog_cancel fields, so the fields keep
            // pointing at the result dialog's buttons.
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the upload before dismissing. The upload shows its own progress
                    // dialog.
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

        if (warnDialog == null) {
            // 自定义的dialog
            warnDialog = new Dialog(HomeworkAnswerCardActivity.this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.bankquestion_result_dialog, null);
            warnDialog.setCancelable(false);
            warnDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

        if (resultDialog == null) {
            // 自定义的dialog
            resultDialog = new Dialog(HomeworkAnswerCardActivity.this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_result_dialog, null);
            resultDialog.setCancelable(false);
            resultDialog.setContentView(view_custom);
            dialog_icon = (ImageView) view_custom.findViewById(R.id.dialog_icon);
            dialog_main_title = (TextView) view_custom.findViewById(R.id.dialog_main_title);
            dialog_fail_layout = (LinearLayout) view_custom.findViewById(R.id.dialog_fail_layout);
            // Listeners for these two buttons are only attached in the upload error callback,
            // where they become retry and close.
            dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
        }
    }

    /**
     * Runs on a ThreadPoolManager thread. For each image in files, it writes a compressed copy at
     * quality 50 into the compress directory, named by the MD5 name of the original path. That is
     * the same name getLocalImgName put into the answer text, so the server can match each answer
     * to its upload. It only signals the handler after every image is done.
     */
    private Runnable zimRunnable = new Runnable() {

        @Override
        public void run() {
            for (File file : files) {
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                String smallFilePath = Environment.getExternalStorageDirectory() + File.separator + ENV.sdName + File.separator + ENV.compressFileDir + File.separator + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                ImageUtils.writeToFileAndRelease(bm, smallFilePath, 50);
                compressFiles.add(new File(smallFilePath));
            }
            handler.sendEmptyMessage(200);
        }
    };

    /**
     * 提交答案到service
     */
    private void submitMyAnswerToService() {

        // Shows the progress dialog, which hideSubitDialog closes when the upload finishes.
        showSubitDialog("提交答案中");
        Map<String, List<HomeworkQuestionListBean>> homeworkQuestFragemtMap = new HashMap<String, List<HomeworkQuestionListBean>>();
        // All three lists are cleared so a retry after a failure does not upload or record files
        // twice.
        localMediaList.clear();
        compressFiles.clear();
        files.clear();
        /**
         * 按照testId 将数据重新组装
         */
        for (int i = 0; i < homeworkQuestFragemtList.size(); i++) {
            HomeworkQuestionListBean homeworkQuestionListBean = homeworkQuestFragemtList.get(i);
            if (homeworkQuestFragemtMap.get(homeworkQuestionListBean.getTest_id()) == null) {
                List<HomeworkQuestionListBean> previewList = new ArrayList<HomeworkQuestionListBean>();
                previewList.add(homeworkQuestionListBean);
                homeworkQuestFragemtMap.put(homeworkQuestionListBean.getTest_id(), previewList);
            } else {
                List<HomeworkQuestionListBean> previewList = homeworkQuestFragemtMap.get(homeworkQuestionListBean.getTest_id());
                previewList.add(homeworkQuestionListBean);
            }
        }
        /**
         * 封装参数
         */
        data = new ArrayList<>();

        List<HomeworkQuestionListBean> preQueList;
        Iterator<Map.Entry<String, List<HomeworkQuestionListBean>>> entries = homeworkQuestFragemtMap.entrySet().iterator();

        // 一级array
        while (entries.hasNext()) {
            Map.Entry<String, List<HomeworkQuestionListBean>> entry = entries.next();
            BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
            // 二级array
            ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<BankQuestionSubmitBean>();

            preQueList = entry.getValue();
            String test_id = entry.getKey();
            bankQuestionSubmitServiceBean.setTestId(test_id);

            // The page's question_type picks how sub-questions are read. Within type 4 and type 2
            // pages, each sub-question's ques_type decides whether the answer is image file names
            // or plain text.
            for (int i = 0; i < preQueList.size(); i++) {
                HomeworkQuestionListBean homeworkBran = preQueList.get(i);
                if (homeworkBran.getQuestion_type() == 4) {
                    // Cloze pages submit every sub-question, answered or not. A null list submits
                    // nothing.
                    List<BankQuestionBean> questionList = homeworkBran.getQuestionList() == null ? new ArrayList<BankQuestionBean>() : homeworkBran.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                        bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                        // 答案类型 学生答案 (1 主观问答 2 客观单选 4 完型填空)
                        if (bankQuestionBean.getQues_type() == 4) {
                            ArrayList<String> local_paths = new ArrayList<>();
                            ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                            if (imageItems != null) {
                                for (int j = 0; j < imageItems.size(); j++) {
                                    local_paths.add(imageItems.get(j).path);
                                }
                            }
                            ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                            if (imgAnswerPaths != null) {
                                // The answer becomes the list's toString form, such as "[a1b2,
                                // c3d4]", holding the names the compressed files will carry.
                                bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                            } else {
                                // An empty string is sent when there were no image paths at all.
                                // If paths existed but none of the files were found, the answer is
                                // "[]".
                                bankQuestionSubmitBean.setApplyAnswer("");
                            }

                        } else {
                            bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                        }
                        applyList.add(bankQuestionSubmitBean);
                    }
                } else if (homeworkBran.getQuestion_type() == 2) {
                    // Type 2 pages submit only their first sub-question.
                    BankQuestionBean bankQuestionBean = homeworkBran.getQuestionList().get(0);
                    BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                    bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                    // 答案类型 学生答案 (1 主观问答 2 客观单选 4 完型填空)
                    if (bankQuestionBean.getQues_type() == 4) {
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
                    } else {
                        bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                    }
                    applyList.add(bankQuestionSubmitBean);
                } else if (homeworkBran.getQuestion_type() == 1) {
                    List<BankQuestionBean> questionList = homeworkBran.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        // Subjective sub-questions are sent in order while each is answered or
                        // marked mandatory with "1". The first one that is neither stops the loop,
                        // so later sub-questions on that page are not sent.
                        if (bankQuestionBean.isDone() || "1".equals(bankQuestionBean.getMustAnswer())) {
                            BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                            bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());

                            // 获取本地视频
                            ArrayList<String> imgAnswerPaths = getLocalAudioVideo(homeworkBran.getTest_id(), bankQuestionBean.getQues_id(), bankQuestionBean.getQues_audiovideo_json());

                            if (imgAnswerPaths != null) {
                                bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                            } else {
                                bankQuestionSubmitBean.setApplyAnswer("");
                            }

                            applyList.add(bankQuestionSubmitBean);
                        } else {
                            break;
                        }
                    }
                }
            }
            // A test with no collected answers is left out of the payload entirely.
            if (applyList.size() != 0) {
                bankQuestionSubmitServiceBean.setApplyList(applyList);
                data.add(bankQuestionSubmitServiceBean);
            }
        }
        // Compression and the upload run after this method returns. It only sets up data and the
        // file lists.
        ThreadPoolManager.getInstance().execute(zimRunnable);
    }

    /**
     * Called on the main thread through the handler once compressFiles is complete. It sends the
     * JSON payload, the files and the course id from the Intent as one multipart POST with 30
     * second connect, read and write timeouts.
     */
    public void sendAnswer() {
        //发送网络请求
        OkGo.post(HttpAPI.getInstance().getPREVIEW_SUBMIT_POST())
                .tag(this)
                .connTimeOut(30000L)
                .readTimeOut(30000L)
                .writeTimeOut(30000L)
                .params("isAppLogon", "true")
                .params("data", GsonUtils.toJson(data))
                .addFileParams("files", compressFiles)
                .params("courseId", id)
                .execute(new StringHeadCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        try {
                            // The compressed copies are deleted whether the upload fails or
                            // succeeds, so a retry rebuilds them from the originals.
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_failure);
                            dialog_main_title.setText("提交失败");
                            dialog_fail_layout.setVisibility(View.VISIBLE);
                            // Retry runs the whole submit again from the in-memory answers, which
                            // rebuilds the payload and recompresses the images.
                            dialog_submit.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    submitMyAnswerToService();
                                    resultDialog.dismiss();
                                }
                            });
                            dialog_cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    resultDialog.dismiss();
                                }
                            });
                        } catch (Exception e1) {
                            Toast.makeText(HomeworkAnswerCardActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        StatService.onEvent(HomeworkAnswerCardActivity.this, "homework_submit", "作业-提交", 1);
                        try {
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                            dialog_main_title.setText("提交成功");
                            dialog_fail_layout.setVisibility(View.GONE);
                            // Audio and video records are stored only after the server accepted
                            // the upload.
                            itLocalMediaFileRelationService.insertMediaList(localMediaList);
                            // Lets the success dialog stay visible for 1.5 seconds before runnable
                            // closes the screen with result 1000.
                            handler.postDelayed(runnable, 1500);
                        } catch (Exception e) {
                            Toast.makeText(HomeworkAnswerCardActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Returns null for a null or empty path list, and otherwise returns one MD5-derived name per
     * path whose file exists. Existing files are also queued in files for compression, and missing
     * files are skipped without any entry.
     */
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        ArrayList<String> result;
        if (local_paths == null || local_paths.size() == 0) {
            return null;
        } else {
            result = new ArrayList<>();
            for (int i = 0; i < local_paths.size(); i++) {
                File itemFile = new File(local_paths.get(i));
                if (itemFile.exists()) {
                    files.add(itemFile);
                    result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                }
            }
        }
        return result;
    }

    /**
     * 获取视频和音频
     *
     * @param testId
     * @param quesId
     * @param local_paths
     * @return
     */
    private ArrayList<String> getLocalAudioVideo(String testId,String quesId,ArrayList<MediaBean> local_paths) {
        ArrayList<String> result;
        if (local_paths == null || local_paths.size() == 0) {
            return null;
        } else {
            result = new ArrayList<>();
            for (int i = 0; i < local_paths.size(); i++) {
                MediaBean bean = local_paths.get(i);
                File itemFile = new File(bean.getPath());
                if (itemFile.exists()) {
                    // 拍的图片和画板
                    if (bean.getType() == 1 || bean.getType() == 4) {
                        files.add(itemFile);
                        result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                    }
                    // 编辑的音频
                    else if (bean.getType() == 2) {
                        compressFiles.add(itemFile);
                        result.add(itemFile.getName());
                        TLocalMediaFileRelation tLocalMediaFileRelation = new TLocalMediaFileRelation();
                        tLocalMediaFileRelation.setTest_id(testId);
                        tLocalMediaFileRelation.setQues_id(quesId);
                        tLocalMediaFileRelation.setUser_id(account.getUserId());
                        tLocalMediaFileRelation.setFile_name(itemFile.getName());
                        tLocalMediaFileRelation.setFile_type(2);
                        tLocalMediaFileRelation.setFile_local_path(itemFile.getAbsolutePath());
                        localMediaList.add(tLocalMediaFileRelation);
                    }
                    // 编辑的视频
                    else if (bean.getType() == 3) {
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
     * Renders each AnswerCardBean as a numbered circle, filled when answered and plain when not.
     */
    private class GridAdapter extends CommonAdapter<AnswerCardBean> {

        GridAdapter(Context context, List<AnswerCardBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, final AnswerCardBean cardBean, int position) {
            if (cardBean.isCard()) {
                // Cloze sub-question cells read "page-index", for example "2-3". All other cells
                // show only the page number.
                viewHolder.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "-" + cardBean.getIndex());
            } else {
                viewHolder.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "");
            }
            if (cardBean.isDone()) {
                viewHolder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.com_circle_down_bg);
                viewHolder.getTextView(R.id.answer_card_item_num).setTextColor(Color.parseColor("#ffffff"));
            } else {
                viewHolder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.com_circle_normal_bg);
                viewHolder.getTextView(R.id.answer_card_item_num).setTextColor(Color.parseColor("#999999"));
            }
            viewHolder.setOnClickListener(R.id.answer_card_item_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Pages are numbered from 1 on the card, so the value returned to the caller
                    // is the 0-based page position. For example, cell 2-3 returns select_page 1
                    // with result code 200.
                    intent.putExtra("select_page", cardBean.getPageNumber() - 1);
                    setResult(200, intent);
                    finish();
                }
            });
        }
    }
}
