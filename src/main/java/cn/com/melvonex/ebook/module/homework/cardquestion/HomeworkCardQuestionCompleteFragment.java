/*
 * Shows a finished homework's answer card: the question-content PDF, and below it one list row per
 * question with its marked result. newInstance puts the serialized question-list bean into the
 * arguments. onCreateView finds the views, reads that bean and starts opening the PDF, either from
 * the local cache directory or through an OkGo download tagged with this fragment, then attaches
 * HomeworkCardQuestionAdapter. That adapter draws choice questions as a grid of option icons built
 * by the init*QuesStats helpers, and written-answer questions as a grid of answer images. Every
 * adapter reads the fragment's shared questions list, and the checkbox listeners write back into
 * it; onDestroy cancels any download still tied to the fragment.
 */
package cn.com.melvonex.ebook.module.homework.cardquestion;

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
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.bean.ImageBeanList;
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
 * 完成的作业答题卡试题展示Fragment
 */
public class HomeworkCardQuestionCompleteFragment extends BaseFragment implements OnPageChangeListener, OnLoadCompleteListener {
    /**
     * One row per question. Its adapter is attached in initTestData, and only when the bean
     * carries a question list; otherwise the list stays without an adapter.
     */
    private ListView answer_card_listview;//选择题控件
    /**
     * Passed to the shared ImagePicker as its selection limit in initImagePicker.
     */
    private int maxImgCount = 3;
    public static final int REQUEST_CODE_SELECT = 500;
    public static final int REQUEST_CODE_PREVIEW = 501;
    /**
     * Shows the question-content PDF once displayFromUri has a local file to open.
     */
    private PDFView pdfView;
    /**
     * Last page reported by onPageChanged, used as the start page whenever displayFromUri opens
     * the document. Because it is a field, a view rebuilt while this fragment instance survives
     * reopens the PDF where the reader left off; it starts at 0.
     */
    private Integer pageNumber = 0;
    private HomeworkQuestionListBean homeworkQuestionListBean;
    /**
     * Shared by every inner adapter, which index it by row position. SingleAdapter and
     * MulitAdapter listeners change its entries in place; null when the bean has no list.
     */
    private ArrayList<BankQuestionBean> questions;

    /**
     * Stores the bean under the key "bankQuestionBean", and initData reads the same key, so the
     * two must stay in step. The bean goes through putSerializable, so it must be Serializable.
     */
    public static HomeworkCardQuestionCompleteFragment newInstance(HomeworkQuestionListBean cardQuestionBean) {
        HomeworkCardQuestionCompleteFragment fragment = new HomeworkCardQuestionCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", cardQuestionBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Views are looked up before initData runs, because initData reaches pdfView and
     * answer_card_listview straight away.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homework_cardquestion_fragment, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        answer_card_listview = (ListView) view.findViewById(R.id.answer_card_listview);
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
    }

    private void initData() {
        // Without arguments nothing is loaded and the screen stays empty.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Expects the bean stored by newInstance; if the key is missing the bean is null and
            // the next line throws.
            homeworkQuestionListBean = (HomeworkQuestionListBean) getArguments().getSerializable("bankQuestionBean");
            questions = homeworkQuestionListBean.getQuestionList();
            initTestData();
        }
    }

    private void initTestData() {
        // All work depends on the question list. The PDF part is optional and is skipped when the
        // content URL is empty.
        if (questions != null) {
            /*pdf file*/
            if (!TextUtils.isEmpty(homeworkQuestionListBean.getQues_content_url())) {
                // The cache file name is derived from the URL by FileUtils.generate plus ".pdf",
                // so the same URL always maps to the same local file and later visits open it
                // without downloading.
                String md5FileName = FileUtils.generate(homeworkQuestionListBean.getQues_content_url());
                downPdfFile(homeworkQuestionListBean.getQues_content_url(), md5FileName + ".pdf");
            }

            // Built only after questions is set, because every adapter method reads it;
            // constructing the adapter also configures the shared ImagePicker.
            HomeworkCardQuestionAdapter homeworkCardQuestionAdapter = new HomeworkCardQuestionAdapter(getActivity());
            answer_card_listview.setAdapter(homeworkCardQuestionAdapter);
        }
    }

    /**
     * Opens the file straight away when ENV.cardQuestionFiles already holds one with this name.
     * Otherwise it downloads the URL into that directory under that name and opens the file in
     * onSuccess, so the PDF may appear after the question list.
     */
    private void downPdfFile(String file_url, String fileName) {
        String fileDir = ENV.cardQuestionFiles.getAbsolutePath();
        File pdfFile = new File(fileDir, fileName);
        if (pdfFile.exists()) {
            displayFromUri(Uri.fromFile(pdfFile));
        } else {
            // Tagging the request with this fragment lets onDestroy cancel it with the same tag.
            OkGo.get(file_url).tag(this).execute(new FileCallback(fileDir, fileName) {
                @Override
                public void onSuccess(File file, Call call, Response response) {
                    // Reached once FileCallback has written the download to fileDir/fileName; the
                    // next visit finds this file and skips the network.
                    displayFromUri(Uri.fromFile(file));
                }

                @Override
                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                }
            });
        }
    }

    /**
     * Opens the document at pageNumber, routes page changes and load completion back to this
     * fragment, renders annotations, then starts loading. Calling it again reopens at the last
     * page seen.
     */
    private void displayFromUri(Uri uri) {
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
        // Keeps the current page so that a later displayFromUri reopens at it.
        pageNumber = page;
    }

    /**
     * Cancels any PDF download still tagged with this fragment before the base teardown, so the
     * callback is not left pending after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * Adapter for the question list. Each row shows the 1-based number and type name, then either
     * an option grid (single choice, multiple choice, true/false) or an answer-image grid
     * (ques_type 4). Every bind creates a fresh child adapter for the row's grid.
     */
    class HomeworkCardQuestionAdapter extends BaseAdapter {
        private Context context;
        /**
         * This field and the next two hold only the child adapter of the row bound most recently,
         * because each getView replaces them.
         */
        private SingleAdapter singleAdapter;
        private MulitAdapter mulitAdapter;
        private ImagePickerAdapter imagePickerAdapter;

        public HomeworkCardQuestionAdapter(Context context) {
            this.context = context;
            // Configures the app-wide ImagePicker each time this adapter is constructed.
            initImagePicker();
        }

        /**
         * Two row layouts: choice rows and written-answer rows. ListView recycles views per type,
         * so getView only receives a convertView whose tag holder matches the type it casts to.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            BankQuestionBean bankQuestionBean = questions.get(position);
            // Only ques_type 4 uses the written-answer layout. Types 1, 2, 3 and any other value
            // use the choice layout.
            if (bankQuestionBean.getQues_type() == 4) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        /**
         * Row id is simply the position; the list never looks items up by a stable id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two passes: the first switch inflates or reuses the layout and its holder for the row
         * type, and the second fills that holder from questions.get(position).
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolderSMJ holderSMJ = null;
            ViewHolderSB holderSB = null;

            switch (type) {
                case 0:
                    // A new view is inflated and its holder is cached in the tag; a recycled view
                    // hands back its holder from the tag instead.
                    if (convertView == null) {
                        holderSMJ = new ViewHolderSMJ();
                        convertView = LayoutInflater.from(context).inflate(R.layout.cardquestion_choose_item, null);
                        holderSMJ.ques_title = ((TextView) convertView.findViewById(R.id.ques_title));
                        holderSMJ.ques_rightanswer = ((TextView) convertView.findViewById(R.id.ques_rightanswer));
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
                        holderSB.ques_title = ((TextView) convertView.findViewById(R.id.ques_title));
                        holderSB.ques_sb_gridview = (CustomGridView) convertView.findViewById(R.id.ques_sb_gridview);
                        holderSB.ques_rightanswer = ((TextView) convertView.findViewById(R.id.ques_rightanswer));
                        // The layout's original status colors are captured once per inflated view.
                        // Each bind can then restore them before maybe setting green or red, since
                        // a recycled row may still carry the previous question's color.
                        holderSB.ques_rightanswer_colors = holderSB.ques_rightanswer.getTextColors();
                        holderSB.ques_sb_tv = (TextViewExpandableAnimation) convertView.findViewById(R.id.ques_sb_tv);
                        convertView.setTag(holderSB);
                    } else {
                        holderSB = (ViewHolderSB) convertView.getTag();
                    }
                    break;
            }
            switch (type) {
                case 0:
                    // Title is the 1-based index plus the type label, for example position 0 with
                    // ques_type 2 gives "1.多选题".
                    holderSMJ.ques_title.setText((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type()));
                    // ques_type 2 is multiple choice and 1 is single choice. Anything else that
                    // reaches this layout, including 3, is drawn as true/false.
                    if (questions.get(position).getQues_type() == 2) {
                        // 多选
                        ArrayList<BaseChooseBean> choose_items = initMCQuesStats(questions.get(position));
                        // A new child adapter for every bind. It carries the row position so its
                        // listener writes back to the right entry in questions.
                        mulitAdapter = new MulitAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(mulitAdapter);
                        holderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), holderSMJ.ques_rightanswer);
                    } else if (questions.get(position).getQues_type() == 1) {
                        // 单选
                        ArrayList<BaseChooseBean> choose_items = initSCQuesStats(questions.get(position));
                        singleAdapter = new SingleAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);
                        holderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), holderSMJ.ques_rightanswer);
                    } else {
                        //判断
                        ArrayList<BaseChooseBean> choose_items = initJUDGEQuesStats(questions.get(position));
                        // True/false reuses SingleAdapter, since only one of its two options can
                        // be chosen.
                        singleAdapter = new SingleAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);
                        holderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), holderSMJ.ques_rightanswer);
                    }
                    break;
                case 1:
                    holderSB.ques_title.setText((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type()));
                    // Color, text and remark are reset first, because the row view may be recycled
                    // from another written-answer question.
                    holderSB.ques_rightanswer.setTextColor(holderSB.ques_rightanswer_colors);
                    holderSB.ques_rightanswer.setText("");
                    holderSB.ques_sb_tv.setVisibility(View.GONE);
                    //图片
                    if (1 == questions.get(position).getMyCheck()) {
                        if (questions.get(position).isDone()) {
                            if (questions.get(position).isRight()) {
                                holderSB.ques_rightanswer.setTextColor(0xFF63CB55);  //绿色
                                holderSB.ques_rightanswer.setText("正确");
                            } else {
                                holderSB.ques_rightanswer.setTextColor(0xFFFF616F);
                                holderSB.ques_rightanswer.setText("错误");
                            }
                        }
                        if (!TextUtils.isEmpty(questions.get(position).getRemark())) {
                            holderSB.ques_sb_tv.setText(questions.get(position).getRemark());
                            holderSB.ques_sb_tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Not graded: getSubmit() == 1 shows 待批改 (awaiting grading), any other
                        // value leaves the status blank.
                        if (1 == questions.get(position).getSubmit()) {
                            holderSB.ques_rightanswer.setText("待批改");
                        } else {
                            holderSB.ques_rightanswer.setText("");
                        }
                    }


                    // Two parallel lists are filled from the same parsed entries: one with
                    // thumbnail URLs, one with full file URLs.
                    ArrayList<ImageItem> selImageList = new ArrayList<>();
                    ArrayList<ImageItem> formerList = new ArrayList<>();
                    //题目图片操作

                    ImageBeanList imageBeanList = null;
                    // Empty or null answer text skips parsing and leaves imageBeanList null, which
                    // leads to the not-answered branch below.
                    if (!TextUtils.isEmpty(questions.get(position).getQues_my_answer())) {
                        // The stored answer is a bare JSON array. Wrapping it as {"imageList":
                        // ...} lets GsonUtils map it onto ImageBeanList; for example [a,b] becomes
                        // {"imageList":[a,b]}.
                        String urls = "{\"imageList\":" + questions.get(position).getQues_my_answer() + "}";
                        imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);
                    }
                    // Images are shown only when parsing produced a non-empty list. A null result,
                    // a null list or an empty array all take the else branch.
                    if (imageBeanList != null && imageBeanList.getImageList() != null && imageBeanList.getImageList().size() > 0) {

                        // Entry i of both lists comes from the same image, so an index into one
                        // matches the other.
                        for (int i = 0; i < imageBeanList.getImageList().size(); i++) {
                            ImageItem imageItem = new ImageItem();
                            imageItem.path = imageBeanList.getImageList().get(i).getThumbUrl();
                            selImageList.add(imageItem);

                            ImageItem formerItem = new ImageItem();
                            formerItem.path = imageBeanList.getImageList().get(i).getFileUrl();
                            formerList.add(formerItem);
                        }
                        //老师评论图片有，学生端列表显示缩略图 点击大图
                        imagePickerAdapter = new ImagePickerAdapter(getActivity(), formerList, formerList, 0);

                    } else {
                        //老师评论图片没有，学生端列表显示的 未做答。
                        imagePickerAdapter = new ImagePickerAdapter(getActivity(), formerList, formerList, 1);
                    }
                    holderSB.ques_sb_gridview.setAdapter(imagePickerAdapter);
                    break;
            }
            return convertView;
        }

        /**
         * 获取题型
         */
        private String getQuesTypeString(int i) {
            // Maps ques_type to its label: 1 single choice, 2 multiple choice, 3 true/false, 4
            // written answer. Any other value gives an empty label, so the title shows only the
            // number and the dot.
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
                default:
                    break;
            }
            return result;
        }

        /**
         * Holder for choice rows: title, option grid and result status text.
         */
        class ViewHolderSMJ {
            private TextView ques_title;
            private CustomGridView ques_choose_gridview;
            private TextView ques_rightanswer;
        }

        /**
         * Holder for written-answer rows. It also keeps the layout's original status colors so
         * that a rebind can restore them.
         */
        class ViewHolderSB {
            private TextView ques_title;
            private CustomGridView ques_sb_gridview;
            private TextView ques_rightanswer;
            private TextViewExpandableAnimation ques_sb_tv;
            private ColorStateList ques_rightanswer_colors;
        }

        /**
         * 初始化图片选择器参数
         */
        private void initImagePicker() {
            // getInstance returns a shared picker, so these settings also stay in force for any
            // later screen that uses it.
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());   //设置图片网络加载器
            imagePicker.setShowCamera(true);  //显示拍照按钮
            imagePicker.setCrop(false);        //不允许裁剪
            imagePicker.setSaveRectangle(true); //是否按矩形区域保存
            imagePicker.setSelectLimit(maxImgCount);    //选中数量限制

            imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
        }

        /* 初始化单选填充状态*/
        private ArrayList<BaseChooseBean> initSCQuesStats(BankQuestionBean bankQuestionBean) {
            // Builds one BaseChooseBean per option, with value i+1, an icon and a selected flag.
            // Answers are 1-based option numbers stored as text. With no right answer every icon
            // is normal. Otherwise the right option gets the right icon and is marked selected,
            // and when the student's answer differs their option gets the wrong icon. For example
            // right "2" and mine "4" give index 1 the right icon, index 3 the wrong icon and the
            // rest normal.
            int[] s_normalIcons = {R.drawable.com_single_a_up, R.drawable.com_single_b_up, R.drawable
                    .com_single_c_up, R.drawable.com_single_d_up, R.drawable.com_single_e_up, R.drawable.com_single_f_up};
            int[] s_sRightIcons = {R.mipmap.cr_a_s, R.mipmap.cr_b_s, R.mipmap.cr_c_s, R.mipmap.cr_d_s, R.mipmap.cr_e_s, R.mipmap.cr_f_s};
            int[] s_wrongIcons = {R.mipmap.cr_a_w, R.mipmap.cr_b_w, R.mipmap.cr_c_w, R.mipmap.cr_d_w, R.mipmap.cr_e_w, R.mipmap.cr_f_w};
            // The icon arrays hold six entries, so this method expects at most six options.
            int itemCount = (bankQuestionBean.getChoose_item_list().size());
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else {
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    // The right answer is parsed as an integer, so it must be plain digits;
                    // non-numeric text makes parseInt throw NumberFormatException.
                    int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    // Matching text only needs the right icon. The wrong-icon case is used only
                    // when the two strings differ.
                    if ((bankQuestionBean.getQues_right_answer()).equals(bankQuestionBean.getQues_my_answer())) {
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean;
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, s_sRightIcons[i], true);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    } else {
                        // If the student's number lies outside 1..itemCount, no index equals wrong
                        // and no option gets the wrong icon.
                        int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean;
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, s_sRightIcons[i], true);
                            } else if (i == wrong) {
                                baseChooseBean = new BaseChooseBean(i + 1, s_wrongIcons[i], false);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    }
                } else {
                    // Not answered: the right option is still highlighted and marked selected so
                    // the student can see it.
                    int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, s_sRightIcons[i], true);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, s_normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                }
            }
            return choose_items;
        }

        /* 初始化判断填充状态*/
        private ArrayList<BaseChooseBean> initJUDGEQuesStats(BankQuestionBean bankQuestionBean) {
            // Same three cases as initSCQuesStats, but each state has two icons, one per statement
            // option at index 0 and 1. For example right "1" and mine "2" give index 0 the right
            // icon and index 1 the wrong icon.
            int[] j_normalIcons = {R.drawable.com_judge_right_up1, R.drawable.com_judge_wrong_up1};
            int[] j_sRightIcons = {R.mipmap.ju_r_s1, R.mipmap.ju_w_s1};
            int[] j_wrongIcons = {R.mipmap.ju_r_w1, R.mipmap.ju_w_w1};
            // The icon arrays hold two entries, so this method expects at most two options.
            int itemCount = (bankQuestionBean.getChoose_item_list().size());
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else {
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    if ((bankQuestionBean.getQues_right_answer()).equals(bankQuestionBean.getQues_my_answer())) {
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean;
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, j_sRightIcons[i], true);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    } else {
                        int wrong = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean;
                            if (i == right) {
                                baseChooseBean = new BaseChooseBean(i + 1, j_sRightIcons[i], true);
                            } else if (i == wrong) {
                                baseChooseBean = new BaseChooseBean(i + 1, j_wrongIcons[i], false);
                            } else {
                                baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    }
                } else {
                    int right = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean;
                        if (i == right) {
                            baseChooseBean = new BaseChooseBean(i + 1, j_sRightIcons[i], true);
                        } else {
                            baseChooseBean = new BaseChooseBean(i + 1, j_normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                }
            }
            return choose_items;
        }

        /* 初始化多选填充状态*/
        private ArrayList<BaseChooseBean> initMCQuesStats(BankQuestionBean bankQuestionBean) {
            // Multi-choice answers are comma-separated 1-based option numbers such as "1,3". Every
            // option starts with the normal icon and selected false. Icons are then overwritten
            // pass by pass: right options, then the numbers in intersects with the half icon, then
            // the numbers in wrongMins with the wrong icon. The last pass to touch an option wins.
            // Unlike the single-choice builder, no option is marked selected here.
            int[] m_normalIcons = {R.drawable.com_m_a_up, R.drawable.com_m_b_up, R.drawable.com_m_c_up, R.drawable
                    .com_m_d_up, R.drawable.com_m_e_up, R.drawable.com_m_f_up};
            int[] m_sRightIcons = {R.mipmap.mr_a_s, R.mipmap.mr_b_s, R.mipmap.mr_c_s, R.mipmap.mr_d_s, R.mipmap.mr_e_s, R.mipmap.mr_f_s};
            int[] m_wrongIcons = {R.mipmap.mr_a_w, R.mipmap.mr_b_w, R.mipmap.mr_c_w, R.mipmap.mr_d_w, R.mipmap.mr_e_w, R.mipmap.mr_f_w};
            int[] m_halfIcons = {R.mipmap.mr_a_h, R.mipmap.mr_b_h, R.mipmap.mr_c_h, R.mipmap.mr_d_h, R.mipmap.mr_e_h, R.mipmap.mr_f_h};
            int itemCount = (bankQuestionBean.getChoose_item_list().size());
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, m_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else {
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    String[] right = bankQuestionBean.getQues_right_answer().split(",");
                    // Equality is on the raw strings, so "1,3" against "3,1" takes the else branch
                    // and gets its colors from the set operations below.
                    if ((bankQuestionBean.getQues_right_answer()).equals(bankQuestionBean.getQues_my_answer())) {
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, m_normalIcons[i], false);
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                        // Example: right "1,3" sets index 0 and index 2 to their right icons.
                        for (int i = 0; i < right.length; i++) {
                            int rightPos = Integer.parseInt(right[i]) - 1;
                            choose_items.get(rightPos).setIcon(m_sRightIcons[rightPos]);
                        }
                    } else {
                        String[] wrong = bankQuestionBean.getQues_my_answer().split(",");
                        // intersects and wrongMins come from StringUtils and are used only as
                        // option numbers to recolor. Each entry must parse as an integer from 1 to
                        // itemCount.
                        String[] intersects = StringUtils.intersect(right, wrong);
                        String[] wrongMins = StringUtils.minus(wrong, intersects);
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, m_normalIcons[i], false);
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                        for (int i = 0; i < right.length; i++) {
                            int rightPos = Integer.parseInt(right[i]) - 1;
                            choose_items.get(rightPos).setIcon(m_sRightIcons[rightPos]);
                        }
                        // Runs after the right-icon pass, so any option listed here ends with the
                        // half icon even if it is also a right answer.
                        if (intersects.length > 0) {
                            for (int i = 0; i < intersects.length; i++) {
                                int halfPos = Integer.parseInt(intersects[i]) - 1;
                                choose_items.get(halfPos).setIcon(m_halfIcons[halfPos]);
                            }
                        }
                        // Applied last, so these options end with the wrong icon whatever earlier
                        // passes set.
                        if (wrongMins.length > 0) {
                            for (int i = 0; i < wrongMins.length; i++) {
                                int wrongPos = Integer.parseInt(wrongMins[i]) - 1;
                                choose_items.get(wrongPos).setIcon(m_wrongIcons[wrongPos]);
                            }
                        }
                    }
                } else {
                        // Not answered: only the right options are highlighted, with nothing
                        // marked selected.
                        String[] right = bankQuestionBean.getQues_right_answer().split(",");
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, m_normalIcons[i], false);
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                        for (int i = 0; i < right.length; i++) {
                            int rightPos = Integer.parseInt(right[i]) - 1;
                            choose_items.get(rightPos).setIcon(m_sRightIcons[rightPos]);
                        }
                    }
            }
            return choose_items;
        }
        /* 获取单选正确答案
        * @param bankQuestionBean 单选题对象
        * @return String 填充单选正确答案
        * */

        private String getSCRightAnser(BankQuestionBean bankQuestionBean) {
            // Turns the 1-based right answer into a letter: 1 gives A and so on up to 6 giving F.
            // Any other number gives 暂无正确答案 (no right answer yet). Empty or non-numeric text makes
            // parseInt throw.
            int right = Integer.parseInt(bankQuestionBean.getQues_right_answer());
            String s;
            switch (right) {
                case 1:
                    s = "A";
                    break;
                case 2:
                    s = "B";
                    break;
                case 3:
                    s = "C";
                    break;
                case 4:
                    s = "D";
                    break;
                case 5:
                    s = "E";
                    break;
                case 6:
                    s = "F";
                    break;
                default:
                    s = "暂无正确答案";
                    break;
            }
            return s;
        }

        /* 设置答题结果状态
        *
        * @param bankQuestionBean*/
        private void setAnswer_status(BankQuestionBean bankQuestionBean, TextView answer_status) {
            // No right answer shows 无答案 (no answer) in gray. Otherwise isDone chooses between 正确
            // and 错误 by isRight, and not done shows 未作答 (not answered) in gray. Every branch sets
            // both color and text, so a recycled choice row needs no separate reset.
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                if (bankQuestionBean.isDone()) {
                    if (bankQuestionBean.isRight()) {
                        answer_status.setTextColor(0xFF63CB55);  //绿色
                        answer_status.setText("正确");
                    } else {
                        answer_status.setTextColor(0xFFFF616F);
                        answer_status.setText("错误");
                    }
                } else {
                    answer_status.setTextColor(0xFFBBBBBB);
                    answer_status.setText("未作答");
                }
            } else {
                answer_status.setTextColor(0xFFBBBBBB);
                answer_status.setText("无答案");
            }
        }

        /**
         * Grid adapter for written-answer images. With type 0 it loads each item's path and opens
         * a full-screen preview on tap. With type 1 it shows the not-answered picture and hides
         * the frame. mData feeds the cells and formerData feeds the preview.
         */
        class ImagePickerAdapter extends BaseAdapter {
            private ArrayList<ImageItem> mData;
            private ArrayList<ImageItem> formerData;
            private Context mContext;
            private int type;

            /**
             * Keeps at least one cell: a null or empty list is replaced by one blank ImageItem in
             * both lists, so getCount never returns zero.
             */
            void setImages(ArrayList<ImageItem> data, ArrayList<ImageItem> datas) {
                if (data != null && data.size() > 0) {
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

            /**
             * setImages runs before type is assigned. No view is attached yet at that point, so
             * the order does not change what is drawn.
             */
            ImagePickerAdapter(Context mContext, ArrayList<ImageItem> selList, ArrayList<ImageItem> formerList, int type) {
                this.mContext = mContext;
                setImages(selList, formerList);
                this.type = type;
            }

            @Override
            public int getCount() {
                // Never zero, because setImages always leaves at least one item in mData.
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

            /**
             * Inflates once per cell view and caches both image views in the tag so recycled cells
             * skip the lookups.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                SelectPicViewHolder selectPicViewHolder;
                if (convertView == null) {
                    selectPicViewHolder = new SelectPicViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.screenshot_sbques_list_item_image, null);
                    selectPicViewHolder.iv_frame = ((ImageView) convertView.findViewById(R.id.iv_frame));
                    selectPicViewHolder.iv_img = ((ImageView) convertView.findViewById(R.id.iv_img));
                    convertView.setTag(selectPicViewHolder);
                } else {
                    selectPicViewHolder = (SelectPicViewHolder) convertView.getTag();
                }
                // In mode 0 a blank item with an empty path loads nothing and gets no click
                // listener.
                if (type == 0) {
                    if (mData != null && mData.size() > 0) {
                        final ImageItem item = mData.get(position);
                        if (item != null && !TextUtils.isEmpty(item.path)) {
                            // Loads the image URL into the cell, passing a default image resource
                            // to the loader.
                            GlideLoader.loadUrl(item.path, selectPicViewHolder.iv_img, R.mipmap.com_defaut_172_98);
                            selectPicViewHolder.iv_frame.setVisibility(View.VISIBLE);
                            selectPicViewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The preview receives the whole formerData list plus the
                                    // tapped position, so it can page through every image starting
                                    // from this one.
                                    Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
                                    intentPreview.putExtra("extra_image_items", formerData);
                                    intentPreview.putExtra("selected_image_position", position);
                                    startActivity(intentPreview);
                                }
                            });
                        }
                    }
                } else {
                    // Mode 1 sets the not-answered picture as the background and hides the frame.
                    selectPicViewHolder.iv_img.setBackgroundResource(R.mipmap.sb_no_done);
                    selectPicViewHolder.iv_frame.setVisibility(View.GONE);
                }
                return convertView;
            }

            class SelectPicViewHolder {
                private ImageView iv_frame;
                private ImageView iv_img;
            }
        }

        /* 设置多选适配器
        *
        */
        class MulitAdapter extends BaseAdapter {
            /**
             * Option beans for one question. The listener also stores this same list object back
             * into that question.
             */
            private ArrayList<BaseChooseBean> choose_items;
            /**
             * Index into questions of the question this grid belongs to; it stays -1 only until
             * the constructor sets it.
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

            /**
             * Binds one option: the icon comes from the bean, and the checked state is restored
             * from isSelect with the listener detached. A new listener is then attached that
             * writes any change back into questions and redraws the grid.
             */
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = ((CheckBox) view.findViewById(R.id.select_item));
                    view.setTag(viewHolder);
                } else {
                    viewHolder = ((ViewHolder) view.getTag());
                }
                // The option is drawn only by its background icon, so the default button drawable
                // is removed.
                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                // Disabled so taps cannot change a finished answer card; the listener fires only
                // when the checked state is changed from code.
                viewHolder.select_item.setEnabled(false);
                // Cleared before setChecked, so restoring the state of a recycled view does not
                // run the previous listener and write into questions.
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Rebuilds the answer from all selected options. A non-empty result marks
                        // the question done and stores it; an empty one sets done to 0 and clears
                        // the answer. The option list is stored back in both cases.
                        choose_items.get(position).setSelect(b);
                        if (!TextUtils.isEmpty(getSelectBeanValue())) {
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

            /* 获取选中的item
*
* */
            String getSelectBeanValue() {
                StringBuilder sb = new StringBuilder();
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        sb.append(bean.getValue() + ",");
                    }
                }
                return sb.toString().length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : sb.toString();
            }

            /**
             * Holds the option checkbox so recycled views skip the lookup.
             */
            private class ViewHolder {
                CheckBox select_item;
            }
        }

        /**
         * Option grid for single-choice and true/false questions. Its binding matches
         * MulitAdapter, but a selection clears every other option and the answer is a single
         * number.
         */
        class SingleAdapter extends BaseAdapter {
            private ArrayList<BaseChooseBean> choose_items;
            private int cur_ques_position = -1;

            public SingleAdapter(ArrayList<BaseChooseBean> choose_items, int cur_ques_position) {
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

            /**
             * Same binding steps as MulitAdapter: background icon, disabled checkbox, state
             * restored with no listener, then a listener that writes the answer back.
             */
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = ((CheckBox) view.findViewById(R.id.select_item));
                    view.setTag(viewHolder);
                } else {
                    viewHolder = ((ViewHolder) view.getTag());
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
                        // Checking one option clears all the others, so at most one stays
                        // selected. For example checking index 2 of four leaves only index 2
                        // selected. Unchecking clears just that option.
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
                        // -1 means nothing is selected, so done is reset and the stored answer
                        // cleared; otherwise the single value is stored as text, for example "3".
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

            /* 获取选中的item
*
* */
            public int getSelectBeanValue() {
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        return bean.getValue();
                    }
                }
                return -1;
            }

            /**
             * Holds the option checkbox so recycled views skip the lookup.
             */
            private class ViewHolder {
                CheckBox select_item;
            }
        }
    }
}
