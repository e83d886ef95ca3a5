/*
 * Works the personal centre screen through its widgets. openPersonal logs in to the home screen,
 * taps the personal tile and starts the activity that tap requested. Each test then types into
 * fields with type, taps buttons and waits for a toast or a view change. Outcomes are checked with
 * a fresh login, the captcha the server recorded for a number, or the account held by
 * AccountUtils. All tests run in a landscape 1280×800 configuration.
 */
package cn.com.melvonex.ebook.module.personal;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.bean.Account;
import cn.com.melvonex.ebook.module.account.AccountUtils;
import cn.com.melvonex.ebook.module.main.LoginActivity;
import cn.com.melvonex.ebook.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal centre jobs (change password, bind a mobile, pick the school year, log out), opened
 * from the home screen, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PersonalTest {

    /**
     * Started before each test and stopped after it.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static PersonalActivity openPersonal(String user, String password) throws Exception {
        MainActivity home = AppTestSupport.loginHome("示例第一", user, password);
        AppTestSupport.tap(home.findViewById(R.id.more_layout_personal_layout));
        // The tap only records the intent; AppTestSupport.start launches it and returns the new
        // activity.
        return (PersonalActivity) AppTestSupport.start(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * showedToast checks every toast shown so far, not just the latest, so an earlier toast with
     * the same text would already satisfy the wait.
     */
    private static void waitForToast(final String text) throws Exception {
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast(text));
    }

    /**
     * Fills the old, new and repeated password fields and taps submit; the toast text expected is
     * the assertion.
     */
    private static void changePassword(PersonalActivity p, String old, String pwd, String again, String toast)
            throws Exception {
        type(p.getWindow().getDecorView(), R.id.et_oldPassword, old);
        type(p.getWindow().getDecorView(), R.id.et_newPassword, pwd);
        type(p.getWindow().getDecorView(), R.id.et_newPasswordAgain, again);
        AppTestSupport.tap(p.findViewById(R.id.btn_changePwd));
        waitForToast(toast);
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        PersonalActivity p = openPersonal("zhangsan", "123456");
        // Opens the password form before its fields are filled.
        AppTestSupport.tap(p.findViewById(R.id.rl_editPassword));
        changePassword(p, "123456", "abc789", "abc789", "修改密码成功");
        // A successful change clears the new-password field.
        assertEquals("", ((EditText) p.findViewById(R.id.et_newPassword)).getText().toString());

        // A login with the new password is the check that the server stored it.
        AppTestSupport.loginHome("示例第一", "zhangsan", "abc789");
    }

    @Test
    public void refusedPasswordsChangeNothing() throws Exception {
        PersonalActivity p = openPersonal("zhangsan", "123456");
        AppTestSupport.tap(p.findViewById(R.id.rl_editPassword));
        // Four refusals in turn: a 5-character password, a mismatched repeat, an underscore, and a
        // wrong old password. Each waits for its own toast, so all four must differ.
        changePassword(p, "123456", "abc12", "abc12", "新密码长度不小于6");
        changePassword(p, "123456", "abc789", "abc788", "两次输入的新密码不一致，请修改");
        changePassword(p, "123456", "abc_789", "abc_789", "新密码只能包含数字和字母");
        changePassword(p, "wrong1", "abc789", "abc789", "原密码错误");
        // The refused old password is left in its field.
        assertEquals("wrong1", ((EditText) p.findViewById(R.id.et_oldPassword)).getText().toString());

        // The new password from the refused attempts must not log in, which shows that none of
        // them reached the server.
        final LoginActivity login = AppTestSupport.login("示例第一", "zhangsan", "abc789");
        waitForToast("登录失败");
        assertFalse(login.isFinishing());
    }

    @Test
    public void bindsMobileWithCaptcha() throws Exception {
        PersonalActivity p = openPersonal("lisi", "123456");
        AppTestSupport.tap(p.findViewById(R.id.rl_editAlias));
        View root = p.getWindow().getDecorView();
        // This view is shown only while the user has no bound mobile.
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_noAlias).getVisibility());
        type(root, R.id.et_number, "13900000009");
        AppTestSupport.tap(p.findViewById(R.id.btn_countdown));
        waitForToast("验证码已发送，请注意查收");
        // The code typed is the one the server recorded for this number.
        type(root, R.id.et_code, cloud.lastCaptcha("13900000009"));
        AppTestSupport.tap(p.findViewById(R.id.btn_submit));
        // The bound-mobile view appearing marks the end of the submit.
        AppTestSupport.waitUntil(() -> p.findViewById(R.id.rl_hasAlias).getVisibility() == View.VISIBLE);
        assertEquals("13900000009", AccountUtils.getInstance().getLoginAccount().getMobileNo());
    }

    @Test
    public void mobileOfAnotherUserGetsNoCaptcha() throws Exception {
        PersonalActivity p = openPersonal("lisi", "123456");
        AppTestSupport.tap(p.findViewById(R.id.rl_editAlias));
        // This number is already bound to another user.
        type(p.getWindow().getDecorView(), R.id.et_number, "13800000001");
        TextView countdown = (TextView) p.findViewById(R.id.btn_countdown);
        AppTestSupport.tap(countdown);
        waitForToast("该手机号已被绑定");
        // An unchanged label means no countdown started.
        assertEquals("获取验证码", countdown.getText().toString());
        // The server issued no code for the number.
        assertNull(cloud.lastCaptcha("13800000001"));
    }

    @Test
    public void picksAnotherSchoolYear() throws Exception {
        PersonalActivity p = openPersonal("zhangsan", "123456");
        AppTestSupport.tap(p.findViewById(R.id.rl_choose_year));
        final RecyclerView years = (RecyclerView) p.findViewById(R.id.recyclerView);
        // Waits for the adapter and exactly two laid-out year rows.
        AppTestSupport.waitUntil(() -> years.getAdapter() != null && years.getChildCount() == 2);
        View first = years.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The centre of the first row, in the RecyclerView's own coordinates.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        // A raw down and up pair, 50 ms apart at the same point, goes through the RecyclerView's
        // touch handling rather than a click on the child.
        years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        years.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The submit button is looked up under the list's parent, the panel that holds the year
        // list.
        AppTestSupport.tap(((View) years.getParent()).findViewById(R.id.btn_submit));
        waitForToast("已切换到2023-2024学年");
        Account account = AccountUtils.getInstance().getLoginAccount();
        // Switching years also switches the class id of the logged-in account.
        assertEquals("c2301", account.getClassId());
        assertEquals("2023-2024学年", ((TextView) p.findViewById(R.id.tv_year_name)).getText().toString());
    }

    @Test
    public void exitOpensLoginAndForgetsAccount() throws Exception {
        PersonalActivity p = openPersonal("zhangsan", "123456");
        AppTestSupport.tap(p.findViewById(R.id.btn_exit));
        // Exiting asks for confirmation in a dialog first.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The account is forgotten, as well as the login screen being opened.
        assertFalse(AccountUtils.getInstance().isLogin());
    }
}
