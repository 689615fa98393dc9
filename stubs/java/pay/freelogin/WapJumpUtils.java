/**
 * Stand-in for the maker's WAP-shop link builder (pay SDK, not in the repo): the address of the
 * book shop page on the stand-in shop host, with the page number (roid), the user and what the
 * page is told (the app's VideoWapLoginFree, as JSON). There is no login-free token here.
 */
package pay.freelogin;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WapJumpUtils {
    public static final String SHOP = "http://shop.service.example/wap";

    public static String getWapUrl(int userId, String password, String exemptToken, String roid, Object params) {
        try {
            return SHOP + "?roid=" + roid + "&userId=" + userId + "&param="
                    + URLEncoder.encode(new Gson().toJson(params), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
