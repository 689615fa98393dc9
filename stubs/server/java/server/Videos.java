package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The video history the app reports when the player stops (com.lormevio.math VideoHistoryApi,
 * sent by VideoProgressReceiver): one record per user, course and lecture. Answers in the
 * {state, resInfo, stateInfo} envelope of lib_core's DataResponse (state 0 = ok).
 */
public final class Videos {
    /** One lecture as a user last watched it. */
    public static final class Record {
        public final long courseId, lectureId;
        public long appType, timeProgress, progress; // position in seconds; percent watched
        public boolean finished;                     // stays true once a report said so

        Record(long courseId, long lectureId) {
            this.courseId = courseId;
            this.lectureId = lectureId;
        }
    }

    private final Server server;
    private final Accounts accounts;
    private final Map<Integer, Map<String, Record>> byUser = new HashMap<>(); // userId -> "course/lecture"

    Videos(Server server, Accounts accounts) {
        this.server = server;
        this.accounts = accounts;
    }

    void addRoutes() {
        server.route(Server.FUDAO, "duiaApp/uploadVideoHistory", this::upload);
    }

    /** The user's records, in the order first reported. */
    public synchronized List<Record> history(int userId) {
        return new ArrayList<>(byUser.getOrDefault(userId, Map.of()).values());
    }

    /**
     * POST duiaApp/uploadVideoHistory, form courseId, lectureId, appType, timeProgress, isFinish
     * (1 = finished), progress (percent; absent while the player knows no duration); needs a
     * logged-in user → resInfo {courseId, lectureId, appType, timeProgress, progress, finished}.
     */
    private synchronized Object upload(Server.Request r) {
        Accounts.Account user;
        try {
            user = accounts.caller(r);
        } catch (Reply.Failure refused) {
            Map<?, ?> body = (Map<?, ?>) refused.body;
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("state", body.get("state"));
            answer.put("stateInfo", body.get("message"));
            return answer;
        }
        Long courseId = r.number("courseId");
        Long lectureId = r.number("lectureId");
        Long timeProgress = r.number("timeProgress");
        if (courseId == null || lectureId == null || timeProgress == null || timeProgress < 0) {
            return Reply.resFail("参数错误");
        }
        Record record = byUser.computeIfAbsent(user.userId, k -> new LinkedHashMap<>())
                .computeIfAbsent(courseId + "/" + lectureId, k -> new Record(courseId, lectureId));
        record.appType = r.number("appType") == null ? 0 : r.number("appType");
        record.timeProgress = timeProgress;
        Long progress = r.number("progress");
        if (progress != null) {
            record.progress = Math.max(0, Math.min(100, progress));
        }
        record.finished |= Long.valueOf(1).equals(r.number("isFinish"));
        return Reply.resInfo(record);
    }
}
