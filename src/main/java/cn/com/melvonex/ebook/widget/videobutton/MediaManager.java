package cn.com.melvonex.ebook.widget.videobutton;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.config.ENV;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Plays the audio of a MediaBean with one MediaPlayer. A recording of the student's own is
 * played from its path. For an audio of a finished answer (the call with an OnDownAudioListener)
 * the file is first downloaded from the bean's HTTP URL into ENV.audioVideoFile under the bean's
 * name, unless it is already there or the bean's path points to an existing file.
 */
public class MediaManager {

    private MediaPlayer mediaPlayer;
    private boolean isPause;

    public interface OnErrorAudioListener {
        void audioError();
    }

    public interface OnDownAudioListener {
        void downAudioError();

        void downAudioSuccess(MediaBean mediaBean, File file);
    }

    public MediaManager() {
    }

    /**
     * Plays the bean's local file.
     */
    public void playSound(MediaBean mediaBean, MediaPlayer.OnCompletionListener onCompletionListener,
                          OnErrorAudioListener onErrorAudioListener) {
        play(mediaBean.getPath(), onCompletionListener, onErrorAudioListener);
    }

    /**
     * Plays the bean's audio, downloading it first when there is no local copy.
     */
    public void playSound(final MediaBean mediaBean, final MediaPlayer.OnCompletionListener onCompletionListener,
                          final OnDownAudioListener onDownAudioListener, final OnErrorAudioListener onErrorAudioListener) {
        if (!TextUtils.isEmpty(mediaBean.getPath()) && new File(mediaBean.getPath()).isFile()) {
            play(mediaBean.getPath(), onCompletionListener, onErrorAudioListener);
            return;
        }
        if (ENV.audioVideoFile == null || TextUtils.isEmpty(mediaBean.getHttpURL()) || TextUtils.isEmpty(mediaBean.getName())) {
            onDownAudioListener.downAudioError();
            return;
        }
        File cached = new File(ENV.audioVideoFile, mediaBean.getName());
        if (cached.isFile() && cached.length() > 0) {
            play(cached.getAbsolutePath(), onCompletionListener, onErrorAudioListener);
            return;
        }
        OkGo.get(mediaBean.getHttpURL()).tag(this).execute(new FileCallback(ENV.audioVideoFile.getAbsolutePath(), mediaBean.getName()) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                onDownAudioListener.downAudioSuccess(mediaBean, file);
                play(file.getAbsolutePath(), onCompletionListener, onErrorAudioListener);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A partly written file would be taken for a finished download next time.
                new File(ENV.audioVideoFile, mediaBean.getName()).delete();
                onDownAudioListener.downAudioError();
            }
        });
    }

    private void play(String path, final MediaPlayer.OnCompletionListener onCompletionListener,
                      final OnErrorAudioListener onErrorAudioListener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        isPause = false;
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                if (onErrorAudioListener != null) {
                    onErrorAudioListener.audioError();
                }
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            if (onErrorAudioListener != null) {
                onErrorAudioListener.audioError();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    public void resume() {
        if (mediaPlayer != null && isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    /**
     * Stops playback and any download in progress.
     */
    public void release() {
        OkGo.getInstance().cancelTag(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPause = false;
    }
}
