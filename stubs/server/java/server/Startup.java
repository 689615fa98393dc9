package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the app asks for while starting: the server clock (SplashViewModel, notice ServerTimeSync),
 * the online params (onlineconfig OnlineParamManager) and the newest app version
 * (onlineconfig VersionUpdateManager). All three use the {state, resInfo, stateInfo} envelope.
 * The api host also serves each offered version's package (onlineconfig DownLoadService).
 */
final class Startup {
    private final Server server;
    private final JsonObject params;   // params.json
    private final JsonObject versions; // versions.json

    Startup(Server server) {
        this.server = server;
        this.params = server.readJson("params.json");
        this.versions = server.readJson("versions.json");
    }

    void addRoutes() {
        server.route(new String[] {Server.OLD, Server.KETANG}, "duiaApp/getTimestamp", this::timestamp);
        server.route(Server.PARAM_HOSTS, "appBack/getParamList", this::paramList);
        // VersionUpdateManager asks the param host; the api host serves the same answer.
        server.route(Server.PARAM_HOSTS, "appBack/getVersion", this::version);
        server.route(Server.API, "appBack/getVersion", this::version);
        // Each offered version's package, at the path of its downloadUrl (DownLoadService).
        for (JsonElement e : versions.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            String url = v.get("downloadUrl").getAsString();
            server.route(URI.create(url).getHost(), URI.create(url).getPath().substring(1), r -> apk(v));
        }
    }

    /** Tests: the version offered for an app type from now on. */
    synchronized void offer(int appType, String version) {
        for (JsonElement e : versions.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("appType").getAsInt() == appType) {
                v.addProperty("version", version);
            }
        }
    }

    /**
     * GET a downloadUrl → the package: a zip (as an APK is) with a manifest entry, the version
     * and 64 KiB that do not compress, so the download's progress has steps; sent with its length.
     */
    private synchronized byte[] apk(JsonObject v) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.lormevio.math\" android:versionName=\""
                    + v.get("version").getAsString() + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(v.get("version").getAsString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] filler = new byte[64 * 1024];
            new Random(v.get("appType").getAsLong()).nextBytes(filler);
            zip.write(filler);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** POST duiaApp/getTimestamp → resInfo {timestamp: server clock in ms}. */
    private Object timestamp(Server.Request r) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("timestamp", server.now());
        return Reply.resInfo(info);
    }

    /** GET appBack/getParamList?appType&platform&time → resInfo [{paramKey, paramValue}]. */
    private Object paramList(Server.Request r) {
        Long appType = r.number("appType");
        Long platform = r.number("platform");
        if (appType == null || platform == null) {
            return Reply.resFail("缺少参数appType或platform");
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement e : params.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("appType").getAsLong() == appType && app.get("platform").getAsLong() == platform) {
                for (Map.Entry<String, JsonElement> p : app.getAsJsonObject("params").entrySet()) {
                    Map<String, String> bean = new LinkedHashMap<>();
                    bean.put("paramKey", p.getKey());
                    bean.put("paramValue", p.getValue().getAsString());
                    list.add(bean);
                }
            }
        }
        return Reply.resInfo(list);
    }

    /**
     * GET appBack/getVersion?appType&platform → resInfo {version, content ('@' = new line),
     * coerce (2 = forced), vipState (0 always, 1 automatic check only, 2 manual check only),
     * downloadUrl}.
     */
    private synchronized Object version(Server.Request r) {
        Long appType = r.number("appType");
        Long platform = r.number("platform");
        if (appType == null || platform == null) {
            return Reply.resFail("缺少参数appType或platform");
        }
        for (JsonElement e : versions.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("appType").getAsLong() == appType && v.get("platform").getAsLong() == platform) {
                JsonObject bean = v.deepCopy();
                bean.remove("appType");
                bean.remove("platform");
                return Reply.resInfo(bean);
            }
        }
        return Reply.resFail("暂无该应用的版本信息");
    }
}
