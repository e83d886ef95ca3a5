/*
 * Shows the chapter analysis for one subject. It fetches a tree of books from the server, falling
 * back to a cached copy when the request fails, and parses it with ParseJsonHelper. It then lists
 * the first book's children in a tree ListView, and offers a dialog to switch books when there is
 * more than one. Loading is lazy: setUserVisibleHint and onActivityCreated both call lazyLoad, and
 * whichever comes second, with the view ready and the page visible, starts the single request.
 * treeNodes, bookNames, cBook and treeViewAdapter are shared between setData and the switch
 * dialog, and they must stay index-aligned.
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
import cn.com.melvonex.ebook.module.studyanalysis.analytree.TreeViewAdapter;
import cn.com.melvonex.ebook.module.studyanalysis.analytree.TreeViewItemClickListener;
import cn.com.melvonex.ebook.widget.progress.ProgressWheel;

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
 * @类名: SectionFragment
 * @功能描述:章节分析
 */

public class SectionFragment extends BaseFragment {
    /**
     * Kept across view recreation, so onCreateView hands back the same inflated view and initView
     * binds the widgets only once.
     */
    protected View rootView;
    /**
     * Read from the "type" argument, then sent as lessonId and passed to the tree adapter.
     */
    private String type;//科目id
    private TextView tv_knowledge_title;//知识谱展示名
    private LinearLayout treeview_empty_layout;//加载空
    private LinearLayout treeview_error_layout;//加载失败
    private TextView book_switch;
    private ProgressWheel tree_pw_view;
    /**
     * Inflated in initData and attached at most once in setData.
     */
    private View footView;//listview footview
    private ListView analy_tree;//treeview展示listview
    private TreeViewAdapter treeViewAdapter;//treeview adapter对象
    /**
     * Null until a response parses with at least one book. getTreeNodes also returns null when the
     * result has no books.
     */
    private ArrayList<TreeNode<StudyAnaylsisBookBean>> treeNodes;//treeview数据集合
    private Account account;
    private Dialog switchBookDialog;
    /**
     * Holds one display name per entry of treeNodes, in the same order.
     */
    private ArrayList<String> bookNames = new ArrayList<>();
    /**
     * Index into treeNodes of the book currently shown. It starts at 0 because setData first shows
     * treeNodes.get(0).
     */
    private int cBook = 0;
    private LinearLayout section_ll;
    /**
     * 标志位，标志Fragment已经初始化完成
     */
    private boolean isPrepared;
    /**
     * 标志Fragment是否可见
     */
    protected boolean isVisible;

    /**
     * The pager can call this before the view exists, which is why lazyLoad also checks
     * isPrepared.
     */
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

    /**
     * 不可见
     */
    protected void onInvisible() {

    }

    /**
     * Guards initData so the tree is requested once per fragment instance, however often the page
     * becomes visible again, and again when the view went before the tree arrived.
     */
    private boolean isFirst = true;

    /**
     * 延迟加载，只在首次可见且已初始化时加载数据
     */
    protected void lazyLoad() {
        // Both flags are needed: the hint can arrive before the widgets are bound, and
        // onActivityCreated can run while the page is still offscreen.
        if (!isPrepared || !isVisible) {
            return;
        }
        if (isFirst) {
            initData();
            // The flag is cleared once the request starts, not when it ends. onDestroyView is what
            // restores it.
            isFirst = false;
        }
    }

    /**
     * @param type 科目
     * @return SectionFragment实例
     */
    public static SectionFragment newInstance(String type) {
        // The subject travels in the arguments bundle, so onCreateView can read it back when the
        // fragment is recreated.
        SectionFragment sectionFragment = new SectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        sectionFragment.setArguments(bundle);
        return sectionFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.studyanalysis_section_fragment, container, false);
            if (getArguments() != null) {
                type = getArguments().getString("type");
            }
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View mview) {
        tv_knowledge_title = (TextView) mview.findViewById(R.id.tv_knowledge_title);
        treeview_empty_layout = (LinearLayout) mview.findViewById(R.id.treeview_empty_layout);
        treeview_error_layout = (LinearLayout) mview.findViewById(R.id.treeview_error_layout);
        book_switch = (TextView) mview.findViewById(R.id.book_switch);
        tree_pw_view = (ProgressWheel) mview.findViewById(R.id.tree_pw_view);
        analy_tree = (ListView) mview.findViewById(R.id.analy_tree);
        section_ll = (LinearLayout) mview.findViewById(R.id.section_ll);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set only after onCreateView has bound the widgets, so lazyLoad never reaches the views
        // while they are null.
        isPrepared = true;
        lazyLoad();
    }

    private void initData() {
        // initTreeNodesData reads the user id from this account, so initData must run before any
        // call to it.
        account = AccountUtils.getInstance().getLoginAccount();
        footView = LayoutInflater.from(getContext()).inflate(R.layout.analy_treeview_listview_foot, null);
        initTreeNodesData();
    }

    /**
     * 获取treeNodes数据集合
     */
    public void initTreeNodesData() {
        // The cache key varies with the subject and the user, so each pair keeps its own cached
        // tree. The trailing "1" matches the type parameter sent below.
        String cacheKey = HttpAPI.getInstance().ANALYSIS_TREE + type + account.getUserId() + "1";
        // Tagging the request with this fragment lets onDestroyView cancel it by tag.
        GetRequest getRequest = (GetRequest) OkGo.get(HttpAPI.getInstance().getANALYSIS_TREE()).tag(this)
                .params("lessonId", type)
                .params("type", 1)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).cacheKey(cacheKey);
        getRequest.execute(new StringHeadCallback() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                tree_pw_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCacheSuccess(String s, Call call) {
                // With REQUEST_FAILED_READ_CACHE this runs only after the network request has
                // failed and a cached response exists. It parses the cache exactly as onSuccess
                // parses fresh data.
                super.onCacheSuccess(s, call);
                tree_pw_view.setVisibility(View.GONE);
                treeview_error_layout.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The "result" value is itself a JSON string holding bookList. If it is
                    // missing, optString gives "" and the parse throws, which shows the error
                    // layout.
                    String result = jsonObject.optString("result");
                    treeNodes = ParseJsonHelper.getTreeNodes(result);
                    // A null or empty book list hides the content area and the switch button, and
                    // shows the empty layout instead.
                    if (treeNodes != null && treeNodes.size() > 0) {
                        section_ll.setVisibility(View.VISIBLE);
                        treeview_empty_layout.setVisibility(View.GONE);
                        setData();
                    } else {
                        section_ll.setVisibility(View.GONE);
                        book_switch.setVisibility(View.GONE);
                        treeview_empty_layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    section_ll.setVisibility(View.GONE);
                    treeview_error_layout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCacheError(Call call, Exception e) {
                // Reached when the network failed and no cached copy could be read. Every content
                // view is hidden, and only the error layout stays visible.
                super.onCacheError(call, e);
                section_ll.setVisibility(View.GONE);
                book_switch.setVisibility(View.GONE);
                tree_pw_view.setVisibility(View.GONE);
                treeview_empty_layout.setVisibility(View.GONE);
                treeview_error_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    tree_pw_view.setVisibility(View.GONE);
                    treeview_error_layout.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.optString("result");
                    // A successful request overwrites treeNodes, so the switch dialog always
                    // indexes the newest tree.
                    treeNodes = ParseJsonHelper.getTreeNodes(result);
                    if (treeNodes != null && treeNodes.size() > 0) {
                        section_ll.setVisibility(View.VISIBLE);
                        treeview_empty_layout.setVisibility(View.GONE);
                        setData();
                    } else {
                        section_ll.setVisibility(View.GONE);
                        book_switch.setVisibility(View.GONE);
                        treeview_empty_layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    section_ll.setVisibility(View.GONE);
                    treeview_error_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The progress wheel is hidden here because onBefore showed it before the request
                // went out.
                tree_pw_view.setVisibility(View.GONE);
                treeview_empty_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setData() {
        // The first book is shown by default. For example, the name "Math" with versionName "V2"
        // gives the title "Math-V2".
        tv_knowledge_title.setText(getBookName(treeNodes.get(0).getBeanData().getName(), treeNodes.get(0).getBeanData().getVersionName()));
        // A book with no chapters gets an empty list, so the adapter never receives null.
        treeViewAdapter = new TreeViewAdapter(getActivity(), treeNodes.get(0).getChildrens() == null ? new ArrayList<TreeNode<StudyAnaylsisBookBean>>() : treeNodes.get(0).getChildrens(), type);
        TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter);
        analy_tree.setAdapter(treeViewAdapter);
        analy_tree.setOnItemClickListener(treeViewItemClickListener);
        // The footer count check stops a second setData call from adding a duplicate footer to the
        // same ListView.
        if (analy_tree.getFooterViewsCount() < 1) {
            analy_tree.addFooterView(footView);
        }
        // bookNames is rebuilt in treeNodes order; the dialog position is used directly as an index
        // into treeNodes.
        bookNames.clear();
        for (TreeNode<StudyAnaylsisBookBean> treeNode : treeNodes) {
            bookNames.add(getBookName(treeNode.getBeanData().getName(), treeNode.getBeanData().getVersionName()));
        }
        // The switch button appears only when there are two or more books. With exactly one book
        // it stays hidden.
        if (treeNodes.size() > 1) {
            book_switch.setVisibility(View.VISIBLE);
            book_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is rebuilt on every tap, so its highlight reflects the current
                    // cBook.
                    initwitchBookDialog();
                    switchBookDialog.show();
                }
            });
        } else {
            book_switch.setVisibility(View.GONE);
        }
    }

    private void initwitchBookDialog() {
        switchBookDialog = new Dialog(getContext(), R.style.dialog);
        View view_custom = LinearLayout.inflate(getContext(), R.layout.studyanalysis_switchbook_dialog, null);
        switchBookDialog.setCancelable(true);
        switchBookDialog.setContentView(view_custom);
        //显示listview内容
        ListView booklist = (ListView) view_custom.findViewById(R.id.book_list);
        // The rows are built from bookNames, so row position equals the index into treeNodes.
        CommonAdapter<String> commonAdapter = new CommonAdapter<String>(getContext(), bookNames, R.layout.studyanalysis_switchbook_item) {
            @Override
            public void convert(ViewHolder holder, String s, final int position) {
                TextView bookNameTv = holder.getTextView(R.id.book_name);
                // The row at index cBook gets white text and the "down" background to mark the
                // book on screen. Every other row gets grey text and the "up" background.
                if (cBook == position) {
                    bookNameTv.setTextColor(Color.parseColor("#ffffff"));
                    bookNameTv.setBackground(SectionFragment.this.getContext().getDrawable(R.drawable.studyanalysis_switchbook_down));
                } else {
                    bookNameTv.setTextColor(Color.parseColor("#666666"));
                    bookNameTv.setBackground(SectionFragment.this.getContext().getDrawable(R.drawable.studyanalysis_switchbook_up));
                }
                bookNameTv.setText(s);
                bookNameTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the book already shown does nothing, and the dialog stays open.
                        if (cBook != position) {
                            // The existing adapter is reused with the chosen book's children. A
                            // null chapter list becomes empty here too, as in setData.
                            treeViewAdapter.setTreeNodes(treeNodes.get(position).getChildrens() == null ? new ArrayList<TreeNode<StudyAnaylsisBookBean>>() : treeNodes.get(position).getChildrens());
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

    /**
     * 任务条件下上的书本名
     *
     * @param name        书本名
     * @param versionName 版本名
     * @return 有版本名时为"书本名-版本名"，否则为书本名
     */
    public String getBookName(String name, String versionName) {
        // A JSON null arrives from optString as the text "null", so it is treated like an empty
        // version. For example, "Math" with versionName "null" stays "Math".
        if (!TextUtils.isEmpty(versionName) && !("null".equalsIgnoreCase(versionName))) {
            name = name + "-" + versionName;
        }
        return name;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any tree request still tagged with this fragment.
        OkGo.getInstance().cancelTag(this);
        // A tree that never arrived, whether from a cancelled request, an error or an empty
        // result, leaves treeNodes null. The next visible lazyLoad then requests it again.
        if (treeNodes == null) {
            isFirst = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
