package cc.com.ixdetix.duiaauthlogin;

/**
 * What the login page is asked to do, sent to it encrypted as the secret: the app's secret key,
 * the kind of call ("function") and the name of the bridge function the page answers through
 * (getUserInfo, on the object supportJs).
 */
public class JsRequest {
    private final String secretKey;
    private final String type;
    private final String name;

    public JsRequest(String secretKey, String type, String name) {
        this.secretKey = secretKey;
        this.type = type;
        this.name = name;
    }
}
