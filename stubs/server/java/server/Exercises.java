package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The exercises on the tiku host ({code, result, msg}): the paper of a knowledge point with its
 * answers and analyses (papers.json); each submitted answer marked (single, multiple and
 * true/false against the answers, self-graded types 6 and 7 as the pupil says); a wrong answer
 * recorded as a fault of the caller in the point's textbook version, the fault list (type SW,
 * 10 a page, newest first) and its deletion; the summary of a point (papers.json) with the
 * caller's collect state (fudao, {state, message, data}); the completion record of a paper just
 * ended: level from the right answers, count answered and time used.
 */
final class Exercises {
    /** Title marks as the paper screen reads them: 3 answered right, -101 answered wrong. */
    static final int RIGHT = 3, WRONG = -101;
    private static final int PAGE = 10;

    private final Server server;
    private final Accounts accounts;
    private final JsonObject papers;                                          // knowledgeId -> {versionId, titles}
    private final Map<String, Paper> running = new HashMap<>();                // userDoToken -> paper
    private final Map<Integer, Map<Long, JsonObject>> faults = new HashMap<>(); // userId -> titleId -> fault
    private final Map<String, Paper> done = new HashMap<>();                   // userDoToken -> ended paper
    private final Map<Integer, Map<String, Long>> summaries = new HashMap<>(); // userId -> knowledgeId -> collect time

    private static final class Paper {
        final int userId;
        final String knowledgeId;
        final Map<Long, Integer> marks = new LinkedHashMap<>();
        long useTime;

        Paper(int userId, String knowledgeId) {
            this.userId = userId;
            this.knowledgeId = knowledgeId;
        }
    }

    Exercises(Server server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
        this.papers = server.readJson("papers.json");
    }

    void addRoutes() {
        server.route(Practice.TIKU, "app/title/ts", this::titles);
        server.route(Practice.TIKU, "app/title/submits", this::submit);
        server.route(Practice.TIKU, "app/title/del", this::delete);
        server.route(Practice.TIKU, "app/title/record", this::record);
        server.route(Server.FUDAO, "index/getSummaryInfo", this::summary);
    }

    /** The caller's count of faults in a textbook version. */
    synchronized int faultCount(int userId, long versionId) {
        return (int) faults.getOrDefault(userId, Map.of()).values().stream()
                .filter(f -> f.get("versionId").getAsLong() == versionId).count();
    }

    /**
     * POST app/title/ts, JSON {type, id, point[, pageNum]}: type KD with point K and id = knowledgeId
     * opens a new paper of that point (userDoToken, its titles unanswered); type SW with id =
     * versionId gives the caller's faults in that version, page pageNum (titleCount = all of them).
     */
    private synchronized Object titles(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        String type = r.param("type"), id = r.param("id");
        Map<String, Object> paper = new LinkedHashMap<>();
        if ("KD".equals(type) && papers.has(id)) {
            String token = UUID.randomUUID().toString();
            running.put(token, new Paper(user.userId, id));
            JsonArray titles = new JsonArray();
            for (JsonElement t : papers.getAsJsonObject(id).getAsJsonArray("titles")) {
                JsonObject title = t.getAsJsonObject().deepCopy();
                title.addProperty("doStatus", 0);
                title.add("userAnswers", new JsonArray());
                title.addProperty("primaryId", Long.parseLong(id));
                titles.add(title);
            }
            paper.put("knowledgeId", Long.parseLong(id));
            paper.put("userDoToken", token);
            paper.put("titleCount", titles.size());
            paper.put("doStatus", 0);
            paper.put("useTime", 0);
            paper.put("titles", titles);
        } else if ("SW".equals(type) && id != null) {
            List<JsonObject> mine = new ArrayList<>();
            faults.getOrDefault(user.userId, Map.of()).values().stream()
                    .filter(f -> f.get("versionId").getAsString().equals(id)).forEach(mine::add);
            mine.sort((a, b) -> Long.compare(b.get("operateTime").getAsLong(), a.get("operateTime").getAsLong()));
            Long page = r.number("pageNum");
            int from = (int) Math.min(mine.size(), ((page == null ? 1 : page) - 1) * PAGE);
            paper.put("titleCount", mine.size());
            paper.put("titles", mine.subList(from, Math.min(mine.size(), from + PAGE)));
        } else {
            return body(Reply.FAIL, null, "参数错误");
        }
        return body(Reply.OK, paper, "success");
    }

    /**
     * POST app/title/submits, JSON {userDoToken, doStatus, useTime, titles: [{titleId, isRight,
     * answers}]}: doStatus 2 marks each title (RIGHT or WRONG, a wrong one becomes a fault) and
     * returns them; doStatus 100 ends the paper and returns no titles.
     */
    private synchronized Object submit(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Paper paper = running.get(r.param("userDoToken"));
        if (paper == null || paper.userId != user.userId) {
            return body(Reply.FAIL, null, "试卷不存在");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("userDoToken", r.param("userDoToken"));
        JsonArray marked = new JsonArray();
        paper.useTime = r.number("useTime") == null ? paper.useTime : r.number("useTime");
        if (r.number("doStatus") != null && r.number("doStatus") == 2) {
            for (JsonElement e : r.json.getAsJsonObject().getAsJsonArray("titles")) {
                JsonObject answer = e.getAsJsonObject();
                JsonObject title = title(paper.knowledgeId, answer.get("titleId").getAsLong());
                if (title == null) {
                    return body(Reply.FAIL, null, "题目不存在");
                }
                JsonArray given = answer.has("answers") && answer.get("answers").isJsonArray()
                        ? answer.getAsJsonArray("answers") : new JsonArray();
                int model = title.get("typeModel").getAsInt();
                boolean right = model == 6 || model == 7
                        ? answer.has("isRight") && answer.get("isRight").getAsInt() == RIGHT
                        : set(given).equals(set(title.getAsJsonArray("answers")));
                title.addProperty("doStatus", right ? RIGHT : WRONG);
                title.add("userAnswers", given);
                paper.marks.put(title.get("id").getAsLong(), right ? RIGHT : WRONG);
                if (!right) {
                    JsonObject fault = title.deepCopy();
                    long now = System.currentTimeMillis();
                    fault.addProperty("versionId", papers.getAsJsonObject(paper.knowledgeId).get("versionId").getAsLong());
                    fault.addProperty("primaryId", Long.parseLong(paper.knowledgeId));
                    fault.addProperty("operateTime", now);
                    fault.addProperty("operateTimeStr", "刚刚");
                    faults.computeIfAbsent(user.userId, k -> new LinkedHashMap<>()).put(title.get("id").getAsLong(), fault);
                }
                marked.add(title);
            }
        } else if (r.number("doStatus") != null && r.number("doStatus") == 100) {
            done.put(r.param("userDoToken"), running.remove(r.param("userDoToken")));
        } else {
            return body(Reply.FAIL, null, "参数错误");
        }
        result.put("titles", marked);
        return body(Reply.OK, result, "success");
    }

    /** POST app/title/del, JSON {type, titleId}: removes the caller's fault; result 1 if it was one, else 0. */
    private synchronized Object delete(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Long titleId = r.number("titleId");
        boolean removed = titleId != null && faults.getOrDefault(user.userId, new HashMap<>()).remove(titleId) != null;
        return body(Reply.OK, removed ? 1 : 0, "success");
    }

    /**
     * POST app/title/record, JSON {userDoToken, type, id}: the caller's ended paper → {level 0-3 =
     * 3 x right / titles of the paper, rounded down; titleCount = titles answered; useTime seconds}.
     */
    private synchronized Object record(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Paper paper = done.get(r.param("userDoToken"));
        if (paper == null || paper.userId != user.userId || !paper.knowledgeId.equals(r.param("id"))) {
            return body(Reply.FAIL, null, "试卷不存在");
        }
        long right = paper.marks.values().stream().filter(m -> m == RIGHT).count();
        int titles = papers.getAsJsonObject(paper.knowledgeId).getAsJsonArray("titles").size();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("level", (int) (3 * right / titles));
        result.put("titleCount", paper.marks.size());
        result.put("useTime", paper.useTime);
        return body(Reply.OK, result, "success");
    }

    /** POST index/getSummaryInfo, form knowledgeId → data {summary, collectStatus 1 if the caller collected it}. */
    private synchronized Object summary(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        String id = r.param("knowledgeId");
        if (id == null || !papers.has(id)) {
            throw Reply.refuse("该知识点不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("summary", papers.getAsJsonObject(id).get("summary").getAsString());
        data.put("collectStatus", summaries.getOrDefault(user.userId, Map.of()).containsKey(id) ? 1 : 0);
        return Reply.ok(data);
    }

    /**
     * POST collect/knowledgeSummaryCollect with type 2 (routed by Practice), form knowledgeId and
     * status (1 collect, 0 cancel): the caller's collected summaries.
     */
    synchronized Object collectSummary(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        String id = r.param("knowledgeId");
        Long status = r.number("status");
        if (id == null || !papers.has(id) || status == null || (status != 0 && status != 1)) {
            throw Reply.refuse("参数错误");
        }
        Map<String, Long> mine = summaries.computeIfAbsent(user.userId, k -> new LinkedHashMap<>());
        if (status == 1) {
            mine.put(id, server.now());
        } else {
            mine.remove(id);
        }
        return Reply.ok("收藏状态已更新", String.valueOf(status));
    }

    private JsonObject title(String knowledgeId, long titleId) {
        for (JsonElement t : papers.getAsJsonObject(knowledgeId).getAsJsonArray("titles")) {
            if (t.getAsJsonObject().get("id").getAsLong() == titleId) {
                return t.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private static TreeSet<String> set(JsonArray values) {
        TreeSet<String> set = new TreeSet<>();
        values.forEach(v -> set.add(v.getAsString()));
        return set;
    }

    private static Map<String, Object> body(int code, Object result, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("result", result);
        body.put("msg", msg);
        return body;
    }
}
