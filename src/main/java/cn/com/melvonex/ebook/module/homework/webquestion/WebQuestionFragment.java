/*
 * Shows one homework question as HTML in a WebView. When the question requires an answer, it lets
 * the student attach photos, drawing-board pages, one voice recording and one video; otherwise it
 * lets the student mark the question as read. initData reads the arguments written by newInstance
 * and wires either the answer panels or the read button. Picker, preview and drawing screens are
 * started from the host activity, and their results come back through onActivityResult, which
 * edits mediaBeanList and recomputes the add-button flags. Each such change ends in
 * showOrHideTakePhotoButton, which switches between the empty and list panels and writes the list
 * and done flag back into bankQuestionBean through saveMyAnswer. The host must be a
 * HomeworkDetailActivity, because several methods cast getActivity() to it.
 */
package cn.com.melvonex.ebook.module.homework.webquestion;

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
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.bean.MediaBean;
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
import cn.com.melvonex.ebook.module.homework.HomeworkDetailActivity;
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

public class WebQuestionFragment extends BaseWebQuestionFragment implements MediaPickerAdapter.OnRecyclerViewItemClickListener {
    /**
     * Request code for the single picture and video preview screens. A result code of
     * DEL_DATA_BACK for this request means the previewed item was deleted and must leave
     * mediaBeanList.
     */
    public static final int REQUEST_SHOW_SELECT = 400;
    public static final int DEL_DATA_BACK = 401;
    /**
     * Request code checked in onRequestPermissionsResult; a granted result there opens the camera
     * with ImagePicker.REQUEST_CODE_TAKE.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 2;
    private boolean isSubmit;
    private WebView ques_content_webview;
    private Button select_photo, select_draw, select_voice, select_video, add_photo, add_draw,
            add_voice, add_video, read_btn;
    private ImageView back_voice_img, iv_voice; //播放的小喇叭
    private ImagePicker imagePicker;
    /**
     * Attachments in display order. The type codes used throughout are 1 for photo, 2 for voice, 3
     * for video and 4 for drawing page. The list stays null when the question needs no answer,
     * which turns saveMyAnswer into a no-op.
     */
    private ArrayList<MediaBean> mediaBeanList;
    private MediaPickerAdapter adapter;
    private RecyclerView photo_show_recyclerview;
    private RelativeLayout web_main_rel, web_list_rel, web_voice_rel, web_rel; //分类
    /**
     * Values reported by AudioRecordButton to the change callback, used to lock the back arrow
     * while recording.
     */
    private final int STATE_NORMAL = 0x1; // 默认的状态
    private final int STATE_RECORDING = 0x2;// 录音中
    /**
     * Whether each add button may open its picker. Each button is drawn at half alpha while its
     * flag is false and shows a limit toast when tapped.
     */
    private Boolean isPhoto = true, isDraw = true, isVoice = true, isVideo = true;
    /**
     * Also serves as the drawing-page limit in updateDrawUI, so changing it changes both limits.
     */
    private int maxImgCount = 3;// 最多选择图片的个数
    private MediaManager mediaManager;
    private AudioRecordButton voice_btn; //录音控制
    private String test_id = "", ques_id = "";
    private int index = 0;
    private DrawBoardInfo drawBoardInfo = null;
    /**
     * Position of the last tapped attachment. getCurrentPage reads it to find which drawing page
     * to reopen.
     */
    private int clickPosition = 0;
    private HomeworkQuestionListBean homeworkQuestionListBean;
    private BankQuestionBean bankQuestionBean;
    /**
     * Number of type-4 items, recomputed by updateUI and updateDrawUI. When adding a page, it is
     * the zero-based page index the drawing board opens at.
     */
    private int numDraw = 0;
    private ReviewResourceItemBean reviewResourceItemBean;
    private DownFileService downFileService;

    /**
     * Packs the question list bean, submit flag and position into the arguments. initData reads
     * them back under the same keys, so renaming a key on one side breaks the other.
     */
    public static WebQuestionFragment newInstance(HomeworkQuestionListBean bean, boolean submit, int index) {
        WebQuestionFragment fragment = new WebQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bean);
        args.putBoolean("submit", submit);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * True only while a clip is audibly playing. It is false both when idle and when paused, so
     * palyBean is what tells those two states apart.
     */
    private boolean isPalySound=false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment stops being visible, playback is paused rather than released, so the
        // same clip can resume on a later tap. The stop icon is set only when a clip is active and
        // its icon view is still held.
        if (!getUserVisibleHint()) {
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
        super.onCreate(savedInstanceState);
        // Created before any view exists, so visibility changes, onPause and item taps can use the
        // player and adapter. setUserVisibleHint still checks mediaManager for null.
        mediaManager = new MediaManager();
        adapter = new MediaPickerAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData sets listeners and visibility on the
        // views it looks up.
        View view = inflater.inflate(R.layout.webquestion_fragment, null);
        initView(view);
        initData();
        return view;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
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
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getArguments();
        downFileService = DownFileService.getService(getActivity());
        if (bundle != null && bundle.getSerializable("bankQuestionBean") != null) {
            homeworkQuestionListBean = (HomeworkQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // Only the first question of the list is shown, so the list must hold at least one
            // entry.
            bankQuestionBean = homeworkQuestionListBean.getQuestionList().get(0);
            test_id = homeworkQuestionListBean.getTest_id();
            ques_id = bankQuestionBean.getQues_id();
            index = bundle.getInt("index");
            isSubmit = bundle.getBoolean("submit");
            // JavaScript is enabled for the question HTML, and the content is loaded as a string
            // with no base URL.
            ques_content_webview.getSettings().setJavaScriptEnabled(true);
            ques_content_webview.loadDataWithBaseURL(null, bankQuestionBean.getQues_content(), "text/html", "utf-8", null);
            // Every link tap is handled here and returns true, so the WebView never navigates away
            // from the question itself.
            ques_content_webview.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //_blank;c5bc.pdf;47091
                    if (StringUtils.isResourceLink(url)) {
                        reviewResourceItemBean = new ReviewResourceItemBean();
                        // A resource link is split on ";" into address, URL-encoded file name and
                        // byte count. For the sample in the note, str[2] is 47091, which
                        // formatFileSize turns into a readable size.
                        String[] str = url.split(";");
                        String urlpath = str[0];
                        String name = null;
                        try {
                            // If decoding fails, name stays null, and the host name below is then
                            // built from the question id followed by "null".
                            name = URLDecoder.decode((str[1]), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String suffix = FileUtils.getPrefix(str[1]);
                        reviewResourceItemBean.setSrc(urlpath);
                        reviewResourceItemBean.setFileName(name);
                        reviewResourceItemBean.setSuffix(suffix);
                        // The local cache entry is identified by this host name:
                        // FileUtils.generate over question id plus decoded name, then a dot and
                        // the suffix.
                        reviewResourceItemBean.setHostName(FileUtils.generate((bankQuestionBean.getQues_id() + name)) + "." + suffix);
                        reviewResourceItemBean.setFileSize(FileUtils.formatFileSize(Long.parseLong(str[2])));
                        // Image suffixes are compared in lower case, so "PNG" and "png" match
                        // alike. The image viewer is told whether a file with this host name is
                        // already recorded as downloaded.
                        if (reviewResourceItemBean.getSuffix().toLowerCase().equals("png") || reviewResourceItemBean.getSuffix().toLowerCase().equals("jpg") || reviewResourceItemBean.getSuffix().toLowerCase().equals("jpeg") || reviewResourceItemBean.getSuffix().toLowerCase().equals("gif")) {
                            reviewResourceItemBean.setIsdown(downFileService.isExistHostname(reviewResourceItemBean.getHostName()));
                            Intent intent = new Intent(getActivity(), ReviewImgDownActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bean", reviewResourceItemBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // Other files open directly from ENV.documentCache only when a
                            // download record exists and its file is still on disk. A missing
                            // record and a deleted file both fall back to the download screen.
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
                            }else {
                                Intent intent = new Intent(getActivity(), ReviewResDownActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bean", reviewResourceItemBean);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Any other link is offered to whatever app can view the URI. If none
                        // exists, the exception is caught and the tap does nothing.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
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
            // "1" marks a question that needs a media answer; any other value shows only the read
            // button.
            if ("1".equals(bankQuestionBean.getMustAnswer())) {
                web_voice_rel.setVisibility(View.GONE);
                web_rel.setVisibility(View.GONE);
                initImagePicker();
                // Saved attachments are reloaded from the question. With none, a new empty list is
                // made and the panel with the four select buttons is shown.
                mediaBeanList = bankQuestionBean.getQues_audiovideo_json();
                if (mediaBeanList == null || mediaBeanList.size() == 0) {
                    mediaBeanList = new ArrayList<>();
                    web_main_rel.setVisibility(View.VISIBLE);
                    web_list_rel.setVisibility(View.GONE);
                } else {
                    // updateUI runs before initWidget, so the flags and button alphas already
                    // reflect the saved items when the adapter is bound.
                    updateUI();
                    web_main_rel.setVisibility(View.GONE);
                    web_list_rel.setVisibility(View.VISIBLE);
                }
                initWidget();
                showOrHideTakePhotoButton();
                // The select buttons live on the empty panel, which is visible only while the list
                // is empty, so they skip the limit checks that the add buttons make.
                select_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker limit is what remains of maxImgCount. With one photo
                        // attached, 3 - 1 = 2 more may be chosen.
                        ImagePicker.getInstance().setSelectLimit(maxImgCount - getPhotoSize());
                        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                        // Started on the host activity, so the result reaches the activity under
                        // request code 500 unaltered; onActivityResult here expects exactly that
                        // code.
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
                // This only swaps panels; recording itself is driven by voice_btn.
                select_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                // Leaving the recorder returns to the list panel if anything is attached, or to
                // the empty panel otherwise.
                back_voice_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        web_voice_rel.setVisibility(View.GONE);
                        if (mediaBeanList != null && mediaBeanList.size() > 0) {
                            web_list_rel.setVisibility(View.VISIBLE);
                        } else {
                            web_main_rel.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // 录音控制
                voice_btn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
                    @Override
                    public void onFinished(long seconds, String filePath) {
                        // A finished recording is appended as a type-2 item with its length in
                        // seconds. hintVoice then blocks a second recording, and
                        // showOrHideTakePhotoButton saves the answer.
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
                    public void change(int state) {
                        // While recording, the back arrow is disabled and faded, so the recorder
                        // panel cannot be left mid-recording.
                        switch (state) {
                            case STATE_NORMAL:
                                back_voice_img.setEnabled(true);
                                back_voice_img.setAlpha(1.0f);
                                break;
                            case STATE_RECORDING:
                                back_voice_img.setEnabled(false);
                                back_voice_img.setAlpha(0.3f);
                                break;
                        }
                    }
                });
                select_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), VideoSelectActivity.class);
                        // Asks for one video; the picker answers with result code 1006.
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
                // Read-only mode shows just the read button, whose background reflects the
                // question's current done state.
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
                    public void onClick(View v) {
                        HomeworkDetailActivity homeworkDetailActivity = (HomeworkDetailActivity) getActivity();
                        // Toggling is allowed only in the current school year; otherwise a toast
                        // explains that the answer cannot be committed.
                        if (homeworkDetailActivity.getIsCurrentSchoolYear()) {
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
                                // Marking the last question as done offers the submit dialog;
                                // unmarking never does.
                                if (((HomeworkDetailActivity) getActivity()).isLastOne()) {
                                    homeworkDetailActivity.showSubmitDialog();
                                }
                            }
                        } else {
                            Toast.makeText(homeworkDetailActivity, R.string.tip_cannot_commit, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * 去画板页
     *
     * @param isAdd
     */
    private void toDrawPhoto(boolean isAdd) {
        // Opens the drawing board for this test and question at a given page, under request code
        // 502. The result for that code replaces all drawing items in onActivityResult.
        Intent intent = new Intent(getActivity(), DrawingBoardMainActivity.class);
        intent.putExtra("test_id", test_id);
        intent.putExtra("ques_id", ques_id);
        int currentPage = getCurrentPage(clickPosition, isAdd);
        intent.putExtra("currentPage", currentPage);
        intent.putExtra("isAdd", isAdd);
        getActivity().startActivityForResult(intent, 502);
    }

    /**
     * 获取当前展示的第几页画板
     *
     * @return 当前展示的第几页
     */
    private int getCurrentPage(int position, boolean isAdd) {
        // Gets the page for an add directly: with room left it is numDraw, so two attached pages
        // give page 2. Otherwise it loads the saved board for the logged-in user, test and
        // question, parses its JSON path list, and finds the tapped item with indexOf. That search
        // compares through ImageItem.equals against an item rebuilt from the tapped MediaBean's
        // type, path and name. No saved board, no path list or no match all give page 0.
        int currentPage = 0;
        // 如果是添加不需要考虑位置
        if (isAdd && isDraw) {
            return numDraw;
        }
        int index = -1;
        drawBoardInfo = ((HomeworkDetailActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
        if (drawBoardInfo != null) {
            DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(), DrawListBean.class);
            ArrayList<ImageItem> drawImgList = null;
            if (drawListBean != null && drawListBean.getPathList() != null) {
                drawImgList = drawListBean.getPathList();
            }
            if (drawImgList != null) {
                // position must be a valid index into mediaBeanList; it comes from clickPosition.
                MediaBean mediaBean = mediaBeanList.get(position);
                //计算出当前点击的画板的第几页
                ImageItem imageItem = new ImageItem();
                imageItem.setPicType(mediaBean.getType());
                imageItem.path = mediaBean.getPath();
                imageItem.name = mediaBean.getName();
                index = drawImgList.indexOf(imageItem);
            }
            if (index != -1) {
                currentPage = index;
            }
        }
        return currentPage;
    }

    /**
     * 初始化相册设置
     */
    private void initImagePicker() {
        // getInstance returns a shared picker, configured here each time an answer question is set
        // up. The select limit set here is narrowed again on each photo-button tap.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    /**
     * 初始化图片录音视频控件
     */
    private void initWidget() {
        // The adapter is given mediaBeanList, and each list edit in this class is followed by
        // notifyDataSetChanged. Item taps and deletions come back through onItemClick and
        // delBeanCallback.
        adapter.setAudios(mediaBeanList);
        adapter.setOnItemClickListener(this);
        photo_show_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        photo_show_recyclerview.setHasFixedSize(true);
        photo_show_recyclerview.setAdapter(adapter);
    }

    /**
     * 获取图片张数
     *
     * @return
     */
    private int getPhotoSize() {
        // Counts type-1 items only; a null list counts as zero.
        int count = 0;
        if (mediaBeanList != null) {
            for (MediaBean mediaBean : mediaBeanList) {
                if (mediaBean.getType() == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Recomputes the add flags from the whole list. Photos below maxImgCount and drawings
        // below 3 keep their buttons active, and any voice or video item disables that button.
        // Voice and video flags are never switched back on here, so they depend on their initial
        // true values.
        if (mediaBeanList != null) {
            int photoCount = 0;
            numDraw = 0;
            for (MediaBean mediaBean : mediaBeanList) {
                if (mediaBean.getType() == 1) {
                    photoCount++;
                } else if (mediaBean.getType() == 2) {
                    hintVoice();
                } else if (mediaBean.getType() == 3) {
                    hintVideo();
                } else if(mediaBean.getType()==4){
                    numDraw++;
                }
            }
            if (photoCount < maxImgCount) {
                isPhoto = true;
                add_photo.setAlpha(1f);
            } else {
                isPhoto = false;
                add_photo.setAlpha(0.5f);
            }
            // With three drawing pages, numDraw is 3, so isDraw becomes false and add_draw is
            // dimmed.
            if(numDraw<3){
                isDraw = true;
                add_draw.setAlpha(1f);
            }else{
                isDraw=false;
                add_draw.setAlpha(0.5f);
            }
        }
    }

    /**
     * 更新图片的UI
     */
    private void updatePhtotoUI() {
        //修改图片的状态显示
        int photoCount = 0;
        // Called after photos are added or removed. Three photos against maxImgCount 3 sets
        // isPhoto to false.
        for (MediaBean mediaBean : mediaBeanList) {
            if (mediaBean.getType() == 1) {
                photoCount++;
            }
        }
        if (photoCount < maxImgCount) {
            isPhoto = true;
            add_photo.setAlpha(1f);
        } else {
            isPhoto = false;
            add_photo.setAlpha(0.5f);
        }
    }

    /**
     * 更新画板的UI
     */
    private void updateDrawUI() {
        // Resets the count before recounting, so numDraw stays the next free page index that
        // getCurrentPage uses.
        numDraw = 0;
        for (MediaBean mediaBean : mediaBeanList) {
            if (mediaBean.getType()== 4) {
                numDraw++;
            }
        }
        if (numDraw < maxImgCount) {
            isDraw = true;
            add_draw.setAlpha(1f);
        } else {
            isDraw = false;
            add_draw.setAlpha(0.5f);
        }
    }

    private void showVoice() {
        isVoice = true;
        add_voice.setAlpha(1f);
    }

    /**
     * hintVoice and hintVideo mark the single voice or video slot as used. showVoice and showVideo
     * free that slot again after a deletion.
     */
    private void hintVoice() {
        isVoice = false;
        add_voice.setAlpha(0.5f);
    }

    private void showVideo() {
        isVideo = true;
        add_video.setAlpha(1f);
    }

    private void hintVideo() {
        isVideo = false;
        add_video.setAlpha(0.5f);
    }

    /**
     * 动态申请权限的回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // Only the first grant result is checked; an empty result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //拍照权限申请成功 ,拍照
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            } else {
                Toast.makeText(getActivity(), "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Stored first, so a drawing tap can reach the right page through toDrawPhoto and
        // getCurrentPage.
        clickPosition = position;
        MediaBean mediaBean = mediaBeanList.get(position);
        ArrayList<ImageItem> imageItemList = new ArrayList<>();
        if (mediaBean.getType() == 1) {
            // Photos are previewed as a list of their own that skips other types, so
            // calculatePosition computes the start index among photos only.
            for (MediaBean photoBean : mediaBeanList) {
                if (photoBean.getType() == 1) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setPicType(photoBean.getType());
                    imageItem.setPath(photoBean.getPath());
                    imageItem.setName(photoBean.getName());
                    imageItemList.add(imageItem);
                }
            }
            int index = calculatePosition(mediaBean.getPath(), imageItemList);
            // If the photo is found, it opens the deletable multi-photo preview under request 501,
            // whose result 1005 lists the photos kept. Otherwise it falls back to the
            // single-picture preview under REQUEST_SHOW_SELECT.
            if (index != -1) {
                Intent intent = new Intent(getActivity(), ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", imageItemList);
                intent.putExtra("selected_image_position", index);
                getActivity().startActivityForResult(intent, 501);
            } else {
                Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
                intent.putExtra("data", mediaBean);
                getActivity().startActivityForResult(intent, REQUEST_SHOW_SELECT);
            }
        } else if (mediaBean.getType() == 2) {
            // With no active clip, playback starts with the animated icon and palyBean records the
            // clip. The completion and error callbacks clear palyBean and the adapter highlight,
            // so the next tap starts afresh.
            if (palyBean == null) {
                adapter.setListernPosition(position);
                final ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
                iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
                iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                AnimationDrawable background = (AnimationDrawable) iv_voice.getBackground();
                background.start();
                palyBean = mediaBean;
                isPalySound = true;
                mediaManager.playSound(mediaBean, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        palyBean = null;
                        isPalySound = false;
                        adapter.setListernPosition(-1);
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                }, new MediaManager.OnErrorAudioListener() {
                    @Override
                    public void audioError() {
                        Toast.makeText(getContext(), "音频播放失败", Toast.LENGTH_SHORT).show();
                        palyBean = null;
                        isPalySound = false;
                        adapter.setListernPosition(-1);
                        iv_img.setBackgroundResource(R.color.bg_color);
                        iv_voice.setBackgroundResource(R.drawable.audio_play_2);
                    }
                });
            } else {
                // With a clip active, a tap pauses or resumes that same clip, and isPalySound
                // decides which.
                if (isPalySound) {
                    isPalySound = false;
                    iv_voice.setBackgroundResource(R.mipmap.audio_stop);
                    mediaManager.pause();
                } else {
                    isPalySound = true;
                    mediaManager.resume();
                    iv_voice.setBackgroundResource(R.drawable.anim_voice_sign);
                    AnimationDrawable background = (AnimationDrawable) iv_voice.getBackground();
                    background.start();
                }
            }
        } else if (mediaBean.getType() == 3) {
            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
            intent.putExtra("data", mediaBean);
            getActivity().startActivityForResult(intent, REQUEST_SHOW_SELECT);
        } else if (mediaBean.getType() == 4) {
            toDrawPhoto(false);
        }
    }

    /**
     * 删除的回调
     *
     * @param mediaBean
     */
    @Override
    public void delBeanCallback(MediaBean mediaBean, int position) {
        // Playback is stopped and its state cleared first, so a removed voice item cannot keep
        // playing.
        releaseVoice();
        if (mediaBean.getType() == 1) {
            updatePhtotoUI();
        } else if (mediaBean.getType() == 2) {
            showVoice();
        } else if (mediaBean.getType() == 3) {
            showVideo();
        } else if (mediaBean.getType() == 4) {
            // Removing a drawing also deletes that page from the saved board through
            // deleteDrawDataFromDatabase, matched by path, name and type.
            updateDrawUI();
            ImageItem imageItem = new ImageItem();
            imageItem.path = mediaBean.getPath();
            imageItem.name = mediaBean.getName();
            imageItem.setPicType(mediaBean.getType());
            deleteDrawDataFromDatabase(imageItem, test_id, ques_id);
        }
        showOrHideTakePhotoButton();
    }

    /**
     * 释放语音的按钮状态
     */
    public void releaseVoice() {
        // iv_voice is cleared as well, so later pause and visibility callbacks skip icon updates
        // until a new clip is tapped.
        mediaManager.pause();
        palyBean = null;
        adapter.setListernPosition(-1);
        isPalySound = false;
        iv_voice = null;
    }

    private MediaBean palyBean;//当前播放的语音对象

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1004 comes back from both the image grid (request 500) and the drawing board
        // (request 502); only the request code tells them apart.
        if (resultCode == 1004) {
            ArrayList<ImageItem> images;
            if (data != null && requestCode == 500) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (ImageItem imageItem : images) {
                    // Each picked image is appended at the end as a type-1 item.
                    mediaBeanList.add(new MediaBean(1, imageItem.path));
                }
                adapter.notifyDataSetChanged();
                photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);
                //修改图片的状态显示
                updatePhtotoUI();
            }
            if (data != null && requestCode == 502) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                ArrayList<MediaBean> drawAudioBean = new ArrayList<>();
                for (ImageItem imageItem : images) {
                    drawAudioBean.add(new MediaBean(4, imageItem.path));
                }
                //将新的列表数据加入到原有的集合中
                int firstPosition = findFirstDrawPosition(mediaBeanList);
                if (firstPosition != -1) {
                    // 移除所有的画板数据
                    List<MediaBean> drawList1 = getAllDrawList(mediaBeanList);
                    if (drawList1.size() > 0) {
                        mediaBeanList.removeAll(drawList1);
                    }
                    // 在第一个画板的位置添加所有数据
                    mediaBeanList.addAll(firstPosition, drawAudioBean);
                    adapter.notifyDataSetChanged();
                    photo_show_recyclerview.scrollToPosition(drawAudioBean.size() + firstPosition - 1);
                } else {
                    mediaBeanList.addAll(drawAudioBean);
                    adapter.notifyDataSetChanged();
                    photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);
                }
                updateDrawUI();
            }
            showOrHideTakePhotoButton();
        } else if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) {
            // 发送广播通知图片增加了
            ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());
            //修改图片的状态显示
            MediaBean mediaBean = new MediaBean();
            mediaBean.setPath(imagePicker.getTakeImageFile().getAbsolutePath());
            mediaBean.setName(imagePicker.getTakeImageFile().getName());
            mediaBean.setSize(imagePicker.getTakeImageFile().length());
            mediaBeanList.add(mediaBean);
            adapter.notifyDataSetChanged();
            photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);
            updatePhtotoUI();
            showOrHideTakePhotoButton();
        } else if (resultCode == 1006) {
            // Video results carry a list under "extra_video_items". Each entry becomes a type-3
            // item, and hintVideo then blocks adding another video.
            ArrayList<VideoBean> videoItems = (ArrayList<VideoBean>) data.getSerializableExtra("extra_video_items");
            for (VideoBean videoBean : videoItems) {
                MediaBean mediaBean = new MediaBean();
                mediaBean.setType(3);
                mediaBean.setName(videoBean.getTitle());
                mediaBean.setPath(videoBean.getPath());
                mediaBean.setSize(videoBean.getSize());
                mediaBean.setDuration(videoBean.getDuration());
                mediaBeanList.add(mediaBean);
            }
            adapter.notifyDataSetChanged();
            photo_show_recyclerview.scrollToPosition(mediaBeanList.size() - 1);
            //修改视频的状态显示
            hintVideo();
            showOrHideTakePhotoButton();
        } else if (resultCode == DEL_DATA_BACK && requestCode == REQUEST_SHOW_SELECT) {
            // The returned bean is matched through MediaBean.equals. A bean that is not found
            // leaves the list unchanged, but the panels are still refreshed and saved.
            MediaBean mediaBean = (MediaBean) data.getSerializableExtra("data");
            if (mediaBeanList.contains(mediaBean)) {
                releaseVoice();
                int index = mediaBeanList.indexOf(mediaBean);
                mediaBeanList.remove(index);
                if (mediaBean.getType() == 1) {
                    updatePhtotoUI();
                } else if (mediaBean.getType() == 3) {
                    showVideo();
                }
            }
            adapter.notifyDataSetChanged();
            showOrHideTakePhotoButton();
        } else if (resultCode == 1005 && requestCode == 501) {
            ArrayList<ImageItem> images;
            images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            ArrayList<MediaBean> mediaBeans = new ArrayList<>();
            if (images != null && images.size() > 0) {
                for (ImageItem imageItem : images) {
                    MediaBean mediaBean = new MediaBean(imageItem.getPicType(), imageItem.getPath());
                    mediaBeans.add(mediaBean);
                }
            }
            // Every current photo that is not among the kept ones gets removed. With photos A, B
            // and C and kept A and C, photoList ends as [B]. Matching relies on MediaBean.equals
            // against beans rebuilt from type and path.
            List<MediaBean> photoList = getMediaList(mediaBeanList, 1);
            photoList.removeAll(mediaBeans);
            // 从列表中移除需要删除的图片
            mediaBeanList.removeAll(photoList);
            updatePhtotoUI();
            adapter.notifyDataSetChanged();
            showOrHideTakePhotoButton();
        }
    }

    private void showOrHideTakePhotoButton() {
        // Shows the list panel when anything is attached, or the empty panel with its select
        // buttons when nothing is.
        if (mediaBeanList != null && mediaBeanList.size() > 0) {
            web_main_rel.setVisibility(View.GONE);
            web_list_rel.setVisibility(View.VISIBLE);
            photo_show_recyclerview.setVisibility(View.VISIBLE);
        } else {
            web_main_rel.setVisibility(View.VISIBLE);
            web_list_rel.setVisibility(View.GONE);
            photo_show_recyclerview.setVisibility(View.GONE);
        }
        // Saving here means every path that changes the list also writes the answer back into the
        // question.
        saveMyAnswer();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPalySound=false;
        // Pausing keeps the clip resumable. voice_btn.onPause lets the recorder react to the
        // fragment pausing.
        mediaManager.pause();
        voice_btn.onPause();
        if (iv_voice != null && palyBean != null) {
            iv_voice.setBackgroundResource(R.mipmap.audio_stop);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Player and recorder are released only here; the pause paths keep them alive.
        mediaManager.release();
        voice_btn.release();
    }

    private void saveMyAnswer() {
        // Writes the list into the question and sets done to 1 when anything is attached, or to 0
        // when the list is empty. In read-only mode the list is null and nothing changes.
        if (mediaBeanList != null) {
            bankQuestionBean.setQues_audiovideo_json(mediaBeanList);
            if (mediaBeanList.size() > 0) {
                bankQuestionBean.setDone(1);
            } else {
                bankQuestionBean.setDone(0);
            }
        }
    }

    //暂停音频
    public void audioClose() {
        // Callable by the host. It releases the recorder and pauses playback, leaving palyBean set
        // so the clip can resume on a later tap.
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
        // Reloads the saved drawing board each time the fragment resumes, for example after
        // returning from the drawing board, using the logged-in user's id.
        drawBoardInfo = ((HomeworkDetailActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);
    }
}
