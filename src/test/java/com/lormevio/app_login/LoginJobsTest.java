/*
 * Each test drives one login-area flow end to end through Screens: it opens a screen by route,
 * often with extras on an ARouter postcard, types and taps, follows each activity the app starts,
 * then checks the screen that opened and what the server's account record or the app's stored
 * config holds. phoneChecked and chooseClass are shared steps that Screens and LoginRulesTest also
 * call, so the phone check and class choice run the same way everywhere. SMS codes are read back
 * from the server under the validate type each flow uses: 1 for registration, 2 for code login, 4
 * for reset, 5 and 6 for the third-party and partner flows.
 */
package com.lormevio.app_login;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_login.activity.ClassSelectActivity;
import com.lormevio.app_login.activity.ForgetPwdActivity;
import com.lormevio.app_login.activity.LoginActivity;
import com.lormevio.app_login.activity.ReSetUserPwdActivity;
import com.lormevio.app_login.activity.RegCheckPhoneActivity;
import com.lormevio.app_login.activity.SelectRoleActivity;
import com.lormevio.app_login.activity.SetUserPwdActivity;
import com.lormevio.app_login.activity.thrid_auth.AuthLoginActivity;
import com.lormevio.app_login.activity.thrid_auth.AuthRegThirdMainActivity;
import com.lormevio.app_login.viewmodel.GuideDataViewModel;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.math.activity.MathMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each job of the login area, through its screens from the route that opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * KNOWN already has an account with KNOWN_PASSWORD on the server, while NEW has none, so the
     * phone check sends NEW to registration and KNOWN to login.
     */
    static final String KNOWN = "13800000001", KNOWN_PASSWORD = "abc12345", NEW = "13900000009";

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Screens and its
     * own server.
     */
    private final Screens s = new Screens();

    @After
    public void stop() {
        // Stops the server and clears the video download engine's static fields, so the next test
        // starts without them.
        s.stop();
    }

    /** The splash's route with a phone typed in: the screen the account check opens. */
    static Activity phoneChecked(Screens s, String phone) {
        // Despite its name, this route opens the phone-entry screen; the screen that follow
        // returns depends on the server's answer: RegCheckPhoneActivity for a new phone,
        // LoginActivity for a known one.
        Activity check = s.route("/login/LoginActivity");
        s.type(check, R.id.et_phone, phone);
        s.tap(check, R.id.btn_sure);
        return s.follow();
    }

    /** Class selection as it opens: the first version and its first grade are chosen. */
    static void chooseClass(Screens s, Activity classes) {
        // The view model is taken from the activity's own store, so it is the instance the screen
        // fills.
        GuideDataViewModel guide = ViewModelProviders.of((ClassSelectActivity) classes).get(GuideDataViewModel.class);
        // await idles the main looper until grade is non-null, so the two confirm taps act on a
        // loaded choice rather than an empty one.
        s.await(() -> guide.grade, "no grade chosen");
        s.tap(classes, R.id.btn_sure);
        s.tap(classes, R.id.btn_sure);
    }

    @Test
    public void newPhoneRegistersWithRoleAndClass() {
        Activity code = phoneChecked(s, NEW);
        assertTrue(code instanceof RegCheckPhoneActivity);
        // Asks the server to send a code; s.code then polls the server until a code of that type
        // is held for the phone.
        s.tap(code, R.id.tv_get_code);
        s.type(code, R.id.et_code, s.code(NEW, 1));
        s.tap(code, R.id.btn_sure);
        Activity password = s.follow();
        s.type(password, R.id.et_pwd, "abc123");
        s.tap(password, R.id.btn_sure);
        Activity role = s.follow();
        // The teacher row is chosen here, which is why the account's identity is expected to be 1.
        s.tap(role, R.id.rl_teacher);
        s.tap(role, R.id.btn_sure);
        chooseClass(s, s.follow());
        s.opens(MathMainActivity.class);

        Accounts.Account account = s.server.accounts().find(NEW);
        assertEquals(1, account.identity);
        // blockingFirst reads the config the app currently holds, so the version and grade chosen
        // on the class screen are checked both on the server and in local state.
        AppConfig config = (AppConfig) Screens.environment().currentConfigType().observe().blockingFirst();
        assertEquals((int) account.versionId, config.getmVersionInfo().versionId);
        assertEquals((int) account.gradeId, config.getmVersionInfo().gradeId);
        // The teaching material tree is kept as text, so a contains check is enough to show the
        // grade list was saved.
        assertTrue(Screens.environment().preferenceTypeDelegate().getTeachMaterialTree().getValue().contains("gradeList"));
    }

    @Test
    public void knownPhoneLogsInByPassword() {
        Activity login = phoneChecked(s, KNOWN);
        assertTrue(login instanceof LoginActivity);
        s.type(login, R.id.et_value, KNOWN_PASSWORD);
        s.tap(login, R.id.btn_sure);
        s.opens(MathMainActivity.class);
        // A non-empty token shows the login stored a user session and did not just open the main
        // screen.
        assertFalse(Screens.environment().currentUserType().getToken().isEmpty());
        AppConfig config = (AppConfig) Screens.environment().currentConfigType().observe().blockingFirst();
        assertEquals(3, config.getmVersionInfo().gradeId);
    }

    @Test
    public void knownPhoneLogsInByCode() {
        Activity login = phoneChecked(s, KNOWN);
        // rl_code switches the same screen to code mode, so no new activity is followed before
        // asking for a code.
        s.tap(login, R.id.rl_code);
        s.tap(login, R.id.tv_get_code);
        s.type(login, R.id.et_code, s.code(KNOWN, 2));
        s.tap(login, R.id.btn_sure);
        s.opens(MathMainActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneWorks() {
        s.tap(phoneChecked(s, KNOWN), R.id.tv_forget);
        Activity forget = s.follow();
        assertTrue(forget instanceof ForgetPwdActivity);
        s.tap(forget, R.id.tv_get_code);
        s.type(forget, R.id.et_code, s.code(KNOWN, 4));
        // The send-code toast is read only after s.code, whose polling has already idled the
        // looper past the server's answer.
        assertEquals(forget.getString(R.string.lg_get_code_success), s.toast());
        s.tap(forget, R.id.btn_sure);
        Activity reset = s.follow();
        assertTrue(reset instanceof ReSetUserPwdActivity);
        s.type(reset, R.id.et_pwd, "new-pw1");
        s.tap(reset, R.id.btn_sure);
        assertEquals(reset.getString(R.string.lg_reset_pwd_success), s.toast());
        Activity login = s.follow();                                            // the password login, with the phone
        assertTrue(login instanceof LoginActivity);
        s.type(login, R.id.et_value, "new-pw1");
        s.tap(login, R.id.btn_sure);
        s.opens(MathMainActivity.class);
    }

    @Test
    public void skipOpensTheMainScreen() {
        // Skip leads straight to the main screen with no account check.
        s.tap(s.route("/login/LoginActivity"), R.id.tv_skip);
        s.opens(MathMainActivity.class);
    }

    @Test
    public void thirdPartyAccountRegistersANewPhone() {
        // The extras are what a third-party sign-in hands over; thirdType 2 later becomes the key
        // of the stored id, and the SEX string 2 becomes the account's sex value 2.
        Activity check = s.route(ARouter.getInstance().build("/login/AuthLoginCheckPhoneActivity")
                .withInt("thirdType", 2).withString("thirdUserId", "qq-51").withString("SEX", "2")
                .withString("nickName", "QQ用户").withString("imageUrl", "head/qq-51.png"));
        s.type(check, R.id.et_phone, NEW);
        s.tap(check, R.id.btn_sure);
        Activity code = s.follow();
        assertTrue(code instanceof AuthRegThirdMainActivity);
        s.tap(code, R.id.tv_get_code);
        s.type(code, R.id.et_code, s.code(NEW, 5));
        s.tap(code, R.id.btn_sure);
        Activity password = s.follow();
        assertTrue(password instanceof SetUserPwdActivity);
        s.type(password, R.id.et_pwd, "abc123");
        s.tap(password, R.id.btn_sure);
        Activity role = s.follow();
        assertTrue(role instanceof SelectRoleActivity);
        // No role is tapped, so the default role is confirmed; the test stops at class selection
        // because the account already exists on the server by then.
        s.tap(role, R.id.btn_sure);
        s.opens(ClassSelectActivity.class);

        Accounts.Account account = s.server.accounts().find(NEW);
        assertEquals("qq-51", account.thirdIds.get(2));
        assertEquals(2, account.sex);
    }

    @Test
    public void thirdPartyAccountBindsAKnownPhoneByCode() {
        Activity check = s.route(ARouter.getInstance().build("/login/AuthLoginCheckPhoneActivity")
                .withInt("thirdType", 2).withString("thirdUserId", "qq-52").withString("SEX", "1"));
        s.type(check, R.id.et_phone, KNOWN);
        s.tap(check, R.id.btn_sure);
        // For a phone that is already registered, the check shows a dialog rather than a screen;
        // its right button confirms binding.
        s.tap(s.await(() -> ShadowDialog.getLatestDialog(), "no dialog").findViewById(R.id.tv_right_confirm));
        Activity login = s.follow();
        assertTrue(login instanceof AuthLoginActivity);
        s.tap(login, R.id.tv_get_code);
        s.type(login, R.id.et_code, s.code(KNOWN, 5));
        s.tap(login, R.id.btn_sure);
        s.opens(MathMainActivity.class);
        // Binding adds the third-party id to the existing account instead of creating a new one.
        assertEquals("qq-52", s.server.accounts().find(KNOWN).thirdIds.get(2));
    }

    @Test
    public void partnerAccountRegistersWithItsPasswordAndClass() {
        // The partner route already carries phone and password, so after the code the flow goes
        // straight to class selection with no password screen.
        Activity check = s.route(ARouter.getInstance().build("/login/ThirdLoginCheckPhoneActivity")
                .withString("phone", NEW).withString("PWD", "abc123").withInt("thirdType", 3)
                .withString("thirdUserId", "p-7").withString("nickName", "伙伴用户"));
        s.tap(check, R.id.tv_get_code);
        s.type(check, R.id.et_code, s.code(NEW, 6));
        s.tap(check, R.id.btn_sure);
        chooseClass(s, s.follow());
        // next is used instead of opens so the started intent's extras can be read.
        Intent main = s.next();
        assertEquals(MathMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("IS_DUIA_LOGIN", false));
        Accounts.Account account = s.server.accounts().find(NEW);
        assertEquals("伙伴用户", account.username);
        assertEquals(1, account.identity);
    }

    @Test
    public void partnerLoginResultIsShown() {
        // setPackage limits the broadcast to the app's own receivers; the toast shows that one of
        // them handled type 1.
        s.app.sendBroadcast(new Intent("com.lormevio.math.AUTH_LOGIN_SUCCESS")
                .setPackage(s.app.getPackageName()).putExtra("type", 1));
        assertEquals(s.app.getString(R.string.auth_login_success), s.toast());
    }
}
