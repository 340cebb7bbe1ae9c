// Stand-in backend for the seniors dating app (com.lorvator.seniors): the endpoint logic.
// Each *_URL resource name of the app maps to one case below; bodies and reply fields follow the
// app's own callers (models, presenters and the entity classes their results are parsed into).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import stubserver.Store.Call;
import stubserver.Store.Choice;
import stubserver.Store.Match;
import stubserver.Store.Message;
import stubserver.Store.User;
import stubserver.Store.Visit;

class Api {

    /** A refusal sent back in the reply envelope with its code. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Endpoints that work without a session. */
    static final Set<String> OPEN = Set.of("USER_LOGIN_URL", "CHECK_EMAIL_URL", "CHECK_NAME_URL", "USER_REGISTER_URL",
            "SEND_VERIFICATION_CODE_URL", "FORGET_PASS_CHANGE_URL", "FIRE_BASE_LOGIN_URL", "RANDOM_USER_LOGIN_URL",
            "FIND_OSS_BUCKET_URL");

    static final String APP_PACKAGE = "com.lorvator.seniors";
    static final long MINUTE = 60_000L;

    final Store s;
    final JsonObject catalogue, rules;
    final Mailer mailer;
    final SecureRandom random = new SecureRandom();

    Api(Store store, JsonObject catalogue, Mailer mailer) {
        this.s = store;
        this.catalogue = catalogue;
        this.rules = catalogue.getAsJsonObject("rules");
        this.mailer = mailer;
    }

    // ---------------------------------------------------------------- app endpoints

    JsonElement handle(String name, String token, JsonObject b, String raw) {
        User me = null;
        if (!OPEN.contains(name)) {
            String id = token == null ? null : s.sessions.get(token);
            me = id == null ? null : s.users.get(id);
            if (me == null || me.disabled) throw new ApiError(8501, "Your session has ended, please sign in again");
            me.lastSeen = System.currentTimeMillis();
        }
        switch (name) {
            // accounts
            case "USER_LOGIN_URL": return login(b);
            case "CHECK_EMAIL_URL": return bool(s.userByEmail(str(b, "param")) == null);
            case "CHECK_NAME_URL": return bool(nameFree(str(b, "param"), null));
            case "USER_REGISTER_URL": return register(b);
            case "FIRE_BASE_LOGIN_URL": return fireBaseLogin(b);
            case "RANDOM_USER_LOGIN_URL": throw new ApiError(404, "Guest sign-in is not offered");
            case "FIND_USER_BASIC_URL": return own(me, token);
            case "SEND_VERIFICATION_CODE_URL": return sendCode(str(b, "param"));
            case "FORGET_PASS_CHANGE_URL": return forgetPass(b);
            case "UPDATE_USER_PASS_URL": return changePass(me, token, b);
            case "DISABLE_ACCOUNT_URL": return disable(me, b);
            case "REGISTER_RONGYUN_USER_URL":
            case "FIND_RTM_TOKEN_URL": return new JsonPrimitive(imToken(me));
            // profile
            case "FIND_USER_DETAIL_URL": return detailFor(me, str(b, "param"));
            case "UPDATE_USER_BASE_INFO_URL": return updateBase(me, token, b);
            case "UPDATE_USER_LOCATION_URL": return updateLocation(me, b);
            case "UPDATE_EXTRA_URL":
            case "UPDATE_DETAIL_URL":
            case "UPDATE_DETAILS_URL": return merge(me.extra, b);
            case "UPDATE_USER_INTEREST_INFOS_URL":
                me.extra.addProperty("interest", b.has("interest") ? str(b, "interest") : str(b, "param"));
                return me.extra;
            case "UPDATE_INTRODUCTION_URL":
            case "ABOUT_QA_SUBMIT_URL": return merge(me.intro, b);
            case "FIND_QUESTION_ANSWERS_URL": return me.intro;
            case "UPDATE_PREFERENCE_URL":
                me.preference = b.deepCopy();
                return me.preference;
            case "UPDATE_ALBUM_URL": return updateAlbum(me, b);
            case "UPDATE_USER_AVATAR_URL":
                me.avatar = need(b, "param");
                me.faceFlag = 0;
                return bool(true);
            case "UPDATE_FACE_FLAG_URL":
                me.faceFlag = "true".equalsIgnoreCase(str(b, "param")) && me.avatar != null ? 1 : 0;
                return bool(true);
            case "UPDATE_GENDER_URL":
                me.gender = Integer.parseInt(need(b, "param"));
                return bool(true);
            case "UPLOAD_FCM_TOKEN_URL":
                me.pushToken = str(b, "param");
                return bool(true);
            // cards and contacts
            case "FIND_RECOMMEND_CARDS_URL":
                copyLocation(b, me);
                return recommend(me);
            case "USER_LIKE_CHOOSE_URL": return choose(me, need(b, "userId"), b.has("likeFlag") && b.get("likeFlag").getAsBoolean());
            case "LIKE_PERSON_URL": return likePersons(me, b);
            case "LOOK_PERSON_URL": return visitors(me, b);
            case "FIND_STATISTIC_NEW_FLAG_URL": return statistic(me);
            case "UPDATE_MY_FAVES_FLAG_URL": return readLike(me, need(b, "param"));
            case "UPDATE_VIEWED_ME_FLAG_URL": return readVisit(me, need(b, "param"));
            case "NEW_MATCH_LIST_URL": return newMatches(me);
            case "READ_NEW_MATCHES_URL": return readMatches(me, raw);
            case "FIND_PRAISE_INFO_URL": {
                JsonObject o = new JsonObject();
                o.addProperty("count", likers(me).size());
                return o;
            }
            case "DELETE_USER_MATCH_URL": return unmatch(me, need(b, "param"));
            case "FIND_ONLINE_MATCH_URL": return onlineMatches(me);
            // search and social
            case "SEARCH_PAGING_USER_URL": return search(me, b);
            case "SAY_HI_URL": return sayHi(me, need(b, "userId"), need(b, "content"));
            case "BLOCK_USER_URL": return toggleBlock(me, need(b, "param"));
            case "FIND_BLOCKS_URL": return blocks(me, b);
            case "USER_REPORT_URL": return record(s.reports, me, b, "userId");
            case "FEED_BACK_URL": return record(s.feedbacks, me, b, null);
            case "MESSAGE_RECEIVE_URL": return record(s.received, me, b, "receiver");
            case "USER_CHAT_FLAG_UPDATE_URL": {
                String other = target(me, need(b, "userId")).userId;
                if (b.has("chatFlag") && b.get("chatFlag").getAsBoolean()) s.chatFlags.add(Store.pair(me.userId, other));
                else s.chatFlags.remove(Store.pair(me.userId, other));
                return bool(true);
            }
            case "FIND_RONG_USER_URL": return rongUser(me, need(b, "param"));
            case "FIND_NEARBY_STATUS_BAR_URL": return nearbyBar(me);
            case "FIND_FLASH_CHAT_USER_URL": return flashPick(me, b);
            case "FIND_ONLINE_USER_URL": {
                JsonArray a = new JsonArray();
                for (User u : online(me)) a.add(baseUser(u));
                return a;
            }
            case "FIND_VEST_VIDEOS_URL": return new JsonArray(); // only staff accounts had these; this server has none
            // coins, gifts, purchases
            case "FIND_USER_BALANCE_URL": return balance(me);
            case "FIND_GIFTS_URL": return page(catalogue.getAsJsonArray("gifts"), b);
            case "GIVE_GIFT_URL": return giveGift(me, b);
            case "COINS_PRODUCTS_URL": return catalogue.getAsJsonArray("coinProducts");
            case "SUB_PAY_ORDER_CHECK_URL": return orderCheck(me, raw, "subs");
            case "INAPP_PAY_ORDER_CHECK_URL": return orderCheck(me, raw, "inapp");
            // calls
            case "FIND_RTC_TOKEN_URL": return newCall(me, need(b, "answerUserId"));
            case "BEFORE_CONNECT_URL": return beforeConnect(me, need(b, "channelId"));
            case "CALL_STATUS_REPORT_URL": return callReport(me, need(b, "channelId"), b.has("event") ? b.get("event").getAsInt() : 0);
            case "FIND_VIDEO_CALL_URL":
            case "FIND_VIDEO_CALLS_URL": return callPartners(me, b);
            // sign-in bonus and rooms
            case "FIND_SIGN_ACTIVITY_URL": return signActivity(me);
            case "SIGN_DRAW_URL": return signDraw(me);
            case "FIND_VIDEO_ROOMS_URL": return rooms(b);
            case "FIND_VIDEO_ROOM_USERS_URL": return roomUsers(me, b);
            case "FIND_OSS_BUCKET_URL": return ossCredentials();
            default: throw new ApiError(404, "Unknown endpoint " + name);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonElement login(JsonObject b) {
        User u = s.userByEmail(str(b, "identity"));
        if (u == null || !need(b, "credential").equalsIgnoreCase(u.credential)) {
            throw new ApiError(401, "The email or password is wrong");
        }
        if (u.disabled) throw new ApiError(403, "This account has been disabled");
        return own(u, newSession(u));
    }

    String newSession(User u) {
        String token = hex(16);
        s.sessions.put(token, u.userId);
        u.lastSeen = System.currentTimeMillis();
        return token;
    }

    private boolean nameFree(String name, User except) {
        if (name == null || name.trim().isEmpty()) return false;
        for (User u : s.users.values()) {
            if (u != except && !u.disabled && name.trim().equalsIgnoreCase(u.nickName)) return false;
        }
        return true;
    }

    private JsonElement register(JsonObject b) {
        User u = createUser(b);
        return own(u, newSession(u));
    }

    /** Registration, for the app and for tests alike. */
    User createUser(JsonObject b) {
        int type = b.has("identityType") ? b.get("identityType").getAsInt() : 1;
        User u = new User();
        u.identityType = type;
        if (type == 1) {
            String email = need(b, "identity").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) throw new ApiError(400, "The email address is not valid");
            if (s.userByEmail(email) != null) throw new ApiError(409, "This email is already taken");
            u.identity = email;
            u.credential = need(b, "credential").toLowerCase();
        } else {
            u.openId = need(b, "openId");
            if (findByOpenId(u.openId) != null) throw new ApiError(409, "This account is already registered");
        }
        if (!nameFree(str(b, "nickName"), null)) throw new ApiError(409, "This name is already used");
        u.nickName = str(b, "nickName").trim();
        u.gender = b.has("gender") ? b.get("gender").getAsInt() : 0;
        u.birthday = str(b, "birthday");
        u.avatar = str(b, "avatar");
        copyLocation(b, u);
        u.userId = String.valueOf(s.nextUid++);
        u.uid = Integer.parseInt(u.userId);
        u.createdAt = u.lastSeen = System.currentTimeMillis();
        s.users.put(u.userId, u);
        return u;
    }

    private User findByOpenId(String openId) {
        for (User u : s.users.values()) if (openId.equals(u.openId)) return u;
        return null;
    }

    private JsonElement fireBaseLogin(JsonObject b) {
        User u = findByOpenId(firebaseUid(need(b, "identity")));
        if (u == null) throw new ApiError(10201, "This account is not registered yet");
        if (u.disabled) throw new ApiError(403, "This account has been disabled");
        return own(u, newSession(u));
    }

    /** The uid inside a Firebase ID token (stand-in form, or JWT claim user_id or sub); any other token is the uid itself. */
    static String firebaseUid(String idToken) {
        if (idToken.startsWith("stub-idtoken:")) return idToken.substring("stub-idtoken:".length()); // the Firebase Auth stand-in's form
        String[] parts = idToken.split("\\.");
        if (parts.length == 3) {
            try {
                // Only the middle, payload part of a three-part token is Base64url-decoded and
                // read for user_id or sub. The signature, expiry, audience and issuer are never
                // checked. The Firebase Admin SDK's verifyIdToken, by contrast, rejects any ID
                // token whose signature or claims fail to verify.
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                if (claims.has("user_id")) return claims.get("user_id").getAsString();
                if (claims.has("sub")) return claims.get("sub").getAsString();
            } catch (RuntimeException e) {
                throw new ApiError(401, "The sign-in token cannot be read");
            }
        }
        return idToken;
    }

    private JsonElement sendCode(String email) {
        User u = email == null ? null : s.userByEmail(email);
        if (u == null || u.disabled) throw new ApiError(404, "No account uses this email");
        Store.Code c = new Store.Code();
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.expires = System.currentTimeMillis() + rules.get("codeMinutes").getAsInt() * MINUTE;
        s.codes.put(u.identity.toLowerCase(), c);
        mailer.write("no-reply@seniors.example", u.identity, "Your verification code",
                "Hello " + u.nickName + ",\r\n\r\nYour verification code is " + c.code + ".\r\nIt is valid for "
                        + rules.get("codeMinutes").getAsInt() + " minutes.\r\n");
        return bool(true);
    }

    private JsonElement forgetPass(JsonObject b) {
        String email = need(b, "mail");
        Store.Code c = s.codes.get(email.toLowerCase());
        User u = s.userByEmail(email);
        if (u == null || c == null || c.expires < System.currentTimeMillis() || !c.code.equals(str(b, "authCode"))) {
            throw new ApiError(400, "The verification code is wrong or has expired");
        }
        s.codes.remove(email.toLowerCase());
        u.credential = need(b, "newPwd").toLowerCase();
        s.removeSessions(u.userId, null);
        return bool(true);
    }

    private JsonElement changePass(User me, String token, JsonObject b) {
        if (me.identityType != 1) throw new ApiError(400, "This account signs in without a password");
        if (!need(b, "oldCredential").equalsIgnoreCase(me.credential)) throw new ApiError(400, "The current password is wrong");
        me.credential = need(b, "newCredential").toLowerCase();
        s.removeSessions(me.userId, token);
        return bool(true);
    }

    private JsonElement disable(User me, JsonObject b) {
        if (me.identityType == 1 && !me.credential.equalsIgnoreCase(str(b, "param"))) {
            throw new ApiError(400, "The password is wrong");
        }
        me.disabled = true;
        s.removeSessions(me.userId, null);
        s.matches.values().removeIf(m -> m.a.equals(me.userId) || m.b.equals(me.userId));
        return bool(true);
    }

    String imToken(User u) {
        if (u.imToken == null) u.imToken = "im-" + u.userId + "-" + hex(12);
        return u.imToken;
    }

    // ---------------------------------------------------------------- profiles

    private JsonElement detailFor(User me, String userId) {
        User u = target(me, userId, true);
        if (u != me && !s.blockedEither(me.userId, u.userId)) {
            Visit v = s.visits.computeIfAbsent(u.userId, k -> new LinkedHashMap<>()).get(me.userId);
            if (v == null) {
                v = new Visit();
                v.id = s.nextId("v");
                v.visitor = me.userId;
                v.target = u.userId;
                s.visits.get(u.userId).put(me.userId, v);
            }
            v.time = System.currentTimeMillis();
            v.newFlag = true;
            push(u, "contacts", "visit");
        }
        return detail(u, me);
    }

    private JsonElement updateBase(User me, String token, JsonObject b) {
        String name = str(b, "nickName");
        if (name != null && !name.trim().isEmpty() && !name.trim().equalsIgnoreCase(me.nickName)) {
            if (!nameFree(name, me)) throw new ApiError(409, "This name is already used");
            me.nickName = name.trim();
        }
        String birthday = str(b, "birthday");
        if (birthday != null && !birthday.isEmpty()) me.birthday = birthday;
        if (b.has("gender") && b.get("gender").getAsInt() > 0) me.gender = b.get("gender").getAsInt();
        copyLocation(b, me);
        return own(me, token);
    }

    private JsonElement updateLocation(User me, JsonObject b) {
        copyLocation(b, me);
        return bool(true);
    }

    private static void copyLocation(JsonObject b, User u) {
        String v;
        if ((v = str(b, "cityName")) != null && !v.isEmpty()) u.cityName = v;
        if ((v = str(b, "stateName")) != null && !v.isEmpty()) u.stateName = v;
        if ((v = str(b, "countryName")) != null && !v.isEmpty()) u.countryName = v;
        if ((v = str(b, "latitude")) != null && !v.isEmpty()) u.latitude = v;
        if ((v = str(b, "longitude")) != null && !v.isEmpty()) u.longitude = v;
    }

    private static JsonObject merge(JsonObject into, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getKey().equals("userId") && !e.getValue().isJsonNull()) into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    private JsonElement updateAlbum(User me, JsonObject b) {
        List<String> urls = new ArrayList<>();
        urls.add(need(b, "mainUrl"));
        if (b.has("urlList")) for (JsonElement e : b.getAsJsonArray("urlList")) urls.add(e.getAsString());
        if (urls.size() > 9) throw new ApiError(400, "An album holds at most 9 photos");
        me.albums.clear();
        me.avatar = urls.get(0); // the cover is the member's avatar
        for (String url : urls) {
            JsonObject a = new JsonObject();
            a.addProperty("id", s.nextId("a"));
            a.addProperty("url", url);
            a.addProperty("mainFlag", me.albums.isEmpty());
            a.addProperty("examFlag", true);
            me.albums.add(a);
        }
        JsonArray out = new JsonArray();
        me.albums.forEach(out::add);
        return out;
    }

    // ---------------------------------------------------------------- cards and choices

    private boolean limitReached(User me) {
        String today = LocalDate.now().toString();
        if (!today.equals(me.choiceDay)) {
            me.choiceDay = today;
            me.choiceCount = 0;
        }
        return !me.vip && me.choiceCount >= rules.get("dailyCardLimit").getAsInt();
    }

    private JsonElement recommend(User me) {
        if (limitReached(me)) throw new ApiError(6100, "Today's cards are used up");
        List<User> list = new ArrayList<>();
        Map<String, Choice> mine = s.choices.getOrDefault(me.userId, Map.of());
        for (User u : s.users.values()) {
            if (u != me && !u.disabled && !mine.containsKey(u.userId) && !s.blockedEither(me.userId, u.userId)
                    && fitsPreference(u, me.preference)) list.add(u);
        }
        list.sort(Comparator.comparingInt((User u) -> onlineStatus(u)).thenComparingDouble(u -> km(me, u))
                .thenComparing(u -> -u.lastSeen));
        int n = rules.get("cardBatch").getAsInt();
        if (!me.vip) n = Math.min(n, rules.get("dailyCardLimit").getAsInt() - me.choiceCount);
        JsonArray a = new JsonArray();
        for (User u : list.subList(0, Math.min(n, list.size()))) a.add(detail(u, me));
        return a;
    }

    /** Gender and age filters of a preference or search condition; empty ones let everyone through. */
    private boolean fitsPreference(User u, JsonObject p) {
        if (p == null) return true;
        List<String> genders = ids(str(p, "gender"));
        if (!genders.isEmpty() && !genders.contains(String.valueOf(u.gender))) return false;
        List<String> ages = ids(str(p, "ageRange"));
        if (!ages.isEmpty()) {
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            for (String a : ages) {
                int v = Integer.parseInt(a);
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            int age = age(u.birthday);
            if (age < min || age > max) return false;
        }
        return true;
    }

    /** A like or pass; returns whether the pair is now matched. */
    JsonElement choose(User me, String userId, boolean like) {
        User u = target(me, userId);
        Map<String, Choice> mine = s.choices.computeIfAbsent(me.userId, k -> new LinkedHashMap<>());
        Choice c = mine.get(u.userId);
        if (c == null) {
            if (limitReached(me)) throw new ApiError(6100, "Today's cards are used up");
            me.choiceCount++;
            c = new Choice();
            c.id = s.nextId("l");
            c.from = me.userId;
            c.to = u.userId;
            mine.put(u.userId, c);
        }
        boolean wasLike = c.like;
        c.like = like;
        c.time = System.currentTimeMillis();
        c.newFlag = like && (!wasLike || c.newFlag);
        String key = Store.pair(me.userId, u.userId);
        boolean matched = false;
        if (!like) {
            s.matches.remove(key);
        } else if (!s.blockedEither(me.userId, u.userId)) {
            if (!wasLike) push(u, "contacts", "like");
            if (s.likes(u.userId, me.userId)) {
                matched = true;
                if (!s.matches.containsKey(key)) {
                    Match m = new Match();
                    m.id = s.nextId("m");
                    m.a = me.userId;
                    m.b = u.userId;
                    m.time = System.currentTimeMillis();
                    s.matches.put(key, m);
                    push(u, "likeEachOther", likeEachOtherRoute(me));
                    push(me, "likeEachOther", likeEachOtherRoute(u));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("likeFlag", like);
        o.addProperty("matchFlag", matched);
        return o;
    }

    private static String likeEachOtherRoute(User other) {
        return "senior://" + APP_PACKAGE + "/LikeEachOther/params?userId=" + enc(other.userId) + "&nickName=" + enc(other.nickName)
                + "&gender=" + other.gender + "&avatarUrl=" + enc(other.avatar) + "&isVipFlag=" + other.vip;
    }

    private List<Choice> likers(User me) {
        List<Choice> list = new ArrayList<>();
        for (Map<String, Choice> m : s.choices.values()) {
            Choice c = m.get(me.userId);
            if (c != null && c.like && visible(me, s.users.get(c.from))) list.add(c);
        }
        list.sort(Comparator.comparingLong((Choice c) -> -c.time));
        return list;
    }

    private JsonElement likePersons(User me, JsonObject b) {
        int type = b.has("type") ? b.get("type").getAsInt() : 1;
        JsonArray a = new JsonArray();
        if (type == 2) {
            for (Choice c : likers(me)) a.add(contact(c.id, c.newFlag, c.time, s.users.get(c.from), me));
        } else {
            List<Choice> list = new ArrayList<>(s.choices.getOrDefault(me.userId, Map.of()).values());
            list.sort(Comparator.comparingLong((Choice c) -> -c.time));
            for (Choice c : list) {
                if (c.like && visible(me, s.users.get(c.to))) a.add(contact(c.id, false, c.time, s.users.get(c.to), me));
            }
        }
        return page(a, b);
    }

    private List<Visit> visitList(User me) {
        List<Visit> list = new ArrayList<>();
        for (Visit v : s.visits.getOrDefault(me.userId, Map.of()).values()) {
            if (visible(me, s.users.get(v.visitor))) list.add(v);
        }
        list.sort(Comparator.comparingLong((Visit v) -> -v.time));
        return list;
    }

    private JsonElement visitors(User me, JsonObject b) {
        JsonArray a = new JsonArray();
        for (Visit v : visitList(me)) a.add(contact(v.id, v.newFlag, v.time, s.users.get(v.visitor), me));
        return page(a, b);
    }

    private JsonElement statistic(User me) {
        JsonObject o = new JsonObject();
        o.addProperty("likeNewNum", likers(me).stream().filter(c -> c.newFlag).count());
        o.addProperty("lookNewNum", visitList(me).stream().filter(v -> v.newFlag).count());
        return o;
    }

    private JsonElement readLike(User me, String idOrUser) {
        for (Choice c : likers(me)) {
            if (c.id.equals(idOrUser) || c.from.equals(idOrUser)) {
                c.newFlag = false;
                return bool(true);
            }
        }
        throw new ApiError(404, "No such like");
    }

    private JsonElement readVisit(User me, String idOrUser) {
        for (Visit v : visitList(me)) {
            if (v.id.equals(idOrUser) || v.visitor.equals(idOrUser)) {
                v.newFlag = false;
                return bool(true);
            }
        }
        throw new ApiError(404, "No such visit");
    }

    private List<Match> myMatches(User me) {
        List<Match> list = new ArrayList<>();
        for (Match m : s.matches.values()) {
            String other = m.a.equals(me.userId) ? m.b : m.b.equals(me.userId) ? m.a : null;
            if (other != null && visible(me, s.users.get(other))) list.add(m);
        }
        list.sort(Comparator.comparingLong((Match m) -> -m.time));
        return list;
    }

    private JsonElement newMatches(User me) {
        JsonArray a = new JsonArray();
        for (Match m : myMatches(me)) {
            JsonObject o = contact(m.id, !m.readBy.contains(me.userId), m.time, s.users.get(m.a.equals(me.userId) ? m.b : m.a), me);
            o.addProperty("placeFlag", false);
            a.add(o);
        }
        return a;
    }

    /** The body is a JSON array of match ids, or one match id or user id as plain text. */
    private JsonElement readMatches(User me, String raw) {
        List<String> ids = new ArrayList<>();
        String t = raw == null ? "" : raw.trim();
        if (t.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(t).getAsJsonArray()) ids.add(e.getAsString());
        } else if (!t.isEmpty()) {
            ids.add(t.startsWith("\"") ? JsonParser.parseString(t).getAsString() : t);
        }
        for (Match m : myMatches(me)) {
            if (ids.contains(m.id) || ids.contains(m.a.equals(me.userId) ? m.b : m.a)) m.readBy.add(me.userId);
        }
        return bool(true);
    }

    private JsonElement unmatch(User me, String userId) {
        User u = target(me, userId, true);
        s.matches.remove(Store.pair(me.userId, u.userId));
        Choice c = s.choice(me.userId, u.userId);
        if (c != null) c.like = false;
        return bool(true);
    }

    private JsonElement onlineMatches(User me) {
        JsonArray a = new JsonArray();
        for (Match m : myMatches(me)) {
            User u = s.users.get(m.a.equals(me.userId) ? m.b : m.a);
            if (onlineStatus(u) == 0) a.add(objectUser(u, me));
        }
        return a;
    }

    // ---------------------------------------------------------------- search and social

    private JsonElement search(User me, JsonObject b) {
        JsonObject cond = b.has("condition") && b.get("condition").isJsonObject() ? b.getAsJsonObject("condition") : new JsonObject();
        User from = new User();
        from.latitude = str(cond, "latitude") != null ? str(cond, "latitude") : me.latitude;
        from.longitude = str(cond, "longitude") != null ? str(cond, "longitude") : me.longitude;
        double maxKm = Double.MAX_VALUE;
        String dt = str(cond, "distanceType");
        if (dt != null && !dt.isEmpty() && !"4".equals(dt)) maxKm = rules.getAsJsonObject("distanceKm").get(dt).getAsDouble();
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u == me || !visible(me, u) || !fitsPreference(u, cond)) continue;
            double d = distance(from, u);
            if (maxKm != Double.MAX_VALUE && (d < 0 || d > maxKm)) continue;
            boolean ok = true;
            for (String f : new String[]{"ethnicity", "height", "religion", "bodyType", "smoking"}) {
                List<String> want = ids(str(cond, f));
                if (!want.isEmpty() && !want.contains(str(u.extra, f))) ok = false;
            }
            if (ok) list.add(u);
        }
        list.sort(Comparator.comparingInt((User u) -> onlineStatus(u)).thenComparingDouble(u -> km(from, u))
                .thenComparing(u -> -u.lastSeen));
        JsonArray a = new JsonArray();
        for (User u : list) {
            JsonObject o = objectUser(u, me);
            o.addProperty("albums", u.albums.size());
            o.addProperty("distance", Math.max(0, Math.round(distance(from, u) * 100) / 100.0));
            o.addProperty("onlineStatus", onlineStatus(u));
            o.addProperty("recentlyActiveFlag", recentlyActive(u));
            a.add(o);
        }
        return page(a, b);
    }

    private JsonElement sayHi(User me, String userId, String content) {
        User u = target(me, userId);
        if (s.blockedEither(me.userId, u.userId)) throw new ApiError(403, "You cannot greet this member");
        s.saidHi.computeIfAbsent(me.userId, k -> new java.util.HashSet<>()).add(u.userId);
        JsonObject text = new JsonObject();
        text.addProperty("content", content);
        deliver(me.userId, u.userId, "PRIVATE", "RC:TxtMsg", text.toString(), content, null);
        return bool(true);
    }

    private JsonElement toggleBlock(User me, String userId) {
        User u = target(me, userId, true);
        Map<String, Long> mine = s.blocks.computeIfAbsent(me.userId, k -> new LinkedHashMap<>());
        if (mine.remove(u.userId) == null) {
            mine.put(u.userId, System.currentTimeMillis());
            s.matches.remove(Store.pair(me.userId, u.userId));
        }
        return bool(true);
    }

    private JsonElement blocks(User me, JsonObject b) {
        List<Map.Entry<String, Long>> list = new ArrayList<>(s.blocks.getOrDefault(me.userId, Map.of()).entrySet());
        list.sort(Comparator.comparingLong((Map.Entry<String, Long> e) -> -e.getValue()));
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Long> e : list) a.add(objectUser(s.users.get(e.getKey()), me));
        return page(a, b);
    }

    private JsonElement record(List<JsonObject> into, User me, JsonObject b, String targetKey) {
        if (targetKey != null) target(me, need(b, targetKey), true);
        if (targetKey == null && str(b, "content") == null && str(b, "url") == null) throw new ApiError(400, "Nothing to send");
        JsonObject r = b.deepCopy();
        r.addProperty("from", me.userId);
        r.addProperty("time", System.currentTimeMillis());
        into.add(r);
        return bool(true);
    }

    private JsonElement rongUser(User me, String userId) {
        User u = target(me, userId, true);
        JsonObject o = objectUser(u, me);
        o.addProperty("blockFlag", s.blockedEither(me.userId, u.userId));
        o.addProperty("remainingNum", rules.get("freeMessages").getAsInt());
        return o;
    }

    /** Other members online now, not blocked either way, nearest first. */
    private List<User> online(User me) {
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u != me && visible(me, u) && onlineStatus(u) == 0) list.add(u);
        }
        list.sort(Comparator.comparingDouble((User u) -> km(me, u)).thenComparing(u -> -u.lastSeen));
        return list;
    }

    private JsonElement nearbyBar(User me) {
        List<User> list = online(me);
        JsonObject o = new JsonObject();
        o.addProperty("onlineNum", list.size());
        JsonArray a = new JsonArray();
        for (User u : list.subList(0, Math.min(10, list.size()))) a.add(baseUser(u));
        o.add("onlineUsers", a);
        return o;
    }

    private JsonElement flashPick(User me, JsonObject b) {
        if (me.faceFlag != 1) throw new ApiError(9001, "Upload a face-checked avatar first");
        if (str(b, "latitude") != null) {
            me.latitude = str(b, "latitude");
            me.longitude = str(b, "longitude");
        }
        List<User> list = online(me);
        if (list.isEmpty()) return null;
        User pick = list.stream().filter(u -> !me.flashPicked.contains(u.userId)).findFirst().orElse(list.get(0));
        me.flashPicked.add(pick.userId);
        return objectUser(pick, me);
    }

    // ---------------------------------------------------------------- coins, gifts, purchases

    static JsonObject balance(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("coins", u.coins);
        o.addProperty("minutes", u.minutes);
        return o;
    }

    private JsonElement giveGift(User me, JsonObject b) {
        String code = need(b, "code");
        User u = target(me, need(b, "userId"));
        if (s.blockedEither(me.userId, u.userId)) throw new ApiError(403, "You cannot send gifts to this member");
        for (JsonElement e : catalogue.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("code").getAsString().equals(code)) {
                int cost = g.get("coinsNum").getAsInt();
                if (me.coins < cost) throw new ApiError(20001, "Not enough coins for this gift");
                me.coins -= cost;
                JsonObject r = new JsonObject();
                r.addProperty("from", me.userId);
                r.addProperty("to", u.userId);
                r.addProperty("code", code);
                r.addProperty("time", System.currentTimeMillis());
                s.gifts.add(r);
                return balance(me);
            }
        }
        throw new ApiError(404, "No such gift");
    }

    /** Credits a store purchase once, and only one that billing/register recorded. */
    private JsonElement orderCheck(User me, String raw, String type) {
        JsonObject p = JsonParser.parseString(raw).getAsJsonObject();
        Store.Purchase known = s.purchases.get(str(p, "purchaseToken"));
        if (known == null || !type.equals(known.type) || !known.productId.equals(str(p, "productId"))) {
            throw new ApiError(404, "The store knows no such purchase");
        }
        if (known.creditedTo != null) throw new ApiError(409, "This purchase has already been credited");
        if (type.equals("subs")) {
            me.vip = true;
        } else {
            JsonObject product = null;
            for (JsonElement e : catalogue.getAsJsonArray("coinProducts")) {
                if (e.getAsJsonObject().get("productId").getAsString().equals(known.productId)) product = e.getAsJsonObject();
            }
            if (product == null) throw new ApiError(404, "No such coin product");
            me.coins += product.get("coins").getAsInt();
        }
        known.creditedTo = me.userId;
        return bool(true);
    }

    // ---------------------------------------------------------------- calls

    private int rateFor(User u) {
        for (JsonElement e : catalogue.getAsJsonArray("rooms")) {
            if (inRoom(u, e.getAsJsonObject())) return e.getAsJsonObject().get("coinsPerMin").getAsInt();
        }
        return rules.get("callCoinsPerMinute").getAsInt();
    }

    private JsonElement newCall(User me, String answerUserId) {
        User u = target(me, answerUserId);
        if (s.blockedEither(me.userId, u.userId)) throw new ApiError(403, "You cannot call this member");
        Call c = new Call();
        c.coinsPerMin = rateFor(u);
        c.maxSeconds = me.minutes * 60L + (me.coins / c.coinsPerMin) * 60L;
        if (c.maxSeconds <= 0) throw new ApiError(402, "Not enough coins or minutes for a call");
        c.channelId = s.nextId("call");
        c.caller = me.userId;
        c.answer = u.userId;
        c.callerUid = me.uid;
        c.answerUid = u.uid;
        c.callerToken = "rtc-" + hex(12);
        c.answerToken = "rtc-" + hex(12);
        c.created = System.currentTimeMillis();
        s.calls.put(c.channelId, c);
        return channelInfo(c, me);
    }

    private JsonObject channelInfo(Call c, User payer) {
        JsonObject o = new JsonObject();
        o.addProperty("channelId", c.channelId);
        o.addProperty("callerUid", c.callerUid);
        o.addProperty("answerUid", c.answerUid);
        o.addProperty("callerToken", c.callerToken);
        o.addProperty("answerToken", c.answerToken);
        o.addProperty("callerMaxSeconds", c.maxSeconds);
        o.addProperty("answerMaxSeconds", c.maxSeconds);
        o.addProperty("consumeCoins", payer.minutes > 0 ? 0 : c.coinsPerMin);
        return o;
    }

    private Call call(User me, String channelId) {
        Call c = s.calls.get(channelId);
        if (c == null || (!me.userId.equals(c.caller) && !me.userId.equals(c.answer))) throw new ApiError(404, "No such call");
        return c;
    }

    private JsonElement beforeConnect(User me, String channelId) {
        Call c = call(me, channelId);
        if (!me.userId.equals(c.answer)) throw new ApiError(403, "Only the called member answers");
        if (c.endedAt != 0) throw new ApiError(410, "The call has ended");
        if (c.answeredAt == 0) c.answeredAt = System.currentTimeMillis();
        return channelInfo(c, s.users.get(c.caller));
    }

    /** Event 1 rings and 3 answers; any other event ends the call, and an answered call is charged to the caller. */
    private JsonElement callReport(User me, String channelId, int event) {
        Call c = call(me, channelId);
        c.events.add(event);
        long now = System.currentTimeMillis();
        if (event == 3 && c.answeredAt == 0) c.answeredAt = now;
        if (event != 1 && event != 3 && c.endedAt == 0) {
            c.endedAt = now;
            if (c.answeredAt != 0) charge(s.users.get(c.caller), c, Math.min(now - c.answeredAt, c.maxSeconds * 1000));
        }
        return balance(me);
    }

    void answered(String channel, int uid) {
        Call c = s.calls.get(channel);
        if (c != null && c.answerUid == uid && c.answeredAt == 0 && c.endedAt == 0) c.answeredAt = System.currentTimeMillis();
    }

    private static void charge(User caller, Call c, long millis) {
        long minutes = (millis + 59_999) / 60_000;
        long free = Math.min(minutes, caller.minutes);
        caller.minutes -= (int) free;
        caller.coins = (int) Math.max(0, caller.coins - (minutes - free) * c.coinsPerMin);
    }

    private JsonElement callPartners(User me, JsonObject b) {
        List<Call> list = new ArrayList<>(s.calls.values());
        list.sort(Comparator.comparingLong((Call c) -> -c.created));
        List<String> seen = new ArrayList<>();
        JsonArray a = new JsonArray();
        for (Call c : list) {
            String other = me.userId.equals(c.caller) ? c.answer : me.userId.equals(c.answer) ? c.caller : null;
            if (other != null && !seen.contains(other) && visible(me, s.users.get(other))) {
                seen.add(other);
                a.add(baseUser(s.users.get(other)));
            }
        }
        return page(a, b);
    }

    // ---------------------------------------------------------------- sign-in bonus and rooms

    /** Days of the current seven-day run already signed. */
    private int signedInCycle(User me) {
        LocalDate today = LocalDate.now();
        if (today.toString().equals(me.lastSignDay)) return (me.signStreak - 1) % 7 + 1;
        if (today.minusDays(1).toString().equals(me.lastSignDay)) return me.signStreak % 7;
        return 0;
    }

    private JsonElement signActivity(User me) {
        JsonArray days = catalogue.getAsJsonArray("signDays");
        int signed = signedInCycle(me);
        JsonArray list = new JsonArray();
        for (JsonElement e : days) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("signFlag", d.get("day").getAsInt() <= signed ? 1 : 0);
            list.add(d);
        }
        JsonObject o = new JsonObject();
        o.addProperty("enable", rules.get("signInEnabled").getAsBoolean() && days.size() > 0);
        o.add("dayInfoList", list);
        return o;
    }

    private JsonElement signDraw(User me) {
        if (!rules.get("signInEnabled").getAsBoolean()) throw new ApiError(403, "The sign-in activity has not started");
        LocalDate today = LocalDate.now();
        if (today.toString().equals(me.lastSignDay)) throw new ApiError(409, "You have already signed in today");
        me.signStreak = today.minusDays(1).toString().equals(me.lastSignDay) ? me.signStreak + 1 : 1;
        me.lastSignDay = today.toString();
        int day = (me.signStreak - 1) % 7 + 1;
        for (JsonElement e : catalogue.getAsJsonArray("signDays")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("day").getAsInt() == day) {
                me.minutes += d.get("minutes").getAsInt();
                JsonObject o = d.deepCopy();
                o.addProperty("signFlag", 1);
                return o;
            }
        }
        throw new ApiError(404, "No bonus for day " + day);
    }

    private boolean inRoom(User u, JsonObject room) {
        return fitsPreference(u, room);
    }

    private JsonElement rooms(JsonObject b) {
        JsonArray a = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("rooms")) {
            JsonObject r = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", r.get("id"));
            o.add("name", r.get("name"));
            o.add("coins", r.get("coins"));
            a.add(o);
        }
        return page(a, b).getAsJsonObject().getAsJsonArray("dataList");
    }

    private JsonElement roomUsers(User me, JsonObject b) {
        String id = need(b, "roomId");
        for (JsonElement e : catalogue.getAsJsonArray("rooms")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("id").getAsString().equals(id)) continue;
            List<User> list = new ArrayList<>();
            for (User u : s.users.values()) if (u != me && visible(me, u) && inRoom(u, r)) list.add(u);
            list.sort(Comparator.comparingInt((User u) -> onlineStatus(u)).thenComparing(u -> -u.lastSeen));
            JsonArray a = new JsonArray();
            for (User u : list) {
                JsonObject o = objectUser(u, me);
                o.addProperty("coinsPerMin", r.get("coinsPerMin").getAsInt());
                o.addProperty("onlineStatus", onlineStatus(u) == 0);
                a.add(o);
            }
            return page(a, b);
        }
        throw new ApiError(404, "No such room");
    }

    private JsonElement ossCredentials() {
        Store.Cred c = new Store.Cred();
        String id = "STS." + hex(8);
        c.secret = hex(16);
        c.securityToken = hex(24);
        c.expires = System.currentTimeMillis() + 60 * MINUTE;
        s.ossCreds.put(id, c);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("accessKeyId", id);
        o.addProperty("accessKeySecret", c.secret);
        o.addProperty("securityToken", c.securityToken);
        o.addProperty("expiration", f.format(new Date(c.expires)));
        return o;
    }

    // ---------------------------------------------------------------- IM, pushes

    Message deliver(String from, String to, String type, String objectName, String content, String pushContent, String pushData) {
        Message m = new Message();
        m.messageId = ++s.seq;
        m.sentTime = System.currentTimeMillis();
        m.senderUserId = from;
        m.targetId = to;
        m.conversationType = type;
        m.objectName = objectName;
        m.content = content;
        m.pushContent = pushContent;
        m.pushData = pushData;
        s.messages.add(m);
        return m;
    }

    /** Records the data of an FCM push the backend would send to this user's device. */
    void push(User to, String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put(key, value);
        s.pushes.computeIfAbsent(to.userId, k -> new ArrayList<>()).add(data);
    }

    // ---------------------------------------------------------------- entities

    private User target(User me, String userId) {
        User u = target(me, userId, false);
        if (u == me) throw new ApiError(400, "That is your own account");
        return u;
    }

    private User target(User me, String userId, boolean allowDisabled) {
        User u = userId == null ? null : s.users.get(userId);
        if (u == null || (u.disabled && !allowDisabled)) throw new ApiError(404, "No such member");
        return u;
    }

    private boolean visible(User me, User u) {
        return u != null && !u.disabled && !s.blockedEither(me.userId, u.userId);
    }

    int onlineStatus(User u) {
        return System.currentTimeMillis() - u.lastSeen <= rules.get("onlineMinutes").getAsInt() * MINUTE ? 0 : 1;
    }

    private static boolean recentlyActive(User u) {
        return System.currentTimeMillis() - u.lastSeen <= 24 * 60 * MINUTE;
    }

    static int age(String birthday) {
        if (birthday == null || birthday.isEmpty()) return 0;
        for (String p : new String[]{"MM-dd-yyyy", "yyyy-MM-dd"}) {
            try {
                return Period.between(LocalDate.parse(birthday, DateTimeFormatter.ofPattern(p)), LocalDate.now()).getYears();
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        return 0;
    }

    /** Kilometres between two users, or -1 when either position is unknown. */
    static double distance(User a, User b) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(a.latitude)), la2 = Math.toRadians(Double.parseDouble(b.latitude));
            double dl = Math.toRadians(Double.parseDouble(b.longitude) - Double.parseDouble(a.longitude));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Distance for sorting: unknown positions go last. */
    private static double km(User a, User b) {
        double d = distance(a, b);
        return d < 0 ? Double.MAX_VALUE : d;
    }

    static JsonObject baseUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("nickName", u.nickName);
        o.addProperty("avatar", u.avatar);
        o.addProperty("gender", u.gender);
        o.addProperty("birthday", u.birthday);
        o.addProperty("vipFlag", u.vip);
        o.addProperty("state", 0);
        o.addProperty("cityName", u.cityName);
        o.addProperty("stateName", u.stateName);
        o.addProperty("countryName", u.countryName);
        o.addProperty("latitude", u.latitude);
        o.addProperty("longitude", u.longitude);
        return o;
    }

    JsonObject objectUser(User u, User viewer) {
        JsonObject o = baseUser(u);
        o.addProperty("userAge", age(u.birthday));
        o.addProperty("blockFlag", s.blocked(viewer.userId, u.userId));
        o.addProperty("delFlag", u.disabled);
        o.addProperty("chatFlag", s.chatFlag(viewer.userId, u.userId));
        return o;
    }

    /** The user's own record (AppUserInfo), with the session token. */
    JsonObject own(User u, String token) {
        JsonObject o = baseUser(u);
        o.addProperty("identity", u.identity);
        o.addProperty("identityType", u.identityType);
        o.addProperty("openId", u.openId);
        o.add("preference", u.preference);
        o.addProperty("faceFlag", u.faceFlag);
        o.addProperty("pushToken", u.pushToken);
        o.addProperty("token", token);
        o.addProperty("ryToken", imToken(u));
        o.add("coinsMinutes", balance(u));
        o.addProperty("chatFlag", false);
        return o;
    }

    /** UserDetailInfo of u as the viewer sees it. */
    JsonObject detail(User u, User viewer) {
        JsonObject base = baseUser(u);
        base.add("preference", u.preference);
        base.addProperty("faceFlag", u.faceFlag);
        JsonObject extra = u.extra.deepCopy(), intro = u.intro.deepCopy();
        extra.addProperty("userId", u.userId);
        intro.addProperty("userId", u.userId);
        JsonArray albums = new JsonArray();
        u.albums.forEach(albums::add);
        JsonObject o = new JsonObject();
        o.add("baseInfo", base);
        o.add("extraDetailInfo", extra);
        o.add("albumInfos", albums);
        o.add("extraIntroduceInfo", intro);
        o.addProperty("likeFlag", s.likes(viewer.userId, u.userId));
        o.addProperty("onlineStatus", onlineStatus(u));
        o.addProperty("recentlyActiveFlag", recentlyActive(u));
        o.addProperty("sayHi", s.saidHi(viewer.userId, u.userId));
        return o;
    }

    /** ContactsInfo: one row of the likes, visitors or matches lists. */
    private JsonObject contact(String id, boolean newFlag, long time, User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("newFlag", newFlag);
        o.addProperty("sayHi", s.saidHi(viewer.userId, u.userId));
        o.addProperty("recentlyActiveFlag", recentlyActive(u));
        o.addProperty("createdAt", new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date(time)));
        o.add("userInfo", objectUser(u, viewer));
        o.addProperty("onlineStatus", onlineStatus(u));
        return o;
    }

    /** PageDates of the page the body's "page" object asks for. */
    static JsonElement page(JsonArray all, JsonObject b) {
        JsonObject p = b.has("page") && b.get("page").isJsonObject() ? b.getAsJsonObject("page") : new JsonObject();
        int page = Math.max(1, firstInt(p, 1, "page", "pageNum", "current"));
        int size = Math.max(1, firstInt(p, 20, "size", "pageSize", "limit"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("currentPage", page);
        o.addProperty("pageSize", size);
        o.addProperty("total", all.size());
        o.addProperty("totalPage", Math.max(1, (all.size() + size - 1) / size));
        o.add("dataList", list);
        return o;
    }

    private static int firstInt(JsonObject o, int def, String... keys) {
        for (String k : keys) if (o.has(k) && o.get(k).isJsonPrimitive()) return o.get(k).getAsInt();
        return def;
    }

    // ---------------------------------------------------------------- small helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String need(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.isEmpty()) throw new ApiError(400, "Missing " + key);
        return v;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) for (String p : csv.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }

    static JsonPrimitive bool(boolean v) {
        return new JsonPrimitive(String.valueOf(v));
    }

    private static String enc(String v) {
        return v == null ? "" : URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Writes mail into the outbox. */
    interface Mailer {
        void write(String from, String to, String subject, String body);
    }
}
