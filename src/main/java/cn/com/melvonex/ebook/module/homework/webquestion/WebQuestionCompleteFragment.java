/*
 * Shows one homework question, taken from the first question of its list. The question HTML
 * renders in a WebView whose link clicks go to resource download or viewer screens, or to an
 * outside app. For must-answer questions, the student's saved answer files are listed horizontally
 * in a RecyclerView. Clicking an image opens a preview, a video opens the video screen, and audio
 * plays in place through a MediaManager. Audio state lives in palyBean, iv_voice and isPalySound:
 * the click handler sets it, and the completion and error callbacks, onPause, hidden visibility
 * and audioClose reset it or pause playback.
 */
package cn.com.melvonex.ebook.module.homework.webquestion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseWebQuestionFragment;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.bean.ImageBean;
import cn.com.melvonex.ebook.bean.ImageBeanList;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.bean.ReviewResourceItemBean;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageUrlLoader;
import cn.com.melvonex.ebook.common.util.FileOpenUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.TDownFile;
import cn.com.melvonex.ebook.db.service.impl.DownFileService;
import cn.com.melvonex.ebook.module.preview.adapter.MediaShowListAdapter;
import cn.com.melvonex.ebook.module.review.ReviewImgDownActivity;
import cn.com.melvonex.ebook.module.review.ReviewResDownActivity;
import cn.com.melvonex.ebook.widget.preview.PictureDownAndPreActivity;
import cn.com.melvonex.ebook.widget.preview.VideoPreviewActivity;
import cn.com.melvonex.ebook.widget.videobutton.MediaManager;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewNoSelectActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's item click listener, so answer items reach onItemClick only after initData
 * registers it.
 */
public class WebQuestionCompleteFragment extends BaseWebQuestionFragment implements MediaShowListAdapter.OnRecyclerViewItemClickListener {
    private WebView        ques_content_webview;
    private BankQuestionBean bankQuestionBean;
    private RecyclerView photo_show_recyclerview;
    private DownFileService downFileService;

    /**
     * Image-type answer items, in the order they appear in paths; passed whole to the image
     * preview screen together with an index into this list.
     */
    private ArrayList<ImageItem>images;

    private MediaManager mediaManager;
    private MediaShowListAdapter mediaShowListAdapter;

    /**
     * Data for the answer list, built only when the saved answer parses; its positions match the
     * adapter positions used in onItemClick.
     */
    private List<MediaBean> paths;
    /**
     * Holds the resource of the latest intercepted resource link; a new one is built on each such
     * click.
     */
    private ReviewResourceItemBean reviewResourceItemBean;

    /**
     * Voice icon of the audio item last started; it is kept after playback ends, so later pause
     * calls still reach a view.
     */
    private ImageView iv_voice;
    /**
     * Audio item currently loaded in the player, or null when none; decides whether an audio click
     * starts a new sound or toggles the loaded one.
     */
    private MediaBean palyBean;
    /**
     * True while the loaded sound is playing; false once it is paused, finished or failed.
     */
    private boolean isPalySound = false;
    private RelativeLayout web_question_rel;
    private Button select_photo;
    private HomeworkQuestionListBean homeworkQuestionListBean;

    /**
     * Stores the question list under the key bankQuestionBean, which initData reads back.
     */
    public static WebQuestionCompleteFragment newInstance(HomeworkQuestionListBean bankQuestionBean) {
        WebQuestionCompleteFragment fragment = new WebQuestionCompleteFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pauses playback when the fragment stops being visible. mediaManager is checked because this
     * can be called before onCreate creates it, and the stop icon is set only while a sound is
     * loaded.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!this.getUserVisibleHint()) {
            if(mediaManager != null) {
                isPalySound = false;
                mediaManager.pause();
                if (iv_voice != null && palyBean != null) {
                    iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Player and adapter are built here, before onCreateView, because initData fills this
        // adapter.
        mediaManager = new MediaManager();
        mediaShowListAdapter=new MediaShowListAdapter(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webquestion_detail, null);
        // Views must be bound before initData, which writes into them.
        initView(view);
        initData();
        return view;
    }


    private void initView(View view) {
        ques_content_webview = (WebView) view.findViewById(R.id.ques_content_webview);
        photo_show_recyclerview = (RecyclerView) view.findViewById(R.id.photo_show_recyclerview);
        web_question_rel = (RelativeLayout) view.findViewById(R.id.web_question_rel);
        select_photo = (Button) view.findViewById(R.id.select_photo);

    }


    /**
     * Reads the question and renders its HTML. Depending on mustAnswer, it then either lists the
     * saved answer files or sets the read state icon on select_photo. With no arguments nothing is
     * loaded and the views stay empty.
     */
    private void initData() {
        Bundle args = getArguments();
        downFileService = DownFileService.getService(getActivity());
        if (args != null) {
            homeworkQuestionListBean = (HomeworkQuestionListBean) args.getSerializable("bankQuestionBean");
            // Only the first question of the list is used, so the list must hold at least one.
            bankQuestionBean=homeworkQuestionListBean .getQuestionList().get(0);
            //设置能够运行JavaScript
            ques_content_webview.getSettings().setJavaScriptEnabled(true);
            ques_content_webview.loadDataWithBaseURL(null,bankQuestionBean.getQues_content(), "text/html", "utf-8", null);
            ques_content_webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (StringUtils.isResourceLink(url)) {
                        reviewResourceItemBean = new ReviewResourceItemBean();
                        // A resource link packs fields separated by semicolons: the file URL, the
                        // URL-encoded file name and, for non-image files, the byte size. For
                        // example, a link ending in ";My%20File.pdf;2048" gives the name "My
                        // File.pdf" and a size formatted from 2048.
                        final String[] str = url.split(";");
                        final String urlpath = str[0];
                        String name = null;
                        try {
                            name = URLDecoder.decode(str[1], "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The suffix is taken from the still-encoded second field, not from the
                        // decoded name.
                        final String suffix = FileUtils.getPrefix(str[1]);
                        reviewResourceItemBean.setSrc(urlpath);
                        reviewResourceItemBean.setFileName(name);
                        reviewResourceItemBean.setSuffix(suffix);
                        // The local name joins the question id to the decoded file name, passes
                        // that through FileUtils.generate, then appends a dot and the suffix.
                        // Download records are looked up by this name.
                        reviewResourceItemBean.setHostName(FileUtils.generate(bankQuestionBean.getQues_id() + name) + "." + suffix);

                        // Suffixes png, jpg, jpeg and gif, in any case, go to the image viewer.
                        // Every other suffix takes the file path.
                        if (!reviewResourceItemBean.getSuffix().toLowerCase().equals("png") && !reviewResourceItemBean.getSuffix().toLowerCase().equals("jpg") && !reviewResourceItemBean.getSuffix().toLowerCase().equals("jpeg") && !reviewResourceItemBean.getSuffix().toLowerCase().equals("gif")) {
                            // Only non-image links read the third field, so image links need not
                            // carry a size.
                            reviewResourceItemBean.setFileSize(FileUtils.formatFileSize(Long.parseLong(str[2])));
                            // A download record plus an existing file in the document cache lets
                            // the file open directly. A missing record or a deleted file sends the
                            // user to the download screen instead.
                            TDownFile tDownFile = downFileService.queryFoHostname(reviewResourceItemBean.getHostName());
                            if (tDownFile != null) {
                                String file_url = ENV.documentCache.getAbsolutePath() + File.separator + tDownFile.getHost_filename();
                                File file = new File(file_url);
                                if (file.exists()) {
                                    FileOpenUtils.openFile(getContext(), file);
                                } else {
                                    Intent intent = new Intent(getActivity(), ReviewResDownActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bean", reviewResourceItemBean);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), ReviewResDownActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bean", reviewResourceItemBean);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else {
                            // Images always go to the image download screen, which is told whether
                            // a record for this host name already exists.
                            reviewResourceItemBean.setIsdown(downFileService.isExistHostname(reviewResourceItemBean.getHostName()));
                            Intent intent = new Intent(getActivity(), ReviewImgDownActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", reviewResourceItemBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    } else {
                        // Any other link goes to whatever app handles ACTION_VIEW for it; if none
                        // exists, the exception is caught and the click does nothing.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });

            if("1".equals(bankQuestionBean.getMustAnswer())) {//强制答题
                // Must-answer questions hide the select button and show the saved answer files
                // below the question instead.
                select_photo.setVisibility(View.GONE);

                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());//使用给予的Glide插件
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    // The saved answer is a JSON array, so it is wrapped as the imageList field of
                    // an object to parse into ImageBeanList; a failed parse leaves paths unset.
                    String urls ="{\"imageList\":" + bankQuestionBean.getQues_my_answer()+"}";
                    ImageBeanList imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);
                    if (imageBeanList != null && imageBeanList.getImageList() != null) {
                        paths = new ArrayList<>();
                        images=new ArrayList<>();
                        for (ImageBean imageBean : imageBeanList.getImageList()) {
                            MediaBean mediaBean = new MediaBean();
                            // Type 1 items are images and also go into images for the preview
                            // screen. Other types carry test id, question id, name, size and play
                            // time, which travel with the bean to the player and video screen.
                            if (imageBean.getFileType() == 1) {
                                mediaBean.setType(imageBean.getFileType());
                                mediaBean.setHttpURL(imageBean.getFileUrl());
                                mediaBean.setThumbUrl(imageBean.getThumbUrl());
                                ImageItem imageItem = new ImageItem();
                                imageItem.setPicType(imageBean.getFileType());
                                imageItem.setName(imageBean.getFileName());
                                imageItem.setPath(imageBean.getFileUrl());
                                images.add(imageItem);
                            } else {
                                mediaBean.setTestId(homeworkQuestionListBean.getTest_id());
                                mediaBean.setQuesId(bankQuestionBean.getQues_id());
                                mediaBean.setType(imageBean.getFileType());
                                mediaBean.setHttpURL(imageBean.getFileUrl());
                                mediaBean.setThumbUrl(imageBean.getThumbUrl());
                                mediaBean.setName(imageBean.getFileName());
                                mediaBean.setSize(imageBean.getFileSize());
                                mediaBean.setPlayTime(imageBean.getPlayTime());
                            }
                            paths.add(mediaBean);
                        }
                    }
                } else {
                    paths = null;
                }
                // Mode 1 with a click listener is used only when there are items. An empty or null
                // list gets mode 0 and no listener, so clicks cannot reach onItemClick with null
                // paths.
                if (paths != null && paths.size() > 0) {
                    mediaShowListAdapter.setmData(paths,1);
                    photo_show_recyclerview.setAdapter(mediaShowListAdapter);
                    mediaShowListAdapter.setOnItemClickListener(this);
                } else {
                    mediaShowListAdapter.setmData(paths, 0);
                    photo_show_recyclerview.setAdapter(mediaShowListAdapter);
                }
                // Horizontal list; setHasFixedSize tells the RecyclerView that changes to its
                // items will not resize it.
                photo_show_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                photo_show_recyclerview.setHasFixedSize(true);
            }else{
                // Other questions keep the button and show read or unread according to isDone.
                if(bankQuestionBean.isDone()){
                    select_photo.setBackgroundResource(R.mipmap.read);
                }else{
                    select_photo.setBackgroundResource(R.mipmap.unread);
                }
            }
        }
    }


    /**
     * Dispatches on the clicked item's type: 1 for image, 2 for audio, 3 for video; other types
     * are ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        MediaBean mediaBean = paths.get(position);
        //查看
        if (mediaBean.getType() == 1) {
            // calculatePosition looks this URL up in images. On -1, the single item is shown by
            // the download-and-preview screen instead of the list preview.
            int index = calculatePosition(mediaBean.getHttpURL(), images);
            if (index != -1) {
                Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
                intentPreview.putExtra("extra_image_items", images);
                intentPreview.putExtra("selected_image_position", index);
                startActivity(intentPreview);
            } else {
                Intent intent1 = new Intent(getActivity(), PictureDownAndPreActivity.class);
                intent1.putExtra("data", mediaBean);
                startActivity(intent1);
            }
        } else if (mediaBean.getType() == 2) {
            final ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
            // With no sound loaded, the click starts this item. Otherwise it toggles pause and
            // resume of the loaded sound, whichever audio item was clicked.
            if (palyBean == null) {
                // Tells the adapter which position is playing; it is reset to -1 when playback
                // ends or fails.
                mediaShowListAdapter.setListernPosition(position);
                // iv_voice points at the audio item whose sound is loaded, and the pause paths update that view.
                iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
                iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                // The drawable must be started by hand, or the voice icon would show a still first
                // frame.
                AnimationDrawable drawable = (AnimationDrawable) iv_voice.getBackground();
                drawable.start();
                palyBean = mediaBean;
                isPalySound = true;
                // Each end callback clears palyBean so the next audio click starts fresh, and
                // restores this item's image background and voice icon.
                mediaManager.playSound(mediaBean,
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                palyBean = null;
                                isPalySound = false;
                                mediaShowListAdapter.setListernPosition(-1);
                                iv_img.setBackgroundResource(R.color
                                        .bg_color);
                                iv_voice.setBackgroundResource(R
                                        .drawable.audio_play_2);
                            }
                        }, new MediaManager.OnDownAudioListener() {
                            @Override
                            public void downAudioError() {
                                // A failed download resets the same state as completion and also
                                // tells the user.
                                palyBean = null;
                                isPalySound = false;
                                mediaShowListAdapter.setListernPosition(-1);
                                iv_img.setBackgroundResource(R.color
                                        .bg_color);
                                iv_voice.setBackgroundResource(R
                                        .drawable.audio_play_2);
                                Toast.makeText(getContext(), "音频文件下载失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void downAudioSuccess(MediaBean bean, File file) {

                            }
                        }, new MediaManager.OnErrorAudioListener() {
                            @Override
                            public void audioError() {

                                Toast.makeText(getContext(), "音频播放失败", Toast.LENGTH_SHORT).show();
                                palyBean = null;
                                isPalySound = false;
                                mediaShowListAdapter.setListernPosition(-1);
                                iv_img.setBackgroundResource(R.color
                                        .bg_color);
                                iv_voice.setBackgroundResource(R.drawable.audio_play_2);

                            }
                        });

            } else {
                // Pausing shows the stop icon. Resuming sets the animation again, and because
                // setting a background makes a new drawable, it must be started again.
                if (isPalySound == true) {
                    isPalySound = false;
                    iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                    mediaManager.pause();
                } else {
                    isPalySound = true;
                    mediaManager.resume();
                    iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                    AnimationDrawable drawable = (AnimationDrawable) iv_voice
                            .getBackground();
                    drawable.start();
                }
            }
        }
        else if(mediaBean.getType() == 3){
            // Videos open in the preview screen with isDownVideo set.
            Intent intent1=new Intent(getActivity(),VideoPreviewActivity.class);
            intent1.putExtra("data",mediaBean);
            intent1.putExtra("isDownVideo",true);
            startActivity(intent1);
        }
    }




    /**
     * Leaving the screen pauses playback but keeps palyBean, so the next audio click resumes the
     * loaded sound instead of restarting it.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPalySound = false;
        mediaManager.pause();
        if (iv_voice != null && palyBean != null) {
            iv_voice.setBackgroundResource(R.mipmap.audio_stop);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released here, so it is not used after the fragment is destroyed.
        mediaManager.release();
        if (ques_content_webview != null) {
            // The WebView is destroyed and the field nulled, so a repeated call skips it.
            ques_content_webview.destroy();
            ques_content_webview=null;
        }
    }
    /**
     * Public hook that pauses audio the same way as hiding the fragment, for callers outside this
     * fragment.
     */
    public void audioClose(){
        if(mediaManager!=null) {
            mediaManager.pause();
            isPalySound = false;
            if (iv_voice != null && palyBean != null) {
                iv_voice.setBackgroundResource(R.mipmap.audio_stop);
            }
        }
    }

}
