/*
 * Shows a grid of per-lesson wrong-answer summaries for the logged-in account and opens a detail
 * list when a cell is tapped. Each reload goes through onRefresh to getDatas. Pull-to-refresh,
 * becoming visible in a pager and resuming while visible all trigger it. getDatas asks the server
 * first and falls back to a per-user OkGo cache if the request fails. Both the network and cache
 * callbacks fill the shared datas list and the adapter. Click handling reads positions from that
 * same list.
 */
package cn.com.melvonex.ebook.module.review.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.ReviewWrongsetMainRespBean;
import cn.com.melvonex.ebook.bean.ReviewWrongsetSummaryBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.preview.adapter.SubjectManager;
import cn.com.melvonex.ebook.module.review.WrongSetListActivity;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.baidu.mobstat.StatService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WrongSetFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final int WRONGSETFREGMEN_REQUEST_CODE = 291;

    public static final int WRONGSETFRAGMENT_RESULT_CODE = 1110;

    private View rootView;
    private GridView gridview;
    private List<ReviewWrongsetSummaryBean> datas;
    private CommonAdapter<ReviewWrongsetSummaryBean> adapter;
    private Context context;
    private SwipeRefreshLayout swipeLayout;
    private StateLayout stateLayout;
    private RelativeLayout rl_review_main_blank;
    private Account account;
    /**
     * Set only by setUserVisibleHint; onResume and lazyLoad reload only while this is true.
     */
    protected boolean isVisible;
    /**
     * Cleared by the first visible lazyLoad; either way a visible lazyLoad reloads.
     */
    private boolean isFirst = true;
    private boolean theFrist = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume while the fragment is marked visible and theFrist is false;
        // otherwise theFrist is reset to false.
        if (isVisible && !theFrist) {
            swipeLayout.setRefreshing(true);
            onRefresh();
        } else {
            theFrist = false;
        }
    }

    protected void onInvisible() {
    }
    /**
     * Needs swipeLayout, which is assigned in onCreateView, because it shows the spinner before
     * calling onRefresh. The two branches differ only in clearing isFirst.
     */
    protected void lazyLoad() {
        if (isVisible && isFirst) {
            swipeLayout.setRefreshing(true);
            onRefresh();
            isFirst = false;
        } else if (isVisible) {
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is inflated and wired once and kept in rootView. On later calls the cached
        // tree is detached from its previous parent first, because a View may have only one parent
        // and adding it again would throw IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.review_wrongset_fragment, null);
            initViews(rootView);
            init();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }


    private void initViews(View view) {
        gridview = (GridView) view.findViewById(R.id.gridview);
        rl_review_main_blank = (RelativeLayout) view.findViewById(R.id.rl_review_main_blank);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        stateLayout = (StateLayout) view.findViewById(R.id.stateLayout);
    }

    private void init() {
        // The account is read once here. getDatas builds its cache key from this account's user
        // id, so the cached response is per user.
        account = AccountUtils.getInstance().getLoginAccount();
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Each cell shows the lesson name, its wrong count and the name's first character. The
        // count's colour is picked by grid position through SubjectManager.
        adapter = new CommonAdapter<ReviewWrongsetSummaryBean>(context, R.layout.review_wrongset_gridview_item) {
            @Override
            public void convert(ViewHolder holder, ReviewWrongsetSummaryBean reviewWrongsetSummaryBean, int position) {
                String name = reviewWrongsetSummaryBean.getLessonName();
                holder.setText(R.id.tv_subject, name);
                // Concatenating with "" turns the int count into text before it is set.
                holder.setText(R.id.tv_count, "" + reviewWrongsetSummaryBean.getNum());
                // substring(0, 1) throws on an empty name, so each lesson name must have at least
                // one character.
                holder.setText(R.id.iv_subject, name.substring(0, 1));
                holder.setTextColor(R.id.tv_count, SubjectManager.getColourListIndex(position));
            }
        };
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports a click event to StatService with count 1 before opening the detail
                // screen.
                StatService.onEvent(getActivity(), "wrong_check", "错题-查看", 1);
                Intent intent = new Intent(context, WrongSetListActivity.class);
                Bundle bundle = new Bundle();
                // Positions map into datas, which is the same list last handed to
                // adapter.replaceAll, so the tapped cell and the extras agree. The lesson id is
                // sent as a string, and the values travel in a nested Bundle under the "bundle"
                // extra.
                bundle.putString("lessonId", datas.get(position).getLessonId() + "");
                bundle.putString("lessonName", datas.get(position).getLessonName());
                bundle.putInt("wrongNum", datas.get(position).getNum());
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    private void getDatas() {
        // Appending the user id keeps one account's cached summary from being shown to another.
        String cacheKey = HttpAPI.getInstance().REVIEW_WRONGSET_MAIN + account.getUserId();
        OkGo.get(HttpAPI.getInstance().getREVIEW_WRONGSET_MAIN())
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .cacheKey(cacheKey)
                .params("isAppLogon", true)
                .execute(new StringHeadCallback() {
                    @Override
                    public void onCacheError(Call call, Exception e) {
                        super.onCacheError(call, e);
                        swipeLayout.setRefreshing(false);
                        stateLayout.showErrorView();
                    }

                    @Override
                    public void onCacheSuccess(String respStr, Call call) {
                        try {
                            swipeLayout.setRefreshing(false);
                            // optInt defaults to 1, so a body without "status" counts as a
                            // failure. In that case nothing but the spinner changes, and the old
                            // grid stays as it was.
                            int code = new JSONObject(respStr).optInt("status", 1);
                            if (code == 0) {
                                ReviewWrongsetMainRespBean bean = GsonUtils.jsonToBean(respStr, ReviewWrongsetMainRespBean.class);
                                if (bean != null) {
                                    if (bean.getStatus() == 0) {
                                        // A non-empty result replaces the grid and hides the blank
                                        // panel. An empty or missing result shows the blank panel
                                        // but leaves the old adapter contents underneath.
                                        if (bean.getResult() != null && bean.getResult().size() > 0) {
                                            if (adapter != null) {
                                                datas = bean.getResult();
                                                rl_review_main_blank.setVisibility(View.GONE);
                                                adapter.replaceAll(datas);
                                            }
                                        } else {
                                            rl_review_main_blank.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    rl_review_main_blank.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(String respStr, Call call, Response response) {
                        try {
                            // The spinner is stopped first so it ends even if parsing below
                            // throws.
                            swipeLayout.setRefreshing(false);
                            int status = new JSONObject(respStr).optInt("status", 1);
                            if (status == 0) {
                                ReviewWrongsetMainRespBean bean = GsonUtils.jsonToBean(respStr, ReviewWrongsetMainRespBean.class);
                                if (bean != null) {
                                    if (bean.getStatus() == 0) {
                                        // For example, a result of three lessons hides
                                        // rl_review_main_blank and shows three cells, while a
                                        // result of zero shows the blank panel instead.
                                        if (bean.getResult() != null && bean.getResult().size() > 0) {
                                            if (adapter != null) {
                                                datas = bean.getResult();
                                                rl_review_main_blank.setVisibility(View.GONE);
                                                adapter.replaceAll(datas);
                                            }
                                        } else {
                                            rl_review_main_blank.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    rl_review_main_blank.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or JSON error on a network response switches the state
                            // layout to its error view.
                            stateLayout.showErrorView();
                        }
                    }
                });

    }


    @Override
    public void onRefresh() {
        getDatas();
    }
}
