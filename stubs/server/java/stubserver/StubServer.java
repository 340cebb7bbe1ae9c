/*
 * Stand-in backend for the seniors dating app (com.lorvator.seniors). It replaces the app's own
 * backend, which cannot be had, and listens on 127.0.0.1 only.
 *
 * Start:  mvn exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
 *             -Dexec.args="--port 8080 --data target/stub-data [--hosts] [--smtp-port 2525]"
 * It prints its base URL; the app stores that as its "domainName" setting.
 *
 * Settings (arguments or system properties): --urls / stubserver.urls (default
 * src/main/res/values/urls.xml), --catalogue / stubserver.catalogue (default
 * stubs/server/catalogue.json), --smtp-port / stubserver.smtpPort (default 2525, -1 for none),
 * --tls / stubserver.tlsDir (default target/stub-tls).
 *
 * --hosts (or startLiteralHosts()) also serves the literal hosts the app names (object storage,
 * image host, face-check API, the default app host) on 127.0.0.1:80 and :443. A JVM that should
 * reach them here, and no real host, runs with:
 *   -Djdk.net.hosts.file=stubs/server/hosts
 *   -Djavax.net.ssl.trustStore=target/stub-tls/truststore.p12
 *   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Message;
import stubserver.Store.User;

public class StubServer {

    private final File dataDir;
    private final Store store;
    private final Api api;
    private final Map<String, String> pathToName = new HashMap<>();
    private HttpServer http;
    private Smtp smtp;
    private LiteralHosts literalHosts;

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        new File(dataDir, "outbox").mkdirs();
        Matcher m = Pattern.compile("<string\\s+name=\"([A-Z_]+_URL)\"[^>]*>([^<]*)</string>")
                .matcher(read(setting("stubserver.urls", "src/main/res/values/urls.xml")));
        while (m.find()) pathToName.put(m.group(2).trim(), m.group(1));
        JsonObject catalogue = JsonParser.parseString(read(setting("stubserver.catalogue", "stubs/server/catalogue.json"))).getAsJsonObject();
        store = Store.load(dataDir);
        api = new Api(store, catalogue, (from, to, subject, body) -> Smtp.writeMail(outbox(), from, to, subject, body));
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one); dataDir null uses a new temporary folder. */
    public static StubServer start(int port, File dataDir) {
        try {
            StubServer server = new StubServer(dataDir != null ? dataDir : Files.createTempDirectory("stubserver").toFile());
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // UpdateLinkActivity saves a typed address with "/senior/" added, as the app's default host has it
            server.http.createContext("/", ex -> server.serve(ex, ex.getRequestURI().getPath().replaceFirst("^/(senior/)?", "")));
            server.http.setExecutor(Executors.newFixedThreadPool(8));
            server.http.start();
            int smtpPort = Integer.parseInt(setting("stubserver.smtpPort", "2525"));
            try {
                if (smtpPort >= 0) server.smtp = new Smtp(smtpPort, server.outbox());
            } catch (IOException busy) {
                System.err.println("stub server: no SMTP receiver, port " + smtpPort + " is taken");
            }
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start: " + e.getMessage(), e);
        }
    }

    /** Also serves the app's literal hosts on 127.0.0.1:80 and :443 (see the settings at the top). */
    public StubServer startLiteralHosts() {
        try {
            literalHosts = new LiteralHosts(this, new File(setting("stubserver.tlsDir", "target/stub-tls")));
            return this;
        } catch (Exception e) {
            throw new IllegalStateException("literal hosts failed to start: " + e.getMessage(), e);
        }
    }

    /** Makes the key and trust stores (keytool) if they are missing, without serving; returns the trust store file. */
    public static File ensureTrustStore() {
        try {
            File dir = new File(setting("stubserver.tlsDir", "target/stub-tls"));
            LiteralHosts.makeStores(dir, LiteralHosts.hostNames());
            return new File(dir, "truststore.p12");
        } catch (Exception e) {
            throw new IllegalStateException("trust store could not be made: " + e.getMessage(), e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        if (smtp != null) smtp.close();
        if (literalHosts != null) literalHosts.stop();
        try {
            synchronized (store) {
                store.save(dataDir);
            }
        } catch (IOException e) {
            System.err.println("stub server could not save its state: " + e.getMessage());
        }
    }

    public static void main(String[] args) {
        List<String> a = Arrays.asList(args);
        for (String[] s : new String[][]{{"--urls", "stubserver.urls"}, {"--catalogue", "stubserver.catalogue"},
                {"--smtp-port", "stubserver.smtpPort"}, {"--tls", "stubserver.tlsDir"}}) {
            if (a.contains(s[0])) System.setProperty(s[1], a.get(a.indexOf(s[0]) + 1));
        }
        int port = a.contains("--port") ? Integer.parseInt(a.get(a.indexOf("--port") + 1)) : 8080;
        File data = new File(a.contains("--data") ? a.get(a.indexOf("--data") + 1) : "target/stub-data");
        data.mkdirs();
        StubServer server = start(port, data);
        if (a.contains("--hosts")) server.startLiteralHosts();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.println("outbox: " + server.outbox().getAbsolutePath());
    }

    // ---------------------------------------------------------------- requests

    /** Serves one request for a path relative to the base URL. */
    void serve(HttpExchange ex, String path) throws IOException {
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("terms") || path.equals("privacy")) {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = pathToName.get(path);
            if (name == null && !path.matches("(im|rtc|billing)/\\w+")) {
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject body = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(raw);
                if (e.isJsonObject()) body = e.getAsJsonObject();
            } catch (RuntimeException notJson) {
                // bodies such as READ_NEW_MATCHES are plain text
            }
            JsonObject reply = new JsonObject();
            try {
                JsonElement data;
                synchronized (store) {
                    data = name != null ? api.handle(name, ex.getRequestHeaders().getFirst("token"), body, raw) : relay(path, body);
                }
                reply.addProperty("success", true);
                reply.addProperty("code", 200);
                reply.addProperty("message", "success");
                reply.add("data", data);
            } catch (Api.ApiError e) {
                reply.addProperty("success", false);
                reply.addProperty("code", e.code);
                reply.addProperty("message", e.getMessage());
            } catch (RuntimeException e) {
                reply.addProperty("success", false);
                reply.addProperty("code", 400);
                reply.addProperty("message", "Bad request: " + e);
            }
            send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String page(String which) {
        boolean terms = which.equals("terms");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (terms ? "Terms of Service" : "Privacy Policy")
                + "</title></head><body><h1>" + (terms ? "Terms of Service" : "Privacy Policy") + "</h1><p>"
                + (terms ? "Members must be adults, give true details about themselves, and treat other members with respect. "
                + "Paid coins and memberships are used as described in the app."
                : "We keep the details you enter in your profile, your messages and your purchases to run the service. "
                + "We do not sell them. You can disable your account in Settings at any time.")
                + "</p></body></html>";
    }

    // ---------------------------------------------------------------- IM relay, RTC channels, billing

    private JsonElement relay(String path, JsonObject b) {
        switch (path) {
            case "im/connect": {
                User u = imUser(b);
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.userId);
                return o;
            }
            case "im/send": {
                User u = imUser(b);
                String target = Api.need(b, "targetId"), type = Api.str(b, "conversationType");
                if ("PRIVATE".equals(type) || type == null) {
                    if (!store.users.containsKey(target)) throw new Api.ApiError(404, "No such user");
                    if (store.blocked(target, u.userId)) throw new Api.ApiError(405, "Rejected by the receiver's blacklist");
                }
                Message m = api.deliver(u.userId, target, type == null ? "PRIVATE" : type, Api.need(b, "objectName"),
                        Api.str(b, "content"), Api.str(b, "pushContent"), Api.str(b, "pushData"));
                JsonObject o = new JsonObject();
                o.addProperty("messageId", m.messageId);
                o.addProperty("sentTime", m.sentTime);
                return o;
            }
            case "im/poll": {
                User u = imUser(b);
                long after = b.has("after") ? b.get("after").getAsLong() : 0;
                JsonArray a = new JsonArray();
                for (Message m : store.messages) if (m.targetId.equals(u.userId) && m.messageId > after) a.add(message(m));
                return a;
            }
            case "rtc/join":
            case "rtc/leave": {
                String channel = Api.need(b, "channel");
                int uid = b.get("uid").getAsInt();
                Set<Integer> members = store.channels.computeIfAbsent(channel, k -> new LinkedHashSet<>());
                if (path.equals("rtc/join")) {
                    members.add(uid);
                    api.answered(channel, uid);
                } else {
                    members.remove(uid);
                }
                return members(channel);
            }
            case "rtc/members":
                return members(Api.need(b, "channel"));
            case "billing/register": {
                Store.Purchase p = new Store.Purchase();
                p.purchaseToken = Api.need(b, "purchaseToken");
                p.orderId = Api.str(b, "orderId");
                p.productId = Api.need(b, "productId");
                p.packageName = Api.str(b, "packageName");
                p.type = Api.need(b, "type");
                p.purchaseTime = b.has("purchaseTime") ? b.get("purchaseTime").getAsLong() : System.currentTimeMillis();
                Store.Purchase known = store.purchases.putIfAbsent(p.purchaseToken, p);
                if (known != null && !known.productId.equals(p.productId)) throw new Api.ApiError(409, "Token already used");
                return Api.bool(true);
            }
            default:
                throw new Api.ApiError(404, "Unknown endpoint " + path);
        }
    }

    private User imUser(JsonObject b) {
        String token = Api.str(b, "token");
        for (User u : store.users.values()) {
            if (token != null && token.equals(u.imToken) && !u.disabled) {
                u.lastSeen = System.currentTimeMillis();
                return u;
            }
        }
        throw new Api.ApiError(31004, "IM token incorrect");
    }

    private JsonArray members(String channel) {
        JsonArray a = new JsonArray();
        store.channels.getOrDefault(channel, Set.of()).forEach(a::add);
        return a;
    }

    private static JsonObject message(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("messageId", m.messageId);
        o.addProperty("senderUserId", m.senderUserId);
        o.addProperty("targetId", m.targetId);
        o.addProperty("conversationType", m.conversationType);
        o.addProperty("objectName", m.objectName);
        o.addProperty("content", m.content);
        o.addProperty("sentTime", m.sentTime);
        return o;
    }

    // ---------------------------------------------------------------- for tests: playing the other user

    /** Registers an email account as USER_REGISTER does (the password is hashed as the app hashes it); returns the user id. */
    public String createUser(String email, String password, String nickName, int gender, String birthday) {
        JsonObject b = new JsonObject();
        b.addProperty("identityType", 1);
        b.addProperty("identity", email);
        b.addProperty("credential", Smtp.md5(password));
        b.addProperty("nickName", nickName);
        b.addProperty("gender", gender);
        b.addProperty("birthday", birthday);
        synchronized (store) {
            return api.createUser(b).userId;
        }
    }

    /** A new session token for the user, as a login gives. */
    public String sessionToken(String userId) {
        synchronized (store) {
            return api.newSession(store.users.get(userId));
        }
    }

    /** The user's IM token, as REGISTER_RONGYUN_USER issues it. */
    public String imToken(String userId) {
        synchronized (store) {
            return api.imToken(store.users.get(userId));
        }
    }

    /** The user likes another, as USER_LIKE_CHOOSE does; true when that makes a match. */
    public boolean like(String fromUserId, String toUserId) {
        synchronized (store) {
            return api.choose(store.users.get(fromUserId), toUserId, true).getAsJsonObject().get("matchFlag").getAsBoolean();
        }
    }

    /** Sends a text message through the IM relay as fromUserId; returns its message id. */
    public long sendText(String fromUserId, String toUserId, String text) {
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        return sendMessage(fromUserId, toUserId, "RC:TxtMsg", content.toString());
    }

    /** Sends any message content (an encoded IM message) through the relay as fromUserId. */
    public long sendMessage(String fromUserId, String toUserId, String objectName, String contentJson) {
        synchronized (store) {
            return api.deliver(fromUserId, toUserId, "PRIVATE", objectName, contentJson, null, null).messageId;
        }
    }

    /** IM messages addressed to the user, oldest first, in the im/poll form. */
    public List<JsonObject> messagesTo(String userId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (Message m : store.messages) if (m.targetId.equals(userId)) out.add(message(m));
        }
        return out;
    }

    /** The data maps of the pushes the backend sent to the user. */
    public List<Map<String, String>> pushes(String userId) {
        synchronized (store) {
            return new ArrayList<>(store.pushes.getOrDefault(userId, List.of()));
        }
    }

    /** The feedback the user sent (FEED_BACK bodies: content and/or url), oldest first. */
    public List<JsonObject> feedbacks(String userId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonObject f : store.feedbacks) if (f.get("from").getAsString().equals(userId)) out.add(f.deepCopy());
        }
        return out;
    }

    /** The port of the SMTP receiver, or -1 when it is off. */
    public int smtpPort() {
        return smtp == null ? -1 : smtp.port();
    }

    /** The outbox folder: one .eml file per mail, from the server and from the SMTP receiver. */
    public File outbox() {
        return new File(dataDir, "outbox");
    }

    /** The text of the newest mail to the address, or null. */
    public String latestMailTo(String address) throws IOException {
        File[] files = outbox().listFiles((d, n) -> n.endsWith(".eml"));
        String latest = null;
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                if (text.toLowerCase().contains(("to: " + address).toLowerCase())) latest = text;
            }
        }
        return latest;
    }

    // ---------------------------------------------------------------- settings

    Store store() {
        return store;
    }

    JsonObject catalogue() {
        return api.catalogue;
    }

    static String setting(String property, String def) {
        return System.getProperty(property, def);
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
