/*
 * Shows a question paper as a PDF beside an answer card list, and records the student's answer for
 * each question in the shared question list. The bundled ReviewQuestionListBean supplies the
 * questions, the test id and the PDF address; the PDF is read from a local file named from its
 * address, or downloaded there first. Choice questions are answered by toggling checkboxes in an
 * inner grid adapter per row, while solution questions collect photos, camera shots and drawings
 * from other activities. Before any such launch a click stores the row in cur_click_position, and
 * onActivityResult relies on it to find the question the returned images belong to, then refreshes
 * the list.
 */
package cn.com.melvonex.ebook.module.review.cardquestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseBankSBQuestionFragment;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.drawingboard.DrawingBoardMainActivity;
import cn.com.melvonex.ebook.widget.custom.CustomGridView;
import cn.com.melvonex.ebook.widget.pdfview.PDFView;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnLoadCompleteListener;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnPageChangeListener;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The fragment listens to its own PDF view for page changes and load completion, so displayFromUri
 * passes this as both listeners.
 */
public class ReviewCardQuestionFragment extends BaseBankSBQuestionFragment implements OnPageChangeListener, OnLoadCompleteListener {

    /**
     * Request codes for the image picker grid and its preview; the drawing board uses 502 and the
     * camera uses ImagePicker.REQUEST_CODE_TAKE, and onActivityResult dispatches on all of them.
     */
    public static final int REQUEST_CODE_SELECT = 500;
    public static final int REQUEST_CODE_PREVIEW = 501;

    private ListView answer_card_listview;
    private PDFView pdfView;

    /**
     * Limit of three photos, used both as the picker's select limit and as the bound handed to
     * each image grid adapter.
     */
    private int maxImgCount = 3;
    private ImagePicker imagePicker;
    /**
     * Question list from the argument bean; every adapter writes answers and done flags straight
     * into these entries by index.
     */
    private ArrayList<BankQuestionBean> questions;
    private ReviewQuestionListBean reviewQuestionListBean;
    private ReviewCardQuestionAdapter reviewCardQuestionAdapter;

    /**
     * Index of the question row whose photo, draw, delete or image click came last; -1 until the
     * first such click. saveMyAnswer, toDrawPhoto and getCurrentPage index questions with it, so a
     * result must never arrive before a click has set it.
     */
    private int cur_click_position = -1;
    /**
     * Last page shown, fed back as the default page whenever the PDF is loaded again.
     */
    private Integer pageNumber = 0;
    private String test_id = "";

    /**
     * Packs the bean under the key that initData reads back, so the two keys must stay equal.
     */
    public static ReviewCardQuestionFragment newInstance(ReviewQuestionListBean cardQuestionBean){
        ReviewCardQuestionFragment fragment = new ReviewCardQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean",cardQuestionBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View view = inflater.inflate(R.layout.review_cardquestion_fragment, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        answer_card_listview = view.findViewById(R.id.answer_card_listview);
        pdfView = view.findViewById(R.id.pdfView);
    }

    /**
     * Nothing is set up when arguments are missing; when they are present the bean is assumed
     * non-null, since its getters are called right away.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            reviewQuestionListBean = (ReviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            questions = reviewQuestionListBean.getQuestionList();
            test_id = reviewQuestionListBean.getTest_id();
            initTestData();
        }
    }

    /**
     * The PDF is fetched only for a non-empty address, but the list adapter is built whenever
     * questions exist, so a paper without a PDF still gets an answer card.
     */
    private void initTestData(){
        if(questions != null){
            if(!TextUtils.isEmpty(reviewQuestionListBean.getQues_content_url())){
                // The cached file name is derived from the address, so the same address always
                // maps to the same file and a later visit reads it from disk.
                String md5FileName = FileUtils.generate(reviewQuestionListBean.getQues_content_url());
                downPdfFile(reviewQuestionListBean.getQues_content_url(),md5FileName+".pdf");
            }
            // The adapter's constructor configures the image picker, so imagePicker is set only
            // once this line has run.
            reviewCardQuestionAdapter = new ReviewCardQuestionAdapter(getActivity());
            answer_card_listview.setAdapter(reviewCardQuestionAdapter);
        }
    }

    /**
     * Shows the PDF from the card question folder, downloading it into that folder first when the
     * file is absent.
     */
    private void downPdfFile(final String file_url, final String fileName){
        final String fileDir = ENV.cardQuestionFiles.getAbsolutePath();
        //初始化下载路径
        final File  pdfFile = new File(fileDir,fileName);
        // An existing file is displayed at once, with no freshness check.
        if(pdfFile.exists()){
            displayFromUri(Uri.fromFile(pdfFile));
        }else{
            //进行网络下载
            OkGo.get(file_url)
                    .tag(this)
                    .execute(new FileCallback(fileDir,fileName) {
                        // FileCallback has already written the body to fileDir and fileName, so
                        // the returned file is the cached copy a later visit will find.
                        @Override
                        public void onSuccess(File file, Call call, Response response) {
                            //下载完成
                            displayFromUri(Uri.fromFile(file));
                        }
                        // Progress is ignored; nothing is shown while the download runs.
                        @Override
                        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                            //下载进度
                        }
                    });
        }
    }

    /**
     * Loads the file starting at pageNumber, with annotations rendered and this fragment receiving
     * page changes and load completion.
     */
    private void displayFromUri(Uri uri) {
        pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .load();
    }

    /**
     * Load completion needs no action here.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    /**
     * Remembering the page lets a later call to displayFromUri reopen at the same place.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
    }

    /**
     * Routes each returned image set to the question in cur_click_position, then refreshes the
     * answer card so that row rebinds with the new images.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker and the drawing board both return RESULT_CODE_ITEMS, so the request code
        // tells them apart: picked photos are appended, drawings go through the one-argument
        // saveMyAnswer.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS){ // 选择照片
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                saveMyAnswer(images,false);
                reviewCardQuestionAdapter.notifyDataSetChanged();
            }
            // 502 is the request code toDrawPhoto uses for the drawing board.
            if (data != null && requestCode == 502) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                saveMyAnswer(images);
                reviewCardQuestionAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) { // 预览图片
            // Preview may remove images, so its returned list replaces the question's whole list
            // instead of being appended.
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                saveMyAnswer(images,true);
                reviewCardQuestionAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) { //拍照
            // Adds the new photo to the device gallery before it is recorded as an answer.
            ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imageItem.name = imagePicker.getTakeImageFile().getName();
            imageItem.size = imagePicker.getTakeImageFile().length();
            // The single shot is appended to the existing answers, not put in their place.
            ArrayList<ImageItem> selImageList = new ArrayList<>();
            selImageList.add(imageItem);
            saveMyAnswer(selImageList,false);
            reviewCardQuestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends images to the current question's answer list, or replaces the list when isNeedClear
     * is true, then sets done to 1 if any image remains, else 0. For example, a question holding
     * two photos that gets one more picked photo ends with three and done 1, while an empty list
     * returned with isNeedClear true clears it and sets done 0.
     */
    private void saveMyAnswer(ArrayList<ImageItem> images, boolean isNeedClear){
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if(imageItems == null) imageItems = new ArrayList<>();
        // In the delete path the images come from the grid's copy built in getView, not from this
        // list, so clearing here does not empty them.
        if(isNeedClear) imageItems.clear();
        if(images != null && images.size() > 0){
            imageItems.addAll(images);
        }
        questions.get(cur_click_position).setQues_subjective_json(imageItems);    //设置答案
        // Done tracks whether anything is left, so the flag also drops back to 0 once the last
        // image is removed.
        if(imageItems.size() > 0){
            questions.get(cur_click_position).setDone(1);
        }else{
            questions.get(cur_click_position).setDone(0);
        }
    }

    /**
     * Stores images returned by the drawing board: the drawings listed by getAllDrawList are taken
     * out and the returned images are inserted at the index findFirstDrawPosition reports, so
     * photos keep their places; when that index is -1 they are appended. For example, with four
     * items, an index of 1 and two listed drawings, two items remain and the returned images start
     * at index 1.
     */
    private void saveMyAnswer(ArrayList<ImageItem> images){
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if(imageItems == null) imageItems = new ArrayList<>();
        int firstPosition = findFirstDrawPosition(imageItems);
        if(firstPosition != -1){
            List<ImageItem> list = getAllDrawList(imageItems);
            if (list.size() > 0) {
                imageItems.removeAll(list);
            }
            // The insert index must not exceed the size left after the removal, or addAll throws.
            imageItems.addAll(firstPosition,images);
        }else{
            imageItems.addAll(images);
        }
        questions.get(cur_click_position).setQues_subjective_json(imageItems);    //设置答案
        if(imageItems.size() > 0){
            questions.get(cur_click_position).setDone(1);
        }else{
            questions.get(cur_click_position).setDone(0);
        }
    }

    /**
     * Opens the drawing board for the question in cur_click_position, passing the test and
     * question ids and the page to show; isAdd true starts a new drawing, false edits the image at
     * clickPosition. The result comes back under request code 502.
     */
    private void toDrawPhoto(int clickPosition,boolean isAdd){
        Intent intent = new Intent(getActivity(), DrawingBoardMainActivity.class);
        intent.putExtra("test_id",test_id);
        // The question comes from cur_click_position, not from clickPosition, which is an index
        // into that question's image list.
        intent.putExtra("ques_id",questions.get(cur_click_position).getQues_id());
        intent.putExtra("currentPage",getCurrentPage(clickPosition,isAdd));
        intent.putExtra("isAdd",isAdd);
        startActivityForResult(intent,502);
    }

    /**
     * For a new drawing the page is the number of drawings already stored, so with two drawings
     * the board opens page 2 and position is not read; for an edit it is whatever
     * findPositionByItem gives for the image at position with the test and question ids.
     */
    private int getCurrentPage(int position,boolean isAdd){
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if(imageItems == null) imageItems = new ArrayList<>();
        return isAdd ? getAllDrawList(imageItems).size() : findPositionByItem(imageItems.get(position),test_id,questions.get(cur_click_position).getQues_id());
    }

    /**
     * Adapter for the answer card: one row per question in two layouts, rebuilding each row's
     * inner grid adapter on every bind from the question's stored state.
     */
    class ReviewCardQuestionAdapter extends BaseAdapter{

        private Context context;
        private ImagePickerAdapter imagePickerAdapter;

        public ReviewCardQuestionAdapter(Context context) {
            this.context = context;
            initImagePicker();
        }

        /**
         * Two view types let the ListView recycle choice rows and solution rows separately, so a
         * convertView always carries the holder of its own kind and the casts below hold.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Only question type 4 gets the solution row layout; every other type uses the choice row.
         */
        @Override
        public int getItemViewType(int position) {
            return questions.get(position).getQues_type() == 4 ? 1 : 0;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderSMJ holderSMJ = null;
            ViewHolderSB holderSB = null;

            /***
             * viewType 不同的值得含义如下：
             * 0 : 单选题，多选题，判断题
             * 1 : 解答题
             * */
            int type = getItemViewType(position);
            // The first switch only inflates or reuses the row and its holder; the second switch
            // fills it in, so a recycled row is bound again each time.
            switch (type){
                case 0:
                    if (convertView == null) {
                        holderSMJ = new ViewHolderSMJ();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_choose_item, null);
                        holderSMJ.ques_title = convertView.findViewById(R.id.ques_title);
                        holderSMJ.ques_choose_gridview = convertView.findViewById(R.id.ques_choose_gridview);
                        convertView.setTag(holderSMJ);
                    } else {
                        holderSMJ = (ViewHolderSMJ) convertView.getTag();
                    }
                    break;
                case 1:
                    if (convertView == null) {
                        holderSB = new ViewHolderSB();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_sb_item, null);
                        holderSB.ques_title = convertView.findViewById(R.id.ques_title);
                        holderSB.ques_sb_gridview = convertView.findViewById(R.id.ques_sb_gridview);
                        holderSB.add_data_tv = convertView.findViewById(R.id.add_data_tv);
                        holderSB.add_data_ll = convertView.findViewById(R.id.add_data_ll);
                        holderSB.add_photo = convertView.findViewById(R.id.add_photo);
                        holderSB.add_draw = convertView.findViewById(R.id.add_draw);
                        holderSB.add_data_tv.setVisibility(View.VISIBLE);
                        holderSB.add_data_ll.setVisibility(View.VISIBLE);
                        convertView.setTag(holderSB);
                    } else {
                        holderSB = (ViewHolderSB) convertView.getTag();
                    }
                    break;
            }

            switch (type){
                case 0:
                    // The title is the 1-based row number, a period and the type label, so row
                    // index 2 holding a multiple choice question reads as 3 followed by the
                    // multiple choice label.
                    holderSMJ.ques_title.setText((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type()));
                    // Each branch builds choice beans with values 1, 2, 3 in list order and the
                    // icon at the same index, copying the stored selection; the icon arrays hold
                    // six entries for single and multiple choice and two for the other type, which
                    // bounds how many choices each can show.
                    if (questions.get(position).getQues_type() == 2) { // 多选
                        int itemCount = questions.get(position).getChoose_item_list().size();
                        ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, questions.get(position).getChoose_item_list().get(i).getQuestionItem(), m_clickIcons[i], questions.get(position).getChoose_item_list().get(i).isSelect());
                            choose_items.add(i, baseChooseBean);
                        }
                        // A new inner adapter is created on every bind and takes the place of the
                        // one kept in the field.
                        mulitAdapter = new MulitAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(mulitAdapter);

                    }else if (questions.get(position).getQues_type() == 1) { // 单选
                        int itemCount = questions.get(position).getChoose_item_list().size();
                        ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, questions.get(position).getChoose_item_list().get(i).getQuestionItem(), s_clickIcons[i], questions.get(position).getChoose_item_list().get(i).isSelect());
                            choose_items.add(i, baseChooseBean);
                        }
                        singleAdapter = new SingleAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);

                    } else {

                        // Types other than 1 and 2 in this row, such as true or false, reuse
                        // SingleAdapter with the two-icon set, so only one option can be picked.
                        int itemCount = questions.get(position).getChoose_item_list().size();
                        ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, questions.get(position).getChoose_item_list().get(i).getQuestionItem(), j_clickIcons[i], questions.get(position).getChoose_item_list().get(i).isSelect());
                            choose_items.add(i, baseChooseBean);
                        }
                        singleAdapter = new SingleAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);

                    }
                    break;
                case 1:
                    holderSB.ques_title.setText((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type()));
                    // Copies the stored answers into a fresh list, so the grid adapter's deletions
                    // touch only this copy until saveMyAnswer writes it back.
                    ArrayList<ImageItem> selImageList = new ArrayList<>();
                    ArrayList<ImageItem> localImgs = questions.get(position).getQues_subjective_json();
                    if (localImgs != null && localImgs.size() > 0) {
                        selImageList.addAll(localImgs);
                    }
                    // The row's position is handed in so the grid's clicks can set
                    // cur_click_position to this question.
                    imagePickerAdapter = new ImagePickerAdapter(getContext(), maxImgCount, selImageList, position);
                    holderSB.ques_sb_gridview.setAdapter(imagePickerAdapter);

                    // 1：相册图片，4：绘图
                    final int numImage = getImageListByType(selImageList,1).size();
                    // Photos (type 1) and drawings (type 4) are counted separately; the counts are
                    // fixed at bind time and the click handlers below read these copies, which are
                    // recomputed on the next rebind.
                    final int numDraw = getImageListByType(selImageList,4).size();

                    // Each button is dimmed to half opacity once its kind reaches three items;
                    // dimming does not disable either button.
                    holderSB.add_photo.setAlpha(numImage < 3 ? 1.0f : 0.5f);
                    holderSB.add_draw.setAlpha(numDraw < 3 ? 1.0f : 0.5f);

                    // The hint switches to the continue-adding text once the row holds any photo
                    // or drawing.
                    holderSB.add_data_tv.setText(numImage != 0 || numDraw != 0 ? R.string.tip_click_continue_add : R.string.tip_click_as_answer);

                    // Records this row before opening the photo source, so the result lands on the
                    // right question.
                    holderSB.add_photo.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            cur_click_position = position;
                            toSelectPhoto(numImage);
                        }
                    });
                    holderSB.add_draw.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            cur_click_position = position;
                            // At or above maxDrawCount drawings a toast is shown and the board is
                            // not opened.
                            if(numDraw >= maxDrawCount){
                                Toast.makeText(getActivity(),R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
                            }else{
                                // With isAdd true getCurrentPage does not read the position, so
                                // the grid adapter held in the field, which belongs to whichever
                                // row was bound last, does not affect the page.
                                toDrawPhoto(imagePickerAdapter.getClickPosition(),true);
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }

        /**
         * Maps type codes 1 to 4 to their labels; any other code gives an empty label, leaving
         * only the number and period in the title.
         */
        private String getQuesTypeString(int quesType) {
            String result = "";
            switch (quesType) {
                case 1:
                    result = "单选题";
                    break;
                case 2:
                    result = "多选题";
                    break;
                case 3:
                    result = "判断题";
                    break;
                case 4:
                    result = "解答题";
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * These hold only the most recently created choice adapter; each row keeps its own
         * instance through its grid view.
         */
        private MulitAdapter mulitAdapter;
        private SingleAdapter singleAdapter;

        /*combine image resources*/
        int[] s_clickIcons = {R.drawable.com_s_a_selector, R.drawable.com_s_b_selector, R.drawable.com_s_c_selector,
                R.drawable.com_s_d_selector, R.drawable.com_s_e_selector, R.drawable.com_s_f_selector};
        /**
         * Option icons indexed by choice position: the s_ set for single choice, m_ for multiple
         * choice, j_ for the two-option type.
         */
        int[] m_clickIcons = {R.drawable.com_m_a_selector, R.drawable.com_m_b_selector, R.drawable.com_m_c_selector,
                R.drawable.com_m_d_selector, R.drawable.com_m_e_selector, R.drawable.com_m_f_selector};
        int[] j_clickIcons = {R.drawable.com_j_r_selector1, R.drawable.com_j_w_selector1};

        /**
         * Holder for choice rows: the title and the grid of option checkboxes.
         */
        class ViewHolderSMJ {
            private TextView ques_title;
            private CustomGridView ques_choose_gridview;
        }

        /**
         * Holder for solution rows; the hint and button bar are made visible once at inflation,
         * and nothing in this adapter hides them later.
         */
        class ViewHolderSB {
            private TextView ques_title;
            private CustomGridView ques_sb_gridview;
            private TextView add_data_tv;
            private LinearLayout add_data_ll;
            private Button add_photo;
            private Button add_draw;
        }

        /**
         * Configures the shared instance returned by ImagePicker.getInstance and keeps it in
         * imagePicker, which onActivityResult later reads for the camera file.
         */
        private void initImagePicker() {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
            imagePicker.setShowCamera(true);                  //显示拍照按钮
            imagePicker.setMultiMode(true);                   //多选
            imagePicker.setCrop(false);                        //不进行裁剪
            imagePicker.setSaveRectangle(true);               //是否按矩形区域保存
            // Multi-select is capped at maxImgCount, three.
            imagePicker.setSelectLimit(maxImgCount);          //选中数量限制
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            imagePicker.setFocusWidth(800);                   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);                  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000);            //保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);            //保存文件的高度。单位像素
        }

        /**
         * Grid of one question's answer images; current_position is that question's row, used to
         * set cur_click_position before deleting, previewing or editing.
         */
        class ImagePickerAdapter extends BaseAdapter {

            private int current_position = -1;
            /**
             * Index of the image last tapped in this grid; 0 until a tap.
             */
            private int clickPosition = 0;
            private int maxImgCount = 3;//允许选择图片最大数
            private Context mContext;
            /**
             * The list copy built in the row's getView; deletions change it first and are then
             * written back.
             */
            private ArrayList<ImageItem> mData;

            ImagePickerAdapter(Context mContext, int maxImgCount, ArrayList<ImageItem> selList, int current_position) {
                this.mContext = mContext;
                this.maxImgCount = maxImgCount;
                this.current_position = current_position;
                setImages(selList);
            }

            /**
             * Keeps the given list reference as is and refreshes the grid.
             */
            void setImages(ArrayList<ImageItem> data) {
                mData = data;
                notifyDataSetChanged();
            }

            ArrayList<ImageItem> getImages() {
                return mData;
            }

            public int getClickPosition() {
                return clickPosition;
            }

            public void setClickPosition(int clickPosition) {
                this.clickPosition = clickPosition;
            }

            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public Object getItem(int position) {
                return mData.get(position);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            /**
             * Binds one thumbnail and wires the delete and tap actions for it.
             */
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                SelectPicViewHolder selectPicViewHolder;
                if (view == null) {
                    selectPicViewHolder = new SelectPicViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screenshot_sbques_list_item_image, null);
                    selectPicViewHolder.iv_frame = view.findViewById(R.id.iv_frame);
                    selectPicViewHolder.iv_img = view.findViewById(R.id.iv_img);
                    selectPicViewHolder.mask_rl = view.findViewById(R.id.mask_rl);
                    selectPicViewHolder.del_btn = view.findViewById(R.id.del_btn);
                    selectPicViewHolder.btn_edit = view.findViewById(R.id.btn_edit);
                    selectPicViewHolder.mask_view_all = view.findViewById(R.id.mask_view_all);
                    view.setTag(selectPicViewHolder);
                } else {
                    selectPicViewHolder = (SelectPicViewHolder) view.getTag();
                }

                final ImageItem item = mData.get(position);

                // 4：绘图
                if(item.getPicType() == 4){
                    // Drawings show the edit button and full mask while other images hide both;
                    // each branch sets the state because a recycled view keeps what the last item
                    // left.
                    selectPicViewHolder.btn_edit.setVisibility(View.VISIBLE);
                    selectPicViewHolder.mask_view_all.setVisibility(View.VISIBLE);
                }else{
                    selectPicViewHolder.btn_edit.setVisibility(View.GONE);
                    selectPicViewHolder.mask_view_all.setVisibility(View.GONE);
                }
                selectPicViewHolder.mask_rl.setVisibility(View.VISIBLE);
                // The context is cast to Activity for the image loader, so the adapter must be
                // built with an activity context, as the fragment's getContext gives in the row
                // binding.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.path, selectPicViewHolder.iv_img, 0, 0);

                selectPicViewHolder.iv_frame.setVisibility(View.VISIBLE);
                // Delete first asks the base class to drop drawing data for the item, then removes
                // it from the copy and writes the copy back, replacing the question's list and
                // recomputing done.
                selectPicViewHolder.del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The question index comes from this grid, not from the last row touched
                        // elsewhere.
                        cur_click_position = current_position;
                        deleteDrawDataFromDatabase(item,test_id,questions.get(cur_click_position).getQues_id());
                        mData.remove(item);
                        reviewCardQuestionAdapter.notifyDataSetChanged();
                        notifyDataSetChanged();
                        // getImages is the copy without the deleted item; the clearing inside
                        // saveMyAnswer empties the question's list, not this copy.
                        saveMyAnswer(getImages(),true);
                    }
                });

                // Tapping a drawing reopens it on the board for editing; tapping any other image
                // opens preview with the full list and the tapped index, and the edited list
                // returns under REQUEST_CODE_PREVIEW.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cur_click_position = current_position;
                        // Stored so getClickPosition and toDrawPhoto can read the last tapped
                        // image index.
                        clickPosition = position;
                        if(item.getPicType() == 4){
                            toDrawPhoto(clickPosition,false);
                        }else{
                            // 打开预览
                            Intent intentPreview = new Intent(context, ImagePreviewDelActivity.class);
                            intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, getImages());
                            intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                        }
                    }
                });
                return view;
            }

            class SelectPicViewHolder {
                private ImageView iv_frame;
                private ImageView iv_img;
                private RelativeLayout mask_rl;
                private Button del_btn;
                private ImageView btn_edit;
                private View mask_view_all;
            }
        }

        /**
         * Single-choice grid: selecting one option clears the rest and the question's answer
         * becomes that option's value.
         */
        class SingleAdapter extends BaseAdapter {
            private ArrayList<BaseChooseBean> choose_items;
            private int cur_ques_position = -1;

            public SingleAdapter(ArrayList<BaseChooseBean> choose_items, int position) {
                this.choose_items = choose_items;
                this.cur_ques_position = position;
            }

            @Override
            public int getCount() {
                return choose_items.size();
            }

            @Override
            public Object getItem(int i) {
                return choose_items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // The checkbox's own box is removed and the option icon is set as its background,
                // so only the icon is shown.
                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                // The listener is detached before the checked state is set, so restoring a
                // recycled box from the bean does not run the callback and rewrite the answer.
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checking option 3 of four leaves only it selected, so getSelectBeanValue
                        // gives 3 and the answer is stored as 3 with done 1; unchecking it leaves
                        // none selected, giving -1, an empty answer and done 0.
                        if (b) {
                            for (int i = 0; i < choose_items.size(); i++) {
                                if (position != i) {
                                    choose_items.get(i).setSelect(false);
                                } else {
                                    choose_items.get(i).setSelect(true);
                                }
                            }
                        } else {
                            choose_items.get(position).setSelect(false);
                        }

                        if (getSelectBeanValue() != -1) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer("" + getSelectBeanValue());
                            // The bean list is written back to the question so the next bind
                            // restores the same selection.
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        } else {
                            questions.get(cur_ques_position).setDone(0);
                            questions.get(cur_ques_position).setQues_my_answer("");
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        }
                        // Rebinding redraws the other options as unchecked.
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            private class ViewHolder {
                CheckBox select_item;
            }

            /**
             * Returns the 1-based value of the first selected option, or -1 when none is selected.
             */
            public int getSelectBeanValue() {
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        return bean.getValue();
                    }
                }
                return -1;//未选中效果
            }
        }

        /**
         * Multiple-choice grid: each option toggles on its own and the answer lists all selected
         * values.
         */
        class MulitAdapter extends BaseAdapter {
            private ArrayList<BaseChooseBean> choose_items;
            private int cur_ques_position = -1;

            public MulitAdapter(ArrayList<BaseChooseBean> choose_items, int position) {
                this.choose_items = choose_items;
                this.cur_ques_position = position;
            }

            @Override
            public int getCount() {
                return choose_items.size();
            }

            @Override
            public Object getItem(int i) {
                return choose_items.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                // As in the single-choice grid, the listener is detached while the stored state is
                // applied.
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Only the tapped option changes; for example, options 1 and 3 selected
                        // give the answer 1,3 with done 1, and clearing both gives an empty answer
                        // and done 0.
                        choose_items.get(position).setSelect(b);
                        if (!TextUtils.isEmpty(getSelectBeanValue())) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer("" + getSelectBeanValue());
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        } else {
                            questions.get(cur_ques_position).setDone(0);
                            questions.get(cur_ques_position).setQues_my_answer("");
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        }
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            private class ViewHolder {
                CheckBox select_item;
            }

            /**
             * Joins selected values in option order with commas and drops the trailing comma; with
             * none selected it returns an empty string, which the caller treats as unanswered.
             */
            String getSelectBeanValue() {
                StringBuilder sb = new StringBuilder();
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        sb.append(bean.getValue() + ",");
                    }
                }
                String s = "";
                if (sb.toString().length() > 0) {
                    s = sb.toString();
                    s = s.substring(0, s.length() - 1);
                } else {
                    s = sb.toString();
                }
                return s;
            }
        }
    }

    /**
     * Cancels any PDF download tagged with this fragment, so a download still running stops along
     * with the fragment.
     */
    @Override
    public void onDestroy() {
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

}
