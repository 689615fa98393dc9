package cc.com.ixdetix.duiaauthlogin;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The object the login page reaches as supportJs. After the user has logged in, the page calls
 * getUserInfo with the user as JSON ({userId, phone, nickName, headImg}); the user is handed to
 * AuthResultHelper on the main thread.
 */
public class JsBridge {
    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getUserInfo(final String userJson) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AuthResultHelper.getInstance().onLoginSuccess(activity, userJson);
            }
        });
    }
}
