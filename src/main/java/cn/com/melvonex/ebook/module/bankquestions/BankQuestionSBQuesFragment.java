/*
 * Shows one short-answer bank question as HTML and lets the student answer it with up to three
 * photos and up to three drawing-board pages, all kept in one ordered list, selImageList. initData
 * restores the saved answer from the fragment arguments and wires the photo and draw buttons.
 * Those buttons and thumbnail taps start the picker, preview or drawing activities, and their
 * results are merged into the list in onActivityResult. After each change
 * showOrHideTakePhotoButton recounts both kinds, swaps the empty panel for the thumbnail panel,
 * and saves the list back into the question bean through doBankQuestionListener. noNeedLock(true)
 * is sent before each outside screen opens, and noNeedLock(false) on every result.
 */
package cn.com.melvonex.ebook.module.bankquestions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseBankSBQuestionFragment;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.db.DrawBoardInfo;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.drawingboard.DrawingBoardMainActivity;
import cn.com.melvonex.ebook.module.screenshotquestions.ImagePickerAdapter;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawListBean;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 简答题（选择照片/画板）
 */
public class BankQuestionSBQuesFragment extends BaseBankSBQuestionFragment implements ImagePickerAdapter.OnRecyclerViewItemClickListener {


    /**
     * Photo cap. toSelectPhoto asks the picker only for the room left, and the adapter gets it as
     * its size limit.
     */
    private int maxImgCount = 3;               //允许选择图片最大数
    private int maxDrawCount = 3;               //允许选择画板最大数

    /**
     * These request codes tell onActivityResult which screen returned: the picker grid, the
     * preview/delete screen or the drawing board.
     */
    public static final int REQUEST_CODE_SELECT = 500;
    public static final int REQUEST_CODE_PREVIEW = 501;
    public static final int REQUEST_CODE_DRAW = 502;

    private HtmlTextView ques_content_htmltextview;
    private RecyclerView photo_show_recyclerview;
    private RelativeLayout web_main_rel;
    private RelativeLayout web_list_rel;

    private Button select_photo;
    private Button select_draw;
    private Button select_voice;
    private Button select_video;

    private Button add_photo;
    private Button add_draw;
    private Button add_voice;
    private Button add_video;

    private TextView show_tv;

    private View select_divider_2;
    private View select_divider_3;
    private View add_divider_2;
    private View add_divider_3;

    private ImagePickerAdapter adapter;
    private ImagePicker imagePicker;
    /**
     * Photos and drawing pages in display order. This list is the answer that saveMyAnswer writes
     * into the bean.
     */
    private ArrayList<ImageItem> selImageList;  //当前选择的图片

    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Matched in onRequestPermissionsResult to continue taking the picture once the camera
     * permission is granted.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 0x02;

    private BankQuestionBean bankQuestionBean;
    private int index = 0;
    private String fontTypePath;

    private String test_id = "";
    private String ques_id = "";

    /**
     * Recomputed from scratch by showOrHideTakePhotoButton on each refresh. Only picType 1 counts
     * as a photo and only picType 4 as a drawing.
     */
    private int numImage = 0;
    private int numDraw = 0;

    /**
     * Set by onItemClick before toDrawPhoto(false), so getCurrentPage knows which thumbnail was
     * tapped.
     */
    private int clickPosition = 0;

    /**
     * 创建实例
     *
     * @return
     */
    public static BankQuestionSBQuesFragment newInstance(BankQuestionBean bankQuestionBean, String fontTypePath, int index) {
        BankQuestionSBQuesFragment fragment = new BankQuestionSBQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        // The key is left out when the path is null. initData then reads the default null and
        // skips setting the font.
        if (fontTypePath != null) {
            bundle.putString("fontTypePath", fontTypePath);
        }
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_sbques_fragment, null);
        initView(view);

        // Must follow initView, because initData fills and wires the views that initView looks up.
        initData();

        return view;
    }

    /**
     * Finds the views and hides the voice and video buttons and their dividers in both the empty
     * panel (select_*) and the list panel (add_*). Only photo and drawing input stay.
     */
    private void initView(View view) {

        ques_content_htmltextview = (HtmlTextView) view.findViewById(R.id.ques_content_htmltextview);
        photo_show_recyclerview = (RecyclerView) view.findViewById(R.id.photo_show_recyclerview);
        web_main_rel = (RelativeLayout) view.findViewById(R.id.web_main_rel);
        web_list_rel = (RelativeLayout) view.findViewById(R.id.web_list_rel);
        select_photo = (Button) view.findViewById(R.id.select_photo);
        select_draw = (Button) view.findViewById(R.id.select_draw);
        select_voice = (Button) view.findViewById(R.id.select_voice);
        select_video = (Button) view.findViewById(R.id.select_video);

        add_photo = (Button) view.findViewById(R.id.add_photo);
        add_draw = (Button) view.findViewById(R.id.add_draw);
        add_voice = (Button) view.findViewById(R.id.add_voice);
        add_video = (Button) view.findViewById(R.id.add_video);

        select_divider_2 = view.findViewById(R.id.select_divider_2);
        select_divider_3 = view.findViewById(R.id.select_divider_3);
        add_divider_2 = view.findViewById(R.id.add_divider_2);
        add_divider_3 = view.findViewById(R.id.add_divider_3);

        show_tv = (TextView) view.findViewById(R.id.show_tv);


        // 设置是否显示
        select_voice.setVisibility(View.GONE);
        select_video.setVisibility(View.GONE);
        select_divider_2.setVisibility(View.GONE);
        select_divider_3.setVisibility(View.GONE);

        add_voice.setVisibility(View.GONE);
        add_video.setVisibility(View.GONE);
        add_divider_2.setVisibility(View.GONE);
        add_divider_3.setVisibility(View.GONE);

        // 设置说明文字
        show_tv.setText("点击下方照片/画板作为答案");
    }


    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments nothing is restored, but the button listeners below are still
        // attached.
        if (bundle != null) {
            bankQuestionBean = (BankQuestionBean) bundle.getSerializable("bankQuestionBean");
            fontTypePath = bundle.getString("fontTypePath", null);
            index = bundle.getInt("index", 0);

            // The host must be BankQuestionMainActivity, since the test id is read from it by a
            // cast.
            test_id = ((BankQuestionMainActivity) getActivity()).getTest_id();
            ques_id = bankQuestionBean.getQues_id();

            ques_content_htmltextview.setHtml(bankQuestionBean != null ? bankQuestionBean.getQues_content() : "", new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));

            if (!TextUtils.isEmpty(fontTypePath)) {     //设置字体
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, fontTypePath);
            }

            //调用initImagePicker()方法
            initImagePicker();
            //调用initWidget()方法
            initWidget();
            // initWidget has to run first, because it creates selImageList and the adapter that
            // the saved answer is added to.
            ArrayList<ImageItem> localImgs = bankQuestionBean.getQues_subjective_json();

            if (null != localImgs && localImgs.size() > 0) {
                selImageList.addAll(localImgs);
            }
            adapter.setImages(selImageList);

            // Also saves the answer, so the bean is rewritten with the restored list as soon as
            // the view is built.
            showOrHideTakePhotoButton();
        }


        // The empty-panel button and the list-panel button for photos do the same thing.
        select_photo.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                toSelectPhoto();
            }
        });

        add_photo.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                toSelectPhoto();
            }
        });

        // Both drawing buttons always add a new page. Editing an existing page goes through
        // onItemClick with isAdd false.
        select_draw.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                toDrawPhoto(true);
            }
        });

        add_draw.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                toDrawPhoto(true);
            }
        });
    }

    // 选择图片
    private void toSelectPhoto() {
        // Only photos count toward this limit, not drawings. For example, with one photo already
        // chosen, the picker is limited to 3 - 1 = 2 more.
        if (numImage < maxImgCount) {
            doBankQuestionListener.noNeedLock(true);

            // ImagePicker is a shared singleton, so the limit is set again before every open to
            // reflect the current count.
            ImagePicker.getInstance().setSelectLimit(maxImgCount - numImage);

            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
            getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT);


        } else {
            Toast.makeText(getActivity(), R.string.tip_limit_image, Toast.LENGTH_SHORT).show();
        }
    }

    // 进入画板
    private void toDrawPhoto(boolean isAdd) {

        // The cap applies only when adding. Opening an existing page to edit it is allowed even
        // when three drawings exist.
        if (numDraw >= maxDrawCount && isAdd) {     // 超出最大数量限制
            Toast.makeText(getActivity(), R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
        } else {        // 可操作
            doBankQuestionListener.noNeedLock(true);

            Intent intent = new Intent(getActivity(), DrawingBoardMainActivity.class);
            intent.putExtra("test_id", test_id);
            // The drawing board opens at this page index; see getCurrentPage.
            intent.putExtra("currentPage", getCurrentPage(clickPosition, isAdd));    // 传入页码
            intent.putExtra("ques_id", ques_id);
            intent.putExtra("isAdd", isAdd);
            getActivity().startActivityForResult(intent, REQUEST_CODE_DRAW);
        }
    }

    /**
     * 获取图片列表点击，当前图片所对应的设置的具体页码
     * <p>
     * 1.当前只要是增加，则页码为已存在的画板数量
     * 2.当前是修改，则去数据库中查询一下，当前图片被保存在第几页
     * 3.都没找到，则默认传入0页
     *
     * @param position
     * @param isAdd
     * @return
     */
    private int getCurrentPage(int position, boolean isAdd) {

        // When adding, returns numDraw, so with two pages saved the new one becomes index 2. When
        // editing, it loads the saved board record for this user, test and question and parses its
        // JSON into a DrawListBean. It then looks for the tapped item in pathList using indexOf,
        // which relies on ImageItem equality. If there is no record, no list or no match, it
        // returns 0.
        int currentPage = 0;

        if (isAdd) {        // 新增
            currentPage = numDraw;
        } else {            // 从数据库查看是第几页

            DrawBoardInfo drawBoardInfo = ((BankQuestionMainActivity) getActivity()).drawBoardInfoService.queryByTestIdAndQuesId(
                    AccountUtils.getInstance().getLoginAccount().getUserId(), test_id, ques_id);

            if (drawBoardInfo != null) {
                DrawListBean drawListBean = GsonUtils.jsonToBean(drawBoardInfo.getDraw_list_bean(), DrawListBean.class);
                if (drawListBean != null && drawListBean.getPathList() != null) {
                    int pageCount = drawListBean.getPathList().indexOf(selImageList.get(position));

                    if (pageCount != -1) {
                        return pageCount;
                    }
                }
            }
        }

        return currentPage;
    }


    private void initImagePicker() {
        // The picker is a singleton, so these settings stay in force for any later use of it until
        // changed. Multi-select with the camera tile is enabled.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    private void initWidget() {
        selImageList = new ArrayList<>();
        // The adapter is given the cap so it can limit the tiles it shows.
        adapter = new ImagePickerAdapter(getActivity(), selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        // A six-column grid of thumbnails.
        photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        photo_show_recyclerview.setHasFixedSize(true);
        photo_show_recyclerview.setAdapter(adapter);
    }

    /**
     * 拍照
     */
    private void takePhotoFromCamera() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (checkPermission(Manifest.permission.CAMERA)) {
                // 1001：拍照请求码
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            } else {
                //验证摄像头权限
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    /**
     * 检查权限
     *
     * @param permission 需要检查的权限
     * @return 准许若真，禁止若假
     */
    public boolean checkPermission(@NonNull String permission) {
        // True only when the permission is already granted. Nothing is requested here.
        boolean isAllow = ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
        return isAllow;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                // An empty result array, as from a cancelled request, is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
                } else {
                    Toast.makeText(getActivity(), "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onItemClick(View view, int position) {

        clickPosition = position;

        // A drawing reopens the board at its saved page, and any other item opens the preview
        // screen.
        if (selImageList.get(position).getPicType() == 4) {           // 画板

            toDrawPhoto(false);

        } else {                                                                        // 图片

            doBankQuestionListener.noNeedLock(true);
            //打开预览
            Intent intentPreview = new Intent(getActivity(), ImagePreviewDelActivity.class);
            // The preview gets the whole current list and the tapped index. It returns the
            // remaining items, which replace selImageList in onActivityResult.
            intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getImages());
            intentPreview.putExtra("selected_image_position", position);
            getActivity().startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);

        }
    }

    @Override
    public void delBeanCallback(ImageItem bean, int position) {
        // 如果是画板，从数据库中干掉
        deleteDrawDataFromDatabase(bean, test_id, ques_id);

        selImageList.remove(bean);
        adapter.notifyDataSetChanged();

        // Recounts, updates the panels and saves the shortened answer.
        showOrHideTakePhotoButton();
    }

    /**
     * 图片选择回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Unlocks on every result, including cancels and unmatched codes.
        doBankQuestionListener.noNeedLock(false);

        if (resultCode == 1004) {
            // Photos from the picker grid are appended after the existing items.
            if (data != null && requestCode == REQUEST_CODE_SELECT) {

                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
            if (data != null && requestCode == REQUEST_CODE_DRAW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                // The board's result is treated as the complete set of pages. Old drawings are
                // removed and the new set is inserted where the first old one was, so drawings
                // keep their place among the photos. For example, [P1, D1, P2, D2] has its first
                // drawing at 1; after removal it is [P1, P2], and inserting [D1', D2', D3'] at 1
                // gives [P1, D1', D2', D3', P2].
                int firstPosition = findFirstDrawPosition(selImageList);    // 找出所有画板第一个位置

                if (firstPosition != -1) {      // 集合中存在画板
                    List<ImageItem> list = getAllDrawList(selImageList);        // 删除所有画板
                    if (list.size() > 0) {
                        // removeAll matches by ImageItem equality, so each old drawing object
                        // found in the list is taken out.
                        selImageList.removeAll(list);
                    }

                    selImageList.addAll(firstPosition, images);
                } else {                        // 集合中不存在画板
                    selImageList.addAll(images);
                }

                adapter.setImages(selImageList);
            }

        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {

                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                // The preview result replaces the list entirely, which applies any deletions made
                // there.
                selImageList.clear();
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
        }
        //从拍照界面返回
        else if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) {
            //发送广播通知图片增加了
            ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imageItem.name = imagePicker.getTakeImageFile().getName();
            imageItem.size = imagePicker.getTakeImageFile().length();
            selImageList.add(imageItem);
            adapter.setImages(selImageList);
        }

        // This runs for every result, so the answer is saved again even when nothing changed.
        showOrHideTakePhotoButton();
    }


    /**
     * 根据选择图片数量来显示或隐藏拍照按钮
     */
    private void showOrHideTakePhotoButton() {
        // Counts are reset before the loop, so they always match the list as it is now. An empty
        // or null list leaves both at zero.
        numDraw = 0;
        numImage = 0;

        if (null != selImageList && selImageList.size() > 0) {      // 有数据

            for (ImageItem image : selImageList) {
                if (image.getPicType() == 4) {          // 画板
                    numDraw++;
                } else if (image.getPicType() == 1) {   // 图片
                    numImage++;
                }
            }

            web_main_rel.setVisibility(View.GONE);
            web_list_rel.setVisibility(View.VISIBLE);

            // The add buttons are dimmed at three items of their kind but stay clickable. The real
            // limit is enforced in toSelectPhoto and toDrawPhoto with a toast.
            add_photo.setAlpha(numImage >= 3 ? 0.5f : 1.0f);
            add_draw.setAlpha(numDraw < 3 ? 1.0f : 0.5f);
            photo_show_recyclerview.setVisibility(View.VISIBLE);
        } else {        // 没数据

            // With no answer, the empty panel with the large buttons is shown instead of the
            // thumbnail list.
            web_main_rel.setVisibility(View.VISIBLE);
            web_list_rel.setVisibility(View.GONE);
            photo_show_recyclerview.setVisibility(View.GONE);
        }

        // Every refresh also saves, keeping the bean in step with what is on screen.
        saveMyAnswer();
    }

    private void saveMyAnswer() {
        bankQuestionBean.setQues_subjective_json(selImageList);
        // The question is marked done (1) when at least one photo or drawing exists, and 0
        // otherwise.
        if (selImageList.size() > 0) {
            bankQuestionBean.setDone(1);
        } else {
            bankQuestionBean.setDone(0);
        }
        // The bean is reported at position ques_cur_count minus one. For example, a count of 5 is
        // reported at position 4.
        doBankQuestionListener.doQuesion(bankQuestionBean, bankQuestionBean.getQues_cur_count() - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
