// Stand-in backend for the seniors dating app (com.lorvator.seniors): the state it keeps.
// Everything lives in memory; StubServer saves it as state.json in the data folder on stop and
// reads it back on start.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static class User {
        String userId;
        int uid;
        String identity, credential, openId;
        int identityType;
        String nickName, avatar, birthday;
        int gender;
        String cityName, stateName, countryName, latitude, longitude;
        boolean vip, disabled;
        int faceFlag, coins, minutes;
        String pushToken, imToken;
        JsonObject extra = new JsonObject(), intro = new JsonObject(), preference = new JsonObject();
        List<JsonObject> albums = new ArrayList<>();
        long createdAt, lastSeen;
        int signStreak;
        String lastSignDay, choiceDay;
        int choiceCount;
        Set<String> flashPicked = new HashSet<>();
    }

    /** A like or pass from one user to another; newFlag is unread by the chosen user. */
    static class Choice {
        String id, from, to;
        boolean like, newFlag;
        long time;
    }

    static class Visit {
        String id, visitor, target;
        boolean newFlag;
        long time;
    }

    static class Match {
        String id, a, b;
        long time;
        Set<String> readBy = new HashSet<>();
    }

    static class Message {
        long messageId, sentTime;
        String senderUserId, targetId, conversationType, objectName, content, pushContent, pushData;
    }

    static class Call {
        String channelId, caller, answer, callerToken, answerToken;
        int callerUid, answerUid, coinsPerMin;
        long maxSeconds, created, answeredAt, endedAt;
        List<Integer> events = new ArrayList<>();
    }

    static class Purchase {
        String purchaseToken, orderId, productId, packageName, type, creditedTo;
        long purchaseTime;
    }

    static class Code {
        String code;
        long expires;
    }

    static class Cred {
        String secret, securityToken;
        long expires;
    }

    long seq = 0;
    int nextUid = 10001;
    Map<String, User> users = new LinkedHashMap<>();
    Map<String, String> sessions = new HashMap<>();
    Map<String, Code> codes = new HashMap<>();
    /** chooser id → (chosen id → choice) */
    Map<String, Map<String, Choice>> choices = new HashMap<>();
    /** target id → (visitor id → visit) */
    Map<String, Map<String, Visit>> visits = new HashMap<>();
    /** pair key → match */
    Map<String, Match> matches = new LinkedHashMap<>();
    /** blocker id → (blocked id → time) */
    Map<String, Map<String, Long>> blocks = new HashMap<>();
    Map<String, Set<String>> saidHi = new HashMap<>();
    Set<String> chatFlags = new HashSet<>();
    List<Message> messages = new ArrayList<>();
    Map<String, Call> calls = new LinkedHashMap<>();
    Map<String, Set<Integer>> channels = new HashMap<>();
    Map<String, Purchase> purchases = new HashMap<>();
    Map<String, Cred> ossCreds = new HashMap<>();
    Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    List<JsonObject> reports = new ArrayList<>(), feedbacks = new ArrayList<>(), received = new ArrayList<>(), gifts = new ArrayList<>();

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.identityType == 1 && u.identity != null && u.identity.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    boolean blocked(String blocker, String other) {
        Map<String, Long> m = blocks.get(blocker);
        return m != null && m.containsKey(other);
    }

    boolean blockedEither(String a, String b) {
        return blocked(a, b) || blocked(b, a);
    }

    Choice choice(String from, String to) {
        Map<String, Choice> m = choices.get(from);
        return m == null ? null : m.get(to);
    }

    boolean likes(String from, String to) {
        Choice c = choice(from, to);
        return c != null && c.like;
    }

    boolean saidHi(String from, String to) {
        Set<String> s = saidHi.get(from);
        return s != null && s.contains(to);
    }

    /** A conversation is open when the pair is matched, a side marked it active, or the other side wrote first. */
    boolean chatFlag(String me, String other) {
        if (matches.containsKey(pair(me, other)) || chatFlags.contains(pair(me, other))) return true;
        for (Message m : messages) {
            if (other.equals(m.senderUserId) && me.equals(m.targetId)) return true;
        }
        return false;
    }

    void removeSessions(String userId, String keep) {
        sessions.entrySet().removeIf(e -> e.getValue().equals(userId) && !e.getKey().equals(keep));
    }

    private static Gson gson() {
        return new GsonBuilder().setPrettyPrinting().create();
    }

    static Store load(File dir) throws IOException {
        File f = new File(dir, "state.json");
        if (!f.isFile()) return new Store();
        return gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Store.class);
    }

    void save(File dir) throws IOException {
        Files.write(new File(dir, "state.json").toPath(), gson().toJson(this).getBytes(StandardCharsets.UTF_8));
    }
}
