package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The partner-account web login (auth[.so|.rd].service.example), for the kit's WebLoginActivity.
 * authLogin/login?appKey&secret: the secret is the kit's request, encrypted (AES/CBC/PKCS5Padding,
 * key = first 16 bytes of SHA-256 of the app's secret key, IV in front, URL-safe Base64) with the
 * secret key of the app named by appKey; when it decrypts to a request of that key, a login form
 * is served. authLogin/submit (phone, password, appKey, secret) checks the partner account and
 * answers a page whose script calls the request's function on the bridge supportJs with the user
 * as JSON {userId, phone, nickName, headImg}. Apps and users come from partners.json.
 */
final class Partner {
    static final String[] HOSTS = {"auth.so.service.example", "auth.rd.service.example", "auth.service.example"};

    private final Server server;
    private final JsonObject data; // partners.json

    Partner(Server server) {
        this.server = server;
        this.data = server.readJson("partners.json");
    }

    void addRoutes() {
        server.route(HOSTS, "authLogin/login", this::loginPage);
        server.route(HOSTS, "authLogin/submit", this::submit);
    }

    private Object loginPage(Server.Request r) {
        JsonObject request = request(r);
        if (request == null) {
            return page("授权参数错误", "");
        }
        return page("登录", "<form method=\"post\" action=\"submit\">"
                + "<input type=\"hidden\" name=\"appKey\" value=\"" + r.param("appKey") + "\">"
                + "<input type=\"hidden\" name=\"secret\" value=\"" + r.param("secret") + "\">"
                + "<input name=\"phone\" type=\"tel\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">登录</button></form>");
    }

    private Object submit(Server.Request r) {
        JsonObject request = request(r);
        if (request == null) {
            return page("授权参数错误", "");
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("phone").getAsString().equals(r.param("phone"))
                    && user.get("password").getAsString().equals(r.param("password"))) {
                Map<String, Object> answer = new LinkedHashMap<>();
                for (String field : new String[] {"userId", "phone", "nickName", "headImg"}) {
                    answer.put(field, user.get(field).getAsString());
                }
                String json = Server.GSON.toJson(Server.GSON.toJson(answer)); // a JS string literal
                return page("登录成功", "<script>window.supportJs." + request.get("name").getAsString()
                        + "(" + json + ");</script>");
            }
        }
        return page("账号或密码错误", "");
    }

    /** The decrypted request, or null when the app is unknown or the secret is not its request. */
    private JsonObject request(Server.Request r) {
        String appKey = r.param("appKey");
        String secret = r.param("secret");
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("appKey").getAsString().equals(appKey) && secret != null) {
                String key = app.get("secretKey").getAsString();
                try {
                    JsonObject request = new JsonParser().parse(decrypt(secret, key)).getAsJsonObject();
                    boolean valid = key.equals(request.get("secretKey").getAsString())
                            && "function".equals(request.get("type").getAsString())
                            && request.get("name").getAsString().matches("[A-Za-z_]\\w*");
                    return valid ? request : null;
                } catch (GeneralSecurityException | RuntimeException bad) {
                    return null;
                }
            }
        }
        return null;
    }

    static String decrypt(String secret, String key) throws GeneralSecurityException {
        byte[] all = Base64.getUrlDecoder().decode(secret);
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    private static Server.Html page(String title, String body) {
        return new Server.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }
}
