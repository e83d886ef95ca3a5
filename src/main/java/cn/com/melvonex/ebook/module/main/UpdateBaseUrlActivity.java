/*
 * Lets the user type or pick a server address and hands it back to the calling screen. If the
 * "path" extra is set, init copies it into the field. initHistoryIP then loads saved login
 * addresses from the history service, and tapping a row copies that address into the field. The
 * text watcher only restyles the submit button; the real emptiness and format checks happen in
 * onClick. A valid address is trimmed and returned under the "url" extra with result code 102. The
 * clear action wipes the stored history and hides the list section.
 */
package cn.com.melvonex.ebook.module.main;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.StringUtils;
import cn.com.melvonex.ebook.db.THistoryLoginIP;
import cn.com.melvonex.ebook.db.service.IHistoryLoginIPListService;
import cn.com.melvonex.ebook.db.service.ITWifiIpInfoService;
import cn.com.melvonex.ebook.db.service.impl.HistoryLoginIPListService;
import cn.com.melvonex.ebook.db.service.impl.TWifiIpInfoSerive;

import java.util.ArrayList;

/**
 * 手动输入地址
 * 显示历史登入的记录
 */
public class UpdateBaseUrlActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout app_common_back;
    private TextView app_common_title;
    /**
     * The one source of the submitted address; it is filled from the "path" extra, by history row
     * taps, or by typing.
     */
    private EditText inputip_edit;
    private Button btn_submit;
    private ITWifiIpInfoService twifiIpinfoService;

    private RelativeLayout history_ip_ly;
    private ListView ips_lv;
    /**
     * Assigned only in initHistoryIP, before its null check, so it is set once init has run; the
     * clear_tv handler relies on it.
     */
    private IHistoryLoginIPListService iHistoryLoginIPListService;
    /**
     * Backs both the adapter and the item click lookups, so list positions index straight into it;
     * adapter.addAll keeps the same order.
     */
    private ArrayList<THistoryLoginIP> ipArrayList;
    private final int BACKCODE = 102;
    private TextView clear_tv;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_update_url);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        inputip_edit = (EditText) findViewById(R.id.inputip_edit);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        history_ip_ly = (RelativeLayout) findViewById(R.id.history_ip_ly);
        ips_lv = (ListView) findViewById(R.id.ips_lv);
        clear_tv = (TextView) findViewById(R.id.clear_tv);
    }

    @Override
    protected void setListener() {
        btn_submit.setOnClickListener(this);
        app_common_back.setOnClickListener(this);
        clear_tv.setOnClickListener(this);

        inputip_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text counts as non-empty here, so the button looks active even
                // though onClick later trims it before the URL check.
                if (TextUtils.isEmpty(editable.toString())) {
                    btn_submit.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_normal);
                    // ARGB colour: white with low alpha, so the label looks dimmed while the field
                    // is empty.
                    btn_submit.setTextColor(Color.parseColor("#33ffffff"));
                } else {
                    btn_submit.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_activated);
                    btn_submit.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });

    }


    @Override
    protected void init() {
        String path = getIntent().getStringExtra("path");
        // The extra is optional; a null or empty value leaves the field blank.
        if (!TextUtils.isEmpty(path)) {
            inputip_edit.setText(path);
            // Moves the cursor to the end of the prefilled text so the user can keep typing from
            // there.
            inputip_edit.setSelection(path.length());
        }
        app_common_title.setText("输入地址");
        twifiIpinfoService = TWifiIpInfoSerive.getService(getApplicationContext());
        initHistoryIP();
    }

    private void initHistoryIP() {
        iHistoryLoginIPListService = HistoryLoginIPListService.getService(AppApplication.appApplication);
        ipArrayList = iHistoryLoginIPListService.getHistoryLoginIPList();
        // For a null or empty history, visibility is left as the layout sets it and no adapter or
        // click listener is attached.
        if (null != ipArrayList && ipArrayList.size() > 0) {
            history_ip_ly.setVisibility(View.VISIBLE);
            CommonAdapter<THistoryLoginIP> adapter = new CommonAdapter<THistoryLoginIP>(this, R.layout.login_input_historyip_item) {
                @Override
                public void convert(ViewHolder holder, final THistoryLoginIP historyIPbean, int position) {
                    // Each row shows the saved address and its class name.
                    holder.setText(R.id.tv_ip, historyIPbean.getIp());
                    holder.setText(R.id.tv_class, historyIPbean.getClass_name());
                }
            };
            adapter.addAll(ipArrayList);
            ips_lv.setAdapter(adapter);
            ips_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position maps directly into ipArrayList, e.g. tapping the third row
                    // copies ipArrayList.get(2).getIp() and puts the cursor at its end.
                    inputip_edit.setText(ipArrayList.get(position).getIp());
                    inputip_edit.setSelection(ipArrayList.get(position).getIp().length());
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.btn_submit:
                // Empty text does nothing, with no toast. Otherwise the trimmed text must pass
                // StringUtils.isURL; a failure shows an error toast and keeps the screen open.
                if (!TextUtils.isEmpty(inputip_edit.getText().toString())) {
                    if (StringUtils.isURL(inputip_edit.getText().toString().trim())) {
                        Intent intent = new Intent();
                        intent.putExtra("url", inputip_edit.getText().toString().trim());
                        // The caller reads the address from the "url" extra of this result.
                        setResult(102, intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "地址格式错误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.clear_tv:
                // Only the stored records are cleared; ipArrayList and the adapter still hold the
                // old rows, but the whole section is hidden.
                iHistoryLoginIPListService.clearHistoryIPRecords();
                history_ip_ly.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

}
