package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Push notices of the notice library (com.evdanix.notice NoticeApi) on the ketang host, seeded from
 * notices.json: each has an id, the app (appType) and sku it is for, who may see it (vipFlag 0 =
 * everyone, 1 = members, 2 = non-members), a validity window (startHours/endHours from the moment
 * the server starts, on the server's clock) and an image path under the tu host, which the server
 * answers with a small picture it draws. Both endpoints use the {state, resInfo, stateInfo}
 * envelope; a notice goes out in the shape of the app's JpushMessageEntity.
 */
final class Notices {
    private static final long HOUR = 3_600_000L;

    private final Server server;
    private final List<JsonObject> notices = new ArrayList<>();

    Notices(Server server) {
        this.server = server;
        long start = server.now();
        for (JsonElement e : server.readJson("notices.json").getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("createTime", start + n.remove("startHours").getAsLong() * HOUR);
            n.addProperty("endTime", start + n.remove("endHours").getAsLong() * HOUR);
            notices.add(n);
        }
    }

    void addRoutes() {
        server.route(Server.KETANG, "appJpushMessage/getNewPushMessage", this::newPushMessage);
        server.route(Server.KETANG, "appJpushMessage/checkIdsValidity", this::checkIdsValidity);
        for (JsonObject n : notices) {
            final int id = n.get("id").getAsInt();
            server.route(Server.TU, n.get("image").getAsString(), r -> picture(id));
        }
    }

    /** Valid now: the server clock is inside [createTime, endTime). */
    private boolean valid(JsonObject n) {
        long now = server.now();
        return n.get("createTime").getAsLong() <= now && now < n.get("endTime").getAsLong();
    }

    /**
     * POST appJpushMessage/getNewPushMessage, form appType, skuId, vipFlag (1 member, 2 not)
     * → resInfo: the newest valid notice for them, or -1 when there is none.
     */
    private Object newPushMessage(Server.Request r) {
        Long appType = r.number("appType");
        Long sku = r.number("skuId");
        Long vipFlag = r.number("vipFlag");
        if (appType == null || sku == null || vipFlag == null) {
            return Reply.resFail("缺少参数appType、skuId或vipFlag");
        }
        JsonObject newest = null;
        for (JsonObject n : notices) {
            int audience = n.get("vipFlag").getAsInt();
            if (n.get("appType").getAsLong() == appType && n.get("sku").getAsLong() == sku
                    && (audience == 0 || audience == vipFlag) && valid(n)
                    && (newest == null || n.get("createTime").getAsLong() > newest.get("createTime").getAsLong())) {
                newest = n;
            }
        }
        return Reply.resInfo(newest == null ? (Object) (-1) : newest);
    }

    /** POST appJpushMessage/checkIdsValidity, form ids ("3,7,9") → resInfo [the ids still valid]. */
    private Object checkIdsValidity(Server.Request r) {
        String ids = r.param("ids");
        if (ids == null) {
            return Reply.resFail("缺少参数ids");
        }
        List<Integer> validIds = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (JsonObject n : notices) {
                if (n.get("id").getAsString().equals(id.trim()) && valid(n)) {
                    validIds.add(n.get("id").getAsInt());
                }
            }
        }
        return Reply.resInfo(validIds);
    }

    /** A notice's picture: a 300x400 PNG in a colour of its own. */
    private byte[] picture(int id) {
        return Server.picture(Color.getHSBColor((id % 12) / 12f, 0.5f, 0.9f), 300, 400);
    }
}
