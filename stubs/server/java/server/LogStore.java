package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The remote log store (logstore.service.example) that the log uploader's client sends to:
 * POST file/upload, JSON {name, file: {name, data (Base64)}} keeps the file under its remote name
 * → data {name, size}; GET file/list → data [names]; GET file/get?name → the file's bytes.
 */
final class LogStore {
    static final String HOST = "logstore.service.example";

    private final Server server;
    private final Map<String, byte[]> files = new LinkedHashMap<>();

    LogStore(Server server) {
        this.server = server;
    }

    void addRoutes() {
        server.route(HOST, "file/upload", this::upload);
        server.route(HOST, "file/list", r -> Reply.ok(new ArrayList<>(files.keySet())));
        server.route(HOST, "file/get", this::get);
    }

    private Object upload(Server.Request r) {
        String name = r.param("name");
        JsonObject file = r.json != null && r.json.getAsJsonObject().has("file")
                ? r.json.getAsJsonObject().getAsJsonObject("file") : null;
        if (name == null || file == null || !file.has("data")) {
            throw Reply.refuse("缺少文件");
        }
        byte[] bytes = Base64.getDecoder().decode(file.get("data").getAsString());
        files.put(name, bytes);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", name);
        data.put("size", bytes.length);
        return Reply.ok(data);
    }

    private Object get(Server.Request r) {
        byte[] bytes = files.get(r.param("name"));
        if (bytes == null) {
            throw Reply.refuse("没有该文件");
        }
        return bytes;
    }
}
