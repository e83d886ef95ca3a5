/*
 * Shows one question: its HTML is rendered in a WebView, and taps on links inside it open
 * attachments, download them or go to outside apps. When the question's mustAnswer value is "1",
 * the saved answer media is listed in a horizontal RecyclerView, and each click is routed by media
 * type to image preview, in-place audio playback or a video screen. Audio state is shared through
 * palyBean, isPalySound and iv_voice, which the click handler, the player callbacks and the
 * visibility, pause and close paths all read and reset. onCreate builds the player and adapter
 * before onCreateView inflates and fills the view.
 */
package cn.com.melvonex.ebook.module.preview.webquestion;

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
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseWebQuestionFragment;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.ImageBean;
import cn.com.melvonex.ebook.bean.ImageBeanList;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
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
 * Implements the adapter's click listener so that a tap on an answer row arrives in onItemClick
 * with that row's index into paths.
 */
public class WebQuestionCompleteFragment extends BaseWebQuestionFragment implements MediaShowListAdapter.OnRecyclerViewItemClickListener {
    /**
     * Shows the question HTML; it is destroyed and set to null in onDestroy.
     */
    private WebView ques_content_webview;
    private RecyclerView photo_show_recyclerview;
    /**
     * Rebuilt on every resource-link tap and passed to the download or image screens.
     */
    private ReviewResourceItemBean reviewResourceItemBean;
    private MediaShowListAdapter mediaShowListAdapter;
    /**
     * Holds every answer entry in adapter order, so a click position indexes it directly; it stays
     * null when there is no saved answer.
     */
    private List<MediaBean> paths;
    private Button select_photo;
    private BankQuestionBean bankQuestionBean;
    private DownFileService downFileService;
    /**
     * Holds only the type 1 (image) entries, handed as a whole list to the image preview screen.
     */
    private ArrayList<ImageItem> images;
    /**
     * True while the loaded sound is playing and false while it is paused or stopped; the second
     * tap on an audio row uses it to choose between pause and resume.
     */
    private boolean isPalySound=false;
    private MediaManager mediaManager;
    /**
     * Non-null means a sound is loaded in mediaManager; the completion and error callbacks set it
     * back to null so the next tap starts a fresh sound.
     */
    private MediaBean palyBean;

    /**
     * Stores the whole question list bean under the key "bankQuestionBean", which initData reads
     * back; creating the fragment without this factory leaves arguments null, so initData loads
     * nothing.
     */
    public static WebQuestionCompleteFragment newInstance(PreviewQuestionListBean bankQuestionBean) {
         WebQuestionCompleteFragment singleFragment = new WebQuestionCompleteFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean",bankQuestionBean);
        singleFragment.setArguments(args);
        return  singleFragment;
    }

    /**
     * Runs when the pager shows or hides this page. Leaving the page pauses any sound and shows
     * the stop icon, so audio does not keep playing on a page the user cannot see.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check is needed because this callback can arrive before onCreate has created
        // mediaManager.
        if (!getUserVisibleHint()  && mediaManager!=null){
            isPalySound=false;
            mediaManager.pause();
            if (iv_voice!=null && palyBean !=null){
                iv_voice.setBackgroundResource(R.mipmap.audio_stop);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so setUserVisibleHint, onPause and onItemClick can
        // all use it later.
        mediaManager = new MediaManager();
        mediaShowListAdapter = new MediaShowListAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null root, so the layout's own root layout params are not resolved
        // against a parent.
        View view = inflater.inflate(R.layout.webquestion_detail,null);
        // initView must run first, because initData writes into the views it looks up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        ques_content_webview = (WebView) view.findViewById(R.id.ques_content_webview);
        photo_show_recyclerview = (RecyclerView) view.findViewById(R.id.photo_show_recyclerview);
        select_photo = (Button) view.findViewById(R.id.select_photo);
    }

    /**
     * Only the first question of the passed list is shown. With null arguments the WebView stays
     * blank and no adapter is set.
     */
    private void initData() {
        Bundle arguments = getArguments();
        downFileService = DownFileService.getService(getActivity());
        if (arguments != null) {
            PreviewQuestionListBean previewQuestionListBean = (PreviewQuestionListBean) arguments.getSerializable("bankQuestionBean");
            bankQuestionBean = previewQuestionListBean.getQuestionList().get(0);
            ques_content_webview.getSettings().setJavaScriptEnabled(true);
            // A null base URL means relative links in the HTML have no host to resolve against.
            ques_content_webview.loadDataWithBaseURL(null, bankQuestionBean.getQues_content(), "text/html", "utf-8", null);
            ques_content_webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A link with a numeric third ";" part is an attachment link of the form
                    // "url;encodedName;sizeInBytes". split[0] is the download URL, split[1] is the
                    // URL-encoded file name, and split[2] is the byte count passed to
                    // formatFileSize.
                    if (StringUtils.isResourceLink(url)) {
                        // The method always returns true, so the WebView never follows any link
                        // itself; every tap goes through this code.
                        reviewResourceItemBean = new ReviewResourceItemBean();
                        String[] split = url.split(";");
                        String urlpath = split[0];
                        String name = null;
                        try {
                            // If decoding fails, name stays null and that null goes into the file
                            // name and the host name.
                            name = URLDecoder.decode(split[1],"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String suffix = FileUtils.getPrefix(split[1]);
                        reviewResourceItemBean.setSrc(urlpath);
                        reviewResourceItemBean.setFileName(name);
                        reviewResourceItemBean.setSuffix(suffix);
                        // The host name is derived from the question id plus the decoded file
                        // name, so the same file in the same question always maps to the same key
                        // for the lookups below.
                        reviewResourceItemBean.setHostName(FileUtils.generate(bankQuestionBean.getQues_id() + name)+"."+suffix);
                        reviewResourceItemBean.setFileSize(FileUtils.formatFileSize(Long.parseLong(split[2])));
                        // Lower-casing makes the check case-insensitive; for example, a suffix of
                        // "JPG" becomes "jpg" and takes the image branch.
                        String suffixStr = reviewResourceItemBean.getSuffix().toLowerCase();
                        if (suffixStr.equals("png") || suffixStr.equals("jpg") || suffixStr.equals("jpeg") || suffixStr.equals("gif")) {
                            // Images go to their own screen along with a flag saying whether a
                            // download record for this host name already exists.
                            reviewResourceItemBean.setIsdown(downFileService.isExistHostname(reviewResourceItemBean.getHostName()));
                            Intent intent = new Intent(getActivity(), ReviewImgDownActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean",reviewResourceItemBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // For other files, the record stores the name in the cache. When that
                            // file is still on disk it opens at once; a missing record or a
                            // deleted file both go to the download screen.
                            TDownFile tDownFile = downFileService.queryFoHostname(reviewResourceItemBean.getHostName());
                            if (tDownFile!=null){
                               String file_url = ENV.documentCache.getAbsolutePath() + File.separator + tDownFile.getHost_filename();
                                File file = new File(file_url);
                                if (file.exists()) {
                                    FileOpenUtils.openFile(getContext(), file);
                                }else {
                                    Intent intent = new Intent(getActivity(), ReviewResDownActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bean", reviewResourceItemBean);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }else {
                                Intent intent = new Intent(getActivity(), ReviewResDownActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bean", reviewResourceItemBean);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Any other link is handed to an outside app through ACTION_VIEW.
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
            // When mustAnswer is "1", the select button is hidden and the saved answer media is
            // shown. Otherwise the same button shows a read or unread badge from isDone.
            if ("1".equals(bankQuestionBean.getMustAnswer())) {
                select_photo.setVisibility(View.GONE); // 影藏选择图片的按钮
                ImagePicker imagePicker = ImagePicker.getInstance();
                // The image picker is a shared singleton, so this sets the URL loader for every
                // later preview that uses it.
                imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    // The saved answer is a bare JSON array; wrapping it as {"imageList": [...]}
                    // lets Gson parse it into ImageBeanList. For example, "[{...},{...}]" becomes
                    // {"imageList":[{...},{...}]}.
                    String urls = "{\"imageList\":" + bankQuestionBean.getQues_my_answer() + "}";
                    ImageBeanList imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);
                    if (imageBeanList != null && imageBeanList.getImageList() != null) {
                        // If parsing fails or the list is null, paths is not set here and keeps
                        // its earlier value, which is null on first load.
                        paths = new ArrayList<>();
                        images = new ArrayList<>();
                        for (ImageBean imageBean : imageBeanList.getImageList()) {
                            MediaBean mediaBean = new MediaBean();
                            // Type 1 entries go into both lists, so images is a subset of paths
                            // and its indexes differ from adapter positions; other types carry the
                            // test id, question id, name, size and play time that playback and
                            // download use.
                            if (imageBean.getFileType()==1){
                                mediaBean.setType(imageBean.getFileType());
                                mediaBean.setHttpURL(imageBean.getFileUrl());
                                mediaBean.setThumbUrl(imageBean.getThumbUrl());
                                ImageItem imageItem = new ImageItem();
                                imageItem.setPicType(imageBean.getFileType());
                                imageItem.setName(imageBean.getFileName());
                                imageItem.setPath(imageBean.getFileUrl());
                                images.add(imageItem);
                            }else {
                                mediaBean.setTestId(previewQuestionListBean.getTest_id());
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
                // Only a non-empty list gets the click listener, so onItemClick never runs while
                // paths is null; the second argument of setmData switches the adapter between
                // showing items (1) and the empty state (0).
                if (paths != null && paths.size() > 0) {
                    mediaShowListAdapter.setmData(paths,1);
                    photo_show_recyclerview.setAdapter(mediaShowListAdapter);
                    mediaShowListAdapter.setOnItemClickListener(this);
                } else {
                    mediaShowListAdapter.setmData(paths,0);
                    photo_show_recyclerview.setAdapter(mediaShowListAdapter);
                }
                photo_show_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                photo_show_recyclerview.setHasFixedSize(true);
            }else {
                if (bankQuestionBean.isDone()) {
                    select_photo.setBackgroundResource(R.mipmap.read); // 已读
                } else {
                    select_photo.setBackgroundResource(R.mipmap.unread);
                }
            }
        }
    }

    /**
     * Dispatches by media type: 1 is an image, 2 is audio and 3 is video. Any other type does
     * nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        MediaBean mediaBean = paths.get(position);
        if (mediaBean.getType()==1){
            // Maps the clicked URL to its index in images, since positions in paths and images
            // differ. A result of -1 falls back to a screen that downloads and previews the single
            // picture.
            int index = calculatePosition(mediaBean.getHttpURL(),images);
            if (index != -1) {
                Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
                // "extra_image_items" and "selected_image_position" are the extra keys the image
                // picker's preview screen reads.
                intentPreview.putExtra("extra_image_items", images);
                intentPreview.putExtra("selected_image_position", index);
                startActivity(intentPreview);
            } else {
                Intent intent1 = new Intent(getActivity(), PictureDownAndPreActivity.class);
                intent1.putExtra("data", mediaBean);
                startActivity(intent1);
            }
        }else if (mediaBean.getType()==2){
            // Type 2 is audio. iv_voice is replaced by the icon of the row whose sound is loaded, so
            // later pauses from onPause, audioClose or a page change update that row.
            ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
            // A new sound starts only when none is loaded. While one is loaded, a tap on any audio
            // row toggles that loaded sound rather than starting the tapped one.
            if (palyBean == null) {
                // Marks this row as the one being listened to; each of the three callbacks below
                // resets it to -1.
                mediaShowListAdapter.setListernPosition(position);
                iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
                iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                AnimationDrawable drawable = (AnimationDrawable) iv_voice.getBackground();
                drawable.start();
                palyBean = mediaBean;
                isPalySound = true;
                mediaManager.playSound(mediaBean, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // All three callbacks reset the same state, so the row returns to its idle
                        // look and the next tap starts from scratch.
                        palyBean = null;
                        isPalySound = false;
                        mediaShowListAdapter.setListernPosition(-1);
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                }, new MediaManager.OnDownAudioListener() {
                    @Override
                    public void downAudioError() {
                        palyBean = null;
                        isPalySound = false;
                        mediaShowListAdapter.setListernPosition(-1);
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                        Toast.makeText(getContext(), "音频文件下载失败", Toast.LENGTH_SHORT).show();
                    }

                    // Success needs no handling here, because playback goes on inside
                    // mediaManager.
                    @Override
                    public void downAudioSuccess(MediaBean media, File audio) {

                    }
                }, new MediaManager.OnErrorAudioListener() {
                    @Override
                    public void audioError() {
                        Toast.makeText(getContext(), "音频播放失败", Toast.LENGTH_SHORT).show();
                        palyBean = null;
                        isPalySound = false;
                        mediaShowListAdapter.setListernPosition(-1);
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                });
            } else {
                if (isPalySound) {
                    isPalySound = false;
                    // Pausing keeps palyBean set, so the next tap takes the resume branch instead
                    // of reloading the sound.
                    iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                    mediaManager.pause();
                } else {
                    isPalySound = true;
                    mediaManager.resume();
                    iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                    AnimationDrawable drawable = (AnimationDrawable) iv_voice.getBackground();
                    drawable.start();
                }
            }
        }else if (mediaBean.getType()==3){
            // isDownVideo set to true is passed on to the video screen together with the media.
            Intent intent1 = new Intent(getActivity(), VideoPreviewActivity.class);
            intent1.putExtra("data",mediaBean);
            intent1.putExtra("isDownVideo",true);
            startActivity(intent1);
        }
    }
    /**
     * Public hook that other code can call to stop sound. It pauses but keeps palyBean, so a later
     * tap on the row resumes.
     */
    public void audioClose(){
        if (mediaManager!=null) {
            mediaManager.pause();
            isPalySound = false;
            if (iv_voice!=null && palyBean !=null) iv_voice.setBackgroundResource(R.mipmap.audio_stop);
        }
    }

    /**
     * Null until the first audio tap; every pause path checks it and palyBean before changing the
     * icon.
     */
    private ImageView iv_voice;
    /**
     * Pausing here keeps sound from running behind another screen, such as the preview activities
     * this fragment starts.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPalySound = false;
        mediaManager.pause();
        if (iv_voice!=null && palyBean !=null){
            iv_voice.setBackgroundResource(R.mipmap.audio_stop);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player for good; no sound can play on this fragment after destroy.
        mediaManager.release();
        if (ques_content_webview!=null){
            // The WebView is destroyed and the field set to null so no later call reaches a dead
            // view.
            ques_content_webview.destroy();
            ques_content_webview = null;
        }

    }
}
