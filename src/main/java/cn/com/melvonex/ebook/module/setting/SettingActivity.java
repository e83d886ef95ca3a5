/*
 * Shows a form of four text fields and, when the button is pressed, copies each non-empty field
 * into the static fields of SocketConfig and then closes the screen. A field left blank keeps
 * whatever value SocketConfig already held, so the form only overrides what the user types.
 */
package cn.com.melvonex.ebook.module.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.config.SocketConfig;

public class SettingActivity extends BaseActivity {

    private Button btn_summit;
    private EditText edit_ip;
    private EditText edit_vr_width;
    private EditText edit_rv_height;
    private EditText edit_rv_bitrate;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.main_setting_activity);
    }

    @Override
    protected void findViewById() {
        edit_ip = (EditText)findViewById(R.id.edit_ip);
        edit_vr_width = (EditText)findViewById(R.id.edit_vr_width);
        edit_rv_height = (EditText)findViewById(R.id.edit_rv_height);
        edit_rv_bitrate = (EditText)findViewById(R.id.edit_rv_bitrate);
        btn_summit = (Button)findViewById(R.id.btn_summit);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {
        btn_summit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the IP is trimmed before it is stored; the three numeric fields below are
                // parsed exactly as typed.
                if(!TextUtils.isEmpty(edit_ip.getText().toString())){
                    SocketConfig.ip = edit_ip.getText().toString().trim();
                }
                if(!TextUtils.isEmpty(edit_vr_width.getText().toString())){
                    SocketConfig.rv_width = Integer.parseInt(edit_vr_width.getText().toString());
                }
                if(!TextUtils.isEmpty(edit_rv_height.getText().toString())){
                    SocketConfig.rv_height = Integer.parseInt(edit_rv_height.getText().toString());
                }
                if(!TextUtils.isEmpty(edit_rv_bitrate.getText().toString())){
                    // The bitrate is typed in millions and scaled by 1000*1000 here, so typing 4
                    // stores 4000000.
                    SocketConfig.rv_bitrate = Integer.parseInt(edit_rv_bitrate.getText().toString())*1000*1000;
                }

                // Closes the screen even when every field was blank, in which case SocketConfig is
                // left unchanged.
                finish();
            }
        });

    }
}
