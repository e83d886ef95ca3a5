/*
 * Lets a student answer a subjective question with up to three photos and three drawings, and
 * keeps that answer in the question bean. initData binds the question, configures the shared
 * ImagePicker, builds the adapter over selImageList and restores earlier answers from the bean.
 * The buttons launch the image grid (request 500), the drawing board (502), a preview with delete
 * (501) or the camera. onActivityResult merges what comes back into selImageList. After each
 * change, showOrHideTakePhotoButton recounts photos and drawings, switches between the empty
 * layout and the list layout, and writes the list into the bean with its done flag.
 */
package cn.com.melvonex.ebook.module.preview.bankquestions;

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
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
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

public class BankQuestionSBQuesFragment extends BaseBankSBQuestionFragment implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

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

    private View select_divider_2;

    private View select_divider_3;

    private View add_divider_2;

    private View add_divider_3;

    private TextView show_tv;

    /**
     * Grid adapter over selImageList; setImages is called on it after every change to the list.
     */
    private ImagePickerAdapter adapter;
    private ImagePicker imagePicker;

    private ArrayList<ImageItem> selImageList; //当前已选中的图片集合


    private int maxImgCount = 3;               //允许选择图片最大数
    private int maxDrawCount = 3;               //允许选择图画最大数

    /**
     * Photo and drawing counts, recomputed from selImageList on each showOrHideTakePhotoButton
     * call and used to enforce the limits above.
     */
    private int numImage = 0;
    private int numDraw = 0;

    /**
     * Grid position of the last tapped item, kept so getCurrentPage can find which drawing to
     * reopen.
     */
    private int clickPosition = 0;

    /**
     * Question identifiers passed to the drawing board and to the draw-data lookups and deletes.
     */
    private String test_id = "";
    private String ques_id = "";

    private BankQuestionBean bankQuestionBean;

    private PreviewQuestionListBean previewQuestionListBean;

    private int index = 0;

    public static final int REQUEST_PERMISSION_CAMERA = 2;

    public static BankQuestionSBQuesFragment newInstance(PreviewQuestionListBean bankQuestionBean, int index) {
        BankQuestionSBQuesFragment fragment = new BankQuestionSBQuesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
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

        // Only photo and drawing answers are offered, so the voice and video buttons and their
        // dividers are hidden in both the empty row and the add row.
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


    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            previewQuestionListBean = (PreviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            index = bundle.getInt("index", 0);
            bankQuestionBean = previewQuestionListBean.getQuestionList().get(0);
            test_id = previewQuestionListBean.getTest_id();
            ques_id = bankQuestionBean.getQues_id();

            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));

            if (previewQuestionListBean.getSubject_type() != null && previewQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }

            // These two calls must come before the restore below, since initWidget is what creates
            // selImageList and the adapter.
            initImagePicker();
            initWidget();

            //当前本地图片
            ArrayList<ImageItem> localImgs = bankQuestionBean.getQues_subjective_json();
            if (localImgs != null && localImgs.size() > 0) {
                selImageList.addAll(localImgs);
                adapter.setImages(selImageList);
            }
            // Sets the counts and the layout for the restored list and saves it back to the bean.
            showOrHideTakePhotoButton();
        }


        select_photo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                toSelectPhoto();
            }
        });

        add_photo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                toSelectPhoto();
            }
        });

        select_draw.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View view) {
                toDrawPhoto(true);
            }
        });

        add_draw.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                toDrawPhoto(true);
            }
        });
    }

    /**
     * Asks the picker only for the remaining photo slots; with one photo already chosen, the limit
     * becomes 3 - 1 = 2. Once three photos are present it shows a toast instead. The launch goes
     * through the host activity with request code 500.
     */
    private void toSelectPhoto() {
        if (numImage < maxImgCount) {
            ImagePicker.getInstance().setSelectLimit(maxImgCount - numImage);    //选中数量限制
            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
            getActivity().startActivityForResult(intent, 500);
        } else {
            Toast.makeText(getActivity(), R.string.tip_limit_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 启动画板
     */
    private void toDrawPhoto(boolean isAdd) {
        // The limit applies only when adding; reopening an existing drawing (isAdd false) always
        // opens the board.
        if (numDraw >= maxDrawCount && isAdd) {
            Toast.makeText(getActivity(), R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent_draw = new Intent(getActivity(), DrawingBoardMainActivity.class);
            intent_draw.putExtra("test_id", test_id);
            intent_draw.putExtra("ques_id", ques_id);
            intent_draw.putExtra("currentPage", getCurrentPage(clickPosition, isAdd));
            intent_draw.putExtra("isAdd", isAdd);
            getActivity().startActivityForResult(intent_draw, 502);
        }
    }

    /**
     * When adding, the new page index is the current drawing count, so with two drawings the board
     * opens page 2. When editing, the page comes from findPositionByItem on the tapped item.
     */
    private int getCurrentPage(int position, boolean isAdd) {
        return isAdd ? numDraw : findPositionByItem(selImageList.get(position), test_id, ques_id);
    }

    /**
     * Multi-select without cropping; the selection limit set here is replaced by toSelectPhoto
     * before each launch.
     */
    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setMultiMode(true); //多选
        imagePicker.setCrop(false);        //不允许裁剪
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
        adapter = new ImagePickerAdapter(getActivity(), selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        photo_show_recyclerview.setHasFixedSize(true);
        photo_show_recyclerview.setAdapter(adapter);
    }

    private void takePhotoFromCamera() {
        // The camera is opened only on API levels above Jelly Bean (16). Without the CAMERA
        // permission it requests it, and onRequestPermissionsResult finishes the capture.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (checkPermission(Manifest.permission.CAMERA)) {
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    public boolean checkPermission(@NonNull String permission) {
        return ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            } else {
                Toast.makeText(getActivity(), "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        clickPosition = position;//点击查看时，位置
        // Items with picType 4, which showOrHideTakePhotoButton counts as drawings, reopen the
        // drawing board for editing. Any other item opens a preview that can delete, seeded with
        // the adapter's current list, with request code 501.
        if (selImageList.get(position).getPicType() == 4) {
            toDrawPhoto(false);
        } else {
            Intent intentPreview = new Intent(getActivity(), ImagePreviewDelActivity.class);
            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            startActivityForResult(intentPreview, 501);
        }
    }

    @Override
    public void delBeanCallback(ImageItem bean, int position) {
        if (bean.getPicType() == 4) {
            deleteDrawDataFromDatabase(bean, test_id, ques_id);
        }
        selImageList.remove(bean);
        adapter.notifyDataSetChanged();
        showOrHideTakePhotoButton();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //添加图片返回
        if (resultCode == 1004) {
            if (data != null && requestCode == 500) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
            if (data != null && requestCode == 502) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // The board returns the full drawing set, so the old drawings are replaced and the
                // new set is inserted at firstPosition, keeping its place in the grid. For example,
                // with firstPosition = 1, [photo, draw, photo] becomes [photo, d1, d2, photo] for a
                // returned [d1, d2].
                // A value of -1 means there was no drawing yet, so the new set is appended.
                int firstPosition = findFirstDrawPosition(selImageList);
                if (firstPosition != -1) {
                    List<ImageItem> temps = getAllDrawList(selImageList);
                    if (temps.size() > 0) {
                        selImageList.removeAll(temps);
                    }
                    selImageList.addAll(firstPosition, images);
                } else {
                    selImageList.addAll(images);
                }
                adapter.setImages(selImageList);
            }
        } else if (resultCode == 1005) {  //预览删除按钮后带回来的数据
            // The preview hands back the items that remain after deletions, so they replace
            // selImageList completely.
            if (data != null && requestCode == 501) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                selImageList.clear();
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
        } else {
            if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) {
                //发送广播通知图片增加了
                ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());
                ImageItem imageItem = new ImageItem();
                imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
                imageItem.name = imagePicker.getTakeImageFile().getName();
                imageItem.size = imagePicker.getTakeImageFile().length();
                selImageList.add(imageItem);
                adapter.setImages(selImageList);
            }
        }
        // Runs after every result, whichever branch was taken, so counts, layout and the saved
        // answer always follow the list.
        showOrHideTakePhotoButton();
    }

    private void showOrHideTakePhotoButton() {
        // The counts are reset first so that repeated calls do not add up. For example, [photo(1),
        // draw(4), draw(4)] gives numImage 1 and numDraw 2. Items with any other picType count
        // toward neither.
        numDraw = 0;
        numImage = 0;
        if (selImageList != null && selImageList.size() > 0) {
            for (ImageItem imageItem : selImageList) {
                if (imageItem.getPicType() == 4) {
                    numDraw++;
                } else if (imageItem.getPicType() == 1) {
                    numImage++;
                }
            }
            web_main_rel.setVisibility(View.GONE);
            web_list_rel.setVisibility(View.VISIBLE);
            // An add button is dimmed to half opacity once its type reaches three items, matching
            // maxImgCount and maxDrawCount.
            add_photo.setAlpha(numImage >= 3 ? 0.5f : 1F);
            add_draw.setAlpha(numDraw < 3 ? 1F : 0.5f);
            photo_show_recyclerview.setVisibility(View.VISIBLE);
        } else {
            // With an empty list, the initial select row is shown and the add row and grid are
            // hidden.
            web_main_rel.setVisibility(View.VISIBLE);
            web_list_rel.setVisibility(View.GONE);
            photo_show_recyclerview.setVisibility(View.GONE);
        }
        saveMyAnswer();
    }


    /**
     * Writes the current list into the bean, and marks the question done (1) when the list has at
     * least one item and not done (0) when it is empty.
     */
    private void saveMyAnswer() {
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
