/*
 * A personal info screen that fills its labels and avatar from the logged-in account and forwards
 * avatar and exit taps to a host-supplied callback. The account is loaded in onAttach and read in
 * initViews, so it relies on the framework calling onAttach before onCreateView; the values are
 * read once and not refreshed. When ENV.isInAirClassroom is set, the edit label is hidden and
 * avatar taps are ignored. The host pushes a new avatar back through changeAvatar.
 */
package cn.com.melvonex.ebook.module.personal.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseFragment;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.common.glideimageloader.GlideLoader;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.widget.custom.CircleImageView;

/**
 * 功能：个人模块-个人信息 模块界面
 */

public class PersonalInfoFragment extends BaseFragment {

    private Context context;
    private RelativeLayout rl_avatar;
    private TextView tv_editIcon;
    private CircleImageView iv_icon;
    private TextView tv_account;
    private TextView tv_name;
    private TextView tv_school;
    private TextView tv_class;
    private Button btn_exit;
    /**
     * Snapshot of the login account taken at attach time; initViews reads its fields directly, so
     * it must be present when the view is built.
     */
    private Account account;

    /**
     * Optional host listener; each click handler checks it for null before calling it.
     */
    private IActivityCallback iActivityCallback;

    public void setiActivityCallback(IActivityCallback iActivityCallback) {
        this.iActivityCallback = iActivityCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        account = AccountUtils.getInstance().getLoginAccount();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_personalinfo_fragment, null);
        initViews(view);
        initListeners();
        return view;
    }

    private void initViews(View view) {
        rl_avatar = (RelativeLayout) view.findViewById(R.id.rl_avatar);
        tv_editIcon = (TextView) view.findViewById(R.id.tv_editIcon);
        iv_icon = (CircleImageView) view.findViewById(R.id.iv_icon);
        tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_school = (TextView) view.findViewById(R.id.tv_school);
        tv_class = (TextView) view.findViewById(R.id.tv_class);
        btn_exit = (Button) view.findViewById(R.id.btn_exit);
        tv_account.setText(account.getShortUserId());
        tv_name.setText(account.getUserName());
        tv_school.setText(account.getSchoolName());
        tv_class.setText(account.getClassName());

        GlideLoader.loadUrl(account.getPhoto(), iv_icon, R.mipmap.personal_icon_default);

        // Applied once while building the views; a later change to ENV.isInAirClassroom does not
        // reach the label until the view is recreated.
        airClassInit();
    }

    private void airClassInit(){
        if (ENV.isInAirClassroom){
            tv_editIcon.setVisibility(View.GONE);
        }else {
            tv_editIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        rl_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag as airClassInit but read at click time, so in the air classroom the
                // avatar row still takes clicks and does nothing.
                if (!ENV.isInAirClassroom){
                    if (iActivityCallback != null) {
                        iActivityCallback.onEditAvatarClicked();
                    }
                }
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iActivityCallback != null) {
                    iActivityCallback.onExitButtonClicked();
                }
            }
        });
    }

    /**
     * Sets the bitmap directly on the avatar view; before onCreateView has run the field is null
     * and the call does nothing.
     */
    public void changeAvatar(Bitmap bitmap) {
        if (iv_icon != null) {
            iv_icon.setImageBitmap(bitmap);
        }
    }

    //与Activity通信
    public interface IActivityCallback {
        /**
         * Fired only outside the air classroom mode, whereas onExitButtonClicked is fired on every
         * exit tap.
         */
        void onEditAvatarClicked();

        void onExitButtonClicked();
    }
}
