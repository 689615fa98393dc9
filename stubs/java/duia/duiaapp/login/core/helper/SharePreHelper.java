/**
 * Stand-in for the maker's sign-in kit's preference helper (not in the repo): there is no
 * login-free (exempt) token in this build.
 */
package duia.duiaapp.login.core.helper;

public class SharePreHelper {

    public static String getExemptToken() {
        return "";
    }
}
