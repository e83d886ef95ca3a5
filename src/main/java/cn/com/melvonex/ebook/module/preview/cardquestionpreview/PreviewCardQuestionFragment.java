/*
 * Shows a preview answer sheet: a PDF of the question content, taken from a local cache or
 * downloaded once, and beside it a list with one answer card per question. The fragment reads a
 * PreviewQuestionListBean from its arguments and binds its question list to a ListView adapter.
 * Choice questions (types 1 to 3) render grids of checkable options, and each change writes the
 * answer string, the selection and the done flag back into the shared questions list. Type 4
 * questions render a grid of image answers with buttons that open the picker, camera or drawing
 * board. Results from those screens come back through onActivityResult and are merged into the
 * question at cur_click_position, so every click handler sets that index before it starts another
 * screen.
 */
package cn.com.melvonex.ebook.module.preview.cardquestionpreview;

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
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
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

public class PreviewCardQuestionFragment extends BaseBankSBQuestionFragment implements OnPageChangeListener, OnLoadCompleteListener {
    /**
     * Caps how many images the shared picker lets the user select in one go, and is also handed to
     * each row's ImagePickerAdapter.
     */
    private int maxImgCount = 3;
    /**
     * Request codes for gallery selection and image preview; onActivityResult acts on each only
     * together with its result code, 1004 for selection and 1005 for preview.
     */
    public static final int REQUEST_CODE_SELECT = 500;
    public static final int REQUEST_CODE_PREVIEW = 501;

    /**
     * Index into questions of the row whose button or image was last clicked. saveMyAnswer,
     * toDrawPhoto and getCurrentPage all read it, so it must be set by a click handler before any
     * result arrives; it stays -1 until the first click.
     */
    private int cur_click_position = -1;
    private ListView answer_card_listview;
    private PreviewCardQuestionAdapter previewCardQuestionAdapter;
    /**
     * Shared question list; the choice adapters, the image grid and the result handlers all change
     * its entries in place (answer, selection, images, done flag), and the list adapter redraws
     * from it.
     */
    private ArrayList<BankQuestionBean> questions;
    private ImagePicker imagePicker;
    private PDFView pdfView;
    /**
     * Last page shown by the PDF view; onPageChanged keeps it current, and displayFromUri passes
     * it as the default page, so a later load opens where the reader left off.
     */
    private Integer pageNumber = 0;
    /**
     * Test identifier from the bean, forwarded to the drawing board and used to look up and delete
     * stored drawing data.
     */
    private String test_id = "";
    private PreviewQuestionListBean previewQuestionListBean;

    /**
     * Stores the bean in the arguments bundle under "bankQuestionBean"; initData reads it back
     * with the same key, so both places must change together.
     */
    public static PreviewCardQuestionFragment newInstance(PreviewQuestionListBean previewQuestionListBean) {
        PreviewCardQuestionFragment previewCardQuestionFragment = new PreviewCardQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", previewQuestionListBean);
        previewCardQuestionFragment.setArguments(args);
        return previewCardQuestionFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both views found by initView must exist before initData runs, because initTestData loads
        // the PDF into pdfView and sets the adapter on the ListView.
        View view = inflater.inflate(R.layout.preview_cardquestion_fragment, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        answer_card_listview = (ListView) view.findViewById(R.id.answer_card_listview);
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The getters below are called directly on the bean with no null check, so a bundle
            // without this key would fail here.
            previewQuestionListBean = (PreviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            questions = previewQuestionListBean.getQuestionList();
            test_id = previewQuestionListBean.getTest_id();
            initTestData();
        }
    }

    private void initTestData() {
        // With no question list, neither the PDF nor the adapter is set up and the list stays
        // empty.
        if (questions != null) {
            if (!TextUtils.isEmpty(previewQuestionListBean.getQues_content_url())) {
                // The cache file name is FileUtils.generate applied to the URL plus ".pdf", so the
                // same URL always maps to the same file and a repeat visit finds it in the cache.
                String md5FileName = FileUtils.generate(previewQuestionListBean.getQues_content_url());
                downPdfFile(previewQuestionListBean.getQues_content_url(), md5FileName + ".pdf");
            }
            // Creating the adapter also configures the ImagePicker singleton and stores it in
            // imagePicker, which the camera branch of onActivityResult needs.
            previewCardQuestionAdapter = new PreviewCardQuestionAdapter(getActivity());
            answer_card_listview.setAdapter(previewCardQuestionAdapter);
        }
    }

    //下载pdf文件
    private void downPdfFile(String file_url, String fileName) {
        // Cached PDFs live in the ENV.cardQuestionFiles directory; the download writes to the same
        // directory and name that this check reads.
        final String fileDir = ENV.cardQuestionFiles.getAbsolutePath();
        File pdfFile = new File(fileDir, fileName);
        // Cache hit: the file is shown at once, with no network request.
        if (pdfFile.exists()) {
            displayFromUri(Uri.fromFile(pdfFile));
        } else {
            // The request is tagged with this fragment so onDestroy can cancel it by tag;
            // FileCallback saves the body to fileDir/fileName, and onSuccess then shows that file.
            OkGo.get(file_url)
                    .tag(this)
                    .execute(new FileCallback(fileDir, fileName) {
                        @Override
                        public void onSuccess(File file, Call call, Response response) {
                            displayFromUri(Uri.fromFile(file));
                        }

                        // Progress is ignored, so no download progress is shown.
                        @Override
                        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                        }
                    });
        }
    }

    private void displayFromUri(Uri uri) {
        // Opens the document at pageNumber, reports page changes to onPageChanged and the finished
        // load to loadComplete, and renders annotations.
        pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .load();
    }

    /**
     * Nothing is done when loading finishes; the page count is not kept.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the current page so the next load through displayFromUri opens on it.
        pageNumber = page;
    }

    //截取答案回调
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three sources are told apart by result code plus request code: 1004 with
        // REQUEST_CODE_SELECT for gallery picks, 1004 with 502 for the drawing board started by
        // toDrawPhoto, 1005 with REQUEST_CODE_PREVIEW for the preview screen, and RESULT_OK with
        // ImagePicker.REQUEST_CODE_TAKE for the camera.
        if (resultCode == 1004) {//图库
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                final ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Gallery picks are appended after the question's existing images, with no
                // clearing.
                saveMyAnswer(images, false);
                previewCardQuestionAdapter.notifyDataSetChanged();
            }
            //画板上底层图片结果
            if (data != null && requestCode == 502) {
                final ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Drawing board output goes through the one-argument overload, which puts drawings
                // at the position of the existing ones instead of appending them.
                saveMyAnswer(images);
                previewCardQuestionAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 1005) {//预览
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // The preview screen returns the whole remaining list, so the question's images
                // are cleared and replaced (isNeedClear true), which is how removals made during
                // preview take effect.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                saveMyAnswer(images, true);
                previewCardQuestionAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) {
            //发送广播通知图片增加了
            ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());
            // The captured photo is wrapped in an ImageItem with its path, name and size, so it
            // takes the same append path as a gallery pick.
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imageItem.name = imagePicker.getTakeImageFile().getName();
            imageItem.size = imagePicker.getTakeImageFile().length();
            ArrayList<ImageItem> selImageList = new ArrayList<>();
            selImageList.add(imageItem);
            saveMyAnswer(selImageList, false);
            // Each branch ends by notifying the list adapter, so the affected row is rebuilt from
            // the updated question.
            previewCardQuestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Merges images into the answer images of the question at cur_click_position, then sets done
     * to 1 if any image remains and to 0 otherwise. For example, existing [a, b] plus images [c]
     * gives [a, b, c] without clearing and [c] with clearing. A null or empty images list adds
     * nothing, so clearing with it leaves an empty list and done 0.
     */
    private void saveMyAnswer(ArrayList<ImageItem> images, boolean isNeedClear) {
        // An existing list is edited in place and then set back on the question; a null list is
        // replaced by a new empty one first.
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
        if (isNeedClear) {
            imageItems.clear();
        }
        if (images != null && images.size() > 0) {
            imageItems.addAll(images);
        }
        questions.get(cur_click_position).setQues_subjective_json(imageItems);
        if (imageItems.size() > 0) {
            questions.get(cur_click_position).setDone(1);
        } else {
            questions.get(cur_click_position).setDone(0);
        }
    }

    //画板的底图特殊处理
    private void saveMyAnswer(ArrayList<ImageItem> images) {
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
        int firstPosition = findFirstDrawPosition(imageItems);
        if (firstPosition == -1) {//表明没有加过紧跟在后面的底图，直接添加即可
            imageItems.addAll(images);
        } else {
            List<ImageItem> list = getAllDrawList(imageItems);
            if (list.size() > 0) {//清理应该添加的位置，已存在的位置
                imageItems.removeAll(list);
            }
            // firstPosition was taken before removeAll, so it still marks where the first old
            // drawing sat.
            imageItems.addAll(firstPosition, images);
        }
        questions.get(cur_click_position).setQues_subjective_json(imageItems);
        if (imageItems.size() > 0) {
            questions.get(cur_click_position).setDone(1);
        } else {
            questions.get(cur_click_position).setDone(0);
        }
    }

    /**
     * Opens the drawing board for the question at cur_click_position with the test id, the
     * question id, the page from getCurrentPage and whether this is a new drawing; its result
     * returns under request code 502.
     */
    private void toDrawPhoto(int clickPosition, boolean isAdd) {
        Intent intent = new Intent(getActivity(), DrawingBoardMainActivity.class);
        intent.putExtra("test_id", test_id);
        intent.putExtra("ques_id", questions.get(cur_click_position).getQues_id());
        intent.putExtra("currentPage", getCurrentPage(clickPosition, isAdd));
        //是新增还是编辑
        intent.putExtra("isAdd", isAdd);
        startActivityForResult(intent, 502);
    }

    //获取当前画板的页码
    private int getCurrentPage(int clickPosition, boolean isAdd) {
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
        return isAdd ? getAllDrawList(imageItems).size() : findPositionByItem(imageItems.get(clickPosition), test_id, questions.get(cur_click_position).getQues_id());
    }

    @Override
    public void onDestroy() {
        // Cancels any download tagged with this fragment, so its success callback cannot load into
        // a view that is being destroyed.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * ListView adapter over questions with two row layouts: choice rows (view type 0, question
     * types 1 to 3) and image-answer rows (view type 1, question type 4).
     */
    private class PreviewCardQuestionAdapter extends BaseAdapter {
        private Context context;
        /**
         * Icon arrays indexed by option position: six for single choice, six for multiple choice
         * and two for true/false.
         */
        private int[] s_clickIcons = {R.drawable.com_s_a_selector, R.drawable.com_s_b_selector
                , R.drawable.com_s_c_selector, R.drawable.com_s_d_selector
                , R.drawable.com_s_e_selector, R.drawable.com_s_f_selector};
        private int[] m_clickIcons = {R.drawable.com_m_a_selector, R.drawable.com_m_b_selector
                , R.drawable.com_m_c_selector, R.drawable.com_m_d_selector
                , R.drawable.com_m_e_selector, R.drawable.com_m_f_selector};
        private int[] j_clickIcons = {R.drawable.com_j_r_selector1, R.drawable.com_j_w_selector1};
        /**
         * These two fields only hold the most recently created choice adapter; each choice row
         * gets a new one on every bind.
         */
        private MulitAdapter mulitAdapter;
        private SingleAdapter singleAdapter;

        /**
         * Overwritten each time an image-answer row is bound; the draw button reads
         * getClickPosition from it.
         */
        private ImagePickerAdapter imagePickerAdapter;

        public PreviewCardQuestionAdapter(Context context) {
            this.context = context;
            initImagePicker();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle choice rows and image rows separately, so
            // the holder cast in getView always matches the layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int itemViewType = questions.get(position).getQues_type() == 4 ? 1 : 0;
            return itemViewType;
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
            // Holders are created or reused first, then filled in the second switch; only the
            // holder matching type is non-null there.
            final int type = getItemViewType(position);
            ViewHolderSMJ holderSMJ = null;
            ViewHolderSB holderSB = null;
            switch (type) {
                case 0:
                    if (convertView == null) {
                        holderSMJ = new ViewHolderSMJ();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_choose_item, null);
                        holderSMJ.ques_title = (TextView) convertView.findViewById(R.id.ques_title);
                        holderSMJ.ques_choose_gridview = (CustomGridView) convertView.findViewById(R.id.ques_choose_gridview);
                        convertView.setTag(holderSMJ);
                    } else {
                        holderSMJ = (ViewHolderSMJ) convertView.getTag();
                    }
                    break;
                case 1:
                    if (convertView == null) {
                        holderSB = new ViewHolderSB();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_sb_item, null);
                        holderSB.ques_title = (TextView) convertView.findViewById(R.id.ques_title);
                        holderSB.ques_sb_gridview = (CustomGridView) convertView.findViewById(R.id.ques_sb_gridview);
                        holderSB.add_data_tv = (TextView) convertView.findViewById(R.id.add_data_tv);
                        holderSB.add_data_ll = (LinearLayout) convertView.findViewById(R.id.add_data_ll);
                        holderSB.add_photo = (Button) convertView.findViewById(R.id.add_photo);
                        holderSB.add_draw = (Button) convertView.findViewById(R.id.add_draw);
                        holderSB.add_data_tv.setVisibility(View.VISIBLE);
                        holderSB.add_data_ll.setVisibility(View.VISIBLE);
                        convertView.setTag(holderSB);
                    } else {
                        holderSB = (ViewHolderSB) convertView.getTag();
                    }
                    break;
            }
            switch (type) {
                case 0:
                    // The title is the 1-based row number plus the type label, e.g. position 0 of
                    // type 2 reads "1.多选题".
                    holderSMJ.ques_title.setText((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type()));
                    if (questions.get(position).getQues_type() == 2) {//多选
                        // Option beans are rebuilt from the question's stored options on every
                        // bind, carrying value i + 1, the option text, an icon and the stored
                        // selection; e.g. the third option gets value 3.
                        int itemCount = questions.get(position).getChoose_item_list().size();
                        ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, questions.get(position).getChoose_item_list().get(i).getQuestionItem(), m_clickIcons[i], questions.get(position).getChoose_item_list().get(i).isSelect());
                            choose_items.add(i, baseChooseBean);
                        }
                        // The new adapter keeps this position so its change listener writes back
                        // into the right question.
                        mulitAdapter = new MulitAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(mulitAdapter);
                    } else if (questions.get(position).getQues_type() == 1) {//单选
                        int itemCount = questions.get(position).getChoose_item_list().size();
                        ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, questions.get(position).getChoose_item_list().get(i).getQuestionItem(), s_clickIcons[i], questions.get(position).getChoose_item_list().get(i).isSelect());
                            choose_items.add(i, baseChooseBean);
                        }
                        singleAdapter = new SingleAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);
                    } else {//判断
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
                    //初始化对应的图片
                    ArrayList<ImageItem> selImageList = new ArrayList<>();
                    ArrayList<ImageItem> localImgs = questions.get(position).getQues_subjective_json();
                    if (localImgs != null && localImgs.size() > 0) {
                        selImageList.addAll(localImgs);
                    }
                    imagePickerAdapter = new ImagePickerAdapter(getContext(), maxImgCount, selImageList, position);
                    holderSB.ques_sb_gridview.setAdapter(imagePickerAdapter);
                    // numImage and numDraw are the sizes of getImageListByType's results for types
                    // 1 and 4. At three or more the buttons are drawn at half alpha but stay
                    // clickable: the draw button checks maxDrawCount itself, and the photo button
                    // passes numImage on to toSelectPhoto.
                    final int numImage = getImageListByType(selImageList, 1).size();
                    final int numDraw = getImageListByType(selImageList, 4).size();
                    holderSB.add_photo.setAlpha(numImage < 3 ? 1f : 0.5f);
                    holderSB.add_draw.setAlpha(numDraw < 3 ? 1f : 0.5f);
                    // The hint switches from the first-answer text to the continue-adding text
                    // once any photo or drawing exists.
                    holderSB.add_data_tv.setText(numImage == 0 && numDraw == 0 ? R.string.tip_click_as_answer : R.string.tip_click_continue_add);
                    holderSB.add_photo.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // Set before toSelectPhoto so the returned images are saved to this
                            // row's question.
                            cur_click_position = position;
                            toSelectPhoto(numImage);
                        }
                    });
                    holderSB.add_draw.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // Set first because toDrawPhoto and getCurrentPage read the question
                            // from cur_click_position.
                            cur_click_position = position;
                            //画板上的图片数量不能超限
                            if (numDraw >= maxDrawCount) {
                                Toast.makeText(getActivity(), R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
                            } else {
                                // isAdd is true, so getCurrentPage uses the drawing count and the
                                // click position passed here does not affect the page.
                                toDrawPhoto(imagePickerAdapter.getClickPosition(), true);
                            }
                        }
                    });
                    break;
            }
            return convertView;
        }

        /**
         * Maps question types 1 to 4 to their labels; any other value gives an empty string.
         */
        private String getQuesTypeString(int ques_type) {
            String quesTypeStr = "";
            switch (ques_type) {
                case 1:
                    quesTypeStr = "单选题";
                    break;
                case 2:
                    quesTypeStr = "多选题";
                    break;
                case 3:
                    quesTypeStr = "判断题";
                    break;
                case 4:
                    quesTypeStr = "解答题";
                    break;
            }
            return quesTypeStr;
        }

        private void initImagePicker() {
            // Settings go on the ImagePicker singleton, so they stay in force for other users of
            // the picker; the instance is also kept in imagePicker for getTakeImageFile after a
            // camera capture.
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
            imagePicker.setShowCamera(true);                      //显示拍照按钮
            imagePicker.setMultiMode(true);
            imagePicker.setCrop(false);                           //关闭裁剪功能
            imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
            imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
        }

        /**
         * Holder for choice rows.
         */
        class ViewHolderSMJ {
            private TextView ques_title;
            private CustomGridView ques_choose_gridview;
        }

        /**
         * Holder for image-answer rows, including the add buttons and the hint.
         */
        class ViewHolderSB {
            private TextView ques_title;
            private CustomGridView ques_sb_gridview;
            private LinearLayout add_data_ll;
            private TextView add_data_tv;
            private Button add_photo;
            private Button add_draw;
        }

        /**
         * Grid adapter for one question's image answers; current_position is that question's index
         * in questions, and clickPosition is the index of the image last tapped.
         */
        class ImagePickerAdapter extends BaseAdapter {
            private ArrayList<ImageItem> mData;
            private int current_position = -1;
            /**
             * Starts at 0 and is updated only by the item click handler in getView.
             */
            private int clickPosition = 0;

            public int getClickPosition() {
                return clickPosition;
            }

            public void setClickPosition(int clickPosition) {
                this.clickPosition = clickPosition;
            }

            private Context mContext;
            private int maxImgCount;

            ImagePickerAdapter(Context context, int maxImgCount, ArrayList<ImageItem> selList, int current_position) {
                this.mContext = context;
                this.maxImgCount = maxImgCount;
                this.current_position = current_position;
                setImages(selList);
            }

            /**
             * Replacing the list also refreshes the grid.
             */
            void setImages(ArrayList<ImageItem> data) {
                mData = data;
                notifyDataSetChanged();
            }

            ArrayList<ImageItem> getImages() {
                return mData;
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
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                SelectPicViewHolder selectPicViewHolder;
                if (convertView == null) {
                    selectPicViewHolder = new SelectPicViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.screenshot_sbques_list_item_image, null);
                    selectPicViewHolder.iv_frame = (ImageView) convertView.findViewById(R.id.iv_frame);
                    selectPicViewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                    selectPicViewHolder.mask_rl = (RelativeLayout) convertView.findViewById(R.id.mask_rl);
                    selectPicViewHolder.del_btn = (Button) convertView.findViewById(R.id.del_btn);
                    selectPicViewHolder.btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
                    selectPicViewHolder.mask_view_all = convertView.findViewById(R.id.mask_view_all);
                    convertView.setTag(selectPicViewHolder);
                } else {
                    selectPicViewHolder = (SelectPicViewHolder) convertView.getTag();
                }
                final ImageItem item = mData.get(position);
                // Drawings (pic type 4) get the edit icon and overlay, other images have them
                // hidden; both branches set visibility because convertView may be recycled from a
                // different item.
                if (item.getPicType() == 4) {//画图
                    selectPicViewHolder.btn_edit.setVisibility(View.VISIBLE);
                    //编辑图片
                    selectPicViewHolder.mask_view_all.setVisibility(View.VISIBLE);
                } else {
                    selectPicViewHolder.btn_edit.setVisibility(View.GONE);
                    selectPicViewHolder.mask_view_all.setVisibility(View.GONE);
                }
                selectPicViewHolder.mask_rl.setVisibility(View.VISIBLE);
                //显示图片的回调,一定要传Activity的对象过来，而不是ApplicationContext，因为有些加载库不支持，比如Glide
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.path, selectPicViewHolder.iv_img, 0, 0);
                selectPicViewHolder.iv_frame.setVisibility(View.VISIBLE);
                selectPicViewHolder.del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete: points cur_click_position at this grid's question, removes
                        // stored drawing data for the item, removes it from the copy and refreshes
                        // both lists, then saveMyAnswer with clear replaces the question's images
                        // with the remaining copy and recomputes done.
                        cur_click_position = current_position;
                        deleteDrawDataFromDatabase(item, test_id, questions.get(cur_click_position).getQues_id());
                        mData.remove(item);
                        previewCardQuestionAdapter.notifyDataSetChanged();
                        notifyDataSetChanged();
                        saveMyAnswer(getImages(), true);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a drawing reopens it on the board for editing (isAdd false, so
                        // getCurrentPage locates the item); any other image opens the preview
                        // screen with the whole list and the tapped index.
                        cur_click_position = current_position;
                        clickPosition = position;
                        if (item.getPicType() == 4) {//跳转到画板中
                            toDrawPhoto(clickPosition, false);
                        } else {
                            //查看大图
                            Intent intentPreview = new Intent(context, ImagePreviewDelActivity.class);
                            // The preview result comes back under request 501 with result 1005,
                            // where the returned list replaces the question's images.
                            intentPreview.putExtra("extra_image_items", getImages());
                            intentPreview.putExtra("selected_image_position", position);
                            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);  //如果是预览，点击确认按钮后，把所有选中的数据回传
                        }
                    }
                });
                return convertView;
            }

            class SelectPicViewHolder {
                private ImageView btn_edit;
                private View mask_view_all;
                private ImageView iv_frame;
                private ImageView iv_img;
                private Button del_btn;
                private RelativeLayout mask_rl;
            }
        }

        /**
         * Option grid for a multiple choice question, where any number of options can be selected.
         */
        class MulitAdapter extends android.widget.BaseAdapter {
            private ArrayList<BaseChooseBean> choose_items;
            /**
             * Index of the owning question in questions; every answer change is written there.
             */
            private int cur_ques_position = -1;

            public MulitAdapter(ArrayList<BaseChooseBean> choose_items, int cur_ques_position) {
                this.choose_items = choose_items;
                this.cur_ques_position = cur_ques_position;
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
                    viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.select_item.setButtonDrawable(null);//去掉按钮图片
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                // The old listener is removed before setChecked, so restoring the state of a
                // recycled checkbox does not fire a listener bound to another option.
                viewHolder.select_item.setOnCheckedChangeListener(null);
                //对checkBox的选中状态进行判断
                if (choose_items.get(position).isSelect())
                    viewHolder.select_item.setChecked(true);
                else
                    viewHolder.select_item.setChecked(false);

                // Stores the new state on the bean, then rebuilds the answer from every selected
                // option: with options 1 and 3 selected the answer is "1,3" and done is 1; with
                // none, the answer is empty and done is 0. The option list is stored back on the
                // question either way.
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isSelect) {
                        choose_items.get(position).setSelect(isSelect);
                        //把选中结果同步到题目答案
                        if (!TextUtils.isEmpty(getSelectBeanValue())) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer("" + getSelectBeanValue());
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        } else {
                            questions.get(cur_ques_position).setDone(0);
                            questions.get(cur_ques_position).setQues_my_answer("");
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        }
                        // Redraws the grid so every checkbox matches its bean.
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            /**
             * Joins the values of the selected beans with commas in list order and drops the
             * trailing comma; no selection gives "".
             */
            String getSelectBeanValue() {
                StringBuilder sb = new StringBuilder();
                for (BaseChooseBean bean :
                        choose_items
                        ) {
                    if (bean.isSelect()) {
                        sb.append(bean.getValue() + ",");
                    }
                }
                if (sb.toString().length() > 0) {
                    String str = sb.toString();
                    return str.substring(0, str.length() - 1);
                }
                return sb.toString();
            }

            private class ViewHolder {
                CheckBox select_item;
            }
        }

        /**
         * Option grid for single choice and true/false questions, where at most one option stays
         * selected.
         */
        class SingleAdapter extends android.widget.BaseAdapter {
            private ArrayList<BaseChooseBean> choose_items;
            private int cur_ques_position = -1;

            public SingleAdapter(ArrayList<BaseChooseBean> choose_items, int cur_ques_position) {
                this.choose_items = choose_items;
                this.cur_ques_position = cur_ques_position;
            }

            /**
             * Returns the value of the first selected bean, or -1 when none is selected; values
             * start at 1, so -1 never matches an option.
             */
            public int getSelectBeanValue() {
                for (BaseChooseBean bean :
                        choose_items
                        ) {
                    if (bean.isSelect()) {
                        return bean.getValue();
                    }
                }
                return -1;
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
                    viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.select_item.setButtonDrawable(null);//去掉按钮图片
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                // The listener is cleared before setChecked for the same reason as in the multiple
                // choice grid.
                viewHolder.select_item.setOnCheckedChangeListener(null);
                //对checkBox的选中状态进行判断
                if (choose_items.get(position).isSelect())
                    viewHolder.select_item.setChecked(true);
                else
                    viewHolder.select_item.setChecked(false);

                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isSelect) {
                        // Checking an option unchecks every other one; unchecking clears only this
                        // one and leaves no selection. For example, checking option 2 while option
                        // 1 is selected leaves only value 2, saved as answer "2".
                        if (isSelect) {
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
                        //把选中结果同步到题目答案
                        if (getSelectBeanValue() != -1) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer("" + getSelectBeanValue());
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        } else {
                            questions.get(cur_ques_position).setDone(0);
                            questions.get(cur_ques_position).setQues_my_answer("");
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        }
                        // Redraws the grid so the options unchecked above show as unchecked.
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            private class ViewHolder {
                CheckBox select_item;
            }
        }
    }
}
