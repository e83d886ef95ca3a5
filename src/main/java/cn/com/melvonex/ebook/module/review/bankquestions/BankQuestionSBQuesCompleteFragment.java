/*
 * Shows an already answered question read-only. It renders the question's HTML and lays out the
 * student's answer images in a six-column grid, and a tap on an image opens a full-screen preview.
 * newInstance puts a ReviewQuestionListBean into the arguments. onCreateView binds the views, then
 * initData reads that bean, decodes the stored answer into paths and builds the grid adapter.
 * paths is the only state shared with onItemClick, which turns it into the preview list.
 */
package cn.com.melvonex.ebook.module.review.bankquestions;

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
import cn.com.melvonex.ebook.bean.ReviewQuestionListBean;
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
     * Answer images decoded from the stored answer; null when there is no answer or it does not
     * parse.
     */
    private List<ImageBean> paths;

    /**
     * The key must match the one initData reads back.
     */
    public static BankQuestionSBQuesCompleteFragment newInstance(ReviewQuestionListBean bankQuestionBean) {
        BankQuestionSBQuesCompleteFragment fragment = new BankQuestionSBQuesCompleteFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.classresource_bankquestion_sbques_detail,null);
        // initView has to run first, because initData writes into the views it looks up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        ques_content_htmltextview = (HtmlTextView) view.findViewById(R.id.ques_content_htmltextview);
        photo_show_recyclerview = (RecyclerView) view.findViewById(R.id.photo_show_recyclerview);
    }

    private void initData() {
        Bundle args = getArguments();
        if(args != null) {
            ReviewQuestionListBean reviewQuestionListBean = (ReviewQuestionListBean) args.getSerializable("bankQuestionBean");

            // Only the first question of the list is shown, so the list is expected to hold at
            // least one entry.
            final BankQuestionBean bankQuestionBean = reviewQuestionListBean.getQuestionList().get(0);

            if(!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())){
                // The stored answer is a bare JSON array, so it is wrapped as the value of
                // "imageList" to match ImageBeanList; for example [{...},{...}] becomes
                // {"imageList":[{...},{...}]}.
                String urls = "{\"imageList\":" + bankQuestionBean.getQues_my_answer() + "}";
                ImageBeanList  imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);

                paths = imageBeanList != null ? imageBeanList.getImageList() : null;
            }else{
                paths = null;
            }

            ques_content_htmltextview.setHtml(bankQuestionBean.getQues_content(),
                    new HtmlHttpImageGetter(ques_content_htmltextview,getActivity()));

            // Only subject type "3" switches the text to the Times New Roman font; a null type
            // keeps the default font.
            if(reviewQuestionListBean.getSubject_type()!=null && reviewQuestionListBean.getSubject_type().equals("3")) {
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, "font/timesnewroman.ttf");
            }

            //图片加载器
            ImagePicker imagePicker = ImagePicker.getInstance();
            // Sets the loader on the ImagePicker singleton, so the setting stays in place after
            // this fragment is gone.
            imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());

            // With images, the adapter gets mode 0 and this click listener; otherwise it gets mode
            // 1 and no listener. So onItemClick only runs when paths holds at least one entry.
            if(paths != null && paths.size() > 0) {
                SBQuestionImageAdapter adapter = new SBQuestionImageAdapter(getActivity(),paths,0);
                photo_show_recyclerview.setAdapter(adapter);
                adapter.setOnItemClickListener(this);
                photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(),6));
                photo_show_recyclerview.setHasFixedSize(true);
            }else{
                SBQuestionImageAdapter adapter = new SBQuestionImageAdapter(getActivity(),paths,1);
                photo_show_recyclerview.setAdapter(adapter);
                photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(),6));
                photo_show_recyclerview.setHasFixedSize(true);
            }
        }

    }


    /**
     * Rebuilds the full list from each image's file URL in the same order, so position picks the
     * same image in the preview; tapping the second of three thumbnails opens the preview on item
     * 1.
     */
    @Override
    public void onItemClick(View view, int position) {
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.path = paths.get(i).getFileUrl();
            imageItems.add(imageItem);
        }

        //打开预览
        Intent intentReview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
        intentReview.putExtra("extra_image_items", imageItems);
        intentReview.putExtra("selected_image_position", position);
        startActivity(intentReview);
    }

    /**
     * Only defers to the base class; paths and the views are not cleared here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
