/*
 * Lets the student answer a subjective question with up to three photos and up to three
 * drawing-board pages, held in one list that is written back to the question bean after each
 * change. initData renders the question, configures the ImagePicker singleton, creates
 * selImageList and its grid adapter, restores any saved answer, then wires the photo and draw
 * buttons. The buttons open the gallery, the drawing board, a preview-with-delete screen or the
 * camera, and onActivityResult merges each result into selImageList. showOrHideTakePhotoButton
 * then recounts photos and drawings, switches between the empty and answered layouts, and calls
 * saveMyAnswer, so the counts and the bean follow the list.
 */
package cn.com.melvonex.ebook.module.review.bankquestions;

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
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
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

    /**
     * Position passed in through newInstance, read in initData with 0 as the default.
     */
    private int index =0;
    private ImagePicker imagePicker;

    private int maxImgCount = 3;     //允许选择图片最大数
    private int maxDrawCount = 3;    //允许画图最大数

    /**
     * Both counts are recomputed from selImageList by showOrHideTakePhotoButton: picType 1 items
     * count as photos, picType 4 items as drawings, and any other type counts as neither.
     */
    private int numImage = 0;        //图片个数
    private int numDraw = 0;         //画图个数

    private ImagePickerAdapter adapter;

    /**
     * Grid position last tapped; getCurrentPage uses it to find which drawing page to reopen.
     */
    private int clickPosition = 0;

    private HtmlTextView ques_content_htmltextview;
    private RecyclerView photo_show_recyclerview;
    private RelativeLayout web_main_rel; //未作答显示（带照片图标和画板图标）
    private RelativeLayout web_list_rel; //已作答显示
    private Button select_photo;
    private Button select_draw;
    private Button select_voice;
    private Button select_video;
    private Button add_photo;
    private Button add_draw;
    private Button add_voice;
    private Button add_video;
    private View select_divider_2, select_divider_3;
    private View add_divider_2, add_divider_3;
    private TextView show_tv;

    private BankQuestionBean bankQuestionBean;

    /**
     * Created in initWidget and handed to the adapter; holds photos and drawing pages in display
     * order.
     */
    private ArrayList<ImageItem> selImageList; //已选中的图片以及画板保存的数据

    /**
     * Sent to the drawing board along with ques_id, and used to look up or delete stored drawing
     * pages; both stay empty when there are no arguments.
     */
    private String test_id = "";
    private String ques_id = "";

    /**
     * The key must match the one initData reads back.
     */
    public static BankQuestionSBQuesFragment newInstance(ReviewQuestionListBean bankQuestionBean,int index) {
        BankQuestionSBQuesFragment fragment = new BankQuestionSBQuesFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean",bankQuestionBean);
        args.putInt("index",index);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bankquestion_sbques_fragment,null);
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

        // Voice and video buttons and their dividers are hidden in both button rows, so only photo
        // and draw remain.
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
        Bundle args = getArguments();
        if(args != null) {
            ReviewQuestionListBean reviewQuestionListBean = (ReviewQuestionListBean) args.getSerializable("bankQuestionBean");

            index = args.getInt("index",0);

            bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);

            test_id = reviewQuestionListBean.getTest_id();
            ques_id = bankQuestionBean.getQues_id();

            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(),
                    new HtmlHttpImageGetter(ques_content_htmltextview,getActivity()));

            if(reviewQuestionListBean.getSubject_type()!=null && reviewQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }

            // initWidget must run before the saved answer is restored, since it creates
            // selImageList and adapter, which the next lines fill.
            initImagePicker();
            initWidget();

            // A saved answer is restored into the list, and showOrHideTakePhotoButton then
            // recounts it and picks the layout.
            ArrayList<ImageItem> localImgs = bankQuestionBean.getQues_subjective_json();

            if(localImgs!=null && localImgs.size()>0) {
                selImageList.addAll(localImgs);
                adapter.setImages(selImageList);
            }

            showOrHideTakePhotoButton();
        }

        // The empty-state and answered-state photo buttons share one action, and so do the two
        // draw buttons below.
        select_photo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                toSelectPhoto();
            }
        });

        add_photo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                toSelectPhoto();
            }
        });

        // The draw buttons always ask for a new page (isAdd true), so the drawing limit applies to
        // them.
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
     * Limits gallery selection to the photo slots left: with one photo already chosen and
     * maxImgCount 3, the picker allows 2. The gallery is started from the host activity with
     * request code 500, the same code onActivityResult matches.
     */
    private void toSelectPhoto(){
        if(numImage < maxImgCount) {
            ImagePicker.getInstance().setSelectLimit(maxImgCount - numImage);
            //启动相册
            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
            getActivity().startActivityForResult(intent, 500);
        }else{
            Toast.makeText(getActivity(), R.string.tip_limit_image,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adding a page is refused once numDraw reaches maxDrawCount. Reopening an existing page
     * (isAdd false) is always allowed.
     */
    private void toDrawPhoto(boolean isAdd){
        if (numDraw < maxDrawCount || !isAdd ) {
            //启动画板
            Intent intent = new Intent(getActivity(), DrawingBoardMainActivity.class);
            intent.putExtra("test_id",test_id);
            intent.putExtra("ques_id",ques_id);
            intent.putExtra("currentPage",getCurrentPage(clickPosition,isAdd));
            intent.putExtra("isAdd",isAdd);
            getActivity().startActivityForResult(intent, 502);
        }else{
            Toast.makeText(getActivity(), R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new page is numbered by the current drawing count, so with two drawings it gets page 2. An
     * existing page's number comes from findPositionByItem, using the tapped item plus test_id and
     * ques_id, because grid position and page number can differ.
     */
    private int getCurrentPage(int position,boolean isAdd){
        //新添加画板页是按照顺序添加的,原有页码可能需要根据数据查询得到
        return  isAdd ? numDraw : findPositionByItem(selImageList.get(position), test_id, ques_id);
    }

    /**
     * The select limit set here is overwritten by toSelectPhoto with the number of slots left.
     */
    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());  //设置图片加载器
        imagePicker.setShowCamera(true);                                //显示拍照按钮
        imagePicker.setCrop(false);                                     //是否允许裁剪
        imagePicker.setMultiMode(true);                                 //是否是多选模式
        imagePicker.setSaveRectangle(true);                             //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);                        //选中照片上限
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);            //裁剪框的形状
        imagePicker.setFocusWidth(800);                                 //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                                //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                                   //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                                   //保存文件的高度。单位像素
    }

    /**
     * The adapter also receives maxImgCount. The grid shows six items per row.
     */
    private void initWidget() {
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(getActivity(), selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(),6));
        photo_show_recyclerview.setHasFixedSize(true);
        photo_show_recyclerview.setAdapter(adapter);
    }


    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 2;

    /**
     * Takes a picture at once if the camera permission is granted; otherwise it asks, and
     * onRequestPermissionsResult continues. On API 16 and below nothing happens.
     */
    private void takePhotoFromCamera() {
        // 打开相机（需要相机权限）
        if (Build.VERSION.SDK_INT > 16) {
            if(checkPermission(Manifest.permission.CAMERA)){
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            }else{
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            }
        }
    }

    public boolean checkPermission(@NonNull String permission){
        return ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED ;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty grantResults, as when the request is cancelled, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.takePicture(getActivity(), ImagePicker.REQUEST_CODE_TAKE);
            } else {
                Toast.makeText(getActivity(), "权限被禁止，无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A drawing page reopens in the drawing board. Any other item opens the preview with the
     * adapter's current images, started from this fragment with request code 501 so the result
     * comes back here.
     */
    @Override
    public void onItemClick(View view, int position) {
        clickPosition = position;
        if(selImageList.get(position).getPicType() == 4) {
            //单击某个画板
            toDrawPhoto(false);
        }else {
            //单击图片查看大图或删除图片
            Intent intentPreview = new Intent(getActivity(), ImagePreviewDelActivity.class);
            intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getImages());
            intentPreview.putExtra("selected_image_position", position);
            startActivityForResult(intentPreview, 501);
        }
    }

    @Override
    public void delBeanCallback(ImageItem bean,int position) {
        if(bean.getPicType() == 4){
            //如果是画板则删除数据库中的图片
            deleteDrawDataFromDatabase(bean,test_id,ques_id);
        }
        selImageList.remove(bean);
        adapter.notifyDataSetChanged();
        showOrHideTakePhotoButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are sorted by result code first, then by request code: 1004 goes with gallery
        // picks (500) and drawing-board results (502), and 1005 with the preview (501).
        if (resultCode == 1004) {
            //选择图片回调
            if (data != null && requestCode == 500) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Gallery picks are appended after the existing items.
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
            //画板添加回调
            if (data != null && requestCode == 502) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // All current drawings are swapped for the returned pages, placed where the first
                // drawing stood. For [photo, draw, photo, draw], firstPosition is 1; removing the
                // drawings leaves [photo, photo], and inserting [d1, d2, d3] at 1 gives [photo,
                // d1, d2, d3, photo]. The index stays valid because no item before the first
                // drawing is removed.
                int firstPosition = findFirstDrawPosition(selImageList);
                if(firstPosition != -1){
                    List<ImageItem> needRemoveData = getAllDrawList(selImageList);
                    if(needRemoveData.size() > 0){
                        selImageList.removeAll(needRemoveData);
                    }
                    selImageList.addAll(firstPosition,images);
                }else{
                    selImageList.addAll(images);
                }
                adapter.setImages(selImageList);
            }
        } else if (resultCode == 1005) {
            //预览图片回调
            if (data != null && requestCode == 501) {
                // The preview returns the whole remaining list, so it replaces selImageList
                // instead of being merged into it.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                selImageList.clear();
                selImageList.addAll(images);
                adapter.setImages(selImageList);
            }
        }else if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) {
            // The camera file is added to the system gallery, then appended as a new item carrying
            // its path, name and size.
            ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imageItem.name = imagePicker.getTakeImageFile().getName();
            imageItem.size = imagePicker.getTakeImageFile().length();
            selImageList.add(imageItem);
            adapter.setImages(selImageList);
        }
        // Runs after every result, including unmatched ones, so the counts, layout and saved
        // answer are always refreshed.
        showOrHideTakePhotoButton();
    }

    /**
     * Recounts photos and drawings, then either shows the answered layout and grid or the empty
     * layout. In the answered layout, the add buttons are dimmed to half alpha at 3 items. That
     * threshold is written out as 3, not read from maxImgCount or maxDrawCount.
     */
    private void showOrHideTakePhotoButton(){
        numDraw = 0;
        numImage = 0;
        if(selImageList!=null && selImageList.size()>0){
            for(ImageItem imageItem:selImageList){
                if(imageItem.getPicType() == 4){
                    numDraw++;
                }else if(imageItem.getPicType() == 1){
                    numImage++;
                }
            }
            web_main_rel.setVisibility(View.GONE);
            web_list_rel.setVisibility(View.VISIBLE);
            add_photo.setAlpha(numImage>=3?0.5f:1f);
            add_draw.setAlpha(numDraw>=3?0.5f:1f);
            photo_show_recyclerview.setVisibility(View.VISIBLE);
        }else{
            web_main_rel.setVisibility(View.VISIBLE);
            web_list_rel.setVisibility(View.GONE);
            photo_show_recyclerview.setVisibility(View.GONE);
        }

        // Saving here means every change followed by a recount also stores the answer.
        saveMyAnswer();
    }


    //保存答案
    private void saveMyAnswer(){
        // Passes selImageList to the bean and marks the question done (1) when it holds any item,
        // else 0; deleting the last photo sets it back to 0.
        bankQuestionBean.setQues_subjective_json(selImageList);
        if(selImageList.size()>0){
            bankQuestionBean.setDone(1);
        }else {
            bankQuestionBean.setDone(0);
        }
    }

    /**
     * Only defers to the base class; the list is not reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
