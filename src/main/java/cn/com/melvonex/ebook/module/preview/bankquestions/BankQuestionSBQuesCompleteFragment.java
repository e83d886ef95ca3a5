/*
 * Shows a question's HTML content read-only, together with the student's stored answer images in a
 * six-column grid. newInstance puts the question bean into the arguments under "bankQuestionBean",
 * and onCreateView looks up the views before initData reads that bean back, so the fields initData
 * writes to already exist. The answer is stored as a JSON array string; initData parses it into
 * the paths list, which both the grid adapter and onItemClick read. Tapping a grid image opens a
 * preview screen over all answer images, starting at the tapped one.
 */
package cn.com.melvonex.ebook.module.preview.bankquestions;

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
import cn.com.melvonex.ebook.bean.ImageBean;
import cn.com.melvonex.ebook.bean.ImageBeanList;
import cn.com.melvonex.ebook.bean.PreviewQuestionListBean;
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

public class BankQuestionSBQuesCompleteFragment extends BaseFragment implements SBQuestionImageAdapter.OnRecyclerViewItemClickListener {




    private HtmlTextView ques_content_htmltextview;

    private RecyclerView photo_show_recyclerview;

    /**
     * Answer images parsed from the question's ques_my_answer; null when there is no answer or
     * parsing yields nothing.
     */
    private List<ImageBean> paths;

    public static BankQuestionSBQuesCompleteFragment newInstance(PreviewQuestionListBean bankQuestionBean) {
        BankQuestionSBQuesCompleteFragment fragment = new BankQuestionSBQuesCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bankQuestionBean", bankQuestionBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.classresource_bankquestion_sbques_detail, null);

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
            PreviewQuestionListBean previewQuestionListBean = (PreviewQuestionListBean) bundle.getSerializable("bankQuestionBean");
            // Only the first question of the list is shown.
            BankQuestionBean bankQuestionBean = previewQuestionListBean.getQuestionList().get(0);
            if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                // The stored answer is a bare JSON array, so it is wrapped as the value of an
                // "imageList" key for Gson to map it onto ImageBeanList; for example "[{..},{..}]"
                // becomes {"imageList":[{..},{..}]}.
                String urls = "{\"imageList\":" + bankQuestionBean.getQues_my_answer() + "}";
                ImageBeanList imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);
                paths = imageBeanList != null ? imageBeanList.getImageList() : null;
            } else {
                paths = null;
            }

            // Questions whose subject_type is "3" are drawn in Times New Roman, loaded from the
            // app's font assets.
            if (previewQuestionListBean.getSubject_type() != null && previewQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }

            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(), new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));

            // The shared ImagePicker instance is given a URL-based Glide loader here, because the
            // editable answer fragment sets a different loader on the same instance.
            ImagePicker imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());   //设置图片加载器

            // With answer images, the adapter gets flag 0 and this fragment as click listener;
            // otherwise it gets flag 1 and no listener is registered.
            if (paths != null && paths.size() > 0) {
                SBQuestionImageAdapter  sbQuestionImageAdapter = new SBQuestionImageAdapter(getActivity(), paths,0);
                photo_show_recyclerview.setAdapter(sbQuestionImageAdapter);
                sbQuestionImageAdapter.setOnItemClickListener(this);

                photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 6));
                photo_show_recyclerview.setHasFixedSize(true);
            } else {
                SBQuestionImageAdapter sbQuestionImageAdapter = new SBQuestionImageAdapter(getActivity(), paths,1);
                photo_show_recyclerview.setAdapter(sbQuestionImageAdapter);


                photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 6));
                photo_show_recyclerview.setHasFixedSize(true);
            }
        }
    }





    /**
     * Converts each answer image's file URL into an ImageItem path, because the preview activity
     * takes a list of ImageItem, then opens the preview at the tapped position.
     */
    @Override
    public void onItemClick(View view, int position) {

        ArrayList<ImageItem> temps = new ArrayList<>();
        for (int j = 0; j < paths.size(); j++) {
            ImageItem temp = new ImageItem();
            temp.path = paths.get(j).getFileUrl();
            temps.add(temp);
        }
        Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
        intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, temps);
        intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
        startActivity(intentPreview);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
