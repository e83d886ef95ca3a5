/*
 * Lets the user switch classroom by typing a server IP, checking it and building a login URL of
 * ENV.httpHead, the IP and ENV.classPath for LoginCore.loginByIp. On login success it saves the IP
 * with the returned classroom name into the history store and opens MainActivity. On failure it
 * only shows a toast. Previously used IPs are listed beneath the input, and tapping one copies it
 * into the edit box. The edit box is shared state: it is read at submit time and again when the
 * login callback fires.
 */
package cn.com.melvonex.ebook.module.main.switchclass;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.RegexpUtils;
import cn.com.melvonex.ebook.common.util.SoftInputUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.THistoryIP;
import cn.com.melvonex.ebook.db.service.impl.HistoryIPListService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.MainActivity;
import cn.com.melvonex.ebook.module.main.util.LoginCore;
import cn.com.melvonex.ebook.module.main.util.LoginInterface;

import java.util.ArrayList;
import java.util.Date;

public class InputIpActivity extends BaseActivity {

    private EditText inputip_edit;
    /**
     * A prompt shown when the typed text is not accepted as an IP. Its button clears the input
     * before closing.
     */
    private Dialog resultDialog;
    private Button submit_btn;
    private FrameLayout app_common_back;
    private LoginCore loginCore;
    private HistoryIPListService historyIPListService;
    private RelativeLayout history_ip_ly;
    private TextView clear_tv;
    private ListView ips_lv;
    /**
     * The history rows loaded once in initHistoryIP. The item-click handler indexes into this list
     * by row position.
     */
    private ArrayList<THistoryIP> ips;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.main_inputip_login);
    }

    @Override
    protected void findViewById() {
        history_ip_ly = (RelativeLayout) findViewById(R.id.history_ip_ly);
        clear_tv = (TextView) findViewById(R.id.clear_tv);
        ips_lv = (ListView) findViewById(R.id.ips_lv);

        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        inputip_edit = (EditText) findViewById(R.id.inputip_edit);
        submit_btn = (Button) findViewById(R.id.submit_btn);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        submit_btn.setOnClickListener(listener);
        clear_tv.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        Account account = AccountUtils.getInstance().getLoginAccount();
        resultDialog = new Dialog(this, R.style.dialog);
        View view_custom = getLayoutInflater().inflate(R.layout.main_inputip_login_result_dialog, null);
        // Because the dialog is cancelable, back or an outside tap also closes it, but that path
        // leaves the typed text in place.
        resultDialog.setCancelable(true);
        resultDialog.setContentView(view_custom);
        Button dialog_know = (Button) view_custom.findViewById(R.id.dialog_know);
        dialog_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputip_edit.setText("");
                resultDialog.dismiss();
            }
        });
        // Built once and reused for every submit, with the credentials of the account that was
        // logged in when init ran.
        loginCore = new LoginCore(account.getJ_username(), account.getJ_password(), false, new LoginInterface() {
            @Override
            public void loginSuccess(Account account) {
                hideSubitDialog();
                THistoryIP bean = new THistoryIP();
                // The IP is read from the edit box when the callback fires, not captured at
                // submit. The history entry therefore holds whatever the box contains at that
                // moment.
                bean.setIp(inputip_edit.getText().toString());
                bean.setClassname(account.getClassrom());
                bean.setRecord_time(new Date());
                // historyIPListService is assigned by initHistoryIP, which init calls right after
                // this callback is built and before any login can start.
                historyIPListService.addOrUpdateHistoryIP(bean);
                Toast.makeText(getApplicationContext(), "切换教室成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(InputIpActivity.this, MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void loginFail() {
                hideSubitDialog();
                Toast.makeText(getApplicationContext(), "切换教室失败", Toast.LENGTH_SHORT).show();
            }
        });
        initHistoryIP();
    }

    NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.app_common_back:
                    SoftInputUtils.closedSoftInput(InputIpActivity.this);
                    finish();
                    break;
                case R.id.submit_btn:
                    switchClass();
                    break;
                case R.id.clear_tv:
                    // This empties the stored records and hides the panel. The adapter and ips
                    // keep their rows until the activity is rebuilt.
                    historyIPListService.clearHistoryIPRecords();
                    history_ip_ly.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * 初始化历史IP地址和班级名称
     */
    private void initHistoryIP() {
        historyIPListService = HistoryIPListService.getService(getApplicationContext());
        ips = historyIPListService.getHistoryIPList();

        // With a null or empty history, the panel's visibility is not changed here and no adapter
        // is attached.
        if (ips != null && ips.size() > 0) {
            history_ip_ly.setVisibility(View.VISIBLE);
            CommonAdapter<THistoryIP> adapter = new CommonAdapter<THistoryIP>(InputIpActivity.this, R.layout.mian_input_historyip_item) {
                @Override
                public void convert(ViewHolder holder, THistoryIP historyIPBean, int position) {
                    holder.setText(R.id.tv_ip, historyIPBean.getIp());
                    holder.setText(R.id.tv_class, historyIPBean.getClassname());
                }
            };
            adapter.addAll(ips);
            ips_lv.setAdapter(adapter);
            ips_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This relies on adapter rows being in the same order as ips, which holds
                    // because the adapter was filled from ips by addAll.
                    inputip_edit.setText(ips.get(position).getIp());
                    inputip_edit.setSelection(ips.get(position).getIp().length());
                }
            });
        }
    }


    /**
     * 切换教室
     */
    private void switchClass() {
        // The checks run in order. Empty input gets a toast, text rejected by RegexpUtils.isIP
        // opens resultDialog, and only accepted text starts a login.
        if (TextUtils.isEmpty(inputip_edit.getText().toString())) {
            Toast.makeText(InputIpActivity.this, "请填写ip地址！", Toast.LENGTH_SHORT).show();
        } else {
            if (RegexpUtils.isIP(inputip_edit.getText().toString())) {
                // The address is plain concatenation, so the typed IP sits between the two ENV
                // parts with nothing added or trimmed.
                String login = ENV.httpHead + inputip_edit.getText().toString() + ENV.classPath;
                // The progress dialog is closed by hideSubitDialog in either login callback.
                showSubitDialog("正在切换教室中");
                loginCore.loginByIp(login);
            } else {
                resultDialog.show();
            }
        }
    }
}
