/*
 * Stand-in for the app's backends, for tests and local runs. One HTTP server on 127.0.0.1 answers
 * every host the app calls: the hosts of the `env` asset (old, ketang, fudao, tiku, tu
 * .service.example), the online-param hosts (param[.so|.rd].service.example) and the version host
 * (api.service.example). The app's OkHttp clients reach it as an HTTP proxy (http.proxyHost /
 * http.proxyPort), so each request line carries the absolute URL and the server routes on host and
 * path. State (accounts, tokens, SMS codes, choices, study time) lives in memory, seeded from the
 * JSON files in stubs/server/data; nothing is sent anywhere: an SMS code is printed to the log.
 *
 * Areas: Startup (server clock, online params, app version and its package), Core (share info,
 * study time), Accounts (login, registration, SMS codes, textbook choice), Catalog (textbook tree
 * and lessons), Practice (position configs, lessons, knowledge points and their collect state,
 * wrong questions), Exercises (papers of a knowledge point, marking, the fault record, a point's summary and its collect state, the completion record, collections, the LX/SW trees, the poster's days and the practice time charts), Messages (message centre, unread count, the messages' pages), Videos (video
 * history), Notices (push notices, their validity and pictures), Profile (the Mine tab's user info
 * and its changes, children, password, logout), Partner (the partner-account web login page,
 * auth[.so|.rd].service.example), LogStore (uploaded log files, logstore.service.example), Schools
 * (provinces, cities, regions and schools, the school a user saves), Growth (growth figures, week
 * and month ranks), Mine (the Mine tab's tips and questionnaire, the feedback SDK's texts), Player
 * (the player's video URLs and the media file they point to), Stats (video view and download
 * reports, stats.example), Courses (the course-study screens' courses, chapters, lectures, notes
 * pages, configs and consult counts).
 * A handler's byte[] answer is sent as a file (typed by its name), an Html answer as a page. The
 * tu-host pictures that the data files name are drawn, each in a colour of its own.
 *
 * Use from a test:
 *   Server server = Server.start().useAsProxy();
 *   ... drive the app ...
 *   String code = server.sms().lastCode("13800000001");
 *   server.stop();
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public final class Server {

    // The app's hosts (src/main/assets/env, onlineconfig ApiClient).
    static final String OLD = "old.service.example";
    static final String KETANG = "ketang.service.example";
    static final String FUDAO = "fudao.service.example";
    static final String TU = "tu.service.example";
    static final String API = "api.service.example";
    static final String[] PARAM_HOSTS = {
            "param.so.service.example", "param.rd.service.example", "param.service.example"};

    /** Images are served relative to this prefix (the app joins picPrefix + imageUrl). */
    static final String PIC_PREFIX = "http://" + TU + "/";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Answers one routed request with the object to send back as JSON (a byte[]: a PNG picture). */
    interface Handler {
        Object handle(Request request);
    }

    /** A handler's answer sent as an HTML page instead of JSON. */
    record Html(String text) {
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Path dataDir;
    private final Map<String, Handler> routes = new HashMap<>(); // "host path" -> handler
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private volatile long clockOffset;

    private final Sms sms;
    private final Catalog catalog;
    private final Accounts accounts;
    private final Messages messages;
    private final Startup startup;
    private final Videos videos;
    private final Growth growth;
    private final Mine mine;
    private final Stats stats;
    private final Player player;
    private final Courses courses;

    /** Starts on an ephemeral port with the data in stubs/server/data (from the project root). */
    public static Server start() {
        return start(Paths.get("stubs", "server", "data"));
    }

    public static Server start(Path dataDir) {
        try {
            Server server = new Server(dataDir);
            server.http.start();
            server.log("listening on 127.0.0.1:" + server.port() + ", data from " + dataDir.toAbsolutePath());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Server(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        sms = new Sms(this);
        catalog = new Catalog(this);
        accounts = new Accounts(this, sms, catalog);
        (startup = new Startup(this)).addRoutes();
        new Core(this, accounts).addRoutes();
        catalog.addRoutes();
        accounts.addRoutes();
        (messages = new Messages(this, accounts)).addRoutes();
        (videos = new Videos(this, accounts)).addRoutes();
        new Profile(this, accounts).addRoutes();
        Schools schools = new Schools(this, accounts);
        schools.addRoutes();
        (growth = new Growth(this, accounts, schools)).addRoutes();
        Exercises exercises = new Exercises(this, accounts, growth);
        exercises.addRoutes();
        new Practice(this, accounts, catalog, videos, exercises).addRoutes();
        new Notices(this).addRoutes();
        new Partner(this).addRoutes();
        new LogStore(this).addRoutes();
        (mine = new Mine(this, accounts)).addRoutes();
        (player = new Player(this)).addRoutes();
        (courses = new Courses(this, player)).addRoutes();
        (stats = new Stats(this)).addRoutes();
        routeDataPictures();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        // One thread: requests are answered in arrival order and the state needs no further locks
        // against each other (test threads read it through synchronized accessors).
        http.setExecutor(executor);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's plain-http proxy at this server, so every http:// request comes here. */
    public Server useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** Stops the server, and clears the proxy properties if they still point at it. */
    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** Everything the server logged so far: requests, replies in short, issued SMS codes. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public Sms sms() {
        return sms;
    }

    public Accounts accounts() {
        return accounts;
    }

    public Messages messages() {
        return messages;
    }

    public Videos videos() {
        return videos;
    }

    public Growth growth() {
        return growth;
    }

    public Mine mine() {
        return mine;
    }

    public Stats stats() {
        return stats;
    }

    public Player player() {
        return player;
    }

    public Courses courses() {
        return courses;
    }

    /** Offers this version for the app type from now on. */
    public void offerVersion(int appType, String version) {
        startup.offer(appType, version);
    }

    /** The server's clock in ms; tests can move it on (e.g. to let an SMS code expire). */
    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public void advanceClock(long millis) {
        clockOffset += millis;
    }

    void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    // ---- routing ----

    void route(String[] hosts, String path, Handler handler) {
        for (String host : hosts) {
            routes.put(host + " " + path, handler);
        }
    }

    void route(String host, String path, Handler handler) {
        route(new String[] {host}, path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = Request.read(exchange);
            String where = exchange.getRequestMethod() + " http://" + request.host + "/" + request.path;
            Handler handler = routes.get(request.host + " " + request.path);
            if (handler == null) {
                log(where + " -> 404 (no such endpoint)");
                send(exchange, 404, Reply.fail(404, "no such endpoint: " + request.host + "/" + request.path));
                return;
            }
            Object body;
            try {
                body = handler.handle(request);
            } catch (Reply.Failure failure) {
                body = failure.body;
            }
            String json = body instanceof byte[] ? ((byte[]) body).length + " bytes"
                    : body instanceof Html ? ((Html) body).text() : GSON.toJson(body);
            log(where + request.describeParams() + " -> " + shorten(json));
            send(exchange, 200, body instanceof byte[] || body instanceof Html ? body : json);
        } catch (RuntimeException e) {
            log("error in " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            send(exchange, 500, Reply.fail(500, "server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : (body instanceof Html ? ((Html) body).text() : body instanceof String ? (String) body : GSON.toJson(body))
                .getBytes(StandardCharsets.UTF_8);
        String type = body instanceof byte[] ? URLConnection.guessContentTypeFromName(exchange.getRequestURI().getPath())
                : (body instanceof Html ? "text/html" : "application/json") + ";charset=UTF-8";
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String shorten(String text) {
        return text.length() <= 300 ? text : text.substring(0, 300) + "…";
    }

    // ---- pictures ----

    /**
     * Each tu-host picture that a data file names (a .png path, relative or under PIC_PREFIX) and no
     * area serves is drawn in one colour: a hue of its name, pale for the unselected state of a
     * pair of state pictures (name_on / name_off).
     */
    private void routeDataPictures() throws IOException {
        List<String> paths = new ArrayList<>();
        try (Stream<Path> files = Files.list(dataDir)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json")).sorted()::iterator) {
                collectPictures(readJson(file.getFileName().toString()), paths);
            }
        }
        for (String path : paths) {
            String name = path.replaceFirst("(_on|_off)?\\.png$", "");
            Color colour = Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, path.endsWith("_off.png") ? 0.15f : 0.5f, 0.9f);
            routes.putIfAbsent(TU + " " + path, r -> picture(colour, 120, 120));
        }
    }

    private static void collectPictures(JsonElement e, List<String> paths) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(child -> collectPictures(child.getValue(), paths));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(child -> collectPictures(child, paths));
        } else if (e.isJsonPrimitive() && e.getAsString().endsWith(".png")
                && (!e.getAsString().contains("://") || e.getAsString().startsWith(PIC_PREFIX))) {
            paths.add(e.getAsString().replace(PIC_PREFIX, ""));
        }
    }

    /** A PNG of the given size in one colour. */
    static byte[] picture(Color colour, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- data files ----

    JsonObject readJson(String fileName) {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve(fileName), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + dataDir.resolve(fileName), e);
        }
    }

    /** One request, as the handlers see it: host, path without leading '/', and its parameters. */
    static final class Request {
        private static final Set<String> SECRET = Set.of("password", "newPassword", "token");

        final String method;
        final String host;
        final String path;
        /** Query parameters, form fields and the top-level fields of a JSON object body. */
        final Map<String, String> params = new LinkedHashMap<>();
        final JsonElement json;
        /** The file parts of a multipart body by name (their file names are in params). */
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Headers headers;

        private Request(String method, String host, String path, JsonElement json, Headers headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.json = json;
            this.headers = headers;
        }

        static Request read(HttpExchange exchange) throws IOException {
            URI uri = exchange.getRequestURI();
            // A proxied request line carries the absolute URL; a direct one only the path, and
            // then the Host header names the host.
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            }
            host = host.toLowerCase().replaceFirst(":\\d+$", "");
            String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("/{2,}", "/");
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            JsonElement json = null;
            if (type.contains("json") && !body.isBlank()) {
                json = new JsonParser().parse(body);
            }
            Request request = new Request(exchange.getRequestMethod(), host, path, json, exchange.getRequestHeaders());
            request.parseForm(uri.getRawQuery());
            if (type.contains("x-www-form-urlencoded")) {
                request.parseForm(body);
            }
            if (type.contains("multipart/form-data")) {
                Multipart.parse(raw, exchange.getRequestHeaders().getFirst("Content-Type"), request.params, request.files);
            }
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        request.params.putIfAbsent(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
            return request;
        }

        private void parseForm(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (!name.isEmpty()) {
                    params.put(name, value);
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** The parameter, trimmed; null when absent or blank. */
        String param(String name) {
            String value = params.get(name);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }

        /** A whole-number parameter (Retrofit sends Numbers as "3", tolerate "3.0"); null if absent or not a number. */
        Long number(String name) {
            String value = param(name);
            if (value == null) {
                return null;
            }
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                try {
                    double d = Double.parseDouble(value);
                    return d == Math.rint(d) ? (long) d : null;
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }

        /** The app's TokenInterceptor sends the login token as header "token". */
        String token() {
            String token = headers.getFirst("token");
            return token == null || token.isBlank() ? param("token") : token.trim();
        }

        String describeParams() {
            Map<String, String> shown = new LinkedHashMap<>();
            params.forEach((k, v) -> shown.put(k, SECRET.contains(k) ? "***" : v));
            return shown.isEmpty() ? "" : " " + shown;
        }
    }
}
