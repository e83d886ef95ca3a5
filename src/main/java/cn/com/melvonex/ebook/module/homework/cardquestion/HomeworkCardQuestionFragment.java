/*
 * Shows a homework answer card: a PDF of the question paper next to a list where each question is
 * answered either by tapping option icons or by attaching photos and hand drawings. The fragment
 * reads a serialized HomeworkQuestionListBean from its arguments, shows a cached or freshly
 * downloaded PDF, and binds the question list to a ListView adapter whose rows each build a nested
 * grid adapter. Answers are written straight back into the shared questions list. Option taps set
 * the answer string and done flag directly. Image changes go through cur_click_position, which a
 * row sets before it opens the picker, preview or drawing board, so that onActivityResult updates
 * the right question.
 */
package cn.com.melvonex.ebook.module.homework.cardquestion;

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
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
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
 * Implements the PDF view's page-change and load-complete callbacks so displayFromUri can pass
 * this fragment as both listeners.
 */
public class HomeworkCardQuestionFragment extends BaseBankSBQuestionFragment implements OnPageChangeListener,OnLoadCompleteListener{
    private ListView answer_card_listview;
    private HomeworkCardQuestionAdapter homeworkCardQuestionAdapter;
    private ImagePicker imagePicker;

    /**
     * The question list from the arguments bean, shared by every adapter here; answer state is
     * stored on these beans, not on the views.
     */
    private ArrayList<BankQuestionBean> questions;

    /**
     * Index of the question whose photo, drawing or delete action ran last; saveMyAnswer,
     * toDrawPhoto and getCurrentPage all read it, so it must be set to a real row before any of
     * them runs, because -1 would make questions.get fail.
     */
    private int cur_click_position = -1;
    /**
     * Last page reported by onPageChanged, used as the start page whenever the PDF is loaded
     * again.
     */
    private Integer pageNumber = 0;
    private String test_id = "";
    private HomeworkQuestionListBean homeworkQuestionListBean;
    private PDFView pdfView;

    /**
     * Builds the fragment with the bean stored under "bankQuestionBean", the same key initData
     * reads back.
     */
    public static HomeworkCardQuestionFragment newInstance(HomeworkQuestionListBean cardQuestionBean) {
        HomeworkCardQuestionFragment fragment = new HomeworkCardQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", cardQuestionBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        View view = inflater.inflate(R.layout.homework_cardquestion_fragment, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        answer_card_listview = (ListView) view.findViewById(R.id.answer_card_listview);
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
    }

    /**
     * With no arguments nothing is set up and the list stays without an adapter; otherwise test_id
     * and questions are copied out before initTestData uses them.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkQuestionListBean = (HomeworkQuestionListBean) bundle.getSerializable("bankQuestionBean");
            test_id = homeworkQuestionListBean.getTest_id();
            questions = homeworkQuestionListBean.getQuestionList();
            initTestData();
        }
    }

    /**
     * Both the PDF and the list adapter depend on a non-null question list; with a null list the
     * screen shows neither.
     */
    private void initTestData() {
        if (questions != null) {

            //下载显示PDF
            if (!TextUtils.isEmpty(homeworkQuestionListBean.getQues_content_url())) {
                // The cache file name is derived from the URL, so the same URL maps to the same
                // local file and a second visit skips the download.
                String md5FileName = FileUtils.generate(homeworkQuestionListBean.getQues_content_url());
                downPdfFile(homeworkQuestionListBean.getQues_content_url(), md5FileName + ".pdf");
            }

            homeworkCardQuestionAdapter = new HomeworkCardQuestionAdapter(getActivity());
            answer_card_listview.setAdapter(homeworkCardQuestionAdapter);

        }
    }

    /**
     * Uses the cached file when it already exists; otherwise downloads it into the card-question
     * directory under the given name and shows it once the download succeeds. Download progress is
     * ignored.
     */
    private void downPdfFile(String file_url, final String fileName) {
        String fileDir = ENV.cardQuestionFiles.getAbsolutePath();
        File pdfFile = new File(fileDir, fileName);
        if (pdfFile.exists()) {
            displayFromUri(Uri.fromFile(pdfFile));
        } else {
            // Tagging the request with this fragment lets onDestroy cancel it, so the success
            // callback does not reach pdfView after the fragment is gone.
            OkGo.get(file_url).tag(this).execute(new FileCallback(fileDir, fileName) {  //文件下载时，可以指定下载的文件目录和文件名
                @Override
                public void onSuccess(File f, Call call, Response response) {
                    displayFromUri(Uri.fromFile(f));
                }

                @Override
                public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                }
            });
        }
    }

    /**
     * Opens the PDF at pageNumber, so a reload returns to the last page the user viewed, and
     * registers this fragment for page and load events; annotations are drawn as well.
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
     * Required by the load listener; nothing happens once the document finishes loading.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the current page so a later displayFromUri starts from it.
        pageNumber = page;
    }

    /**
     * Row adapter for the question list: type 4 questions get the free-answer row with an image
     * grid and add buttons, and all other types get an option grid. Each bind creates a fresh
     * inner adapter from the question's stored data.
     */
    class HomeworkCardQuestionAdapter extends BaseAdapter {
        private Context context;
        private SingleAdapter singleAdapter;
        private MulitAdapter mulitAdapter;
        private ImagePickerAdapter imagePickerAdapter;
        /**
         * Icon sets indexed by option position: six each for single and multiple choice, two for
         * true/false, so a question may carry at most that many options for its type.
         */
        private int[] s_clickIcons = new int[]{R.drawable.com_s_a_selector, R.drawable.com_s_b_selector,
                R.drawable.com_s_c_selector, R.drawable.com_s_d_selector, R.drawable.com_s_e_selector, R.drawable.com_s_f_selector};
        private int[] m_clickIcons = new int[]{R.drawable.com_m_a_selector, R.drawable.com_m_b_selector,
                R.drawable.com_m_c_selector, R.drawable.com_m_d_selector, R.drawable.com_m_e_selector, R.drawable.com_m_f_selector};
        private int[] j_clickIcons = new int[]{R.drawable.com_j_r_selector1, R.drawable.com_j_w_selector1};

        public HomeworkCardQuestionAdapter(Context context) {
            this.context = context;
            // The shared image picker is configured each time this adapter is built.
            initImagePicker();
        }

        /**
         * Two view types keep choice rows and free-answer rows in separate recycle pools, so a
         * recycled convertView always carries the holder class the cast below expects.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 4 (free answer) maps to view type 1; types 1 to 3 and any other value map to 0
            // and use the option grid.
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
            // Only one of the two holders is filled, matching type; the second switch relies on
            // that pairing.
            int type = getItemViewType(position);
            ViewHolderSMJ holderSMJ = null;
            ViewHolderSB holderSB = null;
            //choose type
            switch (type) {
                case 0:
                    if (convertView == null) {
                        //这是单选、多选、判断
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
                        // Visibility is set only when the row is first inflated; recycled rows
                        // keep it.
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
                    // The title is the 1-based number plus the type label; for example, position 0
                    // with type 2 gives "1.多选题".
                    holderSMJ.ques_title.setText((position + 1 + ".") + getQuesTypeString(questions.get(position).getQues_type()));
                    // Each branch rebuilds option beans from the question's stored list, numbered
                    // from 1 (i + 1), with the icon of the same index and the saved selection, so
                    // the checked state survives recycling.
                    if (questions.get(position).getQues_type() == 2) {//多选
                        int itemCount = questions.get(position).getChoose_item_list().size();
                        ArrayList<BaseChooseBean> choose_items = new ArrayList<>();
                        for (int i = 0; i < itemCount; i++) {
                            BaseChooseBean baseChooseBean = new BaseChooseBean(i + 1, questions.get(position).getChoose_item_list().get(i).getQuestionItem(), m_clickIcons[i], questions.get(position).getChoose_item_list().get(i).isSelect());
                            choose_items.add(i, baseChooseBean);
                        }
                        // A new adapter is made on every bind; the field only keeps the latest
                        // one.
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

                case 1: //这是解答题
                    holderSB.ques_title.setText(position + 1 + "." + getQuesTypeString(questions.get(position).getQues_type()));
                    // The adapter gets its own copy of the stored images. Because of this,
                    // saveMyAnswer(getImages(), true) can clear the stored list and add the copy
                    // back without emptying it.
                    ArrayList<ImageItem> selImageList = new ArrayList<>();
                    ArrayList<ImageItem> localImgs = questions.get(position).getQues_subjective_json();
                    if (localImgs != null && localImgs.size() > 0) {
                        selImageList.addAll(localImgs);
                    }
                    imagePickerAdapter = new ImagePickerAdapter(getContext(), maxImgCount, selImageList, position);
                    holderSB.ques_sb_gridview.setAdapter(imagePickerAdapter);
                    // Counts of photo items (type 1) and drawing items (type 4) are taken at bind
                    // time; the click handlers use these captured values until the row is bound
                    // again.
                    final int numImage = getImageListByType(selImageList, 1).size();
                    final int numDraw = getImageListByType(selImageList, 4).size();
                    // Each button is dimmed once its kind reaches three items; for example,
                    // numImage 3 gives alpha 0.5 and numImage 2 keeps 1.0.
                    holderSB.add_photo.setAlpha((numImage < 3 ? 1.0f : 0.5f));
                    holderSB.add_draw.setAlpha((numDraw < 3 ? 1.0f : 0.5f));
                    // The hint asks for a first answer only when the row has no photos and no
                    // drawings yet.
                    holderSB.add_data_tv.setText(((numImage == 0 && numDraw == 0) ? R.string.tip_click_as_answer : R.string.tip_click_continue_add));
                    holderSB.add_photo.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            // Records the row before opening the picker so the result is saved to
                            // this question.
                            cur_click_position = position;
                            toSelectPhoto(numImage);
                        }
                    });
                    holderSB.add_draw.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            cur_click_position = position;
                            // The drawing limit is checked here. The photo limit is handled by
                            // toSelectPhoto, which gets the current photo count.
                            if (numDraw >= maxDrawCount) {
                                Toast.makeText(getActivity(), R.string.tip_limit_draw, Toast.LENGTH_SHORT).show();
                            } else {
                                // isNew is true, so getCurrentPage ignores the position argument
                                // and returns the count of existing drawings as the new page
                                // index.
                                toDrawPhoto(imagePickerAdapter.getClickPosition(), true);
                            }
                        }
                    });
                    break;
            }

            return convertView;
        }

        /**
         * Maps type 1 to 4 to the single-choice, multiple-choice, true/false and free-answer
         * labels; any other value gives an empty label, leaving only the number in the title.
         */
        private String getQuesTypeString(int ques_type) {
            String ques_type_string = "";
            switch (ques_type) {
                case 1:
                    //单选
                    ques_type_string = "单选题";
                    break;

                case 2:
                    //多选
                    ques_type_string = "多选题";
                    break;

                case 3:
                    //判断
                    ques_type_string = "判断题";
                    break;

                case 4:
                    //解答
                    ques_type_string = "解答题";
                    break;
            }
            return ques_type_string;
        }

        /**
         * Sets multi-select with camera, limited to maxImgCount. Because cropping is off, the
         * rectangle crop box and output sizes below only matter if cropping is switched on later.
         * The picker is a shared instance, so these settings also reach any other screen that uses
         * it.
         */
        private void initImagePicker() {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
            imagePicker.setShowCamera(true);                      //显示拍照按钮
            imagePicker.setMultiMode(true);
            imagePicker.setCrop(false);           //不允许裁剪
            imagePicker.setSaveRectangle(true); //是否按矩形区域保存
            imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
        }

        /**
         * Image grid for one free-answer question; current_position is that question's row index
         * and clickPosition the last tapped image, which the drawing flow uses to open the right
         * page.
         */
        class ImagePickerAdapter extends BaseAdapter {
            private ArrayList<ImageItem> mData;                         //当前需要显示的所有的图片数据
            private Context mContext;
            private int maxImgCount;                                    //允许选择图片最大数
            private boolean isAdded;                                                //是否已经添加了图片
            private int current_position = -1;
            private int clickPosition = 0;

            ImagePickerAdapter(Context context, int maxImgCount, ArrayList<ImageItem> selList, int position) {
                this.mContext = context;
                this.maxImgCount = maxImgCount;
                this.current_position = position;
                setImages(selList);
            }

            /**
             * Keeps the given list itself, not a copy, so removals through mData change the list
             * passed in.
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
                // Hand-drawn items (type 4) show an edit button and full mask; all other items
                // hide both.
                if (item.getPicType() == 4) {
                    //是否是手绘类型
                    selectPicViewHolder.btn_edit.setVisibility(View.VISIBLE);
                    selectPicViewHolder.mask_view_all.setVisibility(View.VISIBLE);
                } else {
                    selectPicViewHolder.btn_edit.setVisibility(View.GONE);
                    selectPicViewHolder.mask_view_all.setVisibility(View.GONE);
                }

                selectPicViewHolder.mask_rl.setVisibility(View.VISIBLE);
                // The context is cast to Activity for the image loader, so this adapter must be
                // built with an Activity context.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.path, selectPicViewHolder.iv_img, 0, 0);
                selectPicViewHolder.iv_frame.setVisibility(View.VISIBLE);
                selectPicViewHolder.del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Points the shared index at this grid's question before changing its
                        // data.
                        cur_click_position = current_position;
                        // The drawing record is deleted by test and question id before the item
                        // leaves the list, so the deleted entry is the one for this item.
                        deleteDrawDataFromDatabase(item, test_id, questions.get(cur_click_position).getQues_id());
                        mData.remove(item);
                        // Notifying the outer list rebinds the row, which refreshes the photo and
                        // drawing counts, the button alpha and the hint; the inner notify redraws
                        // this grid at once.
                        homeworkCardQuestionAdapter.notifyDataSetChanged();
                        notifyDataSetChanged();
                        // Clears the stored answer and writes back the remaining images; if none
                        // remain, the question's done flag returns to 0.
                        saveMyAnswer(getImages(), true);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cur_click_position = current_position;
                        clickPosition = position;
                        // Drawings reopen the drawing board at this item's page; other images open
                        // the preview-delete screen with request code 501, and onActivityResult
                        // handles its 1005 result.
                        if (item.getPicType() == 4) {
                            //是否是手绘类型
                            toDrawPhoto(clickPosition, false);
                        } else {
                            Intent intentPreview = new Intent(context, ImagePreviewDelActivity.class);
                            intentPreview.putExtra("extra_image_items", getImages());
                            intentPreview.putExtra("selected_image_position", position);
                            startActivityForResult(intentPreview, 501);
                        }
                    }
                });

                return convertView;
            }

            class SelectPicViewHolder {
                private ImageView iv_img;
                private ImageView iv_frame;
                private Button del_btn;
                private RelativeLayout mask_rl;
                private ImageView btn_edit;
                private View mask_view_all;
            }

        }

        /**
         * Option grid for multiple-choice questions; any number of options may be checked, and the
         * answer is their values joined with commas.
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
                    viewHolder.select_item = (CheckBox) view.findViewById(R.id.select_item);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                // Removing the button drawable leaves the selector background as the only checked
                // indicator.
                viewHolder.select_item.setButtonDrawable(null);
                viewHolder.select_item.setBackgroundResource(choose_items.get(position).getIcon());
                // The old listener is removed before setChecked so that restoring a recycled
                // view's state does not fire it and overwrite another option's saved selection.
                viewHolder.select_item.setOnCheckedChangeListener(null);
                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Updates the bean, then stores the joined answer with done 1, or an empty
                        // answer with done 0 when nothing is left checked. The options list is
                        // written back either way.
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
                        // Rebinding the grid makes the icons match the bean state.
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            /**
             * Joins the values of checked options in list order and drops the trailing comma; for
             * example, options 1 and 3 checked gives "1,3", and none checked gives "".
             */
            String getSelectBeanValue() {
                StringBuilder sb = new StringBuilder();
                String str_value = "";
                for (BaseChooseBean baseChooseBean : choose_items) {
                    if (baseChooseBean.isSelect()) {
                        sb.append(baseChooseBean.getValue() + ",");
                    }
                }
                if (sb.toString().length() > 0) {
                    str_value = sb.toString();
                    str_value = str_value.substring(0, str_value.length() - 1);
                } else {
                    str_value = sb.toString();
                }
                return str_value;
            }

            private class ViewHolder {
                CheckBox select_item;
            }
        }

        /**
         * Option grid for single-choice and true/false questions: checking one option unchecks the
         * rest, and unchecking leaves no answer.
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
                viewHolder.select_item.setOnCheckedChangeListener(null);

                if (choose_items.get(position).isSelect()) {
                    viewHolder.select_item.setChecked(true);
                } else {
                    viewHolder.select_item.setChecked(false);
                }
                viewHolder.select_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // When an option is checked, every other bean is cleared; when it is
                        // unchecked, only that bean is cleared, so at most one bean stays
                        // selected.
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

                        // A value of -1 means nothing is selected: the answer becomes empty and
                        // done 0. Otherwise the option number is stored as text with done 1.
                        if (getSelectBeanValue() != -1) {
                            questions.get(cur_ques_position).setDone(1);
                            questions.get(cur_ques_position).setQues_my_answer("" + getSelectBeanValue());
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        } else {
                            questions.get(cur_ques_position).setDone(0);
                            questions.get(cur_ques_position).setQues_my_answer("");
                            questions.get(cur_ques_position).setChoose_item_list(choose_items);
                        }
                        // Needed so the options cleared by the loop above also show as unchecked.
                        notifyDataSetChanged();
                    }
                });
                return view;
            }

            private class ViewHolder {
                CheckBox select_item;
            }

            /**
             * Returns the value of the first selected option, or -1 when none is selected.
             */
            public int getSelectBeanValue() {
                int select_value = -1;
                for (BaseChooseBean baseChooseBean : choose_items) {
                    if (baseChooseBean.isSelect()) {
                        select_value = baseChooseBean.getValue();
                        break;
                    }
                }
                return select_value;
            }
        }

        class ViewHolderSMJ {
            private TextView ques_title;
            private CustomGridView ques_choose_gridview;
        }

        class ViewHolderSB {
            private TextView ques_title;
            private CustomGridView ques_sb_gridview;
            private Button add_photo;
            private Button add_draw;
            private TextView add_data_tv;
            private LinearLayout add_data_ll;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1004 carries new items: for request 500 they are added to the question's
        // images, and for request 502, the drawing board, they replace the existing drawings.
        if (resultCode == 1004) {
            if (data != null && requestCode == 500) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                saveMyAnswer(images, false);
                homeworkCardQuestionAdapter.notifyDataSetChanged();
            }
            if (data != null && requestCode == 502) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                saveMyAnswer(images);
                homeworkCardQuestionAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == 501) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                //删除图片，在选择图片页面刷新界面
                saveMyAnswer(images, true);
                homeworkCardQuestionAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == ImagePicker.REQUEST_CODE_TAKE) {
            //发送广播通知图片增加了
            ImagePicker.galleryAddPic(getActivity(), imagePicker.getTakeImageFile());
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imageItem.name = imagePicker.getTakeImageFile().getName();
            imageItem.size = imagePicker.getTakeImageFile().length();
            ArrayList<ImageItem> selImageList = new ArrayList<>();
            selImageList.add(imageItem);
            saveMyAnswer(selImageList, false);
            homeworkCardQuestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds images to the current question's stored list, first emptying it when clearAll is true,
     * then sets done to 1 if any item remains and 0 otherwise. For example, clearAll with an empty
     * list leaves no images and done 0.
     */
    private void saveMyAnswer(ArrayList<ImageItem> images, boolean clearAll) {
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
        if (clearAll) {
            imageItems.clear();
        }
        if (images != null && images.size() > 0) imageItems.addAll(images);
        questions.get(cur_click_position).setQues_subjective_json(imageItems);
        if (imageItems.size() > 0) {
            questions.get(cur_click_position).setDone(1);
        } else {
            questions.get(cur_click_position).setDone(0);
        }
    }

    /**
     * Replaces the question's drawings with the returned ones. When the base helper reports a
     * first-drawing index, all drawings are removed and the new items are inserted at that index;
     * otherwise they are added at the end. For example, with [A, X, Y, B] where X and Y are
     * drawings and the index is 1, the result is [A, new..., B].
     */
    private void saveMyAnswer(ArrayList<ImageItem> images) {
        ArrayList<ImageItem> imageItems = questions.get(cur_click_position).getQues_subjective_json();
        if (imageItems == null) {
            imageItems = new ArrayList<>();
        }
        int firstPosition = findFirstDrawPosition(imageItems);
        if (firstPosition != -1) {
            //清除手绘类型
            List<ImageItem> drawList = getAllDrawList(imageItems);
            if (drawList.size() > 0) {
                imageItems.removeAll(drawList);
            }
            imageItems.addAll(firstPosition, images);
        } else {
            imageItems.addAll(images);
        }
        questions.get(cur_click_position).setQues_subjective_json(imageItems);
        if (imageItems.size() > 0) {
            questions.get(cur_click_position).setDone(1);
        } else {
            questions.get(cur_click_position).setDone(0);
        }
    }

    /**
     * Opens the drawing board for the current question with request code 502 and passes the page
     * to open and whether a new drawing is being added.
     */
    private void toDrawPhoto(int clickPosition, boolean isNew) {
        Intent intent = new Intent(getActivity(), DrawingBoardMainActivity.class);
        intent.putExtra("test_id", test_id);
        intent.putExtra("ques_id", questions.get(cur_click_position).getQues_id());
        intent.putExtra("currentPage", getCurrentPage(clickPosition, isNew));
        intent.putExtra("isAdd", isNew);
        startActivityForResult(intent, 502);
    }

    /**
     * For a new drawing, the page is the number of existing drawings; for example, two drawings
     * give page 2. For an existing item, the page is looked up from the item at clickPosition
     * together with the test and question ids.
     */
    private int getCurrentPage(int clickPosition, boolean isNew) {
        ArrayList<ImageItem> answerList = questions.get(cur_click_position).getQues_subjective_json();
        if (answerList == null) answerList = new ArrayList<>();
        int page = 0;
        if (isNew) {
            page = getAllDrawList(answerList).size();
        } else {
            ImageItem imageItem = answerList.get(clickPosition);
            page = findPositionByItem(imageItem, test_id, questions.get(cur_click_position).getQues_id());
        }
        return page;
    }

    @Override
    public void onDestroy() {
        // Cancels any PDF download still tagged with this fragment before the fragment is torn
        // down.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
