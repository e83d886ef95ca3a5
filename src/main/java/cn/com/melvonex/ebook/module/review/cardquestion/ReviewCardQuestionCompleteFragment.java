/*
 * Shows a read-only review of an answer card: it takes a ReviewQuestionListBean from the fragment
 * arguments, shows the paper's PDF in a PDFView, and lists every question with its graded result
 * in a ListView. The PDF comes from a local cache directory when a file with the generated name
 * already exists; otherwise OkGo downloads it there and then displays it. The nested
 * ReviewCardQuestionAdapter picks one of two row layouts per question. Choice rows get a
 * SingleAdapter or MulitAdapter whose option icons mark the right answer, the user's answer and
 * wrong picks. Upload rows get an ImagePickerAdapter that shows the submitted images and the
 * grading state. The questions list is the shared state: every adapter reads it by position, and
 * the option listeners write answer fields back into its elements.
 */
package cn.com.melvonex.ebook.module.review.cardquestion;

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
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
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
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 答题卡复习界面
 */

public class ReviewCardQuestionCompleteFragment extends BaseFragment implements OnPageChangeListener, OnLoadCompleteListener {
    public static final int REQUEST_CODE_SELECT = 500;
    public static final int REQUEST_CODE_PREVIEW = 501;

    /**
     * Cap on image selection, handed to ImagePicker.setSelectLimit in initImagePicker.
     */
    private int maxImgCount = 3;

    /**
     * Question list taken from reviewQuestionListBean. Row position N in the outer adapter is
     * element N here, and the child adapters keep that index as cur_ques_position to write answers
     * back.
     */
    private ArrayList<BankQuestionBean> questions;

    private ReviewQuestionListBean reviewQuestionListBean;

    private PDFView pdfView;
    /**
     * Last page reported by onPageChanged, starting at 0. displayFromUri passes it as the default
     * page, so a later load in the same instance opens at the page last shown.
     */
    private Integer pageNumber = 0;
    private ListView answer_card_listview;

    public ReviewCardQuestionCompleteFragment() {}

    /**
     * Stores the bean under the key "bankQuestionBean", which initData reads back, so both sides
     * must use the same key.
     */
    public static ReviewCardQuestionCompleteFragment newInstance(ReviewQuestionListBean cardQuestionBean) {
        ReviewCardQuestionCompleteFragment reviewCardQuestionFragment = new ReviewCardQuestionCompleteFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", cardQuestionBean);
        reviewCardQuestionFragment.setArguments(args);
        return reviewCardQuestionFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent. initView must run before initData because
        // initTestData sets the adapter on answer_card_listview, and displayFromUri can use
        // pdfView at once when the PDF is already cached.
        View view = inflater.inflate(R.layout.review_cardquestion_fragment, null);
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
        // With no arguments nothing is loaded and the list gets no adapter.
        if (null != bundle) {
            reviewQuestionListBean = (ReviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // getQuestionList may give null, in which case initTestData skips both the PDF and the
            // list.
            questions = reviewQuestionListBean.getQuestionList();
            initTestData();
        }
    }

    private void initTestData() {
        if (null != questions) {
            // An empty content URL skips the PDF entirely, but the question list is still built.
            if (!TextUtils.isEmpty(reviewQuestionListBean.getQues_content_url())) {
                // The cache file name comes from FileUtils.generate applied to the URL plus
                // ".pdf". downPdfFile looks for exactly that name before downloading, so a repeat
                // visit uses the stored file.
                String md5FileName = FileUtils.generate(reviewQuestionListBean.getQues_content_url());
                downPdfFile(reviewQuestionListBean.getQues_content_url(), md5FileName + ".pdf");
            }
            // The adapter's constructor also configures ImagePicker through initImagePicker, so
            // that happens every time this list is built.
            ReviewCardQuestionAdapter reviewCardQuestionAdapter = new ReviewCardQuestionAdapter(getActivity());
            answer_card_listview.setAdapter(reviewCardQuestionAdapter);
        }
    }


    /**
     * Cache first: an existing file in ENV.cardQuestionFiles is shown directly. Otherwise the URL
     * is fetched into the same directory under the same name, so the next call finds it.
     */
    private void downPdfFile(String file_url, String filename) {
        String cardQuestionFiles = ENV.cardQuestionFiles.getAbsolutePath();
        File pdfFile = new File(cardQuestionFiles, filename);
        if (pdfFile.exists()) {
            displayFromUri(Uri.fromFile(pdfFile));
        } else {
            ((GetRequest) OkGo.get(file_url)
                    .tag(
                            this))
                    .execute(new FileCallback(cardQuestionFiles, filename) {
                        @Override
                        public void onSuccess(File file, Call call, Response response) {
                            // Once the download is written, the stored file is rendered exactly as
                            // a cache hit would be.
                            displayFromUri(Uri.fromFile(file));
                        }

                        @Override
                        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                        }
                    });
        }
    }

    private void displayFromUri(Uri uri) {
        // Opens at pageNumber, reports page changes to onPageChanged and load completion to
        // loadComplete on this fragment, and renders PDF annotations.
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
        // Remembers the page so a reload via displayFromUri does not jump back to the first page.
        pageNumber = page;
    }

    @Override
    public void onDestroy() {
        // Cancels any download still tagged with this fragment before teardown, so a pending
        // request does not keep running for a fragment that is going away.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    //答题卡复习界面ListView content设置
    class ReviewCardQuestionAdapter extends BaseAdapter {

        /**
         * Context used to inflate the outer rows and the option cells; the fragment passes its
         * activity.
         */
        private Context context;

        /**
         * These three fields only hold the child adapter made by the latest getView call; each
         * bound row gets a freshly built adapter.
         */
        private SingleAdapter singleAdapter;
        private MulitAdapter mulitAdapter;
        private ImagePickerAdapter imagePickerAdapter;

        public ReviewCardQuestionAdapter(Context context) {
            this.context = context;
            initImagePicker();
        }

        /**
         * Two layouts, matching the 0 and 1 returned by getItemViewType. ListView recycles a
         * convertView only into rows of the same type, so the tag read in getView is always the
         * holder class of that type.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 4 uses the image upload layout. Every other code, including 1, 2, 3 and unknown
            // ones, uses the choice layout.
            if (questions.get(position).getQues_type() == 4) { //上传图片控件
                return 1;
            } else {//选择类题目
                return 0;
            }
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // The first switch gets or creates the holder and the second binds data. Both switch
            // on the same type, so the holder left null is never the one used.
            final int type = getItemViewType(position);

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
                        holderSB.ques_title = (TextView) convertView.findViewById(R.id.ques_title);
                        holderSB.ques_sb_gridview = (CustomGridView) convertView.findViewById(R.id.ques_sb_gridview);
                        holderSB.ques_rightanswer = (TextView) convertView.findViewById(R.id.ques_rightanswer);
                        // The text colours from the layout are captured once per created view.
                        // Binding can then restore them before setting graded colours, so a
                        // recycled row does not keep the previous row's colour.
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
                    // Title is the 1-based position plus the type label, e.g. position 0 with type
                    // 1 gives "1.单选题".
                    holderSMJ.ques_title.setText((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type()));

                    // Type 2 gets a multi-choice adapter, type 1 a single-choice one. Any other
                    // code falls to the judge branch, which also uses SingleAdapter, so only one
                    // option can be marked at a time.
                    if (questions.get(position).getQues_type() == 2) { //多选题
                        // Options are rebuilt from the bean's answer fields on every bind, so the
                        // icons always reflect the stored answers rather than leftover CheckBox
                        // state.
                        ArrayList<BaseChooseBean> choose_items = initMCQuesStats(questions.get(position));
                        mulitAdapter = new MulitAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(mulitAdapter);
                        holderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), holderSMJ.ques_rightanswer);

                    } else if (questions.get(position).getQues_type() == 1) { //单选题
                        ArrayList<BaseChooseBean> choose_items = initSCQuesStats(questions.get(position));
                        singleAdapter = new SingleAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);
                        holderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), holderSMJ.ques_rightanswer);

                    } else {
                        // Judge questions use two-entry icon arrays, so their option list can have
                        // at most two items.
                        ArrayList<BaseChooseBean> choose_items = initJUDGEQuesStats(questions.get(position));
                        singleAdapter = new SingleAdapter(choose_items, position);
                        holderSMJ.ques_choose_gridview.setAdapter(singleAdapter);
                        holderSMJ.ques_rightanswer.setVisibility(View.VISIBLE);
                        setAnswer_status(questions.get(position), holderSMJ.ques_rightanswer);
                    }

                    break;
                case 1:
                    holderSB.ques_title.setText((position + 1) + "." + getQuesTypeString(questions.get(position).getQues_type()));
                    // Colour and text are reset before the branches below, because some branches
                    // leave the label untouched and a recycled view would otherwise show the last
                    // row's verdict.
                    holderSB.ques_rightanswer.setTextColor(holderSB.ques_rightanswer_colors);
                    holderSB.ques_rightanswer.setText("");

                    // The remark view stays hidden unless the question is marked checked and has a
                    // non-empty remark.
                    holderSB.ques_sb_tv.setVisibility(View.GONE);
                    // getMyCheck of 1 means graded. A graded question shows "正确" or "错误" only when
                    // isDone is true, and an empty label otherwise. If not graded, getSubmit of 1
                    // shows "待批改". Anything else clears the label.
                    if (1 == questions.get(position).getMyCheck()) {
                        if (questions.get(position).isDone()) {
                            if (questions.get(position).isRight()) {
                                holderSB.ques_rightanswer.setTextColor(-10237099);
                                holderSB.ques_rightanswer.setText("正确");
                            } else {
                                holderSB.ques_rightanswer.setTextColor(-40593);
                                holderSB.ques_rightanswer.setText("错误");
                            }
                        }

                        if (!TextUtils.isEmpty(questions.get(position).getRemark())) {
                            holderSB.ques_sb_tv.setText(questions.get(position).getRemark());
                            holderSB.ques_sb_tv.setVisibility(View.VISIBLE);
                        }
                    } else if (1 == questions.get(position).getSubmit()) {
                        holderSB.ques_rightanswer.setText("待批改");
                    } else {
                        holderSB.ques_rightanswer.setText("");
                    }

                    ImageBeanList imageBeanList = null;

                    ArrayList<ImageItem> selImageList = new ArrayList<>();
                    ArrayList<ImageItem> formerList = new ArrayList<>();

                    if (!TextUtils.isEmpty(questions.get(position).getQues_my_answer())) {
                        // The stored answer is a JSON array. Wrapping it as an object with key
                        // imageList lets Gson map it onto ImageBeanList, e.g. [{...},{...}]
                        // becomes {"imageList":[{...},{...}]}.
                        String urls = "{\"imageList\":" + questions.get(position).getQues_my_answer() + "}";
                        imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);
                    }

                    if (null != imageBeanList && null != imageBeanList.getImageList() && imageBeanList.getImageList().size() > 0) {
                        // Each parsed image gives a thumbnail ImageItem in selImageList and a
                        // full-file ImageItem in formerList, at the same index.
                        for (int i = 0; i < imageBeanList.getImageList().size(); i++) {
                            ImageItem imageItem = new ImageItem();
                            imageItem.path = imageBeanList.getImageList().get(i).getThumbUrl();
                            selImageList.add(imageItem);

                            ImageItem formerItem = new ImageItem();
                            formerItem.path = imageBeanList.getImageList().get(i).getFileUrl();
                            formerList.add(formerItem);
                        }
                        // With at least one image, the grid is built in mode 0, which loads each
                        // path and opens the preview on tap. Both list arguments are formerList,
                        // so the cells load the full file URLs.
                        imagePickerAdapter = new ImagePickerAdapter(getActivity(), formerList, formerList, 0);
                    } else {
                        // Without images the lists are empty. setImages then substitutes one blank
                        // item, and mode 1 draws that single cell as the not-done placeholder.
                        imagePickerAdapter = new ImagePickerAdapter(getActivity(), formerList, formerList, 1);
                    }
                    holderSB.ques_sb_gridview.setAdapter(imagePickerAdapter);
                    break;
            }

            return convertView;
        }


        /**
         * Codes 1 to 4 map to single choice, multiple choice, judge and written answer labels. Any
         * other code yields "", leaving a title like "3.".
         */
        private String getQuesTypeString(int quesTypeInt) {
            String string = "";
            switch (quesTypeInt) {
                case 1:
                    string = "单选题";
                    break;
                case 2:
                    string = "多选题";
                    break;
                case 3:
                    string = "判断题";
                    break;
                case 4:
                    string = "解答题";
                    break;
            }
            return string;
        }

        /**
         * Holder for the choice layout: title, verdict label and the grid of option cells.
         */
        class ViewHolderSMJ {
            private TextView ques_title;
            private TextView ques_rightanswer;
            private CustomGridView ques_choose_gridview;
        }

        /**
         * Holder for the upload layout. ques_rightanswer_colors keeps the layout's original text
         * colours for resetting on rebind.
         */
        class ViewHolderSB {
            private TextView ques_title;
            private TextView ques_rightanswer;
            private TextViewExpandableAnimation ques_sb_tv;
            private CustomGridView ques_sb_gridview;
            private ColorStateList ques_rightanswer_colors;
        }

        /**
         * Cells for one multi-choice question; any number of its options may be selected at once.
         * cur_ques_position is the index in questions that its listener writes to.
         */
        class MulitAdapter extends BaseAdapter {

            private int cur_ques_position = -1;
            private ArrayList<BaseChooseBean> choose_items;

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
                    view = LayoutInflater.from(context).
                            inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // The CheckBox's own box is removed, so the background icon from the bean carries
                // the whole look. The cell is disabled, so the user cannot toggle it here.
                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                viewHolder.select_item.setEnabled(false);

                // The listener is cleared before setChecked. Restoring state on a recycled cell
                // would otherwise fire the previous cell's listener and write into the wrong
                // option.
                viewHolder.select_item.setOnCheckedChangeListener(null);

                if (choose_items.get(position).isSelect() == true) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }

                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Writes the new state into the option bean, then recomputes the answer
                        // string. A non-empty result marks the question done with that answer; an
                        // empty one clears both. The full option list is stored on the question
                        // either way.
                        choose_items.get(position).setSelect(b);//更新状态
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

            /**
             * Joins the values of the selected options with commas in list order and drops the
             * trailing comma. For example, options with values 1 and 3 selected give "1,3", and
             * none selected gives "".
             */
            String getSelectBeanValue() {
                StringBuilder stringBuilder = new StringBuilder();
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        stringBuilder.append(bean.getValue() + ",");
                    }
                }
                if (stringBuilder.toString().length() > 0) {
                    String str = stringBuilder.toString();
                    return str.substring(0, (str.length() - 1));
                }
                return stringBuilder.toString();
            }

            private class ViewHolder {
                CheckBox select_item;
            }
        }

        /**
         * Cells for a question where at most one option can be selected, used for both
         * single-choice and judge questions.
         */
        class SingleAdapter extends BaseAdapter {

            private int cur_ques_position = -1;
            private ArrayList<BaseChooseBean> choose_items;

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

            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {

                ViewHolder viewHolder;

                if (view == null) {
                    viewHolder = new ViewHolder();
                    view = LayoutInflater.from(context).
                            inflate(R.layout.screenshot_common_select_item, null);
                    viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                viewHolder.select_item.setEnabled(false);

                viewHolder.select_item.setOnCheckedChangeListener(null);

                if (choose_items.get(position).isSelect() == true) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }

                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        // Checking one option unselects all others. For example, with three
                        // options, checking index 1 leaves [false, true, false]. Unchecking clears
                        // only that option.
                        if (b == true) { //选中
                            for (int i = 0; i < choose_items.size(); i++) {
                                if (position != i) {
                                    choose_items.get(i).setSelect(false);//更新状态
                                } else {
                                    choose_items.get(i).setSelect(true);//更新状态
                                }
                            }
                        } else { //取消
                            choose_items.get(position).setSelect(false);//更新状态
                        }

                        // -1 is the "nothing selected" result of getSelectBeanValue. The init
                        // methods number option values from 1, so it cannot clash with a real
                        // value.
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

            /**
             * Returns the value of the first selected option in list order; exclusivity in the
             * listener means there is at most one.
             */
            public int getSelectBeanValue() {
                for (BaseChooseBean bean : choose_items) {
                    if (bean.isSelect()) {
                        return bean.getValue();
                    }
                }
                return -1;
            }

            private class ViewHolder {
                CheckBox select_item;
            }
        }

        /**
         * The settings go onto the object returned by ImagePicker.getInstance() every time a
         * ReviewCardQuestionAdapter is created, with the selection limit taken from maxImgCount.
         */
        private void initImagePicker() {
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());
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

        /**
         * 单选 初始化 题目样式  用于答题后样式显示
         */
        private ArrayList<BaseChooseBean> initSCQuesStats(BankQuestionBean bankQuestionBean) {

            // Each array has six entries indexed by option position, so a question with more than
            // six options would throw ArrayIndexOutOfBoundsException here.
            int[] s_normalIcons = {R.drawable.com_single_a_up, R.drawable.com_single_b_up, R.drawable.com_single_c_up,
                    R.drawable.com_single_d_up, R.drawable.com_single_e_up, R.drawable.com_single_f_up};
            int[] s_sRightIcons = {R.mipmap.cr_a_s, R.mipmap.cr_b_s, R.mipmap.cr_c_s, R.mipmap.cr_d_s, R.mipmap.cr_e_s, R.mipmap.cr_f_s};
            int[] s_wrongIcons = {R.mipmap.cr_a_w, R.mipmap.cr_b_w, R.mipmap.cr_c_w, R.mipmap.cr_d_w, R.mipmap.cr_e_w, R.mipmap.cr_f_w};

            BaseChooseBean baseChooseBean;
            // Each new option bean gets value i + 1 and copies the option text from the question's
            // stored choose item at the same index.
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();

            // Without a right answer every option gets the plain icon and none is selected.
            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) { //无标准答案   //单纯列表
                for (int i = 0; i < itemCount; i++) {
                    baseChooseBean = new BaseChooseBean((i + 1), s_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else { //有标准答案
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {//已作答
                    // Answers are 1-based numeric strings, so "2" means index 1. A non-numeric
                    // answer makes Integer.parseInt throw NumberFormatException.
                    int right_indext = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;// 获取标准答案下标
                    // A plain string comparison decides correctness, e.g. right "2" and mine "2"
                    // takes this branch.
                    if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {// 已作答 我的答案就是正确答案
                        for (int i = 0; i < itemCount; i++) {
                            if (i == right_indext) { // 设置选中的图标
                                baseChooseBean = new BaseChooseBean((i + 1), s_sRightIcons[i], true);
                            } else { // 设置未选中的图标
                                baseChooseBean = new BaseChooseBean((i + 1), s_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    } else { // 做错
                        // Example: right "2" and mine "4" give index 1 the right icon and
                        // selected, index 3 the wrong icon unselected, and all others the plain
                        // icon.
                        int wrong_indext = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;// 获取我作答下标
                        for (int i = 0; i < itemCount; i++) {
                            if (i == right_indext) { // 正确答案
                                baseChooseBean = new BaseChooseBean((i + 1), s_sRightIcons[i], true);
                            } else if (i == wrong_indext) { // 错误答案
                                baseChooseBean = new BaseChooseBean((i + 1), s_wrongIcons[i], false);
                            } else { // 设置未选中的图标
                                baseChooseBean = new BaseChooseBean((i + 1), s_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    }
                } else { //未做答案
                    // Even unanswered, the right option is shown with the right icon and selected,
                    // so the review always reveals the answer.
                    int right_indext = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;//  获取正确答案下标
                    for (int i = 0; i < itemCount; i++) {
                        if (i == right_indext) { // 设置正确答案选中的图标
                            baseChooseBean = new BaseChooseBean((i + 1), s_sRightIcons[i], true);
                        } else { // 设置未选中的图标
                            baseChooseBean = new BaseChooseBean((i + 1), s_normalIcons[i], false);
                        }
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                }
            }
            return choose_items;
        }

        /**
         * Same three-way logic as initSCQuesStats, but with two options. Icon index 0 is the
         * "right" choice and index 1 the "wrong" choice.
         */
        private ArrayList<BaseChooseBean> initJUDGEQuesStats(BankQuestionBean bankQuestionBean) {
            int[] j_normalIcons = {R.drawable.com_judge_right_up1, R.drawable.com_judge_wrong_up1};
            int[] j_sRightIcons = {R.mipmap.ju_r_s1, R.mipmap.ju_w_s1};
            int[] j_wrongIcons = {R.mipmap.ju_r_w1, R.mipmap.ju_w_w1};

            BaseChooseBean baseChooseBean;
            int itemCount = bankQuestionBean.getChoose_item_list().size();
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();

            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) { //无标准答案   //单纯列表
                for (int i = 0; i < itemCount; i++) {
                    baseChooseBean = new BaseChooseBean((i + 1), j_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else {
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {//已作答
                    int right_indext = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;// 获取标准答案下标
                    if (bankQuestionBean.getQues_right_answer().equals(bankQuestionBean.getQues_my_answer())) {
                        for (int i = 0; i < itemCount; i++) {
                            if (i == right_indext) { // 设置选中的图标
                                baseChooseBean = new BaseChooseBean((i + 1), j_sRightIcons[i], true);
                            } else { // 设置未选中的图标
                                baseChooseBean = new BaseChooseBean((i + 1), j_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    } else { // 做错
                        int wrong_indext = Integer.parseInt(bankQuestionBean.getQues_my_answer()) - 1;// 获取我作答下标
                        for (int i = 0; i < itemCount; i++) {
                            if (i == right_indext) { // 正确答案
                                baseChooseBean = new BaseChooseBean((i + 1), j_sRightIcons[i], true);
                            } else if (i == wrong_indext) { // 错误答案
                                baseChooseBean = new BaseChooseBean((i + 1), j_wrongIcons[i], false);
                            } else { // 设置未选中的图标
                                baseChooseBean = new BaseChooseBean((i + 1), j_normalIcons[i], false);
                            }
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                    }

                } else { //未做
                    int right_indext = Integer.parseInt(bankQuestionBean.getQues_right_answer()) - 1;//  获取正确答案下标
                    for (int i = 0; i < itemCount; i++) {
                        if (i == right_indext) { // 设置正确答案选中的图标
                            baseChooseBean = new BaseChooseBean((i + 1), j_sRightIcons[i], true);
                        } else { // 设置未选中的图标
                            baseChooseBean = new BaseChooseBean((i + 1), j_normalIcons[i], false);
                        }

                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                }
            }
            return choose_items;
        }

        /**
         * Unlike the single-choice builder, every option bean stays unselected here; the icon
         * alone shows the state. A fourth icon set marks options the user picked correctly on an
         * answer that is wrong overall.
         */
        private ArrayList<BaseChooseBean> initMCQuesStats(BankQuestionBean bankQuestionBean) {
            int[] m_normalIcons = {R.drawable.com_m_a_up, R.drawable.com_m_b_up, R.drawable.com_m_c_up, R.drawable.com_m_d_up, R.drawable.com_m_e_up, R.drawable.com_m_f_up};
            int[] m_sRightIcons = {R.mipmap.mr_a_s, R.mipmap.mr_b_s, R.mipmap.mr_c_s, R.mipmap.mr_d_s, R.mipmap.mr_e_s, R.mipmap.mr_f_s};
            int[] m_wrongIcons = {R.mipmap.mr_a_w, R.mipmap.mr_b_w, R.mipmap.mr_c_w, R.mipmap.mr_d_w, R.mipmap.mr_e_w, R.mipmap.mr_f_w};
            int[] m_halfIcons = {R.mipmap.mr_a_h, R.mipmap.mr_b_h, R.mipmap.mr_c_h, R.mipmap.mr_d_h, R.mipmap.mr_e_h, R.mipmap.mr_f_h};

            int itemCount = bankQuestionBean.getChoose_item_list().size();
            ArrayList<BaseChooseBean> choose_items = new ArrayList<>();

            if (TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) { //无标准答案   //单纯列表
                for (int i = 0; i < itemCount; i++) {
                    BaseChooseBean baseChooseBean = new BaseChooseBean((i + 1), m_normalIcons[i], false);
                    baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                    choose_items.add(i, baseChooseBean);
                }
            } else { //有标准答案
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {//已作答
                    // The right answer is a comma list of 1-based positions, e.g. "1,3" marks
                    // indexes 0 and 2.
                    String[] right_indext = bankQuestionBean.getQues_right_answer().split(","); // 获取标准答案下标
                    // Compared as sets of picks: "3,1" against "1,3" counts as right.
                    if (StringUtils.sameSelects(bankQuestionBean.getQues_right_answer(), bankQuestionBean.getQues_my_answer())) { //多选   我的答案就是正确答案
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean((i + 1), m_normalIcons[i], false);
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }
                        // On a fully correct answer only the right options are highlighted, using
                        // the right icon.
                        for (int i = 0; i < right_indext.length; i++) {
                            int pos = Integer.parseInt(right_indext[i]) - 1;
                            choose_items.get(pos).setIcon(m_sRightIcons[pos]);
                        }
                    } else {
                        // Example, taking intersect and minus as the comments on these lines
                        // describe: right "1,3" and mine "1,2" give correctPicks ["1"] and
                        // wrongWrite ["2"].
                        String[] myIndexes = bankQuestionBean.getQues_my_answer().split(",");// 获取我作答下标集
                        String[] correctPicks = StringUtils.intersect(right_indext, myIndexes); // 获取我与答案交集集合
                        String[] wrongWrite = StringUtils.minus(myIndexes, correctPicks);       // 我作答减去交集剩余刚好是错选
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean((i + 1), m_normalIcons[i], false);
                            baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                            choose_items.add(i, baseChooseBean);
                        }

                        // Order matters: right icons go on first, then correctPicks overwrite
                        // theirs with the half icon, then wrong picks get the wrong icon. In the
                        // example, index 0 ends half, index 2 right and index 1 wrong.
                        for (int i = 0; i < right_indext.length; i++) {
                            int pos = Integer.parseInt(right_indext[i]) - 1;
                            choose_items.get(pos).setIcon(m_sRightIcons[pos]);
                        }
                        if (correctPicks.length > 0) {
                            for (int i = 0; i < correctPicks.length; i++) {
                                int pos = Integer.parseInt(correctPicks[i]) - 1;
                                choose_items.get(pos).setIcon(m_halfIcons[pos]);
                            }
                        }
                        if (wrongWrite.length > 0) {
                            for (int i = 0; i < wrongWrite.length; i++) {
                                int pos = Integer.parseInt(wrongWrite[i]) - 1;
                                choose_items.get(pos).setIcon(m_wrongIcons[pos]);
                            }
                        }
                    }
                } else { // 未作答
                    // When unanswered, all right options are still highlighted, as in the fully
                    // correct case.
                    String[] right_indext = bankQuestionBean.getQues_right_answer().split(",");// 获取标准答案下标
                    for (int i = 0; i < itemCount; i++) {
                        BaseChooseBean baseChooseBean = new BaseChooseBean((i + 1), m_normalIcons[i], false);
                        baseChooseBean.setQuestionItem(bankQuestionBean.getChoose_item_list().get(i).getQuestionItem());
                        choose_items.add(i, baseChooseBean);
                    }
                    for (int i = 0; i < right_indext.length; i++) {
                        int pos = Integer.parseInt(right_indext[i]) - 1;
                        choose_items.get(pos).setIcon(m_sRightIcons[pos]);
                    }
                }
            }
            return choose_items;
        }

        /**
         * 设置 答案对错或是否作答 样式
         */
        private void setAnswer_status(BankQuestionBean bankQuestionBean, TextView textView) {
            // The right-answer check comes first, so a question without a standard answer shows
            // "无答案" whether or not it was done. With an answer, isDone chooses between a verdict
            // and "未作答", and isRight picks "正确" or "错误".
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_right_answer())) {
                if (bankQuestionBean.isDone()) {
                    if (bankQuestionBean.isRight()) {
                        textView.setTextColor(-10237099);
                        textView.setText("正确");
                    } else {
                        textView.setTextColor(-40593);
                        textView.setText("错误");
                    }
                } else {
                    textView.setTextColor(-4473925);
                    textView.setText("未作答");
                }
            } else {
                textView.setTextColor(-4473925);
                textView.setText("无答案");
            }
        }


        /**
         * 图片上传类adapter
         */
        class ImagePickerAdapter extends BaseAdapter {

            /**
             * Display mode: 0 loads each image and opens the preview on tap; any other value shows
             * the not-done placeholder.
             */
            private int type;
            private Context mContext;
            /**
             * mData decides the cell count and the paths loaded. formerData is the list handed to
             * the preview activity.
             */
            private ArrayList<ImageItem> mData;
            private ArrayList<ImageItem> formerData;

            /**
             * A null or empty list is replaced by one blank ImageItem in each list, so the grid
             * always has at least one cell.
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
             * 初始化ImagePickerAdapter
             *
             * @param mContext 上下文
             * @param type     0为预览
             */
            ImagePickerAdapter(Context mContext, ArrayList<ImageItem> selList, ArrayList<ImageItem> fromerList, int type) {
                this.mContext = mContext;
                // setImages runs before type is assigned; it only fills the lists and notifies, so
                // it does not depend on the mode.
                setImages(selList, fromerList);
                this.type = type;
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
                    // getContext() here resolves to the enclosing fragment's context, not
                    // mContext, since neither adapter class defines one.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.screenshot_sbques_list_item_image, null);
                    selectPicViewHolder.iv_frame = (ImageView) convertView.findViewById(R.id.iv_frame);
                    selectPicViewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
                    convertView.setTag(selectPicViewHolder);
                } else {
                    selectPicViewHolder = (SelectPicViewHolder) convertView.getTag();
                }

                if (type == 0) { // 预览
                    if (mData != null && mData.size() > 0) {
                        ImageItem item = mData.get(position);
                        // Items with no path, such as the blank placeholder, get no image load and
                        // no click listener.
                        if (item != null && !TextUtils.isEmpty(item.path)) {
                            GlideLoader.loadUrl(item.path, selectPicViewHolder.iv_img, R.mipmap.com_defaut_172_98);
                            selectPicViewHolder.iv_frame.setVisibility(View.VISIBLE);
                            selectPicViewHolder.iv_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tapped position is passed along with formerData, so the
                                    // preview opens on the same image, using the full file URLs.
                                    Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
                                    intentPreview.putExtra("extra_image_items", formerData);//传否则没有原始
                                    intentPreview.putExtra("selected_image_position", position);
                                    startActivity(intentPreview);
                                }
                            });
                        }
                    }
                } else { // 不可编辑
                    // Placeholder mode shows the sb_no_done background and hides the frame.
                    selectPicViewHolder.iv_img.setBackgroundResource(R.mipmap.sb_no_done);
                    selectPicViewHolder.iv_frame.setVisibility(View.GONE);
                }
                return convertView;
            }

            class SelectPicViewHolder {
                /**
                 * Image cell that is loaded and clicked in preview mode; iv_frame is its border,
                 * shown only when an image is loaded.
                 */
                private ImageView iv_img;  //需要显示的图片
                private ImageView iv_frame; //需要显示的图片边框
            }
        }
    }
}
