/*
 * Gives every screen a shared setup: onCreate hides the title bar, keeps the screen on, gets the
 * database services, the local broadcast manager and the socket Controller, then calls the four
 * abstract hooks. Subclasses can therefore rely on those fields being set when their hooks run.
 * The class also offers two full-screen loading dialogs that share one spinner reference. It also
 * offers a runtime permission flow in which requestPermission, onRequestPermissionsResult and the
 * permissionSuccess and permissionFail hooks work through one stored request code. onDestroy
 * dismisses the dialogs and drops them.
 */
package cn.com.melvonex.ebook.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.util.SharedPreferencesUtil;
import cn.com.melvonex.ebook.db.service.IResourceSummaryService;
import cn.com.melvonex.ebook.db.service.ISearchSubjectTypeService;
import cn.com.melvonex.ebook.db.service.ISubjectService;
import cn.com.melvonex.ebook.db.service.ITWifiIpInfoService;
import cn.com.melvonex.ebook.db.service.impl.DrawBoardInfoService;
import cn.com.melvonex.ebook.db.service.impl.ResourceSummaryService;
import cn.com.melvonex.ebook.db.service.impl.SearchSubjectTypeService;
import cn.com.melvonex.ebook.db.service.impl.SubjectService;
import cn.com.melvonex.ebook.db.service.impl.TWifiIpInfoSerive;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.socket.control.Controller;
import cn.com.melvonex.ebook.widget.progress.WhorlView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：基础Activity
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /**
     * Request code of the most recent requestPermission call, 153 until one is made.
     * onRequestPermissionsResult ignores results carrying any other code.
     */
    private int REQUEST_CODE_PERMISSION=153;
    /**
     * Each dialog is built on its first show and reused afterwards; all of them are cleared in
     * onDestroy.
     */
    private Dialog subitDialog, progressDialog, whorlviewDialog;
    private WhorlView whorl;
    /**
     * Services fetched in onCreate through each service's getService factory, before the subclass
     * hooks run.
     */
    public DrawBoardInfoService drawBoardInfoService;
    public IResourceSummaryService resourceSummaryService;
    public ISubjectService subjectService;
    public ITWifiIpInfoService itWifiIpInfoService;
    public ISearchSubjectTypeService iSearchSubjectTypeService;
    public LocalBroadcastManager mLocalBroadcastManager;
    public Controller controller;

    /**
     * Each hook is called once from onCreate, in the order declared here, after every field above
     * has been set.
     */
    protected abstract void loadViewLayout();
    protected abstract void findViewById();
    protected abstract void setListener();
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before content is added to the window, which is
        // why it runs here ahead of the subclass hooks.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        /**
         * 初始化本页面需要的数据库连接
         */
        drawBoardInfoService=DrawBoardInfoService.getService(this);
        resourceSummaryService=ResourceSummaryService.getService(this);
        subjectService=SubjectService.getService(this);
        itWifiIpInfoService=TWifiIpInfoSerive.getService(this);
        iSearchSubjectTypeService=SearchSubjectTypeService.getService(this);
        /**
         * 初始化本地广播
         */
        mLocalBroadcastManager=LocalBroadcastManager.getInstance(this);
        SharedPreferencesUtil.init(this);
        controller=Controller.getInstance(this);
        initView();
    }

    /**
     * 初始化本页面
     */
    private void initView() {
        loadViewLayout();
        findViewById();
        setListener();
        init();
    }

    /**
     * 显示加载的转轮的dialog
     * @param showMsg
     */
    public void showWhorlViewDialog(String showMsg) {
        // The first call builds the dialog. Later calls only show it again and restart the
        // spinner, so showMsg takes effect only on the first call.
        if (whorlviewDialog == null) {
            whorlviewDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.app_common_whorlview_loading_dialog, null);
            // Because the dialog is cancelable, pressing back cancels it, and the cancel listener
            // then calls onBackPressed, so the screen handles back as well.
            whorlviewDialog.setCancelable(true);
            whorlviewDialog.setContentView(view_custom);
            whorlviewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            // whorl is shared with the submit dialog. Whichever dialog last set it holds the
            // reference that start and stop act on.
            whorl = (WhorlView) view_custom.findViewById(R.id.whorl);
            TextView textView = (TextView) view_custom.findViewById(R.id.loading_msg);
            whorl.start();
            textView.setText(showMsg);
            whorlviewDialog.show();
            // The window is stretched to the real display size, which includes the system bar
            // areas, so the dialog covers the whole screen; on a 1920x1200 display lp becomes
            // width 1920 and height 1200.
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = whorlviewDialog.getWindow().getAttributes();
            Point point = new Point();
            display.getRealSize(point);
            lp.width = point.x;
            lp.height = point.y;
            whorlviewDialog.getWindow().setAttributes(lp);
        } else {
            // Read again from this dialog so that whorl points back at its spinner, in case the
            // submit dialog has replaced the reference in the meantime.
            whorl = (WhorlView) whorlviewDialog.findViewById(R.id.whorl);
            whorlviewDialog.show();
            if (null != whorl) {
                whorl.start();
            }
        }
    }

    /**
     * 隐藏加载的转轮的dialog
     */
    public void hideWhorlViewDialog() {
        // Does nothing if the dialog was never created. Stops whichever spinner whorl currently
        // refers to.
        if (whorlviewDialog != null) {
            if (whorlviewDialog.isShowing()) {
                whorlviewDialog.dismiss();
            }
            if (null != whorl) {
                whorl.stop();
            }

        }
    }

    /**
     * 显示提交的dialog
     *
     * @param showMsg
     */
    public void showSubitDialog(String showMsg) {
        // Built like the loading dialog but not cancelable, so back does not close it and only
        // hideSubitDialog dismisses it.
        if (subitDialog == null) {
            subitDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.app_common_whorlview_loading_dialog, null);
            subitDialog.setCancelable(false);
            subitDialog.setContentView(view_custom);
            whorl = (WhorlView) view_custom.findViewById(R.id.whorl);
            TextView textView = (TextView) view_custom.findViewById(R.id.loading_msg);
            whorl.start();
            textView.setText(showMsg);
            // Not shown once the activity is finishing, but the window size below is still
            // applied.
            if (!isFinishing()) {
                if (!subitDialog.isShowing()) {
                    subitDialog.show();
                }
            }
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = subitDialog.getWindow().getAttributes();
            Point point = new Point();
            display.getRealSize(point);
            lp.width = point.x;
            lp.height = point.y;
            subitDialog.getWindow().setAttributes(lp);
        } else {
            whorl = (WhorlView) subitDialog.findViewById(R.id.whorl);
            if (!isFinishing()) {
                if (!subitDialog.isShowing()) {
                    subitDialog.show();
                }
            }
            if (null != whorl) {
                whorl.start();
            }
        }
    }

    /**
     * 隐藏提交的dialog
     */
    public void hideSubitDialog() {
        if (subitDialog != null) {
            if (subitDialog.isShowing()) {
                subitDialog.dismiss();
            }
            if (null != whorl) {
                whorl.stop();
            }
        }
    }

    /**
     * True only when the logged-in account's flag equals 1; any other value, such as 0, gives
     * false. getLoginAccount is expected to return an account here.
     */
    public boolean getIsCurrentSchoolYear(){
        Account account=AccountUtils.getInstance().getLoginAccount();
        return account.getIsCurrentSchoolYear()==1?true:false;
    }

    /**
     * 权限获取成功
     */
    public void permissionSuccess(int requestCode) {
        // The default body only logs the code. A subclass can override this method and
        // permissionFail to react to the outcome.
        Log.d("oywf","获取权限成功="+requestCode);
    }

    /**
     * 权限获取失败
     */
    public void permissionFail(int requestCode) {
        Log.d("oywf","获取权限失败="+requestCode);
    }

    /**
     * 请求授权
     */
    public void requestPermission(String[] permissions, int requestCode) {

        // Overwrites the stored code, so only the result for the latest request is dispatched.
        this.REQUEST_CODE_PERMISSION = requestCode;
        // If every permission is already held, success fires at once without asking the system.
        if (checkPermissions(permissions)) {
            permissionSuccess(REQUEST_CODE_PERMISSION);
        } else {
            // Only the missing permissions are requested. Asking for camera and storage when
            // storage is already granted sends just camera.
            List<String> needPermissions = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * 检测所有的权限是否都已授权
     */
    private boolean checkPermissions(String[] permissions) {
        boolean granted = true;
        // Below Android 6.0 permissions are granted at install time, so the method returns true
        // without checking any of them.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        return granted;
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 重写onRequestPermissionsResult方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial calls permissionFail and then shows the dialog that offers the app settings
        // screen.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                permissionSuccess(REQUEST_CODE_PERMISSION);
            } else {
                permissionFail(REQUEST_CODE_PERMISSION);
                showTipsDialog();
            }
        }
    }

    /**
     * 确认所有的权限是否都已授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false at the first result that is not granted; an empty array counts as all
        // granted.
        boolean grant = false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return grant;
            }
        }
        grant = true;
        return grant;
    }

    /**
     * 显示提示对话框
     */
    private void showTipsDialog() {
        // The cancel button only closes the dialog; the confirm button opens this app's page in
        // the system settings.
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                }).show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's details page in the system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hiding first stops the spinner and dismisses any showing dialog, so none stays attached
        // to the destroyed window. The fields are then cleared so the dialogs and their views are
        // no longer referenced.
        hideWhorlViewDialog();
        hideSubitDialog();
        subitDialog = null;
        progressDialog = null;
        whorlviewDialog = null;
        whorl = null;

    }
}
