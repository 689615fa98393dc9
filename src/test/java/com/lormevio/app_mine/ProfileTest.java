/*
 * Robolectric tests that log in, open the Mine tab's header and drive the personal-info screens
 * against the test server. They cover name, gender, birthday, class, avatar, a parent's child,
 * password, phone, logout and the binding screens. Most tests check up to three places: the
 * screen's rows, the server's account record from s.server.accounts(), and the current user in the
 * environment's user stream. Changes show on the tab's header only after refresh pulls the tab
 * down and a new user-info request reaches the server. forResult builds a screen that was started
 * for a result and feeds its result back to the caller by hand.
 */
package com.lormevio.app_mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lormevio.app_login.Screens;
import com.lormevio.app_login.activity.CheckUserInfoActivity;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.utils.PhotoUtils;
import com.lormevio.math.activity.MathMainActivity;
import com.ui.define.CustomMenu;
import com.ui.define.CustomToolbar;
import com.lormevio.app_mine.ui.PersonalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.time.Duration;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import server.Accounts;
import server.Profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's header and the profile screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * PHONE is the account most tests use.
     */
    private static final String PHONE = "13800000001", PASSWORD = "abc12345";
    /**
     * PARENT is an account with children, and the server also uses it as a taken number. NEW_PHONE
     * must have no account, so a change to it can succeed.
     */
    private static final String PARENT = "13800000002", NEW_PHONE = "13900000009";

    private final Screens s = new Screens();

    @After
    public void stop() {
        s.stop();
    }

    private Accounts.Account account() {
        // Looks PHONE up on each call; after a phone change it returns null, which one test
        // asserts.
        return s.server.accounts().find(PHONE);
    }

    /** The main screen's Mine tab, once its header shows the user's name from the server. */
    private Activity mineTab(String phone, String password) {
        Activity main = s.mainScreen(phone, password);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        s.tap((View) tabs.getTabAt(tabs.getTabCount() - 1).getCustomView().getParent());
        // The expected name is read from the server's account, so the wait works for whichever
        // account logged in.
        String name = s.server.accounts().find(phone).username;
        // text returns null while the view is absent, and equals on the known name handles that.
        s.await(() -> name.equals(text(main, R.id.tv_name_header_menu)) ? true : null, "the header never showed " + name);
        return main;
    }

    /** Mine tab → its header → the personal info screen. */
    private PersonalActivity personal(Activity main) {
        // The header container opens the personal screen.
        s.tap(main.findViewById(R.id.rl_container_header_menu));
        return (PersonalActivity) s.follow();
    }

    /** Opens the screen the caller started for a result, lets the user work in it, and hands its result back. */
    private void forResult(Activity caller, Consumer<Activity> use) {
        // Robolectric only records a started intent, so the screen is built here from the intent
        // the caller started.
        Intent started = s.next();
        Activity screen = s.controller(started).setup().get();
        use.accept(screen);
        // Waits for the screen to finish on its own, as its submit should make it do.
        s.await(() -> screen.isFinishing() ? true : null, screen.getClass().getSimpleName() + " stayed open");
        // Robolectric does not send a finished screen's result back, so receiveResult hands the
        // code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling lets the caller apply the result, and any work it posts, before the test reads
        // its rows.
        s.idle();
    }

    /** The right-hand text of a CustomMenu row. */
    private static String row(Activity activity, int id) {
        // Each CustomMenu row holds its value in a child with the cm_right_text id.
        return ((TextView) activity.findViewById(id).findViewById(R.id.cm_right_text)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null for a view that is not in the layout, so waits can ask before the view
        // exists.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private long userInfoRequests() {
        // Counts the logged requests to the user-info endpoint; refresh compares the count before
        // and after the pull.
        return s.server.log().stream().filter(line -> line.contains("/personal/getUserInfo")).count();
    }

    /** A finger pulling the Mine tab down from its top: the tab asks the server for the user info again. */
    private void refresh(Activity main) {
        // Runs a second of queued main-thread work first, so the count taken next already includes
        // requests from work that was pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long before = userInfoRequests();
        View view = main.findViewById(R.id.srl_refresh_person);
        long t = SystemClock.uptimeMillis();
        // The gesture starts at mid width, 10 px from the top.
        float x = view.getWidth() / 2f, y = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px each, 10 ms apart, drag the finger 400 px down; for example, move 10
        // lands at y 410 at t+100.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        // Lifting at t+120 at y 410 ends the pull.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
        // A new getUserInfo request in the log shows the pull reached the server.
        s.await(() -> userInfoRequests() > before ? true : null, "the pull fetched no user info");
    }

    @Test
    public void aNameWrittenShowsInPersonalInfoAndTheHeaderAfterARefresh() {
        Activity main = mineTab(PHONE, PASSWORD);
        PersonalActivity personal = personal(main);
        assertEquals("小明", row(personal, R.id.cm_name_header_personal));
        assertEquals("男", row(personal, R.id.cm_gender_header_personal));

        s.tap(personal, R.id.cm_name_header_personal);
        // The name screen was started for a result, so forResult runs it and returns its result to
        // the personal screen.
        forResult(personal, write -> {
            s.type(write, R.id.et_name_input_name, "小红");
            s.tap(write, R.id.btn_submit_write);
        });
        assertEquals("小红", row(personal, R.id.cm_name_header_personal));
        // The server's account has the new name as well.
        assertEquals("小红", account().username);

        personal.finish();
        // The header keeps the old name until the tab asks the server again.
        refresh(main);
        s.await(() -> "小红".equals(text(main, R.id.tv_name_header_menu)) ? true : null, "the header kept the old name");
    }

    @Test
    public void genderAndBirthdayChosenOnceShowInTheHeaderAndInPersonalInfoAfterARefresh() {
        account().sex = 0; // not chosen yet
        Activity main = mineTab(PHONE, PASSWORD);
        PersonalActivity personal = personal(main);
        s.tap(personal, R.id.cm_gender_header_personal);
        s.tap(dialogView(R.id.tv_camera_dialog_personal)); // 女
        s.tap(dialogView(R.id.tv_right_confirm));
        s.tap(personal, R.id.cm_birthday_header_personal);
        // The date picker is confirmed at its starting value, which the assertions below expect to
        // be 2005-01-01.
        s.tap(dialogView(R.id.iv_sure_dialog_personal));
        s.tap(dialogView(R.id.tv_right_confirm));
        // The client's user holds sex 1 for this choice while the server account holds 2, so each
        // is checked in its own code.
        s.await(() -> user().getPerson().getSex() == 1 && "2005-01-01".equals(user().getPerson().getBirthdayFormat())
                ? true : null, "not saved");
        assertEquals(2, account().sex);
        assertEquals("2005-01-01", account().birthday);
        assertEquals("女", row(personal, R.id.cm_gender_header_personal));
        assertEquals("2005-01-01", row(personal, R.id.cm_birthday_header_personal));
        // Once a birthday is saved its row is disabled, so the birthday can be chosen only once.
        assertFalse(personal.findViewById(R.id.cm_birthday_header_personal).isEnabled());

        personal.finish();
        refresh(main);
        ImageView gender = main.findViewById(R.id.iv_gender_header_menu);
        // The header's gender icon is matched by the drawable resource it was created from.
        s.await(() -> gender.isShown() && shadowOf(gender.getDrawable()).getCreatedFromResId() == R.mipmap.mi_ic_person_girl
                ? true : null, "the header shows no girl's icon");
    }

    @Test
    public void aClassChosenShowsInPersonalInfoAndAsTheHeadersGradeRow() {
        Activity main = mineTab(PHONE, PASSWORD);
        PersonalActivity personal = personal(main);
        s.tap(personal, R.id.cm_grade_header_personal);
        forResult(personal, grade -> {
            s.tap(grade, R.id.tv_grade_choice_grade);
            s.tap(dialogView(R.id.iv_sure_dialog_personal)); // 初一
            // "03" typed as the class is stored as "3" on the server.
            s.type(grade, R.id.et_class_input_grade, "03");
            s.tap(grade, R.id.btn_submit_grade);
        });
        assertEquals("0", account().gradeName);
        assertEquals("3", account().className);
        // The row combines grade and class from the server's values.
        assertEquals("一年级3班", row(personal, R.id.cm_grade_header_personal));

        personal.finish();
        refresh(main);
        s.await(() -> "一年级3班".equals(text(main, R.id.tv_grade_top_menu)) ? true : null, "no grade row under the header");
    }

    @Test
    public void anAvatarPickedAndCroppedIsUploadedAndServedBack() throws Exception {
        // The permissions the picker and the upload ask for are granted, so the flow runs without
        // prompts.
        shadowOf(s.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        PersonalActivity personal = personal(mineTab(PHONE, PASSWORD));
        s.tap(personal, R.id.cm_portrait_header_personal);
        s.tap(dialogView(R.id.tv_photo_dialog_personal));
        // The gallery pick is started for a result; the test answers it with its own file instead
        // of running a picker.
        Intent pick = s.next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 400 px square PNG serves as the picked image.
        File picked = picture(new File(PhotoUtils.getDirPath(), "picked.png"), 400);
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = s.next();
        // The crop intent names its output file in EXTRA_OUTPUT; the test writes a 200 px PNG
        // there, and the crop's RESULT_OK with no data makes the app upload that file.
        File cropped = picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200);
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, null);

        // The uploaded path starts with head/ and the user id, which is 100001 for this account.
        s.await(() -> user().getPerson().getHeadPic().startsWith("head/100001-") ? true : null, "no picture uploaded");
        assertEquals(account().headPic, user().getPerson().getHeadPic());
        // Fetching the stored picture from the image host returns exactly the cropped file's
        // bytes.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), get("http://tu.service.example/" + account().headPic, null));
        // The portrait row now shows its picture.
        assertTrue(((CustomMenu) personal.findViewById(R.id.cm_portrait_header_personal)).getRightNearImageViewVisible());
    }

    @Test
    public void aParentAddsAChildWhoShowsUnderTheHeader() {
        // The parent logs in with its own password; its header shows a role line.
        Activity main = mineTab(PARENT, "teach2024");
        assertEquals("妈妈", text(main, R.id.tv_role_header_menu));
        // The baby area under the header opens the screen for adding a child.
        s.tap(main.findViewById(R.id.ll_baby_top_menu));
        Activity baby = s.follow();
        s.tap(baby, R.id.cm_name_item_personal);
        forResult(baby, write -> {
            s.type(write, R.id.et_name_input_name, "豆豆");
            s.tap(write, R.id.btn_submit_write);
        });
        s.tap(baby, R.id.cm_gender_item_personal);
        s.tap(dialogView(R.id.tv_photo_dialog_personal)); // 男
        s.tap(dialogView(R.id.tv_right_confirm));
        s.tap(baby, R.id.cm_birthday_item_personal);
        s.tap(dialogView(R.id.iv_sure_dialog_personal));
        s.tap(dialogView(R.id.tv_right_confirm));
        s.tap(baby, R.id.btn_submit_write);
        // Submitting the child screen closes it once the server accepts the child.
        s.await(() -> baby.isFinishing() ? true : null, "the child's screen stayed open");

        Profile.Child child = s.server.accounts().find(PARENT).children.get(0);
        assertEquals("豆豆", child.username);
        // Children have their own sex codes: the option chosen here is stored as 0.
        assertEquals(0, child.sex);
        assertEquals("2005-01-01", child.birthday);
        assertEquals("豆豆", user().getPerson().getChildList().get(0).getUsername()); // getUserInfo after adding
        refresh(main);
        // The child's name appears in the row under the header only after the refresh.
        s.await(() -> "豆豆".equals(text(main, R.id.tv_name_top_menu)) ? true : null, "no row for the child");
    }

    @Test
    public void aPasswordChangedLogsInWithTheNewOne() {
        PersonalActivity personal = personal(mineTab(PHONE, PASSWORD));
        s.tap(personal, R.id.cm_manager_footer_personal);
        Activity pwd = s.follow();
        s.type(pwd, R.id.et_cur_input_pwd, PASSWORD);
        s.type(pwd, R.id.et_new_input_pwd, "new54321x");
        s.type(pwd, R.id.et_confirm_input_pwd, "new54321x");
        s.tap(pwd, R.id.btn_submit_edit_pwd);
        assertEquals("密码修改成功", s.toast());
        assertTrue(pwd.isFinishing());
        // Logging in again with the new password must reach the main screen.
        assertTrue(s.mainScreen(PHONE, "new54321x") instanceof MathMainActivity);
    }

    @Test
    public void thePhoneIsChangedByCodeAfterThePassword() {
        PersonalActivity personal = personal(mineTab(PHONE, PASSWORD));
        // The phone row hides the middle four digits.
        assertEquals("138****0001", row(personal, R.id.cm_mobile_footer_personal));
        Activity change = changeMobile(personal);
        assertTrue(s.server.log().stream().anyMatch(l -> l.startsWith("POST ") && l.contains("/validate/validateChangePhone")));  // the password in a form body
        s.type(change, R.id.et_mobile_change_mobile, NEW_PHONE);
        s.tap(change, R.id.tv_verify_change_mobile);
        assertEquals("验证码已发送", s.toast());
        // After a code is sent, the button counts down from 60 s and stays disabled.
        s.await(() -> text(change, R.id.tv_verify_change_mobile).startsWith("60秒") ? true : null, "no 60 s countdown");
        assertFalse(change.findViewById(R.id.tv_verify_change_mobile).isEnabled());
        // s.code reads the code the server sent to the new number.
        s.type(change, R.id.et_verify_change_mobile, s.code(NEW_PHONE, 3));
        s.tap(change, R.id.btn_bind_change_mobile);
        assertEquals("绑定成功", s.toast());
        assertTrue(change.isFinishing());
        // The same user id now belongs to the new phone, and the old number has no account.
        assertEquals(100001, s.server.accounts().find(NEW_PHONE).userId);
        assertNull(account());
        assertEquals("139****0009", row(personal, R.id.cm_mobile_footer_personal));
    }

    @Test
    public void logoutEndsTheTokenAndOpensLogin() throws Exception {
        PersonalActivity personal = personal(mineTab(PHONE, PASSWORD));
        // The token is read before logout so it can be tried afterwards.
        String token = Screens.environment().currentUserType().getToken();
        s.tap(personal, R.id.tv_exit_footer_person);
        s.opens(CheckUserInfoActivity.class);
        assertTrue(personal.isFinishing());
        // After logout the user stream holds no user.
        assertFalse(Screens.environment().currentUserType().observe().blockingFirst().isNotNull());
        // The old token used directly gets state 501 from the server, so the token was ended on
        // the server as well as cleared in the app.
        assertTrue(new String(get("http://fudao.service.example/personal/getUserInfo", token), StandardCharsets.UTF_8)
                .contains("\"state\":501"));
    }

    @Test
    public void weChatBindingShowsTheSignInKitsFailureAndQqOnlyCloses() {
        PersonalActivity personal = personal(mineTab(PHONE, PASSWORD));
        s.tap(personal, R.id.cm_wx_footer_personal);
        Activity wx = s.follow();
        s.tap(wx, R.id.btn_bind_wx);
        // The sign-in kit cannot authorize, so a failure toast appears.
        assertEquals("授权失败，请重试", s.toast());
        // The button stays enabled for a retry.
        assertTrue(wx.findViewById(R.id.btn_bind_wx).isEnabled());

        s.tap(personal, R.id.cm_qq_footer_personal);
        Activity qq = s.follow();
        // The second binding screen is closed through its toolbar's left view.
        s.tap(((CustomToolbar) qq.findViewById(R.id.ct_toolbar_qq)).leftView);
        assertTrue(qq.isFinishing());
    }

    // ---- the rules these rest on ----

    @Test
    public void aWrongPasswordIsRefusedWhenChangingItAndBeforeAPhoneChange() {
        PersonalActivity personal = personal(mineTab(PHONE, PASSWORD));
        s.tap(personal, R.id.cm_manager_footer_personal);
        Activity pwd = s.follow();
        s.type(pwd, R.id.et_cur_input_pwd, "wrong-pw1");
        s.type(pwd, R.id.et_new_input_pwd, "new54321x");
        s.type(pwd, R.id.et_confirm_input_pwd, "new54321x");
        s.tap(pwd, R.id.btn_submit_edit_pwd);
        assertEquals("原密码错误", s.toast());
        // A wrong current password leaves the server's password unchanged.
        assertEquals(PASSWORD, account().password);

        s.tap(personal, R.id.cm_mobile_footer_personal);
        Activity bind = s.follow();
        s.type(bind, R.id.et_pwd_input_mobile, "wrong-pw1");
        s.tap(bind, R.id.btn_next_mobile);
        assertEquals("密码不正确，请重新输入", s.toast());
        // The phone step refuses a wrong password and starts no change screen.
        assertNull(shadowOf(s.app).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeOrATakenPhoneIsRefusedWithTheServersMessage() {
        PersonalActivity personal = personal(mineTab(PHONE, PASSWORD));
        Activity change = changeMobile(personal);
        s.type(change, R.id.et_mobile_change_mobile, PARENT);
        s.tap(change, R.id.tv_verify_change_mobile);
        // PARENT already has an account, so the server refuses it as the new number.
        assertEquals("该手机号已被其他账号使用", s.toast());

        s.type(change, R.id.et_mobile_change_mobile, NEW_PHONE);
        s.tap(change, R.id.tv_verify_change_mobile);
        // Reads and drops the send toast, so the next toast read is the bind result.
        s.toast();
        // Types any code but the one sent: 0000, or 1111 when the real code is 0000.
        s.type(change, R.id.et_verify_change_mobile, s.code(NEW_PHONE, 3).equals("0000") ? "1111" : "0000");
        s.tap(change, R.id.btn_bind_change_mobile);
        assertEquals("验证码错误", s.toast());
        assertFalse(change.isFinishing());
        TextView getCode = change.findViewById(R.id.tv_verify_change_mobile);
        // After a wrong code the button is usable again with its first text, so a new code can be
        // asked for.
        assertTrue("a new code can't be asked for", getCode.isEnabled());
        assertEquals(change.getString(R.string.get_code), getCode.getText().toString());
        // The account keeps its phone, and the new number has no account.
        assertEquals(100001, account().userId);
        assertNull(s.server.accounts().find(NEW_PHONE));
    }

    /** Personal info → the phone row → its password step → the change screen. */
    private Activity changeMobile(PersonalActivity personal) {
        s.tap(personal, R.id.cm_mobile_footer_personal);
        Activity bind = s.follow();
        // Waits for the masked current phone before typing, so the screen has loaded it.
        s.await(() -> "138****0001".equals(text(bind, R.id.tv_tel_num_mobile)) ? true : null, "no phone shown");
        s.type(bind, R.id.et_pwd_input_mobile, PASSWORD);
        s.tap(bind, R.id.btn_next_mobile);
        // The right password goes on to the change screen, which is returned.
        return s.follow();
    }

    private static View dialogView(int id) {
        // The latest dialog Robolectric has seen, so each read must come after the tap that opened
        // that dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static User user() {
        // Blocks for the first value of the user stream, the user the environment holds now.
        return (User) Screens.environment().currentUserType().observe().blockingFirst();
    }

    /** A PNG picture of size x size pixels written to the file. */
    private static File picture(File file, int size) throws IOException {
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** A GET through the stand-in server (the test's proxy), with the token header when given. */
    private static byte[] get(String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Without a token the request goes without one, as the image fetch does.
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        // try-with-resources closes the stream; an HTTP error status makes getInputStream throw an
        // IOException.
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
