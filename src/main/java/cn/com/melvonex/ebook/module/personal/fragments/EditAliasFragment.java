/*
 * Binds a mobile number to the logged-in account as its alias after SMS verification. Typing a
 * number that RegexpUtils accepts as a mobile number readies the countdown button, and pressing
 * that button calls getVerifyCode. Submitting runs local checks first. It then posts number and
 * code through checkVerifyCode, and only a status 0 reply leads to changeAlias, which stores the
 * number in the Account and swaps the entry form for the alias display. The account is read once
 * at attach and shared by onHiddenChanged, which picks the panel to show, and by changeAlias.
 */
package cn.com.melvonex.ebook.module.personal.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.RegexpUtils;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.personal.CountDownButton;

import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class EditAliasFragment extends BaseFragment {
    private Context mContext;
    private EditText et_number, et_code;
    private Button btn_submit, btn_changeAlias;
    /**
     * Underlines of the two inputs. The focused input's underline gets the highlight color and the
     * other gets the default dark color.
     */
    private View divider_number, divider_code;
    /**
     * The entry form (ll_noAlias) and the alias display (rl_hasAlias). Each path that changes them
     * shows one and hides the other.
     */
    private LinearLayout ll_noAlias;
    private RelativeLayout rl_hasAlias;
    private TextView tv_alias;
    /**
     * Requests a code through its getConfirm callback. Failure paths stop its timer and enable it
     * again, so a new code can be asked for at once.
     */
    private CountDownButton btn_countdown;
    /**
     * Read in onAttach, before any view exists, and changed in changeAlias after a successful
     * save.
     */
    private Account account;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        account = AccountUtils.getInstance().getLoginAccount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_editalias_fragment, null);
        initViews(view);
        initListerners();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when a transaction shows or hides the fragment, so the first display uses the
        // layout's default visibility. The alias panel appears only when the account has a
        // non-empty mobile number.
        if (!hidden && account != null) {
            if (!TextUtils.isEmpty(account.getMobileNo())) {
                ll_noAlias.setVisibility(View.GONE);
                rl_hasAlias.setVisibility(View.VISIBLE);
                tv_alias.setText("别名:" + account.getMobileNo());
            } else {
                ll_noAlias.setVisibility(View.VISIBLE);
                rl_hasAlias.setVisibility(View.GONE);
            }
        }
    }

    private void initViews(View view) {
        et_number = (EditText) view.findViewById(R.id.et_number);
        et_code = (EditText) view.findViewById(R.id.et_code);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        divider_number = view.findViewById(R.id.divider_number);
        divider_code = view.findViewById(R.id.divider_code);
        ll_noAlias = (LinearLayout) view.findViewById(R.id.ll_noAlias);
        rl_hasAlias = (RelativeLayout) view.findViewById(R.id.rl_hasAlias);
        tv_alias = (TextView) view.findViewById(R.id.tv_alias);
        btn_changeAlias = (Button) view.findViewById(R.id.btn_changeAlias);
        btn_countdown = (CountDownButton) view.findViewById(R.id.btn_countdown);
    }

    private void initListerners() {
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The countdown button is readied only for a number RegexpUtils accepts. The
                // submit color set below checks only that both fields are non-empty.
                if (RegexpUtils.isMobile(s.toString())) {//输入的是手机号
                    btn_countdown.isButtonReady(true);
                } else {
                    btn_countdown.isButtonReady(false);
                }
                isNeedChangeSubmitButtonColor();
            }
        });
        et_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus highlights this divider and resets the other one.
                    divider_number.setBackgroundColor(Color.parseColor("#3EB296"));
                    divider_code.setBackgroundColor(Color.parseColor("#222222"));
                } else {
                    // Losing focus resets only this divider; the other field's listener highlights
                    // its own.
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

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: empty number, invalid number, empty code. The
                // first one that fails shows its toast and stops the submit.
                if (TextUtils.isEmpty(et_number.getText().toString())) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!RegexpUtils.isMobile(et_number.getText().toString())) {
                    Toast.makeText(mContext, "您输入的不是手机号，请修改", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(et_code.getText().toString())) {
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code itself is checked by the server, not here.
                submit();
            }
        });
        btn_countdown.setButtonClickLister(new CountDownButton.ButtonClickLister() {
            @Override
            public void getConfirm() {
                getVerifyCode();
            }
        });

        btn_changeAlias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the entry form. The stored alias stays on the account until a new
                // one is saved.
                rl_hasAlias.setVisibility(View.GONE);
                ll_noAlias.setVisibility(View.VISIBLE);
            }
        });

    }

    private void isNeedChangeSubmitButtonColor() {

        String code = et_code.getText().toString();
        // Only emptiness is checked here, so an invalid number still gets the active look; the
        // submit handler's own checks catch it.
        if (TextUtils.isEmpty(et_number.getText().toString()) ||
                TextUtils.isEmpty(code)) {
            btn_submit.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_normal);
            btn_submit.setTextColor(Color.parseColor("#33ffffff"));
        } else {
            btn_submit.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_activated);
            btn_submit.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void submit() {
        // Submission always goes through server validation first, and changeAlias runs only from
        // its success branch.
        checkVerifyCode();
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        if (!NetUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
            // Stopping the countdown and enabling the button lets the user retry without waiting
            // for the timer.
            if (btn_countdown != null) {
                btn_countdown.stopCountDown();
                btn_countdown.setEnabled(true);
            }
        } else {
            // The same mobile and type "1" params are sent again when the code is checked.
            OkGo.post(HttpAPI.getInstance().getHostUrl() + HttpAPI.getInstance().getPersonal_Info_Captcha())//
                    .params("mobile", et_number.getText().toString())//
                    .params("type", "1")//
                    .execute(new StringHeadCallback() {
                        @Override
                        public void onError(Call request, Response response, Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
                            btn_countdown.stopCountDown();
                            btn_countdown.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(String respStr, Call call, Response response) {
                            //{"status":0,"msg":""}
                            try {
                                JSONObject jsonObject = new JSONObject(respStr);
                                int status = jsonObject.getInt("status");
                                // getString throws if the reply has no msg key. The catch below
                                // swallows the error, so no toast appears and the countdown keeps
                                // running.
                                String msg = jsonObject.getString("msg");
                                // Status 0 means the code was sent, and the timer keeps running.
                                // Status 2 shows the server message or the session-expired text,
                                // also without resetting the timer. Any other status resets the
                                // timer.
                                if (status == 0) {
                                    Toast.makeText(mContext, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                                } else if (status == 2) {
                                    //TODO 需要重新登录
                                    Toast.makeText(mContext, TextUtils.isEmpty(msg) ? "会话已过期，请重新登录" : msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, TextUtils.isEmpty(msg) ? "获取验证码失败" : msg, Toast.LENGTH_SHORT).show();
                                    //重置计时器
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
     * 校验验证码
     */
    private void checkVerifyCode() {
        // No countdown reset is needed here, because this path starts no timer.
        if (!NetUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        } else {
            OkGo.post(HttpAPI.getInstance().getHostUrl() + HttpAPI.getInstance().getPersonal_Info_VALIDATE_CAPTCHA())//
                    .params("mobile", et_number.getText().toString())//
                    .params("type", "1")//
                    .params("code", et_code.getText().toString())//
                    .execute(new StringHeadCallback() {
                        // A network failure during validation is reported to the user.
                        @Override
                        public void onError(Call request, Response response, Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "验证失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String respStr, Call call, Response response) {
                            //{"status":0,"msg":""}
                            try {
                                JSONObject jsonObject = new JSONObject(respStr);
                                // Only status 0 moves on to changeAlias. Status 2 shows the
                                // session-expired toast, and any other status ends with no
                                // message.
                                int status = jsonObject.getInt("status");
                                if (status == 0) {
                                    //验证成功，提交信息
                                    changeAlias();
                                } else if (status == 2) {
                                    //TODO 需要重新登录
                                    Toast.makeText(mContext, "会话已过期，请重新登录", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 修改别名
     */
    private void changeAlias() {
        // Reached only after checkVerifyCode succeeds, and that method has already checked the
        // network. jsonStr has unquoted keys, while JSONObject.quote wraps each value in double
        // quotes and escapes quotes inside it. For example, number 123 and code 45 give
        // {mobile:"123",captcha:"45"}.
        OkGo.post(HttpAPI.getInstance().getPersonal_Info_Update())//
                .params("jsonStr", "{mobile:" + JSONObject.quote(et_number.getText().toString()) + "," +
                        "captcha:" + JSONObject.quote(et_code.getText().toString()) + "}")//
                .execute(new StringHeadCallback() {
                    @Override
                    public void onError(Call request, Response response, Exception e) {
                        e.printStackTrace();
                        // Any request failure clears both inputs, so the user must enter the
                        // number again and ask for a new code.
                        et_number.setText("");
                        et_code.setText("");
                        if (btn_countdown != null) {
                            btn_countdown.stopCountDown();
                            btn_countdown.setEnabled(true);
                        }
                        Toast.makeText(mContext, "修改失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String respStr, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(respStr);
                            int status = jsonObject.getInt("status");
                            // This throws if the msg key is absent, which skips all success
                            // handling; the value itself is never used.
                            jsonObject.getString("msg");
                            // Only status 0 changes anything. Other statuses leave the form filled
                            // in and show no message.
                            if (status == 0) {
                                Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                                // The number is stored before the fields are cleared below, since
                                // they hold its only copy. Saving it lets onHiddenChanged show the
                                // alias panel later.
                                if (account != null) {
                                    //修改完成之后，刷新accout内容，需要把手机号补上去即可
                                    account.setMobileNo(et_number.getText().toString());
                                    AccountUtils.getInstance().saveAccount(account);
                                }
                                ll_noAlias.setVisibility(View.GONE);
                                rl_hasAlias.setVisibility(View.VISIBLE);
                                // Read before the next line clears the field; otherwise the alias
                                // text would be empty.
                                tv_alias.setText(et_number.getText().toString());
                                et_number.setText("");
                                et_code.setText("");
                                // The timer is stopped so that a new code can be requested
                                // straight away for a later change.
                                if (btn_countdown != null) {
                                    btn_countdown.stopCountDown();
                                    btn_countdown.setEnabled(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

}
