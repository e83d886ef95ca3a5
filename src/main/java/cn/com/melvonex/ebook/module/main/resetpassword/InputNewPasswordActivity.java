/*
 * Collects a new password twice and posts it to the password-update endpoint through OkGo. The
 * request also carries the server address, phone number and verification code that init read from
 * intent extras. Text watchers keep isPwdOk and isPwdAgainOk in line with whether each field is
 * non-empty, and the submit handler needs both. It then checks length, equality and allowed
 * characters before calling updatePassword. The response swaps the form for a success or failure
 * panel and sets resetSuccess or resetFail, after which onBackPressed ignores the back key, so the
 * user leaves through the panel's buttons. Focus listeners recolour each field's underline, and
 * the eye icons switch each field between masked and plain text.
 */
package cn.com.melvonex.ebook.module.main.resetpassword;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.main.LoginActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Description: 重置密码页面
 */
public class InputNewPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 标题栏内容初始化
     */
    private RelativeLayout head_layout;
    private FrameLayout app_common_back;
    private TextView app_common_title;
    /**
     * 重置密码
     * 输入密码
     * 再次输入密码
     * 完成按钮
     */
    private EditText et_pwd, et_pwd_again;
    private Button btn_submit;
    private View divider_pwd, divider_pwd_again;
    /**
     * Written only by isNeedChangeSubmitButtonColor after each edit, so they record whether each
     * field was non-empty at its last change. They start false, which means submit does nothing
     * until both fields have been typed in.
     */
    private boolean isPwdOk = false, isPwdAgainOk = false;
    
	private String phoneNumber;
	private String verifyCode;
	/**
	 * These three are set in init from intent extras and read only when updatePassword builds the
	 * request.
	 */
	private String serverUrl;

    /**
     * 重置密码成功
     */
    private LinearLayout ll_reset_success;
    private TextView tv_backtologin;

    /**
     * 重置密码失败
     */
    private LinearLayout ll_reset_fail;
    private TextView tv_tryagain;
    private TextView tv_cancel;
    /**
     * Set from the request callbacks; once either is true, onBackPressed swallows the back key.
     */
    private boolean resetSuccess = false;
    private boolean resetFail = false;

	/**
	 * 重置密码界面
	 */
	private LinearLayout ll_inputpassword;
    /**
     * Toggled by the eye icons; they start false, so the first tap switches the field to plain
     * text.
     */
    private boolean et_newPassword_visible = false;
    private boolean et_newPasswordAgain_visible = false;
    private ImageView iv_newPassword_view, iv_newPasswordAgain_view;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.resetpassword_inputnewpassword_activity);
    }

    @Override
    protected void findViewById() {
        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        divider_pwd = findViewById(R.id.divider_pwd);
        divider_pwd_again = findViewById(R.id.divider_pwd_again);
        
        ll_reset_success = (LinearLayout) findViewById(R.id.ll_reset_success);
        tv_backtologin = (TextView) findViewById(R.id.tv_backtologin);

        ll_reset_fail = (LinearLayout) findViewById(R.id.ll_reset_fail);
        tv_tryagain = (TextView) findViewById(R.id.tv_tryagain);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

		ll_inputpassword = (LinearLayout) findViewById(R.id.ll_inputpassword);
        iv_newPassword_view = (ImageView) findViewById(R.id.iv_newPassword_view);
        iv_newPasswordAgain_view = (ImageView) findViewById(R.id.iv_newPasswordAgain_view);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        tv_backtologin.setOnClickListener(this);
        tv_tryagain.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes both flags and the button style from the current text of both fields,
                // not just this one.
                isNeedChangeSubmitButtonColor();
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the first field highlights its underline and darkens the second
                    // one. Losing focus only darkens its own underline, because the other field's
                    // listener sets its own highlight.
                    divider_pwd.setBackgroundColor(Color.parseColor("#3EB296"));
                    divider_pwd_again.setBackgroundColor(Color.parseColor("#222222"));
                } else {
                    divider_pwd.setBackgroundColor(Color.parseColor("#222222"));
                }
            }
        });

        et_pwd_again.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNeedChangeSubmitButtonColor();
            }
        });
        et_pwd_again.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    divider_pwd.setBackgroundColor(Color.parseColor("#222222"));
                    divider_pwd_again.setBackgroundColor(Color.parseColor("#3EB296"));
                } else {
                    divider_pwd_again.setBackgroundColor(Color.parseColor("#222222"));
                }
            }
        });
        btn_submit.setOnClickListener(this);

        iv_newPassword_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_newPassword_visible = !et_newPassword_visible;
                if (et_newPassword_visible) {// 如果选中，显示密码
                    iv_newPassword_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewon);
                    // HideReturnsTransformationMethod shows the characters in plain text, while
                    // PasswordTransformationMethod masks them.
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else { // 否则隐藏密码
                    iv_newPassword_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewoff);
                    et_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of any existing text.
                if (!TextUtils.isEmpty(et_pwd.getText().toString())) {
                    et_pwd.setSelection(et_pwd.getText().toString().length());
                }
            }
        });

        iv_newPasswordAgain_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_newPasswordAgain_visible = !et_newPasswordAgain_visible;
                if (et_newPasswordAgain_visible) {// 如果选中，显示密码
                    iv_newPasswordAgain_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewon);
                    et_pwd_again.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else { // 否则隐藏密码
                    iv_newPasswordAgain_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewoff);
                    et_pwd_again.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                if (!TextUtils.isEmpty(et_pwd_again.getText().toString())) {
                    et_pwd_again.setSelection(et_pwd_again.getText().toString().length());
                }
            }
        });

    }

    @Override
    protected void init() {
        app_common_title.setText("重置密码");
        serverUrl = getIntent().getStringExtra("serverUrl");
        // The extra key is spelled "phoneNumer" here, and the sending screen must use the same
        // key.
        phoneNumber = getIntent().getStringExtra("phoneNumer");
        verifyCode = getIntent().getStringExtra("verifyCode");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.btn_submit:
                // Checks run in order: length of at least 6 for both fields, then equality, then
                // letters and digits only. For example, "abc12" twice gives the length toast,
                // "abc123" and "abc124" give the mismatch toast, and "abc_12" twice gives the
                // character toast.
                if (isPwdOk && isPwdAgainOk) {
                    if (et_pwd.getText().toString().length() >= 6 && et_pwd_again.getText().toString().length() >= 6) {
                        if (!et_pwd.getText().toString().equals(et_pwd_again.getText().toString())) {
                            Toast.makeText(this, "两次输入的密码不一致，请修改", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!isOnlyNumberLetter(et_pwd.getText().toString())) {
                                Toast.makeText(this, "密码只能包含数字和字母,请修改", Toast.LENGTH_SHORT).show();
                            } else {
                                //提交更新密码
                            	updatePassword();
                            }
                        }
                    } else {
                        Toast.makeText(this, "密码长度应该不少于6位,请修改", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_backtologin:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_tryagain:
                // Try again starts over at InputSchoolActivity instead of going back to this form.
                Intent inputPhoneIntent = new Intent(this, InputSchoolActivity.class);
                startActivity(inputPhoneIntent);
                finish();
                break;
            case R.id.tv_cancel:
                Intent it = new Intent(this, LoginActivity.class);
                startActivity(it);
                finish();
                break;
        }
    }

    private void isNeedChangeSubmitButtonColor() {
        // Only emptiness is tested, so a space counts as input; length and character rules are
        // checked later in onClick.
        if (!TextUtils.isEmpty(et_pwd.getText().toString())) {
            isPwdOk = true;
        } else {
            isPwdOk = false;
        }
        if (!TextUtils.isEmpty(et_pwd_again.getText().toString())) {
            isPwdAgainOk = true;
        } else {
            isPwdAgainOk = false;
        }
        if (isPwdOk && isPwdAgainOk) {
            // Activated style when both fields hold text, dimmed style otherwise; the click
            // listener stays attached either way.
            btn_submit.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_activated);
            btn_submit.setTextColor(Color.parseColor("#ffffff"));
        } else {
            btn_submit.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_normal);
            btn_submit.setTextColor(Color.parseColor("#33ffffff"));
        }
    }

    private boolean isOnlyNumberLetter(String str) {
        // Anchored pattern with one or more ASCII letters or digits, so an empty string or any
        // other character fails matches().
        String letter_number_regexp = "^[A-Za-z0-9]+$";
        Pattern pat = Pattern.compile(letter_number_regexp);
        Matcher match = pat.matcher(str);
        return match.matches();
    }
    
	/**
	 * 提交输入的新密码
	 * 要判断网络
	 */
	private void updatePassword() {
		/**
		 * 判断网络是否可用
		 */
		if (!NetUtils.isNetworkAvailable(InputNewPasswordActivity.this)) {
			// Without a network connection the request is never sent and the form stays as it is.
			Toast.makeText(InputNewPasswordActivity.this, "网络不可用，请检查网络设置",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The endpoint path from HttpAPI is appended to the serverUrl received from the previous
		// screen; both password fields are sent so the server gets the confirmation too.
		OkGo.post(serverUrl + HttpAPI.getInstance().getUSER_UPDATE_PASSWORD())
				.params("mobileNo", phoneNumber)
				.params("code", verifyCode)
				.params("password", et_pwd.getText().toString())
				.params("confirmPassword", et_pwd_again.getText().toString())
				.execute(new StringHeadCallback() {
					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						// A loading dialog is shown before sending; both onError and onSuccess
						// hide it.
						showSubitDialog("");
					}
					@Override
					public void onError(Call call, Response response, Exception e) {
						hideSubitDialog();// 隐藏提交数据加载动画
						e.printStackTrace();

						// A transport error shows the failure panel: the header and form are
						// hidden, the title is blanked, and resetFail turns on the back-key block.
						head_layout.setVisibility(View.GONE);
						ll_inputpassword.setVisibility(View.GONE);
						ll_reset_fail.setVisibility(View.VISIBLE);
						app_common_title.setText("");
						resetFail = true;
					}

					@Override
					public void onSuccess(String s, Call call, Response response) {
						hideSubitDialog();// 隐藏提交数据加载动画
						try {
							JSONObject objectJson = new JSONObject(s);
							// Status 0 shows the success panel and any other status shows the
							// failure panel. If the body is not JSON or has no "status", the
							// exception is only printed, so the form stays visible and neither
							// flag is set.
							int status = objectJson.getInt("status");
							if (status == 0) {
								head_layout.setVisibility(View.GONE);
								ll_inputpassword.setVisibility(View.GONE);
								ll_reset_success.setVisibility(View.VISIBLE);
								app_common_title.setText("");
								resetSuccess = true;
							} else {
								head_layout.setVisibility(View.GONE);
								ll_inputpassword.setVisibility(View.GONE);
								ll_reset_fail.setVisibility(View.VISIBLE);
								app_common_title.setText("");
								resetFail = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

    @Override
    public void onBackPressed() {
        // While a result panel is shown, back does nothing, so the user must pick back to login,
        // try again or cancel.
        if (resetSuccess || resetFail) {
            // 显示结果页面时屏蔽返回键
        } else {
            super.onBackPressed();
        }

    }
    
}
