/*
 * Runs the login screen: it prefills the account field, lets the user pick a school, and starts a
 * LoginCore login. The account text comes from the first stored account or, if there is none, from
 * the text saved in onDestroy. A school chosen in SelectSchoolActivity comes back through
 * onActivityResult and is saved as JSON, so init can restore it on the next launch. The account
 * drop-down is a PopupWindow around a ListView; initListView must build or refresh that list
 * before showUserListDialog shows it. onDestroy saves the typed account, cancels any running login
 * and dismisses the popup.
 */
package cn.com.melvonex.ebook.module.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.SwitchSchoolItemBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.DensityUtil;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.common.util.SoftInputUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.resetpassword.InputSchoolActivity;
import cn.com.melvonex.ebook.module.main.util.LoginCore;
import cn.com.melvonex.ebook.module.main.util.LoginInterface;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {

    private ImageView main_login_logo;
    private EditText main_login_account_edit, main_login_password_edit;
    private Button main_login_login;
    private ImageButton main_login_select_user;
    private TextView tv_resetpassword;

    private RelativeLayout main_login_school_ly;
    private TextView main_login_school_tv;
    private TextView tv_iplogin;
    /**
     * Request code passed to startActivityForResult when opening school selection;
     * onActivityResult checks only the result code, not this value.
     */
    private final int SENDCODE = 100;
    private final long TWO_TIME_DIFFERENCE = 500;

    private long lastClickTime = 0;

    /**
     * The selected school, or null until it is restored from preferences or returned by
     * SelectSchoolActivity; login() refuses accounts without a known suffix while it is null.
     */
    private SwitchSchoolItemBean schoolItemBean;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.main_login_activity);
    }

    @Override
    protected void findViewById() {
        main_login_account_edit = (EditText) findViewById(R.id.main_login_account_edit);
        main_login_password_edit = (EditText) findViewById(R.id.main_login_password_edit);
        main_login_login = (Button) findViewById(R.id.main_login_login);
        main_login_select_user = (ImageButton) findViewById(R.id.main_login_select_user);

        main_login_school_ly = (RelativeLayout) findViewById(R.id.main_login_school_ly);
        tv_resetpassword = (TextView) findViewById(R.id.tv_resetpassword);
        tv_iplogin = (TextView) findViewById(R.id.tv_iplogin);
        main_login_school_tv = (TextView) findViewById(R.id.main_login_school_tv);
        main_login_logo = (ImageView) findViewById(R.id.main_login_logo);
    }

    @Override
    protected void setListener() {

        main_login_login.setOnClickListener(listener);
        tv_resetpassword.setOnClickListener(listener);
        tv_iplogin.setOnClickListener(listener);
        main_login_select_user.setOnClickListener(listener);
        main_login_school_ly.setOnClickListener(listener);


    }

    /**
     * Account list shared by init, the drop-down adapter and its click handlers; after the first
     * build, initListView refills this same object in place so the adapter keeps its reference.
     */
    private ArrayList<Account> accounts;

    @Override
    protected void init() {

        // Only the first stored account is used; text from its last '@' onward is hidden, so
        // "alice@abc" shows "alice" with the cursor at index 5, the end of the shown text.
        accounts = AccountUtils.getInstance().getAccountList();
        // The saved school is JSON; if parsing yields null, the school label keeps its layout text
        // and schoolItemBean stays null.
        String schoolJson = PreferencesUtils.getPreference(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_SCHOOL, "");
        schoolItemBean = GsonUtils.jsonToBean(schoolJson, SwitchSchoolItemBean.class);
        if (schoolItemBean != null) main_login_school_tv.setText(schoolItemBean.getSchoolName());
        if (accounts != null && accounts.size() > 0) {
            String userName = accounts.get(0).getJ_username();
            if (!TextUtils.isEmpty(userName)) {
                if (userName.contains("@")) {
                    main_login_account_edit.setText(userName.substring(0, userName.lastIndexOf("@")));
                    main_login_account_edit.setSelection(userName.lastIndexOf("@"));
                } else {
                    main_login_account_edit.setText(userName);
                    main_login_account_edit.setSelection(userName.length());
                }
            }
        } else {
            // With no stored accounts, fall back to the text that onDestroy saved, with the '@'
            // suffix stripped the same way.
            String login_ed = PreferencesUtils.getPreference(getApplicationContext(), PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_ED, "");
            if (login_ed.contains("@")) {
                main_login_account_edit.setText(login_ed.substring(0, login_ed.lastIndexOf("@")));
                main_login_account_edit.setSelection(login_ed.lastIndexOf("@"));
            } else {
                main_login_account_edit.setText(login_ed);
                main_login_account_edit.setSelection(login_ed.length());
            }

        }
    }


    private LoginCore loginCore;
    /**
     * Every click on the five views wired in setListener is routed through this
     * NoDoubleClickListener.
     */
    NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.main_login_login:

                    // The network is checked first; then both fields must be non-empty as typed,
                    // so a password of only spaces still passes.
                    if (NetUtils.isNetworkAvailable(LoginActivity.this)) {
                        if (!TextUtils.isEmpty(main_login_account_edit.getText().toString()) &&
                                !TextUtils.isEmpty(main_login_password_edit.getText().toString()))
                            login();
                        else
                            Toast.makeText(LoginActivity.this, "账号或密码不能为空!", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();

                    break;

                case R.id.tv_resetpassword:
                    startActivity(new Intent(LoginActivity.this, InputSchoolActivity.class));
                    break;
                case R.id.tv_iplogin:
                    startActivity(new Intent(LoginActivity.this, IpLoginActivity.class));
                    // Finishing here removes the login screen, so going back from IpLoginActivity
                    // does not return to it.
                    finish();
                    break;
                case R.id.main_login_select_user:

                    // initListView must run before showUserListDialog because the popup is built
                    // around mListView on its first show.
                    SoftInputUtils.hideSoftInput(LoginActivity.this, main_login_account_edit);

                    //收起软键盘后延时200ms再显示账号列表
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initListView();
                            showUserListDialog();
                        }
                    }, 200);
                    break;
                case R.id.main_login_school_ly:
                    // The chosen school arrives in onActivityResult.
                    startActivityForResult(new Intent(LoginActivity.this, SelectSchoolActivity.class), SENDCODE);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Accounts containing one of the three listed '@' suffixes are sent trimmed and as typed; any
     * other account gets '@' plus the selected school key, so "1001" with key k is sent as
     * "1001@k". Both branches pass the password untrimmed and handle success and failure the same
     * way.
     */
    private void login() {

        if (main_login_account_edit.getText().toString().contains("@test") || main_login_account_edit.getText().toString().contains("@qlyz") || main_login_account_edit.getText().toString().contains("@qlez")) {
            showSubitDialog("正在登录");
            loginCore = new LoginCore(main_login_account_edit.getText().toString().trim(), main_login_password_edit.getText().toString(), true, new LoginInterface() {
                @Override
                public void loginSuccess(Account account) {
                    hideSubitDialog();
                    // On success the login flag is set to 1, a dated account line is written to SD
                    // storage, and MainActivity replaces this screen.
                    PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN, 1);
                    FileUtils.writeFileToSD(DateUtils.getStringToday() + ":" + account.toString());
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }

                @Override
                public void loginFail() {
                    hideSubitDialog();
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            });
            // loginCore is kept in a field so onDestroy can cancel this flow.
            loginCore.loginFlow();
        } else {

            if (schoolItemBean != null) {
                showSubitDialog("正在登录");
                loginCore = new LoginCore(main_login_account_edit.getText().toString().trim() + "@" + schoolItemBean.getSchoolKey(), main_login_password_edit.getText().toString(), true, new LoginInterface() {
                    @Override
                    public void loginSuccess(Account account) {
                        hideSubitDialog();
                        PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN, 1);
                        FileUtils.writeFileToSD(DateUtils.getStringToday() + ":" + account.toString());
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void loginFail() {
                        hideSubitDialog();
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                });
                loginCore.loginFlow();
            } else {
                // No school is selected, so nothing is sent and no dialog is shown.
                Toast.makeText(this, "请先选择学校!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private ListView mListView;
    private PopupWindow userlist_pw;
    private CommonAdapter<Account> userListAdapter;

    /**
     * The first call builds the list view, adapter and click handling. Later calls only reload the
     * accounts into the existing list and notify the adapter.
     */
    private void initListView() {

        if (mListView == null) {
            mListView = new ListView(this);
            mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divier)));
            mListView.setDividerHeight(1);
            accounts = AccountUtils.getInstance().getAccountList();
            userListAdapter = new CommonAdapter<Account>(this, accounts, R.layout.main_login_user_item) {
                @Override
                public void convert(ViewHolder holder, final Account item, final int position) {
                    // Captures the row index for the delete listener below.
                    int pos = position;

                    if (item.getJ_username().contains("@"))
                        holder.setText(R.id.login_user_id, item.getJ_username().substring(0, item.getJ_username().lastIndexOf("@")));
                    else
                        holder.setText(R.id.login_user_id, item.getJ_username());

                    holder.setText(R.id.login_user_name, item.getUserName());

                    holder.setOnClickListener(R.id.login_user_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting removes the row from the in-memory list and from storage.
                            // When the last account goes, the popup closes and the selector button
                            // is hidden, since nothing is left to choose.
                            accounts.remove(pos);
                            AccountUtils.getInstance().deleteUserInfo(item);
                            userListAdapter.notifyDataSetChanged();
                            if (accounts.size() == 0) {
                                userlist_pw.dismiss();
                                main_login_select_user.setVisibility(View.GONE);
                            }

                        }
                    });
                }
            };

            mListView.setAdapter(userListAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a row fills the field with the name minus its '@' suffix and closes
                    // the popup.
                    String userName = accounts.get(position).getJ_username();
                    if (userName.contains("@")) {
                        main_login_account_edit.setText(userName.substring(0, userName.lastIndexOf("@")));
                        main_login_account_edit.setSelection(userName.indexOf("@"));
                    } else {
                        main_login_account_edit.setText(userName);
                        main_login_account_edit.setSelection(userName.length());
                    }
                    userlist_pw.dismiss();
                }
            });

        } else {
            // The list is refilled in place rather than replaced, because the adapter holds this
            // exact list object.
            accounts.clear();
            accounts.addAll(AccountUtils.getInstance().getAccountList());
            userListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Creates the popup lazily, as wide as the account field and 182 dp tall, and shows it 5 px
     * below the field. The arrow icon flips up on each show and back down through the dismiss
     * listener, which is set once and stays attached.
     */
    private void showUserListDialog() {

        main_login_select_user.setBackgroundResource(R.mipmap.login_userlist_up);

        if (userlist_pw == null) {
            userlist_pw = new PopupWindow(mListView, main_login_account_edit.getWidth(), DensityUtil.dip2px(this, 182));
            userlist_pw.setOutsideTouchable(true);
            userlist_pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.item_bg)));
            // Focusable and outside-touchable, so a tap outside or the back key closes the popup
            // and fires onDismiss.
            userlist_pw.setFocusable(true);
            userlist_pw.showAsDropDown(main_login_account_edit, 0, 5);
            userlist_pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    main_login_select_user.setBackgroundResource(R.mipmap.login_userlist_down);
                }
            });
        } else {
            userlist_pw.showAsDropDown(main_login_account_edit, 0, 5);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While ENV.isControl is true, the back key is consumed, so the user cannot leave this
        // screen with it.
        if (keyCode == KeyEvent.KEYCODE_BACK && ENV.isControl) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断是否显示账号下拉按钮
        if (!AccountUtils.getInstance().isSingleUserInfos()) {
            main_login_select_user.setVisibility(View.VISIBLE);
        } else {
            main_login_select_user.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init reads this saved text back when no accounts are stored.
        PreferencesUtils.setPreferences(getApplicationContext(), PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_ED, main_login_account_edit.getText().toString());
        // Cancels any login started by login().
        if (loginCore != null) loginCore.cancelFlow();
        // The popup is dismissed if showing and then dropped, so it is not reused.
        if (userlist_pw != null) {
            if (userlist_pw.isShowing()) {
                userlist_pw.dismiss();
            }
            userlist_pw = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the result code SelectSchoolActivity sets when a row is tapped; leaving that
        // screen another way gives no 101, so the current school stays. The new school is saved as
        // JSON for init to restore.
        if (resultCode == 101) {
            schoolItemBean = (SwitchSchoolItemBean) data.getSerializableExtra("schoolbean");
            main_login_school_tv.setText(schoolItemBean.getSchoolName());
            PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME, ENV.SP_LOGIN_SCHOOL, GsonUtils.toJson(schoolItemBean));

        }
    }

}
