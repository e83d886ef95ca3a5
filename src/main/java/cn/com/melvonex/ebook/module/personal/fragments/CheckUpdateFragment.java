/*
 * Shows the installed version name and a button that compares the installed version code with the
 * one held statically in UpdateInfo. When the installed code is lower and a download address is
 * set, the button copies UpdateInfo's fields into a PersonalUpdateInfoBean and opens a
 * non-cancelable dialog. The dialog's confirm buttons start AppUpdateService with that address and
 * a file name taken from its last path segment. Otherwise the button toasts that the app is
 * current. changeState restyles the button and text to announce the new version, and checks the
 * views for null in case it runs before they are created.
 */
package cn.com.melvonex.ebook.module.personal.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.base.NoDoubleClickListener;
import cn.com.melvonex.ebook.bean.PersonalUpdateInfoBean;
import cn.com.melvonex.ebook.bean.UpdateInfo;
import cn.com.melvonex.ebook.common.appupdateutil.AppUpdateService;
import cn.com.melvonex.ebook.common.util.AppUtil;
import cn.com.melvonex.ebook.common.util.NetUtils;

public class CheckUpdateFragment extends BaseFragment {
    /**
     * Set in onAttach and used by the button listener for version lookups and toasts, so that
     * listener depends on the fragment having been attached.
     */
    private Context context;
    private TextView tv_currentVersion,tv_info;
    private Button btn_changePwd;
    private Dialog appUpdateDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_checkupdate_fragment,null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tv_info = view.findViewById(R.id.tv_info);
        tv_currentVersion = view.findViewById(R.id.tv_currentVersion);
        btn_changePwd = view.findViewById(R.id.btn_changePwd);
        tv_currentVersion.setText(AppUtil.getAppVersionName(context));
        btn_changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An installed code of 5 against 6 opens the dialog, while 6 against 6 shows the
                // toast; a newer code with an empty address does nothing at all.
                if(AppUtil.getAppVersionCode(context) < UpdateInfo.getVersionCode()){
                    if(!TextUtils.isEmpty(UpdateInfo.getSaveAddress())){
                        final PersonalUpdateInfoBean updateInfoBean = new PersonalUpdateInfoBean();
                        updateInfoBean.setAppFileName(UpdateInfo.getAppFileName());
                        updateInfoBean.setDescription(UpdateInfo.getDescription());
                        updateInfoBean.setDeviceType(UpdateInfo.getDeviceType());
                        updateInfoBean.setDownloadCount(UpdateInfo.getDownloadCount());
                        updateInfoBean.setFileHostUrl(UpdateInfo.getFileHostUrl());
                        updateInfoBean.setProjectCode(UpdateInfo.getProjectCode());
                        updateInfoBean.setSaveAddress(UpdateInfo.getSaveAddress());
                        updateInfoBean.setSize(UpdateInfo.getSize());
                        updateInfoBean.setSoftwareId(UpdateInfo.getSoftwareId());
                        updateInfoBean.setUpgrade(UpdateInfo.getUpgrade());
                        updateInfoBean.setValidCls(UpdateInfo.getValidCls());
                        updateInfoBean.setVersionCode(UpdateInfo.getVersionCode());
                        updateInfoBean.setVersionName(UpdateInfo.getVersionName());
                        // Passing false selects the two-button layout, which has confirm and
                        // cancel.
                        initAppUpdateDialog(false,updateInfoBean);
                    }

                }else{
                    Toast.makeText(context,"当前已是最新版本", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Turns the check button into an update button labelled with the new version name, using the
     * activated background and white text.
     */
    public void changeState(){
        if(btn_changePwd != null){
            btn_changePwd.setBackgroundResource(R.drawable.personal_editpwd_btn_bg_activated);
            btn_changePwd.setTextColor(Color.parseColor("#ffffff"));
            btn_changePwd.setText("更新" + UpdateInfo.getVersionName());
        }
        if(tv_info != null){
            tv_info.setText("青鹿智慧课堂有新版本啦！");
        }
    }

    /**
     * Reads the address directly from UpdateInfo instead of taking it as an argument; otherwise it
     * behaves like the one-argument overload.
     */
    private void updateApk (){
        if (!NetUtils.isNetworkAvailable(context )) {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "开始下载新版本", Toast.LENGTH_SHORT).show();
            String apkUrl = UpdateInfo.getSaveAddress();
            // For a/b/app.apk the name is app.apk; with no slash, lastIndexOf gives -1 and the
            // whole string is used.
            String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
            AppUpdateService.start(context, apkName, apkUrl);
        }
    }

    private void initAppUpdateDialog(boolean isUpDate, final PersonalUpdateInfoBean bean) {
        // Needs getActivity() to be non-null, so it may only run while the fragment is attached.
        appUpdateDialog = new Dialog(getActivity(), R.style.dialog);
        View view_custom = getActivity().getLayoutInflater().inflate(R.layout.app_update_dialog ,null);
        // The back key cannot close the dialog, and neither confirm handler dismisses it; only the
        // cancel button in the two-button layout does.
        appUpdateDialog.setCancelable(false);
        appUpdateDialog.setContentView(view_custom);
        appUpdateDialog.show();
        LinearLayout app_update_two_layout = (LinearLayout)view_custom.findViewById(R.id.app_update_two_layout);
        LinearLayout app_update_one_layout = (LinearLayout)view_custom.findViewById(R.id.app_update_one_layout);
        TextView app_update_newversion = (TextView)view_custom.findViewById(R.id.app_update_newversion);
        Button app_update_ok = (Button)view_custom.findViewById(R.id.app_update_ok);
        Button app_update_cancel = (Button)view_custom.findViewById(R.id.app_update_cancel);
        Button app_update_one_ok = (Button)view_custom.findViewById(R.id.app_update_one_ok);
        // true shows the single confirm button; false shows confirm plus cancel.
        if(!isUpDate){
            app_update_two_layout.setVisibility(View.VISIBLE);
            app_update_one_layout.setVisibility(View.GONE);
        }else{
            app_update_two_layout.setVisibility(View.GONE);
            app_update_one_layout.setVisibility(View.VISIBLE);
        }
        // A null or empty version name shows as blank text.
        app_update_newversion.setText(!TextUtils.isEmpty(bean.getVersionName())?bean.getVersionName():"");
        app_update_ok.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                updateApk(bean.getSaveAddress());
            }
        });
        app_update_cancel.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                appUpdateDialog.dismiss();
            }
        });
        app_update_one_ok.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                updateApk(bean.getSaveAddress());
            }
        });
    }

    /**
     * Uses getActivity() and getContext() rather than the stored context, so it also depends on
     * the fragment still being attached.
     */
    private void updateApk (String downUrl){
        if (!NetUtils.isNetworkAvailable(getActivity() )) {
            Toast.makeText(getContext(), "网络不可用", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "开始下载新版本", Toast.LENGTH_SHORT).show();
            String apkName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
            AppUpdateService.start(getContext(), apkName, downUrl);

        }
    }
}
