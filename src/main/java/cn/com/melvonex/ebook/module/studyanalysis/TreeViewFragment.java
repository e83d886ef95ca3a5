/*
 * Lazily loads a study-analysis tree of books for one lesson and shows it in a TreeView, with
 * progress, empty and error states and a dialog for switching between books. setUserVisibleHint
 * and onActivityCreated both call lazyLoad, which runs initData only once the views are bound and
 * the fragment is visible. initData starts an OkGo GET, and its callback parses the "result" field
 * into root nodes, hands them to the TreeView and rebuilds the book-name list. The switch dialog
 * reads that list and cBook, the selected index, and tells the TreeView which root to show.
 * onDestroyView cancels the tagged request and resets isFirst and cBook, so the next visible view
 * loads again.
 */
package cn.com.melvonex.ebook.module.studyanalysis;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.StudyAnaylsisBookBean;
import cn.com.melvonex.ebook.bean.TreeNode;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.studyanalysis.analysisview.TreeView;
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 学案分析树形图
 */
public class TreeViewFragment extends BaseFragment {
    private TreeView treeView;
    private TextView tv_knowledge_title;
    private LinearLayout treeview_empty_layout;//空页面
    private LinearLayout treeview_error_layout;//错误页面
    private ProgressWheel tree_pw_view;
    private TextView book_switch;//切换书本
    private Dialog switchBookDialog;
    /**
     * Kept parallel to treeNodes: entry i labels treeNodes.get(i), so the dialog position can
     * index both lists directly.
     */
    private ArrayList<String> bookNames = new ArrayList<>();//切换书本书名
    /**
     * Index of the root currently shown; 0 is the first root, which is also the one the title
     * shows after each load.
     */
    private int cBook = 0;//切换书本Position
    /**
     * Stays null until a response parses, and is replaced on each later response.
     */
    private ArrayList<TreeNode<StudyAnaylsisBookBean>> treeNodes;

    /**
     * Lesson id from the arguments; it is sent as lessonId, is part of the cache key and is passed
     * to the TreeView.
     */
    private String type;
    private Account account;

    private LinearLayout section_ll;

    //fragment懒加载的参数
    protected View rootView;
    /**
     * Set only in onActivityCreated, after onCreateView has bound the view fields, so lazyLoad
     * never loads before the views exist.
     */
    private boolean isPrepared;
    protected boolean isVisible;
    /**
     * True until the first load starts; reset in onDestroyView so a recreated view fetches again.
     */
    private boolean isFirst = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onInvisible() {//visible --> gone

    }

    /**
     * Three cases: prepared, visible and first gives one network load; visible and already loaded
     * redraws the existing tree; anything else waits for the next call.
     */
    protected void lazyLoad() {
        if (isPrepared && isVisible && isFirst) {
            initData();
            isFirst = false;
        } else if (isVisible && !isFirst) {
            //重新显示树形图
            treeView.showView();
        }
    }

    /**
     * The "type" key written here is the one onCreateView reads back.
     */
    public static TreeViewFragment newInstance(String type) {
        TreeViewFragment fragment = new TreeViewFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is cached, so inflating and binding happen once per instance and later
        // calls return the same view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.studyanalysis_treeview_fragment, container, false);
            if (getArguments() != null) {
                type = getArguments().getString("type");
            }
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View mview) {
        treeView = (TreeView) mview.findViewById(R.id.studyanalysis_treeview);
        tv_knowledge_title = (TextView) mview.findViewById(R.id.tv_knowledge_title);
        treeview_empty_layout = (LinearLayout) mview.findViewById(R.id.treeview_empty_layout);
        treeview_error_layout = (LinearLayout) mview.findViewById(R.id.treeview_error_layout);
        tree_pw_view = (ProgressWheel) mview.findViewById(R.id.tree_pw_view);
        book_switch = (TextView) mview.findViewById(R.id.book_switch);
        section_ll = (LinearLayout) mview.findViewById(R.id.section_ll);
        // Must run after type is read from the arguments; with no arguments the TreeView receives
        // null.
        treeView.setType(type);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run at this point, so every field lazyLoad touches is non-null.
        isPrepared = true;
        lazyLoad();
    }

    private void initData() {
        // The account must be non-null here, because building the cache key calls getUserId on it.
        account = AccountUtils.getInstance().getLoginAccount();
        initTreeNodesData();
    }

    public void initTreeNodesData() {
        // The key joins the endpoint constant, the lesson id, the user id and "2" (matching the
        // type parameter), so each user and lesson gets its own cache entry. The request is tagged
        // with this fragment for cancelling. In REQUEST_FAILED_READ_CACHE mode a failed network
        // call falls back to the cache callbacks.
        String cacheKey = HttpAPI.getInstance().ANALYSIS_TREE + type + account.getUserId() + "2";//拼接缓存key
        ((GetRequest) OkGo.get(HttpAPI.getInstance().getANALYSIS_TREE())
                .tag(this)
                .params("lessonId", type)
                .params("type", 2)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)//先请求网络，失败后读取缓存
                .cacheKey(cacheKey))
                .execute(new StringHeadCallback() {
                    // Shows the progress wheel before the request goes out; every result callback
                    // below hides it again.
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        tree_pw_view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        tree_pw_view.setVisibility(View.GONE);
                        treeview_error_layout.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(s);
                            String result = object.optString("result");
                            treeNodes = ParseJsonHelper.getTreeNodes(result);
                            // For a non-empty list, the first root's name and version become the
                            // title, matching the TreeView's initial root.
                            if (treeNodes != null && treeNodes.size() > 0) {
                                section_ll.setVisibility(View.VISIBLE);
                                tv_knowledge_title.setText(getBookName(treeNodes.get(0).getBeanData().getName(), treeNodes.get(0).getBeanData().getVersionName()));
                                treeView.setVisibility(View.VISIBLE);
                                treeview_empty_layout.setVisibility(View.GONE);
                                treeView.setRoots(treeNodes);
                                // Called after setRoots so that bookNames is rebuilt from the list
                                // just shown.
                                initDialog();
                            } else {
                                section_ll.setVisibility(View.GONE);
                                book_switch.setVisibility(View.GONE);
                                treeView.setVisibility(View.GONE);
                                treeview_empty_layout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCacheError(Call call, Exception e) {
                        super.onCacheError(call, e);
                        section_ll.setVisibility(View.GONE);
                        book_switch.setVisibility(View.GONE);
                        tree_pw_view.setVisibility(View.GONE);
                        treeView.setVisibility(View.GONE);
                        treeview_empty_layout.setVisibility(View.GONE);
                        treeview_error_layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            tree_pw_view.setVisibility(View.GONE);
                            treeview_error_layout.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(s);
                            String result = object.optString("result");
                            treeNodes = ParseJsonHelper.getTreeNodes(result);

                            if (treeNodes != null && treeNodes.size() > 0) {
                                section_ll.setVisibility(View.VISIBLE);
                                tv_knowledge_title.setText(getBookName(treeNodes.get(0).getBeanData().getName(), treeNodes.get(0).getBeanData().getVersionName()));
                                treeView.setVisibility(View.VISIBLE);
                                treeview_empty_layout.setVisibility(View.GONE);
                                treeView.setRoots(treeNodes);
                                initDialog();
                            } else {
                                section_ll.setVisibility(View.GONE);
                                book_switch.setVisibility(View.GONE);
                                treeView.setVisibility(View.GONE);
                                treeview_empty_layout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            section_ll.setVisibility(View.GONE);
                            book_switch.setVisibility(View.GONE);
                            treeView.setVisibility(View.GONE);
                            treeview_empty_layout.setVisibility(View.GONE);
                            treeview_error_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        tree_pw_view.setVisibility(View.GONE);
                        treeView.setVisibility(View.GONE);
                        treeview_empty_layout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void initDialog() {
        // Cleared first so a second response doesn't append duplicate labels.
        bookNames.clear();
        for (TreeNode<StudyAnaylsisBookBean> treeNode : treeNodes) {
            // Same labelling rule as getBookName: an empty version, or the literal text "null" in
            // any case, gives just the name; name "Math" with version "A" gives "Math-A".
            if (TextUtils.isEmpty(treeNode.getBeanData().getVersionName())){
                bookNames.add(treeNode.getBeanData().getName());
            }else if ("null".equalsIgnoreCase(treeNode.getBeanData().getVersionName())){
                bookNames.add(treeNode.getBeanData().getName());
            }else {
                bookNames.add(treeNode.getBeanData().getName() + "-" + treeNode.getBeanData().getVersionName());
            }
        }

        // The switch button appears only when there are at least two roots. With one root it is
        // hidden, so no stale listener stays reachable.
        if (treeNodes.size() > 1) {
            book_switch.setVisibility(View.VISIBLE);
            book_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is rebuilt on every tap, so it always shows the current bookNames
                    // and highlights the current cBook.
                    initwitchBookDialog();
                    switchBookDialog.show();
                }
            });
        } else {
            book_switch.setVisibility(View.GONE);
        }
    }

    private void initwitchBookDialog() {
        // Each call creates a new Dialog and replaces the previous reference, which dismiss later
        // uses.
        switchBookDialog = new Dialog(getContext(), R.style.dialog);
        View view_custom = LinearLayout.inflate(getContext(), R.layout.studyanalysis_switchbook_dialog, null);
        switchBookDialog.setCancelable(true);//可取消
        switchBookDialog.setContentView(view_custom);//显示自定义布局
        ListView booklist = (ListView) view_custom.findViewById(R.id.book_list);
        CommonAdapter<String> commonAdapter = new CommonAdapter<String>(getContext(), bookNames, R.layout.studyanalysis_switchbook_item) {
            @Override
            public void convert(ViewHolder helper, String book, final int position) {
                TextView bookName = helper.getTextView(R.id.book_name);
                // The selected book gets the white text and the "down" background; every other row
                // gets grey text and the "up" background.
                if (cBook == position) {
                    bookName.setTextColor(Color.parseColor("#ffffff"));
                    bookName.setBackground(TreeViewFragment.this.getContext().getDrawable(R.drawable.studyanalysis_switchbook_down));
                } else {
                    bookName.setTextColor(Color.parseColor("#666666"));
                    bookName.setBackground(TreeViewFragment.this.getContext().getDrawable(R.drawable.studyanalysis_switchbook_up));
                }

                bookName.setText(book);
                bookName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the current book does nothing and leaves the dialog open.
                        // Otherwise the TreeView switches to the root at this index, cBook is
                        // updated and the title is read from the same index in treeNodes.
                        if (cBook != position) {
                            treeView.updateBook(position);
                            cBook = position;
                            tv_knowledge_title.setText(getBookName(treeNodes.get(position).getBeanData().getName(), treeNodes.get(position).getBeanData().getVersionName()));
                            switchBookDialog.dismiss();
                        }
                    }
                });
            }
        };
        booklist.setAdapter(commonAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancelTag(this) matches the tag(this) on the request, so no callback touches this view
        // after it is torn down.
        Glide.with(this).pauseRequests();
        OkGo.getInstance().cancelTag(this);
        treeView.removeAllViews();
        treeView.clearData();//清空数据
        // isFirst is reset so the next lazyLoad fetches again rather than calling showView on
        // cleared data, and cBook goes back to 0 because the TreeView has been emptied.
        isFirst = true;
        cBook = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 获取教材名称
     */
    public String getBookName(String bookName, String versionName) {
        // Example: ("Math", "A") returns "Math-A"; ("Math", "") or ("Math", "NULL") returns
        // "Math".
        String book_name = "";
        if (!TextUtils.isEmpty(versionName)&&!("null".equalsIgnoreCase(versionName))) {
            book_name = bookName + "-" + versionName;
        } else {
            book_name = bookName;
        }
        return book_name;
    }
}
