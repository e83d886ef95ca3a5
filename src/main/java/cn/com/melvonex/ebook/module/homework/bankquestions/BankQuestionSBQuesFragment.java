/*
 * Lets a student answer an unsubmitted subjective question with photos and drawing-board pages.
 * selImageList is the working answer list. It is seeded from the question's saved subjective JSON,
 * grown by results from the photo grid (500), the camera and the drawing board (502), replaced by
 * the preview-delete screen (501), and trimmed by delBeanCallback. After each change,
 * showOrHideTakePhotoButton recounts photos and boards, switches between the empty-prompt layout
 * and the list layout, and writes the list back into the question bean. Those counts gate
 * toSelectPhoto and toDrawPhoto, each capped at three.
 */
package cn.com.melvonex.ebook.module.homework.bankquestions;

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
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.module.drawingboard.DrawingBoardMainActivity;
import cn.com.melvonex.ebook.module.screenshotquestions.ImagePickerAdapter;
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
 * @desc 题库未交作业 主观题
 */
public class BankQuestionSBQuesFragment extends BaseBankSBQuestionFragment implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    private HtmlTextView ques_content_htmltextview;
    private RecyclerView photo_show_recyclerview;
    /**
     * initView hides the voice and video buttons, so only the photo and drawing actions stay
     * visible.
     */
    private Button select_photo, select_draw, select_voice, select_video, add_photo, add_draw, add_voice, add_video;
    private View select_divider_2, select_divider_3, add_divider_2, add_divider_3;
    private TextView show_tv;
    /**
     * Deserialized argument; bankQuestionBean is element 0 of its question list and receives the
     * saved answer.
     */
    private HomeworkQuestionListBean homeworkQuestionListBean;
    private BankQuestionBean bankQuestionBean;
    private RelativeLayout web_main_rel, web_list_rel;

    private ImagePicker imagePicker;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    private ImagePickerAdapter adapter;

    private int index = 0;
    /**
     * Caps for photos and drawing pages; the alpha checks in showOrHideTakePhotoButton use the
     * same value, 3, written as a literal.
     */
    private int maxImgCount = 3;
    private int maxDrawCount = 3;
    /**
     * numImage and numDraw are recounted from selImageList by showOrHideTakePhotoButton, not
     * incremented where items are added.
     */
    private int numImage = 0; //当前拍照图片数量
    private int numDraw = 0; //当前画板数量
    private int clickPosition = 0; //点击图片位置 也是当前页
    /**
     * Passed to the drawing board and to the inherited board helpers to identify this question's
     * pages.
     */
    private String test_id = "";
    private String ques_id = "";

    /**
     * Request code matched in onRequestPermissionsResult to resume taking a picture once the
     * camera permission is granted.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 0x02;

    /**
     * Stores the bean under "bankQuestionBean" and the index under "index", the keys initData
     * reads back.
     */
    public static BankQuestionSBQuesFragment newInstance(HomeworkQuestionListBean homeworkQuestionListBean, int index) {
        BankQuestionSBQuesFragment bankQuestionBeanFragment = new BankQuestionSBQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", homeworkQuestionListBean);
        bundle.putInt("index", index);
        bankQuestionBeanFragment.setArguments(bundle);
        return bankQuestionBeanFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankquestion_sbques_fragment, null);
        initView(view);
        initData();
        return view;
    }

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
        select_voice.setVisibility(View.GONE);
        select_video.setVisibility(View.GONE);
        select_divider_2.setVisibility(View.GONE);
        select_divider_3.setVisibility(View.GONE);
        add_voice.setVisibility(View.GONE);
        add_video.setVisibility(View.GONE);
        add_divider_2.setVisibility(View.GONE);
        add_divider_3.setVisibility(View.GONE);
        show_tv.setText("点击下方照片/画板作为答案");
    }

    /**
     * Order matters: initWidget creates selImageList and the adapter before the saved answers are
     * added to them, and showOrHideTakePhotoButton runs last to set counts, layouts and the saved
     * answer.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkQuestionListBean = (HomeworkQuestionListBean) bundle.getSerializable("bankQuestionBean");
            index = bundle.getInt("index", 0);

            bankQuestionBean = homeworkQuestionListBean.getQuestionList().get(0);
            test_id = homeworkQuestionListBean.getTest_id();
            ques_id = bankQuestionBean.getQues_id();

            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(),
                    new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (homeworkQuestionListBean.getSubject_type() != null && homeworkQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }
            // Resets the shared ImagePicker configuration each time this fragment builds its view.
            initImagePicker();
            initWidget();

            //我的答案(显示)
            ArrayList<ImageItem> localImgs = bankQuestionBean.getQues_subjective_json();
            if (localImgs != null && localImgs.size() > 0) {
                // Restores answers saved earlier in the bean so a reopened page shows them again.
                selImageList.addAll(localImgs);
                adapter.setImages(selImageList);
            }

            showOrHideTakePhotoButton();
        }

        // The select_ and add_ buttons of each action share the same handler.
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

    /**
     * 跳转到照片页
     */
    private void toSelectPhoto() {
        // The grid is limited to the remaining slots; with one photo already chosen, the limit
        // becomes 3 - 1 = 2.
        if (numImage < maxImgCount) {
            //打开选择,本次允许选择的数量
            ImagePicker.getInstance().setSelectLimit(maxImgCount - numImage);
            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
            // Launched from the host activity with request code 500, which onActivityResult
            // handles as added photos.
            getActivity().startActivityForResult(intent, 500);
        } else {
            Toast.makeText(getActivity(), R.string.tip_limit_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param isAdd 是否添加 create(true)或update(false),点击update图片时为false,其他情况为true
     */
    private void toDrawPhoto(boolean isAdd) {
        // The limit applies only when creating a page; editing an existing page (isAdd false) is
        // always allowed.
        if (numDraw >= maxDrawCount && isAdd) { //创建时判断
            Toast.makeText(getActivity(), R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), DrawingBoardMainActivity.class);
            intent.putExtra("test_id", test_id);
            intent.putExtra("ques_id", ques_id);
            intent.putExtra("currentPage", getCurrentPage(clickPosition, isAdd));
            intent.putExtra("isAdd", isAdd);
            getActivity().startActivityForResult(intent, 502);
        }
    }

    /**
     * @param clickPosition 点击图片获取绝对位置,6张图只标绝对位置显示不正确,需根据点击第几张图找到绝对位置
     */
    private int getCurrentPage(int clickPosition, boolean isAdd) {
        // Creating opens the page after the existing ones, so with two boards the board gets page
        // 2. Editing asks the inherited helper for the position of the item at clickPosition.
        return isAdd ?
                numDraw : findPositionByItem(selImageList.get(clickPosition), test_id, ques_id);
    }

    /**
     * Multi-select with the camera shown and cropping off; the limit set here is narrowed by
     * toSelectPhoto on each launch.
     */
    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                  //显示拍照按钮
        imagePicker.setCrop(false);                        //允许裁剪（单选才有效）
        imagePicker.setMultiMode(true);
        imagePicker.setSaveRectangle(true);             //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                     //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                     //保存文件的高度。单位像素
    }

    /**
     * The adapter receives the same list instance and the maxImgCount cap, and the grid has six
     * columns.
     */
    private void initWidget() {
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(getActivity(), selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 6);
        photo_show_recyclerview.setLayoutManager(linearLayoutManager);
        photo_show_recyclerview.setHasFixedSize(true);
        photo_show_recyclerview.setAdapter(adapter);
    }

    /**
     * Takes a picture directly when the camera permission is held, or requests it and waits for
     * onRequestPermissionsResult to continue; on SDK 16 and lower it does nothing.
     */
    private void takePhotoFromCamera() {
        if (Build.VERSION.SDK_INT > 16) {
            if (checkPermission(Manifest.permission.CAMERA))
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            else
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        }
    }

    public boolean checkPermission(@NonNull String permission) {
        return ActivityCompat.checkSelfPermission(getActivity(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // Only the first result is checked, since only the camera permission is requested with
            // this code.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            } else {
                Toast.makeText(getActivity(), "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * RecylerView点击事件
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        // Stored before toDrawPhoto, because getCurrentPage reads clickPosition to find the page
        // being edited.
        clickPosition = position;
        // Type 4 items are drawing-board pages and open the board for editing; all other items
        // open the preview-delete screen.
        if (selImageList.get(position).getPicType() == 4) { //我的画板
            //直接编辑
            toDrawPhoto(false);
        } else {
            Intent intentPreview = new Intent(getActivity(), ImagePreviewDelActivity.class);
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            // Started from the fragment with code 501; the edited list comes back with result code
            // 1005.
            startActivityForResult(intentPreview, 501);
        }
    }

    @Override
    public void delBeanCallback(ImageItem item, int position) {
        if (item.getPicType() == 4) {
            deleteDrawDataFromDatabase(item, test_id, ques_id);
        }
        selImageList.remove(item);

        adapter.notifyDataSetChanged();
        showOrHideTakePhotoButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 是否更新图片
        if (resultCode == 1004) {
            // Photos from the grid are appended after the current items.
            if (data != null && requestCode == 500) { //添加(拍照)图片
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }

            if (data != null && requestCode == 502) { //添加画板
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                //判断当前列表是否存在是画板的图片
                int firstPosition = findFirstDrawPosition(selImageList);

                // Existing pages are replaced by the board's latest set at the first page's slot.
                // Example: in [photo, board, photo, board], with firstPosition 1, removing both
                // boards leaves [photo, photo], and inserting two returned pages at 1 gives
                // [photo, board, board, photo].
                if (firstPosition != -1) {
                    //去除所有的画板数据
                    List<ImageItem> list = getAllDrawList(selImageList);
                    //都全部删除画板数据
                    if (list.size() > 0) {
                        selImageList.removeAll(list);
                    }
                    //添加从画板那边拿到的最新图片(画板数据加到第一个存在的画板数据位置);
                    selImageList.addAll(firstPosition, images);
                } else {
                    //直接添加从画板那边拿到的最新图片
                    selImageList.addAll(images);
                }
                adapter.setImages(selImageList);
            }
        } else if (resultCode == 1005) { //更新图片数据
            // The preview returns the whole remaining list, so it replaces the current one.
            if (data != null && requestCode == 501) {//预览删除
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                selImageList.clear();//删除所有之前集合,
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) {//预览拍照
            //发送广播通知图片增加了
            ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imageItem.name = imagePicker.getTakeImageFile().getName();
            imageItem.size = imagePicker.getTakeImageFile().length();
            selImageList.add(imageItem);
            adapter.setImages(selImageList);
        }
        // Runs for every result, including cancelled ones, so the counts and saved answer always
        // match the list.
        showOrHideTakePhotoButton();
    }

    /**
     * 控制显示拍照或者画板,和"点击下方图片作为答案"提示
     */
    private void showOrHideTakePhotoButton() {
        // Counts are rebuilt from scratch; items whose type is neither 1 nor 4 count toward
        // neither limit.
        numDraw = 0;//要用
        numImage = 0;//要用
        if (selImageList != null && selImageList.size() > 0) {
            for (ImageItem item : selImageList) {
                if (item.getPicType() == 4) {
                    numDraw++;
                } else if (item.getPicType() == 1) {
                    numImage++;
                }
            }
            web_main_rel.setVisibility(View.GONE);
            web_list_rel.setVisibility(View.VISIBLE);
            // At the cap the button is only dimmed to half alpha; the click still reaches
            // toSelectPhoto or toDrawPhoto, which shows the limit toast.
            add_photo.setAlpha(numImage >= 3 ? 0.5f : 1.0f);
            add_draw.setAlpha(numDraw < 3 ? 1.0f : 0.5f);
            photo_show_recyclerview.setVisibility(View.VISIBLE);
        } else {
            web_main_rel.setVisibility(View.VISIBLE);
            web_list_rel.setVisibility(View.GONE);
            photo_show_recyclerview.setVisibility(View.GONE);
        }

        //达到保存的时机
        saveMyAnswer();
    }

    /**
     * 保存我的普通作答数据
     */
    private void saveMyAnswer() {
        // Stores the list instance itself in the bean, and marks it done (1) when at least one
        // item exists and not done (0) when the list is empty.
        bankQuestionBean.setQues_subjective_json(selImageList);
        if (selImageList.size() > 0) {
            bankQuestionBean.setDone(1);
        } else {
            bankQuestionBean.setDone(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
