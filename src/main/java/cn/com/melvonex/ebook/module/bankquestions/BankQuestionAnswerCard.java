/*
 * Shows an answer card for a question-bank test as a grid of question numbers and lets the user
 * jump back to one question or submit all answers. Submitting collects one answer per question
 * and, for type-4 questions, gathers the attached image files. A pooled worker thread compresses
 * those images into a full-size copy and a thumbnail. The main-thread handler then uploads
 * everything, and on success the answers are written back to the local database. Until isAnswered
 * becomes true, onPause and onUserLeaveHint keep pulling this screen back to the front, and every
 * exit path sets that flag before finishing.
 */
package cn.com.melvonex.ebook.module.bankquestions;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BankQuestionListBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitServiceBean;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.common.ThreadPoolManager.ThreadPoolManager;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.ImageUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.socket.Packet;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标准题库答题卡
 */
public class BankQuestionAnswerCard extends BaseActivity {

    private FrameLayout app_common_back;
    private TextView app_common_title;
    private LinearLayout app_common_edit;
    private ImageView app_common_edit_icon;
    private TextView app_common_edit_text;
    private TextView answer_card_quesion_title;
    private GridView answer_card_gridview;

    private Dialog resultDialog;
    private Dialog submitDialog;
    private Dialog nonetDialog;

    /**
     * Test metadata passed in by the caller; its test id goes into the upload and its question
     * list is rewritten in saveMyAnswerToDB.
     */
    private BankQuestionListBean bankQuestionListBean;
    /**
     * Upload payload built by submitMyAnswerToService and serialized to JSON in sendAnswer; it
     * must be filled before the worker thread starts.
     */
    private BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean;

    /**
     * Key used with the user id to find the local resource row that stores this test's content.
     */
    private String token;
    /**
     * Original image files for type-4 answers, collected by getLocalImgName on the main thread and
     * read by the compression runnable.
     */
    private ArrayList<File> files;
    /**
     * Compressed images and thumbnails written by the worker thread; they are sent as the "files"
     * upload part only after the handler receives message 200.
     */
    private ArrayList<File> compressFiles;
    /**
     * questionList is never assigned or read here.
     */
    private ArrayList<ArrayList<BankQuestionBean>> questionList;
    private ArrayList<BankQuestionBean> bankQuestionBeanArrayList;
    private Account account;

    private BroadcastReceiver bankques_receiver;//退出该页面广播
    /**
     * While false, leaving the screen brings it back to the front; each intended exit sets it to
     * true first.
     */
    private boolean isAnswered = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.bankquestion_answer_card_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (LinearLayout) findViewById(R.id.app_common_edit);
        app_common_edit_icon = (ImageView) findViewById(R.id.app_common_edit_icon);
        app_common_edit_text = (TextView) findViewById(R.id.app_common_edit_text);
        answer_card_quesion_title = (TextView) findViewById(R.id.answer_card_quesion_title);
        answer_card_gridview = (GridView) findViewById(R.id.answer_card_gridview);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The receiver is registered first, so a close broadcast arriving at any point finishes
        // the screen, and onDestroy always has a receiver to unregister.
        initReceiver();
        // Both file lists must exist before any submit, because submitMyAnswerToService clears
        // them without a null check.
        files = new ArrayList<>();
        compressFiles = new ArrayList<>();
        initData();
        initDialog();
    }

    /**
     * When a new intent is delivered to the running instance, a submit confirmation left open is
     * closed so the user starts from the plain grid.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }

    private void initData() {
        account = AccountUtils.getInstance().getLoginAccount();
        Intent intent = getIntent();
        // Both extras are unchecked casts of serialized objects; the grid only gets an adapter
        // when the question list is present and non-empty.
        bankQuestionListBean = (BankQuestionListBean) intent.getSerializableExtra("bankQuestionListBean");
        token = intent.getStringExtra("token");
        bankQuestionBeanArrayList = (ArrayList<BankQuestionBean>) intent.getSerializableExtra("bankQuestionBeanArrayList");
        app_common_title.setText("答题卡");
        app_common_edit_icon.setBackgroundResource(R.drawable.screen_shot_submit_selector);
        app_common_edit_text.setText("");
        if (bankQuestionBeanArrayList != null && bankQuestionBeanArrayList.size() > 0) {
            answer_card_gridview.setAdapter(new GridAdapter(mContext, bankQuestionBeanArrayList, R.layout.bankquestion_answer_card_item));
        }
    }

    /**
     * Listens on the local broadcast manager for the close action and treats it like a normal
     * exit, setting isAnswered so onPause does not reopen the screen.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.closebankquestioncard");
        bankques_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.closebankquestioncard")) {
                    isAnswered = true;
                    finish();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(bankques_receiver, filter);
    }

    /**
     * Builds three dialogs once each: a submit confirmation, the prompt shown when some questions
     * are unanswered, and a no-network notice. The submit and result dialogs both submit on
     * confirm if the network is available; otherwise they hand over to the no-network dialog.
     */
    private void initDialog() {
        if (submitDialog == null) {
            submitDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);
            submitDialog.setCancelable(true);
            submitDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                        submitMyAnswerToService();
                        submitDialog.dismiss();
                    } else {
                        submitDialog.dismiss();
                        nonetDialog.show();
                    }
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDialog.dismiss();
                }
            });
        }
        if (resultDialog == null) {
            resultDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.bankquestion_result_dialog, null);
            // This prompt cannot be cancelled with back or an outside tap, so the user must choose
            // one of its two buttons.
            resultDialog.setCancelable(false);
            resultDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                        submitMyAnswerToService();
                        resultDialog.dismiss();
                    } else {
                        resultDialog.dismiss();
                        nonetDialog.show();
                    }
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();
                }
            });
        }
        if (nonetDialog == null) {
            nonetDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.nonet_back_dialog, null);
            nonetDialog.setCancelable(false);
            nonetDialog.setContentView(view_custom);
            Button dialog_back = (Button) view_custom.findViewById(R.id.dialog_back);
            // The only button on the no-network dialog abandons the test: it sets isAnswered,
            // opens MainActivity and finishes this screen.
            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAnswered = true;
                    nonetDialog.dismiss();
                    Intent intent = new Intent(BankQuestionAnswerCard.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Returns true only when the list is non-empty and every question reports isDone. A null or
     * empty list gives false, so the edit button then shows the result dialog rather than the
     * submit dialog.
     */
    private boolean isAllDone() {
        boolean isAllDone = false;
        if (bankQuestionBeanArrayList != null && bankQuestionBeanArrayList.size() != 0) {
            for (BankQuestionBean bankQuestionBean : bankQuestionBeanArrayList) {
                if (!bankQuestionBean.isDone()) {
                    return false;
                }
            }
            isAllDone = true;
        }
        return isAllDone;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.app_common_back: {
                    isAnswered = true;
                    finish();
                    break;
                }
                // The edit button submits. With all questions done it opens the submit
                // confirmation, otherwise the result dialog; the isShowing checks keep repeated
                // taps from stacking the same dialog.
                case R.id.app_common_edit: {
                    if (isAllDone()) {
                        if (!submitDialog.isShowing()) {
                            submitDialog.show();
                        }
                    } else {
                        if (!resultDialog.isShowing()) {
                            resultDialog.show();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Runs on the main thread: it shows the progress dialog and rebuilds the payload from the
     * current answers, then hands image compression to the thread pool. The lists are cleared
     * first so that a second submit after a failure does not upload the previous files again.
     */
    private void submitMyAnswerToService() {
        showSubitDialog("提交中...");
        files.clear();
        compressFiles.clear();
        bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
        bankQuestionSubmitServiceBean.setTestId(bankQuestionListBean.getTest_id());
        ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<>();
        for (BankQuestionBean bankQuestionBean : bankQuestionBeanArrayList) {
            BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
            bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
            // Type-4 answers are sent as image names, not text. Each attached image path goes
            // through getLocalImgName, which also queues the file for compression. With no images
            // the answer is "", and with images the answer is the list's toString, e.g. "[a, b]"
            // for two existing files.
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
                // A null text answer is sent as an empty string so every question still appears in
                // the apply list.
                bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer() == null ? "" : bankQuestionBean.getQues_my_answer());
            }
            applyList.add(bankQuestionSubmitBean);
        }
        bankQuestionSubmitServiceBean.setApplyList(applyList);
        // Compression runs off the main thread; sendAnswer is reached only through the handler
        // message the runnable posts when it finishes.
        ThreadPoolManager.getInstance().execute(zimRunnable);
    }

    /**
     * Maps each local path to the name FileUtils.decodeNameByMD5 gives its absolute path, skipping
     * files that no longer exist. It returns null for a null or empty input and an empty list when
     * no file exists. Each kept file is added to files, so the names sent in the answer match the
     * names given to the compressed copies.
     */
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        ArrayList<String> resultList = null;
        if (local_paths != null && local_paths.size() != 0) {
            resultList = new ArrayList<String>();
            for (int i = 0; i < local_paths.size(); i++) {
                File itemFile = new File(local_paths.get(i));
                if (itemFile.exists()) {
                    files.add(itemFile);
                    resultList.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                }
            }
        }
        return resultList;
    }

    /**
     * For each queued image it writes a width-compressed copy at quality 50 under that file's
     * derived name. From that bitmap it writes a thumbnail at quality 100 with a "thumbnail_"
     * prefix, both in the compress directory on external storage. Images whose bitmap cannot be
     * decoded are skipped without an entry in compressFiles.
     */
    private Runnable zimRunnable = new Runnable() {
        @Override
        public void run() {
            for (File file : files) {
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                if (bm != null) {
                    String smallFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.compressFileDir + "/" + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                    ImageUtils.writeToFile(bm, smallFilePath, 50);
                    compressFiles.add(new File(smallFilePath));

                    Bitmap thumb_bm = ImageUtils.compressImg(bm);
                    String thumbFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.compressFileDir + "/thumbnail_" + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                    ImageUtils.writeToFileAndRelease(thumb_bm, thumbFilePath, 100);
                    compressFiles.add(new File(thumbFilePath));
                }
            }
            // Message 200 is sent even when no images were processed, so answers without pictures
            // still get uploaded.
            handler.sendEmptyMessage(200);
        }
    };

    /**
     * The handler is created with the activity on the main thread, so sendAnswer and the OkGo
     * callbacks it starts run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    // images compressed, upload the answers, unless the screen was destroyed meanwhile
                    if (!isDestroyed()) {
                        sendAnswer();
                    }
                    break;
                }
            }
        }
    };

    public void sendAnswer() {
        // Posts the answers as a multipart request tagged with this activity, so onDestroy can
        // cancel it through cancelTag.
        OkGo.post(HttpAPI.getInstance().getUpLoad_BankQuestion_Answers())
                .tag(this)
                .params("isAppLogon", "true")
                .addFileParams("files", compressFiles)
                .params("data", GsonUtils.toJson(bankQuestionSubmitServiceBean))
                .execute(new StringHeadCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Once the request starts, the screen counts as answered, and lifecycle
                        // hooks no longer pull it back while the upload runs or after it fails.
                        isAnswered = true;
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Compressed files are deleted on both failure and success; the next
                        // submit recompresses from the originals.
                        FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                        hideSubitDialog();
                        Toast.makeText(BankQuestionAnswerCard.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A missing status reads as 1, which falls into the generic failure
                            // branch.
                            int code = jsonObject.optInt("status", 1);

                            if (code == 0) {
                                FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                                hideSubitDialog();
                                // Local answers are saved and a socket event with key 42006 is
                                // sent. The result code 220 then tells the calling screen that the
                                // test was submitted.
                                saveMyAnswerToDB();
                                Packet packet = new Packet();
                                EventBaseBean eventBaseBean = new EventBaseBean();
                                eventBaseBean.setKey(42006);
                                packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
                                controller.getJsonSocketClient().send(packet);
                                setResult(220);
                                finish();
                            } else if (code == 15) {
                                if (account.getServerType() == 3) {
                                    Toast.makeText(getApplicationContext(), "老师已取消答题", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "当前处于未上课状态，请检查当前网络连接", Toast.LENGTH_SHORT).show();
                                }
                                setResult(220);
                                finish();
                            } else {
                                hideSubitDialog();
                                Toast.makeText(BankQuestionAnswerCard.this, "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideSubitDialog();
                            Toast.makeText(BankQuestionAnswerCard.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Marks every completed question as submitted, puts the updated list into the test bean, and
     * stores its JSON as the content of the resource row found by user id and token. Unanswered
     * questions keep their previous submit value.
     */
    private void saveMyAnswerToDB() {
        for (BankQuestionBean bankQuestionBean : bankQuestionBeanArrayList) {
            if (bankQuestionBean.isDone()) {
                bankQuestionBean.setSubmit(1);
            }
        }
        TResourceSummary tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), token);
        bankQuestionListBean.setQuestionList(bankQuestionBeanArrayList);
        tResourceSummary.setQues_cotent(GsonUtils.toJson(bankQuestionListBean));
        resourceSummaryService.updateRescource(tResourceSummary);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The home key event is consumed here and does nothing else.
            case KeyEvent.KEYCODE_HOME: {
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                // Back behaves like the back button in the title bar: the flag is set before
                // finish so onPause does not move the task to the front again.
                isAnswered = true;
                finish();
                return false;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        ActivityManager activityManager;
        // While unanswered, pausing asks ActivityManager to move this task back to the front, so
        // the screen comes back right away.
        if (!isAnswered) {
            activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        // When the user leaves on their own, an RTC alarm set for the current time relaunches this
        // activity through a PendingIntent, adding a second way back to the front besides onPause.
        if (!isAnswered) {
            Intent intent = new Intent(this, BankQuestionAnswerCard.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        super.onUserLeaveHint();
    }

    /**
     * Fills each grid cell with the question's number, styled as done or not done. Tapping a cell
     * returns result 200 with select_page set to the zero-based index, so question 3 gives page 2.
     */
    private class GridAdapter extends CommonAdapter<BankQuestionBean> {

        GridAdapter(Context context, List<BankQuestionBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final BankQuestionBean bankQuestionBean, int position) {
            holder.setText(R.id.answer_card_item_num, bankQuestionBean.getQues_cur_count() + "");
            if (bankQuestionBean.isDone()) {
                holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.com_circle_down_bg);
                holder.getTextView(R.id.answer_card_item_num).setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.setBackgroundRes(R.id.answer_card_item_bg, R.drawable.com_circle_normal_bg);
                holder.getTextView(R.id.answer_card_item_num).setTextColor(Color.parseColor("#999999"));
            }
            holder.setOnClickListener(R.id.answer_card_item_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAnswered = true;
                    Intent intent = new Intent();
                    intent.putExtra("select_page", bankQuestionBean.getQues_cur_count() - 1);
                    setResult(200, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending uploads tagged with this activity are cancelled so their callbacks do not run
        // against a destroyed screen.
        OkGo.getInstance().cancelTag(this);
        if (submitDialog != null) {
            if (submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            submitDialog = null;
        }
        if (resultDialog != null) {
            if (resultDialog.isShowing()) {
                resultDialog.dismiss();
            }
            resultDialog = null;
        }
        if (nonetDialog != null) {
            if (nonetDialog.isShowing()) {
                nonetDialog.dismiss();
            }
            nonetDialog = null;
        }
        // Matches the registration in initReceiver; without it the local broadcast manager would
        // keep a reference to this destroyed activity.
        mLocalBroadcastManager.unregisterReceiver(bankques_receiver);
    }

}
