/*
 * Shows a subjective question: its HTML content plus a 6-column grid of answer images. newInstance
 * stores the question bean and an optional font path in the arguments, and onCreateView runs
 * initView and then initData to fill the views. initData picks the image source from the stored
 * answer: web images parsed from the answer JSON, or else local paths from ques_subjective_json.
 * It also sets the matching loader on the shared ImagePicker singleton. The chosen list is kept in
 * local_paths or paths. The matching click callback then opens a full-screen preview of that same
 * list at the tapped position.
 */
package cn.com.melvonex.ebook.module.classresource.bankquestionresource;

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
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageUrlLoader;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.TextFontUtil;
import cn.com.melvonex.ebook.module.classresource.adapter.SBQuestionImageAdapter;
import cn.com.melvonex.ebook.module.classresource.adapter.SBQuestionWebImageAdapter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlHttpImageGetter;
import cn.com.melvonex.ebook.widget.htmltextview.HtmlTextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewNoSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主观题：题目内容与作答图片
 */
public class BankQuestionSBQuesResouceFragment extends BaseFragment implements SBQuestionImageAdapter.OnRecyclerViewItemClickListener, SBQuestionWebImageAdapter.OnRecyclerViewItemClickListener {

    private HtmlTextView ques_content_htmltextview;
    private RecyclerView photo_show_recyclerview;
    /**
     * Local file paths taken from ques_subjective_json; filled only on the local-image branch and
     * read by onItemClick.
     */
    private ArrayList<String> local_paths;
    /**
     * Web images parsed from the answer JSON; filled only on the web-image branch and read by
     * onWebItemClick.
     */
    private List<ImageBean> paths;
    private String fontTypePath;

    public static BankQuestionSBQuesResouceFragment newInstance(BankQuestionBean bankQuestionBean, String fontTypePath) {
        BankQuestionSBQuesResouceFragment fragment = new BankQuestionSBQuesResouceFragment();
        Bundle args = new Bundle();
        args.putSerializable("bankQuestionBean", bankQuestionBean);
        // The font path is stored only when given; initData reads it back with a null default, so
        // a missing key and a null path are handled alike.
        if (fontTypePath != null) {
            args.putString("fontTypePath", fontTypePath);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.classresource_bankquestion_sbques_detail, null);
        // initView must run first because initData writes into the views it looks up.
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
        if (args != null) {
            BankQuestionBean bankQuestionBean = (BankQuestionBean) args.getSerializable("bankQuestionBean");
            fontTypePath = args.getString("fontTypePath", null);
            // A missing bean shows empty content rather than question HTML.
            ques_content_htmltextview.setHtml(bankQuestionBean != null ? bankQuestionBean.getQues_content() : "", new HtmlHttpImageGetter(ques_content_htmltextview, getActivity()));
            if (!TextUtils.isEmpty(fontTypePath)) {
                // The custom font is applied after setHtml, on the already filled view.
                TextFontUtil.setTextViewFont(getActivity(), ques_content_htmltextview, fontTypePath);
            }
            // Only an answer containing "http:" or "https:" is treated as a list of web images. An empty
            // answer, or any other answer, shows the locally picked images from
            // ques_subjective_json.
            if (TextUtils.isEmpty(bankQuestionBean.getQues_my_answer()) || !(bankQuestionBean.getQues_my_answer().contains("http:") || bankQuestionBean.getQues_my_answer().contains("https:"))) {
                //答案不含 http，显示本地图片
                ImagePicker imagePicker = ImagePicker.getInstance();
                // ImagePicker is a singleton, so this loader choice also governs any preview
                // opened later from this screen. The web branch sets a URL loader instead.
                imagePicker.setImageLoader(new ImagePickerGlideImageLoader());
                // Collects only the path of each picked ImageItem; a null list leaves local_paths
                // null.
                ArrayList<ImageItem> imageItems = bankQuestionBean.getQues_subjective_json();
                if (imageItems != null) {
                    local_paths = new ArrayList<>();
                    for (int j = 0; j < imageItems.size(); j++) {
                        local_paths.add(imageItems.get(j).path);
                    }
                }

                // With images, the adapter gets flag 0 and a click listener; with a null or empty
                // list it gets flag 1 and no listener, so onItemClick is reached only when
                // local_paths has items.
                if (local_paths != null && local_paths.size() > 0) {
                    SBQuestionImageAdapter sbQuestionImageAdapter = new SBQuestionImageAdapter(getActivity(), local_paths, 0, bankQuestionBean.getSubmit());
                    photo_show_recyclerview.setAdapter(sbQuestionImageAdapter);
                    sbQuestionImageAdapter.setOnItemClickListener(this);
                    // Both branches use a 6-column grid with fixed size.
                    photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 6));
                    photo_show_recyclerview.setHasFixedSize(true);
                } else {
                    SBQuestionImageAdapter sbQuestionImageAdapter = new SBQuestionImageAdapter(getActivity(), local_paths, 1, bankQuestionBean.getSubmit());
                    photo_show_recyclerview.setAdapter(sbQuestionImageAdapter);
                    photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 6));
                    photo_show_recyclerview.setHasFixedSize(true);
                }
            } else {
                //答案含 http，显示网络图片
                if (!TextUtils.isEmpty(bankQuestionBean.getQues_my_answer())) {
                    String urls;
                    // The stored answer is a JSON array; wrapping it as the value of "imageList"
                    // lets it parse into ImageBeanList, e.g. an answer "[...]" becomes
                    // {"imageList":[...]}.
                    urls = "{\"imageList\":" + bankQuestionBean.getQues_my_answer() + "}";
                    ImageBeanList imageBeanList = GsonUtils.jsonToBean(urls, ImageBeanList.class);
                    // A null parse result leaves paths null, which leads to the flag-1 adapter
                    // with no click listener.
                    if (imageBeanList == null) {
                        paths = null;
                    } else {
                        paths = imageBeanList.getImageList();
                    }
                } else {
                    paths = null;
                }
                ImagePicker imagePicker = ImagePicker.getInstance();
                // Web answers need the URL loader so the singleton picker can fetch remote images
                // in the grid and the preview.
                imagePicker.setImageLoader(new ImagePickerGlideImageUrlLoader());
                // Same split as the local branch: only a non-empty paths list registers
                // onWebItemClick.
                if (paths != null && paths.size() > 0) {
                    SBQuestionWebImageAdapter sbQuestionWebImageAdapter = new SBQuestionWebImageAdapter(getActivity(), paths, 0, bankQuestionBean.getSubmit());
                    photo_show_recyclerview.setAdapter(sbQuestionWebImageAdapter);
                    sbQuestionWebImageAdapter.setOnItemClickListener(this);
                    photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 6));
                    photo_show_recyclerview.setHasFixedSize(true);
                } else {
                    SBQuestionWebImageAdapter sbQuestionWebImageAdapter = new SBQuestionWebImageAdapter(getActivity(), paths, 1, bankQuestionBean.getSubmit());
                    photo_show_recyclerview.setAdapter(sbQuestionWebImageAdapter);
                    photo_show_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 6));
                    photo_show_recyclerview.setHasFixedSize(true);
                }

            }
        }
    }

    /**
     * Rebuilds ImageItem objects from local_paths so the preview shows every local image, starting
     * at the tapped position.
     */
    @Override
    public void onItemClick(View view, int position) {
        ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
        for (int i = 0; i < local_paths.size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.path = local_paths.get(i);
            imageItems.add(imageItem);
        }
        Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
        // The preview activity reads the image list and start position from these two extras.
        intentPreview.putExtra("extra_image_items", imageItems);
        intentPreview.putExtra("selected_image_position", position);
        startActivity(intentPreview);
    }

    /**
     * Same preview flow as onItemClick, but each image's path is the web file URL from
     * ImageBean.getFileUrl.
     */
    @Override
    public void onWebItemClick(View view, int position) {
        ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
        for (int i = 0; i < paths.size(); i++) {
            ImageItem imageItem = new ImageItem();
            imageItem.path = paths.get(i).getFileUrl();
            imageItems.add(imageItem);
        }
        Intent intentPreview = new Intent(getActivity(), ImagePreviewNoSelectActivity.class);
        intentPreview.putExtra("extra_image_items", imageItems);
        intentPreview.putExtra("selected_image_position", position);
        startActivity(intentPreview);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
