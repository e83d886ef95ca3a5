/*
 * Plays a video in an IjkVideoView from a MediaBean passed in the intent. Intent flags choose the
 * behaviour: a local path from the bean, or download mode, which looks up a cached file in the
 * local media relation table and otherwise downloads it with OkGo and records the saved path. An
 * optional checkbox lets the user mark the video as selected, and only files under 20 MB can be
 * selected. On leaving, a change in selection is reported as result 105 or 106, and confirmed
 * deletion returns the bean with 401. The player is released in onStop and reloaded from filePath
 * in onResume, so filePath must hold the current file.
 */
package cn.com.melvonex.ebook.widget.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.TLocalMediaFileRelation;
import cn.com.melvonex.ebook.db.service.ITLocalMediaFileRelationService;
import cn.com.melvonex.ebook.db.service.impl.TLocalMediaFileRelationService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.pcsharetopad.media.AndroidMediaController;
import cn.com.melvonex.ebook.module.pcsharetopad.media.IjkVideoView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code returned with the bean when deletion is confirmed.
     */
    private final int DEL_DATA_BACK = 401;//删除的数据

    private FrameLayout btn_back;
    private LinearLayout select_ll;
    private ImageView btn_del;
    private ImageView select_img;
    private ImageView app_palying;
    private Account account;

    private MediaBean mediaBean;
    private String filePath;
    /**
     * select is the selection state passed in as "isselect" and never changes; isSelect is the
     * live checkbox state. Comparing the two on exit gives the result code.
     */
    private boolean select;
    /**
     * When true, tapping the checkbox only shows a toast and never changes the selection.
     */
    private boolean noselect;
    private boolean isShowVideo;//是否显示选中框
    private boolean isDownVideo;//是否显示需要下载的视频
    private boolean isSelect = false;

    private AndroidMediaController mMediaController;
    private IjkVideoView mVideoView;
    /**
     * mBackPressed forces a full release in onStop. mReleased tells onResume that the player must
     * be given the path again.
     */
    private boolean mBackPressed;
    private boolean mReleased;

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes. A file must be strictly smaller than this to be
     * selected.
     */
    private final long maxSize = 20 * 1024 * 1024;

    public ITLocalMediaFileRelationService itLocalMediaFileRelationService;
    private TLocalMediaFileRelation localMediaFileRelation;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.widget_videopreview_activity);
    }

    @Override
    protected void findViewById() {
        btn_back = (FrameLayout) findViewById(R.id.btn_back);
        btn_del = (ImageView) findViewById(R.id.btn_del);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        select_ll = (LinearLayout) findViewById(R.id.select_ll);
        select_img = (ImageView) findViewById(R.id.select_img);
        app_palying = (ImageView) findViewById(R.id.app_palying);
    }

    @Override
    public void setListener() {
        btn_back.setOnClickListener(this);
        btn_del.setOnClickListener(this);
        select_ll.setOnClickListener(this);
        app_palying.setOnClickListener(this);
    }

    @Override
    public void init() {
        account = AccountUtils.getInstance().getLoginAccount();
        itLocalMediaFileRelationService = TLocalMediaFileRelationService.getService(this);

        mediaBean = (MediaBean) getIntent().getSerializableExtra("data");
        isShowVideo = getIntent().getBooleanExtra("showVideo", false);
        isDownVideo = getIntent().getBooleanExtra("isDownVideo", false);
        select = getIntent().getBooleanExtra("isselect", false);
        noselect = getIntent().getBooleanExtra("noselect", false);

        // The delete button is hidden in both selection mode and download mode, so only plain
        // local previews can request deletion.
        if (isShowVideo || isDownVideo) {
            btn_del.setVisibility(View.GONE);
        }

        if (isShowVideo) {
            select_ll.setVisibility(View.VISIBLE);
        }

        // Starts with the checkbox checked when the caller passed the video in as already
        // selected.
        if (select) {
            isSelect = true;
            select_img.setBackgroundResource(R.mipmap.checkbox_checked);
        }
        mMediaController = new AndroidMediaController(this, false);
        // The native player libraries are loaded before any path is set. native_profileBegin is
        // paired with native_profileEnd in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView.setMediaController(mMediaController);
        // Download mode: no record for this file name leads to a download. A record whose file
        // still exists plays at once. A record whose file is gone is downloaded again only if the
        // bean has a URL; otherwise nothing plays, but filePath keeps the missing path.
        if (isDownVideo) {
            localMediaFileRelation = itLocalMediaFileRelationService.findLocalMedias(mediaBean.getName());
            if (localMediaFileRelation == null) {
                getVideo();
            } else {
                filePath = localMediaFileRelation.getFile_local_path();
                File videoFile = new File(filePath);
                if (videoFile.exists()) {
                    mVideoView.setVideoPath(filePath);
                    mVideoView.start();
                } else {
                    if (!TextUtils.isEmpty(mediaBean.getHttpURL())) {
                        getVideo();
                    }
                }
            }
        } else {
            filePath = mediaBean.getPath();
            if (!TextUtils.isEmpty(filePath)) {
                mVideoView.setVideoPath(filePath);
                mVideoView.start();
            } else {
                // An empty local path cannot be played, so the screen shows a toast and closes.
                Toast.makeText(this, "文件路径为空!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        // This runs in every branch, even after finish(), so mLocalBroadcastManager and
        // playReceiver are set before onDestroy unregisters them.
        initReceiver();
    }

    public LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver playReceiver;

    /**
     * Listens only on the app-local broadcast manager and pauses the video whenever the
     * "audiomediaclose" action arrives.
     */
    private void initReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.melvonex.ebook.audiomediaclose");
        playReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        "cn.com.melvonex.ebook.audiomediaclose")) {
                    mVideoView.pause();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(playReceiver,
                filter);
    }

    /**
     * Saves the file into ENV.audioVideoFile under the bean's name. The request is tagged with
     * this activity so that onDestroy can cancel it. The progress dialog is hidden on both error
     * and success.
     */
    public void getVideo() {
        showWhorlViewDialog("正在下载视频");
        OkGo.get(mediaBean.getHttpURL()).tag(this).execute(new FileCallback(ENV.audioVideoFile.getAbsolutePath(),
                mediaBean.getName()) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                hideWhorlViewDialog();
                Toast.makeText(getApplicationContext(), "下载视频文件失败", Toast.LENGTH_SHORT).show();
                super.onError(call, response, e);
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                hideWhorlViewDialog();
                // When no record existed, a new one is built with file_type 3 for video. Otherwise
                // only the stored path is replaced. insertOrUpdate persists it, so the next open
                // in download mode finds the file without downloading.
                if (localMediaFileRelation == null) {
                    localMediaFileRelation = new TLocalMediaFileRelation();
                    localMediaFileRelation.setTest_id(mediaBean.getTestId());
                    localMediaFileRelation.setQues_id(mediaBean.getQuesId());
                    localMediaFileRelation.setUser_id(account.getUserId());
                    localMediaFileRelation.setFile_name(mediaBean.getName());
                    localMediaFileRelation.setFile_type(3);//3: 视频
                    localMediaFileRelation.setFile_local_path(file.getAbsolutePath());
                } else {
                    localMediaFileRelation.setFile_local_path(file.getAbsolutePath());
                }

                itLocalMediaFileRelationService.insertOrUpdate(localMediaFileRelation);
                // filePath is updated so that the reload in onResume and the size check for
                // selection use the downloaded file.
                filePath = file.getAbsolutePath();

                mVideoView.setVideoPath(file.getAbsolutePath());
                mVideoView.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        // Example: if the video came in selected (select=true) and was unchecked, the result is
        // 105. If it came in unselected and was checked, the result is 106. With no change,
        // setResult is not called and the default result stays.
        if (select && !isSelect) {
            setResult(105);
        } else if (!select && isSelect) {
            setResult(106);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is reloaded only after onStop released it, and only when a path is known.
        if (mReleased && !TextUtils.isEmpty(filePath)) {
            mReleased = false;
            mVideoView.setVideoPath(filePath);
            mVideoView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving via back, or having background play off, frees the player. Otherwise the video
        // is paused and the play overlay is shown so the user can resume.
        if (mBackPressed || !mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
            mReleased = true;
        } else {
            mVideoView.pause();
            app_palying.setVisibility(View.VISIBLE);
        }
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any download still tagged with this activity, removes the pause receiver and
        // releases the player, even if onStop already did.
        OkGo.getInstance().cancelTag(this);
        mLocalBroadcastManager.unregisterReceiver(playReceiver);
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Reports the same 105/106 result as onBackPressed. It does not set mBackPressed,
                // so onStop then releases the player according to the background-play setting.
                if (select && !isSelect) {
                    setResult(105);
                } else if (!select && isSelect) {
                    setResult(106);
                }
                finish();
                break;
            case R.id.btn_del:
                showDeleteDialog();
                break;
            case R.id.select_ll:
                if (!noselect) {
                    if (isSelect) {
                        isSelect = false;
                        select_img.setBackgroundResource(R.mipmap.checkbox_normal);
                    } else {
                        // A file that does not exist at filePath gives the same "larger than 20M"
                        // toast as an oversized one.
                        File videoFile = new File(filePath);
                        if (videoFile.exists() && videoFile.length() < maxSize) {
                            isSelect = true;
                            select_img.setBackgroundResource(R.mipmap.checkbox_checked);
                        } else {
                            Toast.makeText(getApplication(), "视频文件大于20M", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "最多选择一个视频", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.app_palying:
                // Resumes playback that onStop paused and hides the play overlay again.
                mVideoView.start();
                app_palying.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * "Cancel" only dismisses the dialog. "OK" returns the bean under "data" with result 401 and
     * closes the screen. No file is removed here.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyles);
        builder.setTitle("提示");
        builder.setMessage("要删除该视频吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("data", mediaBean);
                setResult(DEL_DATA_BACK, intent);
                finish();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
