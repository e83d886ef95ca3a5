/*
 * Shows one review question's HTML in a WebView. When the question's mustAnswer value is "1", it
 * lets the user build an answer from photos, drawings, one audio recording and one video, held as
 * MediaBean entries in mediaBeanList; for any other value it shows only a read toggle. Pickers,
 * the drawing board and the preview screens are launched with
 * getActivity().startActivityForResult, and their results come back through onActivityResult,
 * which appends or removes entries mostly according to the result code. Almost every change ends
 * in showOrHideTakePhotoButton, which swaps between the empty panel and the horizontal list and
 * writes the list back into bankQuestionBean through saveMyAnswer. mediaManager plays audio
 * entries; palyBean, iv_voice and isPalySound track the one loaded clip across clicks, pauses and
 * visibility changes.
 */
package cn.com.melvonex.ebook.module.review.webquetion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import cn.com.melvonex.ebook.bean.MediaBean;
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
import cn.com.melvonex.ebook.bean.ReviewResourceItemBean;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.util.FileOpenUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.DrawBoardInfo;
import cn.com.melvonex.ebook.db.TDownFile;
import cn.com.melvonex.ebook.db.service.impl.DownFileService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.drawingboard.DrawingBoardMainActivity;
import cn.com.melvonex.ebook.module.preview.adapter.MediaPickerAdapter;
import cn.com.melvonex.ebook.module.review.ReviewDetailActivity;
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

public class WebQuestionFragment extends BaseWebQuestionFragment implements MediaPickerAdapter.OnRecyclerViewItemClickListener {
    /**
     * Request code for the single-item picture and video preview screens. When it comes back with
     * the DEL_DATA_BACK result code, the previewed entry is removed from the answer list.
     */
    public static final int REQUEST_SHOW_SELECT = 400;
    /**
     * Permission request code checked in onRequestPermissionsResult; a granted result opens the
     * camera through the image picker.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 0x02;
    public static final int DEL_DATA_BACK = 401;
    /**
     * Status values compared against the status the record button passes to change(): 1 re-enables
     * the back arrow, 2 disables and dims it, and 3 leaves it as it is.
     */
    private final int STATE_NORMAL = 1;
    private final int STATE_RECORDING = 2;
    private final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Gates for the add buttons. When a flag is false, its add button shows a limit toast instead
     * of opening a picker. The updateUI, updatePhtotoUI, updateDrawUI and show/hint methods set
     * these flags and also set the matching button alpha.
     */
    private Boolean isPhoto = true;
    private Boolean isDraw = true;
    private Boolean isVoice = true;
    private Boolean isVideo = true;
    /**
     * Photo cap. The picker's select limit is this value minus the photos already in the list,
     * e.g. 3 - 1 = 2 more. The update methods compare against a literal 3, so changing the cap
     * means changing both.
     */
    private int maxImgCount = 3;
    private WebView ques_content_webview;
    private Button select_photo, select_draw, select_voice, select_video, add_photo, add_draw, add_voice, add_video;
    private Button read_btn;
    private ImageView back_voice_img;
    private AudioRecordButton voice_btn;
    private BankQuestionBean bankQuestionBean;
    private int index = 0;
    private RecyclerView photo_show_recyclerview;
    private MediaPickerAdapter adapter;
    /**
     * Answer entries with type codes 1 photo, 2 audio, 3 video and 4 drawing, as created in this
     * class. The list is handed to the adapter in initWidget, and every mutation is followed by
     * notifyDataSetChanged. saveMyAnswer stores it on bankQuestionBean.
     */
    private ArrayList<MediaBean> mediaBeanList;
    private RelativeLayout web_rel, web_main_rel, web_list_rel, web_voice_rel;
    private MediaManager mediaManager;
    private ImagePicker imagePicker;
    /**
     * Count of type-4 entries, recomputed by updateUI and updateDrawUI. getCurrentPage uses it as
     * the page index for a new drawing.
     */
    private int numDraw = 0;//可上传批阅作业数量
    //音频播放
    private MediaBean palyBean;
    /**
     * Icon view in the row of the loaded audio entry. Pause, resume and visibility handlers
     * repaint it while palyBean is set.
     */
    private ImageView iv_voice;
    private String test_id = "";
    private String ques_id = "";
    private DrawBoardInfo drawBoardInfo = null;
    /**
     * List position of the last clicked entry; getCurrentPage uses it to find the page of an
     * existing drawing.
     */
    private int clickPosition = 0;
    private ReviewResourceItemBean reviewResourceItemBean;
    private DownFileService downFileService;
    /**
     * True while the loaded clip is playing. It is false while the clip is paused, finished or
     * released.
     */
    private boolean isPalySound = false;
    private boolean isSubmit;

    /**
     * Packs the question list bean, the submitted flag and the index into the arguments under the
     * keys "bankQuestionBean", "submit" and "index". initData reads them back under the same keys,
     * so the keys must stay in step.
     */
    public static WebQuestionFragment newInstance(ReviewQuestionListBean bankQuestionBean, boolean isSubmit, int index) {

        WebQuestionFragment testListFragment = new WebQuestionFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        bundle.putBoolean("submit", isSubmit);
        bundle.putInt("index", index);

        testListFragment.setArguments(bundle);

        return testListFragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment stops being visible to the user, playback is paused and the stopped
        // icon is shown. palyBean is kept, so the next click on the clip resumes it instead of
        // starting over.
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint() == false) {
            if (mediaManager != null) {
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
        // The manager and adapter are created here, before onCreateView, because initData reaches
        // initWidget, which configures the adapter during view creation.
        super.onCreate(savedInstanceState);

        mediaManager = new MediaManager();

        adapter = new MediaPickerAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webquestion_fragment, null);
        // initView must run first, because initData reads and configures the views it looks up.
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
     * Reads the arguments, loads the question HTML, and sets up either answer mode or read mode.
     * With no arguments, the views are left as inflated and no listeners are attached.
     */
    private void initData() {
        Bundle bundle = getArguments();
        downFileService = DownFileService.getService(getActivity());
        if (bundle != null) {
            ReviewQuestionListBean reviewQuestionListBean = (ReviewQuestionListBean) bundle.getSerializable("bankQuestionBean");

            // Only the first question in the bean is used, so the list must hold at least one
            // question.
            bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);

            test_id = reviewQuestionListBean.getTest_id();
            ques_id = bankQuestionBean.getQues_id();
            index = bundle.getInt("index");

            isSubmit = bundle.getBoolean("submit");

            ques_content_webview.getSettings().setJavaScriptEnabled(true);
            // The question content is an HTML string with no base URL. Link clicks go through the
            // client set just below.
            ques_content_webview.loadDataWithBaseURL(null, bankQuestionBean.getQues_content(), "text/html", "utf-8", null);
            ques_content_webview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String urlpath = "";
                    String foName = null;
                    String suffix = "";
                    // A link packed as "path;URL-encoded name;size in bytes" is a resource link. It is
                    // opened in-app. Any other URL goes to the system browser.
                    if (StringUtils.isResourceLink(url)) {
                        reviewResourceItemBean = new ReviewResourceItemBean();

                        // Segment 0 is the path, 1 the URL-encoded file name and 2 the size in
                        // bytes; for example, "files/x;report.pdf;2048" gives path "files/x", name
                        // "report.pdf" and a size formatted from 2048. Fewer than three segments
                        // would throw here.
                        String[] urlnamepath = url.split(";");
                        urlpath = urlnamepath[0];
                        try {

                            // If decoding fails, foName stays null and is used as-is in the host
                            // name and file name below.
                            foName = URLDecoder.decode(urlnamepath[1], "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The suffix comes from the raw, undecoded name segment.
                        suffix = FileUtils.getPrefix(urlnamepath[1]);


                        reviewResourceItemBean.setSrc(urlpath);
                        reviewResourceItemBean.setFileName(foName);
                        reviewResourceItemBean.setSuffix(suffix);
                        // The host name combines the question id and file name through
                        // FileUtils.generate and appends the suffix. It is the key for the
                        // downFileService lookups below, so the same file linked from two
                        // questions gets two separate keys.
                        reviewResourceItemBean.setHostName(FileUtils.generate(bankQuestionBean.getQues_id() + foName) + "." + suffix);
                        // The size segment must be a decimal number; otherwise parseLong throws
                        // NumberFormatException.
                        reviewResourceItemBean.setFileSize(FileUtils.formatFileSize(Long.parseLong(urlnamepath[2])));
                        // png, jpg, jpeg and gif, in any letter case, go to the image download
                        // screen along with a flag saying whether a download record already
                        // exists. Every other suffix goes through the document cache check below.
                        if (reviewResourceItemBean.getSuffix().toLowerCase().equals("png") || reviewResourceItemBean.getSuffix().toLowerCase().equals("jpg") || reviewResourceItemBean.getSuffix().toLowerCase().equals("jpeg") || reviewResourceItemBean.getSuffix().toLowerCase().equals("gif")) {

                            reviewResourceItemBean.setIsdown(downFileService.isExistHostname(reviewResourceItemBean.getHostName()));
                            Intent intent = new Intent(getActivity(), ReviewImgDownActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", reviewResourceItemBean);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else {
                            // The resource opens directly only when a download record exists and
                            // its file is still present under ENV.documentCache. A missing record
                            // or a deleted file both fall back to the download screen.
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

                        }

                    } else {//打开外部链接
                        //打开系统默认浏览器
                        Intent intent = new Intent();
                        // Non-resource URLs are handed to any app that handles ACTION_VIEW. If
                        // none exists, the exception is logged and nothing else happens.
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning true on every path keeps the WebView itself on the question
                    // content.
                    return true;
                }
            });
            // "1" selects answer mode with the media panels. Any other value, including null,
            // selects read mode with only the read toggle.
            if ("1".equals(bankQuestionBean.getMustAnswer())) {
                web_voice_rel.setVisibility(View.GONE);
                web_rel.setVisibility(View.GONE);
                initImagePicker();
                // Restores earlier answers stored on the question. A null or empty list is
                // replaced by a fresh list, which reaches the bean only when saveMyAnswer next
                // runs.
                mediaBeanList = bankQuestionBean.getQues_audiovideo_json();

                if (mediaBeanList != null && mediaBeanList.size() != 0) {
                    // Recounts the restored entries so the add-button flags and the numDraw count
                    // match what was already answered.
                    updateUI();
                    web_main_rel.setVisibility(View.GONE);
                    web_list_rel.setVisibility(View.VISIBLE);
                } else {
                    mediaBeanList = new ArrayList<>();
                    web_main_rel.setVisibility(View.VISIBLE);
                    web_list_rel.setVisibility(View.GONE);
                }
                // Runs after mediaBeanList is settled, because the adapter receives this list
                // reference.
                initWidget();
                showOrHideTakePhotoButton();

                select_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The limit is recomputed on each click from the current photo count, so
                        // photos removed since the last pick free up slots.
                        ImagePicker.getInstance().setSelectLimit(maxImgCount - getPhotoSize());
                        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                        // Request code 500; onActivityResult handles its result under result code
                        // 1004.
                        getActivity().startActivityForResult(intent, 500);
                    }
                });

                add_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isPhoto) {
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - getPhotoSize());
                            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                            getActivity().startActivityForResult(intent, 500);
                        } else {
                            Toast.makeText(getContext(), R.string.tip_limit_image, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                select_draw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the drawing board for a new page; unlike add_draw, this button
                        // does not check isDraw first.
                        toDrawPhoto(true);
                    }
                });

                add_draw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isDraw) {
                            toDrawPhoto(true);
                        } else {
                            Toast.makeText(getContext(), R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                select_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the recording panel on its own, hiding both the empty panel and
                        // the list.
                        web_voice_rel.setVisibility(View.VISIBLE);

                        web_list_rel.setVisibility(View.GONE);
                        web_main_rel.setVisibility(View.GONE);
                    }
                });

                add_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isVoice) {
                            web_voice_rel.setVisibility(View.VISIBLE);

                            web_list_rel.setVisibility(View.GONE);
                            web_main_rel.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getContext(), "最多上传一条音频", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                back_voice_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving the recording panel returns to the list if any entries exist, or
                        // to the empty panel otherwise.
                        web_voice_rel.setVisibility(View.GONE);

                        if (mediaBeanList != null && mediaBeanList.size() > 0) {
                            web_list_rel.setVisibility(View.VISIBLE);

                        } else {
                            web_main_rel.setVisibility(View.VISIBLE);
                        }
                    }
                });

                voice_btn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
                    @Override
                    public void onFinished(long seconds, String filePath) {

                        // A finished recording becomes a type-2 entry with its length in seconds.
                        // hintVoice then disables further recordings, since only one audio entry
                        // is allowed.
                        web_voice_rel.setVisibility(View.GONE);
                        web_main_rel.setVisibility(View.GONE);
                        web_list_rel.setVisibility(View.VISIBLE);
                        mediaBeanList.add(new MediaBean(2, filePath, seconds));
                        adapter.notifyDataSetChanged();
                        photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);

                        showOrHideTakePhotoButton();
                        hintVoice();
                    }

                    @Override
                    public void change(int status) {
                        // While recording, the back arrow is disabled and dimmed so the panel
                        // cannot be left mid-recording. It is restored when the status returns to
                        // normal.
                        switch (status) {
                            case STATE_NORMAL:

                                back_voice_img.setEnabled(true);
                                back_voice_img.setAlpha(1.0F);

                                break;
                            case STATE_RECORDING:

                                back_voice_img.setEnabled(false);
                                back_voice_img.setAlpha(0.3F);

                                break;
                            case STATE_WANT_TO_CANCEL:

                                break;
                        }
                    }
                });

                select_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), VideoSelectActivity.class);
                        // Video picking is limited to one item. The result returns under result
                        // code 1006, which onActivityResult handles regardless of the request
                        // code.
                        intent.putExtra("selectLimit", 1);

                        getActivity().startActivityForResult(intent, 1001);
                    }
                });

                add_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isVideo) {
                            Intent intent = new Intent(getActivity(), VideoSelectActivity.class);
                            intent.putExtra("selectLimit", 1);

                            getActivity().startActivityForResult(intent, 1001);
                        } else {
                            Toast.makeText(getContext(), "最多上传一个视频", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // Read mode hides every answer panel and shows only the read toggle.
                web_main_rel.setVisibility(View.GONE);
                web_voice_rel.setVisibility(View.GONE);
                web_list_rel.setVisibility(View.GONE);
                web_rel.setVisibility(View.VISIBLE);


                // A done question shows web_unread and an undone one shows web_read; the click
                // handler below flips both the icon and the flag together.
                if (bankQuestionBean.isDone()) {
                    read_btn.setBackgroundResource(R.mipmap.web_unread);
                } else {
                    read_btn.setBackgroundResource(R.mipmap.web_read);
                }
                read_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host activity must be ReviewDetailActivity, or this cast throws
                        // ClassCastException.
                        ReviewDetailActivity reviewDetailActivity = (ReviewDetailActivity) getActivity();
                        // Toggling is allowed only when the host reports the current school year;
                        // otherwise a long toast is shown and the flag is left unchanged.
                        if (reviewDetailActivity.getIsCurrentSchoolYear()) {//当前学年的封存试卷
                            // Clearing the mark never opens the submit dialog. Setting it opens
                            // the dialog only when the host reports that this is the last
                            // question.
                            if (bankQuestionBean.isDone()) {
                                bankQuestionBean.setDone(0);
                                read_btn.setBackgroundResource(R.mipmap.web_read);
                            } else {

                                if (isSubmit) {//已提交

                                    bankQuestionBean.setDone(1);
                                    read_btn.setBackgroundResource(R.mipmap.web_unread);
                                } else {
                                    bankQuestionBean.setDone(1);
                                    read_btn.setBackgroundResource(R.mipmap.web_unread);
                                }

                                if (((ReviewDetailActivity) getActivity()).isLastOne()) {
                                    reviewDetailActivity.showSubmitDialog();
                                }
                            }

                        } else {//以前学年的封存试卷
                            Toast.makeText(reviewDetailActivity, R.string.tip_cannot_commit, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes the test, question, page index and isAdd to the drawing board under request code 502.
     * Its result replaces every drawing entry in onActivityResult.
     */
    private void toDrawPhoto(boolean isAdd) {
        Intent intent = new Intent(getActivity(), DrawingBoardMainActivity.class);
        intent.putExtra("test_id", test_id);
        intent.putExtra("ques_id", ques_id);
        intent.putExtra("currentPage", getCurrentPage(clickPosition, isAdd));
        intent.putExtra("isAdd", isAdd);
        getActivity().startActivityForResult(intent, 502);
    }

    /**
     * Returns a zero-based page index. When adding while below the drawing cap, the index is
     * numDraw, the next free page; for example, two drawings give page 2. Otherwise the index is
     * the clicked entry's place in the saved drawing list, read from the user's draw board record
     * and matched with indexOf. Missing records, empty lists and no match all give 0.
     */
    private int getCurrentPage(int position, boolean isAdd) {//获取当前点击所在的页数
        int currentPost = 0;

        if (isAdd && isDraw) {

            currentPost = numDraw;
        } else {
            // This also refreshes the drawBoardInfo field with the current user's record for this
            // test and question.
            drawBoardInfo = ((ReviewDetailActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);

            if (drawBoardInfo != null) {

                DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(), DrawListBean.class);
                ArrayList<ImageItem> images = null;
                if (drawListBean != null) {
                    if (drawListBean.getPathList() != null) {

                        images = drawListBean.getPathList();
                    }
                }
                if (images != null) {
                    // clickPosition must still point at a valid list entry, or get throws.
                    MediaBean mediaBeanSelect = mediaBeanList.get(position);
                    ImageItem bean = new ImageItem();
                    bean.setPicType(mediaBeanSelect.getType());
                    bean.path = mediaBeanSelect.getPath();
                    bean.name = mediaBeanSelect.getName();
                    // The match depends on ImageItem equality between this rebuilt item and the
                    // saved items.
                    int curPosition = images.indexOf(bean);

                    if (curPosition != -1) {
                        currentPost = curPosition;
                    }
                }
            }

        }
        return currentPost;
    }

    private void initImagePicker() {
        // The picker comes from getInstance, and the click handlers later change the select limit
        // on that same instance.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                           //不允许裁剪
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    private void initWidget() {


        // Shows the list horizontally, with this fragment receiving item clicks and delete
        // callbacks.
        adapter.setAudios(mediaBeanList);
        adapter.setOnItemClickListener(this);
        photo_show_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        photo_show_recyclerview.setHasFixedSize(true);
        photo_show_recyclerview.setAdapter(adapter);

    }

    /**
     * Counts type-1 entries, giving 0 for a null list; used to size the remaining photo picks.
     */
    private int getPhotoSize() {
        int size = 0;
        if (mediaBeanList == null) {
            size = 0;
        } else {
            for (MediaBean mediaBean : mediaBeanList) {
                if (mediaBean.getType() == 1) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Recounts every type from the whole list. An audio or video entry disables its add button,
     * and reaching 3 photos or 3 drawings disables those, e.g. 3 photos set isPhoto to false and
     * alpha to 0.5. Voice and video flags are only lowered here, never raised.
     */
    private void updateUI() {
        if (mediaBeanList != null) {
            int photoNum = 0;
            numDraw = 0;
            for (MediaBean mediaBean : mediaBeanList) {
                if (mediaBean.getType() == 1) {
                    photoNum = photoNum + 1;
                } else if (mediaBean.getType() == 2) {
                    hintVoice();
                } else if (mediaBean.getType() == 3) {
                    hintVideo();
                } else if (mediaBean.getType() == 4) {
                    numDraw = numDraw + 1;
                }
            }
            if (photoNum < 3) {
                isPhoto = true;
                add_photo.setAlpha(1.0F);
            } else {
                isPhoto = false;
                add_photo.setAlpha(0.5F);
            }

            if (numDraw < 3) {
                isDraw = true;
                add_draw.setAlpha(1.0F);
            } else {
                isDraw = false;
                add_draw.setAlpha(0.5F);
            }
        }
    }

    /**
     * Recounts only photos after photos are added or removed; mediaBeanList must be non-null.
     */
    private void updatePhtotoUI() {
        int photoNum = 0;
        for (MediaBean mediaBean : mediaBeanList) {
            if (mediaBean.getType() == 1) {
                photoNum = photoNum + 1;
            }
        }
        if (photoNum < 3) {
            isPhoto = true;
            add_photo.setAlpha(1.0F);
        } else {
            isPhoto = false;
            add_photo.setAlpha(0.5F);
        }
    }

    /**
     * Each show/hint pair sets its gate flag and dims the add button to 0.5 or restores it to 1.0.
     */
    private void showVoice() {
        isVoice = true;
        add_voice.setAlpha(1.0F);
    }

    private void hintVoice() {
        isVoice = false;
        add_voice.setAlpha(0.5F);
    }

    private void showVideo() {
        isVideo = true;
        add_video.setAlpha(1.0F);
    }

    private void hintVideo() {
        isVideo = false;
        add_video.setAlpha(0.5F);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty result array, which Android gives for an interrupted request, is treated as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The photo returns through onActivityResult with RESULT_OK and
                // ImagePicker.REQUEST_CODE_TAKE.
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            } else {
                Toast.makeText(getActivity(), "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Stored so a later toDrawPhoto(false) can find this entry's page.
        clickPosition = position;
        final MediaBean mediaBean = mediaBeanList.get(position);
        ArrayList<ImageItem> images = new ArrayList<>();
        // Photos open a preview over every photo in the list. When calculatePosition finds the
        // clicked path, the deletable multi-image preview opens under 501; for -1, the single-item
        // preview opens under REQUEST_SHOW_SELECT.
        if (mediaBean.getType() == 1) {
            for (MediaBean MediaBeanData : mediaBeanList) {
                if (MediaBeanData.getType() == 1) {
                    ImageItem bean = new ImageItem();
                    bean.setPicType(MediaBeanData.getType());
                    bean.setPath(MediaBeanData.getPath());
                    bean.setName(MediaBeanData.getName());
                    images.add(bean);
                }
            }

            int position_ = calculatePosition(mediaBean.getPath(), images);
            if (position_ != -1) {
                Intent intent = new Intent(getActivity(), ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", images);
                intent.putExtra("selected_image_position", position_);

                getActivity().startActivityForResult(intent, 501);
            } else {
                Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
                intent.putExtra("data", mediaBean);
                getActivity().startActivityForResult(intent, REQUEST_SHOW_SELECT);
            }

        } else if (mediaBean.getType() == 2) {
            // With no clip loaded, this starts playback and the row animation; later clicks only
            // pause or resume.
            if (palyBean == null) {//第一次播放
                adapter.setListernPosition(position);
                // Captured as final so the completion and error callbacks can reset this row's
                // background.
                final ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);

                iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
                iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                // The background set just above must be an animation-list drawable for this cast
                // to succeed.
                AnimationDrawable drawable = (AnimationDrawable) iv_voice.getBackground();
                drawable.start();

                palyBean = mediaBean;
                isPalySound = true;
                mediaManager.playSound(mediaBean, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Clearing palyBean on completion makes the next click start playback from
                        // the beginning instead of resuming.
                        palyBean = null;
                        isPalySound = false;
                        adapter.setListernPosition(-1);
                        //音频设置默认背景颜色
                        iv_img.setBackgroundResource(R.color.bg_color);

                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }

                }, new MediaManager.OnErrorAudioListener() {
                    @Override
                    public void audioError() {
                        Toast.makeText(getContext(), "音频播放失败", Toast.LENGTH_SHORT).show();

                        // Errors reset the same state as completion, so the next click tries a
                        // fresh playSound.
                        palyBean = null;
                        isPalySound = false;
                        adapter.setListernPosition(-1);
                        //音频设置默认背景颜色
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                });
            } else {
                // Pause and resume act on the loaded audio and its row's iv_voice.
                if (isPalySound) {//音频正在播放 点击暂停
                    isPalySound = false;
                    iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                    mediaManager.pause();
                } else {//音频暂停状态 点击播放
                    isPalySound = true;
                    mediaManager.resume();
                    iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                    AnimationDrawable drawable = (AnimationDrawable) iv_voice.getBackground();
                    drawable.start();
                }
            }

        } else if (mediaBean.getType() == 3) {
            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
            intent.putExtra("data", mediaBean);
            getActivity().startActivityForResult(intent, REQUEST_SHOW_SELECT);
        } else if (mediaBean.getType() == 4) {
            // Opens the drawing board at the page this drawing occupies.
            toDrawPhoto(false);
        }
    }

    @Override
    public void delBeanCallback(MediaBean bean, int position) {
        // Playback stops first, so a deleted audio entry is no longer loaded.
        releaseVoice();
        // Recounts or re-enables the add button for the removed entry's type. For a drawing, it
        // also deletes the page from the stored drawing data for this test and question.
        if (bean.getType() == 1) {
            updatePhtotoUI();

        } else if (bean.getType() == 2) {
            showVoice();
        } else if (bean.getType() == 3) {
            showVideo();
        } else if (bean.getType() == 4) {
            updateDrawUI();
            ImageItem item = new ImageItem();
            item.path = bean.getPath();
            item.name = bean.getName();
            item.setPicType(bean.getType());
            deleteDrawDataFromDatabase(item, test_id, ques_id);
        }
        showOrHideTakePhotoButton();
    }

    /**
     * Pauses playback and forgets the loaded clip and its icon, so the next audio click calls
     * playSound again. Public, so it can be called from outside this fragment.
     */
    public void releaseVoice() {
        mediaManager.pause();
        palyBean = null;
        adapter.setListernPosition(-1);
        isPalySound = false;
        iv_voice = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch depends mainly on the result code: 1004 for picked photos (500) or drawings
        // (502), RESULT_OK for the camera, 1006 for videos, DEL_DATA_BACK for single-item deletes
        // and 1005 for the multi-image preview.
        if (resultCode == 1004) {
            if (data != null && requestCode == 500) {
                // Each picked image is appended as a type-1 entry.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (ImageItem image : images) {
                    mediaBeanList.add(new MediaBean(1, image.path));
                }
                adapter.notifyDataSetChanged();
                photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);

                updatePhtotoUI();
            }
            // Drawings replace all type-4 entries, placed where the first old drawing was. For
            // example, [photo, d1, d2, audio] with three returned pages gives firstPosition 1; the
            // two old drawings are removed, the three new ones are inserted at 1, and the list
            // scrolls to 1 + 3 - 1 = 3. An empty result removes every drawing.
            if (data != null && requestCode == 502) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                ArrayList<MediaBean> medias = new ArrayList<>();
                for (ImageItem image : images) {
                    medias.add(new MediaBean(4, image.path));
                }
                // The insert index stays valid after removeAll, because only entries at or after
                // firstPosition are drawings.
                int firstPosition = findFirstDrawPosition(mediaBeanList);
                if (firstPosition != -1) {
                    List<MediaBean> allDrawList = getAllDrawList(mediaBeanList);
                    if (allDrawList.size() > 0) {
                        mediaBeanList.removeAll(allDrawList);
                    }
                    mediaBeanList.addAll(firstPosition, medias);
                    adapter.notifyDataSetChanged();
                    photo_show_recyclerview.scrollToPosition(firstPosition + medias.size() - 1);
                } else {
                    // With no earlier drawings, the new pages go at the end.
                    mediaBeanList.addAll(medias);
                    adapter.notifyDataSetChanged();
                    photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);
                }
                updateDrawUI();
            }
            // Runs for every 1004 result, including one with null data, so the panels and the
            // saved answer are refreshed either way.
            showOrHideTakePhotoButton();
        } else if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) {
            //发送广播通知图片增加了
            ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());

            MediaBean bean = new MediaBean();
            bean.setPath(imagePicker.getTakeImageFile().getAbsolutePath());
            bean.setName(imagePicker.getTakeImageFile().getName());
            bean.setSize(imagePicker.getTakeImageFile().length());
            mediaBeanList.add(bean);

            adapter.notifyDataSetChanged();
            photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);

            updatePhtotoUI();
            showOrHideTakePhotoButton();
        } else if (resultCode == 1006) {
            // Each returned video becomes a type-3 entry, and the video add button is then
            // disabled.
            ArrayList<VideoBean> videos = (ArrayList<VideoBean>) data.getSerializableExtra("extra_video_items");
            for (VideoBean videoBean : videos) {
                MediaBean bean = new MediaBean();
                bean.setType(3);
                bean.setName(videoBean.getTitle());
                bean.setPath(videoBean.getPath());
                bean.setSize(videoBean.getSize());
                bean.setDuration(videoBean.getDuration());
                mediaBeanList.add(bean);
            }

            adapter.notifyDataSetChanged();
            photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);

            hintVideo();

            showOrHideTakePhotoButton();

        } else if (resultCode == DEL_DATA_BACK && requestCode == REQUEST_SHOW_SELECT) {

            // The entry is matched by MediaBean equality. Nothing is removed if the list holds no
            // equal entry, but the list and panels still refresh.
            MediaBean bean = (MediaBean) data.getSerializableExtra("data");

            if (mediaBeanList.contains(bean)) {
                //释放音频的资源
                releaseVoice();

                // Releasing the voice first ensures a removed audio entry is no longer playing.
                mediaBeanList.remove(mediaBeanList.indexOf(bean));

                if (bean.getType() == 1) {

                    updatePhtotoUI();
                } else if (bean.getType() == 3) {
                    showVideo();
                }
            }
            adapter.notifyDataSetChanged();
            photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);
            showOrHideTakePhotoButton();
        } else if (resultCode == 1005 && requestCode == 501) {
            // The preview returns the photos the user kept. Photos missing from that list are
            // removed; for example, A, B and C with A and C returned removes B. A null or empty
            // return removes every photo.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");

            ArrayList<MediaBean> mediaBeans = new ArrayList<>();
            if (images != null) {
                if (images.size() > 0) {
                    for (ImageItem image : images) {
                        MediaBean mediaBean = new MediaBean(image.getPicType(), image.getPath());
                        mediaBeans.add(mediaBean);
                    }
                }
            }
            List<MediaBean> picList = getMediaList(mediaBeanList, 1);
            // Matching the kept photos depends on MediaBean equality between entries rebuilt from
            // type and path and those already in the list.
            picList.removeAll(mediaBeans);

            mediaBeanList.removeAll(picList);

            updatePhtotoUI();

            adapter.notifyDataSetChanged();
            showOrHideTakePhotoButton();
        }
    }

    /**
     * Recounts drawings and gates the add button at 3, e.g. 3 drawings set isDraw to false.
     */
    private void updateDrawUI() {
        numDraw = 0;
        for (MediaBean mediaBean : mediaBeanList) {
            if (mediaBean.getType() == 4) {
                numDraw = numDraw + 1;
            }
        }
        if (numDraw < 3) {
            isDraw = true;
            add_draw.setAlpha(1.0F);
        } else {
            isDraw = false;
            add_draw.setAlpha(0.5F);
        }
    }

    /**
     * Shows the list when entries exist, or the empty panel otherwise. Because it also calls
     * saveMyAnswer, each change that goes through here is written back to the question bean.
     */
    private void showOrHideTakePhotoButton() {
        if (mediaBeanList != null && mediaBeanList.size() > 0) {
            web_main_rel.setVisibility(View.GONE);
            web_list_rel.setVisibility(View.VISIBLE);
            photo_show_recyclerview.setVisibility(View.VISIBLE);
        } else {
            web_main_rel.setVisibility(View.VISIBLE);
            web_list_rel.setVisibility(View.GONE);
            photo_show_recyclerview.setVisibility(View.GONE);
        }
        saveMyAnswer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment stops playback and the recorder, and shows the stopped icon if a
        // clip is loaded.
        isPalySound = false;
        mediaManager.pause();

        voice_btn.onPause();
        if (iv_voice != null && palyBean != null) {
            iv_voice.setBackgroundResource(R.mipmap.audio_stop);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and recorder. Playback must not be resumed after this point.
        mediaManager.release();
        voice_btn.release();
    }

    /**
     * Stores the list on the question and marks it done exactly when the list is non-empty. A null
     * list leaves the bean unchanged.
     */
    private void saveMyAnswer() {
        if (mediaBeanList != null) {
            bankQuestionBean.setQues_audiovideo_json(mediaBeanList);
            if (mediaBeanList.size() > 0) {
                bankQuestionBean.setDone(1);
            } else {
                bankQuestionBean.setDone(0);
            }
        }
    }

    /**
     * Public hook that stops recording and pauses playback without forgetting the loaded clip.
     * Nothing happens until onCreate has created the media manager.
     */
    public void audioClose() {
        if (mediaManager != null) {

            voice_btn.release();
            mediaManager.pause();
            isPalySound = false;
            if (iv_voice != null && palyBean != null) {
                iv_voice.setBackgroundResource(R.mipmap.audio_stop);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the draw board record for the logged-in user, this test and this question each
        // time the fragment resumes.
        drawBoardInfo = ((ReviewDetailActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
    }
}
