/*
 * Displays a submitted subjective bank question in read-only form. It renders the first question's
 * HTML content and turns the stored answer into image entries shown in a six-column grid. Tapping
 * an image opens a full-screen preview of every answer image, starting at the tapped one.
 * onCreateView binds the views, then initData reads the "bankQuestionBean" argument that
 * newInstance stored and fills paths, which onItemClick later reads.
 */
package cn.com.melvonex.ebook.module.homework.bankquestions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.BankQuestionBean;
import cn.com.melvonex.ebook.bean.HomeworkQuestionListBean;
import cn.com.melvonex.ebook.bean.ImageBean;
import cn.com.melvonex.ebook.bean.ImageBeanList;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageUrlLoader;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.module.preview.adapter.SBQuestionImageAdapter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewNoSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 题库已交作业 主观题
 */
public class BankQuestionSBQuesCompleteFragment extends BaseFragment implements SBQuestionImageAdapter.OnRecyclerViewItemClickListener {

    private HtmlTextView ques_content_htmltextview;
    private RecyclerView photo_show_recyclerview;
    /**
     * Answer images decoded in initData; null when no answer is stored or when decoding returns
     * null.
     */
    private List<ImageBean> paths;

    /**
     * Stores the bean under "bankQuestionBean", the same key initData reads back.
     */
    public static BankQuestionSBQuesCompleteFragment newInstance(HomeworkQuestionListBean bankQuestionBean) {
        BankQuestionSBQuesCompleteFragment bankQuestionSBQuesCompleteFragment = new BankQuestionSBQuesCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        bankQuestionSBQuesCompleteFragment.setArguments(bundle);
        return bankQuestionSBQuesCompleteFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.classresource_bankquestion_sbques_detail, null);
        // initView must run before initData because initData writes into the views it binds.
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        ques_content_htmltextview = (HtmlTextView) view.findViewById(R.id.ques_content_htmltextview);
        photo_show_recyclerview = (RecyclerView) view.findViewById(R.id.photo_show_recyclerview);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            HomeworkQuestionListBean homeworkQuestionListBean = (HomeworkQuestionListBean)
                    bundle.getSerializable("bankQuestionBean");
            if (homeworkQuestionListBean != null && homeworkQuestionListBean.getQuestionList() != null) {
                // Only element 0 of the question list is shown.
                BankQuestionBean bankQuestionBean = homeworkQuestionListBean.getQuestionList().get(0);

                ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(),
                        new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));

                // Subject type "3" switches the content text to the Times New Roman font at the
                // given path.
                if (homeworkQuestionListBean.getSubject_type() != null && homeworkQuestionListBean.getSubject_type().equals("3")) {
                    TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
                }

                ImageBeanList imageBeanList;
                //我的答案
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    // Wraps the stored answer in an object under the imageList key so it matches
                    // ImageBeanList; a stored value [a,b] becomes {"imageList":[a,b]}.
                    String urls = "{\"imageList\":" + bankQuestionBean.getQues_my_answer() + "}";
                    imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);
                    paths = imageBeanList == null ? null : imageBeanList.getImageList();
                }else {
                    paths = null;
                }

                ImagePicker imagePicker;
                imagePicker = ImagePicker.getInstance();
                // Sets the image loader on the shared ImagePicker singleton before any preview can
                // be opened from the grid.
                imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());

                //我的答案
                if(paths != null && paths.size() > 0) {
                    // Mode 0 with a click listener; only this branch registers the listener, so
                    // taps open a preview only when answer images exist.
                    SBQuestionImageAdapter sbQuestionImageAdapter = new SBQuestionImageAdapter(getActivity(), paths,0);
                    photo_show_recyclerview.setAdapter(sbQuestionImageAdapter);
                    sbQuestionImageAdapter.setOnItemClickListener(this);
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
                    photo_show_recyclerview.setLayoutManager(layoutManager);
                    photo_show_recyclerview.setHasFixedSize(true);

                }else { //显示无答案
                    // Mode 1 is passed with a null or empty list and no click listener.
                    SBQuestionImageAdapter sbQuestionImageAdapter = new SBQuestionImageAdapter(getActivity(), paths,1);
                    photo_show_recyclerview.setAdapter(sbQuestionImageAdapter);
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
                    photo_show_recyclerview.setLayoutManager(layoutManager);
                    photo_show_recyclerview.setHasFixedSize(true);
                }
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
        // Builds one ImageItem per answer, holding only its file URL, in list order so the tapped
        // position matches the same image in the preview.
        ArrayList<ImageItem> tempArrayList = new ArrayList<ImageItem>();
        for (int i = 0; i < paths.size(); i++) {
            ImageItem item1 = new ImageItem();
            item1.path = paths.get(i).getFileUrl();
            tempArrayList.add(item1);
        }

        Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
        intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, tempArrayList);
        intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
        startActivity(intentPreview);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
