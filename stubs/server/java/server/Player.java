package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's addresses (com.evdanix.video ApiFactory.VideoApi.getVideoUrl, on the host the app
 * gives the video module: fudao): for a knowledge point of practice.json (lectureId = knowledgeId,
 * courseId = its vedioId) the URL of a media file this server serves, on either line. The file is
 * a short WAV (one second of silence) made in memory, served as media/<vedioId>.wav (line 2 adds
 * ?line=2). A line can be taken down for a test (lineDown): its files then answer 500.
 */
public final class Player {
    static final int SECONDS = 1, RATE = 8000;

    private final Server server;
    private final Map<String, String> videoOfLecture = new HashMap<>(); // knowledgeId -> vedioId
    private final Map<String, String[]> courseLectures = new HashMap<>(); // lectureId -> {courseId, video}
    private final byte[] media = wav();
    private final java.util.Set<String> linesDown = java.util.concurrent.ConcurrentHashMap.newKeySet();

    Player(Server server) {
        this.server = server;
        JsonObject knowledge = server.readJson("practice.json").getAsJsonObject("knowledge");
        for (Map.Entry<String, JsonElement> lesson : knowledge.entrySet()) {
            for (JsonElement point : lesson.getValue().getAsJsonArray()) {
                String video = point.getAsJsonObject().get("vedioId").getAsString();
                if (!video.isEmpty()) {
                    videoOfLecture.put(point.getAsJsonObject().get("knowledgeId").getAsString(), video);
                }
            }
        }
    }

    void addRoutes() {
        server.route(Server.FUDAO, "video/getVideoUrl", this::videoUrl);
        for (String video : videoOfLecture.values()) {
            server.route(Server.FUDAO, "media/" + video + ".wav", this::media);
        }
    }

    /**
     * A course lecture (Courses): video/getVideoUrl gives its video in definitions 1 and 2 on
     * either line (the line and definition in the URL's query), and the file is served.
     */
    void addCourseLecture(String courseId, String lectureId, String video) {
        courseLectures.put(lectureId, new String[] {courseId, video});
        server.route(Server.FUDAO, "media/" + video + ".wav", this::media);
    }

    /** The URL of a course lecture's video on a line, in a definition. */
    public static String url(String videoId, long line, int definition) {
        return url(videoId) + "?line=" + line + "&definition=" + definition;
    }

    /** The URL the player gets for a video. */
    public static String url(String videoId) {
        return "http://" + Server.FUDAO + "/media/" + videoId + ".wav";
    }

    /** The media file, unless its line (the query's line, else 1) is down. */
    private Object media(Server.Request r) {
        if (linesDown.contains(r.param("line") == null ? "1" : r.param("line"))) {
            throw new IllegalStateException("line down");
        }
        return media;
    }

    /** Takes a line's media files down (true) or brings them back. */
    public void lineDown(int line, boolean down) {
        if (down) {
            linesDown.add(String.valueOf(line));
        } else {
            linesDown.remove(String.valueOf(line));
        }
    }

    /**
     * POST video/getVideoUrl, form courseId, lectureId, videoLine (1 or 2), videoType, videofrom →
     * resInfo [{videoUrl, videoDefinition}]; an unknown lecture or a course that is not its video
     * gets an empty list (the app then tries its other line once).
     */
    private Object videoUrl(Server.Request r) {
        Long line = r.number("videoLine");
        if (line == null || line < 1 || line > 2) {
            return Reply.resFail("参数错误");
        }
        String[] lecture = courseLectures.get(r.param("lectureId"));
        if (lecture != null && lecture[0].equals(r.param("courseId"))) {
            return Reply.resInfo(List.of(Map.of("videoUrl", url(lecture[1], line, 1), "videoDefinition", 1),
                    Map.of("videoUrl", url(lecture[1], line, 2), "videoDefinition", 2)));
        }
        String video = videoOfLecture.get(r.param("lectureId"));
        if (video == null || !video.equals(r.param("courseId"))) {
            return Reply.resInfo(List.of());
        }
        return Reply.resInfo(List.of(Map.of("videoUrl", url(video) + (line == 2 ? "?line=2" : ""), "videoDefinition", 1)));
    }

    /** A WAV file: 8 kHz, 8-bit mono silence. */
    private static byte[] wav() {
        int samples = SECONDS * RATE;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header.array());
        byte[] silence = new byte[samples];
        java.util.Arrays.fill(silence, (byte) 0x80);
        out.writeBytes(silence);
        return out.toByteArray();
    }
}
