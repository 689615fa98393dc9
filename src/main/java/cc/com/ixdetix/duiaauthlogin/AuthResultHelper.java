package cc.com.ixdetix.duiaauthlogin;

import android.content.Context;

import cc.com.ixdetix.R;

/**
 * Turns the result type that the partner-account login reports (1 = logged in) into the text shown
 * to the user.
 */
public class AuthResultHelper {
    private static final AuthResultHelper INSTANCE = new AuthResultHelper();

    public static AuthResultHelper getInstance() {
        return INSTANCE;
    }

    public String getResultMessage(Context context, int type) {
        return context.getString(type == 1 ? R.string.auth_login_success : R.string.auth_login_failed);
    }
}
