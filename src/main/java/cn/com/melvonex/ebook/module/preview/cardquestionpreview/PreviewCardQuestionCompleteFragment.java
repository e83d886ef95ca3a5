/*
 * Shows a finished answer card for review: the question content as a PDF beside a list in which
 * each question row shows its marking. newInstance puts a PreviewQuestionListBean into the
 * arguments, and onCreateView then runs initView, initData and initTestData in that order. Those
 * steps reuse a cached PDF or download it, and attach PreviewCardQuestionAdapter to the list. That
 * adapter picks one of two row layouts by question type, builds an icon grid for choice questions
 * from the right and given answers, and for written answers parses the stored image list into a
 * picture grid. The questions list is shared by every adapter here, and the option grid listeners
 * write answers back into it; downloads are tagged with the fragment so onDestroy can cancel them.
 */
package cn.com.melvonex.ebook.module.preview.cardquestionpreview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.BaseChooseBean;
import cn.com.melvonex.ebook.bean.ImageBeanList;
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageUrlLoader;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.widget.custom.CustomGridView;
import cn.com.melvonex.ebook.widget.pdfview.PDFView;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnLoadCompleteListener;
import cn.com.melvonex.ebook.widget.pdfview.listener.OnPageChangeListener;
import cn.com.melvonex.ebook.widget.textviewexpandable.TextViewExpandableAnimation;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewNoSelectActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements the PDF view's page and load callbacks so displayFromUri can register the fragment
 * itself; only the page callback keeps any state.
 */
public class PreviewCardQuestionCompleteFragment extends BaseFragment implements OnPageChangeListener,OnLoadCompleteListener {
    private ListView answer_card_listview;
    private PDFView pdfView;
    /**
     * Rows shown by the list, read by every adapter in this file and updated in place by the
     * option grid listeners through their stored question index.
     */
    private ArrayList<BankQuestionBean> questions;
    public static final int REQUEST_CODE_PREVIEW = 501;
    public static final int REQUEST_CODE_SELECT = 500;
    private ImagePicker imagePicker;
    /**
     * Selection limit handed to the image picker in initImagePicker.
     */
    private int maxImgCount = 3;
    /**
     * Last page the PDF view reported; displayFromUri opens at this page, so a reload resumes
     * where the reader was. Starts at 0, the first page.
     */
    private Integer pageNumber = 0;
    /**
     * Read from the arguments in initData; supplies both the PDF URL and the questions list.
     */
    private PreviewQuestionListBean previewQuestionListBean;

    /**
     * Stores the bean as a Serializable under the "bankQuestionBean" key, which initData reads
     * back with the same key, so the key strings must stay identical.
     */
    public static PreviewCardQuestionCompleteFragment newInstance(PreviewQuestionListBean cardQuestionBean) {
        PreviewCardQuestionCompleteFragment fragment = new PreviewCardQuestionCompleteFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", cardQuestionBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initTestData and downPdfFile use the list and
        // PDF views that initView looks up.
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
        Bundle args = getArguments();
        // With no arguments nothing is loaded and the list gets no adapter; once arguments exist,
        // the bean under the key is used without a null check.
        if (args != null) {
            previewQuestionListBean = (PreviewQuestionListBean) args.getSerializable("bankQuestionBean");
            questions = previewQuestionListBean.getQuestionList();
            initTestData();
        }
    }

    private void initTestData() {
        // A null question list skips both the PDF and the list adapter.
        if (questions != null) {
            // The PDF is fetched only when the content URL is non-empty; the list adapter is built
            // either way.
            if(!TextUtils.isEmpty(previewQuestionListBean.getQues_content_url())){
                // The cache file name comes from FileUtils.generate applied to the URL plus a
                // ".pdf" suffix, keying the cached file on the URL so downPdfFile can find an
                // earlier download.
                String md5FileName = FileUtils.generate(previewQuestionListBean.getQues_content_url());
                downPdfFile(previewQuestionListBean.getQues_content_url(),md5FileName+".pdf");
            }
            // Built with the activity as context for inflating rows; constructing it also
            // configures the image picker.
            PreviewCardQuestionAdapter previewCardQuestionAdapter = new PreviewCardQuestionAdapter(getActivity());
            answer_card_listview.setAdapter(previewCardQuestionAdapter);
        }
    }

    private void downPdfFile(String file_url, final String fileName) {
        // Files live in ENV.cardQuestionFiles; an existing file with this name is shown at once
        // with no network request.
        String fileDir = ENV.cardQuestionFiles.getAbsolutePath();
        File pdfFile = new File(fileDir, fileName);
        if (pdfFile.exists()){
            displayFromUri(Uri.fromFile(pdfFile));
        }else{
            // Tagged with the fragment so onDestroy can cancel it; the FileCallback saves the
            // response body into fileDir under fileName before onSuccess receives the file.
            OkGo.get(file_url)//
                    .tag(this)//
                    .execute(new FileCallback(fileDir, fileName) {
                        @Override
                        public void onSuccess(File file, Call call, Response response) {
                            // Renders the freshly saved file; a later preview of the same URL
                            // takes the exists branch instead.
                            displayFromUri(Uri.fromFile(file));
                        }
                        @Override
                        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                        }
                    });
        }
    }

    private void displayFromUri(Uri uri) {
        // Opens at pageNumber and registers the fragment for page changes and load completion;
        // annotation rendering is turned on so annotations stored in the PDF are drawn with the
        // pages.
        pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .load();
    }

    @Override
    public void loadComplete(int nbPages) {

    }
    @Override
    public void onPageChanged(int page, int pageCount) {
        // Recorded so a later displayFromUri call starts at the page last viewed.
        pageNumber = page;

    }

    @Override
    public void onDestroy() {
        // Cancels any download still running for this fragment, so its onSuccess cannot render
        // into the PDF view after the fragment is gone.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }


    /**
     * Row adapter over questions: type 4 rows use the written-answer layout with a picture grid,
     * every other type uses the choice layout with an option grid. The grid adapter fields hold
     * only the ones created for the row bound last.
     */
    class PreviewCardQuestionAdapter extends BaseAdapter {
        private Context context;
        private SingleAdapter singleAdapter;
        private MulitAdapter mulitAdapter;
        private ImagePickerAdapter imagePickerAdapter;

        public PreviewCardQuestionAdapter(Context context) {
            this.context = context;
            initImagePicker();
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts, matching the 0 and 1 that getItemViewType returns; the list then hands
            // a recycled convertView only to a row of the same type, which keeps the holder casts
            // in getView valid.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return questions.get(position).getQues_type() == 4 ? 1 : 0; //解答题为1，其余为0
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
            // The first switch creates or reuses the holder for the row type and the second fills
            // it; only the holder for the current type is non-null, so both switches must branch
            // on the same type.
            int type = getItemViewType(position);
            ViewHolderSMJ holderSMJ = null;
            ViewHolderSB holderSB = null;
            switch (type) {
                case 0:
                    if (convertView == null) {
                        holderSMJ = new ViewHolderSMJ();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_choose_item, null);
                        holderSMJ.ques_title = (TextView) convertView.findViewById(R.id.ques_title);
                        holderSMJ.ques_rightanswer = (TextView) convertView.findViewById(R.id.ques_rightanswer);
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
                        holderSB.ques_sb_tv = (TextViewExpandableAnimation) convertView.findViewById(R.id.ques_sb_tv);
                        holderSB.ques_title = (TextView) convertView.findViewById(R.id.ques_title);
                        holderSB.ques_rightanswer = (TextView) convertView.findViewById(R.id.ques_rightanswer);
                        // Captured once per inflated row, before any status colour is applied, so
                        // it holds the layout's own text colours.
                        holderSB.ques_rightanswer_colors = holderSB.ques_rightanswer.getTextColors();
                        holderSB.ques_sb_gridview = (CustomGridView) convertView.findViewById(R.id.ques_sb_gridview);
                        convertView.setTag(holderSB);
                    } else {
                        holderSB = (ViewHolderSB) convertView.getTag();
                    }
                    break;
            }
            switch (type) {

                case 0:
                    // Title is the 1-based row number, a dot and the type label; for example
                    // position 0 with type 1 gives "1." followed by the single-choice label.
                    holderSMJ.ques_title.setText((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type()));
                    // Type 2 gets a multi-select grid and type 1 a single-select grid; any other
                    // type reaching this layout, 3 included, is drawn as true/false with two
                    // options.
                    if (questions.get(position).getQues_type() == 2) {
                        ArrayList<BaseChooseBean> choose_items = initMCQuesStats(questions.get(position));
                        // A new grid adapter is made on every bind, so the field keeps only the
                        // adapter for the row bound last; each grid adapter also keeps its own row
                        // position for writing answers back.
                        mulitAdapter = new MulitAdapter(choose_items,position);
                        holderSMJ.ques_choose_gridview.setAdapter(mulitAdapter);
                        holderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), holderSMJ.ques_rightanswer);
                    } else if (questions.get(position).getQues_type() == 1) {
                        // Single choice: initSCQuesStats marks the right option selected whenever
                        // a right answer exists, so its box shows checked.
                        ArrayList<BaseChooseBean> choose_items = initSCQuesStats(questions.get(position));
                        singleAdapter = new SingleAdapter(choose_items,position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);
                        holderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), holderSMJ.ques_rightanswer);

                    } else {
                        // True/false and any other non-written type share the single-select grid,
                        // since exactly one of the two options can be the answer.
                        ArrayList<BaseChooseBean> choose_items = initJUDGEQuesStats(questions.get(position));
                        singleAdapter = new SingleAdapter(choose_items,position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);
                        holderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), holderSMJ.ques_rightanswer);
                    }
                    break;
                case 1:
                    holderSB.ques_title.setText((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type()));
                    // A reused row may still show the previous question's colour and text, so both
                    // are reset to the colours saved on inflate before this question's state is
                    // set.
                    holderSB.ques_rightanswer.setTextColor(holderSB.ques_rightanswer_colors);
                    holderSB.ques_rightanswer.setText("");
                    holderSB.ques_sb_tv.setVisibility(View.GONE);
                    // When myCheck is 1, the status shows right or wrong only if the question is
                    // done, and the remark appears only when non-empty; otherwise submit equal to
                    // 1 shows the awaiting-marking text, and anything else leaves the status
                    // blank.
                    if (1 == questions.get(position).getMyCheck()) {
                        if(questions.get(position).isDone()){
                            if(questions.get(position).isRight()){
                                holderSB.ques_rightanswer.setTextColor(0xFF63CB55);
                                holderSB.ques_rightanswer.setText("正确");
                            }else{
                                holderSB.ques_rightanswer.setTextColor(0xFFFF616F);
                                holderSB.ques_rightanswer.setText("错误");
                            }
                        }
                        if(!TextUtils.isEmpty(questions.get(position).getRemark())){
                            holderSB.ques_sb_tv.setText(questions.get(position).getRemark());
                            holderSB.ques_sb_tv.setVisibility(View.VISIBLE);
                        }
                    }else if(1 == questions.get(position).getSubmit()){
                        holderSB.ques_rightanswer.setText("待批改");
                    }else{
                        holderSB.ques_rightanswer.setText("");
                    }
                    ArrayList<ImageItem> selImageList = new ArrayList<>(); //缩略图列表
                    ArrayList<ImageItem> formerlyDataImageList = new ArrayList<>(); //原图列表
                    ImageBeanList imageBeanList = null;
                    if(!TextUtils.isEmpty(questions.get(position).getQues_my_answer())){
                        // The stored answer is a JSON array of image entries; wrapping it as the
                        // value of an imageList field lets Gson map it onto ImageBeanList, e.g.
                        // [{...}] becomes {"imageList":[{...}]}.
                        String urls = "{\"imageList\":"+questions.get(position).getQues_my_answer()+"}";
                        imageBeanList =  GsonUtils.jsonToBean(urls,ImageBeanList.class);
                    }
                    // Each image adds its thumbnail URL to one list and its full file URL to the
                    // other, index for index. The grid adapter receives the full-file list as both
                    // arguments with type 0; with no images it gets an empty list and type 1,
                    // which it shows as one placeholder cell.
                    if (imageBeanList!=null && imageBeanList.getImageList() != null && imageBeanList.getImageList().size()>0) {
                        for(int i=0;i<imageBeanList.getImageList().size();i++){
                            ImageItem imageItem = new ImageItem();
                            imageItem.path = imageBeanList.getImageList().get(i).getThumbUrl();
                            selImageList.add(imageItem); //缩略图数据
                            ImageItem fimageItem = new ImageItem();
                            fimageItem.path = imageBeanList.getImageList().get(i).getFileUrl();
                            formerlyDataImageList.add(fimageItem); //源文件数据
                        }
                        imagePickerAdapter = new ImagePickerAdapter(getActivity(), formerlyDataImageList,formerlyDataImageList,0);
                    }else{
                        imagePickerAdapter = new ImagePickerAdapter(getActivity(), formerlyDataImageList,formerlyDataImageList,1);
                    }
                    // A new picture adapter is made on every bind, replacing the field's previous
                    // one.
                    holderSB.ques_sb_gridview.setAdapter(imagePickerAdapter);
                    break;
            }
            return convertView;
        }

        /**
         * 添加动画
         *
         * @param mHiddenView
         */
        private void animateClose(final TextView mHiddenView) {
            // Shrinks the view's height from 200 to 0 pixels, then hides it when the animation
            // ends so it no longer takes part in layout.
            ValueAnimator animator = createDropAnimator(200, 0, mHiddenView);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mHiddenView.setVisibility(View.GONE);
                }
            });
            animator.start();
        }

        /**
         * 添加动画
         *
         * @param mHiddenView
         */
        private void animateOpen(final TextView mHiddenView) {
            // Made visible before the height grows from 0 to 200 pixels, so the growth is seen; it
            // stays visible afterwards.
            mHiddenView.setVisibility(View.VISIBLE);
            ValueAnimator animator = createDropAnimator(0, 200, mHiddenView);
            animator.start();
        }

        private ValueAnimator createDropAnimator(final int start, final int end, final TextView mHiddenView) {
            // Each frame writes the animated int into the view's layout height and reapplies the
            // params so the parent lays it out again; no duration is set, so the animator's
            // default is used.
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams params = mHiddenView.getLayoutParams();
                    params.height = value;
                    mHiddenView.setLayoutParams(params);
                }
            });
            return animator;
        }

        /**
         * Holder for choice rows, inflated from cardquestion_choose_item.
         */
        class ViewHolderSMJ {
            private TextView ques_title;
            private TextView ques_rightanswer;
            private CustomGridView ques_choose_gridview;
        }

        class ViewHolderSB {
            private TextViewExpandableAnimation ques_sb_tv;
            private TextView ques_title;
            private TextView ques_rightanswer;
            private CustomGridView ques_sb_gridview;
            /**
             * Default status colours saved on inflate so every rebind can restore them after a
             * marked row recoloured the text.
             */
            private ColorStateList ques_rightanswer_colors;
        }

        /**
         * Maps type codes 1 to 4 to their labels; any other code gives an empty label, so the
         * title shows just the number and dot.
         */
        private String getQuesTypeString(int i) {
            String result = "";
            switch (i) {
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
            }
            return result;
        }

        private void initImagePicker() {
            // Configures the picker returned by ImagePicker.getInstance, stores it in the
            // fragment's field and caps selection at maxImgCount, 3; this runs once each time a
            // row adapter is constructed.
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());   //设置图片加载器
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
         * 生成单选状态列表
         *
         * @param bankQuestionBean
         * @return
         */
        private ArrayList<BaseChooseBean> initSCQuesStats(BankQuestionBean bankQuestionBean) {
            // Six icons per state, so up to six options are supported; option i always takes entry
            // i of whichever array matches its state.
            int[] s_normalIcons = {R.drawable.com_single_a_up, R.drawable.com_single_b_up, R.drawable.com_single_c_up, R.drawable.com_single_d_up, R.drawable.com_single_e_up, R.drawable.com_single_f_up};
            int[] s_sRightIcons = {R.mipmap.cr_a_s, R.mipmap.cr_b_s, R.mipmap.cr_c_s, R.mipmap.cr_d_s, R.mipmap.cr_e_s, R.mipmap.cr_f_s};
            int[] s_wrongIcons = {R.mipmap.cr_a_w, R.mipmap.cr_b_w, R.mipmap.cr_c_w, R.mipmap.cr_d_w, R.mipmap.cr_e_w, R.mipmap.cr_f_w};
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
            // No right answer: every option gets the normal icon and none is selected.
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else if(!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                // Answers are 1-based option numbers stored as text, so the index is the number
                // minus one. Example: right "3" and mine "1" give right index 2 and wrong index 0;
                // the third option gets the right icon and is selected, the first gets the wrong
                // icon, the rest stay normal.
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                int wrong;
                // Matching text counts as correct, so only the right option is marked.
                if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) { //答对
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) { //答案选项
                            baseChooseBean = new BaseChooseBean(i + 1, s_sRightIcons[i], true);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                } else {  //答错
                    wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) { //答案选项
                            baseChooseBean = new BaseChooseBean(i + 1, s_sRightIcons[i], true);
                        } else if (i == wrong) { //你选择的选项
                            baseChooseBean = new BaseChooseBean(i + 1, s_wrongIcons[i], false);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                }
            }else{ //未做
                // Not answered: the right option still gets its icon and is selected, so the
                // review reveals the answer.
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean;
                    if (i == right) { //答案选项
                        baseChooseBean = new BaseChooseBean(i + 1, s_sRightIcons[i], true);
                    } else {
                        baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                    }
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            }
            return choose_items;
        }

        /**
         * 生成单选判断题状态列表
         *
         * @param bankQuestionBean
         * @return
         */
        private ArrayList<BaseChooseBean> initJUDGEQuesStats(BankQuestionBean bankQuestionBean) {
            // Two options only, one per icon entry; the same three cases as initSCQuesStats apply,
            // with the answer a 1-based index into the two options.
            int[] j_normalIcons = {R.drawable.com_judge_right_up1, R.drawable.com_judge_wrong_up1};
            int[] j_sRightIcons = {R.mipmap.ju_r_s1, R.mipmap.ju_w_s1};
            int[] j_wrongIcons = {R.mipmap.ju_r_w1, R.mipmap.ju_w_w1};
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())){
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                int wrong;
                if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) { //答对
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) { //答案选项
                            baseChooseBean = new BaseChooseBean(i + 1, j_sRightIcons[i], true);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                } else {  //答错
                    wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) { //答案选项
                            baseChooseBean = new BaseChooseBean(i + 1, j_sRightIcons[i], true);
                        } else if (i == wrong) { //你选择的选项
                            baseChooseBean = new BaseChooseBean(i + 1, j_wrongIcons[i], false);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                }
            }else{
                int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean;
                    if (i == right) { //答案选项
                        baseChooseBean = new BaseChooseBean(i + 1, j_sRightIcons[i], true);
                    } else {
                        baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                    }
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            }
            return choose_items;
        }

        /**
         * 生成多选状态列表
         *
         * @param bankQuestionBean
         * @return
         */
        private ArrayList<BaseChooseBean> initMCQuesStats(BankQuestionBean bankQuestionBean) {
            // Adds a half icon set; every bean here is constructed unselected, so the marking is
            // carried by the icon alone.
            int[] m_normalIcons = {R.drawable.com_m_a_up, R.drawable.com_m_b_up, R.drawable.com_m_c_up, R.drawable.com_m_d_up, R.drawable.com_m_e_up, R.drawable.com_m_f_up};
            int[] m_sRightIcons = {R.mipmap.mr_a_s, R.mipmap.mr_b_s, R.mipmap.mr_c_s, R.mipmap.mr_d_s, R.mipmap.mr_e_s, R.mipmap.mr_f_s};
            int[] m_wrongIcons = {R.mipmap.mr_a_w, R.mipmap.mr_b_w, R.mipmap.mr_c_w, R.mipmap.mr_d_w, R.mipmap.mr_e_w, R.mipmap.mr_f_w};
            int[] m_halfIcons = {R.mipmap.mr_a_h, R.mipmap.mr_b_h, R.mipmap.mr_c_h, R.mipmap.mr_d_h, R.mipmap.mr_e_h, R.mipmap.mr_f_h};
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, m_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else if(!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                // The right answer is a comma list of 1-based option numbers, such as "1,3".
                String[] rightSelects = bankQuestionBean.getQues_right_answer().split(",");
                String[] wrongSelects;
                // Compared as sets of picks: "3,1" against "1,3" counts as right.
                if (StringUtils.sameSelects(bankQuestionBean.getQues_right_answer(), bankQuestionBean.getQues_my_answer())) { //答对了
                    for (int m = 0; m < itemCount; m++) {
                        BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, m_normalIcons[m], false);
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                        choose_items.add(m, baseChooseBean);
                    }
                    // Every option first gets the normal icon, then each right option's icon is
                    // replaced.
                    for (int j = 0; j < rightSelects.length; j++) {
                        int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                        choose_items.get(rightPos).setIcon(m_sRightIcons[rightPos]);
                    }
                } else {//答错
                    wrongSelects = bankQuestionBean.getQues_my_answer().split(",");

                    // Icons are overwritten in passes: right icon, then half icon for each entry
                    // of intersects, then wrong icon for each entry of wrongMins, so a later pass
                    // wins for the same option. Example: right "1,3", mine "1,2", with intersects
                    // ["1"] and wrongMins ["2"]: option 1 ends with the half icon, option 2 wrong,
                    // option 3 right.
                    String[] intersects = StringUtils.intersect(rightSelects, wrongSelects);
                    String[] wrongMins = StringUtils.minus(wrongSelects, intersects);
                    for (int m = 0; m < itemCount; m++) {
                        BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, m_normalIcons[m], false);
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                        choose_items.add(m, baseChooseBean);
                    }
                    for (int j = 0; j < rightSelects.length; j++) {
                        int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                        choose_items.get(rightPos).setIcon(m_sRightIcons[rightPos]);
                    }
                    if (intersects.length > 0) {
                        for (int k = 0; k < intersects.length; k++) {
                            int halfPos = Integer.parseInt(intersects[k]) - 1;
                            choose_items.get(halfPos).setIcon(m_halfIcons[halfPos]);
                        }
                    }
                    if (wrongMins.length > 0) {
                        for (int n = 0; n < wrongMins.length; n++) {
                            int wrongPos = Integer.parseInt(wrongMins[n]) - 1;
                            choose_items.get(wrongPos).setIcon(m_wrongIcons[wrongPos]);
                        }
                    }
                }
            }else{//未做
                // Not answered: the right options are still marked so the answer is shown.
                String[] rightSelects = bankQuestionBean.getQues_right_answer().split(",");
                for (int m = 0; m < itemCount; m++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(m + 1, m_normalIcons[m], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(m).getQuestionItem());
                    choose_items.add(m, baseChooseBean);
                }
                for (int j = 0; j < rightSelects.length; j++) {
                    int rightPos = Integer.parseInt(rightSelects[j]) - 1;
                    choose_items.get(rightPos).setIcon(m_sRightIcons[rightPos]);
                }
            }

            return choose_items;
        }

        /**
         * Status text for choice rows: an empty right answer shows the no-answer text; otherwise a
         * done question shows right or wrong by isRight, and an undone one the not-answered text.
         * Those two share one muted colour, while right and wrong use the same colours as the
         * written-answer row.
         */
        private void setAnswer_status(BankQuestionBean bankQuestionBean, TextView answerView) {
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                if(bankQuestionBean.isDone()){
                    if (bankQuestionBean.isRight()) {
                        answerView.setTextColor(0xFF63CB55);
                        answerView.setText("正确");
                    } else {
                        answerView.setTextColor(0xFFFF616F);
                        answerView.setText("错误");
                    }
                }else{
                    answerView.setTextColor(0xFFBBBBBB);
                    answerView.setText("未作答");
                }
            } else {
                answerView.setTextColor(0xFFBBBBBB);
                answerView.setText("无答案");
            }
        }

        /**
         * 多选
         */
        class MulitAdapter extends BaseAdapter {
            /**
             * Beans built by initMCQuesStats; the listener toggles their select flags in place.
             */
            private ArrayList<BaseChooseBean> choose_items;
            /**
             * Index into questions of the question this grid belongs to, used by the listener to
             * write the answer back; -1 until the constructor sets it.
             */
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
                    viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // The check mark is removed so the background icon alone shows the option's state,
                // and the box is disabled so taps do not change it.
                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                viewHolder.select_item.setEnabled(false);
                // The old listener is cleared before setChecked, so restoring a recycled box's
                // state does not write into the question bound earlier.
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                // Set after the state is restored, so it reacts only to later changes.
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Toggles just this option, then rebuilds the answer from all selected
                        // ones: a non-empty value marks the question done and stores it, an empty
                        // one clears the done flag and the answer.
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
                        // Redraws the grid so icons and checks match the updated beans.
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            private class ViewHolder {
                CheckBox select_item;
            }

            /**
             * Joins the values of selected options in list order with commas and drops the
             * trailing comma, e.g. values 1 and 3 give "1,3"; with none selected the result is an
             * empty string.
             */
            String getSelectBeanValue() {
                StringBuilder sb = new StringBuilder();
                String str = null;
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        sb.append(bean.getValue() + ",");
                    }
                }
                if (sb.toString().length() > 0) {
                    str = sb.toString();
                    str = str.substring(0, str.length() - 1);
                } else {
                    str = sb.toString();
                }
                return str;
            }
        }

        /**
         * 单选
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
                    viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                viewHolder.select_item.setEnabled(false);
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checking one option unselects all others, so at most one stays selected;
                        // unchecking clears only this one.
                        if (b) {
                            for (int i = 0; i < choose_items.size(); i++) {
                                if (position != i)
                                    choose_items.get(i).setSelect(false);
                                else
                                    choose_items.get(i).setSelect(true);
                            }
                        } else {
                            choose_items.get(position).setSelect(false);
                        }

                        // -1 means none selected; otherwise the chosen option's number is stored
                        // as text, the same format initSCQuesStats parses.
                        if (getSelectBeanValue() != -1) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer(getSelectBeanValue() + "");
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
             * Value of the first selected option in list order, or -1 when none is.
             */
            public int getSelectBeanValue() {
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        return bean.getValue();
                    }
                }
                return -1;
            }
        }

        class ImagePickerAdapter extends BaseAdapter {
            private int type; //0显示图片，1不显示图片
            /**
             * Null or empty input is replaced by one blank item in each list, so after this call
             * the grid has at least one cell, used for the placeholder.
             */
            void setImages(ArrayList<ImageItem> data,ArrayList<ImageItem> datas) {
                if (data!=null && data.size() > 0) {
                    mData = data;
                    formerData = datas;
                } else {
                    mData = new ArrayList<>();
                    mData.add(new ImageItem());
                    formerData = new ArrayList<>();
                    formerData.add(new ImageItem());
                }
                notifyDataSetChanged();
            }
            ArrayList<ImageItem> getImages() {
                return mData;
            }
            private Context mContext;
            private ArrayList<ImageItem> mData;
            private ArrayList<ImageItem> formerData;

            ImagePickerAdapter(Context mContext, ArrayList<ImageItem> selList, ArrayList<ImageItem> formerList,int type) {
                this.mContext = mContext;
                setImages(selList,formerList);
                this.type = type;
            }
            @Override
            public int getCount() {
                // At least one, because setImages pads an empty list with a blank item.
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
                    // Inflates with the fragment's context rather than mContext.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.screenshot_sbques_list_item_image, null);
                    selectPicViewHolder.iv_frame = (ImageView) convertView.findViewById(R.id.iv_frame);
                    selectPicViewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                    convertView.setTag(selectPicViewHolder);
                } else {
                    selectPicViewHolder = (SelectPicViewHolder) convertView.getTag();
                }
                // Type 0 loads each item's path with a default placeholder image and shows the
                // frame; items with an empty path, such as the padded blank, keep the inflated
                // look.
                if(type == 0){
                    if(mData!=null && mData.size()>0){
                        ImageItem item = mData.get(position);
                        if (item!=null && !TextUtils.isEmpty(item.path)) {
                            GlideLoader.loadUrl(item.path,selectPicViewHolder.iv_img,R.mipmap.com_defaut_172_98);
                            selectPicViewHolder.iv_frame.setVisibility(View.VISIBLE);
                            // Tapping opens the preview screen over formerData, starting at this
                            // cell's index.
                            selectPicViewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
                                    // Passes the full-file list, so the preview opens the original
                                    // files rather than thumbnails.
                                    intentPreview.putExtra("extra_image_items", formerData);
                                    intentPreview.putExtra("selected_image_position", position);
                                    startActivity(intentPreview);
                                }
                            });
                        }
                    }
                }else{
                    // Type 1 shows the not-done picture and hides the frame.
                    selectPicViewHolder.iv_img.setBackgroundResource(R.mipmap.sb_no_done);
                    selectPicViewHolder.iv_frame.setVisibility(View.GONE);
                }
                return convertView;
            }
            class SelectPicViewHolder {
                private ImageView iv_img;
                private ImageView iv_frame;
            }

        }
    }
}
