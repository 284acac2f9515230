// Stand-in for the game's server (not rebuilt). It listens on 127.0.0.1 at the port of
// res/values/api.xml apiBaseUrl, reads the request envelope the app's SynoTorConverterFactory writes
// (timestamp, language, data as the Base64 of its JSON, checksum), checks the checksum, and answers
// with the reply envelopes the app's API class reads; every reply carries an error code. Its users
// live in memory (Accounts) and every answer is computed from them. Tests start it with start() and
// may stop it, reset it, put it under maintenance or move its clock on by weeks.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    /** The error codes of the protocol. */
    public static final long SUCCESS = 0, GENERAL_ERROR = 1, MAINTENANCE = 2, INVALID_DATA = 3,
            LOGIN_DATA_INVALID = 4, ACCOUNT_EXISTS = 5, RECOVER_PASSWORD_FACEBOOK = 6;

    /**
     * One endpoint: gets the decoded data object and the envelope's language; answers with a Reply
     * (sent as its JSON envelope) or a byte[] (sent as it is, for downloads).
     */
    public interface Handler {
        Object answer(JsonObject data, String language) throws Exception;
    }

    /** A reply envelope: errorCode, errorMessage and data. */
    public static final class Reply {
        final long errorCode;
        final String errorMessage;
        final JsonElement data;

        public Reply(long errorCode, JsonElement data) {
            this.errorCode = errorCode;
            this.errorMessage = errorCode == SUCCESS ? "" : "error " + errorCode;
            this.data = data;
        }

        public static Reply of(long errorCode) {
            return new Reply(errorCode, null);
        }
    }

    // Robolectric may load this class once per sandbox; the server that holds the port is stopped
    // through this JVM-wide entry before another copy binds it.
    private static final String PORT_HOLDER = "gameserver.GameServer.stop";
    private static GameServer running;

    private final Gson gson = new Gson();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    private volatile boolean maintenance;
    private volatile Clock clock = Clock.systemUTC();
    final Accounts accounts = new Accounts(this);

    private GameServer() {
        accounts.addRoutes();
        new Rankings(accounts).addRoutes(this);
        new Questions().addRoutes(this);
    }

    /** Starts the server, or returns the one already running; after stop() it listens again, its users kept. */
    public static synchronized GameServer start() throws IOException {
        if (running == null) running = new GameServer();
        if (running.http == null) {
            Object holder = System.getProperties().remove(PORT_HOLDER);
            if (holder instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) holder).close();
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            http.createContext("/", running::exchange);
            http.start();
            running.http = http;
            System.getProperties().put(PORT_HOLDER, (AutoCloseable) () -> http.stop(0));
        }
        return running;
    }

    /** Stops listening, so the app finds no server. */
    public static synchronized void stop() {
        if (running != null && running.http != null) {
            System.getProperties().remove(PORT_HOLDER);
            running.http.stop(0);
            running.http = null;
        }
    }

    /** The port of the apiBaseUrl string resource. */
    static int port() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/api.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"apiBaseUrl\"[^>]*>([^<]+)<").matcher(xml);
        if (!m.find()) throw new IOException("apiBaseUrl not found in api.xml");
        return URI.create(m.group(1).trim()).getPort();
    }

    /** Adds the handler of one path (relative to apiBaseUrl, e.g. "login"). */
    public void route(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Forgets every user and ends maintenance; the clock goes back to the system clock. */
    public synchronized void reset() {
        accounts.clear();
        maintenance = false;
        clock = Clock.systemUTC();
    }

    /** While on, every reply carries MAINTENANCE. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Moves the server's clock on by whole weeks, so the current week becomes a past one. */
    public void advanceWeeks(int weeks) {
        clock = Clock.offset(clock, Duration.ofDays(7L * weeks));
    }

    /** A stored user as get-user would send it (SyncData), or null when no user has that email. */
    public synchronized JsonObject user(String email) {
        return accounts.userData(email);
    }

    Clock clock() {
        return clock;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!maintenance && !handlers.containsKey(path)) status = 404;
            answer = answer(path, body);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Reply.of(GENERAL_ERROR);
        }
        byte[] bytes;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Maintenance first, then the path, then the envelope: a wrong checksum or data that is not
     * Base64 JSON gives INVALID_DATA.
     */
    Object answer(String path, String body) throws Exception {
        if (maintenance) return Reply.of(MAINTENANCE);
        Handler handler = handlers.get(path);
        if (handler == null) return Reply.of(GENERAL_ERROR);
        JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
        String language = string(envelope, "language");
        String timestamp = envelope.has("timestamp") ? string(envelope, "timestamp") : "-";
        String data = string(envelope, "data");
        if (data == null || language == null || !checksum(data, language, timestamp).equals(string(envelope, "checksum"))) {
            return Reply.of(INVALID_DATA);
        }
        JsonObject decoded;
        try {
            decoded = JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.of(INVALID_DATA);
        }
        synchronized (this) {
            return handler.answer(decoded, language);
        }
    }

    /** The checksum a request must carry: sha256hex(data + sha256hex(language + ":" + timestamp)). */
    static String checksum(String data, String language, String timestamp) throws Exception {
        return sha256Hex(data + sha256Hex(language + ":" + timestamp));
    }

    static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Long number(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }
}
