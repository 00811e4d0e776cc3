package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the news app's backend, for the tests and the local start; it is not part of the
 * app. It serves, from the data files in stubs/server/data, what the app's bundled default
 * configuration points at: for each edition ("hao", "land") the structure, the ressort pages
 * (JSON, or HTML for "wetter") and the search; the article pages; the user status and the
 * purchase sync; the Snowplow collector; and the remote config template built from the app's
 * bundled defaults in src/main/assets/firebase. Sign-in runs over HTTPS as a plain OpenID
 * provider (see {@link SignIn}). Content: http://localhost:8095, sign-in: https://localhost:8096.
 * Paths are resolved against the working directory, which must be the project's root.
 *
 * <p>A user has no access (not subscribed, no trial) unless a test calls {@link #setAccess}.
 */
public final class NewsBackend {

    public static final int CONTENT_PORT = 8095;
    public static final int SIGN_IN_PORT = 8096;
    static final String CONTENT_ROOT = "http://localhost:" + CONTENT_PORT;

    static final Path DATA = Path.of("stubs/server/data");
    private static final Path ASSETS = Path.of("src/main/assets/firebase");
    private static final Pattern ID = Pattern.compile("[a-z0-9-]+");
    private static final Pattern TEASER_REFERENCE = Pattern.compile("\"@([a-z0-9-]+)\"");

    private static HttpServer content;
    private static SignIn signIn;
    private static ExecutorService executor;

    private static final Set<String> usersWithAccess = ConcurrentHashMap.newKeySet();
    private static final List<String> snowplowEvents = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> purchaseSyncs = new CopyOnWriteArrayList<>();
    private static final Map<String, String> remoteConfigValues = new ConcurrentHashMap<>();

    private NewsBackend() {
    }

    /**
     * Starts both servers with a fresh state; does nothing when they already run.
     */
    public static synchronized void start() throws IOException {
        if (content != null) {
            return;
        }
        usersWithAccess.clear();
        snowplowEvents.clear();
        purchaseSyncs.clear();
        remoteConfigValues.clear();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "news-backend");
            thread.setDaemon(true);
            return thread;
        });
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", CONTENT_PORT), 0);
        server.createContext("/", NewsBackend::handle);
        server.setExecutor(executor);
        signIn = new SignIn(executor);
        server.start();
        content = server;
    }

    public static synchronized void stop() {
        if (content != null) {
            content.stop(0);
            signIn.stop();
            executor.shutdownNow();
            content = null;
            signIn = null;
        }
    }

    /**
     * Test-only: gives the user with this id (the sign-in's "evolverid") access to plus articles,
     * or takes it away.
     */
    public static void setAccess(String userId, boolean access) {
        if (access) {
            usersWithAccess.add(userId);
        } else {
            usersWithAccess.remove(userId);
        }
    }

    static boolean hasAccess(String userId) {
        return usersWithAccess.contains(userId);
    }

    /**
     * Test-only: the bodies (or, for GET, the query strings) the Snowplow collector received, in
     * order.
     */
    public static List<String> snowplowEvents() {
        return new ArrayList<>(snowplowEvents);
    }

    /**
     * Test-only: the purchase syncs accepted, each as its fields plus "api_token".
     */
    public static List<Map<String, String>> purchaseSyncs() {
        return new ArrayList<>(purchaseSyncs);
    }

    /**
     * Test-only: replaces one value of the remote config template ("config", "config_staging" or
     * "style") with this JSON text until the next start.
     */
    public static void setRemoteConfigValue(String key, String json) {
        remoteConfigValues.put(key, json);
    }

    /**
     * Makes this JVM's HttpsURLConnections trust the sign-in's self-signed certificate, besides
     * the usual authorities, as installing a CA on a device would.
     */
    public static void trustCertificate() throws Exception {
        SignIn.trustCertificate();
    }

    private static void handle(HttpExchange exchange) {
        try {
            route(exchange);
        } catch (IOException | RuntimeException e) {
            // An IOException is mostly a client that went away before the answer was written.
            if (e instanceof RuntimeException) {
                e.printStackTrace();
            }
            try {
                send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
            } catch (IOException ignored) {
                // the answer had already begun
            }
        } finally {
            exchange.close();
        }
    }

    private static void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        if (path.equals("/remoteconfig")) {
            sendJson(exchange, 200, remoteConfig());
        } else if (parts[0].equals("snowplow")) {
            String body = readBody(exchange);
            snowplowEvents.add(exchange.getRequestMethod().equals("POST") ? body : String.valueOf(exchange.getRequestURI().getRawQuery()));
            send(exchange, 200, "text/plain", "");
        } else if (path.equals("/user/status")) {
            userStatus(exchange, query);
        } else if (path.equals("/purchase-sync") && exchange.getRequestMethod().equals("POST")) {
            purchaseSync(exchange, query, parseForm(readBody(exchange)));
        } else if (parts.length == 2 && parts[0].equals("article") && parts[1].endsWith(".html")) {
            Articles.Article article = Articles.get(parts[1].substring(0, parts[1].length() - 5));
            if (article == null) {
                notFound(exchange);
            } else {
                send(exchange, 200, "text/html; charset=utf-8", article.page());
            }
        } else if (parts.length == 2 && parts[0].equals("page") && parts[1].endsWith(".html")) {
            sendFile(exchange, DATA.resolve("pages").resolve(idOf(parts[1].substring(0, parts[1].length() - 5)) + ".html"), "text/html; charset=utf-8");
        } else if (parts.length >= 2 && isEdition(parts[0])) {
            edition(exchange, parts, query);
        } else {
            notFound(exchange);
        }
    }

    private static void edition(HttpExchange exchange, String[] parts, Map<String, String> query) throws IOException {
        Path editionData = DATA.resolve("editions").resolve(parts[0]);
        if (parts.length == 2 && parts[1].equals("structure")) {
            sendFile(exchange, editionData.resolve("structure.json"), "application/json; charset=utf-8");
        } else if (parts.length == 2 && parts[1].equals("search")) {
            String term = query.getOrDefault("q", "").trim();
            List<Object> teasers = new ArrayList<>();
            if (!term.isEmpty()) {
                for (Articles.Article article : Articles.search(term)) {
                    teasers.add(new Json.Raw(article.teaserJson()));
                }
            }
            sendJson(exchange, 200, Json.write(teasers));
        } else if ((parts.length == 2 || parts.length == 3) && parts[1].equals("ressort")) {
            ressort(exchange, editionData, parts.length == 2 ? "home" : idOf(parts[2]));
        } else {
            notFound(exchange);
        }
    }

    /**
     * An edition's own page comes before the shared one. In a JSON page each teaser is written as
     * "@article-id" and is replaced here by that article's teaser.
     */
    private static void ressort(HttpExchange exchange, Path editionData, String id) throws IOException {
        for (Path folder : List.of(editionData.resolve("ressort"), DATA.resolve("ressort"))) {
            Path json = folder.resolve(id + ".json");
            Path html = folder.resolve(id + ".html");
            if (Files.isRegularFile(json)) {
                Matcher matcher = TEASER_REFERENCE.matcher(Files.readString(json));
                StringBuilder page = new StringBuilder();
                while (matcher.find()) {
                    Articles.Article article = Articles.get(matcher.group(1));
                    if (article == null) {
                        throw new IllegalStateException("unknown article " + matcher.group(1) + " in " + json);
                    }
                    matcher.appendReplacement(page, Matcher.quoteReplacement(article.teaserJson()));
                }
                matcher.appendTail(page);
                sendJson(exchange, 200, page.toString());
                return;
            }
            if (Files.isRegularFile(html)) {
                sendFile(exchange, html, "text/html; charset=utf-8");
                return;
            }
        }
        notFound(exchange);
    }

    /**
     * Answers whether a known user may read plus articles today; only a test can give access.
     */
    private static void userStatus(HttpExchange exchange, Map<String, String> query) throws IOException {
        String userId = query.get("evolverId");
        String edition = query.get("edition");
        if (userId == null || query.get("date") == null || edition == null) {
            sendJson(exchange, 400, Json.object("error", "evolverId, date and edition are required"));
        } else if (!SignIn.isUser(userId) || !isEdition(edition)) {
            notFound(exchange);
        } else {
            sendJson(exchange, 200, Json.object("access", hasAccess(userId)));
        }
    }

    /**
     * Checks and keeps a purchase sent for syncing; it gives no access. Like the service it
     * stands in for, it answers 200 with code "0" on success and an error code otherwise.
     */
    private static void purchaseSync(HttpExchange exchange, Map<String, String> query, Map<String, String> fields) throws IOException {
        Map<String, String> sync = new LinkedHashMap<>(fields);
        sync.put("api_token", query.getOrDefault("api_token", ""));
        for (String required : List.of("api_token", "uid", "aid", "term_id", "fields")) {
            if (sync.getOrDefault(required, "").isEmpty()) {
                sendJson(exchange, 200, Json.object("code", "2", "message", required + " is missing"));
                return;
            }
        }
        if (!sync.get("fields").contains("INAPP_PURCHASE_DATA")) {
            sendJson(exchange, 200, Json.object("code", "2", "message", "fields holds no purchase"));
            return;
        }
        purchaseSyncs.add(sync);
        sendJson(exchange, 200, Json.object("code", "0"));
    }

    /**
     * The app's bundled defaults, read at each request; the same config serves production and
     * staging.
     */
    private static String remoteConfig() throws IOException {
        String config = Files.readString(ASSETS.resolve("config.json"));
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("config", remoteConfigValues.getOrDefault("config", config));
        template.put("config_staging", remoteConfigValues.getOrDefault("config_staging", config));
        template.put("style", remoteConfigValues.getOrDefault("style", Files.readString(ASSETS.resolve("style.json"))));
        return Json.write(template);
    }

    private static boolean isEdition(String id) {
        return ID.matcher(id).matches() && Files.isDirectory(DATA.resolve("editions").resolve(id));
    }

    /**
     * Ids name data files, so anything but lower-case letters, digits and dashes is refused.
     */
    private static String idOf(String id) {
        return ID.matcher(id).matches() ? id : "-invalid-";
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendFile(HttpExchange exchange, Path file, String contentType) throws IOException {
        if (Files.isRegularFile(file)) {
            send(exchange, 200, contentType, Files.readString(file));
        } else {
            notFound(exchange);
        }
    }

    static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "Nicht gefunden: " + exchange.getRequestURI().getPath());
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json);
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
