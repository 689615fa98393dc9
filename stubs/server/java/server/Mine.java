package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Mine tab's own endpoints (app_mine MineApi) on the fudao host: the tips of its info row
 * (positionId 1) and footer (positionId 2) from mine.json, one a day in turn for each user; the
 * questionnaire whose code the web entries carry; and, on the feedback host, what the feedback
 * SDK's stand-in sends, kept per contact (the app sets the user's phone as the contact).
 */
public final class Mine {
    static final String FEEDBACK = "feedback.service.example";
    private static final long DAY = 24 * 3600 * 1000L;

    private final Server server;
    private final Accounts accounts;
    private final JsonObject data; // mine.json
    private final Map<String, List<String>> feedback = new HashMap<>(); // contact -> texts, oldest first

    Mine(Server server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        this.data = server.readJson("mine.json");
    }

    void addRoutes() {
        server.route(Server.FUDAO, "msgCentral/getTipsInfo", this::tipsInfo);
        server.route(Server.FUDAO, "questionnaire/getQuestionnaire", this::questionnaire);
        server.route(FEEDBACK, "feedback/send", this::sendFeedback);
    }

    /** The feedback texts the server got from this contact (for tests). */
    public synchronized List<String> feedback(String contact) {
        return new ArrayList<>(feedback.getOrDefault(contact, List.of()));
    }

    /** GET msgCentral/getTipsInfo?pageType&positionId (1 info row, 2 footer) → data {tipsInfo}; a guest's turn is user 0's. */
    private Object tipsInfo(Server.Request r) {
        int userId = r.token() == null ? 0 : accounts.caller(r).userId;
        Long position = r.number("positionId");
        if (r.number("pageType") == null || position == null) {
            throw Reply.refuse("参数错误");
        }
        JsonArray tips = data.getAsJsonObject("tips").getAsJsonArray(String.valueOf(position));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("tipsInfo", tips == null ? "" : tips.get((int) ((userId + server.now() / DAY) % tips.size())).getAsString());
        return Reply.ok(body);
    }

    /** GET questionnaire/getQuestionnaire → data {questionnaireCode, questionnaireContent}, the same for everyone. */
    private Object questionnaire(Server.Request r) {
        return Reply.ok(data.getAsJsonObject("questionnaire"));
    }

    /** POST feedback/send, form appKey, contact, content → data {count}: how many texts this contact has sent. */
    private synchronized Object sendFeedback(Server.Request r) {
        String contact = r.param("contact"), content = r.param("content");
        if (r.param("appKey") == null || contact == null) {
            throw Reply.refuse("参数错误");
        }
        if (content == null) {
            throw Reply.refuse("请填写反馈内容");
        }
        List<String> texts = feedback.computeIfAbsent(contact, c -> new ArrayList<>());
        texts.add(content);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("count", texts.size());
        return Reply.ok(body);
    }
}
