/*
 * Collects a phone number and an SMS verification code for a password reset, sending each request
 * to the server URL passed in through the Intent. Text watchers on both fields call
 * isNeedChangeSubmitButtonColor, which recomputes isPhoneOk and isVerifyCodeOk. Those two flags
 * gate the submit click and decide whether leaving the screen asks for confirmation. The countdown
 * button's confirm callback runs getVerifyCode to request a code. Submit runs checkVerifyCode,
 * which on server status 0 opens InputNewPasswordActivity with the number, code and URL, sets
 * result 200 and finishes.
 */
package cn.com.melvonex.ebook.module.main.resetpassword;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.RegexpUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.personal.CountDownButton;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;

import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class InputPhoneActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout app_common_back;
    private TextView app_common_title;
    private EditText et_number;
    private CountDownButton btn_countdown;
    private EditText et_code;
    private Button btn_submit;
    private View divider_number;
    private View divider_code;
    private AlertDialog giveupDialog;
    /**
     * Base URL read from the "serverUrl" extra in init; every request in this class prefixes it to
     * an HttpAPI endpoint path.
     */
    private String serverUrl;

    /**
     * Written only by isNeedChangeSubmitButtonColor; when both flags are true, submit is live and
     * back shows the give-up dialog.
     */
    private boolean isPhoneOk = false;
    private boolean isVerifyCodeOk = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.resetpassword_inputphone_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        et_number = (EditText) findViewById(R.id.et_number);
        btn_countdown = (CountDownButton) findViewById(R.id.btn_countdown);
        et_code = (EditText) findViewById(R.id.et_code);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        divider_number = findViewById(R.id.divider_number);
        divider_code = findViewById(R.id.divider_code);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-checks the whole text with RegexpUtils.isMobile, so the countdown
                // button is made ready only while the full number matches.
                if (RegexpUtils.isMobile(s.toString())) {
                    btn_countdown.isButtonReady(true);
                } else {
                    btn_countdown.isButtonReady(false);
                }
                // A change to the number can flip isPhoneOk, so the submit state is refreshed here
                // as well as from the code field.
                isNeedChangeSubmitButtonColor();
            }
        });

        et_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus highlights this field's divider and resets the other one; losing
                // focus resets only this one, because the other field's listener handles its own
                // divider.
                if (hasFocus) {
                    divider_number.setBackgroundColor(Color.parseColor("#3EB296"));
                    divider_code.setBackgroundColor(Color.parseColor("#222222"));
                } else {
                    divider_number.setBackgroundColor(Color.parseColor("#222222"));
                }
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code text only affects isVerifyCodeOk, but the shared method recomputes both
                // flags and the button style together.
                isNeedChangeSubmitButtonColor();
            }
        });

        et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    divider_number.setBackgroundColor(Color.parseColor("#222222"));
                    divider_code.setBackgroundColor(Color.parseColor("#3EB296"));
                } else {
                    divider_code.setBackgroundColor(Color.parseColor("#222222"));
                }
            }
        });

        btn_countdown.setButtonClickLister(new CountDownButton.ButtonClickLister() {
            @Override
            public void getConfirm() {
                // Pressing the countdown button is the only path into getVerifyCode.
                getVerifyCode();
            }
        });
    }

    @Override
    protected void init() {
        // Runs after findViewById has populated app_common_title, which is used on the next line.
        serverUrl = getIntent().getStringExtra("serverUrl");
        app_common_title.setText("重置密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                // Matches onBackPressed, so the toolbar back button and the system back key behave
                // the same way.
                if (isPhoneOk && isVerifyCodeOk) {
                    showGiveupDialog();
                } else {
                    finish();
                }
                break;
            case R.id.btn_submit:
                // The button stays clickable when the fields are invalid, so this check is what
                // keeps a request from being sent.
                if (isPhoneOk && isVerifyCodeOk) {
                    checkVerifyCode();
                }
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
        // An empty field fails this test, and so does any text that RegexpUtils.isMobile rejects.
        if (!TextUtils.isEmpty(et_number.getText().toString())
                && RegexpUtils.isMobile(et_number.getText().toString())) {
            isPhoneOk = true;
        } else {
            isPhoneOk = false;
        }

        // Any non-empty code counts as ready; its length and content are left for the server to
        // validate in checkVerifyCode.
        if (!TextUtils.isEmpty(et_code.getText().toString())) {
            isVerifyCodeOk = true;
        } else {
            isVerifyCodeOk = false;
        }

        // The highlighted background with opaque white text marks a submittable form; otherwise
        // the normal background uses translucent text.
        if (isPhoneOk && isVerifyCodeOk) {
            btn_submit.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_activated);
            btn_submit.setTextColor(Color.parseColor("#ffffff"));
        } else {
            btn_submit.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_normal);
            btn_submit.setTextColor(Color.parseColor("#33ffffff"));
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // When offline, the countdown button is stopped and re-enabled right away so the user can
        // retry without waiting.
        if (!NetUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
            if (null != btn_countdown) {
                btn_countdown.stopCountDown();
                btn_countdown.setEnabled(true);
            }
        } else {
            // Posts the mobile number with type "2"; checkVerifyCode sends the same pair plus the
            // code, so the two requests must stay in step.
            OkGo.post(serverUrl + HttpAPI.getInstance().getPersonal_Info_Captcha())
                    .params("mobile", et_number.getText().toString()).params("type", "2")
                    .execute(new StringHeadCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            e.printStackTrace();
                            // Only a ConnectException shows a toast, but every error stops and
                            // re-enables the countdown button.
                            if (e instanceof ConnectException) {
                                Toast.makeText(InputPhoneActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                            }
                            btn_countdown.stopCountDown();
                            btn_countdown.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(String respStr, Call call, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(respStr);
                                // Status 0 means the code was sent and the countdown keeps
                                // running. Any other status shows the server msg, or a fallback if
                                // it is empty, and resets the button. A JSON parse failure or a
                                // missing key is only logged.
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                if (status == 0) {
                                    Toast.makeText(InputPhoneActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(InputPhoneActivity.this
                                            , !TextUtils.isEmpty(msg) ? msg : "获取验证码失败", Toast.LENGTH_SHORT).show();
                                    btn_countdown.stopCountDown();
                                    btn_countdown.setEnabled(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 检查验证码
     */
    private void checkVerifyCode() {

        // No countdown is involved in this step, so going offline just shows a toast.
        if (!NetUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        } else {
            OkGo.post(serverUrl + HttpAPI.getInstance().getPersonal_Info_VALIDATE_CAPTCHA())
                    .params("mobile", et_number.getText().toString()).params("type", "2")
                    .params("code", et_code.getText().toString())
                    .execute(new StringHeadCallback() {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            // The progress dialog shown here is hidden at the start of both
                            // onError and onSuccess.
                            showSubitDialog("");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            hideSubitDialog();
                            Toast.makeText(InputPhoneActivity.this, "验证码校验失败", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onSuccess(String respStr, Call call, Response response) {
                            hideSubitDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(respStr);
                                int status = jsonObject.getInt("status");
                                String msg = jsonObject.getString("msg");
                                if (status == 0) {
                                    // The extra keys must match what InputNewPasswordActivity
                                    // reads. The server URL is forwarded so the next step talks to
                                    // the same school server.
                                    Intent intent = new Intent(InputPhoneActivity.this, InputNewPasswordActivity.class);
                                    intent.putExtra("phoneNumer", et_number.getText().toString());
                                    intent.putExtra("verifyCode", et_code.getText().toString());
                                    intent.putExtra("serverUrl", serverUrl);
                                    startActivity(intent);
                                    // InputSchoolActivity started this screen for a result and
                                    // finishes itself on 200, so both steps leave the back stack
                                    // together.
                                    setResult(200);
                                    finish();
                                } else {
                                    // The server msg is shown exactly as received, with no
                                    // fallback text.
                                    Toast.makeText(InputPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    private void showGiveupDialog() {

        // The dialog is built once and kept in giveupDialog; later calls only show it again,
        // keeping the listeners already attached.
        if (null == giveupDialog) {
            giveupDialog = new AlertDialog.Builder(this, R.style.dialog).create();
            // show() must come before setContentView on the window; otherwise the AlertDialog's
            // own content install when it is first shown would replace the custom layout.
            giveupDialog.show();
            Window window = giveupDialog.getWindow();
            window.setContentView(R.layout.resetpassword_giveup_dialog);
            // Stretches the dialog window to fill the screen in both directions.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
            Button btn_no = (Button) window.findViewById(R.id.btn_no);

            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming abandons the reset by opening LoginActivity, then dismisses the
                    // dialog.
                    Intent intent = new Intent(InputPhoneActivity.this, LoginActivity.class);
                    startActivity(intent);
                    giveupDialog.dismiss();
                }
            });

            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giveupDialog.isShowing()) {
                        giveupDialog.dismiss();
                    }
                }
            });

        } else {
            giveupDialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        // Asks for confirmation only when both fields hold valid input; otherwise the default back
        // handling runs.
        if (isPhoneOk && isVerifyCodeOk) {
            showGiveupDialog();
        } else {
            super.onBackPressed();
        }
    }
}
