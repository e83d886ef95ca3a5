/*
 * Shows one review question: its HTML body is rendered in a WebView, link taps inside it are
 * routed to image preview, download or file-opening screens, and, when the question takes an
 * answer, the saved answer JSON is turned into a horizontal list of images, recordings and videos.
 * onCreate must run first because it builds the MediaManager and adapter that initData and
 * onItemClick use; onCreateView then finds the views before initData fills them. Taps on the list
 * reach onItemClick, which previews images, plays or toggles audio, or opens video. The fields
 * paths, images, palyBean, isPalySound and iv_voice are shared by onItemClick and the pause paths
 * (onPause, setUserVisibleHint, audioClose), which stop audio and reset its icon but keep palyBean
 * so a later tap resumes.
 */
package cn.com.melvonex.ebook.module.review.webquetion;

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
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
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
 * Acts as the adapter's click listener, but it is only registered when the saved answer produced
 * at least one item, so onItemClick never runs while paths is null.
 */
public class WebQuestionCompleteFragment extends BaseWebQuestionFragment implements MediaShowListAdapter.OnRecyclerViewItemClickListener {
    private WebView ques_content_webview;
    private RecyclerView photo_show_recyclerview;
    private Button select_photo;
    /**
     * Holds only the image entries (fileType 1) of the saved answer, in answer order, so an index
     * found here can be handed straight to the preview screen.
     */
    private ArrayList<ImageItem> images;//原图存储
    private BankQuestionBean bankQuestionBean;

    /**
     * 媒体播放相关
     */
    private MediaShowListAdapter mediaShowListAdapter;
    /**
     * One MediaBean per saved answer entry, in the same order the adapter shows them, so an
     * adapter position indexes this list directly.
     */
    private List<MediaBean> paths;
    /**
     * True while a recording is playing; false when paused or when nothing is loaded, so a
     * non-null palyBean with this false means paused.
     */
    private boolean isPalySound = false;
    private MediaManager mediaManager;
    private ImageView iv_voice;
    /**
     * Set from the start of playback until completion or an error; while set, audio taps pause or
     * resume this recording instead of starting another.
     */
    private MediaBean palyBean; // 正在播放的bean实体
    private ReviewResourceItemBean reviewResourceItemBean;
    private DownFileService downFileService;

    /**
     * The whole question list bean is stored under the key "bankQuestionBean", the same key
     * initData reads back.
     */
    public static WebQuestionCompleteFragment newInstance(ReviewQuestionListBean bankQuestionBean) {
        WebQuestionCompleteFragment webQuestionViewFragment = new WebQuestionCompleteFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("bankQuestionBean", bankQuestionBean);
        webQuestionViewFragment.setArguments(arg);
        return webQuestionViewFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, audio is paused and shows the stopped icon; palyBean is kept so
        // the next tap resumes it. The null check covers a hint set before onCreate has built the
        // MediaManager.
        if(!getUserVisibleHint()) {
            if(mediaManager != null) {
                isPalySound = false;
                mediaManager.pause();
                if(iv_voice != null && palyBean != null) {
                    iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaManager = new MediaManager();
        mediaShowListAdapter = new MediaShowListAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the view is only returned to the fragment machinery, which
        // attaches it.
        View view = inflater.inflate(R.layout.webquestion_detail, null);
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
     * Does nothing without arguments; otherwise only the first question in the list is shown, and
     * an empty question list makes get(0) throw.
     */
    private void initData() {
        Bundle argument = getArguments();
        downFileService = DownFileService.getService(getActivity());
        if (argument != null) {
            final ReviewQuestionListBean reviewQuestionListBean = (ReviewQuestionListBean) argument.getSerializable("bankQuestionBean");
            bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);
            // The question HTML is loaded as a string with no base URL, with JavaScript turned on
            // for the content.
            ques_content_webview.getSettings().setJavaScriptEnabled(true);
            ques_content_webview.loadDataWithBaseURL(null, bankQuestionBean.getQues_content(), "text/html","utf-8",null);
            // Every navigation goes through this client and it always returns true, so the WebView
            // never leaves the question page; each link is handed to another screen or app
            // instead.
            ques_content_webview.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A resource link is split on ";" into URL, encoded file name and byte size;
                    // for example "u;a%20b.pdf;2048" gives src "u", name "a b.pdf" and a size
                    // formatted from 2048. Fewer than three fields or a non-numeric size throws
                    // here.
                    if (StringUtils.isResourceLink(url)) {
                        reviewResourceItemBean = new ReviewResourceItemBean();//获取资源内容对象
                        String[] get_url = url.split(";");
                        String urlpath = get_url[0];//url
                        String name = null;//资源name
                        try {
                            name = URLDecoder.decode(get_url[1], "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The suffix is taken from the still-encoded second field, not from the
                        // decoded name.
                        String suffix = FileUtils.getPrefix(get_url[1]);//获取后缀名

                        reviewResourceItemBean.setSrc(urlpath);
                        reviewResourceItemBean.setFileName(name);
                        reviewResourceItemBean.setSuffix(suffix);
                        // The local key is generate(question id + name) plus the suffix, so the
                        // same file name in the same question always maps to the same download
                        // record.
                        reviewResourceItemBean.setHostName(FileUtils.generate(bankQuestionBean.getQues_id()+name)+"."+suffix);
                        reviewResourceItemBean.setFileSize(FileUtils.formatFileSize(Long.parseLong(get_url[2])));

                        // Suffixes png, jpg, jpeg and gif, in any case, count as images; the image
                        // screen is told whether a download record for the key already exists.
                        if (reviewResourceItemBean.getSuffix().toLowerCase().equals("png") || reviewResourceItemBean.getSuffix().toLowerCase().equals("jpg")
                                || reviewResourceItemBean.getSuffix().toLowerCase().equals("jpeg") || reviewResourceItemBean.getSuffix().toLowerCase().equals("gif")) {
                            //图片加载查询校验
                            reviewResourceItemBean.setIsdown(downFileService.isExistHostname(reviewResourceItemBean.getHostName()));
                            Intent intent = new Intent(getActivity(), ReviewImgDownActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", reviewResourceItemBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            //资源下载
                            TDownFile tDownFile = downFileService.queryFoHostname(reviewResourceItemBean.getHostName());
                            if (tDownFile != null) {
                                String file_url = ENV.documentCache.getAbsolutePath() + File.separator + tDownFile.getHost_filename();
                                File file = new File(file_url);
                                if (file.exists()){
                                    //打开资源
                                    FileOpenUtils.openFile(getContext(), file);
                                }else {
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
                        }
                    } else {
                        // Any other link is offered to the system with ACTION_VIEW; if no app can
                        // handle it the exception is only logged and nothing happens.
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
            // A mustAnswer of "1" hides the select button and shows the saved answer; any other
            // value leaves the button visible with a read or unread background from isDone.
            if ("1".equals(bankQuestionBean.getMustAnswer())) {//是否要提交题目 0 不提交 1 提交

                select_photo.setVisibility(View.GONE);
                //读取答案 如果有的话进行答案展示
                ImagePicker imagePicker = ImagePicker.getInstance();
                // The shared ImagePicker gets a loader for network URLs because the preview screen
                // opened from onItemClick shows the answer images by URL.
                imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());

                if(!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    // The saved answer is a bare JSON array, so it is wrapped as an object, for
                    // example "[{...}]" becomes {"imageList":[{...}]}, to match ImageBeanList for
                    // Gson.
                    String urls = "{\"imageList\":" + bankQuestionBean.getQues_my_answer() + "}";
                    ImageBeanList imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);
                    if(imageBeanList != null && imageBeanList.getImageList() != null) {
                        paths = new ArrayList<>();
                        images = new ArrayList<>();
                        for(ImageBean imageBean : imageBeanList.getImageList()) {
                            MediaBean mediaBean = new MediaBean();
                            // Images go into both paths and images; every other type also carries
                            // test id, question id, name, size and play time, which the audio and
                            // video handlers in onItemClick pass on.
                            if(imageBean.getFileType() == 1) {//图片
                                mediaBean.setType(imageBean.getFileType());
                                mediaBean.setHttpURL(imageBean.getFileUrl());
                                mediaBean.setThumbUrl(imageBean.getThumbUrl());

                                ImageItem imageItem = new ImageItem();
                                imageItem.setPicType(imageBean.getFileType());
                                imageItem.setName(imageBean.getFileName());
                                imageItem.setPath(imageBean.getFileUrl());
                                images.add(imageItem);
                            } else {//录音和视频
                                mediaBean.setTestId(reviewQuestionListBean.getTest_id());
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
                // With items the adapter gets mode 1 and this fragment as click listener; with
                // none it gets mode 0 and no listener.
                if(paths != null && paths.size() > 0) {
                    mediaShowListAdapter.setmData(paths, 1);
                    photo_show_recyclerview.setAdapter(mediaShowListAdapter);
                    mediaShowListAdapter.setOnItemClickListener(this);
                } else {
                    mediaShowListAdapter.setmData(paths, 0);
                    photo_show_recyclerview.setAdapter(mediaShowListAdapter);
                }

                photo_show_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                photo_show_recyclerview.setHasFixedSize(true);
            } else {
                if (bankQuestionBean.isDone()) {//是否做过
                    select_photo.setBackgroundResource(R.mipmap.read);
                }else {
                    select_photo.setBackgroundResource(R.mipmap.unread);
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the adapter, which was given paths, so it indexes paths
        // directly.
        final MediaBean mediaBean = paths.get(position);
        if (mediaBean.getType() == 1) { // 图片
            // 在图片列表中能找到的话直接预览
            int index = calculatePosition(mediaBean.getHttpURL(), images);
            if (index != -1) {
                Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
                intentPreview.putExtra("extra_image_items", images);
                intentPreview.putExtra("selected_image_position", index);
                startActivity(intentPreview);
            } else {
                //找不到的话交给下载预览页面处理
                Intent intent = new Intent(getActivity(), PictureDownAndPreActivity.class);
                intent.putExtra("data", mediaBean);  // MediaBean
                startActivity(intent);
            }
        } else if(mediaBean.getType() == 2) { // 录音
            final ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
            // Nothing loaded: the tapped item is marked in the adapter, its icon animates, and the
            // three callbacks below each clear palyBean, isPalySound and the marked position so
            // the next tap starts fresh.
            if (palyBean == null) { // 没有播放的录音
                mediaShowListAdapter.setListernPosition(position);
                // Kept in a field so that onPause, setUserVisibleHint and audioClose can reset the
                // icon of the recording that is loaded.
                iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
                iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                AnimationDrawable drawable = (AnimationDrawable) iv_voice.getBackground();
                drawable.start();
                palyBean = mediaBean;
                isPalySound = true;
                mediaManager.playSound(mediaBean, new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Playback finished normally; the icons of the item that was tapped are
                        // reset.
                        palyBean = null;
                        mediaShowListAdapter.setListernPosition(-1);
                        isPalySound = false;
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                }, new MediaManager.OnDownAudioListener() {

                    @Override
                    public void downAudioError() {
                        // The audio could not be downloaded; state is reset as on completion and
                        // the user is told.
                        palyBean = null;
                        isPalySound = false;
                        mediaShowListAdapter.setListernPosition(-1);
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                        Toast.makeText(getContext(), "音频文件下载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void downAudioSuccess(MediaBean audioBean, File file) {

                    }

                }, new MediaManager.OnErrorAudioListener() {

                    @Override
                    public void audioError() {
                        // Playback failed after download; state is reset the same way as on
                        // completion.
                        Toast.makeText(getContext(), "音频播放失败", Toast.LENGTH_SHORT).show();
                        palyBean = null;
                        isPalySound = false;
                        mediaShowListAdapter.setListernPosition(-1);
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                });
            } else if (palyBean != null) { // 已有录音，切换暂停和继续播放
                // The tapped item is not compared with palyBean, so any audio tap toggles the
                // loaded recording and updates the icon stored in iv_voice.
                if (isPalySound) { // 正在播放
                    isPalySound = false;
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
        } else if(mediaBean.getType() == 3){// 视频播放
            // Videos open in the preview screen with isDownVideo set to true.
            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
            intent.putExtra("data", mediaBean);
            intent.putExtra("isDownVideo", true);
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen pauses audio and shows the stopped icon; palyBean is kept so a later
        // tap resumes instead of restarting.
        super.onPause();
        isPalySound = false;
        mediaManager.pause();
        if(iv_voice != null && palyBean != null) {
            iv_voice.setBackgroundResource(R.mipmap.audio_stop);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and the WebView destroyed; the field is set to null so it is not
        // used after destruction.
        mediaManager.release();
        if (ques_content_webview != null) {
            ques_content_webview.destroy();
            ques_content_webview = null;
        }
    }

    /**
     * Lets other code stop the sound with the same effect as onPause; the null check covers a call
     * before onCreate.
     */
    public void audioClose() {
        if(mediaManager != null) {
            mediaManager.pause();
            isPalySound = false;
            if (iv_voice != null && palyBean != null) {
                iv_voice.setBackgroundResource(R.mipmap.audio_stop);
            }
        }
    }
}
