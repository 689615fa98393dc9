package cc.com.ixdetix.duiaauthlogin;

/**
 * The login page of each environment of AuthConfig: "test", "rdtest", else the released one.
 */
public class UrlConfig {

    public static String getLoginUrl() {
        if ("test".equals(AuthConfig.environment)) {
            return "http://auth.so.service.example/authLogin/login";
        } else if ("rdtest".equals(AuthConfig.environment)) {
            return "http://auth.rd.service.example/authLogin/login";
        }
        return "http://auth.service.example/authLogin/login";
    }
}
