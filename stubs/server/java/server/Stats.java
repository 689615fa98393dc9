package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The statistics host (com.evdanix.tongji TongjiApiClient: stats[-staging|-dev].example): video
 * views (trackVideoLook/add) and downloads (trackVideoDownload/add), kept as they were sent.
 */
public final class Stats {
    static final String[] HOSTS = {"stats.example", "stats-staging.example", "stats-dev.example"};

    /** One report: its path and form fields. */
    public record Report(String path, Map<String, String> fields) {
    }

    private final Server server;
    private final List<Report> reports = new ArrayList<>();

    Stats(Server server) {
        this.server = server;
    }

    void addRoutes() {
        server.route(HOSTS, "trackVideoLook/add", r -> add(r, "userId", "videoId", "durationSecond", "recordId"));
        server.route(HOSTS, "trackVideoDownload/add", r -> add(r, "userId", "videoId"));
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    /** Refuses a report without its required fields or with another source than the app's. */
    private synchronized Object add(Server.Request r, String... required) {
        for (String name : required) {
            if (r.param(name) == null) {
                return Reply.fail(Reply.FAIL, "missing " + name);
            }
        }
        String source = r.param("source");
        if (source == null || !source.startsWith("ANDRIOD_")) {
            return Reply.fail(Reply.FAIL, "unknown source");
        }
        reports.add(new Report(r.path, Map.copyOf(r.params)));
        return Reply.ok(reports.size());
    }
}
