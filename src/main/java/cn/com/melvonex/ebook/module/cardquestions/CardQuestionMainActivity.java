/*
 * Runs one in-class answer-card test. It reads the test's questions from a locally stored resource
 * summary and can show a PDF of the question content. Each question is listed either as option
 * checkboxes or, for type 4, as a grid of attached photos and drawings. Option taps and the
 * results returned by the picker, preview and drawing screens all write into the shared questions
 * list and mark each entry done or not done. Submitting builds an answer bean, compresses the
 * images on a pool thread and posts both. Local broadcasts or a timer can end the session, and the
 * isAnswered flag decides whether back, pause and Home may leave the screen.
 */
package cn.com.melvonex.ebook.module.cardquestions;

import android.app.Activity;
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
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseBankSBQuestionActivity;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BankQuestionEventBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitBean;
import cn.com.melvonex.ebook.bean.BankQuestionSubmitServiceBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.bean.CardQuestionListBean;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.bean.ScreenShotTime;
import cn.com.melvonex.ebook.common.ThreadPoolManager.ThreadPoolManager;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.ImageUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.classresource.ClassResourceMainActivity;
import cn.com.melvonex.ebook.module.drawingboard.DrawingBoardMainActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.ebook.widget.custom.CustomGridView;
import cn.com.melvonex.ebook.widget.pdfview.PDFView;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnLoadCompleteListener;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnPageChangeListener;

import com.baidu.mobstat.StatService;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements the PDF view's page-change and load-complete callbacks, so displayFromUri can pass
 * this activity as both listeners.
 */
public class CardQuestionMainActivity extends BaseBankSBQuestionActivity implements OnPageChangeListener, OnLoadCompleteListener {
    private ListView answer_card_listview;
    private TextView quest_title;
    private LinearLayout next_layout;
    private Account account;
    /**
     * While false the screen holds the user: back is swallowed, onPause pulls the task forward
     * again and onUserLeaveHint schedules a relaunch. It is set true before the picker, preview
     * and drawing screens start and before each exit path. onActivityResult sets it back to false.
     */
    private boolean isAnswered = false;
    /**
     * Set when the user leaves with Home while still answering. Once it is true, initData skips
     * rebuilding the file lists, dialogs, adapter and timer.
     */
    private boolean isHomeBack = false;
    /**
     * Set by finishAnswerQuestions after a successful submit. The socket-disconnect and
     * connect-failed broadcasts close the screen only when it is true.
     */
    private boolean isSubmit = false;
    /**
     * True when the card JSON's hasScore is 1. getQuesTypeString then appends each question's
     * score to its title.
     */
    private boolean isHasScore;
    private BankQuestionEventBean bankQuestionEventBean;
    private TResourceSummary tResourceSummary;
    /**
     * Shared answer state. Its positions are the indexes used by the row adapter, the option
     * adapters, saveMyAnswer, getCurrentPage and submission, so its order must stay fixed while
     * the screen is open.
     */
    private ArrayList<BankQuestionBean> questions;
    private CardQuestionAdapter cardQuestionAdapter;
    private CardQuestionListBean cardQuestionListBean;
    private BroadcastReceiver cardques_receiver;
    private Dialog nonetDialog, resultOkDialog;
    private TextView screen_shot_time;
    /**
     * Seconds shown by the clock. It is -1 together with count_type -1 whenever no timer has been
     * started or after releaseTimeTask.
     */
    private int count_time = -1;
    /**
     * 1 means the clock counts down and 2 means it counts up, as initTimeTask sets it; -1 means no
     * timer.
     */
    private int count_type = -1;
    /**
     * Filled in submitMyAnswerToService and serialized to JSON in sendAnswer. The compression
     * thread runs between those two steps, so the bean must not change in that window.
     */
    BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean;

    private ImagePicker imagePicker;
    private Dialog submitDialog, resultDialog;
    //选择相册的请求码
    public static final int REQUEST_CODE_SELECT = 500;
    //预览相册的请求码
    public static final int REQUEST_CODE_PREVIEW = 501;
    //画板的请求码
    public static final int REQUEST_CODE_DRAW = 502;

    /**
     * Photos per question are capped here. getView compares the photo count against a literal 3,
     * and toSelectPhoto compares it against this value, so the two need to agree.
     */
    private int maxImgCount = 3;//允许选择图片最大数
    /**
     * Caps drawings per question. The add_draw click shows the limit toast once the row's drawing
     * count reaches this value.
     */
    private int maxDrawCount = 3;//允许画图的最大张数
    /**
     * files collects the originals that getLocalImgName found on disk during one submission.
     * compressFiles gets two entries for each original that decodes, a compressed copy and a
     * thumbnail, and is the upload's file list. Both lists are cleared at the start of every
     * submission.
     */
    private ArrayList<File> files, compressFiles;
    private LinearLayout card_answer_layout, card_answering_layout;
    /**
     * Index of the question whose photo, draw, delete or image tap happened last. saveMyAnswer,
     * toDrawPhoto and getCurrentPage read it, so it must hold a valid index before those screens
     * start or their results arrive.
     */
    private int cur_click_position = -1;
    private PDFView pdfView;
    private LinearLayout card_bank_file;
    /**
     * Last page reported by onPageChanged. It is used as the default page whenever a PDF is loaded
     * into pdfView.
     */
    private Integer pageNumber = 0;

    protected void loadViewLayout() {
        setContentView(R.layout.cardquestion_main_activity);
    }

    protected void findViewById() {
        card_answer_layout = (LinearLayout) findViewById(R.id.card_answer_layout);
        card_answering_layout = (LinearLayout) findViewById(R.id.card_answering_layout);
        answer_card_listview = (ListView) findViewById(R.id.answer_card_listview);
        next_layout = (LinearLayout) findViewById(R.id.next_layout);
        screen_shot_time = (TextView) findViewById(R.id.screen_shot_time);
        quest_title = (TextView) findViewById(R.id.quest_title);
        card_bank_file = (LinearLayout) findViewById(R.id.card_bank_file);
        pdfView = (PDFView) findViewById(R.id.pdfView);
    }

    protected void setListener() {
        next_layout.setOnClickListener(listener);
    }

    //提交按钮：全部答完弹出提交框，否则弹出未答完提示框
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only next_layout uses this listener. When every question is done the submit dialog
            // opens, otherwise the unfinished-answers dialog opens; both can submit. The isShowing
            // checks keep repeated taps from stacking a second show, and both dialogs must already
            // exist from initDialog.
            switch (v.getId()) {
                case R.id.next_layout:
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
                default:
                    break;
            }
        }
    };

    protected void init() {
        // The receiver is registered before data loads. onDestroy unregisters it without a check,
        // so this registration has to happen on every start.
        initReceiver();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls the superclass. The incoming intent is neither stored with setIntent nor
        // passed to initData, so no test data is reloaded here.
        super.onNewIntent(intent);
    }

    //初始化数据
    private void initData() {
        // The test is found from the intent's bankQuestionEventBean and the database row matched
        // by user id and token. A missing intent or row shows a toast and calls finish, but the
        // method keeps running. The null check on tResourceSummary is what stops the rest of the
        // setup from running.
        account = AccountUtils.getInstance().getLoginAccount();
        if (getIntent() != null) {
            bankQuestionEventBean = (BankQuestionEventBean) getIntent().getSerializableExtra("bankQuestionEventBean");
            if (bankQuestionEventBean != null) {
                tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
                test_id = bankQuestionEventBean.getTest_id();
            }
        } else {
            Toast.makeText(this, "答题卡答题数据获取失败,intent空", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (tResourceSummary == null) {
            Toast.makeText(this, "答题卡答题数据获取失败,数据库未查到", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ENV.padCurrentState = 42003;//答题状态
            // Skipped after a Home exit, so the lists, dialogs, adapter and timer built on the
            // first pass are reused and the timer is not restarted.
            if (!isHomeBack) {
                files = new ArrayList<>();
                compressFiles = new ArrayList<>();
                // ques_cotent holds the whole card as JSON, including any answers that
                // saveAnswersToDB wrote back. A reopened card therefore shows its stored
                // selections and images.
                cardQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), CardQuestionListBean.class);
                //判断是否有分数
                if (1 == cardQuestionListBean.getHasScore()) {
                    isHasScore = true;
                    quest_title.setText("答题卡 ( 满分：" + cardQuestionListBean.getScoreSum() + "分 )");
                } else {
                    isHasScore = false;
                }
                questions = cardQuestionListBean.getQuestionList();

                // Dialogs must exist before the submit button can be tapped, because the click
                // listener calls isShowing on them without a null check.
                initDialog();//初始化Dialog
                initTestData();//初始化Adapter
                //初始化定时器
                ScreenShotTime screenShotTime = new ScreenShotTime();
                screenShotTime.setKey(42009);
                screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());
                screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
                initTimeTask(screenShotTime);
            }
        }
    }

    //初始化广播
    private void initReceiver() {
        // Every action here arrives through mLocalBroadcastManager. Each branch that leaves the
        // screen sets isAnswered first, so onPause no longer pulls the task back to the front
        // while the next screen opens.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.isanswersubmitsuccess");
        filter.addAction("cn.com.melvonex.ebook.stopanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.cancelanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.updatecounttype");
        filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
        filter.addAction("cn.com.melvonex.ebook.completeanswer");
        filter.addAction("cn.com.melvonex.ebook.socketdisconncation");
        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        cardques_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The submit-success action is registered but does nothing here. This screen's own
                // HTTP callback in sendAnswer handles the result of its submission.
                if (intent.getAction().equals("cn.com.melvonex.ebook.isanswersubmitsuccess")) {
                    //提交成功的通知不做处理
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.stopanswerquestion")) {
                    //停止答题 退到资源首页
                    isAnswered = true;
                    Toast.makeText(CardQuestionMainActivity.this, "停止答题", Toast.LENGTH_SHORT).show();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.cancelanswerquestion")) {
                    //取消答题 1.删除笔迹数据 2.同时退到资源首页
                    isAnswered = true;
                    Toast.makeText(CardQuestionMainActivity.this, "取消答题", Toast.LENGTH_SHORT).show();
                    // Deletes the saved drawing traces for this test, keyed by the event's test id
                    // and the user id, before going to the resource screen.
                    deleteDrawTrace();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.updatecounttype")) {
                    // Replaces the running clock. releaseTimeTask removes the pending tick and
                    // resets the counters before initTimeTask posts a new tick, so the old tick
                    // does not keep running beside the new one.
                    ScreenShotTime screenShotTime = (ScreenShotTime) intent.getSerializableExtra("screenShotTime");
                    releaseTimeTask();
                    initTimeTask(screenShotTime);
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
                    // Closes this screen without opening the resource screen, unlike the other
                    // exit actions.
                    isAnswered = true;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.completeanswer")) {
                    isAnswered = true;
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {
                    //平板已经提交答案--回到首页
                    if (isSubmit) {
                        isAnswered = true;
                        ENV.padCurrentState = 40000;
                        finishAndJumpToResource();
                    }
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {
                    if (isSubmit) {
                        isAnswered = true;
                        ENV.padCurrentState = 40000;
                        finishAndJumpToResource();
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(cardques_receiver, filter);
    }

    //初始化定时任务
    private Runnable countRunable;

    /**
     * Type 0 hides the clock and posts nothing. Types 1 and 2 load the start value and post a tick
     * every second through handler. For example, a countdown from 3 shows 2, 1, then 0; at 0 the
     * check fails, the timer is released, a close broadcast goes out and the screen jumps to the
     * resource page. A count-up has no stopping point of its own. Any other type leaves count_type
     * at -1, so its first tick goes straight to the stop branch.
     */
    private void initTimeTask(ScreenShotTime screenShotTime) {
        if (screenShotTime.getQues_count_type() == 0) {
            screen_shot_time.setVisibility(View.GONE);

        } else {
            screen_shot_time.setVisibility(View.VISIBLE);
            //0:无时间显示 1: 倒计时 2: 正计时
            if (screenShotTime.getQues_count_type() == 1) {
                count_time = screenShotTime.getQues_count_time();
                count_type = 1;
            } else if (screenShotTime.getQues_count_type() == 2) {
                count_time = screenShotTime.getQues_count_time();
                count_type = 2;
            }
            countRunable = new Runnable() {
                @Override
                public void run() {
                    if (count_type == 1) {
                        count_time--;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#FFB653"));//倒计时状态默认橘黄色
                    } else if (count_type == 2) {
                        count_time++;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#888888"));//正计时状态为统一灰色
                    }
                    // Read as (countdown with time left) or count-up. A countdown that reaches 0,
                    // or an unset count_type, takes the stop branch.
                    if (count_type == 1 && count_time > 0 || count_type == 2) {
                        handler.postDelayed(this, 1000);
                    } else {
                        releaseTimeTask();
                        // Tells the bank-question card view to close before this screen leaves.
                        mLocalBroadcastManager.sendBroadcast(new Intent("cn.com.melvonex.ebook.closebankquestioncard"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isAnswered = true;
                                Toast.makeText(CardQuestionMainActivity.this, "答题时间到，停止答题!", Toast.LENGTH_SHORT).show();
                                finishAndJumpToResource();
                            }
                        });

                    }
                }
            };
            handler.postDelayed(countRunable, 1000);
        }
    }

    //释放计时器
    private void releaseTimeTask() {
        // Removes only the pending countRunable. It is called before a replacement timer starts,
        // when the countdown ends and in onDestroy. Resetting both counters to -1 marks that no
        // timer is running.
        handler.removeCallbacks(countRunable);
        countRunable = null;
        count_time = -1;
        count_type = -1;
    }

    //初始化答题数据信息
    private void initTestData() {
        // A non-empty content URL is turned by FileUtils.generate into the cached file name, so
        // the same URL reuses one local PDF. With no URL the card_bank_file view is shown instead.
        // Nothing is set up when questions is null.
        if (questions != null) {
            if (!TextUtils.isEmpty(cardQuestionListBean.getQues_content_url())) {
                String md5FileName = FileUtils.generate(cardQuestionListBean.getQues_content_url());
                downPdfFile(cardQuestionListBean.getQues_content_url(), md5FileName + ".pdf");
            } else {
                //如果文件为空-
                card_bank_file.setVisibility(View.VISIBLE);
            }

            // The adapter is created only once. Later answer changes refresh it with
            // notifyDataSetChanged instead of replacing it.
            if (cardQuestionAdapter == null) {
                cardQuestionAdapter = new CardQuestionAdapter(this);
                answer_card_listview.setAdapter(cardQuestionAdapter);
            }
        }
    }

    private void initDialog() {

        // submitDialog is shown when all questions are answered and can be cancelled with the back
        // key. Its submit button checks the network first and shows nonetDialog when the network
        // is down.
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
                    // Cancelling the full-answer dialog keeps isAnswered false, so the user stays
                    // held on this screen.
                    isAnswered = false;
                    submitDialog.dismiss();
                }
            });
        }
        // resultDialog is shown when some questions are unanswered and cannot be cancelled with
        // back. It offers the same network-checked submit as submitDialog.
        if (resultDialog == null) {
            resultDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.bankquestion_result_dialog, null);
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
                    // Cancelling this dialog sets isAnswered true, which frees back, pause and
                    // Home even though nothing was submitted.
                    isAnswered = true;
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
            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving because there is no network resets the pad state and returns to
                    // MainActivity, not to the resource screen.
                    isAnswered = true;
                    ENV.padCurrentState = 40000;
                    nonetDialog.dismiss();
                    startActivity(new Intent(CardQuestionMainActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
        if (resultOkDialog == null) {
            resultOkDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_result_dialog, null);
            resultOkDialog.setCancelable(false);
            resultOkDialog.setContentView(view_custom);
            // The success path in sendAnswer fills these two views. Then runnable dismisses the
            // dialog 1.5 seconds later.
            dialog_icon = (ImageView) view_custom.findViewById(R.id.dialog_icon);
            dialog_main_title = (TextView) view_custom.findViewById(R.id.dialog_main_title);
        }
    }

    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    /**
     * Test id from the launching event. It is passed to the drawing board and to the drawing-data
     * lookups (deleteDrawDataFromDatabase, findPositionByItem) as the key of the saved drawings.
     */
    private String test_id = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isAnswered = false;//从相机、相册或画板返回后恢复答题状态
        // Result codes 1004 and 1005 carry image lists back. 1004 with the album request adds the
        // selection; 1004 with the draw request replaces the old drawings where they stood. 1005
        // from the preview replaces the whole answer with the images the preview returns. A camera
        // shot comes back as RESULT_OK with ImagePicker.REQUEST_CODE_TAKE and is added as one
        // item.
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                saveMyAnswer(images, false);
                // notifyDataSetChanged rebinds the rows, which rebuilds each row's inner adapter
                // from the updated questions list.
                cardQuestionAdapter.notifyDataSetChanged();
            }
            if (data != null && requestCode == REQUEST_CODE_DRAW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                saveMyAnswer(images);
                cardQuestionAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                saveMyAnswer(images, true);
                cardQuestionAdapter.notifyDataSetChanged();
            }
        } else {
            if (resultCode == RESULT_OK) {
                if (requestCode == ImagePicker.REQUEST_CODE_TAKE) {
                    //发送广播通知图片增加了
                    ImagePicker.galleryAddPic(CardQuestionMainActivity.this, imagePicker.getTakeImageFile());
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
                    imageItem.name = imagePicker.getTakeImageFile().getName();
                    imageItem.size = imagePicker.getTakeImageFile().length();
                    ArrayList<ImageItem> selImageList = new ArrayList<>();
                    selImageList.add(imageItem);
                    saveMyAnswer(selImageList, false);
                    cardQuestionAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Writes images into the answer of the question at cur_click_position. With isNeedClear the
     * old list is emptied first, so the passed list becomes the whole answer; otherwise the images
     * are appended. images must not be the same list object as the stored answer, because clearing
     * would empty it too; the row adapter passes its own copy. The question is done exactly when
     * its list ends non-empty, so deleting the last photo sets done back to 0.
     */
    private void saveMyAnswer(ArrayList<ImageItem> images, boolean isNeedClear) {
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
        if (isNeedClear) {
            imageItems.clear();//清除之前的数据-删除照片
        }
        if (images != null && images.size() > 0) {
            imageItems.addAll(images);
        }
        questions.get(cur_click_position).setQues_subjective_json(imageItems);
        if (imageItems.size() > 0) {
            questions.get(cur_click_position).setDone(1);//考试状态 0:未考试 1:已考试
        } else {
            questions.get(cur_click_position).setDone(0);//考试状态 0:未考试 1:已考试
        }
    }

    /**
     * Handles drawing-board results. It removes every picType 4 item and inserts the returned
     * drawings where the first old drawing stood, so photos keep their places. For example,
     * [photo, d1, photo, d2] with two new drawings becomes [photo, photo] after removal and
     * [photo, n1, n2, photo] after the insert. Nothing before the first drawing is removed, so its
     * index stays valid. With no old drawings the new ones go to the end.
     */
    private void saveMyAnswer(ArrayList<ImageItem> images) {
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
        //每次添加，先去除老的笔迹，然后在原第一张笔迹的位置插入新的笔迹
        int firstPosition = findFirstDrawPosition(imageItems);
        if (firstPosition != -1) {
            List<ImageItem> list = getAllDrawList(imageItems);
            if (list.size() > 0) {
                imageItems.removeAll(list);
            }
            imageItems.addAll(firstPosition, images);
        } else {
            imageItems.addAll(images);
        }

        questions.get(cur_click_position).setQues_subjective_json(imageItems);
        if (imageItems.size() > 0) {
            questions.get(cur_click_position).setDone(1);//考试状态 0:未考试 1:已考试
        } else {
            questions.get(cur_click_position).setDone(0);//考试状态 0:未考试 1:已考试
        }
    }

    /**
     * 整理我的答案，压缩图片后提交给服务器
     */
    private void submitMyAnswerToService() {
        // Runs on the UI thread and builds one submit entry per question in list order. Type 4
        // answers become the names returned by getLocalImgName, written with ArrayList.toString:
        // names n1 and n2 give "[n1, n2]", files that no longer exist give "[]", and no images
        // give "". Other types send ques_my_answer, or "" when it is null. Filling files is a side
        // effect that the compression step depends on.
        showSubitDialog("提交中...");
        // Both lists are cleared so that a retry after a failed upload does not send the previous
        // attempt's files again.
        files.clear();
        compressFiles.clear();
        bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
        bankQuestionSubmitServiceBean.setTestId(cardQuestionListBean.getTest_id());
        ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<>();
        for (BankQuestionBean bankQuestionBean : questions) {
            BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();
            bankQuestionSubmitBean.setQuestionId(bankQuestionBean.getQues_id());
            if (bankQuestionBean.getQues_type() == 4) {
                //解答题-提交图片名称
                ArrayList<String> local_paths = new ArrayList<>();
                ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                if (imageItems != null) {
                    for (int i = 0; i < imageItems.size(); i++) {
                        local_paths.add(imageItems.get(i).path);
                    }
                }
                ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
                if (imgAnswerPaths != null) {
                    bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
                } else {
                    bankQuestionSubmitBean.setApplyAnswer("");
                }
            } else {
                bankQuestionSubmitBean.setApplyAnswer(bankQuestionBean.getQues_my_answer() == null ? "" : bankQuestionBean.getQues_my_answer());
            }
            applyList.add(bankQuestionSubmitBean);
        }
        bankQuestionSubmitServiceBean.setApplyList(applyList);
        // Compression runs on the thread pool. The network request starts only when zimRunnable
        // posts message 200 back to handler.
        ThreadPoolManager.getInstance().execute(zimRunnable);//压缩图片后发送答案
    }

    /**
     * 压缩答题图片，完成后发送答案
     */
    private Runnable zimRunnable = new Runnable() {
        @Override
        public void run() {
            // For each original this writes a compressed copy and a copy prefixed with thumbnail_
            // into the compress directory, and adds both to compressFiles. Originals that fail to
            // decode are skipped, so the upload can carry fewer files than the answer strings
            // name. The message is sent only after the loop, so sendAnswer sees the finished list.
            for (File file : files) {
                //把原图压缩放到压缩文件夹里面
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                if (bm != null) {
                    String smallFilePath = Environment.getExternalStorageDirectory() + File.separator + ENV.sdName + File.separator + ENV.compressFileDir + File.separator + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                    ImageUtils.writeToFile(bm, smallFilePath, 50);
                    compressFiles.add(new File(smallFilePath));
                    //制作缩略图
                    Bitmap thumb_bm = ImageUtils.compressImg(bm);
                    String thumbFilePath = Environment.getExternalStorageDirectory() + File.separator + ENV.sdName + File.separator + ENV.compressFileDir + File.separator + "thumbnail_" + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                    ImageUtils.writeToFileAndRelease(thumb_bm, thumbFilePath, 100);
                    compressFiles.add(new File(thumbFilePath));
                }
            }
            handler.sendEmptyMessage(200);
        }
    };

    public void sendAnswer() {
        // Posts the compressed files and the answer bean as JSON in one request, tagged with this
        // activity so onDestroy can cancel it. Success and error both delete the compress
        // directory and hide the progress dialog.
        PostRequest request = OkGo.post(HttpAPI.getInstance().getUpLoad_BankQuestion_Answers())//
                .tag(this)//
                .params("isAppLogon", "true")//
                .addFileParams("files", compressFiles)
                .params("data", GsonUtils.toJson(bankQuestionSubmitServiceBean));
        request.execute(new StringHeadCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                hideSubitDialog();
                Toast.makeText(CardQuestionMainActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                //提交请求成功后,百度统计：
                StatService.onEvent(CardQuestionMainActivity.this, "cardquestion_submit", "随堂测验-提交", 1);

                //删除压缩目录文件
                FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                hideSubitDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String msg = jsonObject.optString("msg", "");
                    // A reply without a status field defaults to 1 and is treated as an ordinary
                    // failure.
                    int code = jsonObject.optInt("status", 1); //0 成功
                    // Status 0 marks the answered questions as submitted and saves them locally.
                    // It then sends a key-42004 packet over the socket and shows the success
                    // dialog, which runnable closes after 1.5 seconds. Status 15 shows a toast
                    // chosen by the account's server type and leaves for the resource screen. Any
                    // other status shows the server's msg, or a generic failure, and keeps the
                    // screen open for another try.
                    if (code == 0) {
                        //保存答案到数据库
                        saveAnswersToDB();
                        //通知老师-学生已经提交完毕
                        Packet packet = new Packet();
                        EventBaseBean eventBaseBean = new EventBaseBean();
                        eventBaseBean.setKey(42004);
                        packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
                        controller.getJsonSocketClient().send(packet);

                        resultOkDialog.show();
                        dialog_icon.setBackgroundResource(R.mipmap.icon_success);
                        dialog_main_title.setText("提交成功");
                        handler.postDelayed(runnable, 1500);
                    } else if (code == 15) {
                        //答题已被取消--跳转到资源首页
                        if (account.getServerType() == 3) {
                            Toast.makeText(getApplicationContext(), "老师已取消答题", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "当前处于未上课状态，请检查当前网络连接", Toast.LENGTH_SHORT).show();
                        }
                        isAnswered = true;
                        finishAndJumpToResource();
                    } else {
                        Toast.makeText(CardQuestionMainActivity.this, TextUtils.isEmpty(msg) ? "提交失败" : msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Reached when the reply cannot be parsed as JSON or an error is thrown in the
                    // success path; only a generic failure toast is shown.
                    hideWhorlViewDialog();
                    Toast.makeText(CardQuestionMainActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Created as a field while the activity is built, so the message handling here, the timer
     * ticks and runnable run on the main thread. Message 200 is the compression-finished signal.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    //发送答案
                    sendAnswer();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Acts only while the success dialog is still showing. After onDestroy has dismissed it and
     * set it to null, the delayed post does nothing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //自动关闭Dialog
            if (resultOkDialog != null && resultOkDialog.isShowing()) {
                resultOkDialog.dismiss();
                //完成答题
                finishAnswerQuestions();
            }

        }
    };

    /**
     * 获取图片的本地名称
     */
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        // Returns null for a null or empty path list. Otherwise it returns the names of the paths
        // whose files exist, dropping missing files without notice. Each existing file is also
        // added to files, so every returned name has an original queued for compression.
        if (local_paths == null || local_paths.size() == 0) {
            return null;
        } else {
            ArrayList<String> result = new ArrayList<>();
            for (int i = 0; i < local_paths.size(); i++) {
                File itemFile = new File(local_paths.get(i));
                if (itemFile.exists()) {
                    files.add(itemFile);
                    result.add(FileUtils.decodeNameByMD5(itemFile.getAbsolutePath()));
                }
            }
            return result;
        }
    }

    /**
     * Returns false for a missing or empty list and stops at the first unanswered question. It
     * returns true only when every question reports done.
     */
    private boolean isAllDone() {
        boolean result = false;
        if (questions != null && questions.size() != 0) {
            for (BankQuestionBean bankQuestionBean : questions) {
                if (!bankQuestionBean.isDone()) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 保存自己答题到数据库-记得保存已提交
     */
    private void saveAnswersToDB() {
        // Only answered questions get submit set to 1. The whole card is then serialized back into
        // ques_cotent and the row is updated, so a later initData on this resource reads these
        // answers and flags.
        for (BankQuestionBean bankQuestionBean : questions) {
            //提交服务器成功-保存数据库，同时当前试卷修改为已提交
            if (bankQuestionBean.isDone()) {
                bankQuestionBean.setSubmit(1);//答题提交到服务器 0未提交 1已提交
            }
        }
        cardQuestionListBean.setQuestionList(questions);
        tResourceSummary.setQues_cotent(GsonUtils.toJson(cardQuestionListBean));
        resourceSummaryService.updateRescource(tResourceSummary);
    }

    /**
     * 本地已有文件则直接显示，否则下载PDF文件
     */
    private void downPdfFile(String file_url, String fileName) {
        // An existing file with the derived name is shown without downloading. The download is
        // tagged with this activity, so onDestroy cancels it. A failure shows card_bank_file, the
        // same view used when there is no URL.
        String fileDir = ENV.cardQuestionFiles.getAbsolutePath();
        File pdfFile = new File(fileDir, fileName);
        if (pdfFile.exists()) {
            displayFromUri(Uri.fromFile(pdfFile));
        } else {
            OkGo.get(file_url)
                    .tag(this)
                    .execute(new FileCallback(fileDir, fileName) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            card_bank_file.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(File file, Call call, Response response) {
                            displayFromUri(Uri.fromFile(file));
                        }

                        @Override
                        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                        }
                    });
        }
    }

    private void displayFromUri(Uri uri) {
        // Opens at pageNumber, so reloading a document keeps the page last reported by
        // onPageChanged.
        pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(CardQuestionMainActivity.this)
                .enableAnnotationRendering(true)
                .onLoad(CardQuestionMainActivity.this)
                .load();
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
    }

    /**
     * 跳转到资源首页并关闭答题卡
     */
    private void finishAndJumpToResource() {
        // Opens the resource screen with isclassjump set to true, then finishes this one. Callers
        // set isAnswered first, so the onPause triggered by the switch does not bring this task
        // back to the front.
        Intent intent = new Intent(this, ClassResourceMainActivity.class);
        intent.putExtra("isclassjump", true);
        startActivity(intent);
        finish();
    }

    //提交完成后的界面处理
    private void finishAnswerQuestions() {
        //隐藏完成按钮
        card_answer_layout.setVisibility(View.GONE);
        next_layout.setVisibility(View.GONE);
        // If the socket client reports that it needs no reconnect, the answer card is hidden and
        // the student waits on the answering layout for a later broadcast. Otherwise the screen
        // leaves at once. isSubmit is set after either branch, so disconnect broadcasts from now
        // on close the screen.
        if (!Controller.getInstance(getApplicationContext()).getJsonSocketClient().isNeedConn()) {
            card_answering_layout.setVisibility(View.VISIBLE);
        } else {
            //未连接状态--直接跳转
            isAnswered = true;
            finishAndJumpToResource();
        }
        isSubmit = true;//已经提交完毕
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works only once isAnswered is true, and then also opens the resource screen before
        // the default handling. Home is consumed by returning true. Other keys go to the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //物理返回按钮--处于答题状态的时候屏蔽掉
                if (isAnswered) {
                    finishAndJumpToResource();
                    return super.onKeyDown(keyCode, event);
                } else {

                    return true;
                }
            case KeyEvent.KEYCODE_HOME:
                //点击Home按钮--屏蔽
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // While answering, any pause brings this task to the front again. This is why every
        // planned exit or launch of another screen sets isAnswered first.
        if (!isAnswered) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            //答题中切回前台
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
        super.onPause();
    }

    /**
     * 是点击 Home键、任务列表键
     * 后台运行的时候会调用这个
     */
    @Override
    protected void onUserLeaveHint() {
        // While answering, this schedules an RTC alarm at the current time whose PendingIntent
        // relaunches this activity. It also sets isHomeBack, so initData does not rebuild the
        // session if it runs again.
        if (!isAnswered) {
            isHomeBack = true;
            Intent intent = new Intent(this, CardQuestionMainActivity.class);
            AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis(), PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Uses two row types: option grids for single-choice, multiple-choice and judge questions, and
     * image grids with photo and draw buttons for type 4. Every bind builds a fresh inner adapter
     * from the current question data, so notifyDataSetChanged on this adapter is enough to show
     * new answers.
     */
    class CardQuestionAdapter extends BaseAdapter {
        private Context context;
        private SingleAdapter singleAdapter;
        private MulitAdapter mulitAdapter;
        private ImagePickerAdapter imagePickerAdapter;
        /**
         * Option icons are picked by option index, so a single- or multiple-choice question can
         * have at most six options and a judge question at most two.
         */
        private int[] s_clickIcons = new int[]{R.drawable.com_s_a_selector, R.drawable.com_s_b_selector, R.drawable.com_s_c_selector, R.drawable.com_s_d_selector, R.drawable.com_s_e_selector, R.drawable.com_s_f_selector};
        private int[] m_clickIcons = new int[]{R.drawable.com_m_a_selector, R.drawable.com_m_b_selector, R.drawable.com_m_c_selector, R.drawable.com_m_d_selector, R.drawable.com_m_e_selector, R.drawable.com_m_f_selector};
        private int[] j_clickIcons = new int[]{R.drawable.com_j_r_selector1, R.drawable.com_j_w_selector1};

        public CardQuestionAdapter(Context context) {
            this.context = context;
            // Configures the shared ImagePicker instance and sets the activity's imagePicker
            // field, which the camera result and picker code rely on later.
            initImagePicker();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 4 maps to view type 1; every other type uses the option layout.
            return questions.get(position).getQues_type() == 4 ? 1 : 0;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The first switch inflates or reuses the holder for the row type, and the second
            // binds the data. The holder not used for this row stays null.
            int type = getItemViewType(position);
            ViewHolderSMJ holderSMJ = null;
            ViewHolderSB holderSB = null;
            switch (type) {
                case 0:
                    if (convertView == null) {
                        holderSMJ = new ViewHolderSMJ();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_choose_item, null);
                        holderSMJ.ques_title = (TextView) convertView.findViewById(R.id.ques_title);
                        holderSMJ.ques_choose_gridview = (CustomGridView) convertView.findViewById(R.id.ques_choose_gridview);
                        convertView.setTag(holderSMJ);
                    } else {
                        holderSMJ = (ViewHolderSMJ) convertView.getTag();
                    }
                    break;
                case 1:
                    if (convertView == null) {
                        holderSB = new ViewHolderSB();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_sb_item, null);
                        holderSB.ques_title = (TextView) convertView.findViewById(R.id.ques_title);
                        holderSB.ques_sb_gridview = (CustomGridView) convertView.findViewById(R.id.ques_sb_gridview);
                        holderSB.add_data_tv = (TextView) convertView.findViewById(R.id.add_data_tv);
                        holderSB.add_data_ll = (LinearLayout) convertView.findViewById(R.id.add_data_ll);
                        holderSB.add_photo = (Button) convertView.findViewById(R.id.add_photo);
                        holderSB.add_draw = (Button) convertView.findViewById(R.id.add_draw);
                        holderSB.add_data_tv.setVisibility(View.VISIBLE);
                        holderSB.add_data_ll.setVisibility(View.VISIBLE);
                        convertView.setTag(holderSB);
                    } else {
                        holderSB = (ViewHolderSB) convertView.getTag();
                    }
                    break;
            }
            switch (type) {
                case 0:
                    // With scores on, the third row of a multiple-choice question worth 5 reads
                    // "3.多选题 ( 5分 )".
                    holderSMJ.ques_title.setText(((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type(), questions.get(position).getScore())));
                    if (questions.get(position).getQues_type() == 2) {
                        //多选
                        int itemCount = questions.get(position).getChoose_item_list().size();
                        ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, questions.get(position).getChoose_item_list().get(i).getQuestionItem(), m_clickIcons[i], questions.get(position).getChoose_item_list().get(i).isSelect());
                            choose_items.add(i, baseChooseBean);
                        }
                        // mulitAdapter and singleAdapter hold only the most recently bound row's
                        // adapter; each grid keeps its own adapter.
                        mulitAdapter = new MulitAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(mulitAdapter);
                    } else if (questions.get(position).getQues_type() == 1) {
                        //单选
                        int itemCount = questions.get(position).getChoose_item_list().size();
                        ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, questions.get(position).getChoose_item_list().get(i).getQuestionItem(), s_clickIcons[i], questions.get(position).getChoose_item_list().get(i).isSelect());
                            choose_items.add(i, baseChooseBean);
                        }
                        singleAdapter = new SingleAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);
                    } else {
                        //判断
                        int itemCount = questions.get(position).getChoose_item_list().size();
                        ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, questions.get(position).getChoose_item_list().get(i).getQuestionItem(), j_clickIcons[i], questions.get(position).getChoose_item_list().get(i).isSelect());
                            choose_items.add(i, baseChooseBean);
                        }
                        singleAdapter = new SingleAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);
                    }
                    break;
                case 1:
                    holderSB.ques_title.setText(((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type(), questions.get(position).getScore())));
                    ArrayList<ImageItem> selImageList = new ArrayList<>();
                    ArrayList<ImageItem> localImgs = questions.get(position).getQues_subjective_json();
                    if (localImgs != null && localImgs.size() > 0) {
                        //把上次保存的答案放到集合里面
                        selImageList.addAll(localImgs);
                    }
                    // selImageList is a new list holding the saved items. The image adapter edits
                    // this copy, and saveMyAnswer copies it back into the question.
                    imagePickerAdapter = new ImagePickerAdapter(CardQuestionMainActivity.this, maxImgCount, selImageList, position);
                    holderSB.ques_sb_gridview.setAdapter(imagePickerAdapter);
                    // Photos (picType 1) and drawings (picType 4) are counted separately. Each
                    // button dims to half opacity once its count reaches 3, and the hint text
                    // changes once anything is attached.
                    final int numImage = getImageListByType(selImageList, 1).size();
                    final int numDraw = getImageListByType(selImageList, 4).size();
                    holderSB.add_photo.setAlpha(numImage < 3 ? 1.0f : 0.5f);
                    holderSB.add_draw.setAlpha(numDraw < 3 ? 1.0f : 0.5f);
                    holderSB.add_data_tv.setText(numImage == 0 && numDraw == 0 ? R.string.tip_click_as_answer : R.string.tip_click_continue_add);
                    holderSB.add_photo.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // The question index is recorded before the picker opens, so the
                            // result is stored on this row's question.
                            cur_click_position = position;
                            toSelectPhoto(numImage);
                        }
                    });
                    holderSB.add_draw.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            cur_click_position = position;
                            if (numDraw >= maxDrawCount) {
                                Toast.makeText(CardQuestionMainActivity.this, R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
                            } else {
                                //新增一张画
                                toDrawPhoto(imagePickerAdapter.getClickPosition(), true);
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }

        /**
         * 获取问题类型字符串表达，还有判断是否有分数---如果有分数，显示分数
         *
         * @param type
         * @param score
         */
        private String getQuesTypeString(int type, String score) {
            // An unknown type leaves the label empty. With scores on, type 1 with score "2" gives
            // "单选题 ( 2分 )".
            String result = "";
            switch (type) {
                case 1:
                    result = "单选题";
                    break;
                case 2:
                    result = "多选题";
                    break;
                case 3:
                    result = "判断题";
                    break;
                case 4:
                    result = "解答题";
                    break;
            }
            if (isHasScore) {
                result = result + " ( " + score + "分 )";
            }
            return result;
        }

        private void initImagePicker() {
            // Allows multi-select with the camera shown and no cropping, up to maxImgCount images.
            // toSelectPhoto later lowers the limit to the slots still free.
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
            imagePicker.setShowCamera(true);  //显示拍照按钮
            imagePicker.setMultiMode(true);              //是否多选
            imagePicker.setCrop(false);        //允许裁剪（单选才有效）
            imagePicker.setSaveRectangle(true); //是否按矩形区域保存
            imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
        }

        class ViewHolderSMJ {
            private CustomGridView ques_choose_gridview;
            private TextView ques_title;
        }

        class ViewHolderSB {
            private CustomGridView ques_sb_gridview;
            private LinearLayout add_data_ll;
            private TextView ques_title, add_data_tv;
            private Button add_photo, add_draw;
        }

        /**
         * Gives checkboxes radio-button behaviour: checking one option clears the others, and
         * unchecking the selected one leaves none. The answer is the selected option's 1-based
         * value, so picking the third gives "3". Having no selection stores an empty answer with
         * done set to 0.
         */
        class SingleAdapter extends BaseAdapter {
            private ArrayList<BaseChooseBean> choose_items;
            private int cur_ques_position = -1;

            public SingleAdapter(ArrayList<BaseChooseBean> choose_items, int position) {
                this.choose_items = choose_items;
                this.cur_ques_position = position;
            }

            @Override
            public int getCount() {
                return choose_items.size();
            }

            @Override
            public Object getItem(int i) {
                return choose_items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                // The listener is removed before setChecked, so restoring state on a recycled view
                // does not fire the old listener and rewrite the answer.
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            for (int i = 0; i < choose_items.size(); i++) {
                                if (position != i) {
                                    choose_items.get(i).setSelect(false);
                                } else {
                                    choose_items.get(i).setSelect(true);
                                }
                            }
                        } else {
                            choose_items.get(position).setSelect(false);
                        }
                        //当有选中项目的时候
                        if (getSelectBeanValue() != -1) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer("" + getSelectBeanValue());
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        } else {
                            questions.get(cur_ques_position).setDone(0);
                            questions.get(cur_ques_position).setQues_my_answer("");
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        }
                        // Redraws the options so the checkboxes that were cleared show their new
                        // state.
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            /**
             * Returns the first selected value, or -1 when nothing is selected.
             */
            public int getSelectBeanValue() {
                for (BaseChooseBean bean :
                        choose_items) {
                    if (bean.isSelect()) {
                        return bean.getValue();
                    }
                }
                return -1;
            }

            private class ViewHolder {
                CheckBox select_item;
            }
        }

        /**
         * Each checkbox toggles only its own option. The stored answer lists every selected value.
         */
        class MulitAdapter extends BaseAdapter {
            private ArrayList<BaseChooseBean> choose_items;
            private int cur_ques_position = -1;

            public MulitAdapter(ArrayList<BaseChooseBean> choose_items, int position) {
                this.choose_items = choose_items;
                this.cur_ques_position = position;
            }

            @Override
            public int getCount() {
                return choose_items.size();
            }

            @Override
            public Object getItem(int i) {
                return choose_items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        choose_items.get(position).setSelect(b);
                        //当有选中项目的时候
                        if (!TextUtils.isEmpty(getSelectBeanValue())) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer("" + getSelectBeanValue());
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        } else {
                            questions.get(cur_ques_position).setDone(0);
                            questions.get(cur_ques_position).setQues_my_answer("");
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        }
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            /**
             * Joins the selected values in option order with commas and drops the trailing comma:
             * options 1 and 3 give "1,3", and no selection gives an empty string.
             */
            String getSelectBeanValue() {
                StringBuilder sb = new StringBuilder();
                for (BaseChooseBean bean :
                        choose_items) {
                    if (bean.isSelect()) {
                        sb.append(bean.getValue() + ",");
                    }
                }
                return sb.toString().length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : sb.toString();
            }

            private class ViewHolder {
                CheckBox select_item;
            }
        }

        /**
         * Shows one question's attached images. current_position is the owning question's index.
         * clickPosition is the last tapped image, which the drawing board uses as its layer.
         */
        class ImagePickerAdapter extends BaseAdapter {
            private ArrayList<ImageItem> mData;
            private int maxImgCount;
            private Context mContext;
            private int current_position = -1;
            private int clickPosition = 0;//点击图片或者编辑图片位置

            ImagePickerAdapter(Context context, int maxImgCount, ArrayList<ImageItem> data, int position) {
                this.mContext = context;
                this.maxImgCount = maxImgCount;
                this.current_position = position;
                setImages(data);
            }

            void setImages(ArrayList<ImageItem> data) {
                this.mData = data;
                notifyDataSetChanged();
            }

            ArrayList<ImageItem> getImages() {
                return mData;
            }

            public int getClickPosition() {
                return clickPosition;
            }

            public void setClickPosition(int clickPosition) {
                this.clickPosition = clickPosition;
            }

            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public Object getItem(int position) {
                return mData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                SelectPicViewHolder selectPicViewHolder;
                if (convertView == null) {
                    selectPicViewHolder = new SelectPicViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.screenshot_sbques_list_item_image, null);
                    selectPicViewHolder.iv_frame = (ImageView) convertView.findViewById(R.id.iv_frame);
                    selectPicViewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                    selectPicViewHolder.mask_rl = (RelativeLayout) convertView.findViewById(R.id.mask_rl);
                    selectPicViewHolder.del_btn = (Button) convertView.findViewById(R.id.del_btn);
                    selectPicViewHolder.btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
                    selectPicViewHolder.mask_view_all = convertView.findViewById(R.id.mask_view_all);
                    convertView.setTag(selectPicViewHolder);
                } else {
                    selectPicViewHolder = (SelectPicViewHolder) convertView.getTag();
                }
                final ImageItem item = mData.get(position);
                // Drawings (picType 4) get the edit badge and overlay; photos hide them.
                if (item.getPicType() == 4) {
                    selectPicViewHolder.btn_edit.setVisibility(View.VISIBLE);
                    selectPicViewHolder.mask_view_all.setVisibility(View.VISIBLE);
                } else {
                    selectPicViewHolder.btn_edit.setVisibility(View.GONE);
                    selectPicViewHolder.mask_view_all.setVisibility(View.GONE);
                }
                selectPicViewHolder.mask_rl.setVisibility(View.VISIBLE);
                imagePicker.getImageLoader().displayImage((Activity) mContext, item.path, selectPicViewHolder.iv_img, 0, 0);
                selectPicViewHolder.iv_frame.setVisibility(View.VISIBLE);
                //删除图片的事件监听
                selectPicViewHolder.del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting first removes the drawing's saved data, keyed by test id and
                        // question id. It then drops the item from this adapter's copy and writes
                        // the copy back with saveMyAnswer(…, true), which replaces the question's
                        // whole list and updates its done flag.
                        cur_click_position = current_position;
                        deleteDrawDataFromDatabase(item, test_id, questions.get(cur_click_position).getQues_id());//删除画本地数据
                        //进行删除
                        mData.remove(item);
                        cardQuestionAdapter.notifyDataSetChanged();//先刷新外层列表-再刷新图片列表
                        notifyDataSetChanged();
                        //同步保存到题目数据
                        saveMyAnswer(getImages(), true);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a drawing reopens it on the drawing board at its layer. Tapping
                        // a photo opens the preview with the full image list, and the list the
                        // preview returns replaces the answer. isAnswered is set first so the
                        // pause does not pull this screen back.
                        cur_click_position = current_position;
                        clickPosition = position;//画板当前图层
                        if (item.getPicType() == 4) {
                            toDrawPhoto(clickPosition, false);
                        } else {
                            isAnswered = true;
                            Intent intentPreview = new Intent(context, ImagePreviewDelActivity.class);
                            intentPreview.putExtra("extra_image_items", getImages());
                            intentPreview.putExtra("selected_image_position", position);
                            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);//预览图片
                        }
                    }
                });
                return convertView;
            }

            class SelectPicViewHolder {
                private ImageView iv_frame;
                private ImageView iv_img;
                private RelativeLayout mask_rl;
                private Button del_btn;
                private ImageView btn_edit;
                private View mask_view_all;
            }
        }
    }

    //解答题选择相册和拍照
    private void toSelectPhoto(int numImage) {
        //相册拍照
        if (numImage < maxImgCount) {
            // The picker limit is lowered to the free slots: with one photo already attached the
            // user may pick two more. This changes the shared picker instance until the next call.
            // isAnswered is set so onPause lets the picker come to the front.
            isAnswered = true;
            Intent intent = new Intent(this, ImageGridActivity.class);
            imagePicker.setSelectLimit(maxImgCount - numImage);//选择总数剩余
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else {
            Toast.makeText(this, R.string.tip_limit_image, Toast.LENGTH_SHORT).show();
        }
    }

    //解答题选择画图
    private void toDrawPhoto(int clickPosition, boolean isAdd) {
        // Passes the test id, the question id and the page to open. onActivityResult sets
        // isAnswered back to false when the board returns.
        isAnswered = true;
        Intent intent = new Intent(this, DrawingBoardMainActivity.class);
        intent.putExtra("test_id", test_id);//test_id是恢复一个页面的图片唯一标示的值
        intent.putExtra("ques_id", questions.get(cur_click_position).getQues_id());
        intent.putExtra("currentPage", getCurrentPage(clickPosition, isAdd));
        intent.putExtra("isAdd", isAdd);
        startActivityForResult(intent, REQUEST_CODE_DRAW);
    }

    private int getCurrentPage(int clickPosition, boolean isAdd) {
        // For a new drawing the page is the number of existing drawings, so two drawings give page
        // 2. For an edit, the page comes from findPositionByItem for the tapped item, using the
        // test and question ids.
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
        if (isAdd) {
            //新增：页码为已有笔迹数
            List<ImageItem> list = getAllDrawList(imageItems);
            return list.size();
        } else {
            ImageItem item = imageItems.get(clickPosition);
            int currentPage =  findPositionByItem(item, test_id, questions.get(cur_click_position).getQues_id());
            return currentPage;
        }

    }

    @Override
    protected int findFirstDrawPosition(ArrayList<ImageItem> selImageList) {
        // Returns the index of the first picType 4 item, or -1 for a null or empty list or a list
        // with no drawings.
        if (selImageList != null && selImageList.size() > 0) {
            for (int i = 0; i < selImageList.size(); i++) {
                if (selImageList.get(i).getPicType() == 4) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 获取所有画笔元素
     *
     * @param selImageList
     * @return
     */
    @Override
    protected List<ImageItem> getAllDrawList(ArrayList<ImageItem> selImageList) {
        // Collects drawings in list order. Null or empty input gives an empty list rather than
        // null, so callers can read size directly.
        List<ImageItem> list = new ArrayList<>();
        if (selImageList != null && selImageList.size() > 0) {
            for (int i = 0; i < selImageList.size(); i++) {
                if (selImageList.get(i).getPicType() == 4) {
                    list.add(selImageList.get(i));
                }
            }
        }
        return list;
    }

    //获取指定类别
    protected List<ImageItem> getImageListByType(ArrayList<ImageItem> selImageList, int picType) {
        // Same filter as getAllDrawList with a chosen picType. getView uses it to count photos (1)
        // and drawings (4).
        List<ImageItem> list = new ArrayList<>();
        if (selImageList != null && selImageList.size() > 0) {
            for (int i = 0; i < selImageList.size(); i++) {
                if (selImageList.get(i).getPicType() == picType) {
                    list.add(selImageList.get(i));
                }
            }
        }
        return list;
    }

    /**
     * 删除老的笔迹记录
     */
    private void deleteDrawTrace() {
        // Does nothing when no event bean was loaded.
        if (bankQuestionEventBean != null)
            drawBoardInfoService.deleteFromDBbyTestId(bankQuestionEventBean.getTest_id(), account.getUserId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tagged PDF download and upload, resets the pad state, unregisters the
        // receiver and stops a running timer. The dialogs are dismissed and set to null;
        // runnable's null check relies on resultOkDialog being cleared here.
        OkGo.getInstance().cancelTag(this);
        ENV.padCurrentState = 40000;
        mLocalBroadcastManager.unregisterReceiver(cardques_receiver);
        if (countRunable != null) {
            releaseTimeTask();
        }
        OkGo.getInstance().cancelTag(this);//退出，取消网络请求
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
        if (resultOkDialog != null) {
            if (resultOkDialog.isShowing()) {
                resultOkDialog.dismiss();
            }
            resultOkDialog = null;
        }
    }
}
