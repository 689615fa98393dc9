package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Textbook versions, their grades (terms) and chapters (textbooks.json, in the shape of the app's
 * lib_core.bean.UserGuideTree), and the lessons of each chapter (lessons.json, items of
 * lib_core.bean.LessonCatalog.LessonItem).
 */
final class Catalog {
    /** One grade of one textbook version. */
    record Grade(int versionId, String versionName, int gradeId, String gradeName, List<Integer> chapterIds) {
    }

    private final Server server;
    private final JsonObject tree;
    private final String picPrefix;
    private final JsonObject lessons; // chapterId -> [LessonItem]

    Catalog(Server server) {
        this.server = server;
        this.tree = server.readJson("textbooks.json");
        JsonObject lessonFile = server.readJson("lessons.json");
        this.picPrefix = lessonFile.get("picPrefix").getAsString();
        this.lessons = lessonFile.getAsJsonObject("lessons");
    }

    void addRoutes() {
        server.route(Server.FUDAO, "user/getTeachMaterialTree", this::teachMaterialTree);
    }

    /** GET user/getTeachMaterialTree → data {userGuideDataTree: [version {gradeList: [grade {chapterList}]}]}. */
    private Object teachMaterialTree(Server.Request r) {
        return Reply.ok(tree);
    }

    /** The grade of the version, or null when the version has no such grade. */
    Grade grade(long versionId, long gradeId) {
        for (JsonElement v : tree.getAsJsonArray("userGuideDataTree")) {
            JsonObject version = v.getAsJsonObject();
            if (version.get("versionId").getAsLong() != versionId) {
                continue;
            }
            for (JsonElement g : version.getAsJsonArray("gradeList")) {
                JsonObject grade = g.getAsJsonObject();
                if (grade.get("gradeId").getAsLong() == gradeId) {
                    List<Integer> chapterIds = new ArrayList<>();
                    for (JsonElement c : grade.getAsJsonArray("chapterList")) {
                        chapterIds.add(c.getAsJsonObject().get("chapterId").getAsInt());
                    }
                    return new Grade(version.get("versionId").getAsInt(), version.get("versionName").getAsString(),
                            grade.get("gradeId").getAsInt(), grade.get("gradeName").getAsString(), chapterIds);
                }
            }
        }
        return null;
    }

    /** The lessons of a chapter as LessonItem objects (empty for an unknown chapter). */
    JsonArray lessons(int chapterId) {
        JsonArray out = new JsonArray();
        JsonArray items = lessons.getAsJsonArray(String.valueOf(chapterId));
        if (items != null) {
            for (JsonElement item : items) {
                JsonObject lesson = item.getAsJsonObject().deepCopy();
                lesson.addProperty("picPrefix", picPrefix);
                out.add(lesson);
            }
        }
        return out;
    }

    /** A LessonCatalog: the lessons of one chapter with the ids that locate it. */
    Map<String, Object> lessonCatalog(Grade grade, int chapterId) {
        JsonArray lessonList = lessons(chapterId);
        Map<String, Object> catalog = new LinkedHashMap<>();
        catalog.put("versionId", grade.versionId());
        catalog.put("gradeId", grade.gradeId());
        catalog.put("chapterId", chapterId);
        if (lessonList.size() > 0) {
            catalog.put("lessonId", Integer.parseInt(
                    lessonList.get(0).getAsJsonObject().get("lessonId").getAsString()));
        }
        catalog.put("deleteStatus", 0);
        catalog.put("lessonList", lessonList);
        return catalog;
    }
}
