/*
 * A password change screen with three masked fields: old password, new password and its repeat.
 * Typing in any field re-evaluates whether all three are filled and restyles the submit button.
 * Focusing a field shows its eye icon and recolors its divider, and tapping the icon switches that
 * field between plain and masked text. A button click runs client checks in a fixed order and,
 * only if all pass, posts the three values to the info-update endpoint. On a response with status
 * 0 it updates the locally stored password, notifies the registered callback and clears the
 * fields.
 */
package cn.com.melvonex.ebook.module.personal.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.personal.PersonalActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 功能：个人模块-编辑密码 模块界面
 */

public class EditPasswordFragment extends BaseFragment {

    /**
     * Host context captured in onAttach; the request callbacks cast it to PersonalActivity to show
     * and hide the progress dialog, so the fragment must be attached to that activity before
     * submitting.
     */
    private Context context;
    private EditText et_oldPassword;
    private ImageView iv_oldPassword_view;
    private View divider_oldPassword;
    private EditText et_newPassword;
    private ImageView iv_newPassword_view;
    private View divider_newPassword;
    private EditText et_newPasswordAgain;
    private ImageView iv_newPasswordAgain_view;
    private View divider_newPasswordAgain;
    private Button btn_changePwd;

    /**
     * Optional listener told after a successful change; it may stay null, and the one call site
     * checks for that.
     */
    private IEditPasswordCallback iEditPasswordCallback;

    /**
     * Per-field show-text flags, all starting false to match the masked default; each eye icon
     * click inverts its own flag, then picks the icon and transformation from the new value.
     */
    private boolean et_oldPassword_visible = false;
    private boolean et_newPassword_visible = false;
    private boolean et_newPasswordAgain_visible = false;

    /**
     * Can be set at any time before a success response arrives, because the listener is only read
     * when the response is handled.
     */
    public void setiEditPasswordCallback(IEditPasswordCallback iEditPasswordCallback) {
        this.iEditPasswordCallback = iEditPasswordCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_editpassword_fragment, null);
        initViews(view);
        initListeners();
        // Gives initial focus to the button so no password field starts focused; a field's eye
        // icon and divider color change only once it gains focus through its focus listener.
        btn_changePwd.requestFocus();//使 按钮获取焦点
        return view;
    }

    private void initViews(View view) {
        et_oldPassword = (EditText) view.findViewById(R.id.et_oldPassword);
        iv_oldPassword_view = (ImageView) view.findViewById(R.id.iv_oldPassword_view);
        divider_oldPassword = view.findViewById(R.id.divider_oldPassword);
        et_newPassword = (EditText) view.findViewById(R.id.et_newPassword);
        iv_newPassword_view = (ImageView) view.findViewById(R.id.iv_newPassword_view);
        divider_newPassword = view.findViewById(R.id.divider_newPassword);
        et_newPasswordAgain = (EditText) view.findViewById(R.id.et_newPasswordAgain);
        iv_newPasswordAgain_view = (ImageView) view.findViewById(R.id.iv_newPasswordAgain_view);
        divider_newPasswordAgain = view.findViewById(R.id.divider_newPasswordAgain);
        btn_changePwd = (Button) view.findViewById(R.id.btn_changePwd);
    }

    /**
     * Wires the submit check plus, for each of the three fields, the same trio of listeners: a
     * text watcher, a focus listener and an eye-icon toggle.
     */
    private void initListeners() {
        btn_changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and only the first failure is shown, e.g. new password
                // "abc12" with a different repeat reports the length rule, not the mismatch.
                if (TextUtils.isEmpty(et_oldPassword.getText().toString())) {
                    Toast.makeText(context, "请输入原密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_newPassword.getText().toString())) {
                    Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_newPasswordAgain.getText().toString())) {
                    Toast.makeText(context, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                } else if(et_newPassword.getText().toString().length()<6){
                    Toast.makeText(context, "新密码长度不小于6", Toast.LENGTH_SHORT).show();
                } else if (!et_newPassword.getText().toString().equals(et_newPasswordAgain.getText().toString())) {
                    Toast.makeText(context, "两次输入的新密码不一致，请修改", Toast.LENGTH_SHORT).show();
                } else if(!isOnlyNumberLetter(et_newPassword.getText().toString())){
                    Toast.makeText(context, "新密码只能包含数字和字母", Toast.LENGTH_SHORT).show();
                } else {
                    submitNewPassword();
                }
            }
        });

        // Each watcher only acts in afterTextChanged, so the button style is recomputed from all
        // three fields after every edit, including programmatic setText calls.
        et_oldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNeedChangeColor();
            }
        });
        // On focus the eye icon appears and the divider takes the focus color; on losing focus the
        // icon is removed from layout (GONE) and the divider reverts.
        et_oldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_oldPassword_view.setVisibility(View.VISIBLE);
                    divider_oldPassword.setBackgroundColor(Color.parseColor("#3EB296"));
                } else {
                    iv_oldPassword_view.setVisibility(View.GONE);
                    divider_oldPassword.setBackgroundColor(Color.parseColor("#222222"));
                }
            }
        });
        et_newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNeedChangeColor();
            }
        });
        et_newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_newPassword_view.setVisibility(View.VISIBLE);
                    divider_newPassword.setBackgroundColor(Color.parseColor("#3EB296"));
                } else {
                    iv_newPassword_view.setVisibility(View.GONE);
                    divider_newPassword.setBackgroundColor(Color.parseColor("#222222"));
                }
            }
        });
        et_newPasswordAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNeedChangeColor();
            }
        });
        et_newPasswordAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_newPasswordAgain_view.setVisibility(View.VISIBLE);
                    divider_newPasswordAgain.setBackgroundColor(Color.parseColor("#3EB296"));
                } else {
                    iv_newPasswordAgain_view.setVisibility(View.GONE);
                    divider_newPasswordAgain.setBackgroundColor(Color.parseColor("#222222"));
                }
            }
        });

        iv_oldPassword_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so the first click reveals the text with the viewon
                // icon and the second masks it again.
                et_oldPassword_visible = !et_oldPassword_visible;
                if (et_oldPassword_visible) {
                    iv_oldPassword_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewon);
                    et_oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_oldPassword_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewoff);
                    et_oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the existing text after the transformation method
                // is swapped; skipped when the field is empty.
                if (!TextUtils.isEmpty(et_oldPassword.getText().toString())) {
                    et_oldPassword.setSelection(et_oldPassword.getText().toString().length());
                }
            }
        });
        iv_newPassword_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_newPassword_visible = !et_newPassword_visible;
                if (et_newPassword_visible) {
                    iv_newPassword_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewon);
                    et_newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_newPassword_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewoff);
                    et_newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (!TextUtils.isEmpty(et_newPassword.getText().toString())) {
                    et_newPassword.setSelection(et_newPassword.getText().toString().length());
                }
            }
        });
        iv_newPasswordAgain_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_newPasswordAgain_visible = !et_newPasswordAgain_visible;
                if (et_newPasswordAgain_visible) {
                    iv_newPasswordAgain_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewon);
                    et_newPasswordAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_newPasswordAgain_view.setBackgroundResource(R.mipmap.personal_edit_pwd_viewoff);
                    et_newPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (!TextUtils.isEmpty(et_newPasswordAgain.getText().toString())) {
                    et_newPasswordAgain.setSelection(et_newPasswordAgain.getText().toString().length());
                }
            }
        });
    }

    /**
     * Only styles the button: it stays clickable while a field is empty, and the click handler
     * repeats the emptiness checks with toasts.
     */
    private void isNeedChangeColor() {
        if (TextUtils.isEmpty(et_oldPassword.getText().toString()) ||
                TextUtils.isEmpty(et_newPassword.getText().toString()) ||
                TextUtils.isEmpty(et_newPasswordAgain.getText().toString())) {
            btn_changePwd.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_normal);
            btn_changePwd.setTextColor(Color.parseColor("#33ffffff"));
        } else {
            btn_changePwd.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_activated);
            btn_changePwd.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Sends all three field values, including the repeat, in one jsonStr parameter built by string
     * concatenation; the values read here are the ones the click handler just validated, since
     * nothing runs between the checks and this call.
     */
    private void submitNewPassword() {
        // 密码值经 JSONObject.quote 转义后再拼入请求参数
        ((PostRequest) OkGo.post(HttpAPI.getInstance().getPersonal_Info_Update())
                .params("jsonStr", "{password:" + JSONObject.quote(et_newPassword.getText().toString()) + ",oldPassword:" + JSONObject.quote(et_oldPassword.getText().toString()) + "," +
						"confirmPassword:" + JSONObject.quote(et_newPasswordAgain.getText().toString()) + "}", new boolean[0]))
				.execute(new StringHeadCallback() {
                    // Shows the submit dialog before the request is sent; both onSuccess and
                    // onError hide it again.
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        ((PersonalActivity) context).showSubitDialog("提交中");
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
						((PersonalActivity) context).hideSubitDialog();
						try {
							JSONObject jsonObject = new JSONObject(s);
							// getInt throws if status is missing or not numeric, which lands in
							// the catch; any status other than 0 falls through with no message to
							// the user.
							int status = jsonObject.getInt("status");
							if (status == 0) {
								// Stores the new password read from the field before the fields
								// are cleared below; reversing that order would store an empty
								// string.
								AccountUtils.getInstance().editPassword(et_newPassword.getText().toString());//更改本地保存的密码
								if (iEditPasswordCallback != null) {
									iEditPasswordCallback.onChangePasswordOk();
								}
								//清空三个密码输入框的内容
								et_oldPassword.setText("");
								// Each setText fires that field's watcher, so once the fields are
								// cleared, isNeedChangeColor returns the button to its normal
								// style.
								et_newPassword.setText("");
								et_newPasswordAgain.setText("");
								Toast.makeText(getContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

                    // Network or HTTP failure: hides the dialog and shows a generic failure toast;
                    // the fields keep their contents so the user can retry.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ((PersonalActivity) context).hideSubitDialog();
                        e.printStackTrace();
                        Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //是否只含数字和字母
    private boolean isOnlyNumberLetter(String password){
        // Anchored pattern of one or more ASCII letters or digits; the whole string must match, so
        // an empty string or any non-ASCII letter returns false.
        String letter_number_regexp = "^[A-Za-z0-9]+$" ;
        Pattern pat = Pattern.compile(letter_number_regexp);
        Matcher match = pat.matcher(password);
        boolean is_right =  match.matches();
        return is_right;
    }

    //修改密码回调
    public interface IEditPasswordCallback {
        /**
         * Called for each success response whose status is 0, after the local password is updated
         * and before the fields are cleared.
         */
        void onChangePasswordOk();
    }
}
