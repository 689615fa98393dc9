package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The main screen and the practice tab on the fudao host: position configs (tabs, the tab bar's
 * picture, the practice tab's tip) from positions.json; the lessons of a chapter (Catalog); the
 * knowledge points of a lesson with the caller's collect state and video history (Videos:
 * lectureId = knowledgeId) (practice.json); on the tiku host,
 * the caller's count of wrong questions in a textbook version (practice.json, kept per user, plus
 * the faults recorded by Exercises).
 */
final class Practice {
    static final String TIKU = "tiku.service.example";

    private final Server server;
    private final Accounts accounts;
    private final Catalog catalog;
    private final Videos videos;
    private final Exercises exercises;
    private final JsonObject positions;  // positions.json
    private final JsonObject knowledge;  // lessonId -> [KnowledgeEntry]
    private final String picPrefix;
    private final Map<Integer, Map<Long, Integer>> wrongQuestions = new HashMap<>(); // userId -> versionId -> count

    Practice(Server server, Accounts accounts, Catalog catalog, Videos videos, Exercises exercises) {
        this.server = server;
        this.accounts = accounts;
        this.catalog = catalog;
        this.videos = videos;
        this.exercises = exercises;
        exercises.useVideos(videos);
        this.positions = server.readJson("positions.json");
        JsonObject practice = server.readJson("practice.json");
        this.knowledge = practice.getAsJsonObject("knowledge");
        this.picPrefix = practice.get("picPrefix").getAsString();
        for (Map.Entry<String, JsonElement> user : practice.getAsJsonObject("wrongQuestions").entrySet()) {
            Map<Long, Integer> counts = wrongQuestions.computeIfAbsent(Integer.valueOf(user.getKey()), k -> new HashMap<>());
            user.getValue().getAsJsonObject().entrySet()
                    .forEach(v -> counts.put(Long.valueOf(v.getKey()), v.getValue().getAsInt()));
        }
    }

    void addRoutes() {
        server.route(Server.FUDAO, "index/getPositionInfo", this::positionInfo);
        server.route(Server.FUDAO, "index/queryLession", this::queryLesson);
        server.route(Server.FUDAO, "index/queryKnowledge", this::queryKnowledge);
        server.route(Server.FUDAO, "collect/knowledgeSummaryCollect", this::collect);
        server.route(TIKU, "app/title/err_tar", this::wrongQuestionCount);
    }

    /**
     * GET index/getPositionInfo?positionType&positionCode[&version] (version: the app's version name
     * without dots) → data PositionConfig; of the entries for the type and code, the one with the
     * highest minVersion that the version reaches (a request without version reaches every one).
     */
    private Object positionInfo(Server.Request r) {
        Long type = r.number("positionType");
        String code = r.param("positionCode");
        Long version = r.number("version");
        if (type == null || code == null) {
            throw Reply.refuse("缺少参数positionType或positionCode");
        }
        JsonObject found = null;
        for (JsonElement e : positions.getAsJsonArray("positions")) {
            JsonObject p = e.getAsJsonObject();
            long minVersion = p.has("minVersion") ? p.get("minVersion").getAsLong() : 0;
            if (p.get("positionType").getAsLong() == type && code.equals(p.get("positionCode").getAsString())
                    && (version == null || minVersion <= version)
                    && (found == null || minVersion > found.get("minVersion").getAsLong())) {
                found = p;
            }
        }
        if (found == null) {
            throw Reply.refuse("暂无该位置的配置");
        }
        JsonObject config = found.deepCopy();
        config.remove("minVersion");
        for (JsonElement item : config.getAsJsonArray("positionConfigureList")) {
            item.getAsJsonObject().addProperty("imageServerPath", positions.get("imageServerPath").getAsString());
        }
        return Reply.ok(config);
    }

    /**
     * POST index/queryLession, form versionId, gradeId, chapterId → data LessonCatalog; a chapter
     * that the version's grade no longer holds answers deleteStatus 1.
     */
    private Object queryLesson(Server.Request r) {
        Long versionId = r.number("versionId"), gradeId = r.number("gradeId"), chapterId = r.number("chapterId");
        if (versionId == null || gradeId == null || chapterId == null) {
            throw Reply.refuse("参数错误");
        }
        Catalog.Grade grade = catalog.grade(versionId, gradeId);
        if (grade == null || !grade.chapterIds().contains(chapterId.intValue())) {
            Map<String, Object> deleted = new LinkedHashMap<>();
            deleted.put("chapterId", chapterId);
            deleted.put("deleteStatus", 1);
            return Reply.ok(deleted);
        }
        return Reply.ok(catalog.lessonCatalog(grade, chapterId.intValue()));
    }

    /**
     * GET index/queryKnowledge?versionId&gradeId&chapterId&lessonId → data {allCollectStatus,
     * knowledgeList}; collectStatus is the caller's (0 for a guest), allCollectStatus 1 when every
     * point of the lesson is collected; playStatus (1 = watched to the end, as the app reads it),
     * progress and playTime come from the caller's video history of the point.
     */
    private synchronized Object queryKnowledge(Server.Request r) {
        String lessonId = r.param("lessonId");
        if (lessonId == null) {
            throw Reply.refuse("参数错误");
        }
        Accounts.Account user = r.token() == null ? null : accounts.caller(r);
        Set<String> mine = user == null ? Set.of() : collected(user);
        Map<String, Videos.Record> watched = new HashMap<>();
        if (user != null) {
            videos.history(user.userId).forEach(v -> watched.put(String.valueOf(v.lectureId), v));
        }
        JsonArray list = new JsonArray();
        int collectedCount = 0;
        for (JsonElement e : points(lessonId)) {
            JsonObject point = e.getAsJsonObject().deepCopy();
            boolean isCollected = mine.contains(point.get("knowledgeId").getAsString());
            collectedCount += isCollected ? 1 : 0;
            point.addProperty("collectStatus", isCollected ? 1 : 0);
            Videos.Record video = watched.get(point.get("knowledgeId").getAsString());
            if (video != null) {
                point.addProperty("playStatus", video.finished ? 1 : 0);
                point.addProperty("progress", video.progress);
                point.addProperty("playTime", video.timeProgress);
            }
            point.addProperty("picPrefix", picPrefix);
            list.add(point);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("allCollectStatus", list.size() > 0 && collectedCount == list.size() ? 1 : 0);
        data.put("knowledgeList", list);
        return Reply.ok(data);
    }

    /**
     * POST collect/knowledgeSummaryCollect, form versionId, gradeId, chapterId, lessonId, type,
     * status (1 collect, 0 cancel) and, for one point, knowledgeId (+ knowledgeImage); without
     * knowledgeId the whole lesson. Needs a logged-in user.
     */
    private synchronized Object collect(Server.Request r) {
        if ("2".equals(r.param("type"))) {
            return exercises.collectSummary(r);  // a point's summary (the summary screen)
        }
        Accounts.Account user = accounts.caller(r);
        String lessonId = r.param("lessonId"), knowledgeId = r.param("knowledgeId");
        Long status = r.number("status");
        if (lessonId == null || status == null || (status != 0 && status != 1)) {
            throw Reply.refuse("参数错误");
        }
        Set<String> ids = new HashSet<>();
        for (JsonElement e : points(lessonId)) {
            String id = e.getAsJsonObject().get("knowledgeId").getAsString();
            if (knowledgeId == null || knowledgeId.equals(id)) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            throw Reply.refuse("该知识点不存在");
        }
        if (status == 1) {
            collected(user).addAll(ids);
        } else {
            collected(user).removeAll(ids);
        }
        return Reply.ok("收藏状态已更新", null);
    }

    /**
     * POST app/title/err_tar, JSON {type: "G", id: versionId} → {code, result: the caller's count
     * of wrong questions in that version (seeded and recorded by Exercises), msg}; {type: "R", id}, the
     * fault list's statistics report, is taken from a logged-in caller → {code, result: "success", msg}.
     */
    private synchronized Object wrongQuestionCount(Server.Request r) {
        Map<String, Object> body = new LinkedHashMap<>();
        Long versionId = r.number("id");
        if ("R".equals(r.param("type")) && versionId != null) {
            accounts.caller(r);
            body.put("code", Reply.OK);
            body.put("result", "success");
            body.put("msg", "success");
            return body;
        }
        if (!"G".equals(r.param("type")) || versionId == null) {
            body.put("code", Reply.FAIL);
            body.put("msg", "参数错误");
            return body;
        }
        Accounts.Account user = accounts.caller(r);
        body.put("code", Reply.OK);
        body.put("result", wrongQuestions.getOrDefault(user.userId, Map.of()).getOrDefault(versionId, 0)
                + exercises.faultCount(user.userId, versionId));
        body.put("msg", "success");
        return body;
    }

    private JsonArray points(String lessonId) {
        JsonArray points = knowledge.getAsJsonArray(lessonId);
        return points == null ? new JsonArray() : points;
    }

    private Set<String> collected(Accounts.Account user) {
        return exercises.collectedPoints(user.userId); // the collections list and delete them
    }
}
