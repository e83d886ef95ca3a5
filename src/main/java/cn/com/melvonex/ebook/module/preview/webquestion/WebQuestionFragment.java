/*
 * Shows one question's HTML in a WebView and, when the question's mustAnswer flag is "1", collects
 * an answer made of pictures, drawing-board pages, one audio recording and one video; otherwise it
 * only offers a read/done toggle. In answer mode, mediaBeanList holds the answer.
 * MediaPickerAdapter renders it as a horizontal list and reports clicks and deletions back here.
 * Every add or delete path edits the list, notifies the adapter, recomputes the per-type limits,
 * then calls showOrHideTakePhotoButton, which swaps the empty and list layouts and writes the list
 * into the question bean. Pickers and the drawing board are started through the host activity's
 * startActivityForResult, and their results are handled in onActivityResult.
 */
package cn.com.melvonex.ebook.module.preview.webquestion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseWebQuestionFragment;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
import cn.com.melvonex.ebook.bean.ReviewResourceItemBean;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.util.FileOpenUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.DrawBoardInfo;
import cn.com.melvonex.ebook.db.TDownFile;
import cn.com.melvonex.ebook.db.service.impl.DownFileService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.drawingboard.DrawingBoardMainActivity;
import cn.com.melvonex.ebook.module.preview.PreviewDetailActivity;
import cn.com.melvonex.ebook.module.preview.adapter.MediaPickerAdapter;
import cn.com.melvonex.ebook.module.review.ReviewImgDownActivity;
import cn.com.melvonex.ebook.module.review.ReviewResDownActivity;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawListBean;
import cn.com.melvonex.ebook.widget.preview.PicturePreviewActivity;
import cn.com.melvonex.ebook.widget.preview.VideoPreviewActivity;
import cn.com.melvonex.ebook.widget.preview.selectvideo.VideoSelectActivity;
import cn.com.melvonex.ebook.widget.videobutton.AudioRecordButton;
import cn.com.melvonex.ebook.widget.videobutton.MediaManager;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.bean.VideoBean;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's listener, so taps on list items come to onItemClick and deletions come
 * to delBeanCallback.
 */
public class WebQuestionFragment extends BaseWebQuestionFragment implements MediaPickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Compared with the stateFlag that AudioRecordButton passes to change(): the normal state
     * re-enables the back button and the recording state disables it.
     */
    private final int STATE_NORMAL = 1;
    private final int STATE_RECORDING = 2;
    private final int STATE_WANT_TO_CANCEL = 3;

    private ImagePicker imagePicker;
    private BankQuestionBean bankQuestionBean;
    private boolean isSubmit;
    private WebView ques_content_webview ;
    private Button select_photo,select_draw,select_voice,select_video;
    private Button add_photo,add_draw,add_voice,add_video;
    private Button read_btn;
    private ImageView back_voice_img;
    private MediaManager mediaManager;
    private RecyclerView photo_show_recyclerview ;
    private MediaPickerAdapter adapter ;
    private AudioRecordButton voice_btn ;
    private MediaBean palyBean ;
    private ImageView iv_voice ;
    private RelativeLayout web_rel;
    private RelativeLayout web_main_rel;
    private RelativeLayout web_list_rel ;
    private RelativeLayout web_voice_rel ;
    /**
     * REQUEST_SHOW_SELECT is the request code for the single picture or video preview, and
     * DEL_DATA_BACK is the result code that preview returns when it wants the item removed.
     */
    public static final int REQUEST_SHOW_SELECT = 400;
    public static final int DEL_DATA_BACK = 401;

    /**
     * The answer list, typed by the legend above updateUI. It is handed to the adapter in
     * initWidget and to the bean in saveMyAnswer, and it is always edited in place, with each edit
     * followed by notifyDataSetChanged. It stays null outside answer mode.
     */
    private ArrayList<MediaBean> mediaBeanList;
    /**
     * Request code matched in onRequestPermissionsResult before the camera is opened.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 2;

    /**
     * Gates for the add buttons. False means that type's limit is reached; the matching button is
     * then drawn at half alpha and shows a toast instead of opening a picker.
     */
    private Boolean isPhoto = true;
    private Boolean isDraw = true;
    private Boolean isVoice = true;
    private Boolean isVideo = true;
    /**
     * The picker is given this value minus the photos already in the list, so with one photo the
     * user may pick two more.
     */
    private int maxImgCount = 3;               //允许选择图片最大数
    /**
     * Together with the login user id, these identify this question's drawing-board record; they
     * are passed to the drawing board and to the database queries.
     */
    private String test_id = "",ques_id = "" ;
    private ReviewResourceItemBean reviewResourceItemBean;
    private DownFileService downFileService;
    /**
     * Refreshed in onResume and again in getCurrentPage each time an existing drawing is opened.
     */
    private DrawBoardInfo drawBoardInfo = null ;
    /**
     * List position of the last tapped item; getCurrentPage uses it to find the page of the
     * drawing being opened.
     */
    private int clickPosition = 0 ;
    /**
     * Number of type-4 items, recounted by updateUI and updateDrawUI, and used as the page index
     * for a new drawing.
     */
    private int numDraw = 0 ;
    /**
     * True while the loaded clip (palyBean) is playing. When it is false and palyBean is non-null,
     * the clip is paused, and the next tap resumes it instead of starting over.
     */
    private boolean isPalySound = false ;

    /**
     * initData reads these arguments back under the same keys, and only the first question of the
     * list bean is shown.
     */
    public static WebQuestionFragment newInstance(PreviewQuestionListBean bankQuestionBean, boolean isSubmit,int index) {
        WebQuestionFragment quesFragment = new WebQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        args.putBoolean("submit", isSubmit);
        args.putInt("index", index);
        quesFragment.setArguments(args);
        return quesFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment stops being visible to the user, playback is paused and the stop icon
        // is shown, so audio does not keep running for a question that is off-screen.
        if(!getUserVisibleHint()){
            // 相当于Fragment的onPause
            if(mediaManager!=null){
                isPalySound = false ;
                mediaManager.pause();
                if(iv_voice!=null&&palyBean!=null) {
                    // The icon changes only when a clip is loaded, because iv_voice may still
                    // point at a stale view after playback ended.
                    iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before the view exists, because initData and the click handlers use them
        // as soon as onCreateView runs.
        mediaManager = new MediaManager();
        adapter = new MediaPickerAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webquestion_fragment, null);
        // initView must run first, since initData configures the views it looks up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        ques_content_webview = (WebView) view.findViewById(R.id.ques_content_webview);
        select_photo = (Button) view.findViewById(R.id.select_photo);
        select_draw = (Button) view.findViewById(R.id.select_draw);
        select_voice = (Button) view.findViewById(R.id.select_voice);
        select_video = (Button) view.findViewById(R.id.select_video);
        add_photo = (Button) view.findViewById(R.id.add_photo);
        add_draw = (Button) view.findViewById(R.id.add_draw);
        add_voice = (Button) view.findViewById(R.id.add_voice);
        add_video = (Button) view.findViewById(R.id.add_video);
        read_btn = (Button) view.findViewById(R.id.read_btn);
        back_voice_img = (ImageView) view.findViewById(R.id.back_voice_img);
        voice_btn = (AudioRecordButton) view.findViewById(R.id.voice_btn);
        photo_show_recyclerview = (RecyclerView) view.findViewById(R.id.photo_show_recyclerview);
        web_rel = (RelativeLayout) view.findViewById(R.id.web_rel);
        web_main_rel = (RelativeLayout) view.findViewById(R.id.web_main_rel);
        web_list_rel = (RelativeLayout) view.findViewById(R.id.web_list_rel);
        web_voice_rel = (RelativeLayout) view.findViewById(R.id.web_voice_rel);
    }

    /**
     * Reads the arguments, configures and loads the WebView, and then branches on mustAnswer.
     * Answer mode gets the layouts, the list and every add handler; read mode gets only the read
     * button. Nothing is set up when there are no arguments.
     */
    private void initData() {
        Bundle bundle = getArguments();
        downFileService = DownFileService.getService(getActivity());
        if (bundle != null) {
            PreviewQuestionListBean bankQuestionBeanList = (PreviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            isSubmit = bundle.getBoolean("submit");
            // Expects the list bean to hold at least one question; only index 0 is used.
            bankQuestionBean = bankQuestionBeanList.getQuestionList().get(0);
            test_id = bankQuestionBeanList.getTest_id();
            ques_id = bankQuestionBean.getQues_id();
            ques_content_webview.getSettings().setJavaScriptEnabled(true);
            ques_content_webview.getSettings().setBlockNetworkImage(false);
            ques_content_webview.getSettings().setDefaultTextEncodingName("UTF-8");
            // The mixed-content setting exists only from Lollipop, so older releases skip it.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ques_content_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            ques_content_webview.getSettings().setDomStorageEnabled(true);
            // The cache is cleared before loading. The HTML is loaded from a string with a null
            // base URL, so relative links in it have no base to resolve against.
            ques_content_webview.clearCache(true);
            ques_content_webview.loadDataWithBaseURL(null,bankQuestionBean.getQues_content(), "text/html", "utf-8", null);
            // Every URL is consumed here (the method always returns true), so the WebView itself
            // never navigates away from the question.
            ques_content_webview.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean shouldOver = true;
                    // A URL with a semicolon and at least two parts is treated as an attachment:
                    // the part before the first ";" is the download source, and the next part is
                    // the URL-encoded file name. Any other URL goes to an external viewer.
                    if(url.contains(";") && url.split(";").length >= 2){
                        reviewResourceItemBean = new ReviewResourceItemBean() ;
                        String[] urls = url.split(";") ;
                        String urlpath = urls[0] ;
                        String name = null;
                        try {
                            // If decoding fails, name stays null, and the host name below is then
                            // built from the text "null".
                            name = URLDecoder.decode(urls[1],"UTF-8") ;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The suffix comes from the still-encoded second part, not from the
                        // decoded name.
                        String suffix = FileUtils.getPrefix(urls[1]) ;
                        reviewResourceItemBean.setSrc(urlpath);
                        reviewResourceItemBean.setFileName(name);
                        reviewResourceItemBean.setSuffix(suffix);
                        // Local storage key: FileUtils.generate over question id plus file name,
                        // then "." and the suffix. The same file in the same question therefore
                        // maps to the same key and finds an earlier download.
                        reviewResourceItemBean.setHostName(FileUtils.generate(bankQuestionBean.getQues_id()+name)+"."+suffix);
                        String suffixStr = reviewResourceItemBean.getSuffix().toLowerCase() ;
                        // Image suffixes are compared in lower case, so "PNG" and "png" both open
                        // the image viewer, which is told whether the file is already downloaded.
                        if(suffixStr.equals("png")||suffixStr.equals("jpg") ||
                                suffixStr.equals("jpeg")||suffixStr.equals("gif")){
                            reviewResourceItemBean.setIsdown(downFileService.isExistHostname(reviewResourceItemBean.getHostName()));
                            Intent intent = new Intent(getActivity(), ReviewImgDownActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", reviewResourceItemBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else{
                            // For other files: if a download record exists and the file is still
                            // in the document cache, it opens at once. If there is no record, or
                            // the file has been deleted, the download screen is shown.
                            TDownFile tDownFile = downFileService.queryFoHostname(reviewResourceItemBean.getHostName());
                            if(tDownFile!=null){
                                String file_url = ENV.documentCache.getAbsolutePath()+File.separator+tDownFile.getHost_filename() ;
                                File file = new File(file_url);
                                if(file.exists()){
                                    FileOpenUtils.openFile(getContext(),file);
                                }else {
                                    Intent intent = new Intent(getActivity(), ReviewResDownActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("bean", reviewResourceItemBean);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }else{
                                Intent intent = new Intent(getActivity(), ReviewResDownActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bean", reviewResourceItemBean);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }else{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW) ;
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        // A missing handler for the URL is caught, so the tap simply does nothing.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return shouldOver;
                }
            });
            if("1".equals(bankQuestionBean.getMustAnswer())){
                web_voice_rel.setVisibility(View.GONE);
                web_rel.setVisibility(View.GONE);
                initImagePicker();
                // Answers saved earlier in the bean decide the first layout: the list if there are
                // any, otherwise the empty-state buttons with a new empty list.
                mediaBeanList = bankQuestionBean.getQues_audiovideo_json();
                if(mediaBeanList!=null&&mediaBeanList.size()!=0){
                    // Recounts the saved items, so the add buttons start disabled wherever saved
                    // answers already reach a limit.
                    updateUI();
                    web_main_rel.setVisibility(View.GONE);
                    web_list_rel.setVisibility(View.VISIBLE);
                }else {
                    mediaBeanList = new ArrayList<>() ;
                    web_main_rel.setVisibility(View.VISIBLE);
                    web_list_rel.setVisibility(View.GONE);
                }
                // Runs after mediaBeanList is final, so the adapter is given the list that later
                // edits will change. showOrHideTakePhotoButton also writes the answer to the bean
                // right away.
                initWidget();
                showOrHideTakePhotoButton();
                select_photo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Example: with 2 photos already in the list, the limit becomes 3 − 2 = 1.
                        // Result code 1004 with request 500 appends the picks in onActivityResult.
                        ImagePicker.getInstance().setSelectLimit(maxImgCount-getPhotoSize());    //设置选择的个数
                        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                        getActivity().startActivityForResult(intent, 500);
                    }
                });
                add_photo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(isPhoto){
                            ImagePicker.getInstance().setSelectLimit(maxImgCount-getPhotoSize());    //设置选择的个数
                            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                            getActivity().startActivityForResult(intent, 500);
                        }else{
                            Toast.makeText(getContext(),R.string.tip_limit_image,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The empty-state button opens a new drawing page without checking isDraw; the add
                // button below checks the limit first.
                select_draw.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        toDrawPhoto(true);
                    }
                });
                add_draw.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(isDraw){
                            toDrawPhoto(true);
                        }else{
                            Toast.makeText(getContext(),R.string.tip_limit_draw,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The recorder panel replaces both other layouts until a recording finishes or the
                // back image is tapped.
                select_voice.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        web_voice_rel.setVisibility(View.VISIBLE);
                        web_list_rel.setVisibility(View.GONE);
                        web_main_rel.setVisibility(View.GONE);
                    }
                });
                add_voice.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(isVoice){
                            web_voice_rel.setVisibility(View.VISIBLE);
                            web_list_rel.setVisibility(View.GONE);
                            web_main_rel.setVisibility(View.GONE);
                        }else {
                            Toast.makeText(getContext(),"最多上传一条音频",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                back_voice_img.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Back returns to the list if it has items, otherwise to the empty-state
                        // buttons.
                        web_voice_rel.setVisibility(View.GONE);
                        if(mediaBeanList!=null&&mediaBeanList.size()>0) {
                            web_list_rel.setVisibility(View.VISIBLE);
                        }else {
                            web_main_rel.setVisibility(View.VISIBLE);
                        }
                    }
                });
                voice_btn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener(){
                    @Override
                    public void onFinished(long seconds, String filePath) {
                        web_voice_rel.setVisibility(View.GONE);
                        web_main_rel.setVisibility(View.GONE);
                        web_list_rel.setVisibility(View.VISIBLE);
                        // 类型2：音频
                        mediaBeanList.add(new MediaBean(2,filePath, seconds));
                        adapter.notifyDataSetChanged();
                        photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);
                        showOrHideTakePhotoButton();
                        hintVoice();
                    }
                    @Override
                    public void change(int stateFlag) {
                        switch (stateFlag) {
                            case STATE_NORMAL:
                                back_voice_img.setEnabled(true);
                                back_voice_img.setAlpha(1f);
                                break;
                            case STATE_RECORDING:
                                back_voice_img.setEnabled(false);
                                back_voice_img.setAlpha(0.3f);
                                break;
                        }
                    }
                });
                select_video.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // 选视频
                        Intent intent1 = new Intent(getActivity(), VideoSelectActivity.class);
                        intent1.putExtra("selectLimit", 1);
                        getActivity().startActivityForResult(intent1, 1001);
                    }
                });
                add_video.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(isVideo){
                            // 选视频
                            Intent intent1 = new Intent(getActivity(), VideoSelectActivity.class);
                            intent1.putExtra("selectLimit", 1);
                            getActivity().startActivityForResult(intent1, 1001);
                        }else{
                            Toast.makeText(getContext(),"最多上传一个视频",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else {
                // Read-mark mode: only the WebView area is shown, and the button image shows the
                // question's done state.
                web_main_rel.setVisibility(View.GONE);
                web_voice_rel.setVisibility(View.GONE);
                web_list_rel.setVisibility(View.GONE);
                web_rel.setVisibility(View.VISIBLE);
                if (bankQuestionBean.isDone()) {
                    read_btn.setBackgroundResource(R.mipmap.web_unread);
                } else {
                    read_btn.setBackgroundResource(R.mipmap.web_read);
                }
                read_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marking is allowed only when the host activity reports the current
                        // school year; otherwise a toast explains why. Marking the last question
                        // done also asks the activity to show its submit dialog.
                        PreviewDetailActivity mPreviewDetailActivity = (PreviewDetailActivity) getActivity();
                        if (mPreviewDetailActivity.getIsCurrentSchoolYear()) {
                            if (bankQuestionBean.isDone()) {
                                bankQuestionBean.setDone(0);
                                read_btn.setBackgroundResource(R.mipmap.web_read);
                            } else {
                                if (isSubmit) {
                                    bankQuestionBean.setDone(1);
                                    read_btn.setBackgroundResource(R.mipmap.web_unread);
                                } else {
                                    bankQuestionBean.setDone(1);
                                    read_btn.setBackgroundResource(R.mipmap.web_unread);
                                }
                                if (((PreviewDetailActivity) getActivity()).isLastOne()) {
                                    mPreviewDetailActivity.showSubmitDialog();
                                }
                            }
                        }else{
                            Toast.makeText(mPreviewDetailActivity, R.string.tip_cannot_commit, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Configures the process-wide ImagePicker instance: camera tile shown, cropping off, and a
     * selection limit of three that the buttons later lower by the current photo count.
     */
    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //不允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * Lays the answer list out horizontally and registers this fragment for item clicks and delete
     * callbacks.
     */
    private void initWidget() {
        adapter.setAudios(mediaBeanList);
        adapter.setOnItemClickListener(this);
        photo_show_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        photo_show_recyclerview.setHasFixedSize(true);
        photo_show_recyclerview.setAdapter(adapter);
    }

    /**
     * Counts type-1 items only; a null list counts as zero.
     */
    private int getPhotoSize(){
        int numPhoto = 0 ;
        if(mediaBeanList==null) return numPhoto;
        for(MediaBean bean:mediaBeanList){
            if(bean.getType()==1){
                numPhoto++;
            }
        }
        return numPhoto ;
    }

    // 类型：1 图片，2 音频，3 视频，4 画板
    private void updateUI(){
        if(mediaBeanList!=null){
            int numPhoto = 0 ;
            // numDraw is reset here because it is a field kept between calls.
            numDraw = 0 ;
            for(MediaBean bean:mediaBeanList){
                if(bean.getType()==1){
                    numPhoto++;
                }else if(bean.getType()==2){
                    hintVoice();
                }else if(bean.getType()==3){
                    hintVideo();
                }else if(bean.getType()==4){
                    numDraw++;
                }
            }
            if(numPhoto<3){
                isPhoto = true;
                add_photo.setAlpha(1f);
            }else{
                isPhoto = false;
                add_photo.setAlpha(0.5f);
            }
            if(numDraw<3){
                isDraw = true;
                add_draw.setAlpha(1f);
            }else{
                isDraw = false;
                add_draw.setAlpha(0.5f);
            }
        }
    }

    /**
     * The same photo rule as updateUI, without the null check, so it is called only after
     * mediaBeanList has been set in answer mode.
     */
    private void updatePhtotoUI(){
        int numPhoto = 0 ;
        for(MediaBean bean:mediaBeanList){
            if(bean.getType()==1){
                numPhoto++;
            }
        }
        if(numPhoto<3){
            isPhoto = true;
            add_photo.setAlpha(1f);
        }else{
            isPhoto = false;
            add_photo.setAlpha(0.5f);
        }
    }

    /**
     * Each show/hint pair sets the flag and the button's alpha together, so the look of the button
     * always matches whether it will open the picker.
     */
    private void showVoice(){
        isVoice = true;
        add_voice.setAlpha(1f);
    }

    private void hintVoice(){
        isVoice = false;
        add_voice.setAlpha(0.5f);
    }

    private void showVideo(){
        isVideo = true;
        add_video.setAlpha(1f);
    }

    private void hintVideo(){
        isVideo = false;
        add_video.setAlpha(0.5f);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //拍照
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            } else {
                Toast.makeText(getActivity(), "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        clickPosition = position;
        MediaBean bean = mediaBeanList.get(position);
        ArrayList<ImageItem> images = new ArrayList<>() ;
        // Gathers every photo in list order. If calculatePosition finds the tapped one, the
        // multi-image preview opens at that index with request 501; on -1, the single-picture
        // preview opens with REQUEST_SHOW_SELECT.
        if(bean.getType()==1) {
            for (MediaBean mediaBean : mediaBeanList) {
                if (mediaBean.getType() == 1) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setPicType(mediaBean.getType());
                    imageItem.setPath(mediaBean.getPath());
                    imageItem.setName(mediaBean.getName());
                    images.add(imageItem);
                }
            }
            int showIndex = calculatePosition(bean.getPath(),images) ;
            if(showIndex!=-1) {
                //查看已选图片
                Intent intent = new Intent(getActivity(), ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", images);
                intent.putExtra("selected_image_position", showIndex);
                getActivity().startActivityForResult(intent, 501);
            }else{
                Intent aIntent = new Intent(getActivity(), PicturePreviewActivity.class);
                aIntent.putExtra("data", bean);
                getActivity().startActivityForResult(aIntent, REQUEST_SHOW_SELECT);
            }
        }else if(bean.getType()==2){
            final ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
            // With nothing loaded, the tapped clip starts with the animated icon, and the adapter
            // is told which position is playing. Once a clip is loaded, further taps only pause or
            // resume that loaded clip.
            if (palyBean==null){
                adapter.setListernPosition(position);
                iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
                iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                AnimationDrawable anim = (AnimationDrawable) iv_voice.getBackground();
                anim.start();
                palyBean = bean ;
                isPalySound = true ;
                mediaManager.playSound(bean, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Completion and error reset the same state, so the next tap starts fresh
                        // playback instead of resuming.
                        palyBean = null;
                        isPalySound = false ;
                        adapter.setListernPosition(-1);
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                }, new MediaManager.OnErrorAudioListener() {
                    @Override
                    public void audioError() {
                        Toast.makeText(getContext(),"音频播放失败",Toast.LENGTH_SHORT).show();
                        palyBean = null;
                        isPalySound = false ;
                        adapter.setListernPosition(-1);
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                });
            }else{
                if(isPalySound){
                    isPalySound = false ;
                    iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                    mediaManager.pause();
                }else{
                    isPalySound = true ;
                    iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                    AnimationDrawable anim = (AnimationDrawable) iv_voice.getBackground();
                    anim.start();
                    mediaManager.resume();
                }
            }
        }else if(bean.getType()==3){
            // 预览视频
            Intent aIntent = new Intent(getActivity(), VideoPreviewActivity.class);
            aIntent.putExtra("data", bean);
            getActivity().startActivityForResult(aIntent, REQUEST_SHOW_SELECT);
        }else if(bean.getType()==4){
            toDrawPhoto(false);
        }
    }

    /**
     * Opens the drawing board for this test and question. isAdd asks for a new page, and the
     * result comes back as request 502.
     */
    private void toDrawPhoto(boolean isAdd){
        Intent aIntent = new Intent(getActivity(), DrawingBoardMainActivity.class);
        aIntent.putExtra("test_id", test_id);
        aIntent.putExtra("ques_id", ques_id);
        aIntent.putExtra("currentPage",getCurrentPage(clickPosition,isAdd));
        aIntent.putExtra("isAdd", isAdd);
        getActivity().startActivityForResult(aIntent, 502);
    }

    /**
     * For a new page, the page is numDraw: with 2 drawings it is index 2, the third page.
     * Otherwise the stored drawing record is parsed, and the page is the index of the clicked item
     * in its pathList, using ImageItem equality; a missing record leaves 0 and no match gives 0.
     */
    private int getCurrentPage(int position, boolean isAdd){
        int currentPage = 0 ;
        if(isAdd&&isDraw){
            currentPage = numDraw ;
        }else{
            drawBoardInfo = ((PreviewDetailActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
            if(drawBoardInfo!=null){
                DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(), DrawListBean.class);
                ArrayList<ImageItem> pathList = null ;
                if (drawListBean != null && drawListBean.getPathList() != null) {
                    pathList = drawListBean.getPathList() ;
                }
                if(pathList!=null){
                    ImageItem imageItem = new ImageItem() ;
                    // Uses clickPosition, so this branch needs the last tap to have been on a
                    // drawing item.
                    MediaBean bean = mediaBeanList.get(position);
                    imageItem.setPicType(bean.getType());
                    imageItem.path = bean.getPath();
                    imageItem.name = bean.getName();
                    currentPage = pathList.indexOf(imageItem);
                    if(currentPage==-1){
                        currentPage = 0 ;
                    }
                }
            }
        }
        return currentPage;
    }

    @Override
    public void delBeanCallback(MediaBean bean, int position) {
        releaseVoice();
        if(bean.getType()==1) {
            updatePhtotoUI();
        }else if(bean.getType()==2) {
            showVoice();
        }else if(bean.getType()==3) {
            showVideo();
        }else if(bean.getType()==4) {
            updateDrawUI();
            ImageItem imageItem = new ImageItem() ;
            imageItem.path = bean.getPath();
            imageItem.name = bean.getName();
            imageItem.setPicType(bean.getType());
            deleteDrawDataFromDatabase(imageItem, test_id, ques_id);
        }
        showOrHideTakePhotoButton();
    }

    /**
     * Clears all playback state. iv_voice is set to null, so later pause paths skip the icon
     * change until a clip is played again.
     */
    public void releaseVoice(){
        mediaManager.pause();
        palyBean = null;
        adapter.setListernPosition(-1);
        isPalySound = false ;
        iv_voice = null ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1004 covers the image picker (request 500) and the drawing board (request
        // 502). Every other result is matched mainly by result code in the else branch.
        if(resultCode==1004){
            if (data != null&&requestCode==500) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for(ImageItem item:images){
                    mediaBeanList.add(new MediaBean(1,item.path)) ;
                }
                adapter.notifyDataSetChanged();
                photo_show_recyclerview.scrollToPosition(mediaBeanList.size()-1);
                updatePhtotoUI();
            }
            // The drawing board returns its complete page list. It replaces the old drawings at
            // the position of the first old one, so drawings keep their place among the other
            // items.
            if (data != null&&requestCode==502) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                ArrayList<MediaBean> medias = new ArrayList<>() ;
                for(ImageItem item:images){
                    medias.add(new MediaBean(4,item.path,item.name)) ;
                }
                // Example: [P, D1, D2, A] with returned [E1, E2, E3] gives firstPosition 1.
                // Removing D1 and D2 leaves [P, A], inserting at 1 gives [P, E1, E2, E3, A], and
                // the list scrolls to 3 + 1 − 1 = 3.
                int firstPosition = findFirstDrawPosition(mediaBeanList) ;
                if(firstPosition!=-1){
                    List<MediaBean> drawlist =  getAllDrawList(mediaBeanList) ;
                    if(drawlist.size()>0){
                        mediaBeanList.removeAll(drawlist) ;
                    }
                    mediaBeanList.addAll(firstPosition,medias);
                    adapter.notifyDataSetChanged();
                    photo_show_recyclerview.scrollToPosition(medias.size()+firstPosition-1);
                }else{
                    mediaBeanList.addAll(medias);
                    adapter.notifyDataSetChanged();
                    photo_show_recyclerview.scrollToPosition(mediaBeanList.size()-1);
                }
                updateDrawUI();
            }
            showOrHideTakePhotoButton();
        }else{
            if(resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE){
                // The captured file is first registered with the gallery, then appended with its
                // path, name and size.
                ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());
                MediaBean mediaBean = new MediaBean();
                mediaBean.setPath(imagePicker.getTakeImageFile().getAbsolutePath());
                mediaBean.setName(imagePicker.getTakeImageFile().getName());
                mediaBean.setSize(imagePicker.getTakeImageFile().length());
                mediaBeanList.add(mediaBean) ;
                adapter.notifyDataSetChanged();
                photo_show_recyclerview.scrollToPosition(mediaBeanList.size()-1);
                updatePhtotoUI();
                showOrHideTakePhotoButton();
            }else if(resultCode == 1006){
                // Each selected video becomes a type-3 item with title, path, size and duration,
                // and hintVideo then blocks adding another.
                ArrayList<VideoBean> videos = (ArrayList<VideoBean>) data.getSerializableExtra("extra_video_items");
                for(VideoBean bean:videos){
                    MediaBean mediaBean = new MediaBean();
                    mediaBean.setType(3);
                    mediaBean.setName(bean.getTitle());
                    mediaBean.setPath(bean.getPath());
                    mediaBean.setSize(bean.getSize());
                    mediaBean.setDuration(bean.getDuration());
                    mediaBeanList.add(mediaBean) ;
                }
                adapter.notifyDataSetChanged();
                photo_show_recyclerview.scrollToPosition(mediaBeanList.size()-1);
                hintVideo();
                showOrHideTakePhotoButton();
            } else if(resultCode == DEL_DATA_BACK&&requestCode==REQUEST_SHOW_SELECT){
                // The item to delete comes back from the preview. It is removed only if the list
                // still contains an equal bean, and playback is reset first, since positions
                // shift.
                MediaBean bean = (MediaBean)data.getSerializableExtra("data");
                if(mediaBeanList.contains(bean)){
                    releaseVoice();
                    mediaBeanList.remove(mediaBeanList.indexOf(bean)) ;
                    if(bean.getType()==1) {
                        updatePhtotoUI();
                    }else if(bean.getType()==3) {
                        showVideo();
                    }
                }
                adapter.notifyDataSetChanged();
                showOrHideTakePhotoButton();
            }else if(resultCode==1005&&requestCode==501){
                // The multi-image preview returns the photos the user kept. List photos with no
                // equal bean among them are removed. Example: photos A, B and C with [A, C]
                // returned remove B.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                ArrayList<MediaBean> mediaBeans = new ArrayList<>();
                if(images!=null&&images.size()>0) {
                    MediaBean mediaBean ;
                    for (ImageItem item : images) {
                        mediaBean = new MediaBean(item.getPicType(), item.getPath());
                        mediaBeans.add(mediaBean);
                    }
                }
                List<MediaBean> mediaBeanList_un = getMediaList(mediaBeanList,1) ;
                mediaBeanList_un.removeAll(mediaBeans) ;
                mediaBeanList.removeAll(mediaBeanList_un) ;
                updatePhtotoUI();
                adapter.notifyDataSetChanged();
                showOrHideTakePhotoButton();
            }
        }
    }

    /**
     * Recounts type-4 items into numDraw, with at most three drawings before add_draw is disabled.
     */
    private void updateDrawUI(){
        numDraw = 0 ;
        for(MediaBean bean:mediaBeanList){
            if(bean.getType()==4){
                numDraw++;
            }
        }
        if(numDraw<3){
            isDraw = true;
            add_draw.setAlpha(1f);
        }else{
            isDraw = false;
            add_draw.setAlpha(0.5f);
        }
    }

    /**
     * The single place where the layout follows the list: the list view when it has items, the
     * empty-state buttons otherwise. It ends by saving, so every edit path that calls it keeps the
     * bean in sync.
     */
    private void showOrHideTakePhotoButton(){
        if(mediaBeanList!=null&&mediaBeanList.size()>0){
            web_main_rel.setVisibility(View.GONE);
            web_list_rel.setVisibility(View.VISIBLE);
            photo_show_recyclerview.setVisibility(View.VISIBLE);
        }else {
            web_main_rel.setVisibility(View.VISIBLE);
            web_list_rel.setVisibility(View.GONE);
            photo_show_recyclerview.setVisibility(View.GONE);
        }
        saveMyAnswer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback and the recorder when the fragment pauses; the stop icon appears only if
        // a clip is loaded.
        mediaManager.pause();
        isPalySound = false ;
        voice_btn.onPause();
        if(iv_voice!=null&&palyBean!=null) {
            iv_voice.setBackgroundResource(R.mipmap.audio_stop);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player and the recorder for good; playback is not possible after this.
        mediaManager.release();
        voice_btn.release();
    }

    private void saveMyAnswer(){
        //保存答案
        if (mediaBeanList != null) {
            Log.v("drawboard", WebQuestionFragment.class.getName() + " saveMyAnswer " + System.currentTimeMillis()) ;
            bankQuestionBean.setQues_audiovideo_json(mediaBeanList);
            if(mediaBeanList.size()>0){
                bankQuestionBean.setDone(1);
            }else{
                bankQuestionBean.setDone(0);
            }
        }
    }

    /**
     * Public stop for callers outside the fragment: releases the recorder and pauses playback, but
     * keeps palyBean, so a later tap resumes the same clip.
     */
    public void audioClose() {
        if(mediaManager!=null){
            voice_btn.release();
            mediaManager.pause();
            isPalySound = false ;
            if(iv_voice!=null&&palyBean!=null) {
                iv_voice.setBackgroundResource(R.mipmap.audio_stop);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the drawing record for the logged-in user, test and question each time the
        // fragment resumes, for example after returning from the drawing board. It needs the host
        // to be a PreviewDetailActivity.
        drawBoardInfo = ((PreviewDetailActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
    }
}
