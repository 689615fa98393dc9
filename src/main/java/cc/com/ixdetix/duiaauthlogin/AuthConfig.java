package cc.com.ixdetix.duiaauthlogin;

/**
 * 授权登录的环境: "test", "rdtest" 或 "release"
 */
public class AuthConfig {

    public static String environment = "release";
}
