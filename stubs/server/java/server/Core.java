package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * lib_core's own endpoints on the fudao host: share texts (lib_core share.ShareApi) and the study
 * time the screens report (lib_core api.ApiService).
 */
final class Core {
    private final Server server;
    private final Accounts accounts;
    private final JsonObject shares; // share.json

    Core(Server server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        this.shares = server.readJson("share.json");
    }

    void addRoutes() {
        server.route(Server.FUDAO, "index/getShareInfo", this::shareInfo);
        server.route(Server.FUDAO, "user/recordUserExerciseTime", this::recordExerciseTime);
    }

    /**
     * GET index/getShareInfo?shareType (0 = a question, 1 = the app)
     * → data {shareData: {shareTitle, shareContent, shareUrl, picPrefix, picUrl}}.
     */
    private Object shareInfo(Server.Request r) {
        Long shareType = r.number("shareType");
        if (shareType == null) {
            throw Reply.refuse("缺少参数shareType");
        }
        for (JsonElement e : shares.getAsJsonArray("shares")) {
            JsonObject share = e.getAsJsonObject();
            if (share.get("shareType").getAsLong() == shareType) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("shareData", share.getAsJsonObject("shareData"));
                return Reply.ok(data);
            }
        }
        throw Reply.refuse("暂无该类型的分享信息");
    }

    /**
     * POST /user/recordUserExerciseTime, form type (the callers send 1 from the video screens,
     * 2 exercises, 4 wrong-question book, 5 summary page) and time (as the caller counts it, the
     * exercise screens in seconds); needs a logged-in user. Adds the time to the user's total for
     * that type → data {type, totalTime}.
     */
    private Object recordExerciseTime(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Long type = r.number("type");
        Long time = r.number("time");
        if (type == null || time == null || time < 0) {
            throw Reply.refuse("参数错误");
        }
        long total = accounts.addStudyTime(user, type.intValue(), time);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("totalTime", total);
        return Reply.ok(data);
    }
}
