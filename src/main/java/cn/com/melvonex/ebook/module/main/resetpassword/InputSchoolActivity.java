/*
 * Lets the user choose a school before a password reset, then opens InputPhoneActivity with that
 * school's server URL. The starting school is read from saved preferences as JSON under
 * ENV.SP_LOGIN_SCHOOL. A bean returned by SelectSchoolActivity replaces it. When the phone step
 * returns result 200, this screen finishes too.
 */
package cn.com.melvonex.ebook.module.main.resetpassword;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.SwitchSchoolItemBean;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.main.SelectSchoolActivity;

/**
 * 重置密码：选择学校界面
 */
public class InputSchoolActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout app_common_back;
    private TextView app_common_title;

    private RelativeLayout select_school_rl;
    private TextView select_school_tv;
    private Button btn_submit;

    /**
     * Stays null until a school is loaded from preferences or returned by the selection screen;
     * submit refuses to continue while it is null.
     */
    private SwitchSchoolItemBean schoolItemBean;//选择的学校

    /**
     * These request codes are passed to startActivityForResult, but onActivityResult checks only
     * resultCode.
     */
    private final int SENDCODE = 1001;//选择学校请求
    private final int SENDPHONECODE = 1002;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.resetpassword_selectschool_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        select_school_rl = (RelativeLayout) findViewById(R.id.select_school_rl);
        select_school_tv = (TextView) findViewById(R.id.select_school_tv);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        select_school_rl.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void init() {

        // Defaults to an empty string when nothing is saved; the null check below leaves the label
        // and button unchanged when no bean results.
        String schoolJson = PreferencesUtils.getPreference(AppApplication.appApplication,
                PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_SCHOOL, "");
        schoolItemBean = GsonUtils.jsonToBean(schoolJson, SwitchSchoolItemBean.class);

        if (null != schoolItemBean) {
            select_school_tv.setText(schoolItemBean.getSchoolName());
            isNeedChangeSubmitButtonColor();
        }

        app_common_title.setText("重置密码");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.btn_submit:

                // Both a bean and a non-empty label are required before moving on.
                if (null == schoolItemBean || TextUtils.isEmpty(select_school_tv.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请选择学校", Toast.LENGTH_SHORT).show();
                } else {
                    // A school without a server URL is stopped here, because InputPhoneActivity
                    // prefixes that URL to every request.
                    if (!TextUtils.isEmpty(schoolItemBean.getServerUrl())) {
                        Intent intent = new Intent(this, InputPhoneActivity.class);
                        intent.putExtra("serverUrl", schoolItemBean.getServerUrl());
                        startActivityForResult(intent, SENDPHONECODE);
                    } else {
                        Toast.makeText(getApplicationContext(), "学校服务器获取失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.select_school_rl:
                startActivityForResult(new Intent(this, SelectSchoolActivity.class), SENDCODE);
                break;
            default:
                break;
        }
    }

    /**
     * 检查控件点击状态
     * 如果为true则修改为高亮颜色
     */
    private void isNeedChangeSubmitButtonColor() {
        // Only switches to the highlighted style; nothing in this class switches the button back
        // to the normal style.
        if (null != schoolItemBean && !TextUtils.isEmpty(select_school_tv.getText().toString())) {
            btn_submit.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_activated);
            btn_submit.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 101 is read as a school bean under "schoolbean", which replaces the current
        // choice. Result 200 comes from InputPhoneActivity after a successful check, and finishing
        // here keeps back from returning to this screen.
        if (resultCode == 101) {
            schoolItemBean = (SwitchSchoolItemBean) data.getSerializableExtra("schoolbean");
            select_school_tv.setText(schoolItemBean.getSchoolName());
            isNeedChangeSubmitButtonColor();
        } else if (resultCode == 200) {
            finish();
        }
    }
}
