/*
 * Local-mode login screen: the user types an account and a password, picks a server address, and
 * logs in against that address. init fills the address from the newest login-IP history record. It
 * fills the account field from the first saved account, or else from the text onDestroy stored.
 * The address can be changed through UpdateBaseUrlActivity and comes back via onActivityResult.
 * login hands the address and credentials to IpLoginCore, whose callbacks close the progress
 * dialog and then either save local mode and open MainActivity or show a failure toast. A popup
 * list of saved accounts fills the account field or deletes entries.
 */
package cn.com.melvonex.ebook.module.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.DensityUtil;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.common.util.SoftInputUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.THistoryLoginIP;
import cn.com.melvonex.ebook.db.service.IHistoryLoginIPListService;
import cn.com.melvonex.ebook.db.service.impl.HistoryLoginIPListService;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.util.IpLoginCore;
import cn.com.melvonex.ebook.module.main.util.LoginInterface;

import java.util.ArrayList;

/**
 *本地模式登陆界面
 *
 */
public class IpLoginActivity extends BaseActivity {

	private ListView mListView;
	private TextView tv_cloudlogin;
	private ImageButton main_login_select_user;
	private TextView  main_login_ip_tv;
	private PopupWindow userlist_pw;
	private ArrayList<Account> accounts;
	private CommonAdapter<Account> userListAdapter;
	private Button main_login_login;
	private EditText main_iplogin_account_edit,main_login_password_edit;
	/**
	 * Server address used for login; it is null until the history record or UpdateBaseUrlActivity
	 * supplies one, and login refuses to run while it is null.
	 */
	private String url;
	private IpLoginCore ipLoginCore;
	private IHistoryLoginIPListService iHistoryLoginIPListService;
	private RelativeLayout main_login_ip_ly;
	/**
	 * Request code for the address screen; onActivityResult checks only the result code.
	 */
	private final int SENDCODE=100;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.main_iplogin_activity);
	}

	@Override
	protected void findViewById() {
		main_iplogin_account_edit  = (EditText) findViewById(R.id.main_iplogin_account_edit);
		main_login_password_edit  = (EditText) findViewById(R.id.main_login_password_edit);
		main_login_login= (Button) findViewById(R.id.main_login_login);
		main_login_select_user = (ImageButton) findViewById(R.id.main_login_select_user);
		main_login_ip_ly = (RelativeLayout) findViewById(R.id.main_login_ip_ly);
		tv_cloudlogin = (TextView) findViewById(R.id.tv_cloudlogin);
		main_login_ip_tv = (TextView) findViewById(R.id.main_login_ip_tv);
	}

	@Override
	protected void setListener() {
		main_login_login.setOnClickListener(listener);
		tv_cloudlogin.setOnClickListener(listener);
		main_login_select_user.setOnClickListener(listener);
		main_login_ip_ly.setOnClickListener(listener);
	}

	@Override
	protected void init() {
		accounts = AccountUtils.getInstance().getAccountList();
		iHistoryLoginIPListService = HistoryLoginIPListService.getService(AppApplication.appApplication);
		THistoryLoginIP tHistoryLoginIP = iHistoryLoginIPListService.getHistoryLoginIPByTime();
		if (tHistoryLoginIP != null) {
			url=tHistoryLoginIP.getIp();
			main_login_ip_tv.setText(tHistoryLoginIP.getIp());
		}
		if (accounts != null && accounts.size() > 0) {
			String userName = accounts.get(0).getJ_username();
			// An empty first saved name returns early and leaves the account field as laid out.
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userName))
				return;
			// Only the part before the last "@" is shown: for "li@class1", lastIndexOf gives 2, so
			// the field shows "li" and the cursor goes to 2, its end.
			if (userName.contains("@")) {
				main_iplogin_account_edit.setText(userName.substring(0, userName.lastIndexOf("@")));
				main_iplogin_account_edit.setSelection(userName.lastIndexOf("@"));
			} else {
				main_iplogin_account_edit.setText(userName);
				main_iplogin_account_edit.setSelection(userName.length());
			}
		} else {
			// With no saved accounts, the field falls back to the text onDestroy stored under
			// SP_IPLOGIN_ED and strips it in the same way.
			String login_ed = PreferencesUtils.getPreference(getApplicationContext(), PreferencesUtils.PREFERENCE_NAME,
					ENV.SP_IPLOGIN_ED, "");
			if (login_ed.contains("@")) {
				main_iplogin_account_edit.setText(login_ed.substring(0, login_ed.lastIndexOf("@")));
				main_iplogin_account_edit.setSelection(login_ed.lastIndexOf("@"));
			} else {
				main_iplogin_account_edit.setText(login_ed);
				main_iplogin_account_edit.setSelection(login_ed.length());
			}
		}
	}

	/**
	 * One listener serves all four clickable views and dispatches on the view id.
	 */
	NoDoubleClickListener listener = new NoDoubleClickListener() {

		@Override
		protected void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.main_login_ip_ly:
				Intent intent = new Intent(IpLoginActivity.this,UpdateBaseUrlActivity.class);
				intent.putExtra("path", url);
				startActivityForResult(intent, SENDCODE);
				break;
			case R.id.tv_cloudlogin:
				startActivity(new Intent(IpLoginActivity.this, LoginActivity.class));
				finish();
				break;
			case R.id.main_login_login:
				// The network is checked before the fields, so with no connection the empty-field
				// toast never shows.
				if (!NetUtils.isNetworkAvailable(IpLoginActivity.this)) {
					Toast.makeText(IpLoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(main_iplogin_account_edit.getText().toString())
						|| TextUtils.isEmpty(main_login_password_edit.getText().toString())) {
					Toast.makeText(IpLoginActivity.this, "账号或密码不能为空!", Toast.LENGTH_SHORT).show();
				} else {
					login();
				}
				break;
			case R.id.main_login_select_user:
				// 隐藏软键盘
				SoftInputUtils.hideSoftInput(IpLoginActivity.this, main_iplogin_account_edit);

				Handler handler = new Handler();
				// The list is built and shown 200 ms after the keyboard hide request, on a handler
				// of this thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initListView();
						showUserListDialog();
					}
				}, 200);
				break;
			default:
				break;
			}
		}

	};

	
	private void login() {
		if (url != null) {
			showSubitDialog("正在登录");
			// Writes the request address to a log file through FileUtils before the flow starts.
			FileUtils.writeFileToSD(DateUtils.getStringToday()+"本地登陆服务器请求地址————>"+url);
			// The account is trimmed, but the password is passed exactly as typed.
			ipLoginCore = new IpLoginCore(url,main_iplogin_account_edit.getText().toString().trim(), main_login_password_edit.getText().toString(),  new LoginInterface() {
				
				@Override
				public void loginSuccess(Account account) {
					hideSubitDialog();
					PreferencesUtils.setPreferences(AppApplication.appApplication, PreferencesUtils.PREFERENCE_NAME,
							ENV.SP_LOGIN, 2);
					FileUtils.writeFileToSD(DateUtils.getStringToday()+":本地登陆--->Account:"+account.toString());
					Intent intent=new Intent(IpLoginActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
				
				@Override
				public void loginFail() {
					hideSubitDialog();
					Toast.makeText(IpLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			});
			ipLoginCore.loginFlow();
		} else {
			Toast.makeText(IpLoginActivity.this, "请先输入学校/教室地址", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * The first call builds the list view and an adapter over accounts; later calls clear and
	 * refill that same list and notify the adapter instead of rebuilding it.
	 */
	private void initListView() {
		if (mListView == null) {
			mListView = new ListView(this);
			mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divier)));
			mListView.setDividerHeight(1);
			accounts = AccountUtils.getInstance().getAccountList();
			userListAdapter = new CommonAdapter<Account>(this, accounts, R.layout.main_login_user_item) {
				@Override
				public void convert(ViewHolder holder, final Account account, final int position) {
					if (account.getJ_username().contains("@")) {
						holder.setText(R.id.login_user_id,
								account.getJ_username().substring(0, account.getJ_username().lastIndexOf("@")));
					} else
						holder.setText(R.id.login_user_id, account.getJ_username());
					holder.setText(R.id.login_user_name, account.getUserName());
					holder.setOnClickListener(R.id.login_user_delete, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removes the entry at the position captured when the row was bound,
							// then deletes the stored user info. If the list becomes empty, the
							// popup closes and the selector button is hidden.
							accounts.remove(position);
							AccountUtils.getInstance().deleteUserInfo(account);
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
					String userName = accounts.get(position).getJ_username();
					if (userName.contains("@")) {
						main_iplogin_account_edit.setText(userName.substring(0, userName.lastIndexOf("@")));
						main_iplogin_account_edit.setSelection(userName.lastIndexOf("@"));
					} else {
						main_iplogin_account_edit.setText(userName);
						main_iplogin_account_edit.setSelection(userName.length());
					}
					userlist_pw.dismiss();
				}
			});
		} else {
			accounts.clear();
			accounts.addAll(AccountUtils.getInstance().getAccountList());
			userListAdapter.notifyDataSetChanged();
		}
	}
	private void showUserListDialog() {
		main_login_select_user.setBackgroundResource(R.mipmap.login_userlist_up);
		if (userlist_pw == null) {
			// Created once, with the account field's current width and 182 dp of height converted
			// to pixels; later calls show it again below the field, offset 5 px down.
			userlist_pw = new PopupWindow(mListView, main_iplogin_account_edit.getWidth(),
					DensityUtil.dip2px(IpLoginActivity.this, 182));
			userlist_pw.setOutsideTouchable(true);
			userlist_pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.item_bg)));
			userlist_pw.setFocusable(true);

			userlist_pw.showAsDropDown(main_iplogin_account_edit, 0, 5);
			// Restores the down arrow that replaced the up arrow when the popup opened.
			userlist_pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					main_login_select_user.setBackgroundResource(R.mipmap.login_userlist_down);
				}
			});
		} else {
			userlist_pw.showAsDropDown(main_iplogin_account_edit, 0, 5);

		}

	}

	protected void onResume() {
		super.onResume();
		// The selector button stays hidden while isSingleUserInfos reports true.
		if (!AccountUtils.getInstance().isSingleUserInfos()) {
			main_login_select_user.setVisibility(View.VISIBLE);
		} else {
			main_login_select_user.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the account field text so init can restore it when no saved account exists, then
		// cancels any running login flow and closes the popup.
		PreferencesUtils.setPreferences(getApplicationContext(), PreferencesUtils.PREFERENCE_NAME,
				ENV.SP_IPLOGIN_ED, main_iplogin_account_edit.getText().toString());
		if (ipLoginCore != null) {
			ipLoginCore.cancelFlow();
		}
		if (userlist_pw != null) {
			if (userlist_pw.isShowing()) {
				userlist_pw.dismiss();
			}
			userlist_pw = null;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 102 carries the chosen address under "url"; any other result leaves url and the
		// label unchanged.
		if (resultCode == 102) {
			url= data.getStringExtra("url");
			main_login_ip_tv.setText(url);
		}
	}

}
