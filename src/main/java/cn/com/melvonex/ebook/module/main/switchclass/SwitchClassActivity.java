/*
 * Shows the classrooms reported by the school server recorded for the account's Wi-Fi, and
 * switches classroom when a row's image is tapped. init reads the logged-in account for the
 * current classroom id and the stored Wi-Fi record, attaches an adapter over an empty list, then
 * calls getClassList. That method either shows the failure panel at once or fetches the list with
 * OkGo and swaps it into the adapter. A tap logs in to the tapped entry's server URL through
 * LoginCore and closes the screen on success. The button opens InputIpActivity for entering an IP
 * by hand.
 */
package cn.com.melvonex.ebook.module.main.switchclass;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.SwitchClassBean;
import cn.com.melvonex.ebook.bean.SwitchClassListBean;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.BaseQuickAdapter;
import cn.com.melvonex.ebook.common.recycleviewbasehelper.listener.OnItemChildClickListener;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.db.TWifiIpInfo;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.util.LoginCore;
import cn.com.melvonex.ebook.module.main.util.LoginInterface;

import com.baidu.mobstat.StatService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class SwitchClassActivity extends BaseActivity {
    private FrameLayout app_common_back;
    private TextView choose_class_title;
    private RecyclerView choose_class_list;
    /**
     * Must stay the same list the adapter holds, because the tap handler reads entries from this
     * field by adapter position.
     */
    private ArrayList<SwitchClassBean> classList;
    private Account account;
    private ClassListAdapter classListAdapter;
    /**
     * Starts empty, so with no logged-in account the adapter highlights no row.
     */
    private String classromId = "";
    private RelativeLayout switch_class_nodata_layout;
    private TextView switch_class_text;
    private Button btn_input_ip;
    /**
     * Stays null when no account is logged in or no record matches. getClassList treats that as a
     * failure without any network call.
     */
    private TWifiIpInfo tWifiIpInfo;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.switch_class_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        choose_class_title = (TextView) findViewById(R.id.choose_class_title);
        choose_class_list = (RecyclerView) findViewById(R.id.choose_class_list);
        switch_class_nodata_layout = (RelativeLayout) findViewById(R.id.switch_class_nodata_layout);
        switch_class_text = (TextView) findViewById(R.id.switch_class_text);
        btn_input_ip = (Button) findViewById(R.id.btn_input_ip);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        btn_input_ip.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        classList = new ArrayList<>();
        account = AccountUtils.getInstance().getLoginAccount();
        if (account != null) {
            classromId = account.getClassromId();
            // The record is looked up by both the account's Wi-Fi name and its username.
            tWifiIpInfo = itWifiIpInfoService.findWifiIpInfoByWifiName(account.getWifiName(), account.getJ_username());
        }
        // A horizontal layout, so classrooms scroll sideways.
        choose_class_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        classListAdapter = new ClassListAdapter(R.layout.switchclass_gridview_item, classList, classromId);
        choose_class_list.setAdapter(classListAdapter);
        // Fires for the child view the adapter registers with addOnClickListener, which is the row
        // image, not the whole row.
        choose_class_list.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                showSubitDialog("正在切换教室中");
                // A new LoginCore is built on every tap with the field account's credentials. The
                // callback's own account parameter shadows that field and is not used.
                LoginCore loginCore = new LoginCore(account.getJ_username(), account.getJ_password(), false, new LoginInterface() {
                    @Override
                    public void loginSuccess(Account account) {
                        hideSubitDialog();
                        Toast.makeText(SwitchClassActivity.this, "切换教室成功", Toast.LENGTH_SHORT).show();
                        // On success the screen simply closes. Unlike InputIpActivity, it writes
                        // no history and starts no activity.
                        finish();
                    }

                    @Override
                    public void loginFail() {
                        hideSubitDialog();
                        Toast.makeText(SwitchClassActivity.this, "切换教室失败", Toast.LENGTH_SHORT).show();
                    }
                });
                // The entry's server URL is passed to loginByIp as given, without the ENV prefix
                // and suffix that InputIpActivity adds.
                loginCore.loginByIp(classList.get(position).getServerUrl());
            }
        });
        getClassList();
    }


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_common_back:
                    finish();
                    break;
                case R.id.btn_input_ip:
                    startActivity(new Intent(SwitchClassActivity.this, InputIpActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume is paired with the StatService.onPause call in onPause.
        StatService.onResume(this);
    }

    /**
     * 获取教室列表
     */
    private void getClassList() {
        // A missing record or an empty school URL leaves no host to call, so the "no data" panel
        // shows the failure text immediately.
        if (tWifiIpInfo == null || TextUtils.isEmpty(tWifiIpInfo.getSchool_url())) {//如果数据库中无存储
            Toast.makeText(SwitchClassActivity.this, "获取教室列表失败", Toast.LENGTH_SHORT).show();
            choose_class_list.setVisibility(View.GONE);
            switch_class_nodata_layout.setVisibility(View.VISIBLE);
            switch_class_text.setText("获取教室列表失败");
        } else {
            // The request URL is the stored school URL followed by the class-list path from
            // HttpAPI.
            OkGo.get(tWifiIpInfo.getSchool_url() + HttpAPI.getInstance().getSWITCH_CLASS_LIST())
                    .execute(new JsonCallback<SwitchClassListBean>(SwitchClassListBean.class) {
                        @Override
                        public void onBefore(BaseRequest request) {
                            // The stored school token is attached as a "token" header only while
                            // an account is logged in. Otherwise the request goes out without it.
                            if (AccountUtils.getInstance().isLogin()) {
                                request.headers("token", tWifiIpInfo.getSchool_token());
                            }
                            showSubitDialog("加载中...");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Calls the base callback's handling first, then hides the list and
                            // the progress dialog and shows the failure panel.
                            super.onError(call, response, e);
                            choose_class_list.setVisibility(View.GONE);
                            Toast.makeText(SwitchClassActivity.this, "获取教室列表失败", Toast.LENGTH_SHORT).show();
                            hideSubitDialog();
                            switch_class_nodata_layout.setVisibility(View.VISIBLE);
                            switch_class_text.setText("获取教室列表失败");
                        }

                        @Override
                        public void onSuccess(SwitchClassListBean switchClassListBean, Call call, Response response) {
                            hideSubitDialog();
                            // A null list counts as zero. For example, three classrooms give the
                            // title "请选择上课教室(3)", and a null list gives "(0)".
                            choose_class_title.setText("请选择上课教室(" + (switchClassListBean.getClassromList() == null ? 0 : switchClassListBean.getClassromList().size()) + ")");
                            if (switchClassListBean.getClassromList() != null && switchClassListBean.getClassromList().size() > 0) {
                                switch_class_nodata_layout.setVisibility(View.GONE);
                                choose_class_list.setVisibility(View.VISIBLE);
                                // Reassigning the field before setNewData keeps the tap handler's
                                // classList.get(position) indexing the same list the adapter now
                                // shows.
                                classList = switchClassListBean.getClassromList();
                                classListAdapter.setNewData(classList);
                            } else {
                                choose_class_list.setVisibility(View.GONE);
                                switch_class_nodata_layout.setVisibility(View.VISIBLE);
                                // An empty or null list shows "暂无数据" instead of the failure text,
                                // which separates "no classrooms" from "request failed".
                                switch_class_text.setText("暂无数据");
                            }
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, so the statistics library sees a matching pause for each resume.
        StatService.onPause(this);
    }


}
