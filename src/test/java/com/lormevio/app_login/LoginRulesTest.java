/*
 * Each test checks one rule the login flows depend on by opening a single screen from its route
 * with the extras the previous step would pass, feeding it bad input or stale state, and checking
 * the toast, dialog or next screen. The server's request log, SMS store and clock are used to show
 * what reached the server and when.
 */
package com.lormevio.app_login;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_login.activity.CheckUserInfoActivity;
import com.lormevio.app_login.activity.SessionTimeoutManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Sms;

import static com.lormevio.app_login.LoginJobsTest.KNOWN;
import static com.lormevio.app_login.LoginJobsTest.NEW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the login jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private final Screens s = new Screens();

    @After
    public void stop() {
        s.stop();
    }

    @Test
    public void aPhoneOutsideTheNumberPlanIsNotChecked() {
        Activity check = s.route("/login/LoginActivity");
        // This number begins with 12, outside the mobile number plan, so it is rejected on the
        // device.
        s.type(check, R.id.et_phone, "12345678901");
        s.tap(check, R.id.btn_sure);
        assertEquals(check.getString(R.string.lg_error_phone), s.toast());
        // The request log shows the rejection came before any existence check was sent.
        assertFalse(s.server.log().toString().contains("validatePhoneIsExist"));
    }

    @Test
    public void aPasswordMustBe6To20AndMixTwoKinds() {
        Activity password = s.route(ARouter.getInstance().build("/login/SetUserPwdActivity")
                .withString("phone", NEW).withString("code", "123456"));
        // One is seven letters of a single kind, the other is three characters: each breaks a
        // different half of the rule.
        for (String weak : new String[] {"abcdefg", "ab1"}) {
            s.type(password, R.id.et_pwd, weak);
            s.tap(password, R.id.btn_sure);
            assertEquals(password.getString(R.string.lg_pwd_type_error), s.toast());
        }
        assertNull(shadowOf(s.app).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Activity login = LoginJobsTest.phoneChecked(s, KNOWN);
        s.type(login, R.id.et_value, "wrong-pw1");
        s.tap(login, R.id.btn_sure);
        assertEquals("密码错误", s.toast());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        Activity code = s.route(ARouter.getInstance().build("/login/RegCheckSecurityCodeNormal").withString("phone", NEW));
        s.tap(code, R.id.tv_get_code);
        // Picks a code that is sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        s.type(code, R.id.et_code, s.code(NEW, 1).equals("000000") ? "111111" : "000000");
        // Consumes the send-success toast so the next toast() returns the error.
        s.toast();
        s.tap(code, R.id.btn_sure);
        assertEquals("验证码错误", s.toast());
    }

    @Test
    public void aResetCodeIsOfItsOwnTypeAndExpires() {
        Activity forget = s.route(ARouter.getInstance().build("/login/ForgetPwdActivity").withString("phone", KNOWN));
        s.tap(forget, R.id.tv_get_code);
        String code = s.code(KNOWN, 4);
        s.toast();
        // A reset code is stored only under its own type, so the same phone has no code of type 2.
        assertNull(s.server.sms().lastCode(KNOWN, 2));
        // Moves the server clock one millisecond past the code's lifetime before the code is used.
        s.server.advanceClock(Sms.TTL_MS + 1);
        s.type(forget, R.id.et_code, code);
        s.tap(forget, R.id.btn_sure);
        assertEquals("验证码已过期，请重新获取", s.toast());
    }

    @Test
    public void state699SendsARegisteredPhoneToLogin() {
        Activity role = s.route(ARouter.getInstance().build("/login/SelectRoleActivity")
                .withString("phone", KNOWN).withString("code", "123456").withString("PWD", "abc123"));
        s.tap(role, R.id.btn_sure);
        s.toast();
        // The server refuses to register a phone that is already known, and the dialog's confirm
        // sends the user to the login check with that phone.
        s.tap(s.await(() -> ShadowDialog.getLatestDialog(), "no dialog").findViewById(R.id.tv_confirm));
        Intent login = s.next();
        assertEquals(CheckUserInfoActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(KNOWN, login.getStringExtra("phone"));
    }

    @Test
    public void registrationIdleForTenMinutesGoesBackToLogin() {
        ARouter.getInstance().build("/login/SetUserPwdActivity").navigation();
        // Created and started but not resumed, so the idle time can be set before the screen
        // becomes active.
        ActivityController<? extends Activity> password = s.controller(s.next()).create().start();
        // Ten minutes and one second ago, just past the ten-minute limit.
        SessionTimeoutManager.getInstance().setLastActiveTime(System.currentTimeMillis() - 10 * 60 * 1000 - 1000);
        password.resume();
        s.opens(CheckUserInfoActivity.class);
    }
}
