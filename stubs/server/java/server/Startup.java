package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app asks for while starting: the server clock (SplashViewModel, notice ServerTimeSync),
 * the online params (onlineconfig OnlineParamManager) and the newest app version
 * (onlineconfig VersionUpdateManager). All three use the {state, resInfo, stateInfo} envelope.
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
    private Object version(Server.Request r) {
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
