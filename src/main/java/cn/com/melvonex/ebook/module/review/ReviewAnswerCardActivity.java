/*
 * Builds an answer card for a set of review questions passed in the intent, lets the user jump
 * back to a page, and uploads every answer to the server. Each page becomes one grid cell, or one
 * cell per sub-question for type 4 pages. On submit, submitMyAnswerToService rebuilds the shared
 * lists files, compressFiles, localMediaList and data. It then runs zimRunnable on the thread pool
 * to compress the images. The handler's message 200 then calls sendAnswer on the main thread,
 * which posts everything and shows the result dialog. After a successful upload, media records are
 * stored locally and the activity finishes with result 1000.
 */
package cn.com.melvonex.ebook.module.review;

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
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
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

public class ReviewAnswerCardActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout app_common_back;
    private TextView app_common_title;
    private LinearLayout app_common_edit;
    private ImageView app_common_edit_icon;
    private TextView app_common_edit_text;

    private TextView answer_card_quesion_title;
    private CustomGridView answer_card_gridview;//回答题目答题卡；
    /**
     * Pages read from the intent extra "bean"; a page's list position plus one is the page number
     * shown on the card and returned on a cell click.
     */
    private List<ReviewQuestionListBean> reviewQuestFragemtList;
    /**
     * The dialogs are built once in initDialog; resultDialog is also reshown and rewired by each
     * sendAnswer callback.
     */
    private Dialog submitDialog, resultDialog, warnDialog;
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    private LinearLayout dialog_fail_layout;
    private Button dialog_submit;
    private Button dialog_cancel;
    /**
     * Filled only once, by packageData during init, and handed to GridAdapter, so the cells keep
     * the done states read at that moment.
     */
    private List<AnswerCardBean> cardBeans = new ArrayList<>();

    private String testName;
    private Account account;
    /**
     * Comes from the intent extra "id" and is sent as the courseId parameter of the upload.
     */
    private String id;
    /**
     * Original image files collected while answers are built; zimRunnable reads this list, so it
     * must be complete before that task starts.
     */
    private ArrayList<File> files;
    /**
     * Everything that is uploaded: type 2 and 3 media files go in directly while answers are
     * built, and zimRunnable appends the compressed images after them.
     */
    private ArrayList<File> compressFiles;
    /**
     * 压缩待提交的图片，完成后通知提交答案
     */
    private Runnable zimRunnable = new Runnable() {
        @Override
        public void run() {
            // Each compressed copy is named by decodeNameByMD5 of the original path, the same
            // value the answer text carries, so the answer names and the uploaded file names
            // match.
            for (File file : files) {
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                String smallFilePath = Environment.getExternalStorageDirectory() + File.separator
                        + ENV.sdName + File.separator + ENV.compressFileDir + File.separator
                        + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                ImageUtils.writeToFileAndRelease(bm, smallFilePath, 50);
                compressFiles.add(new File(smallFilePath));
            }
            // Sent only after the loop ends, so sendAnswer sees every compressed file; the handler
            // moves control back to the thread that created it.
            handler.sendEmptyMessage(200);
        }
    };
    /**
     * 返回按钮返回数据，使得作业界面刷新；
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs 1500 ms after a successful upload; the check means the activity only returns
            // its result if the success dialog is still on screen.
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
                // Returns the caller's own intent with result code 1000, leaving the card only
                // after a successful submit.
                setResult(1000, getIntent());
                finish();
            }
        }
    };
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity; only message 200 is handled, which starts the upload.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200:
                    sendAnswer();
                    break;
            }
        }

        ;
    };

    /**
     * 1.加载布局资源
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.preview_answer_card_activity);
    }

    /**
     * 2.获取导航栏及答题卡控件；
     */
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

    /**
     * 3.设置返回及提交按钮的点击监听；
     */
    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit_icon.setOnClickListener(this);
    }

    /**
     * 4.初始化数据、答题卡及dialog；
     */
    @Override
    protected void init() {
        //提交时，只用到account的用户id；
        account = AccountUtils.getInstance().getLoginAccount();
        // Database service used after a successful upload to store localMediaList.
        itLocalMediaFileRelationService = TLocalMediaFileRelationService.getService(this);
        // These lists are created before any submit; each submit clears and refills them rather
        // than creating new ones.
        files = new ArrayList<>();
        compressFiles = new ArrayList<>();
        localMediaList = new ArrayList<>();
        //标题栏
        app_common_title.setText("答题卡");

        // If the extra is missing or empty, no adapter is set and the submit icon keeps its
        // default background; isAllDone then returns false, so a tap shows the warning dialog.
        reviewQuestFragemtList = (List<ReviewQuestionListBean>) getIntent().getSerializableExtra("bean");
        testName = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");

        if (null != reviewQuestFragemtList && reviewQuestFragemtList.size() > 0) {
            packageData();
            answer_card_gridview.setAdapter(new GridAdapter(this, cardBeans, R.layout.bankquestion_answer_card_item));
            app_common_edit_icon.setBackgroundResource(R.drawable.screen_shot_submit_selector);

        }

        // Dialogs are built even when there are no pages, so onClick can always show them.
        initDialog();
    }

    /**
     * Builds one card per page, except type 4 pages, which get one card per sub-question. Example:
     * pages of types 2, 4 with three sub-questions, and 1 give cells labelled 1, 2-1, 2-2, 2-3 and
     * 3. A type 4 page with a null list adds no cell.
     */
    public void packageData() {
        for (int position = 0; position < reviewQuestFragemtList.size(); position++) {
            ReviewQuestionListBean bean = reviewQuestFragemtList.get(position);
            if (bean.getQuestion_type() == 4) {
                ArrayList<BankQuestionBean> list;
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
                // Every page that is not type 4 becomes a single cell whose done state is taken
                // from its first question.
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
        // The back button finishes without a result; the submit icon chooses a dialog from the
        // current done state of the pages.
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.app_common_edit_icon:
                //检查所有题目是否已完成
                if (isAllDone()) {
                    // Both checks keep a second tap from showing a dialog that is already open.
                    if (!submitDialog.isShowing()) {
                        submitDialog.show();
                    }
                } else {
                    // The warning dialog also has a submit button, so unfinished answers can still
                    // be sent from here.
                    if (!warnDialog.isShowing()) {
                        warnDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * 5.检查所有题目是否已完成
     */
    private boolean isAllDone() {
        // Returns false for a null or empty page list. Types 1 and 2 look only at their first
        // question, type 4 checks every sub-question and passes when its list is null, and pages
        // of any other type are not checked.
        if (null != reviewQuestFragemtList && reviewQuestFragemtList.size() != 0) {
            for (ReviewQuestionListBean reviewQueBean : reviewQuestFragemtList) {
                if (reviewQueBean.getQuestion_type() == 2) {
                    BankQuestionBean bankQuestionBean = reviewQueBean.getQuestionList().get(0);
                    if (!bankQuestionBean.isDone()) {
                        return false;
                    }
                } else if (reviewQueBean.getQuestion_type() == 4 && reviewQueBean.getQuestionList() != null) {
                    for (BankQuestionBean bankQuestionBean : reviewQueBean.getQuestionList()) {
                        if (!bankQuestionBean.isDone()) {
                            return false;
                        }
                    }
                } else if (reviewQueBean.getQuestion_type() == 1) {
                    BankQuestionBean bankQuestionBean = reviewQueBean.getQuestionList().get(0);
                    if (!bankQuestionBean.isDone()) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 6.初始化dialog
     */
    private void initDialog() {
        // Each dialog is built only while its field is null, so calling initDialog again reuses
        // the existing dialogs.
        if (null == submitDialog) {
            submitDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);//提交dialog；
            submitDialog.setCancelable(true);
            submitDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);

            // Starts the submit, which shows the progress dialog, and then closes this
            // confirmation.
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

        if (null == warnDialog) {
            warnDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.bankquestion_result_dialog, null);//未答完提醒dialog；
            // Not cancelable, so only its two buttons close it.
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

        // Its views are kept in fields because the sendAnswer callbacks set its icon and title and
        // rebind its buttons on each result.
        if (null == resultDialog) {
            resultDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_result_dialog, null);//提交结果dialog；
            resultDialog.setCancelable(false);
            resultDialog.setContentView(view_custom);
            //提交结果图标
            dialog_icon = (ImageView) view_custom.findViewById(R.id.dialog_icon);
            //提交结果标题
            dialog_main_title = (TextView) view_custom.findViewById(R.id.dialog_main_title);
            dialog_fail_layout = (LinearLayout) view_custom.findViewById(R.id.dialog_fail_layout);
            dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
        }
    }

    /**
     * Rebuilds the whole submission from the current page list, groups the answers by test id into
     * data, and then hands image compression to the thread pool. The compression task must start
     * last, because building the answers is what fills files and compressFiles.
     */
    private void submitMyAnswerToService() {
        showSubitDialog("提交答案中");


        /**
         * 把所有试卷分当做 N 个试卷的list，并用 map 来存储
         */
        Map<String, List<ReviewQuestionListBean>> reviewQuestFragemtMap = new HashMap<>();
        // Cleared on every call, including retries from the failure dialog, so files from an
        // earlier attempt are not uploaded twice.
        localMediaList.clear();
        compressFiles.clear();
        files.clear();
        /**
         * 按试卷id对每一个 bean 分组
         */
        for (int i = 0; i < reviewQuestFragemtList.size(); i++) {
            ReviewQuestionListBean reviewQuestionListBean = reviewQuestFragemtList.get(i);
            // Groups pages by test id in list order. Example: pages with test ids A, B, A give A
            // holding pages 0 and 2 and B holding page 1.
            if (reviewQuestFragemtMap.get(reviewQuestionListBean.getTest_id()) == null) {
                List<ReviewQuestionListBean> reviewList = new ArrayList<>();
                reviewList.add(reviewQuestionListBean);
                reviewQuestFragemtMap.put(reviewQuestionListBean.getTest_id(), reviewList);
            } else {
                List<ReviewQuestionListBean> reviewList = reviewQuestFragemtMap.get(reviewQuestionListBean.getTest_id());
                reviewList.add(reviewQuestionListBean);
            }
        }

        // Replaced on each submit; sendAnswer serialises it as the "data" parameter.
        data = new ArrayList<>();
        /**
         * 整合每个试卷的答案
         */
        Iterator<Map.Entry<String, List<ReviewQuestionListBean>>> reviewQuestFragemtMapIterator = reviewQuestFragemtMap.entrySet().iterator();
        // HashMap iteration order decides the order of the entries in data, which need not follow
        // the page order.
        while (reviewQuestFragemtMapIterator.hasNext()) {
            BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
            ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<>();
            Map.Entry<String, List<ReviewQuestionListBean>> entry = reviewQuestFragemtMapIterator.next();
            List<ReviewQuestionListBean> preQueList = entry.getValue();
            String test_id = entry.getKey();
            bankQuestionSubmitServiceBean.setTestId(test_id);
            //第一次循环，对整个试卷进行循环；
            for (int i = 0; i < preQueList.size(); i++) {
                ReviewQuestionListBean reviewBean = preQueList.get(i);
                // A type 4 page sends one answer per sub-question; a type 4 page with a null list
                // sends nothing.
                if (reviewBean.getQuestion_type() == 4 && reviewBean.getQuestionList() != null) {
                    //子问题处理
                    List<BankQuestionBean> questionList = reviewBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {

                        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                        bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                        // Sub-questions of ques_type 4 are answered with image names; every other
                        // sub-question sends its ques_my_answer text.
                        if (bankQuestionBean.getQues_type() == 4) {

                            ArrayList<String> local_paths = new ArrayList<>();
                            //存入图片或者文件
                            ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                            if (imageItems != null) {
                                for (int j = 0; j < imageItems.size(); j++) {
                                    local_paths.add(imageItems.get(j).path);
                                }
                            }
                            // Besides returning names, this call adds each existing image file to
                            // files, which is how the images reach compression and the upload.
                            ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                            //提交图片
                            if (imgAnswerPaths != null) {
                                // ArrayList.toString gives bracketed text, for example two images
                                // give "[n1, n2]". Paths whose files are all missing give "[]". A
                                // question with no images gives null here and so sends an empty
                                // answer.
                                bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                            } else {
                                bankQuestionSubmitBean.setApplyAnswer("");
                            }
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                        }
                        applyList.add(bankQuestionSubmitBean);

                    }
                } else if (reviewBean.getQuestion_type() == 2) {
                    //非子问题处理
                    BankQuestionBean bankQuestionBean = reviewBean.getQuestionList().get(0);
                    BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                    bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
                    if (bankQuestionBean.getQues_type() == 4) {
                        ArrayList<String> local_paths = new ArrayList<>();
                        //存入图片或者文件
                        ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                        if (imageItems != null) {
                            for (int j = 0; j < imageItems.size(); j++) {
                                local_paths.add(imageItems.get(j).path);
                            }
                        }
                        ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                        //提交图片
                        if (imgAnswerPaths != null) {
                            bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer("");
                        }
                    } else {
                        bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer());
                    }
                    applyList.add(bankQuestionSubmitBean);
                } else if (reviewBean.getQuestion_type() == 1) {
                    //子问题处理
                    List<BankQuestionBean> questionList = reviewBean.getQuestionList();
                    for (BankQuestionBean bankQuestionBean : questionList) {
                        // Stops at the first sub-question that is neither done nor marked
                        // mustAnswer "1", so none of the sub-questions after it are sent.
                        if (!(bankQuestionBean.isDone() || "1".equals(bankQuestionBean.getMustAnswer()))) {
                            break;
                        }
                        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
                        bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());

                        // Type 1 answers are built from the question's media list, keyed by the
                        // page's test id; type 2 and 3 media are also queued as relation records.
                        ArrayList<String> imgAnswerPaths = getLocalAudioVideo(reviewBean.getTest_id(), bankQuestionBean.getQues_id(), bankQuestionBean.getQues_audiovideo_json());
                        //提交图片及音视频文件名
                        if (imgAnswerPaths != null) {
                            bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                        } else {
                            bankQuestionSubmitBean.setApplyAnswer("");
                        }
                        applyList.add(bankQuestionSubmitBean);

                    }
                }
            }
            // A test id with no answers at all is left out of data.
            if (applyList.size() != 0) {
                bankQuestionSubmitServiceBean.setApplyList(applyList);
                data.add(bankQuestionSubmitServiceBean);
            }
        }


        // 开启子线程，进行图片压缩；
        ThreadPoolManager.getInstance().execute(zimRunnable);
    }

    /**
     * Posts data, the course id and every file in compressFiles in one multipart request with
     * 30-second timeouts. Both callbacks delete the compressed-image directory, close the progress
     * dialog and show resultDialog in its success or failure form.
     */
    public void sendAnswer() {
        // Tagged with the activity, so the request can be found by that tag through OkGo.
        OkGo.post(HttpAPI.getInstance().getPREVIEW_SUBMIT_POST())
                .tag(this)
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .params("isAppLogon", "true")
                .params("data", GsonUtils.toJson(data))
                .addFileParams("files", compressFiles)
                .params("courseId", id)
                .execute(new StringHeadCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        try {
                            // Compressed copies are removed whether or not the upload worked; a
                            // retry makes them again from the originals.
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_failure);
                            dialog_main_title.setText("提交失败");
                            dialog_fail_layout.setVisibility(View.VISIBLE);
                            // The failure dialog's submit button becomes a retry that rebuilds
                            // everything through submitMyAnswerToService.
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
                            // If showing or updating the dialog throws, a toast is the only sign
                            // of the failure.
                            Toast.makeText(ReviewAnswerCardActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Records one statistics event before anything else, so it is counted even
                        // when the dialog code below throws.
                        StatService.onEvent(ReviewAnswerCardActivity.this, "tutor_submit", "辅导-提交", 1);
                        try {
                            FileUtils.deleteFileByDirectory(AppApplication.appApplication,
                                    ENV.compressFile);
                            hideSubitDialog();
                            resultDialog.show();
                            dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                            dialog_main_title.setText("提交成功");
                            dialog_fail_layout.setVisibility(View.GONE);
                            //record media data
                            itLocalMediaFileRelationService.insertMediaList(localMediaList);
                            // The delay keeps the success dialog on screen before runnable returns
                            // the result and finishes.
                            handler.postDelayed(runnable, 1500);
                        } catch (Exception e) {
                            Toast.makeText(ReviewAnswerCardActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Draws one circular cell per AnswerCardBean; a tap returns that cell's page to the caller.
     */
    private class GridAdapter extends CommonAdapter<AnswerCardBean> {

        GridAdapter(Context context, List<AnswerCardBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final AnswerCardBean cardBean, int position) {
            if (cardBean.isCard()) {
                // Sub-question cells read "page-index", for example 2-3 for the third sub-question
                // of page 2; other cells show only the page number.
                holder.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "-" + cardBean.getIndex());
            } else {
                holder.setText(R.id.answer_card_item_num, cardBean.getPageNumber() + "");
            }
            // Done cells use the filled background with white text; the rest use the plain
            // background with grey text.
            if (cardBean.isDone()) {
                holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.com_circle_down_bg);
                holder.getTextView(R.id.answer_card_item_num).setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.com_circle_normal_bg);
                holder.getTextView(R.id.answer_card_item_num).setTextColor(Color.parseColor("#999999"));
            }
            holder.setOnClickListener(R.id.answer_card_item_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Sends a zero-based page index, for example page 3 gives select_page 2,
                    // together with result code 200.
                    intent.putExtra("select_page", cardBean.getPageNumber() - 1);
                    setResult(200, intent);
                    finish();
                }
            });
        }

    }

    /**
     * Set in init and used by sendAnswer after a successful upload.
     */
    public ITLocalMediaFileRelationService itLocalMediaFileRelationService;
    /**
     * Relation records for type 2 and 3 media, collected during the current submit and inserted
     * only after success.
     */
    ArrayList<TLocalMediaFileRelation> localMediaList;

    /**
     * 得到本地图片的文件的名称
     */
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        ArrayList<String> result = null;
        if (local_paths != null && local_paths.size() != 0) {
            result = new ArrayList<>();
            for (int i = 0; i < local_paths.size(); i++) {
                File itemFile = new File(local_paths.get(i));
                // Paths whose file no longer exists are skipped, so they appear in neither the
                // answer nor the upload.
                if (itemFile.exists()) {
                    files.add(itemFile);
                    result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                }
            }

        }
        return result;
    }

    /**
     * 得到本地音视频的文件的名称
     */
    private ArrayList<String> getLocalAudioVideo(String testId, String quesId, ArrayList<MediaBean> local_paths) {
        ArrayList<String> result = null;
        if (local_paths != null && local_paths.size() != 0) {
            result = new ArrayList<>();
            for (int i = 0; i < local_paths.size(); i++) {
                MediaBean bean = local_paths.get(i);

                File itemFile = new File(bean.getPath());
                if (itemFile.exists()) {
                    // Types 1 and 4 go to files, so they are compressed and reported by their MD5
                    // name. Types 2 and 3 are uploaded as they are, under their own file name, and
                    // get a local relation record. Any other type is skipped.
                    if (bean.getType() == 1 || bean.getType() == 4) {
                        files.add(itemFile);
                        result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                    } else if (bean.getType() == 2) {
                        compressFiles.add(itemFile);

                        result.add(itemFile.getName());
                        TLocalMediaFileRelation tLocalMediaFileRelation = new TLocalMediaFileRelation();
                        tLocalMediaFileRelation.setTest_id(testId);
                        tLocalMediaFileRelation.setQues_id(quesId);
                        // The logged-in account supplies the user id for each relation record.
                        tLocalMediaFileRelation.setUser_id(account.getUserId());
                        tLocalMediaFileRelation.setFile_name(itemFile.getName());
                        tLocalMediaFileRelation.setFile_type(2);
                        tLocalMediaFileRelation.setFile_local_path(itemFile.getAbsolutePath());
                        localMediaList.add(tLocalMediaFileRelation);
                    } else if (bean.getType() == 3) {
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
     * One entry per test id that had answers; built by submitMyAnswerToService and sent by
     * sendAnswer.
     */
    private List<BankQuestionSubmitServiceBean> data;
}
