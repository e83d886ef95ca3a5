/*
 * Walks through password reset from the login screen. It goes to the school step, searches for and
 * picks a school through a result-returning picker, moves to the phone step, asks for an SMS
 * captcha, then sets a new password. The captcha the server issued is read back from
 * CloudServer.lastCaptcha. The first test proves the reset by logging in with the new password.
 * The second test checks that an unbound mobile and a wrong code both keep the user on the phone
 * step.
 */
package cn.com.melvonex.ebook.module.main.resetpassword;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;
import cn.com.melvonex.ebook.AppTestSupport;
import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.module.main.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Password reset from the login screen: school, mobile with SMS captcha, new password, against the
 * cloud server stand-in (which hands the captcha it "sent" to the test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ResetPasswordTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AppTestSupport.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** From the login screen's link to the phone step, with the school picked by the user. */
    private static InputPhoneActivity openPhoneStep() throws Exception {
        // The device is put on Wi-Fi before the login screen is built, so the screens that follow
        // can reach the server.
        AppTestSupport.onWifi();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.tap(login.findViewById(R.id.tv_resetpassword));
        InputSchoolActivity school = (InputSchoolActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity());
        AppTestSupport.tap(school.findViewById(R.id.select_school_rl));
        // The school picker is started for a result. Its record is also removed from the plain
        // started queue, so the later getNextStartedActivity returns the phone step and not this
        // picker.
        Intent pick = shadowOf(school).getNextStartedActivityForResult().intent;
        shadowOf(school).getNextStartedActivity();
        Activity select = AppTestSupport.start(pick);
        ((EditText) select.findViewById(R.id.login_school_search_edittext)).setText("示例第一");
        AppTestSupport.tap(select.findViewById(R.id.login_school_search));
        final ListView schools = (ListView) select.findViewById(R.id.switch_school_lv);
        // The search is asynchronous; the first school is picked only once the list has at least
        // one row.
        AppTestSupport.waitUntil(() -> schools.getAdapter().getCount() > 0);
        schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
        // The picker's result is delivered to the school step by hand, because the test started
        // the picker itself.
        shadowOf(school).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        AppTestSupport.tap(school.findViewById(R.id.btn_submit));
        // The start made by the submit button is removed from the for-result queue; the phone step
        // itself is then taken from the plain queue.
        shadowOf(school).getNextStartedActivityForResult();
        return (InputPhoneActivity) AppTestSupport.start(shadowOf(school).getNextStartedActivity());
    }

    private static void askCaptcha(InputPhoneActivity phone, String mobile, String toast) throws Exception {
        ((EditText) phone.findViewById(R.id.et_number)).setText(mobile);
        AppTestSupport.tap(phone.findViewById(R.id.btn_countdown));
        // Each call passes the toast it expects, so the same helper serves both a sent captcha and
        // a refused mobile.
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void resetByCaptchaThenLogin() throws Exception {
        final InputPhoneActivity phone = openPhoneStep();
        askCaptcha(phone, "13800000001", "验证码已发送，请注意查收");
        ((EditText) phone.findViewById(R.id.et_code)).setText(cloud.lastCaptcha("13800000001"));
        AppTestSupport.tap(phone.findViewById(R.id.btn_submit));
        AppTestSupport.waitUntil(phone::isFinishing);

        final InputNewPasswordActivity next = (InputNewPasswordActivity) AppTestSupport.start(shadowOf(phone).getNextStartedActivity());
        ((EditText) next.findViewById(R.id.et_pwd)).setText("new789");
        ((EditText) next.findViewById(R.id.et_pwd_again)).setText("new789");
        AppTestSupport.tap(next.findViewById(R.id.btn_submit));
        // The success layout becoming visible marks a finished reset; only then is logging in with
        // the new password meaningful.
        AppTestSupport.waitUntil(() -> next.findViewById(R.id.ll_reset_success).getVisibility() == View.VISIBLE);

        AppTestSupport.loginHome("示例第一", "zhangsan", "new789");
    }

    @Test
    public void refusedMobileOrCodeStaysOnPhoneStep() throws Exception {
        InputPhoneActivity phone = openPhoneStep();
        askCaptcha(phone, "13900000000", "该手机号未绑定账号");
        // The button keeps its original label, so the countdown did not start for a refused
        // mobile, and the server recorded no captcha for it.
        assertEquals("获取验证码", ((TextView) phone.findViewById(R.id.btn_countdown)).getText().toString());
        assertNull(cloud.lastCaptcha("13900000000"));

        askCaptcha(phone, "13800000001", "验证码已发送，请注意查收");
        // Picks whichever of two codes differs from the one issued, so the code sent is wrong for
        // any captcha the server made.
        String wrong = cloud.lastCaptcha("13800000001").equals("000000") ? "111111" : "000000";
        ((EditText) phone.findViewById(R.id.et_code)).setText(wrong);
        AppTestSupport.tap(phone.findViewById(R.id.btn_submit));
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(phone.isFinishing());
        // After the wrong code the phone step stays open and starts nothing.
        assertNull(shadowOf(phone).getNextStartedActivity());
    }
}
