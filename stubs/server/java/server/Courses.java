package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The course-study area of the video module (com.evdanix.video ApiFactory.VideoApi on the host the
 * app gives the module: fudao; the notes pages, the book offers and the book shop on the module's
 * test hosts): courses with their chapters and lectures, each chapter's notes page, the course
 * configs (tabs, actions, banners) by app type and sku, the forced share by app type and share
 * type, the server time, each course's consult count (commitZixun raises it), the watch history
 * the player uploads and the complaints it sends, the book offers and the consult chat page. Seeded from courses.json; a lecture's video is served by Player. Answers in the
 * {state, resInfo, stateInfo} envelope (BaseModle, state 0 = ok).
 */
public final class Courses {
    // The module's hosts in the test environment (AppConfig.environment 3, the app's env "test").
    static final String NOTES = "api.test.videoapp.example";
    static final String KETANG = "classroom-test.example";
    static final String SHOP = "shop.service.example";

    private final Server server;
    private final Map<Long, JsonObject> courses = new LinkedHashMap<>();
    private final Map<Long, Integer> consults = new HashMap<>();
    private final Map<Long, List<JsonObject>> historyByUser = new HashMap<>();
    private final List<Map<String, String>> complaints = new ArrayList<>();
    private final JsonObject data;

    Courses(Server server, Player player) {
        this.server = server;
        data = server.readJson("courses.json");
        for (JsonElement e : data.getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject();
            long id = course.get("id").getAsLong();
            courses.put(id, course);
            consults.put(id, course.get("consults").getAsInt());
            for (JsonElement chapter : course.getAsJsonArray("chapters")) {
                for (JsonElement lecture : chapter.getAsJsonObject().getAsJsonArray("lectures")) {
                    JsonObject l = lecture.getAsJsonObject();
                    player.addCourseLecture(String.valueOf(id), l.get("id").getAsString(), l.get("video").getAsString());
                }
            }
        }
    }

    void addRoutes() {
        server.route(Server.FUDAO, "getCourseLectures", r -> tree(r, false));
        server.route(Server.FUDAO, "course/play", r -> tree(r, true));
        server.route(Server.FUDAO, "duiaApp/getStudyCoursePpt", this::notesList);
        server.route(NOTES, "appLectureWap/onAppLectureDetail", this::notesPage);
        server.route(Server.FUDAO, "getZixunCount", r -> Reply.resInfo(Map.of("count", consults.get(course(r)))));
        server.route(Server.FUDAO, "commitZixun", this::commitConsult);
        server.route(Server.FUDAO, "consult/chat", r -> new Server.Html("<html><head><title>在线咨询</title></head>"
                + "<body><p>老师在线，请留言。</p></body></html>"));
        server.route(Server.FUDAO, "getCourseConfigs", this::configs);
        server.route(Server.FUDAO, "appShare/findForceShareList", this::share);
        server.route(Server.FUDAO, "duiaApp/getTimestamp", r -> Reply.resInfo(Map.of("timestamp", server.now())));
        server.route(Server.FUDAO, "uploadVideoHistory", this::upload);
        server.route(Server.FUDAO, "video/collectFeedBack", this::complain);
        server.route(KETANG, "commodity/getBookCommodityList", this::books);
        server.route(KETANG, "area/startUpArea", r -> Reply.resInfo("ok"));
        server.route(SHOP, "wap", this::shop);
    }

    /** The consults of a course so far. */
    public synchronized int consults(long courseId) {
        return consults.get(courseId);
    }

    /** What the user's player uploaded: [{lectureId, progress}], latest first per lecture. */
    public synchronized List<JsonObject> history(long userId) {
        return new ArrayList<>(historyByUser.getOrDefault(userId, List.of()));
    }

    public synchronized List<Map<String, String>> complaints() {
        return new ArrayList<>(complaints);
    }

    private long course(Server.Request r) {
        Long id = r.number("courseId");
        if (id == null || !courses.containsKey(id)) {
            throw new Reply.Failure(Reply.resFail("课程不存在"));
        }
        return id;
    }

    /**
     * POST getCourseLectures (apiType 1) or course/play, form courseId → resInfo {course, chapters
     * [{id, chapterName, lectures}], lectures}: every lecture with its length, size, learners and
     * type, in chapter order. getCourseLectures writes a length as "mm:ss", course/play in seconds.
     */
    private Object tree(Server.Request r, boolean seconds) {
        JsonObject course = courses.get(course(r));
        JsonObject info = new JsonObject();
        for (String key : new String[] {"id", "dicCodeId", "title", "image", "authorName"}) {
            info.add(key, course.get(key));
        }
        JsonArray chapters = new JsonArray();
        JsonArray all = new JsonArray();
        for (JsonElement e : course.getAsJsonArray("chapters")) {
            JsonObject chapter = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.add("id", chapter.get("id"));
            c.add("chapterName", chapter.get("chapterName"));
            JsonArray lectures = new JsonArray();
            for (JsonElement l : chapter.getAsJsonArray("lectures")) {
                JsonObject lecture = l.getAsJsonObject().deepCopy();
                lecture.remove("video");
                if (seconds) {
                    String[] length = lecture.get("videoLength").getAsString().split(":");
                    lecture.addProperty("videoLength", String.valueOf(Integer.parseInt(length[0]) * 60 + Integer.parseInt(length[1])));
                }
                lecture.add("chapterId", chapter.get("id"));
                lectures.add(lecture);
                all.add(lecture);
            }
            c.add("lectures", lectures);
            chapters.add(c);
        }
        JsonObject video = new JsonObject();
        video.add("course", info);
        video.add("chapters", chapters);
        video.add("lectures", all);
        return Reply.resInfo(video);
    }

    /** POST duiaApp/getStudyCoursePpt, form dicCode, courseId → resInfo [{id, chapterName, courseId, dicCodeId}]. */
    private Object notesList(Server.Request r) {
        long id = course(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : courses.get(id).getAsJsonArray("chapters")) {
            JsonObject chapter = e.getAsJsonObject();
            list.add(Map.of("id", chapter.get("id").getAsInt(), "chapterName", chapter.get("chapterName").getAsString(),
                    "courseId", id, "dicCodeId", courses.get(id).get("dicCodeId").getAsInt()));
        }
        return Reply.resInfo(list);
    }

    /** GET appLectureWap/onAppLectureDetail?courseId=&chapterId= → the chapter's notes page. */
    private Object notesPage(Server.Request r) {
        Long chapterId = r.number("chapterId");
        JsonObject course = courses.get(r.number("courseId"));
        if (course != null) {
            for (JsonElement e : course.getAsJsonArray("chapters")) {
                JsonObject chapter = e.getAsJsonObject();
                if (chapterId != null && chapter.get("id").getAsLong() == chapterId) {
                    return new Server.Html("<html><head><title>" + chapter.get("chapterName").getAsString()
                            + "</title></head><body>" + chapter.get("notes").getAsString() + "</body></html>");
                }
            }
        }
        return new Server.Html("<html><body><p>讲义不存在</p></body></html>");
    }

    /** POST getCourseConfigs, form appType, skuId → resInfo: the configs of courses.json under "appType/skuId", else none. */
    private Object configs(Server.Request r) {
        JsonElement configs = data.getAsJsonObject("configs").get(r.param("appType") + "/" + r.param("skuId"));
        return Reply.resInfo(configs == null ? new JsonArray() : configs);
    }

    /** POST appShare/findForceShareList, form appType, shareTypeId → resInfo: the share under "appType/shareTypeId". */
    private Object share(Server.Request r) {
        JsonElement share = data.getAsJsonObject("share").get(r.param("appType") + "/" + r.param("shareTypeId"));
        return share == null ? Reply.resFail("没有分享") : Reply.resInfo(share);
    }

    /** POST commitZixun, form courseId → resInfo {count}: one more consult of the course. */
    private synchronized Object commitConsult(Server.Request r) {
        long id = course(r);
        consults.merge(id, 1, Integer::sum);
        return Reply.resInfo(Map.of("count", consults.get(id)));
    }

    /** POST uploadVideoHistory, form userId, userTakings (JSON [{lectureId, progress}]) → state 0. */
    private synchronized Object upload(Server.Request r) {
        Long userId = r.number("userId");
        String takings = r.param("userTakings");
        if (userId == null || userId <= 0 || takings == null) {
            return Reply.resFail("参数错误");
        }
        List<JsonObject> history = historyByUser.computeIfAbsent(userId, k -> new ArrayList<>());
        for (JsonElement e : new JsonParser().parse(takings).getAsJsonArray()) {
            JsonObject taking = e.getAsJsonObject();
            history.removeIf(h -> h.get("lectureId").equals(taking.get("lectureId")));
            history.add(0, taking);
        }
        return Reply.resInfo(null);
    }

    /** POST video/collectFeedBack, form appType … content, mobile → state 0; the complaint is kept. */
    private synchronized Object complain(Server.Request r) {
        if (r.param("content") == null) {
            return Reply.resFail("内容为空");
        }
        Map<String, String> complaint = new LinkedHashMap<>();
        for (String key : new String[] {"courseId", "userId", "type", "content"}) {
            complaint.put(key, r.param(key));
        }
        complaints.add(complaint);
        return Reply.resInfo(null);
    }

    /**
     * GET wap?roid=&userId=&param= (the pay SDK's shop link, pay.freelogin stand-in): roid 43 the
     * books on offer for the sku, each with a buy link (http://payorder/{orderId}); 44 and 45 the
     * paid and unpaid pages of an order, which say its state: the pay kit takes no payment here,
     * so no order is paid.
     */
    private Object shop(Server.Request r) {
        String roid = String.valueOf(r.param("roid"));
        JsonObject param = r.param("param") == null ? new JsonObject() : new JsonParser().parse(r.param("param")).getAsJsonObject();
        if (!roid.equals("43")) {
            String order = param.has("orderId") ? param.get("orderId").getAsString() : "";
            return new Server.Html("<html><body><p>订单" + order + "未支付</p></body></html>");
        }
        StringBuilder page = new StringBuilder("<html><head><title>图书</title></head><body><ul>");
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            String sku = param.has("sku") ? param.get("sku").getAsString() : "";
            if (book.get("skuId").getAsString().equals(sku)) {
                page.append("<li>").append(book.get("name").getAsString()).append(" ￥").append(book.get("price").getAsString())
                        .append(" <a href='http://payorder/{\"orderId\":\"B").append(book.get("comId").getAsString())
                        .append("\"}'>购买</a></li>");
            }
        }
        return new Server.Html(page.append("</ul></body></html>").toString());
    }

    /** POST commodity/getBookCommodityList, form skuId → resInfo {bookCommodityList: [comId…]}. */
    private Object books(Server.Request r) {
        Long sku = r.number("skuId");
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("books")) {
            if (sku != null && e.getAsJsonObject().get("skuId").getAsLong() == sku) {
                ids.add(e.getAsJsonObject().get("comId").getAsInt());
            }
        }
        return Reply.resInfo(Map.of("bookCommodityList", ids));
    }
}
