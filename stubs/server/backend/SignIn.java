package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A plain stand-in for an OpenID Connect provider, on https://localhost:8096 with issuer
 * https://localhost:8096/auth: discovery, authorize (no login form: it signs in the sample user of
 * data/signin.properties at once and redirects back with a code), token (authorization code with
 * PKCE, refresh token), userinfo and end session. The one client and its redirect URIs are in
 * data/signin.properties. The TLS certificate for "localhost" is self-signed, made with the JDK's
 * keytool once per JVM.
 */
final class SignIn {

    static final String ISSUER = "https://localhost:" + NewsBackend.SIGN_IN_PORT + "/auth";
    private static final Path CONFIG = NewsBackend.DATA.resolve("signin.properties");
    private static final String PASSWORD = "newsbackend";
    private static final String ALIAS = "localhost";
    private static final long ACCESS_TOKEN_SECONDS = 3600;
    private static final long CODE_SECONDS = 600;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static KeyStore keyStore;

    private record Grant(String clientId, String redirectUri, String scope, String nonce,
                         String codeChallenge, String codeChallengeMethod, long expiresAt) {
    }

    /**
     * One sign-in of the sample user; ending it drops all its tokens. Sessions are compared by
     * identity.
     */
    private static final class Session {
        private final String clientId;
        private final String scope;

        Session(String clientId, String scope) {
            this.clientId = clientId;
            this.scope = scope;
        }

        String clientId() {
            return clientId;
        }

        String scope() {
            return scope;
        }
    }

    private record AccessToken(Session session, long expiresAt) {
    }

    private final HttpsServer server;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Session> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Session> idTokens = new ConcurrentHashMap<>();

    SignIn(ExecutorService executor) throws IOException {
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore(), PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("localhost", NewsBackend.SIGN_IN_PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/auth", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    /**
     * Whether this is the "evolverid" of a user who can sign in.
     */
    static boolean isUser(String evolverId) throws IOException {
        return evolverId.equals(config().getProperty("user.evolverid"));
    }

    static void trustCertificate() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("java.home"), "lib", "security", "cacerts"))) {
            trusted.load(in, null);
        }
        trusted.setCertificateEntry("news-backend-localhost", keyStore().getCertificate(ALIAS));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    private static synchronized KeyStore keyStore() throws IOException {
        if (keyStore != null) {
            return keyStore;
        }
        Path folder = Files.createTempDirectory("news-backend-tls");
        Path file = folder.resolve("localhost.p12");
        folder.toFile().deleteOnExit();
        file.toFile().deleteOnExit();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", file.toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                store.load(in, PASSWORD.toCharArray());
            }
            keyStore = store;
            return store;
        } catch (InterruptedException | java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) {
        try {
            Map<String, String> query = NewsBackend.parseForm(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/auth/.well-known/openid-configuration" -> discovery(exchange);
                case "/auth/authorize" -> authorize(exchange, query);
                case "/auth/token" -> token(exchange, NewsBackend.parseForm(NewsBackend.readBody(exchange)));
                case "/auth/userinfo" -> userInfo(exchange);
                case "/auth/logout" -> endSession(exchange, query);
                case "/auth/jwks" -> NewsBackend.sendJson(exchange, 200, Json.object("keys", List.of()));
                default -> NewsBackend.notFound(exchange);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private void discovery(HttpExchange exchange) throws IOException {
        NewsBackend.sendJson(exchange, 200, Json.object(
                "issuer", ISSUER,
                "authorization_endpoint", ISSUER + "/authorize",
                "token_endpoint", ISSUER + "/token",
                "userinfo_endpoint", ISSUER + "/userinfo",
                "end_session_endpoint", ISSUER + "/logout",
                "jwks_uri", ISSUER + "/jwks",
                "response_types_supported", List.of("code"),
                "subject_types_supported", List.of("public"),
                "id_token_signing_alg_values_supported", List.of("none"),
                "scopes_supported", List.of("openid", "email", "profile", "offline_access"),
                "grant_types_supported", List.of("authorization_code", "refresh_token"),
                "code_challenge_methods_supported", List.of("S256", "plain"),
                "token_endpoint_auth_methods_supported", List.of("none")));
    }

    /**
     * Signs in the sample user for a known client and redirect URI and sends the browser back
     * with a one-time code and the state.
     */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        Properties config = config();
        String redirectUri = query.get("redirect_uri");
        if (!config.getProperty("client_id").equals(query.get("client_id")) || !config.getProperty("redirect_uri").equals(redirectUri)) {
            NewsBackend.send(exchange, 400, "text/plain; charset=utf-8", "Unbekannter Client oder unbekannte redirect_uri");
            return;
        }
        Map<String, String> answer = new LinkedHashMap<>();
        if (!"code".equals(query.get("response_type"))) {
            answer.put("error", "unsupported_response_type");
        } else {
            String code = randomToken();
            codes.put(code, new Grant(query.get("client_id"), redirectUri, query.getOrDefault("scope", ""), query.get("nonce"),
                    query.get("code_challenge"), query.getOrDefault("code_challenge_method", "plain"), now() + CODE_SECONDS));
            answer.put("code", code);
        }
        if (query.get("state") != null) {
            answer.put("state", query.get("state"));
        }
        redirect(exchange, redirectUri, answer);
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String grantType = form.getOrDefault("grant_type", "");
        Session session;
        if (grantType.equals("authorization_code")) {
            Grant grant = codes.remove(form.getOrDefault("code", ""));
            if (grant == null || grant.expiresAt() < now()) {
                tokenError(exchange, "invalid_grant");
                return;
            }
            if (!grant.clientId().equals(form.get("client_id"))) {
                tokenError(exchange, "invalid_client");
                return;
            }
            if (!grant.redirectUri().equals(form.get("redirect_uri")) || !verifierMatches(grant, form.get("code_verifier"))) {
                tokenError(exchange, "invalid_grant");
                return;
            }
            session = new Session(grant.clientId(), grant.scope());
            Map<String, Object> answer = accessTokenAnswer(session);
            if (scopes(session).contains("offline_access")) {
                String refreshToken = randomToken();
                refreshTokens.put(refreshToken, session);
                answer.put("refresh_token", refreshToken);
            }
            if (scopes(session).contains("openid")) {
                String idToken = idToken(session, grant.nonce());
                idTokens.put(idToken, session);
                answer.put("id_token", idToken);
            }
            NewsBackend.sendJson(exchange, 200, Json.write(answer));
        } else if (grantType.equals("refresh_token")) {
            session = refreshTokens.get(form.getOrDefault("refresh_token", ""));
            if (session == null) {
                tokenError(exchange, "invalid_grant");
            } else if (!session.clientId().equals(form.get("client_id"))) {
                tokenError(exchange, "invalid_client");
            } else {
                NewsBackend.sendJson(exchange, 200, Json.write(accessTokenAnswer(session)));
            }
        } else {
            tokenError(exchange, "unsupported_grant_type");
        }
    }

    private Map<String, Object> accessTokenAnswer(Session session) {
        String accessToken = randomToken();
        accessTokens.put(accessToken, new AccessToken(session, now() + ACCESS_TOKEN_SECONDS));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", accessToken);
        answer.put("token_type", "Bearer");
        answer.put("expires_in", ACCESS_TOKEN_SECONDS);
        answer.put("scope", session.scope());
        return answer;
    }

    /**
     * With a code challenge at authorize, the verifier must match it (S256 or plain).
     */
    private static boolean verifierMatches(Grant grant, String verifier) {
        if (grant.codeChallenge() == null) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        if (grant.codeChallengeMethod().equals("S256")) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
                return Base64.getUrlEncoder().withoutPadding().encodeToString(hash).equals(grant.codeChallenge());
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return verifier.equals(grant.codeChallenge());
    }

    /**
     * An unsigned ID token ("alg": "none") for the sample user; AppAuth checks its issuer,
     * audience, times and nonce, not a signature.
     */
    private static String idToken(Session session, String nonce) throws IOException {
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", ISSUER);
        claims.put("sub", config().getProperty("user.sub"));
        claims.put("aud", session.clientId());
        claims.put("exp", now() + ACCESS_TOKEN_SECONDS);
        claims.put("iat", now());
        claims.put("auth_time", now());
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString(Json.object("alg", "none", "typ", "JWT").getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(Json.write(claims).getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        AccessToken token = authorization != null && authorization.startsWith("Bearer ")
                ? accessTokens.get(authorization.substring(7)) : null;
        if (token == null || token.expiresAt() < now()) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            NewsBackend.sendJson(exchange, 401, Json.object("error", "invalid_token"));
            return;
        }
        Properties config = config();
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("sub", config.getProperty("user.sub"));
        user.put("evolverid", config.getProperty("user.evolverid"));
        user.put("preferred_username", config.getProperty("user.preferred_username"));
        user.put("name", config.getProperty("user.given_name") + " " + config.getProperty("user.family_name"));
        user.put("given_name", config.getProperty("user.given_name"));
        user.put("family_name", config.getProperty("user.family_name"));
        user.put("email", config.getProperty("user.email"));
        user.put("email_verified", true);
        NewsBackend.sendJson(exchange, 200, Json.write(user));
    }

    /**
     * Ends the session the ID token hint belongs to, dropping its tokens, and sends the browser
     * back to the registered post-logout URI with the state.
     */
    private void endSession(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirectUri = query.get("post_logout_redirect_uri");
        if (redirectUri != null && !redirectUri.equals(config().getProperty("post_logout_redirect_uri"))) {
            NewsBackend.send(exchange, 400, "text/plain; charset=utf-8", "Unbekannte post_logout_redirect_uri");
            return;
        }
        Session session = idTokens.get(query.getOrDefault("id_token_hint", ""));
        if (session != null) {
            idTokens.values().removeIf(session::equals);
            refreshTokens.values().removeIf(session::equals);
            accessTokens.values().removeIf(token -> token.session() == session);
        }
        if (redirectUri == null) {
            NewsBackend.send(exchange, 200, "text/plain; charset=utf-8", "Sie sind abgemeldet.");
            return;
        }
        Map<String, String> answer = new LinkedHashMap<>();
        if (query.get("state") != null) {
            answer.put("state", query.get("state"));
        }
        redirect(exchange, redirectUri, answer);
    }

    private static void tokenError(HttpExchange exchange, String error) throws IOException {
        NewsBackend.sendJson(exchange, error.equals("invalid_client") ? 401 : 400, Json.object("error", error));
    }

    private static void redirect(HttpExchange exchange, String uri, Map<String, String> parameters) throws IOException {
        StringBuilder location = new StringBuilder(uri);
        char separator = uri.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            location.append(separator).append(parameter.getKey()).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8).replace("+", "%20"));
            separator = '&';
        }
        exchange.getResponseHeaders().set("Location", location.toString());
        exchange.sendResponseHeaders(302, -1);
    }

    private static List<String> scopes(Session session) {
        return List.of(session.scope().split(" "));
    }

    private static Properties config() throws IOException {
        Properties config = new Properties();
        try (Reader reader = Files.newBufferedReader(CONFIG, StandardCharsets.UTF_8)) {
            config.load(reader);
        }
        return config;
    }

    private static String randomToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
