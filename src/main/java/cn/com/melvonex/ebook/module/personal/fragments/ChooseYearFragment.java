/*
 * Shows the logged-in user's school years as a single-choice list and lets the user switch the
 * active one. initData loads the list through OkGo and checks the entry the server flags as
 * selected. It mirrors that entry into the stored Account and the host activity's year title, then
 * initAdapter binds the shared list to a new adapter. Tapping a row moves the check mark and
 * selectedItem. The submit button posts that item's classId through commitData, which saves the
 * choice when the server accepts it and calls initData again when the server refuses or the
 * request fails.
 */
package cn.com.melvonex.ebook.module.personal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.CommitYearResult;
import cn.com.melvonex.ebook.bean.SchoolYearListBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemClickListener;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.personal.PersonalActivity;
import cn.com.melvonex.ebook.module.personal.adapt.SchoolYearAdapter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ChooseYearFragment extends BaseFragment {
    /**
     * Backing list for every adapter this fragment creates. It is cleared and refilled in place,
     * so the row click listener, which reads it by position, stays valid across reloads.
     */
    private List<SchoolYearListBean.ResultBean> schoolYearBeanList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SchoolYearAdapter schoolYearAdapter;
    /**
     * Set by a row tap or by the server's selected flag, and null until one of those happens. The
     * submit button refuses to commit while it is null.
     */
    private SchoolYearListBean.ResultBean selectedItem = null;
    private Button btn_submit;
    /**
     * Kept from onAttach and cast to PersonalActivity further down, so this fragment must be
     * hosted by that activity or the cast throws.
     */
    private Context context;
    /**
     * Read in initData, then changed and saved again after a load or an accepted commit.
     */
    private Account account;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout parameters are applied to the root.
        View view = inflater.inflate(R.layout.personal_choose_year_fragment, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem != null) {
                    commitData();
                } else {
                    Toast.makeText(context, "请先选择学年", Toast.LENGTH_LONG).show();
                }

            }
        });
        // The load starts only after recyclerView is bound, because initAdapter uses it.
        initData();
    }

    public void initData() {
        // Needs a logged-in account, since its user id is read on the next line.
        account = AccountUtils.getInstance().getLoginAccount();
        // Adding the user id to the cache key gives each user a separate cached list.
        String cacheKey = HttpAPI.getInstance().LIST_SCHOOL_YEAR + account.getUserId();
        GetRequest request = OkGo.get(HttpAPI.getInstance().getLIST_SCHOOL_YEAR()).tag("ChooseYearFragment")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).cacheKey(cacheKey);
        request.execute(new StringHeadCallback() {

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Toast.makeText(context, "数据加载失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String json, Call call, Response response) {
                Log.v("initData", "onSuccess json = " + json);
                SchoolYearListBean schoolYearListBean = GsonUtils.jsonToBean(json, SchoolYearListBean.class);
                // Only status 0 is accepted. An unparsable reply (null) or any other status shows
                // the no-data toast and leaves the current list untouched.
                if (schoolYearListBean != null && schoolYearListBean.getStatus() == 0) {
                    // Refilled in place rather than replaced, which keeps the reference the click
                    // listener holds.
                    schoolYearBeanList.clear();
                    schoolYearBeanList.addAll(schoolYearListBean.getResult());
                    for (int i = 0; i < schoolYearBeanList.size(); i++) {
                        // The server's selected flag of 1 becomes the check mark the adapter
                        // shows.
                        schoolYearBeanList.get(i).setChecked(schoolYearBeanList.get(i).getSelected() == 1);
                        if (schoolYearBeanList.get(i).getSelected() == 1) {
                            // If several entries carry the flag, each one overwrites the last, so
                            // the last flagged entry wins. The name is begin year, a dash, end
                            // year and the school-year suffix: begin B and end E give "B-E" plus
                            // the suffix.
                            selectedItem = schoolYearBeanList.get(i);
                            ((PersonalActivity) context).setYearName(selectedItem.getBeginYear() + "-" + selectedItem.getEndYear() + "学年");
                            account.setClassId(String.valueOf(selectedItem.getClassId()));
                            account.setSelectedYearName(selectedItem.getBeginYear() + "-" + selectedItem.getEndYear() + "学年");
                            // Saves the account so its classId and year name match what the server
                            // reports as selected.
                            AccountUtils.getInstance().saveAccount(account);
                        }
                    }
                    initAdapter();
                }else {
                    Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initAdapter() {
        // Each bind sets a new layout manager, replacing the previous one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Read before setAdapter below, so it is true only on the first bind; this stops the touch
        // listener being added again on every reload.
        boolean firstLoad = recyclerView.getAdapter() == null;
        schoolYearAdapter = new SchoolYearAdapter(schoolYearBeanList);
        // The listener uses the schoolYearAdapter field rather than this local adapter, so after a
        // reload it refreshes whichever adapter is current.
        if (firstLoad) recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedItem = schoolYearBeanList.get(position);
                // Every row is cleared first, so the tapped row ends up the only checked one.
                for (int i = 0; i < schoolYearBeanList.size(); i++) {
                    schoolYearBeanList.get(i).setChecked(false);
                }
                // The loop above has just unchecked this row, so this branch always checks it.
                boolean isChecked = selectedItem.isChecked();
                if (!isChecked) {
                    selectedItem.setChecked(true);
                }
                // A full refresh is used because both the previously checked row and the new one
                // changed.
                schoolYearAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(schoolYearAdapter);
        schoolYearAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * 提交修改的学年
     */
    private void commitData() {

        // selectedItem is non-null here, because the submit button calls this only when it is set.
        if (!NetUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        } else {
            String key = HttpAPI.getInstance().getUSER_SETTING_SAVE() + account.getUserId();
            // Only the selected classId is sent, under a per-user cache key built the same way as
            // in initData.
            PostRequest request = OkGo.post(HttpAPI.getInstance().getUSER_SETTING_SAVE())
                    .tag("ChooseYearFragment").cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).cacheKey(key)
                    .params("classId", selectedItem.getClassId());
            request.execute(new StringHeadCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    Log.v("ChooseYearFragment", "onSuccess: " + s);

                    CommitYearResult commitYearResult = GsonUtils.jsonToBean(s, CommitYearResult.class);
                    // A reply that does not parse changes nothing and shows no message.
                    if (commitYearResult != null) {
                        if (commitYearResult.getStatus() == 0) {
                            Toast.makeText(context, "已切换到" + selectedItem.getBeginYear() + "-" + selectedItem.getEndYear() + "学年", Toast.LENGTH_LONG).show();
                            CommitYearResult.ResultBean commitYearResultBean = commitYearResult.getResult();

                            // The account and the activity title change only after the server
                            // accepts, using the same year-name format as initData.
                            account.setClassId(String.valueOf(selectedItem.getClassId()));
                            account.setSelectedYearName(selectedItem.getBeginYear() + "-" + selectedItem.getEndYear() + "学年");
                            ((PersonalActivity) context).setYearName(selectedItem.getBeginYear() + "-" + selectedItem.getEndYear() + "学年");
                            // isCurrentSchoolYear is copied only when the reply carries a result
                            // object.
                            if (commitYearResultBean != null) {
                                account.setIsCurrentSchoolYear(commitYearResultBean.getIsCurrentSchoolYear());
                            }
                            AccountUtils.getInstance().saveAccount(account);

                        } else {
                            // On refusal the server's message is shown and the list is reloaded,
                            // which re-marks the entry the server still holds as selected.
                            Toast.makeText(context, commitYearResult.getMsg(), Toast.LENGTH_LONG).show();
                            initData();
                        }
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // A failed request also reloads the list, so the tapped but unsaved row loses
                    // its check mark.
                    initData();
                }
            });
        }
    }
}
