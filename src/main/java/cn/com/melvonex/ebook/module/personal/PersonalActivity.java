/*
 * Shows the logged-in user's personal screen: a column of rows (personal info, alias, password,
 * school year, update check) that switches which of five fragments is visible in one container,
 * next to the avatar, name, school and class. init builds and adds all fragments once, and each
 * row click then hides them all and shows one. The screen also asks the server whether a newer app
 * version exists. It lets the user pick and crop a new avatar, which is shrunk and uploaded.
 * Logging out closes the sockets and services, clears the account and opens the configured login
 * screen. The password, alias and year rows are hidden while ENV.isInAirClassroom is set.
 */
package cn.com.melvonex.ebook.module.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.bean.PersonalUpdateInfoBean;
import cn.com.melvonex.ebook.bean.UpdateInfo;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.common.glideimageloader.ImagePickerGlideImageLoader;
import cn.com.melvonex.ebook.common.util.AppUtil;
import cn.com.melvonex.ebook.common.util.ImageUtils;
import cn.com.melvonex.ebook.common.util.PreferencesUtils;
import cn.com.melvonex.ebook.common.util.SoftInputUtils;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.JsonCallback;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.groupinstruction.GroupDiscussion;
import cn.com.melvonex.ebook.module.groupinstruction.ScreenRecorder;
import cn.com.melvonex.ebook.module.main.IpLoginActivity;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.personal.fragments.CheckUpdateFragment;
import cn.com.melvonex.ebook.module.personal.fragments.ChooseYearFragment;
import cn.com.melvonex.ebook.module.personal.fragments.EditAliasFragment;
import cn.com.melvonex.ebook.module.personal.fragments.EditPasswordFragment;
import cn.com.melvonex.ebook.module.personal.fragments.PersonalInfoFragment;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.ebook.widget.custom.CircleImageView;

import com.baidu.mobstat.StatService;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The views must be looked up in findViewById before setListener and init touch them, because
 * every later method uses these fields directly.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Support manager holding all five panel fragments in R.id.fl_container; set in init and used
     * by every show and hide transaction afterwards.
     */
    private FragmentManager fragmentManager;//管理负责显示
    private PersonalInfoFragment personalInfoFragment;
    private EditPasswordFragment editPasswordFragment;
    private CheckUpdateFragment checkUpdateFragment;
    private EditAliasFragment editAliasFragment;
    private ChooseYearFragment chooseYearFragment;
    /**
     * Holds only the transaction that first adds the fragments; later panel switches open fresh
     * transactions because a committed one can't be reused.
     */
    private FragmentTransaction fragmentTransaction;
    private TextView tv_name;
    private CircleImageView iv_icon_large;
    private TextView tv_schoolname;

    private TextView tv_schoolAndclass;
    private TextView tv_isNewestVersion;

    private TextView tv_year_name;//学年


    private RelativeLayout rl_personalInfomation;//个人信息
    private RelativeLayout rl_editAlias;//编辑别名
    private RelativeLayout rl_editPassword;//修改密码
    private RelativeLayout rl_choose_year;//选择学年
    private RelativeLayout rl_checkUpdate;//检查更新
    private FrameLayout app_common_back;

    private TextView app_common_title;
    /**
     * Badge made visible when the server reports a higher version code; after a successful check
     * only one of it and tv_isNewestVersion is visible.
     */
    private ImageView iv_newVersion;
    /**
     * This dialog and the two below are created lazily on first use and then reused, keeping the
     * buttons and listeners wired the first time.
     */
    private AlertDialog exitDialog;
    /**
     * Account read in init; every label comes from it, and its photo is replaced and saved after a
     * successful avatar upload.
     */
    private Account account;
    private AlertDialog avatarDialog;
    private ImageView iv_avatar;//放大的头像

    private AlertDialog changePasswordOkDialog;

    /**
     * Request code passed to startActivityForResult for the image picker and matched again in
     * onActivityResult.
     */
    private final int START_ALBUM_REQUESTCODE = 1;
    /**
     * Path of the image picked in the album; set in onActivityResult and read by uploadAvator and
     * its callbacks, empty until a pick returns.
     */
    private String avator_local_path="";

    private ImagePicker imagePicker;
    private int focus;//图片裁剪框的宽度
    private int outPut;//图片输出后的宽度

    /**
     * Raw text of the crop and output sizes from string resources; init parses them into focus and
     * outPut, so both resources must hold integer text or init throws NumberFormatException.
     */
    private String personal_focus;
    private String personal_outPut;


    /**
     * Starts empty and is only changed by setYearName; the label itself is filled from the account
     * in init.
     */
    private String yearName="";


    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.personal_activity);
    }

    @Override
    protected void findViewById()
    {
        // Each cast must match the widget type declared in personal_activity, or a
        // ClassCastException is thrown here.
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        rl_personalInfomation = (RelativeLayout) findViewById(R.id.rl_personalInfomation);
        rl_editAlias = (RelativeLayout) findViewById(R.id.rl_editAlias);
        rl_editPassword = (RelativeLayout) findViewById(R.id.rl_editPassword);
        rl_checkUpdate = (RelativeLayout) findViewById(R.id.rl_checkUpdate);
        rl_choose_year= (RelativeLayout) findViewById(R.id.rl_choose_year);

        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_icon_large = (CircleImageView) findViewById(R.id.iv_icon_large);
        tv_schoolname = (TextView) findViewById(R.id.tv_schoolname);

        tv_schoolAndclass = (TextView) findViewById(R.id.tv_schoolAndclass);
        tv_isNewestVersion = (TextView) findViewById(R.id.tv_isNewestVersion);

        tv_year_name=(TextView)findViewById(R.id.tv_year_name);

        iv_newVersion = (ImageView) findViewById(R.id.iv_newVersion);

    }


    @Override
    protected void setListener()
    {
        // This activity is the single listener for all rows, the back button and the avatar;
        // onClick tells them apart by view id.
        app_common_back.setOnClickListener(this);
        rl_personalInfomation.setOnClickListener(this);
        rl_editPassword.setOnClickListener(this);
        rl_checkUpdate.setOnClickListener(this);
        rl_editAlias.setOnClickListener(this);
        rl_choose_year.setOnClickListener(this);
        iv_icon_large.setOnClickListener(this);
    }

    @Override
    protected void init()
    {
        // A logged-in account must exist when the screen opens, since the labels below call its
        // getters directly.
        account = AccountUtils.getInstance().getLoginAccount();
        app_common_title.setText("我");
        tv_year_name.setText(account.getSelectedYearName());//学年


        personal_focus = getResources().getString(R.string.personal_focus);
        personal_outPut = getResources().getString(R.string.personal_outPut);
        focus = Integer.parseInt(personal_focus);
        outPut = Integer.parseInt(personal_outPut);


        tv_name.setText(account.getUserName());
        // A null or empty school or class name is shown as an empty string instead.
        tv_schoolname.setText(TextUtils.isEmpty(account.getSchoolName()) ? "" : account.getSchoolName());
        tv_schoolAndclass.setText(TextUtils.isEmpty(account.getClassName()) ? "" : account.getClassName());
        // Falls back to the default personal icon while the photo loads or when it can't be
        // loaded.
        GlideLoader.loadUrl(account.getPhoto(), iv_icon_large, R.mipmap.personal_icon_default);

        fragmentManager = getSupportFragmentManager();
        personalInfoFragment = new PersonalInfoFragment();
        // The info fragment reports exit and edit-avatar taps back here, so the logout dialog and
        // the image picker are owned by the activity.
        personalInfoFragment.setiActivityCallback(new PersonalInfoFragment.IActivityCallback()
        {
            @Override
            public void onExitButtonClicked()
            {
                showExitDialog();
            }

            @Override
            public void onEditAvatarClicked()
            {
                startAlbum();
            }
        });
        editPasswordFragment = new EditPasswordFragment();
        editPasswordFragment.setiEditPasswordCallback(new EditPasswordFragment.IEditPasswordCallback()
        {
            @Override
            public void onChangePasswordOk()
            {

            }
        });
        checkUpdateFragment = new CheckUpdateFragment();
        editAliasFragment = new EditAliasFragment();

        chooseYearFragment=new ChooseYearFragment();//选择学年启用

        // All five fragments are added in one transaction and stay attached; switching panels only
        // toggles hide and show, so each fragment keeps its state between visits.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_container, personalInfoFragment);
        fragmentTransaction.add(R.id.fl_container, editPasswordFragment);
        fragmentTransaction.add(R.id.fl_container, checkUpdateFragment);
        fragmentTransaction.add(R.id.fl_container, editAliasFragment);
        fragmentTransaction.add(R.id.fl_container, chooseYearFragment);
        fragmentTransaction.commit();
        // Simulates a tap on the info row so it is highlighted and the info panel becomes the only
        // visible fragment; transactions run in commit order, so these hides come after the adds.
        rl_personalInfomation.performClick();

        // Runs once per creation; the result only changes the badge, the label and the update
        // fragment's state.
        checkUpdateable();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-evaluated on every resume, so a classroom state that changed while this screen was in
        // the background takes effect when the user returns.
        airClassInit();
        // Paired with StatService.onPause in onPause for page statistics.
        StatService.onResume(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == app_common_back.getId())
        {
            SoftInputUtils.closedSoftInput(this);
            finish();
        } else if (v.getId() == rl_personalInfomation.getId())
        {
            // Every row branch keeps the same order: highlight the row, hide all fragments, then
            // show the chosen one in its own transaction.
            changeBackground(rl_personalInfomation);
            hideFragments();
            if (personalInfoFragment != null)
            {
                fragmentManager.beginTransaction().show(personalInfoFragment).commit();
            }
        } else if (v.getId() == rl_editPassword.getId())
        {
            changeBackground(rl_editPassword);
            hideFragments();
            if (editPasswordFragment != null)
            {
                fragmentManager.beginTransaction().show(editPasswordFragment).commit();
            }
        } else if (v.getId() == rl_checkUpdate.getId())
        {
            changeBackground(rl_checkUpdate);
            hideFragments();
            if (checkUpdateFragment != null)
            {
                fragmentManager.beginTransaction().show(checkUpdateFragment).commit();
            }
        } else if (v.getId() == rl_editAlias.getId())
        {
            changeBackground(rl_editAlias);
            hideFragments();
            if (editAliasFragment != null)
            {
                fragmentManager.beginTransaction().show(editAliasFragment).commit();
            }
        } else if (v.getId() == iv_icon_large.getId())
        {
            // The enlarged avatar opens only while the info panel is visible; avatar taps from any
            // other panel do nothing.
            if (personalInfoFragment != null && personalInfoFragment.isVisible())
            {
                showAvatarDialog();
            }
        }else if (v.getId() ==rl_choose_year.getId() )
        {

            changeBackground(rl_choose_year);
            hideFragments();
            if (chooseYearFragment!= null)
            {
                // The year list is reloaded on each tap of its row, before the fragment is shown.
                chooseYearFragment.initData();
                fragmentManager.beginTransaction().show(chooseYearFragment).commit();
            }
        }
    }

    /**
     * 改变布局item的背景颜色
     *
     * @param view
     */
    private void changeBackground(View view)
    {
        // Clearing every row first leaves exactly one row highlighted.
        resetAllBackground();
        // The colour string is in AARRGGBB form, so the selected row gets a translucent white
        // tint.
        view.setBackgroundColor(Color.parseColor("#14ffffff"));

    }

    /**
     * 设置所有item的背景颜色为透明
     */
    private void resetAllBackground()
    {
        // #00ffffff has zero alpha, so each row becomes fully transparent; the null checks let
        // this run even before the views are found.
        if (rl_personalInfomation != null)
        {
            rl_personalInfomation.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        if (rl_editPassword != null)
        {
            rl_editPassword.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        if (rl_checkUpdate != null)
        {
            rl_checkUpdate.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        if (rl_editAlias != null)
        {
            rl_editAlias.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        if (rl_choose_year!= null)
        {
            rl_choose_year.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }


    /**
     * 上课时禁止使用的功能 （修改密码 修改别名 选择学年）
     */
    private void airClassInit()
    {
        if (ENV.isInAirClassroom)
        {
            // GONE removes the rows from layout so the remaining rows close up, instead of leaving
            // empty gaps as INVISIBLE would.
            rl_editPassword.setVisibility(View.GONE);
            rl_editAlias.setVisibility(View.GONE);
            rl_choose_year.setVisibility(View.GONE);
        } else
        {
            rl_editPassword.setVisibility(View.VISIBLE);
            rl_editAlias.setVisibility(View.VISIBLE);
            rl_choose_year.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 显示退出登陆确认框
     */
    private void showExitDialog()
    {
        // On later calls only show() runs again; the buttons and listeners set up the first time
        // are reused.
        if (exitDialog == null)
        {
            exitDialog = new AlertDialog.Builder(this, R.style.dialog).create();
            // show() comes before setContentView so the custom layout replaces the content the
            // dialog builds when it is first shown.
            exitDialog.show();
            Window window = exitDialog.getWindow();
            window.setContentView(R.layout.personal_exit_dialog);
            // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
            window.setLayout(-1, -1);
            Button btn_yes = (Button) window.findViewById(R.id.btn_yes);
            Button btn_no = (Button) window.findViewById(R.id.btn_no);
            btn_yes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // logOut finishes every activity, this one included, so the dismiss afterwards
                    // only clears the dialog itself.
                    logOut();
                    exitDialog.dismiss();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (exitDialog.isShowing())
                    {
                        exitDialog.dismiss();
                    }
                }
            });

        } else
        {
            exitDialog.show();
        }
    }

    private void showAvatarDialog()
    {

        // Built once like the exit dialog; tapping anywhere on rl_container closes it.
        if (avatarDialog == null)
        {
            avatarDialog = new AlertDialog.Builder(this, R.style.dialog).create();
            avatarDialog.show();
            Window window = avatarDialog.getWindow();
            window.setContentView(R.layout.personal_avatardialog_layout);

            window.setLayout(-1, -1);

            iv_avatar = (ImageView) window.findViewById(R.id.iv_avatar);
            RelativeLayout rl_container = (RelativeLayout) window.findViewById(R.id.rl_container);
            rl_container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (avatarDialog != null && avatarDialog.isShowing())
                    {
                        avatarDialog.dismiss();
                    }
                }
            });

        } else
        {
            avatarDialog.show();
        }
        // Reloaded on every opening, so the enlarged image follows the current account photo,
        // including one just uploaded.
        GlideLoader.loadUrl(account.getPhoto(), iv_avatar, R.mipmap.personal_icon_default);
    }

    /**
     * 显示修改密码成功的提示
     */
    private void showChangePasswordOkDialog()
    {
        if (changePasswordOkDialog == null)
        {
            // Cancelling with back or an outside touch ends the same way as the OK button: dismiss
            // and return to the info panel.
            changePasswordOkDialog = new AlertDialog.Builder(this, R.style.dialog).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    changePasswordOkDialog.dismiss();
                    rl_personalInfomation.performClick();
                }
            }).create();
            changePasswordOkDialog.show();
            Window window = changePasswordOkDialog.getWindow();
            window.setContentView(R.layout.personal_changepasswordok_dialog);
            window.setLayout(-1, -1);
            Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    changePasswordOkDialog.dismiss();
                    rl_personalInfomation.performClick();
                }
            });

        } else
        {
            changePasswordOkDialog.show();
        }
    }

    /**
     * 隐藏所有fragment
     */
    private void hideFragments()
    {

        // One transaction hides all five fragments, so no two panels are visible at once when the
        // next show commits.
        FragmentTransaction hideTransaction = fragmentManager.beginTransaction();
        if (personalInfoFragment != null)
        {
            hideTransaction.hide(personalInfoFragment);
        }
        if (editPasswordFragment != null)
        {
            hideTransaction.hide(editPasswordFragment);
        }
        if (checkUpdateFragment != null)
        {
            hideTransaction.hide(checkUpdateFragment);
        }
        if (editAliasFragment != null)
        {
            hideTransaction.hide(editAliasFragment);
        }
        if (chooseYearFragment!= null)
        {
            hideTransaction.hide(chooseYearFragment);
        }

        hideTransaction.commit();

    }

    /**
     * 检查更新
     */
    private void checkUpdateable()
    {
        // The server is told the device type, the project code and the current version code, each
        // sent as text.
        GetRequest updateInfoRequest = (GetRequest) OkGo.get(HttpAPI.getInstance().getAPP_CHECK_UPDATE())
                .params("deviceType", "1", new boolean[0])
                .params("projectCode", ENV.projectCode, new boolean[0])
                .params("currentVersionCode", AppUtil.getAppVersionCode(this) + "", new boolean[0]);
        updateInfoRequest.execute(new JsonCallback<PersonalUpdateInfoBean>(PersonalUpdateInfoBean.class)
        {
            @Override
            public void onSuccess(PersonalUpdateInfoBean updateInfoBean, Call call, Response response)
            {
                //新版本检测结束
                if (updateInfoBean != null)
                {
                    // The update branch runs only for a strictly higher server code: local 12
                    // against server 13 takes it, while 13 against 13 shows the up-to-date label.
                    if (AppUtil.getAppVersionCode(PersonalActivity.this) < updateInfoBean.getVersionCode().intValue())
                    {
                        // 有新版本可以更新
                        UpdateInfo.setAppFileName(updateInfoBean.getAppFileName());
                        // The server's details are copied into the static UpdateInfo holder, and
                        // CheckUpdateFragment is then told to refresh through changeState.
                        UpdateInfo.setDescription(updateInfoBean.getDescription());
                        UpdateInfo.setDeviceType(updateInfoBean.getDeviceType());
                        UpdateInfo.setDownloadCount(updateInfoBean.getDownloadCount());
                        UpdateInfo.setFileHostUrl(updateInfoBean.getFileHostUrl());
                        UpdateInfo.setProjectCode(updateInfoBean.getProjectCode());
                        UpdateInfo.setSaveAddress(updateInfoBean.getSaveAddress());
                        UpdateInfo.setSize(updateInfoBean.getSize());
                        UpdateInfo.setSoftwareId(updateInfoBean.getSoftwareId());
                        UpdateInfo.setUpgrade(updateInfoBean.getUpgrade());
                        UpdateInfo.setValidCls(updateInfoBean.getValidCls());
                        UpdateInfo.setVersionCode(updateInfoBean.getVersionCode());
                        UpdateInfo.setVersionName(updateInfoBean.getVersionName());
                        iv_newVersion.setVisibility(View.VISIBLE);
                        tv_isNewestVersion.setVisibility(View.GONE);
                        if (checkUpdateFragment != null)
                        {
                            checkUpdateFragment.changeState();
                        }
                    } else
                    {
                        // A null response body changes nothing; only a parsed bean reaches either
                        // branch.
                        tv_isNewestVersion.setVisibility(View.VISIBLE);
                        iv_newVersion.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e)
            {
                // A failed check is only logged, so the badge and the label keep their current
                // visibility.
                e.printStackTrace();
            }
        });

    }

    /**
     * 退出登录，关闭socket，退出账户
     */
    private void logOut()
    {
        // Classroom flags are cleared first so later screens, including this one's airClassInit,
        // see the user outside any classroom.
        ENV.padCurrentState = 40000;
        ENV.isInAirClassroom = false;
        ENV.isPreAirClassroom = false;

        // The socket client, group discussion, screen recording and screen-share connection are
        // all shut down before the account is cleared.
        controller.getJsonSocketClient().setisOpenRenConn(false);
        controller.getJsonSocketClient().close();

        GroupDiscussion.getInstance().stopDiscussionService();
        ScreenRecorder.getInstance().stopScreenService();

        Controller.getInstance(AppApplication.appApplication).getPadsharescreenClient().close();
        // The cloud logout is sent first, while the token is still set; it runs in the background
        // and nothing waits for it. Local account state is cleared right after.
        LoginOut();
        AccountUtils.getInstance().loginOut();
        // All activities are finished before the login screen starts, so back navigation can't
        // reach a screen of the old session.
        AppApplication.appApplication.finishAllActivity();
        Intent intent;
        // A stored login-mode value of 2 opens IpLoginActivity; any other value, including the
        // default 1 when nothing is stored, opens LoginActivity.
        if (PreferencesUtils.getPreference(AppApplication.appApplication,PreferencesUtils.PREFERENCE_NAME,ENV.SP_LOGIN,1)==2)
        {
            intent = new Intent(this, IpLoginActivity.class);
        }else
        {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /*
    * 云端退出登录
    *
    * */
    public void LoginOut()
    {
        // Fire-and-forget: the success callback ignores the body and no error handler is
        // overridden here, so failures are left to StringHeadCallback.
        GetRequest loginoutRequest = OkGo.get(HttpAPI.getInstance().getLoginout_Cloud());
        loginoutRequest.execute(new StringHeadCallback()
        {
            @Override
            public void onSuccess(String respStr, Call call, Response response)
            {

            }

        });
    }

    private void startAlbum()
    {
        // ImagePicker.getInstance is a shared instance, so the avatar settings are applied right
        // before every launch.
        initPhotoSelectWidget();
        Intent intent = new Intent(PersonalActivity.this, ImageGridActivity.class);
        startActivityForResult(intent, START_ALBUM_REQUESTCODE);
        // requestCode 是一个常量，是请求获取相册图片的标记
    }


    // 配置imagepicker
    public void initPhotoSelectWidget()
    {
        // Single-select with cropping: a square crop box focus pixels wide, saved as an image
        // outPut by outPut pixels; with focus 800 and outPut 400, an 800 px square region is saved
        // as 400x400.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImagePickerGlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(focus);                  //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(focus);                 //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(outPut);                    //保存文件的宽度。单位像素
        imagePicker.setOutPutY(outPut);                    //保存文件的高度。单位像素
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The picker's result list is read from the extras key extra_result_items; only its first
        // item is used, since multi-select is off.
        switch (requestCode)
        {
            case START_ALBUM_REQUESTCODE:
                if (data != null)
                {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (images != null)
                    {
                        if (images.get(0) != null)
                        {
                            avator_local_path = images.get(0).path;
                            uploadAvator();

                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 上传头像
     */
    private void uploadAvator()
    {
        // Kept as a File so both the picked image and its shrunk copy can be deleted when the
        // request finishes, whatever the outcome.
        final File avatarFile = new File(avator_local_path);
        // Shrinks wider images to 500 px wide before upload; for example, a 2000x1500 pick becomes
        // 500x375, while a 400 px wide one keeps its size.
        Bitmap smallBitmap = compressWithWidth(avator_local_path, 500);
        // The copy goes into the app's head cache directory on external storage, named small_ plus
        // the picked file's name.
        final String smallFilePath = Environment.getExternalStorageDirectory() + File.separator + ENV.sdName + File.separator + ENV.headCacheDir + "/small_" + avatarFile.getName();
        boolean isSaveFileOk = ImageUtils.bitmap2File(smallBitmap, new File(smallFilePath));
        // If writing the small copy fails, no request is sent and the user sees no message.
        if (isSaveFileOk)
        {
            PostRequest uploadAvator = (PostRequest) OkGo.post(HttpAPI.getInstance().getPersonal_Info_UploadAvator())
                    .params("avatar", new File(smallFilePath), "small_" + avatarFile.getName());
            uploadAvator.execute(new StringHeadCallback()
            {
                @Override
                public void onBefore(BaseRequest request)
                {
                    super.onBefore(request);

                    // The progress dialog opened here is closed in both onSuccess and onError.
                    showSubitDialog("上传中");
                }

                @Override
                public void onSuccess(String respStr, Call call, Response response)
                {
                    hideSubitDialog();
                    try
                    {
                        // Expects JSON with status, msg and result; status 0 means success and
                        // result holds the new photo address. A missing key throws and ends in the
                        // catch below.
                        JSONObject object = new JSONObject(respStr);
                        int status = object.getInt("status");
                        String msg = object.getString("msg");
                        String result = object.getString("result");
                        if (status == 0)
                        {
                            account.setPhoto(result);
                            AccountUtils.getInstance().saveAccount(account);
                            // Decoded from the original picked file before the cleanup below
                            // deletes it; with the deletes moved above, decodeFile would return
                            // null.
                            Bitmap photo = BitmapFactory.decodeFile(avator_local_path);
                            iv_icon_large.setImageBitmap(photo);
                            if (personalInfoFragment != null)
                            {
                                personalInfoFragment.changeAvatar(photo);
                            }
                        } else
                        {
                            Toast.makeText(PersonalActivity.this, msg == null ? "error" : msg, Toast.LENGTH_SHORT).show();
                        }
                        // Both files are removed on success and on a non-zero status alike; the
                        // catch and onError repeat the same cleanup.
                        if (avatarFile.exists())
                        {
                            avatarFile.delete();
                        }
                        if (new File(smallFilePath).exists())
                        {
                            new File(smallFilePath).delete();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(PersonalActivity.this, "error", Toast.LENGTH_SHORT).show();
                        if (avatarFile.exists())
                        {
                            avatarFile.delete();
                        }
                        if (new File(smallFilePath).exists())
                        {
                            new File(smallFilePath).delete();
                        }
                    }

                }

                @Override
                public void onError(Call call, Response response, Exception e)
                {
                    // A network error closes the dialog and cleans up without any toast, so the
                    // old avatar stays on screen.
                    hideSubitDialog();
                    e.printStackTrace();
                    if (avatarFile.exists())
                    {
                        avatarFile.delete();
                    }
                    if (new File(smallFilePath).exists())
                    {
                        new File(smallFilePath).delete();
                    }
                }
            });
        }

    }

    /**
     * 宽度超过width时按宽度等比缩放图片
     */
    public static Bitmap compressWithWidth(String filePath, int width)
    {
        // The first pass with inJustDecodeBounds reads only the width and height, without
        // allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int bmpWidth = options.outWidth;
        int bmpHeight = options.outHeight;

        options.inJustDecodeBounds = false;
        // The full decode uses RGB_565, two bytes per pixel with no alpha channel, so any
        // transparency in the source is lost.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap tempBmp = BitmapFactory.decodeFile(filePath, options);

        float sx = 1.0f;
        float sy = 1.0f;

        // Only images wider than a positive width are scaled, keeping the aspect ratio; a
        // 3000x2000 file at width 500 gives sx = sy = 0.1667 and a 500x333 result, and otherwise
        // the scale stays 1.
        if (width > 0 && bmpWidth > width)
        {
            sx = (float) width / (float) bmpWidth;
            sy = sx;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);

        // With an unscaled matrix over the whole bitmap, createBitmap can return the source
        // itself, so the source is recycled only when a new bitmap was made.
        Bitmap result = Bitmap.createBitmap(tempBmp, 0, 0, bmpWidth, bmpHeight, matrix, false);
        if (tempBmp != result)
        {
            tempBmp.recycle();
        }
        return result;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with StatService.onResume in onResume.
        StatService.onPause(this);
    }

    public String getYearName()
    {
        return yearName;
    }

    public void setYearName(String yearName)
    {
        // Also updates the year label right away, so tv_year_name must already be found when this
        // is called.
        this.yearName = yearName;
        tv_year_name.setText(yearName);
    }
}
