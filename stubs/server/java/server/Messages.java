package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The message centre on the fudao host (math MessageApi, MessageCenterApi, app_mine MineApi): each
 * user gets the messages of messages.json on first use, newest first, with their own read state;
 * a message carries a url (a plain page served here on the fudao host) or HTML content.
 */
public final class Messages {
    /** One message in one user's list. id is the row's own id (what msgDetail takes). */
    public static final class Message {
        public final int id;
        public final JsonObject seed;
        public int readStatus; // 0 unread, 1 read

        Message(int id, JsonObject seed) {
            this.id = id;
            this.seed = seed;
        }

        public String title() {
            return seed.get("msgTitle").getAsString();
        }

        public String url() {
            return seed.has("url") ? seed.get("url").getAsString() : null;
        }
    }

    private final Server server;
    private final Accounts accounts;
    private final List<JsonObject> seeds = new ArrayList<>(); // newest first
    private final Map<Integer, List<Message>> byUser = new HashMap<>();
    private int nextId = 1;

    Messages(Server server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        for (JsonElement e : server.readJson("messages.json").getAsJsonArray("messages")) {
            seeds.add(e.getAsJsonObject());
        }
        seeds.sort(Comparator.comparingLong((JsonObject m) -> m.get("createTime").getAsLong()).reversed());
    }

    void addRoutes() {
        server.route(Server.FUDAO, "msgCentral/messageList", this::messageList);
        server.route(Server.FUDAO, "msgCentral/msgDetail", this::msgDetail);
        server.route(Server.FUDAO, "msgCentral/clearMsgCenter", this::clear);
        server.route(Server.FUDAO, "msgCentral/hasNewMessage", this::hasNewMessage);
        for (JsonObject seed : seeds) {
            if (seed.has("url")) {
                String title = seed.get("msgTitle").getAsString();
                server.route(Server.FUDAO, URI.create(seed.get("url").getAsString()).getPath().substring(1),
                        r -> new Server.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                                + "</title></head><body><h1>" + title + "</h1></body></html>"));
            }
        }
    }

    /** The messages of this phone's user as the server holds them (for tests). */
    public synchronized List<Message> of(String phone) {
        return new ArrayList<>(list(accounts.find(phone)));
    }

    private List<Message> list(Accounts.Account user) {
        return byUser.computeIfAbsent(user.userId, id -> {
            List<Message> list = new ArrayList<>();
            for (JsonObject seed : seeds) {
                list.add(new Message(nextId++, seed));
            }
            return list;
        });
    }

    /**
     * POST msgCentral/messageList, form pageNumber (from 1) and pageSize → data {messageList: [{id,
     * msgId, readStatus, msgTypeName, msgTitle, createTime}]}; a page past the end is empty.
     */
    private synchronized Object messageList(Server.Request r) {
        List<Message> list = list(accounts.caller(r));
        Long page = r.number("pageNumber");
        Long size = r.number("pageSize");
        if (page == null || size == null || page < 1 || size < 1) {
            throw Reply.refuse("参数错误");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (long i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            Message m = list.get((int) i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", m.id);
            row.put("msgId", m.seed.get("msgId"));
            row.put("readStatus", m.readStatus);
            row.put("msgTypeName", m.seed.get("msgTypeName"));
            row.put("msgTitle", m.seed.get("msgTitle"));
            row.put("createTime", m.seed.get("createTime"));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messageList", rows);
        return Reply.ok(data);
    }

    /** POST msgCentral/msgDetail, form id (a row's id); marks it read → data {msgDetail: {id (the msgId), url, msgTitle, msgContent}}. */
    private synchronized Object msgDetail(Server.Request r) {
        List<Message> list = list(accounts.caller(r));
        Long id = r.number("id");
        for (Message m : list) {
            if (id != null && m.id == id) {
                m.readStatus = 1;
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("id", m.seed.get("msgId"));
                detail.put("url", m.seed.get("url"));
                detail.put("msgTitle", m.seed.get("msgTitle"));
                detail.put("msgContent", m.seed.get("msgContent"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("msgDetail", detail);
                return Reply.ok(data);
            }
        }
        throw Reply.refuse("消息不存在");
    }

    /** POST msgCentral/clearMsgCenter: removes all of the user's messages (the app reads the message). */
    private synchronized Object clear(Server.Request r) {
        list(accounts.caller(r)).clear();
        return Reply.ok("清空成功", null);
    }

    /** POST msgCentral/hasNewMessage → data {unread}: how many of the user's messages are unread. */
    private synchronized Object hasNewMessage(Server.Request r) {
        int unread = 0;
        for (Message m : list(accounts.caller(r))) {
            unread += m.readStatus == 0 ? 1 : 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unread", unread);
        return Reply.ok(data);
    }
}
