package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 *
 * The collections (fudao): each user's collected points (kept here, collected through Practice's
 * collect/knowledgeSummaryCollect) as a grade, chapter, lesson and point tree from the textbook
 * data (textbooks.json, lessons.json, practice.json), each point's study state (video history,
 * paper done), the collected summaries (10 a page, newest first) and the deletion of both; the
 * collected questions (app/title/collect, listed by app/title/ts type SC). Every answered question
 * is kept as practised (type LX); app/knowledge/tree gives the LX or SW tree with the counts, and
 * app/title/ts lists a chapter's (C), lesson's (L) or point's (K) questions of either. The poster's
 * days in a row and the practice time per day, week and month come from the study time recorded
 * (Accounts' studyLog, fed by user/recordUserExerciseTime) and the answers submitted.
 */
final class Exercises {
    /** Title marks as the paper screen reads them: 3 answered right, -101 answered wrong. */
    static final int RIGHT = 3, WRONG = -101;
    private static final int PAGE = 10;

    private final Server server;
    private final Accounts accounts;
    private final Growth growth;
    private final JsonObject papers;                                          // knowledgeId -> {versionId, titles}
    private final Map<String, Paper> running = new HashMap<>();                // userDoToken -> paper
    private final Map<Integer, Map<Long, JsonObject>> faults = new HashMap<>(); // userId -> titleId -> fault
    private final Map<String, Paper> done = new LinkedHashMap<>();             // userDoToken -> ended paper, in order
    private final Map<Integer, Map<String, Long>> summaries = new HashMap<>(); // userId -> knowledgeId -> collect time
    private final Map<Integer, Map<Long, JsonObject>> practised = new HashMap<>(); // userId -> titleId -> last answer
    private final Map<Integer, Map<Long, JsonObject>> collectedTitles = new HashMap<>(); // userId -> titleId -> title
    private final Map<Integer, Set<String>> collectedPoints = new HashMap<>(); // userId -> knowledgeIds
    private final Map<String, Integer> collectIds = new HashMap<>(); // "userId/P|S/knowledgeId" -> collect id
    private final Map<String, Place> places = new LinkedHashMap<>(); // knowledgeId -> place, in textbook order
    private Videos videos;

    /** Where the textbook data puts a knowledge point (chapterNo, lessonNo, pointNo from 1). */
    private record Place(String knowledgeId, String name, String vedioId, String imageUrl, int versionId,
                         int gradeId, String gradeName, int chapterId, String chapterName, int chapterNo,
                         int lessonId, String lessonName, int lessonNo, int pointNo) {
    }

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

    Exercises(Server server, Accounts accounts, Growth growth) {
        this.server = server;
        this.accounts = accounts;
        this.growth = growth;
        this.papers = server.readJson("papers.json");
        JsonObject lessons = server.readJson("lessons.json").getAsJsonObject("lessons");
        JsonObject points = server.readJson("practice.json").getAsJsonObject("knowledge");
        for (JsonElement v : server.readJson("textbooks.json").getAsJsonArray("userGuideDataTree")) {
            int versionId = v.getAsJsonObject().get("versionId").getAsInt();
            for (JsonElement g : v.getAsJsonObject().getAsJsonArray("gradeList")) {
                JsonObject grade = g.getAsJsonObject();
                int chapterNo = 0;
                for (JsonElement c : grade.getAsJsonArray("chapterList")) {
                    JsonObject chapter = c.getAsJsonObject();
                    JsonArray lessonList = lessons.getAsJsonArray(chapter.get("chapterId").getAsString());
                    chapterNo++;
                    int lessonNo = 0;
                    for (JsonElement l : lessonList == null ? new JsonArray() : lessonList) {
                        JsonObject lesson = l.getAsJsonObject();
                        JsonArray pointList = points.getAsJsonArray(lesson.get("lessonId").getAsString());
                        lessonNo++;
                        int pointNo = 0;
                        for (JsonElement k : pointList == null ? new JsonArray() : pointList) {
                            JsonObject point = k.getAsJsonObject();
                            places.put(point.get("knowledgeId").getAsString(), new Place(point.get("knowledgeId").getAsString(),
                                    point.get("knowedgeName").getAsString(), point.get("vedioId").getAsString(),
                                    point.get("imageUrl").getAsString(), versionId, grade.get("gradeId").getAsInt(),
                                    grade.get("gradeName").getAsString(), chapter.get("chapterId").getAsInt(),
                                    chapter.get("chapterName").getAsString(), chapterNo, lesson.get("lessonId").getAsInt(),
                                    lesson.get("lessonName").getAsString(), lessonNo, ++pointNo));
                        }
                    }
                }
            }
        }
    }

    /** The video history that a point's study state reads (Practice hands it over). */
    void useVideos(Videos videos) {
        this.videos = videos;
    }

    /** The user's collected points (knowledgeIds), which Practice's collect changes. */
    synchronized Set<String> collectedPoints(int userId) {
        return collectedPoints.computeIfAbsent(userId, k -> new HashSet<>());
    }

    void addRoutes() {
        server.route(Practice.TIKU, "app/title/ts", this::titles);
        server.route(Practice.TIKU, "app/title/submits", this::submit);
        server.route(Practice.TIKU, "app/title/del", this::delete);
        server.route(Practice.TIKU, "app/title/record", this::record);
        server.route(Server.FUDAO, "index/getSummaryInfo", this::summary);
        server.route(Practice.TIKU, "app/title/collect", this::collectTitle);
        server.route(Practice.TIKU, "app/knowledge/tree", this::tree);
        server.route(Server.FUDAO, "collect/knowledgeList", this::knowledgeList);
        server.route(Server.FUDAO, "collect/knowledgeStudyRate", this::studyRate);
        server.route(Server.FUDAO, "collect/summaryList", this::summaryList);
        server.route(Server.FUDAO, "collect/deleteCollect", this::deleteCollect);
        server.route(Server.FUDAO, "index/getPosterData", this::poster);
        server.route(Server.FUDAO, "user/getUserExerciseTime", this::exerciseTime);
    }

    /** The caller's count of faults in a textbook version. */
    synchronized int faultCount(int userId, long versionId) {
        return (int) faults.getOrDefault(userId, Map.of()).values().stream()
                .filter(f -> f.get("versionId").getAsLong() == versionId).count();
    }

    /**
     * POST app/title/ts, JSON {type, id, point[, pageNum]}: type KD with point K and id = knowledgeId
     * opens a new paper of that point (userDoToken, its titles unanswered, isCollect the caller's);
     * otherwise a list of the caller's titles, page pageNum (titleCount = all of them, newest
     * first): type SW the faults, LX the practised, SC the collected; point V with id = versionId,
     * C a chapterId, L a lessonId, K a knowledgeId.
     */
    private synchronized Object titles(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        String type = r.param("type"), id = r.param("id"), point = r.param("point");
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
                title.addProperty("isCollect", mine(collectedTitles, user).containsKey(title.get("id").getAsLong()) ? 1 : 0);
                titles.add(title);
            }
            paper.put("knowledgeId", Long.parseLong(id));
            paper.put("userDoToken", token);
            paper.put("titleCount", titles.size());
            paper.put("doStatus", 0);
            paper.put("useTime", 0);
            paper.put("titles", titles);
        } else if (kept(type) != null && id != null && point != null && "VCLK".contains(point)) {
            List<JsonObject> mine = new ArrayList<>();
            mine(kept(type), user).values().stream().filter(t -> within(t, point, id)).forEach(mine::add);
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

    /** The kept titles of a list type: SW faults, LX practised, SC collected; null for another type. */
    private Map<Integer, Map<Long, JsonObject>> kept(String type) {
        return "SW".equals(type) ? faults : "LX".equals(type) ? practised : "SC".equals(type) ? collectedTitles : null;
    }

    private static Map<Long, JsonObject> mine(Map<Integer, Map<Long, JsonObject>> kept, Accounts.Account user) {
        return kept.computeIfAbsent(user.userId, k -> new LinkedHashMap<>());
    }

    /** Whether a kept title lies in the version (V), chapter (C), lesson (L) or point (K) of that id. */
    private boolean within(JsonObject title, String point, String id) {
        Place place = places.get(title.get("primaryId").getAsString());
        switch (point) {
            case "V":
                return title.get("versionId").getAsString().equals(id);
            case "C":
                return place != null && String.valueOf(place.chapterId()).equals(id);
            case "L":
                return place != null && String.valueOf(place.lessonId()).equals(id);
            default:
                return title.get("primaryId").getAsString().equals(id);
        }
    }

    /** A copy of the paper's title to keep for the caller, stamped with its point, version and now. */
    private JsonObject keep(JsonObject title, String knowledgeId) {
        JsonObject kept = title.deepCopy();
        kept.addProperty("versionId", papers.getAsJsonObject(knowledgeId).get("versionId").getAsLong());
        kept.addProperty("primaryId", Long.parseLong(knowledgeId));
        kept.addProperty("operateTime", server.now());
        kept.addProperty("operateTimeStr", "刚刚");
        return kept;
    }

    /**
     * POST app/title/submits, JSON {userDoToken, doStatus, useTime, titles: [{titleId, isRight,
     * answers}]}: doStatus 2 marks each title (RIGHT or WRONG, a wrong one becomes a fault) and
     * returns them; doStatus 100 ends the paper, records its answers for the growth tab and returns
     * no titles.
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
                mine(practised, user).put(title.get("id").getAsLong(), keep(title, paper.knowledgeId));
                if (!right) {
                    mine(faults, user).put(title.get("id").getAsLong(), keep(title, paper.knowledgeId));
                }
                marked.add(title);
            }
        } else if (r.number("doStatus") != null && r.number("doStatus") == 100) {
            done.put(r.param("userDoToken"), running.remove(r.param("userDoToken")));
            growth.answered(user, paper.marks.size(), (int) paper.marks.values().stream().filter(m -> m == RIGHT).count());
        } else {
            return body(Reply.FAIL, null, "参数错误");
        }
        result.put("titles", marked);
        return body(Reply.OK, result, "success");
    }

    /**
     * POST app/title/del, JSON {type SW or LX, titleId}: removes the caller's fault or practised
     * title; result 1 if it was one, else 0.
     */
    private synchronized Object delete(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Long titleId = r.number("titleId");
        String type = r.param("type");
        boolean removed = titleId != null && ("SW".equals(type) || "LX".equals(type))
                && mine(kept(type), user).remove(titleId) != null;
        return body(Reply.OK, removed ? 1 : 0, "success");
    }

    /**
     * POST app/title/record, JSON {userDoToken, type, id}: the caller's ended paper (without a
     * token, as the summary sends it when not opened from a paper: the caller's last ended paper of
     * point id) → {level 0-3 = 3 x right / titles of the paper, rounded down; titleCount = titles
     * answered; useTime seconds}.
     */
    private synchronized Object record(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Paper paper = done.get(r.param("userDoToken"));
        if (r.param("userDoToken") == null) {
            for (Paper p : done.values()) {
                paper = p.userId == user.userId && p.knowledgeId.equals(r.param("id")) ? p : paper;
            }
        }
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

    /**
     * POST app/title/collect, JSON {id: titleId, type YES or NO, versionCode}: collects the title for
     * the caller or lets it go; result 1 when that changed something, else 0.
     */
    private synchronized Object collectTitle(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Long id = r.number("id");
        String type = r.param("type");
        if (id == null || !"YES".equals(type) && !"NO".equals(type)) {
            return body(Reply.FAIL, null, "参数错误");
        }
        Map<Long, JsonObject> mine = mine(collectedTitles, user);
        if ("NO".equals(type)) {
            return body(Reply.OK, mine.remove(id) != null ? 1 : 0, "success");
        }
        for (Map.Entry<String, JsonElement> point : papers.entrySet()) {
            JsonObject title = title(point.getKey(), id);
            if (title != null) {
                JsonObject kept = keep(title, point.getKey());
                kept.addProperty("isCollect", 1);
                kept.addProperty("doStatus", 0);            // unanswered here: the list lets it be answered again
                kept.add("userAnswers", new JsonArray());
                return body(Reply.OK, mine.putIfAbsent(id, kept) == null ? 1 : 0, "success");
            }
        }
        return body(Reply.FAIL, null, "题目不存在");
    }

    /**
     * POST app/knowledge/tree, JSON {type LX or SW, versionCode}: the grades, chapters, lessons and
     * points of the version that hold the caller's practised (LX) or wrong (SW) titles, each with
     * its count (RecordGrade: gradeId, versionId, gradeName, gradeHasNumber; below it {id,
     * parentId, hasNumber, title}), in textbook order.
     */
    private synchronized Object tree(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        String type = r.param("type"), version = r.param("versionCode");
        if (!"LX".equals(type) && !"SW".equals(type) || version == null) {
            return body(Reply.FAIL, null, "参数错误");
        }
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject t : mine(kept(type), user).values()) {
            if (t.get("versionId").getAsString().equals(version)) {
                counts.merge(t.get("primaryId").getAsString(), 1, Integer::sum);
            }
        }
        return body(Reply.OK, tree(counts, true), "success");
    }

    /**
     * The grade, chapter, lesson and point tree over the given points, in textbook order: as
     * RecordGrade (record; values: knowledgeId -> count of titles) or as KnowledgeGrade (the
     * collections; values: knowledgeId -> collect id; prefixTitle, points {id: the collect id,
     * knowledgeId}, each point counting 1).
     */
    private List<Map<String, Object>> tree(Map<String, Integer> values, boolean record) {
        List<Map<String, Object>> grades = new ArrayList<>();
        Map<String, Map<String, Object>> nodes = new HashMap<>();
        for (Place p : places.values()) {
            Integer value = values.get(p.knowledgeId());
            if (value == null) {
                continue;
            }
            int count = record ? value : 1;
            Map<String, Object> grade = nodes.computeIfAbsent("g" + p.versionId() + "/" + p.gradeId(), k -> {
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("gradeId", p.gradeId());
                g.put("versionId", p.versionId());
                g.put("gradeName", p.gradeName());
                g.put("gradeHasNumber", 0);
                g.put("children", new ArrayList<>());
                grades.add(g);
                return g;
            });
            Map<String, Object> chapter = child(nodes, grade, "c" + p.chapterId(), p.chapterId(), p.gradeId(), p.chapterName(),
                    "第" + p.chapterNo() + "单元", record);
            Map<String, Object> lesson = child(nodes, chapter, "l" + p.lessonId(), p.lessonId(), p.chapterId(), p.lessonName(),
                    p.chapterNo() + "." + p.lessonNo(), record);
            Map<String, Object> point = child(nodes, lesson, "k" + p.knowledgeId(), Integer.parseInt(p.knowledgeId()),
                    p.lessonId(), p.name(), p.chapterNo() + "." + p.lessonNo() + "." + p.pointNo(), record);
            point.remove("children");
            if (!record) {
                point.remove("hasNumber");
                point.put("id", value);
                point.put("knowledgeId", Integer.parseInt(p.knowledgeId()));
            }
            for (Map<String, Object> node : List.of(grade, chapter, lesson, point)) {
                String key = node == grade ? "gradeHasNumber" : "hasNumber";
                if (node.containsKey(key)) {
                    node.put(key, (Integer) node.get(key) + count);
                }
            }
        }
        return grades;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> child(Map<String, Map<String, Object>> nodes, Map<String, Object> parent, String key,
                                             int id, int parentId, String title, String prefix, boolean record) {
        return nodes.computeIfAbsent(key, k -> {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", id);
            node.put(record ? "parentId" : "prefixTitle", record ? parentId : prefix);
            node.put("hasNumber", 0);
            node.put("title", title);
            node.put("children", new ArrayList<>());
            ((List<Object>) parent.get("children")).add(node);
            return node;
        });
    }

    /** The caller's collect id of a point ("P") or summary ("S"), made on first use. */
    private int collectId(Accounts.Account user, String kind, String knowledgeId) {
        return collectIds.computeIfAbsent(user.userId + "/" + kind + "/" + knowledgeId, k -> 7001 + collectIds.size());
    }

    /** The caller's collected knowledgeId of that kind with this collect id, or null. */
    private String collected(Accounts.Account user, String kind, long id) {
        String prefix = user.userId + "/" + kind + "/";
        for (Map.Entry<String, Integer> e : collectIds.entrySet()) {
            if (e.getValue() == id && e.getKey().startsWith(prefix)) {
                return e.getKey().substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * GET collect/knowledgeList?versionId → data {collectList: the caller's collected points of the
     * version as KnowledgeGrade trees}.
     */
    private synchronized Object knowledgeList(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        String version = r.param("versionId");
        Map<String, Integer> ids = new HashMap<>();
        for (String knowledgeId : collectedPoints(user.userId)) {
            Place place = places.get(knowledgeId);
            if (place != null && String.valueOf(place.versionId()).equals(version)) {
                ids.put(knowledgeId, collectId(user, "P", knowledgeId));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("collectList", tree(ids, false));
        return Reply.ok(data);
    }

    /**
     * GET collect/knowledgeStudyRate?collectId → data {playStatus 1 when its video was watched to
     * the end, progress, playTime (the caller's video history), vedioId, knowledgeImage, isMakeOut
     * 1 when the caller has finished a paper of the point}.
     */
    private synchronized Object studyRate(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Long id = r.number("collectId");
        String knowledgeId = id == null ? null : collected(user, "P", id);
        if (knowledgeId == null || !collectedPoints(user.userId).contains(knowledgeId)) {
            throw Reply.refuse("收藏不存在");
        }
        Place place = places.get(knowledgeId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("playStatus", 0);
        data.put("progress", 0);
        data.put("playTime", 0);
        for (Videos.Record v : videos.history(user.userId)) {
            if (String.valueOf(v.lectureId).equals(knowledgeId)) {
                data.put("playStatus", v.finished ? 1 : 0);
                data.put("progress", v.progress);
                data.put("playTime", v.timeProgress);
            }
        }
        data.put("vedioId", place.vedioId());
        data.put("knowledgeImage", place.imageUrl());
        data.put("isMakeOut", done.values().stream()
                .anyMatch(p -> p.userId == user.userId && p.knowledgeId.equals(knowledgeId)) ? 1 : 0);
        return Reply.ok(data);
    }

    /**
     * GET collect/summaryList?pageNumber&pageSize&versionId → data {summaryList: the caller's
     * collected summaries of the version, newest first, [{id, title, time, gradelId, chapterId,
     * lessonId, knowledgeId}]}.
     */
    private synchronized Object summaryList(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Long page = r.number("pageNumber"), size = r.number("pageSize");
        String version = r.param("versionId");
        if (page == null || size == null || page < 1 || size < 1) {
            throw Reply.refuse("参数错误");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        summaries.getOrDefault(user.userId, Map.of()).forEach((knowledgeId, time) -> {
            Place place = places.get(knowledgeId);
            if (place != null && String.valueOf(place.versionId()).equals(version)) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("id", collectId(user, "S", knowledgeId));
                s.put("title", place.name());
                s.put("time", time);
                s.put("gradelId", place.gradeId());
                s.put("chapterId", place.chapterId());
                s.put("lessonId", place.lessonId());
                s.put("knowledgeId", Integer.parseInt(knowledgeId));
                list.add(s);
            }
        });
        list.sort((a, b) -> Long.compare((Long) b.get("time"), (Long) a.get("time")));
        int from = (int) Math.min(list.size(), (page - 1) * size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("summaryList", list.subList(from, (int) Math.min(list.size(), from + size)));
        return Reply.ok(data);
    }

    /** POST collect/deleteCollect, form ids ("a,b"), type 1 (points) or 2 (summaries): lets the caller's go. */
    private synchronized Object deleteCollect(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        String ids = r.param("ids"), type = r.param("type");
        if (ids == null || !"1".equals(type) && !"2".equals(type)) {
            throw Reply.refuse("参数错误");
        }
        for (String id : ids.split(",")) {
            String knowledgeId = id.trim().matches("\\d+") ? collected(user, "1".equals(type) ? "P" : "S", Long.parseLong(id.trim())) : null;
            if (knowledgeId == null) {
                throw Reply.refuse("收藏不存在");
            }
            if ("1".equals(type)) {
                collectedPoints(user.userId).remove(knowledgeId);
            } else {
                summaries.getOrDefault(user.userId, new HashMap<>()).remove(knowledgeId);
            }
        }
        return Reply.ok("删除成功", null);
    }

    /** GET index/getPosterData → data {username, studyContinueDay: days in a row up to today with study}. */
    private synchronized Object poster(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Set<LocalDate> days = studyDays(user);
        int row = 0;
        for (LocalDate day = today(); days.contains(day); day = day.minusDays(1)) {
            row++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("username", user.username);
        data.put("studyContinueDay", row);
        return Reply.ok(data);
    }

    /**
     * GET user/getUserExerciseTime?type&currentTime (yyyy-MM-dd)&pageNum → data
     * {userExerciseTimes: [{data, week, month, year}] oldest first, current: the 1-based place of
     * currentTime's period on page 1, else 0}. Type 1: the seven days (Monday first) of the week
     * pageNum-1 weeks before currentTime's, data = seconds recorded; type 2: 8 weeks a page, data =
     * days with study; type 3: 6 months a page, data = days with study.
     */
    private synchronized Object exerciseTime(Server.Request r) {
        Accounts.Account user = accounts.caller(r);
        Long type = r.number("type"), page = r.number("pageNum");
        LocalDate now;
        try {
            now = LocalDate.parse(String.valueOf(r.param("currentTime")));
        } catch (java.time.format.DateTimeParseException e) {
            throw Reply.refuse("参数错误");
        }
        if (type == null || type < 1 || type > 3 || page == null || page < 1) {
            throw Reply.refuse("参数错误");
        }
        Map<LocalDate, Long> seconds = new HashMap<>();
        for (long[] entry : user.studyLog) {
            seconds.merge(Instant.ofEpochMilli(entry[0]).atZone(ZoneId.systemDefault()).toLocalDate(), entry[2], Long::sum);
        }
        Set<LocalDate> days = studyDays(user);
        int size = type == 1 ? 7 : type == 2 ? 8 : 6;
        LocalDate first = type == 1 ? now.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(page - 1)
                : type == 2 ? now.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(page * size - 1)
                : now.withDayOfMonth(1).minusMonths(page * size - 1);
        List<Map<String, Object>> times = new ArrayList<>();
        int current = 0;
        for (int i = 0; i < size; i++) {
            LocalDate from = type == 1 ? first.plusDays(i) : type == 2 ? first.plusWeeks(i) : first.plusMonths(i);
            LocalDate to = type == 1 ? from.plusDays(1) : type == 2 ? from.plusWeeks(1) : from.plusMonths(1);
            long value = 0;
            for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
                value += type == 1 ? seconds.getOrDefault(d, 0L) : days.contains(d) ? 1 : 0;
            }
            if (!now.isBefore(from) && now.isBefore(to)) {
                current = i + 1;
            }
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("data", value);
            t.put("week", from.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
            t.put("month", from.getMonthValue());
            t.put("year", from.getYear());
            times.add(t);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userExerciseTimes", times);
        data.put("current", current);
        return Reply.ok(data);
    }

    /** The days on which the user recorded study time or answered a question. */
    private Set<LocalDate> studyDays(Accounts.Account user) {
        Set<LocalDate> days = new HashSet<>();
        ZoneId zone = ZoneId.systemDefault();
        user.studyLog.stream().filter(e -> e[2] > 0).forEach(e -> days.add(Instant.ofEpochMilli(e[0]).atZone(zone).toLocalDate()));
        mine(practised, user).values().forEach(t -> days.add(
                Instant.ofEpochMilli(t.get("operateTime").getAsLong()).atZone(zone).toLocalDate()));
        return days;
    }

    private LocalDate today() {
        return Instant.ofEpochMilli(server.now()).atZone(ZoneId.systemDefault()).toLocalDate();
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
