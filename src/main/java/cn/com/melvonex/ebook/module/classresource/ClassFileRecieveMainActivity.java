/*
 * Receives a course file sent by the teacher. init reads courseId from the intent and fetches its
 * TResourceSummary, and downLoadFile then fetches the file named in that summary on a background
 * thread while showing progress. On success the summary is stored through the subject and resource
 * services and a result panel appears. Its button either sends a completion packet on the socket
 * and opens ClassResourceMainActivity, or retries the download. The isDownOk flag controls the
 * back key and whether pausing or leaving pulls the page back to the front. A local broadcast can
 * close the page at any time and cancels requests tagged downClassFile.
 */
package cn.com.melvonex.ebook.module.classresource;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.EventBaseBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.ProgressListener;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TResourceSummary;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.socket.Packet;

import com.lzy.okgo.OkGo;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/*教师课件接收页面*/
public class ClassFileRecieveMainActivity extends BaseActivity {
    private RelativeLayout file_rev_progress_layout;//文件传输，进度条
    private TextView receiving_text_progress;//进度条的进度
    private ProgressBar receiving_progress;//进度条
    private ImageView receiving_icon;

    private LinearLayout receiving_state_layout;
    private ImageView receiving_state_icon;
    private TextView receiving_state_text;
    private Button receiving_state_btn;

    private BroadcastReceiver classFileRecieve_Receiver;

    private String courseId;//接收的课件id
    private TResourceSummary classResourceBean;

    /**
     * False while a download may be in progress, and it starts false, so the page holds the
     * foreground from launch. It is set true when the fetch fails, when the download fails, when a
     * stop broadcast arrives, or when the finish button is pressed.
     */
    private boolean isDownOk = false;
    /**
     * fileName comes from the download URL and prefix is the extension of the resource name;
     * together they form the saved file name, which onDestroy rebuilds to delete an unfinished
     * file.
     */
    private String fileName, prefix;
    private Account account;
    private Thread downThread;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.classresource_file_recieve_main_activity);
    }

    @Override
    protected void findViewById() {
        file_rev_progress_layout = (RelativeLayout) findViewById(R.id.file_rev_progress_layout);
        receiving_text_progress = (TextView) findViewById(R.id.receiving_text_progress);
        receiving_progress = (ProgressBar) findViewById(R.id.receiving_progress);
        receiving_state_layout = (LinearLayout) findViewById(R.id.receiving_state_layout);
        receiving_icon = (ImageView) findViewById(R.id.receiving_icon);
        receiving_state_icon = (ImageView) findViewById(R.id.receiving_state_icon);
        receiving_state_text = (TextView) findViewById(R.id.receiving_state_text);
        receiving_state_btn = (Button) findViewById(R.id.receiving_state_btn);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        // Read up front because the download success path stamps this account's user id on the
        // stored resource.
        account = AccountUtils.getInstance().getLoginAccount();
        // Registered before the fetch, so a stop or socket-failure broadcast that arrives during
        // the fetch still closes the page.
        initReceiver();//初始化接收管道

        //根据courseId获取资源信息TResourceSummary
        courseId = getIntent().getStringExtra("courseId");
        if (TextUtils.isEmpty(courseId)) {
            // isDownOk is set before finish so that onPause does not move the closing task back to
            // the front.
            isDownOk = true;
            Toast.makeText(this, "获取教师资源失败!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The course id is sent as the resourceId query parameter; every failure path below
            // closes the page the same way.
            OkGo.<TResourceSummary>get(HttpAPI.getInstance().getGet_ClassRescourceFile()).params("resourceId", courseId).execute(new JsonCallback<TResourceSummary>(TResourceSummary.class) {
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    isDownOk = true;
                    Toast.makeText(ClassFileRecieveMainActivity.this, "获取教师资源失败!", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onSuccess(TResourceSummary tResourceSummary, Call call, Response response) {
                    // getQues_cotent holds the file URL passed to downLoadFile, so a summary
                    // without it is treated like a failed fetch.
                    if ((tResourceSummary == null) || (TextUtils.isEmpty(tResourceSummary.getQues_cotent()))) {
                        isDownOk = true;
                        Toast.makeText(ClassFileRecieveMainActivity.this, "获取教师资源失败!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        classResourceBean = tResourceSummary;
                        //开始下载
                        downLoadFile(tResourceSummary.getQues_cotent());
                    }
                }
            });
        }
    }

    private void initReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("cn.com.melvonex.ebook.classresfilereviecestop");
        myIntentFilter.addAction("cn.com.melvonex.ebook.socketconnectfailed");
        myIntentFilter.addAction("cn.com.melvonex.ebook.pcSocketConnectFailed");
        classFileRecieve_Receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All three registered actions lead to the same shutdown: allow leaving, cancel
                // requests tagged downClassFile, and close the page.
                if (intent.getAction().equals("cn.com.melvonex.ebook.classresfilereviecestop") || intent.getAction().equals("cn.com.melvonex.ebook.socketconnectfailed") || intent.getAction().equals("cn.com.melvonex.ebook.pcSocketConnectFailed")) {
                    isDownOk = true;
                    OkGo.getInstance().cancelTag("downClassFile");
                    finish();
                }
            }
        };//接收关闭接收页面的信号
        // Registered on the local broadcast manager, so only in-app broadcasts reach it; onDestroy
        // unregisters it.
        mLocalBroadcastManager.registerReceiver(classFileRecieve_Receiver, myIntentFilter);
    }


    private void downLoadFile(final String fileUrl) {
        fileName = FileUtils.generate(fileUrl);
        prefix = FileUtils.getPrefix(classResourceBean.getQues_name());
        //显示 下载进度layout
        file_rev_progress_layout.setVisibility(View.VISIBLE);
        // The progress panel is shown and the result panel hidden, so a retry from the failure
        // panel goes back to the progress view.
        receiving_state_layout.setVisibility(View.GONE);
        GlideLoader.loadGifImage(R.drawable.classresource_file_receiving, receiving_icon);


        // The download runs on its own thread, and each callback hands its view updates to OkGo's
        // delivery handler.
        downThread = new Thread() {
            @Override
            public void run() {
                FileUtils.fileDown(ENV.classResourceFiles.getAbsolutePath(), fileName + "." + prefix, fileUrl, new ProgressListener() {
                    @Override
                    public void downloadProgress(long finalSum, long total, final float progress, long networkSpeed) {
                        // 注意要在主线程中更新ui
                        OkGo.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                // Reset on each progress tick, so a retry after a failure holds
                                // the foreground again.
                                isDownOk = false;
                                // Progress is a fraction. For example, 0.12345 gives
                                // Math.round(1234.5) = 1235, and 1235/100 is shown as 12.35%,
                                // while the bar gets the whole percent 12.
                                receiving_text_progress.setText(((float) Math.round(progress * 10000)) * 1.0f / 100 + "%");
                                receiving_progress.setMax(100);
                                receiving_progress.setProgress((int) (progress * 100));
                            }
                        });
                    }

                    @Override
                    public void Success(File file) {
                        //插入课程、资源
                        subjectService.insertSubjectIfNotExsit(classResourceBean.getSubject_type(), classResourceBean.getSubject_name());
                        // The type code comes from the resource name's extension, not the URL.
                        // These inserts run on the download thread; only the panel update is
                        // posted.
                        int ques_type = getFileType(prefix);
                        classResourceBean.setUser_id(account.getUserId());
                        classResourceBean.setQuestion_type(ques_type);
                        resourceSummaryService.insertRescource(classResourceBean);

                        OkGo.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                // isDownOk stays false after success until the finish button is
                                // pressed, so the page keeps holding the foreground while the
                                // result is shown.
                                showSuccessOrFail(true);
                            }
                        });
                    }

                    @Override
                    public void Fail() {
                        OkGo.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                isDownOk = true;
                                showSuccessOrFail(false);
                            }
                        });
                    }
                });
            }
        };
        downThread.start();
    }

    /**
     * Replaces the progress panel with the result panel and sets the button listener again on each
     * call, so the button acts on the latest outcome.
     */
    public void showSuccessOrFail(final boolean isSuccess) {// 显示成功与失败
        file_rev_progress_layout.setVisibility(View.GONE);
        receiving_state_layout.setVisibility(View.VISIBLE);
        if (isSuccess) {
            receiving_state_icon.setBackgroundResource(R.mipmap.classresource_file_successful);
            receiving_state_text.setText("接收成功");
            receiving_state_btn.setText("完成");
            receiving_state_btn.setBackgroundResource(R.drawable.com_btn_ok_selector2);
        } else {
            receiving_state_icon.setBackgroundResource(R.mipmap.classresource_file_failure);
            receiving_state_text.setText("糟糕了，接收失败！");
            receiving_state_btn.setText("再试一次");
            receiving_state_btn.setBackgroundResource(R.drawable.com_btn_ok_selector2);
        }
        receiving_state_btn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (isSuccess) {//完成
                    isDownOk = true;
                    //发送完成接收信令
                    EventBaseBean compleRev = new EventBaseBean();
                    // The completion message is an EventBaseBean with key 404, turned into JSON
                    // and wrapped in a Packet with a header before it is sent on the JSON socket
                    // client.
                    compleRev.setKey(404);
                    Packet packet = new Packet();
                    packet.stringPacketWithHeader(GsonUtils.toJson(compleRev));
                    controller.getJsonSocketClient().send(packet);

                    startActivity(new Intent(ClassFileRecieveMainActivity.this, ClassResourceMainActivity.class));
                    finish();
                } else {
                    //重试下载
                    downLoadFile(classResourceBean.getQues_cotent());
                }
            }
        });
    }

    /**
     * Maps an extension to a type code: jpg/png/gif/bmp 30, mp3/wav/amr/mp4/mkv 31, ppt/pptx 32,
     * doc/docx 33, pdf 34, txt 35, xls/xlsx 36, and anything else -1. Matching is exact and
     * case-sensitive, so "JPG" gives -1.
     */
    public int getFileType(String prefix) {
        int ques_type = -1;
        if ("jpg".equals(prefix)
                || "png".equals(prefix)
                || "gif".equals(prefix)
                || "bmp".equals(prefix)) {
            //pictures
            ques_type = 30;
        } else if ("mp3".equals(prefix)
                || "wav".equals(prefix)
                || "amr".equals(prefix)
                || "mp4".equals(prefix)
                || "mkv".equals(prefix)) {
            //audio and video
            ques_type = 31;
        } else if ("ppt".equals(prefix)
                || "pptx".equals(prefix)) {
            ques_type = 32;
        } else if ("doc".equals(prefix)
                || "docx".equals(prefix)) {
            ques_type = 33;
        } else if ("pdf".equals(prefix)) {
            ques_type = 34;
        } else if ("txt".equals(prefix)) {
            ques_type = 35;
        } else if ("xls".equals(prefix)
                || "xlsx".equals(prefix)) {
            ques_type = 36;
        }
        return ques_type;
    }

    /*
    *回退键：下载结束后回到课件列表页面，下载中屏蔽；
    * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true, meaning handled, while a download is in progress, so it does nothing.
        // Once isDownOk is true, back starts the course list activity and returns false, leaving
        // the key unhandled.
        boolean onKeyUp = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isDownOk) {
                    onKeyUp = false;
                    startActivity(new Intent(ClassFileRecieveMainActivity.this, ClassResourceMainActivity.class));
                }
                break;
            // Home returns true without calling super.
            case KeyEvent.KEYCODE_HOME:
                break;
            default:
                onKeyUp = super.onKeyDown(keyCode, event);
                break;
        }
        return onKeyUp;
    }

    /*
    * 下载中保持在前台
    * */
    @Override
    protected void onPause() {
        // While a download is in progress, every pause moves this task straight back to the front.
        if (!isDownOk) {
            //最近任务列表中把当前任务设置为最顶层任务
            ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            mActivityManager.moveTaskToFront(getTaskId(), 0);
        }
        super.onPause();
    }

    @Override
    protected void onUserLeaveHint() {
        if (!isDownOk) {
            // Leaving the page while a download is in progress schedules this activity to relaunch
            // at the current time through AlarmManager.
            Intent intent = new Intent(this, ClassFileRecieveMainActivity.class);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC, System.currentTimeMillis(), pi);
        }
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出页面时中断下载并删除未下载完的文件
        try {
            // Only a thread that is still running is interrupted, and then the target file, which
            // may be partial, is deleted. A completed download is kept.
            if ((downThread != null) && (downThread.isAlive())) {
                downThread.interrupt();
                File downedTempFile = new File(ENV.classResourceFiles.getAbsolutePath(), fileName + "." + prefix);
                if (downedTempFile.exists()) {
                    downedTempFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Matches the registration in initReceiver.
        mLocalBroadcastManager.unregisterReceiver(classFileRecieve_Receiver);
    }

}
