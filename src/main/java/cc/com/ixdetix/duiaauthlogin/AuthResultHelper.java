package cc.com.ixdetix.duiaauthlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import cc.com.ixdetix.R;

/**
 * Turns the result type that the partner-account login reports (1 = logged in) into the text shown
 * to the user, and reports a login: the result goes to the app's receiver (action
 * "<package>.AUTH_LOGIN_SUCCESS", extra type), and the user goes on to the app's partner-account
 * check (/login/ThirdLoginCheckPhoneActivity) as a third-party user of type THIRD_TYPE.
 */
public class AuthResultHelper {
    /** The third-party type under which the app keeps partner accounts. */
    public static final int THIRD_TYPE = 3;

    private static final AuthResultHelper INSTANCE = new AuthResultHelper();

    public static AuthResultHelper getInstance() {
        return INSTANCE;
    }

    public String getResultMessage(Context context, int type) {
        return context.getString(type == 1 ? R.string.auth_login_success : R.string.auth_login_failed);
    }

    /** The user as the login page hands it over. */
    static final class User {
        String userId;
        String phone;
        String nickName;
        String headImg;
    }

    public void onLoginSuccess(Activity activity, String userJson) {
        User user = new Gson().fromJson(userJson, User.class);
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".AUTH_LOGIN_SUCCESS")
                .setPackage(activity.getPackageName()).putExtra("type", 1));
        ARouter.getInstance().build("/login/ThirdLoginCheckPhoneActivity")
                .withString("phone", user.phone)
                .withInt("thirdType", THIRD_TYPE)
                .withString("thirdUserId", user.userId)
                .withString("nickName", user.nickName)
                .withString("imageUrl", user.headImg)
                .navigation(activity);
        activity.finish();
    }
}
