/*
 * Shows one subjective question as an image and lets the student answer it with up to three
 * photos, picked or taken with the camera, and up to three drawing-board pages, then compresses
 * and uploads them. On init, the event bean from the intent selects a summary record in the
 * database. The first question in its JSON supplies the image, and an optional timer counts down
 * or up once a second. Answer items live in selImageList: the adapter shows it, onActivityResult
 * and delBeanCallback edit it, and showOrHideTakePhotoButton recounts it after each change.
 * Submitting builds the request bean and gathers the existing files, compresses them on a worker
 * thread, then posts message 200 so sendAnswer uploads them. Local broadcasts can stop, cancel,
 * retime or close the screen, and isAnswered decides whether leaving the screen is allowed.
 */
package cn.com.melvonex.ebook.module.screenshotquestions;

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
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.bean.ScreenShotQuestionListBean;
import cn.com.melvonex.ebook.bean.ScreenShotTime;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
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
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * Overrides the base hooks loadViewLayout, findViewById, setListener and init, and receives item
 * taps and delete callbacks from ImagePickerAdapter for the answer grid.
 */
public class SBQuestionActivity extends BaseBankSBQuestionActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener{
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int IMAGE_ITEM_EDIT = -2;

    /**
     * Permission request code checked in onRequestPermissionsResult; when the grant succeeds the
     * picker opens the camera, whose result returns with ImagePicker.REQUEST_CODE_TAKE.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 2;
    /**
     * Request codes matched in onActivityResult to tell gallery selection, preview-and-delete and
     * drawing-board results apart.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int REQUEST_CODE_DRAW = 102;
    /**
     * Set by onUserLeaveHint when the screen is left unanswered; while it is true, initData skips
     * parsing the question, loading its image and starting the timer.
     */
    private boolean isHomeBack = false;
    /**
     * count_type 1 counts count_time down and 2 counts it up, one step per one-second tick; -1 in
     * both fields means no timer is running.
     */
    private int count_time = -1, count_type = -1;
    private RelativeLayout question_layout;
    private LinearLayout answering_layout;
    private TextView screen_shot_title, screen_shot_time;
    private LinearLayout screen_shot_submit_layout;
    private ProgressWheel pw_view;
    private PhotoView image_show_photoview;
    private RecyclerView photo_show_recyclerview;
    private BroadcastReceiver sbq_receiver;
    private RelativeLayout web_main_rel, web_list_rel;
    private ImagePicker imagePicker;
    private Button select_photo, select_draw, select_voice, select_video, add_photo, add_draw, add_voice, add_video;
    private View select_divider_2, select_divider_3, add_divider_2, add_divider_3;
    private ArrayList<ImageItem> selImageList;
    private ImagePickerAdapter adapter;
    /**
     * While isAnswered is false, onPause pulls the task back to the front, onUserLeaveHint
     * schedules a relaunch and the back key is swallowed. It is set true before every deliberate
     * exit and before opening the picker, preview or board, and onActivityResult sets it false
     * again. isSubmit is set by finishAnswerQuestion, and the socket-loss broadcasts act only once
     * it is true.
     */
    private boolean isAnswered = false, isSubmit = false;
    private TextView show_tv;
    private TResourceSummary tResourceSummary;
    private ScreenShotQuestionListBean screenShotQuestionListBean;
    private BankQuestionBean screenShotQuestionBean;
    private Dialog submitDialog;
    private BankQuestionEventBean bankQuestionEventBean;
    private Runnable countRunable;
    private Account account;
    /**
     * Original answer files that exist on disk, filled by getLocalImgName as a side effect during
     * submission.
     */
    private ArrayList<File> files;
    /**
     * Files actually uploaded: two per original that decodes, a compressed copy and a thumbnail,
     * filled by ZimThread.
     */
    private ArrayList<File> compressFiles;
    private BankQuestionSubmitServiceBean bankQuestionSubmitServiceBean;
    private Dialog resultDialog, nonetDialog;
    private ImageView dialog_icon = null;
    private TextView dialog_main_title = null;
    private LinearLayout dialog_fail_layout;
    private Button dialog_submit, dialog_cancel;

    /**
     * Caps checked before opening the picker or a new board page; the add buttons are only dimmed
     * at the cap, not disabled.
     */
    private int maxImgCount = 3;//设置最大选择图片数目
    private int maxDrawCount = 3;

    /**
     * Recounted from selImageList by showOrHideTakePhotoButton after every change, never updated
     * incrementally.
     */
    private int numImage=0,numDraw=0;
    /**
     * test_id comes from the event bean and ques_id from the first question; both go to the
     * drawing board and to the drawing-data lookups.
     */
    private  String  test_id="";
    private  String ques_id="";
    /**
     * Index of the last tapped grid item, read by getCurrentPage when an existing drawing is
     * reopened.
     */
    private  int clickPosition=0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.screenshot_ques_sbques_activity);
    }

    @Override
    protected void findViewById() {
        question_layout = (RelativeLayout) findViewById(R.id.question_layout);
        answering_layout = (LinearLayout) findViewById(R.id.answering_layout);
        screen_shot_title = (TextView) findViewById(R.id.screen_shot_title);
        screen_shot_time = (TextView) findViewById(R.id.screen_shot_time);
        screen_shot_submit_layout = (LinearLayout) findViewById(R.id.screen_shot_submit_layout);
        pw_view = (ProgressWheel) findViewById(R.id.pw_view);
        image_show_photoview = (PhotoView) findViewById(R.id.image_show_photoview);
        photo_show_recyclerview = (RecyclerView) findViewById(R.id.photo_show_recyclerview);
        web_main_rel = (RelativeLayout) findViewById(R.id.web_main_rel);
        web_list_rel = (RelativeLayout) findViewById(R.id.web_list_rel);
        select_photo = (Button) findViewById(R.id.select_photo);
        select_draw = (Button) findViewById(R.id.select_draw);
        select_voice = (Button) findViewById(R.id.select_voice);
        select_video = (Button) findViewById(R.id.select_video);
        add_photo = (Button) findViewById(R.id.add_photo);
        add_draw = (Button) findViewById(R.id.add_draw);
        add_voice = (Button) findViewById(R.id.add_voice);
        add_video = (Button) findViewById(R.id.add_video);
        select_divider_2 = findViewById(R.id.select_divider_2);
        select_divider_3 = findViewById(R.id.select_divider_3);
        add_divider_2 = findViewById(R.id.add_divider_2);
        add_divider_3 = findViewById(R.id.add_divider_3);
        show_tv = (TextView) findViewById(R.id.show_tv);
        // Voice and video entries and their dividers are hidden in both the initial bar and the
        // add bar, so only photo and drawing remain.
        select_voice.setVisibility(View.GONE);
        select_video.setVisibility(View.GONE);
        select_divider_2.setVisibility(View.GONE);
        select_divider_3.setVisibility(View.GONE);
        add_voice.setVisibility(View.GONE);
        add_video.setVisibility(View.GONE);
        add_divider_2.setVisibility(View.GONE);
        add_divider_3.setVisibility(View.GONE);
        show_tv.setText("点击下方照片/画板作为答案");


    }

    @Override
    protected void setListener() {
        // Submitting needs at least one answer item. The confirmation dialog is built on the first
        // click and reused afterwards, so its buttons are wired only once.
        screen_shot_submit_layout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (selImageList == null || selImageList.size() == 0) {
                    Toast.makeText(SBQuestionActivity.this, "请先选择要上传的图片", Toast.LENGTH_SHORT).show();
                } else {
                    if(submitDialog==null) {
                        submitDialog = new Dialog(SBQuestionActivity.this, R.style.dialog);
                        View view_custom = getLayoutInflater().inflate(R.layout.screenshot_submit_dialog, null);
                        // Not cancelable, so only its two buttons close it.
                        submitDialog.setCancelable(false);
                        submitDialog.setContentView(view_custom);
                        submitDialog.show();
                        Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
                        Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
                        dialog_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Network is checked when the user confirms, not when the dialog
                                // opens; offline, the no-network dialog built in initDialog is
                                // shown instead.
                                if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                                    submitDialog.dismiss();
                                    submitMyAnswerToService();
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
                    }else {
                        submitDialog.show();
                    }


                }
            }
        });

        // Both photo buttons, the one in the empty-state bar and the one in the list bar, share
        // toSelectPhoto and its limit check.
        select_photo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                toSelectPhoto();
            }
        });
        add_photo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                toSelectPhoto();
            }
        });
        // Both drawing buttons open the board for a new page (isAdd true), which is limited by
        // maxDrawCount.
        select_draw.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
               toDrawPhoto(true);
            }
        });
        add_draw.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                toDrawPhoto(true);
            }
        });

}

    /**
     * isAdd true starts a new page and is refused once numDraw reaches maxDrawCount; false reopens
     * the clicked drawing and is never refused. isAnswered is set first so that onPause does not
     * pull this task back over the board.
     */
    private  void  toDrawPhoto(boolean isAdd){
        if ((numDraw>=maxDrawCount)&&isAdd) {
            Toast.makeText(SBQuestionActivity.this, R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
        }else {
            isAnswered = true;
            Intent intent = new Intent(SBQuestionActivity.this, DrawingBoardMainActivity.class);
            intent.putExtra("test_id",test_id);
            intent.putExtra("ques_id",ques_id);
            // For a new page this is numDraw, so with two drawings already present the board
            // receives page 2. For an edit it is the page found for the clicked item.
            intent.putExtra("currentPage",getCurrentPage(clickPosition,isAdd));
            intent.putExtra("isAdd",isAdd);
            startActivityForResult(intent,REQUEST_CODE_DRAW);
        }
    }


    /**
     * Lowers the picker's limit to the remaining room. With one photo and a cap of 3, the gallery
     * lets the user choose two more. This overrides the limit set in initImagePicker.
     */
    private  void  toSelectPhoto(){
        if (numImage<maxImgCount) {
            isAnswered = true;
            ImagePicker.getInstance().setSelectLimit(maxImgCount - numImage);
            Intent intent = new Intent(SBQuestionActivity.this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else {
            Toast.makeText(SBQuestionActivity.this, R.string.tip_limit_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * position must index selImageList when isAdd is false; it is ignored when adding.
     */
    private int getCurrentPage(int position,boolean isAdd){
        if (isAdd) {
            return numDraw;
        }else {
            return   findPositionByItem(selImageList.get(position),test_id,ques_id);
        }
    }
    @Override
    protected void init() {
        screen_shot_title.setText("解答题");
        // initAdapter must follow initData because the adapter wraps selImageList, which initData
        // creates; before that the field is null.
        initReceiver();
        initData();
        initImagePicker();
        initWidget();
        initAdapter();
        initDialog();
    }

    private void initWidget() {
        // Answer thumbnails are laid out six per row.
        photo_show_recyclerview.setLayoutManager(new GridLayoutManager(this, 6));
        photo_show_recyclerview.setHasFixedSize(true);
    }

    /**
     * A new intent delivered to this instance only closes an open submit confirmation; the
     * question, timer and answer list stay as they are.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }

    /**
     * If the intent is null or its event bean is missing, tResourceSummary stays null and the
     * screen finishes after a toast. With a null intent both toasts appear.
     */
    private void initData() {
        account = AccountUtils.getInstance().getLoginAccount();
        files = new ArrayList<>();
        compressFiles = new ArrayList<>();
        selImageList = new ArrayList<>();
        if (getIntent() != null) {
            bankQuestionEventBean = (BankQuestionEventBean) getIntent().getSerializableExtra("bankQuestionEventBean");
            if (bankQuestionEventBean!= null) {
                test_id=bankQuestionEventBean.getTest_id();
                // The summary record is looked up by the logged-in user's id and the event's
                // token, so it must already be in the database.
                tResourceSummary = resourceSummaryService.queryFromDBbyToken(account.getUserId(), bankQuestionEventBean.getToken());
            }
        } else {
            Toast.makeText(SBQuestionActivity.this, "主观题获取失败,intent空", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (tResourceSummary == null) {
            Toast.makeText(SBQuestionActivity.this, "主观题获取失败,数据库未查到", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The same state field is set back to 40000 in onDestroy, on socket loss after
            // submitting, and from the no-network dialog.
            ENV.padCurrentState = 42001;
            if (!isHomeBack) {
                // The record's stored question JSON is parsed, and only the first question in its
                // list is used, so the list must not be empty.
                screenShotQuestionListBean = GsonUtils.jsonToBean(tResourceSummary.getQues_cotent(), ScreenShotQuestionListBean.class);
                screenShotQuestionBean = screenShotQuestionListBean.getQuestionList().get(0);
                ques_id=screenShotQuestionBean.getQues_id();
                pw_view.setVisibility(View.VISIBLE);
                // The image load is retried once with the same URL if it fails; after a second
                // failure only the progress wheel is hidden.
                if (!TextUtils.isEmpty(screenShotQuestionBean.getQues_content()))
                    GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            GlideLoader.loadUrl(screenShotQuestionBean.getQues_content(), image_show_photoview, R.mipmap.com_defaut_748_420, new RequestListener() {
                                @Override
                                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                    pw_view.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // The bitmap is set directly, and returning false leaves
                                    // Glide's own handling of the target in place.
                                    image_show_photoview.setImageBitmap((Bitmap) resource);
                                    pw_view.setVisibility(View.GONE);
                                    return false;
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            image_show_photoview.setImageBitmap((Bitmap) resource);
                            pw_view.setVisibility(View.GONE);
                            return false;
                        }
                    });
                // Timer settings come from the event bean. initTimeTask reads only the count type
                // and time, not the key.
                ScreenShotTime screenShotTime = new ScreenShotTime();
                screenShotTime.setKey(42009);
                screenShotTime.setQues_count_type(bankQuestionEventBean.getQues_count_type());
                screenShotTime.setQues_count_time(bankQuestionEventBean.getQues_count_time());
                initTimeTask(screenShotTime);

            }
        }
    }

    /**
     * Type 0 hides the timer. Type 1 counts down from the given time and type 2 counts up from it.
     * Any other type shows the view but leaves count_type at -1, so the first tick takes the
     * time-up branch.
     */
    private void initTimeTask(ScreenShotTime screenShotTime) {
        if (screenShotTime.getQues_count_type() == 0) {
            screen_shot_time.setVisibility(View.GONE);
        } else {
            screen_shot_time.setVisibility(View.VISIBLE);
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
                    // Trace for a countdown from 3: the ticks show 2, 1 and 0. At 0 no further
                    // tick is posted, and answering ends one second after 0 is first shown. A
                    // count-up reposts forever until released.
                    if (count_type == 1) {
                        count_time--;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#FFB653"));
                    } else if (count_type == 2) {
                        count_time++;
                        screen_shot_time.setText(DateUtils.getCountTime(count_time));
                        screen_shot_time.setTextColor(Color.parseColor("#888888"));
                    }
                    if ((count_type == 1 && count_time > 0) || (count_type == 2)) {
                        handler.postDelayed(this, 1000);
                    } else {
                        releaseTimeTask();
                        // The handler is created with the main looper when the activity is
                        // constructed, so this already runs on the UI thread and runOnUiThread
                        // executes it at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isAnswered = true;
                                Toast.makeText(SBQuestionActivity.this, "答题时间到，停止答题!", Toast.LENGTH_SHORT).show();
                                finishAndJumpToResource();
                            }
                        });
                    }
                }
            };
            handler.postDelayed(countRunable, 1000);
        }
    }

    /**
     * Removing pending callbacks stops the next tick. Resetting the fields to -1 makes a re-init
     * via the count-type broadcast start from a clean state.
     */
    private void releaseTimeTask() {
        handler.removeCallbacks(countRunable);
        countRunable = null;
        count_time = -1;
        count_type = -1;
    }

    /**
     * Shared by the timer ticks, the delayed success runnable and message 200 from ZimThread. The
     * upload is skipped if the activity was destroyed while compression ran.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if (!isDestroyed()) {
                        sendAnswer();
                    }
                    break;
            }
        }
    };

    /**
     * Registered with the local broadcast manager here and unregistered in onDestroy. Each exiting
     * branch sets isAnswered first so that onPause does not pull the task forward while leaving.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.stopanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.cancelanswerquestion");
        filter.addAction("cn.com.melvonex.ebook.updatecounttype");
        filter.addAction("cn.com.melvonex.ebook.padstatussynclose");
        filter.addAction("cn.com.melvonex.ebook.completeanswer");
        filter.addAction("cn.com.melvonex.ebook.socketdisconncation");
        filter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        sbq_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.com.melvonex.ebook.stopanswerquestion")) {
                    isAnswered = true;
                    Toast.makeText(SBQuestionActivity.this, "停止答题", Toast.LENGTH_SHORT).show();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.cancelanswerquestion")) {
                    isAnswered = true;
                    Toast.makeText(SBQuestionActivity.this, "取消答题", Toast.LENGTH_SHORT).show();
                    // Cancelling also deletes the stored drawing data for this test, while a plain
                    // stop keeps it.
                    deleteDrawTrace();
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.updatecounttype")) {
                    ScreenShotTime screenShotTime = (ScreenShotTime) intent.getSerializableExtra("screenShotTime");
                    // The old tick is released before the new settings start; otherwise two
                    // runnables would tick the same counter.
                    releaseTimeTask();
                    initTimeTask(screenShotTime);
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.padstatussynclose")) {
                    isAnswered = true;
                    finish();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.completeanswer")) {
                    isAnswered = true;
                    finishAndJumpToResource();
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.socketdisconncation")) {
                    // Socket loss matters only after a submit; before that the broadcast is
                    // ignored.
                    if (isSubmit) {
                        isAnswered = true;
                        ENV.padCurrentState = 40000;
                        finishAnswerQuestion();
                    }
                } else if (intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {
                    if (isSubmit) {
                        isAnswered = true;
                        ENV.padCurrentState = 40000;
                        finishAnswerQuestion();
                    }
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(sbq_receiver, filter);
    }


    /**
     * ImagePicker is a singleton, so these settings, and the limit later changed by toSelectPhoto,
     * are shared with any other screen using it.
     */
    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setMultiMode(true);
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    private void initAdapter() {
        // The adapter is given selImageList itself, and later setImages calls pass the same list
        // back.
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        photo_show_recyclerview.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // A grant value of 0 is PackageManager.PERMISSION_GRANTED.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                imagePicker.takePicture(this, ImagePicker.REQUEST_CODE_TAKE);
            } else {
                Toast.makeText(getApplicationContext(), "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Drawings (picType 4) reopen the board on the clicked page. Other items open the
     * preview-delete screen on the whole list, which returns the edited list with
     * RESULT_CODE_BACK.
     */
    @Override
    public void onItemClick(View view, final int position) {
        clickPosition=position;
        if (selImageList.get(position).getPicType()==4) {
            toDrawPhoto(false);
        }else {
            isAnswered = true;
            Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);  //如果是预览，回调的时候做特殊处理
        }
    }

    /**
     * For a drawing, its stored board data is deleted before the item leaves the list; the counts
     * and panels are then recomputed.
     */
    @Override
    public void delBeanCallback(ImageItem bean, int position) {
        if (bean.getPicType()==4) {
            deleteDrawDataFromDatabase(bean,test_id,ques_id);
        }
        selImageList.remove(bean);
        adapter.notifyDataSetChanged();
        showOrHideTakePhotoButton();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning screen, including a cancelled one, restores the lock that keeps the
        // student on this screen.
        isAnswered = false;
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
            // The board returns the full set of drawings, which replaces the old ones. Trace: [P,
            // D1, P, D2] with result [E1, E2, E3] gives first position 1, removal leaves [P, P],
            // and insertion gives [P, E1, E2, E3, P]. The position is taken before removal, and
            // nothing ahead of the first drawing is removed, so the index stays valid.
            if (data != null && requestCode == REQUEST_CODE_DRAW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // drawings replace the old ones at the position of the first drawing
                int firstPosition=findFirstDrawPosition();
                if (firstPosition!=-1) {
                    List<ImageItem>list=getAllDrawList();
                    if (list.size()>0){
                        selImageList.removeAll(list);
                    }
                    selImageList.addAll(firstPosition,images);
                }else {
                    selImageList.addAll(images);
                }
                adapter.setImages(selImageList);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            // The preview returns the complete remaining list, so it replaces selImageList instead
            // of being merged.
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                selImageList.clear();
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
        }else if (resultCode == RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) { //发送广播通知图片增加了
            ImagePicker.galleryAddPic(this, imagePicker.getTakeImageFile());
            // Camera items are built here without setting a picture type.
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imageItem.name = imagePicker.getTakeImageFile().getName();
            imageItem.size = imagePicker.getTakeImageFile().length();
            selImageList.add(imageItem);
            adapter.setImages(selImageList);
        }
        // Runs for every result, so counts and panels match the list even when nothing changed.
        adapter.notifyDataSetChanged();
        showOrHideTakePhotoButton();
    }
    /**
     * Returns the index of the first drawing item, or -1 when the list holds none.
     */
    private  int  findFirstDrawPosition(){
        for (int i = 0; i <selImageList.size() ; i++) {
            if (selImageList.get(i).getPicType()==4)  {
                return  i;
            }
        }
        return  -1;
    }

      /**
       * Collects every drawing item in list order; removeAll in onActivityResult relies on these
       * being the same objects held in selImageList.
       */
      private  List<ImageItem>getAllDrawList(){
        List<ImageItem> list=new ArrayList<>();
          for (int i = 0; i < selImageList.size(); i++) {
              if (selImageList.get(i).getPicType()==4) {
                  list.add(selImageList.get(i));
              }
          }
          return  list;
      }

    /**
     * Items with picType 4 count as drawings and those with 1 as photos; any other type counts
     * toward neither. Example: three photos and one drawing dim add_photo to 0.5 and leave
     * add_draw at 1. An empty list shows the main panel and hides the grid.
     */
    private void showOrHideTakePhotoButton() {
        numDraw=0;
        numImage=0;
        if (selImageList != null && selImageList.size() > 0) {
            for (ImageItem imageItem:selImageList) {
                if (imageItem.getPicType()==4) {
                          numDraw++;
                }else   if (imageItem.getPicType()==1) {
                    numImage++;
                }
            }
            web_main_rel.setVisibility(View.GONE);
            web_list_rel.setVisibility(View.VISIBLE);
            add_photo.setAlpha(numImage >=maxImgCount ? 0.5f : 1f);
            add_draw.setAlpha(numDraw>=maxDrawCount?0.5f:1f);
            photo_show_recyclerview.setVisibility(View.VISIBLE);
        } else {
            web_main_rel.setVisibility(View.VISIBLE);
            web_list_rel.setVisibility(View.GONE);
            photo_show_recyclerview.setVisibility(View.GONE);
        }
    }

    /**
     * getLocalImgName fills files as a side effect and must run before ZimThread starts, which
     * reads that list. The answer list is also stored in the question bean so that saveMyAnswer
     * persists it after a successful upload.
     */
    private void submitMyAnswerToService() {
        showSubitDialog("提交中...");
        files.clear();
        compressFiles.clear();
        bankQuestionSubmitServiceBean = new BankQuestionSubmitServiceBean();
        bankQuestionSubmitServiceBean.setTestId(screenShotQuestionListBean.getTest_id());
        ArrayList<BankQuestionSubmitBean> applyList = new ArrayList<>();
        BankQuestionSubmitBean bankQuestionSubmitBean = new BankQuestionSubmitBean();

        screenShotQuestionBean.setQues_subjective_json(selImageList);
        ArrayList<String> local_paths = new ArrayList<>();
        for (int i = 0; i < selImageList.size(); i++) {
            local_paths.add(selImageList.get(i).path);
        }
        screenShotQuestionListBean.getQuestionList().set(0, screenShotQuestionBean);
        bankQuestionSubmitBean.setQuestionId(screenShotQuestionBean.getQues_id());
        ArrayList<String> imgAnswerPaths = getLocalImgName(local_paths);
        if (imgAnswerPaths != null) {
            // The names are sent as ArrayList.toString, for example "[name1, name2]". Paths
            // missing on disk are left out of both the names and the files, and an empty answer
            // list sends "".
            bankQuestionSubmitBean.setApplyAnswer(imgAnswerPaths.toString());
        } else {
            bankQuestionSubmitBean.setApplyAnswer("");
        }
        applyList.add(bankQuestionSubmitBean);
        bankQuestionSubmitServiceBean.setApplyList(applyList);
        ZimThread zimThread = new ZimThread();
        zimThread.start();

    }

    /**
     * For each original: a width-compressed copy written at quality 50, then a thumbnail made from
     * that bitmap written at quality 100 with a "thumbnail_" prefix. Both are named by
     * FileUtils.decodeNameByMD5 of the original path, which is the same name sent in the answer.
     * An original that fails to decode adds no files but keeps its name in the answer.
     */
    class ZimThread extends Thread {
        @Override
        public void run() {
            for (File file : files) {
                Bitmap bm = ImageUtils.compressWithWidth(file.getAbsolutePath());
                if (bm != null) {
                    String smallFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.compressFileDir + "/" + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                    ImageUtils.writeToFile(bm, smallFilePath, 50);
                    compressFiles.add(new File(smallFilePath));

                    Bitmap thumb_bm = ImageUtils.compressImg(bm);
                    String thumbFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.compressFileDir + "/" + "thumbnail_" + FileUtils.decodeNameByMD5(file.getAbsolutePath());
                    ImageUtils.writeToFileAndRelease(thumb_bm, thumbFilePath, 100);
                    compressFiles.add(new File(thumbFilePath));
                }
            }
            // The upload is handed back to the handler (message 200) so that sendAnswer and its
            // dialogs run on the thread that owns the handler; a screen destroyed meanwhile
            // uploads nothing.
            handler.sendEmptyMessage(200);
        }
    }

    /**
     * Posts a multipart request with the logon flag, the compressed files and the answer JSON. It
     * is tagged with this activity so that onDestroy can cancel it. Both outcomes delete the
     * compressed-file directory.
     */
    public void sendAnswer() {
        Log.e("sendAnswer", bankQuestionSubmitServiceBean.toString());
        OkGo.<String>post(HttpAPI.getInstance().getUpLoad_BankQuestion_Answers())
                .tag(this)
                .params("isAppLogon", "true", new boolean[0])
                .addFileParams("files", compressFiles)
                .params("data", GsonUtils.toJson(bankQuestionSubmitServiceBean), new boolean[0])
                .execute(new StringHeadCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);//删除压缩文件
                        hideSubitDialog();
                        showUpLoadFail();
                    }


                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        FileUtils.deleteFileByDirectory(AppApplication.appApplication, ENV.compressFile);
                        hideSubitDialog();
                        try {
                            // A missing status defaults to 1 and is treated as a failure. Status 0
                            // saves the answer locally, sends a socket packet with key 42002 and
                            // shows success. Status 15 leaves the screen with a message chosen by
                            // server type.
                            int code = new JSONObject(s).optInt("status", 1);
                            if (code == 0) {
                                saveMyAnswer();
                                Packet packet = new Packet();
                                EventBaseBean eventBaseBean = new EventBaseBean();
                                eventBaseBean.setKey(42002);
                                packet.stringPacketWithHeader(GsonUtils.toJson(eventBaseBean));
                                controller.getJsonSocketClient().send(packet);
                                showUpLoadSuccess();
                            } else if (code == 15) {
                                if (account.getServerType() == 3) {
                                    Toast.makeText(getApplicationContext(), "老师已取消答题", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "当前处于未上课状态，请检查当前网络连接", Toast.LENGTH_SHORT).show();
                                }
                                isAnswered = true;
                                finishAndJumpToResource();
                            } else {
                                showUpLoadFail();
                            }
                        } catch (Exception e) {
                            Toast.makeText(SBQuestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Returns null for a null or empty list and a list of hashed names otherwise; that list can be
     * empty when no path exists on disk.
     */
    private ArrayList<String> getLocalImgName(ArrayList<String> local_paths) {
        ArrayList<String> result = null;
        if (local_paths != null && local_paths.size() != 0) {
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
     * Marks the first question as submitted and writes the whole list, including the answer items
     * set during submission, back into the summary record.
     */
    private void saveMyAnswer() {
        screenShotQuestionBean.setSubmit(1);
        tResourceSummary.setQues_cotent(GsonUtils.toJson(screenShotQuestionListBean));
        resourceSummaryService.updateRescource(tResourceSummary);
    }

    /**
     * Posted 1.5 seconds after a success; it proceeds only if the result dialog is still showing,
     * so the screen cannot move on twice.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (resultDialog != null && resultDialog.isShowing()) {
                resultDialog.dismiss();
                finishAnswerQuestion();
            }
        }
    };

    /**
     * Reuses the single result dialog built in initDialog, switching its icon and title and hiding
     * the retry row.
     */
    private void showUpLoadSuccess() {
        StatService.onEvent(this,"screenshotquestion_submit", "截屏提问-提交", 1);
        resultDialog.show();
        dialog_icon.setBackgroundResource(R.mipmap.icon_success);
        dialog_main_title.setText("提交成功");
        dialog_fail_layout.setVisibility(View.GONE);
        handler.postDelayed(runnable, 1500);
    }

    /**
     * Retry repeats the submit flow with the same empty-list and network checks. The listeners are
     * reassigned on each failure, replacing the earlier ones.
     */
    private void showUpLoadFail() {
        resultDialog.show();
        dialog_icon.setBackgroundResource(R.mipmap.icon_failure);
        dialog_main_title.setText("提交失败");
        dialog_fail_layout.setVisibility(View.VISIBLE);
        dialog_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selImageList == null || selImageList.size() == 0) {
                    Toast.makeText(SBQuestionActivity.this, "请先选择要上传的图片", Toast.LENGTH_SHORT).show();
                } else {
                    if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                        resultDialog.dismiss();
                        submitMyAnswerToService();
                    } else {
                        resultDialog.dismiss();
                        nonetDialog.show();
                    }
                }
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });
    }

    /**
     * Each dialog is built once. The result dialog's views are cached in fields so that
     * showUpLoadSuccess and showUpLoadFail can restyle them.
     */
    public void initDialog() {
        if (resultDialog == null) {
            resultDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.screenshot_result_dialog, null);
            resultDialog.setCancelable(false);
            resultDialog.setContentView(view_custom);
            dialog_icon = (ImageView) view_custom.findViewById(R.id.dialog_icon);
            dialog_main_title = (TextView) view_custom.findViewById(R.id.dialog_main_title);
            dialog_fail_layout = (LinearLayout) view_custom.findViewById(R.id.dialog_fail_layout);
            dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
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
                    // Going back without network resets the state and returns to the main screen;
                    // isAnswered is set so the pause does not pull this task forward.
                    isAnswered = true;
                    ENV.padCurrentState = 40000;
                    nonetDialog.dismiss();
                    startActivity(new Intent(SBQuestionActivity.this, MainActivity.class));
                    finish();
                }
            });
        }

    }

    private void finishAndJumpToResource() {
        Intent intent = new Intent(SBQuestionActivity.this, ClassResourceMainActivity.class);
        // The resource screen receives isclassjump set to true.
        intent.putExtra("isclassjump", true);
        startActivity(intent);
        finish();
    }

    /**
     * Hides the question and submit button. When the socket client's isNeedConn() is false the
     * answering layout stays shown here; otherwise the screen exits. isSubmit is set in both
     * cases.
     */
    private void finishAnswerQuestion() {
        question_layout.setVisibility(View.GONE);
        screen_shot_submit_layout.setVisibility(View.GONE);
        if (!Controller.getInstance(getApplicationContext()).getJsonSocketClient().isNeedConn()) {
            answering_layout.setVisibility(View.VISIBLE);
        } else {
            isAnswered = true;
            finishAndJumpToResource();
        }
        isSubmit = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtnFlag = true;
        // Home is consumed with no action. Back leaves only when isAnswered is true; otherwise it
        // is consumed and returns true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                break;
            case KeyEvent.KEYCODE_BACK:
                if (isAnswered) {
                    finishAndJumpToResource();
                    rtnFlag = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                rtnFlag = super.onKeyDown(keyCode, event);
                break;
        }
        return rtnFlag;
    }

    @Override
    protected void onPause() {
        // While unanswered, any pause moves this task back to the front through ActivityManager.
        if (!isAnswered) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag keeps upload callbacks from reaching dialogs that are about to be
        // released. Open dialogs are dismissed before their references are cleared.
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        ENV.padCurrentState = 40000;
        if (countRunable != null) {
            releaseTimeTask();
        }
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
        // Unregistered here because initReceiver registered it once during init.
        mLocalBroadcastManager.unregisterReceiver(sbq_receiver);
    }

    @Override
    protected void onUserLeaveHint() {
        // While unanswered, an RTC alarm set to the current time fires a PendingIntent that
        // reopens this activity at once. RTC does not wake a sleeping device.
        if (!isAnswered) {
            isHomeBack = true;
            Intent intent = new Intent(this, SBQuestionActivity.class);
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis(),
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Removes the stored drawing data for this test and user; nothing happens when no event bean
     * was received.
     */
    private void deleteDrawTrace() {
        if (bankQuestionEventBean!= null) {
            drawBoardInfoService.deleteFromDBbyTestId(bankQuestionEventBean.getTest_id(),account.getUserId());
        }

    }


}
