/*
 * Downloads an APK update in a started service, shows its progress in a notification, and opens
 * the installer when it finishes. Callers use the static start method, which packs the file name
 * and URL into the intent extras. onStartCommand reads those extras, deletes any earlier file at
 * the target path and starts an OkGo FileCallback download. The callbacks share isDown and
 * mOldProgress with onStartCommand: isDown blocks a second download while one runs, and
 * mOldProgress limits how often the notification is redrawn. Both finishing callbacks clear the
 * notifications and stop the service.
 */
package cn.com.melvonex.ebook.common.appupdateutil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.config.ENV;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description : APP更新下载专用服务.
 */
public class AppUpdateService extends Service {

    private String apkName;                     /* apk名称 */
    private String mDownloadUrl;                /* 文件下载地址 */
    private NotificationManager mNotificationManager;/* 通知栏,以便通知用户更新文件已下载和下载失败 */
    private Notification mNotification;         /* 通知栏实例对象,同上*/
    private int mOldProgress = 0;               /* 下载进度,初始值为0,控制是否单位进度刷新,以后下载进度超过此进度才更新 */
    private String TAG = "AppUpdateService";
    private Boolean isDown = false; /* 是否正在下载 */

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through startService, as in start below.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent nothing is read or downloaded, and the base class result is returned.
        if (intent != null) {
            // These extras are read before the isDown check, so a repeated start still replaces
            // apkName even when it only gets the "already downloading" toast.
            apkName = intent.getStringExtra("apk_name");
            mDownloadUrl = intent.getStringExtra("download_url");
            Log.e(TAG, apkName + "," + mDownloadUrl);
            //获取系统通知通道
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The same directory is rebuilt in getContentIntent, so the two paths must stay
            // identical or the installer will open a missing file.
            String path = Environment.getExternalStorageDirectory() + File.separator + ENV.sdName;
            if (!isDown) {
                File file = new File(path, apkName);
                // Any leftover file with the same name is removed so the download writes a fresh
                // copy.
                if (file.exists()) {
                    file.delete();
                }
                OkGo.get(mDownloadUrl)// 请求方式和请求url
                        .tag(this)
                        .execute(new FileCallback(path, apkName) {
                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                                // Resetting to 0 restarts the throttle in downloadProgress;
                                // notifyUser(0) posts the notification with no progress bar.
                                mOldProgress = 0;
                                notifyUser(0);
                                isDown = true;
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                Toast.makeText(getBaseContext(), "下载失败", Toast.LENGTH_SHORT).show();
                                // The flag is cleared before stopping, so a later start may begin
                                // a new download.
                                isDown = false;
                                cancel();    /* 下载失败 */
                                stopSelf();
                            }

                            @Override
                            public void onSuccess(File file, Call call, Response response) {
                                Toast.makeText(getBaseContext(), "下载成功", Toast.LENGTH_SHORT).show();
                                isDown = false;
                                stopSelf();
                                cancel();    /* 下载完成 */
                                try {
                                    // Launches the install screen directly on success, without
                                    // waiting for the user to tap the notification.
                                    getContentIntent().send();
                                } catch (PendingIntent.CanceledException e) {
                                    Log.e(TAG, "install intent canceled", e);
                                }
                            }

                            @Override
                            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                                // progress is a fraction from 0 to 1; the cast truncates, so 0.457
                                // becomes 45.
                                int deal_progress = (int) (100 * progress);
                                //如果进度与上次发布的进度有超过指定值,则更新
                                if (mOldProgress == 0 || (mOldProgress > 0 && (deal_progress - mOldProgress) > 2) || deal_progress == 100) {
                                    mOldProgress = deal_progress;
                                    notifyUser(deal_progress);
                                }
                            }
                        });
            } else {
                Toast.makeText(getBaseContext(), "正在下载更新", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each call builds a new notification and posts it under the same id, replacing the previous
     * one.
     */
    private void notifyUser(int progress) {
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this);
        notifyBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.app_name));

        //进度在1到100之间时显示进度条,否则不显示
        if (progress > 0 && progress <= 100) {
            // Determinate bar out of 100.
            notifyBuilder.setProgress(100, progress, false);
        } else {
            // Max 0 hides the bar, which is used for progress 0 (the starting state).
            notifyBuilder.setProgress(0, 0, false);
        }
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setWhen(System.currentTimeMillis());

        PendingIntent pendingIntent;
        if (progress >= 100) {      /* 下载完成后点击安装 */
            pendingIntent = getContentIntent();
        } else {                    /* 下载过程中点击无效 */
            // An empty intent, so tapping during the download opens nothing useful.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notifyBuilder.setContentIntent(pendingIntent);
        mNotification = notifyBuilder.build();
        // The fixed id 0 makes every progress update overwrite one notification.
        mNotificationManager.notify(0, mNotification);
    }

    /**
     * 取消通知
     */
    private void cancel() {
        // cancelAll removes every notification this app has posted, not only the download one.
        mNotificationManager.cancelAll();
    }

    /**
     * 安装apk
     */
    private PendingIntent getContentIntent() {
        File saveFile = new File(Environment.getExternalStorageDirectory() + File.separator + ENV.sdName, apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type makes ACTION_VIEW open the package installer for the saved file.
        intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from a service context, not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * 开启服务供外部使用
     *
     * @param context
     * @param apkName
     * @param downloadUrl
     */
    public static void start(Context context, String apkName, String downloadUrl) {
        // The extra keys must match the ones read in onStartCommand.
        Intent intent = new Intent(context, AppUpdateService.class);
        intent.putExtra("apk_name", apkName);
        intent.putExtra("download_url", downloadUrl);
        context.startService(intent);
    }
}
