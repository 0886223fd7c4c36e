package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game box API (http://games.example/h5game/...) and for the pages and files its data names on
 * games.example, h5.example, data.example and corp.example, plus the pingback host pb.pingback.example.
 * Answers are computed from data/games.json and from what clients sent before; all state is kept in memory.
 * Users are told apart by gouzaiId (or gouzai_id), else openid, else the device id appid.
 * For tests and people: GET pb.pingback.example/__stub/pingbacks lists the recorded pingback query strings,
 * GET games.example/__stub/sms the last SMS code issued per phone (each code is also printed to stdout),
 * GET games.example/__stub/feedback the feedback received, GET games.example/__stub/push the push tokens registered
 * and the message ids clicks acknowledged; POST games.example/__stub/specifiedPages with channel and pages (a JSON
 * array) sets the pages recommender/specifiedPage answers for that channel.
 */
public class GamesApi implements StubServer.Route {
    static final int OK = 10000;
    static final int BAD_REQUEST = 10001;
    static final int NOT_FOUND = 10002;
    static final int NO_GIFT_LEFT = 10003;
    static final int WRONG_CODE = 10004;

    private static final Object NO_ROUTE = new Object();
    private static final Set<String> KINDS = Set.of("classify", "collection", "style");
    private static final Pattern IMAGE_SIZE = Pattern.compile("(\\d+)x(\\d+)\\.png$");
    private static final String ORDER_BASE = "http://games.example/h5game/order/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject data;
    private final Map<String, JsonObject> games = new LinkedHashMap<>();
    private final Map<String, JsonObject> gifts = new LinkedHashMap<>();
    /** host + path of every URL the data names, with the name or title of the entry that names it. */
    private final Map<String, String> files = new HashMap<>();
    private final Map<String, byte[]> madeFiles = new HashMap<>();
    /** Users under each of their keys: "gz:" gouzaiId, "open:" openid, "tel:" phone, "app:" device id (guests). */
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Map<String, String>> pushTokens = new LinkedHashMap<>();
    private final List<String> pingbacks = new ArrayList<>();
    private int nextUid = 100001;
    private int nextOrder = 1;

    public GamesApi(File dir) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "games.json")), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        for (JsonElement game : data.getAsJsonArray("games")) {
            games.put(str(game, "id"), game.getAsJsonObject());
        }
        for (JsonElement gift : data.getAsJsonArray("gifts")) {
            gifts.put(str(gift, "giftId"), gift.getAsJsonObject());
        }
        collectFiles(data, "");
    }

    /** A failed call: answered with its code and message and no datas. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class User {
        final String uid;
        String appid = "";
        String openid = "";
        String gouzaiId;
        String loginType = "0";
        String userName;
        String headUrl = "";
        String tel = "";
        final List<String> store = new ArrayList<>();
        final List<String> history = new ArrayList<>();
        final List<String> reminders = new ArrayList<>();
        final Map<String, String> giftKeys = new LinkedHashMap<>();
        final Set<String> clearedGifts = new HashSet<>();
        final Set<String> apps = new HashSet<>();
        final Set<String> clickedPushes = new HashSet<>();

        User(String uid) {
            this.uid = uid;
            this.gouzaiId = uid;
            this.userName = "玩家" + uid;
        }
    }

    @Override
    public synchronized void handle(StubServer.Request r) throws IOException {
        if (r.host.equals("pb.pingback.example")) {
            pingback(r);
        } else if (r.path.equals("/__stub/sms")) {
            r.sendJson(gson.toJson(smsCodes));
        } else if (r.path.equals("/__stub/feedback")) {
            r.sendJson(gson.toJson(feedback));
        } else if (r.path.equals("/__stub/push")) {
            r.sendJson(pushState());
        } else if (r.path.equals("/__stub/specifiedPages") && r.method.equals("POST")) {
            data.getAsJsonObject("specifiedPages").add(r.param("channel", ""), new JsonParser().parse(r.param("pages", "[]")));
            r.sendJson("{}");
        } else if (!page(r) && !file(r)) {
            if (!r.path.startsWith("/h5game/") || !api(r)) {
                r.send(404, "text/plain; charset=utf-8", ("not found: " + r.host + r.path).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---- API -----------------------------------------------------------------------------------------------

    private boolean api(StubServer.Request r) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            Object datas = route(r, r.path.substring("/h5game/".length()));
            if (datas == NO_ROUTE) {
                return false;
            }
            reply.addProperty("code", OK);
            reply.addProperty("message", "success");
            reply.add("datas", gson.toJsonTree(datas));
        } catch (ApiError e) {
            reply.addProperty("code", e.code);
            reply.addProperty("message", e.getMessage());
        }
        r.sendJson(gson.toJson(reply));
        return true;
    }

    private Object route(StubServer.Request r, String path) {
        switch (path) {
            case "user/getUserId": return user(r).uid;
            case "user/uploadUserInfo": return uploadUserInfo(r);
            case "user/create": return account(guest(r));
            case "user/unbind": return account(guest(r));
            case "user/bind": return bind(r);
            case "user/sendCode": return sendCode(r);
            case "user/tellogin": return telLogin(r);
            case "user/telbind": return telBind(r);
            case "user/telunbind": return telUnbind(r);
            case "user/store/isexist": return user(r).store.containsAll(ids(r));
            case "user/activity/playList": return page(r, view(user(r).history, user(r)), "count", "datas");
            case "user/gift/get": return claimGift(r);
            case "user/gift/my": return myGifts(user(r));
            case "user/gift/list": return giftCenter(r);
            case "user/gift/clear": return clearGifts(user(r));
            case "user/gift/game": return gameGiftOf(r);
            case "user/gift/rest": return giftRest(r);
            case "search/hot": return limit(byHotness(view(games.keySet(), user(r))), intParam(r, "count", 4));
            case "search/hotKey": return hotWords(r);
            case "search/key": return searchByKey(r);
            case "search/type": return searchByType(r);
            case "game/detail": return game(required(r, "id"), user(r));
            case "game/type": return gameTypes(r);
            case "game/type/rec": return recommend(r);
            case "game/singleDetail": return singleDetail(r);
            case "game/firstUser/rec": return recommendations(r.param("gid", ""), 4);
            case "index/mixlist": return homeFeed(user(r));
            case "activity/list": return activities(r);
            case "recommender/slide": return limit(list(data.getAsJsonArray("slides")), intParam(r, "count", 5));
            case "recommender/specifiedPage": return specifiedPages(r);
            case "topic/list": return topics(r);
            case "ad/get": return ads(r.param("pos", ""));
            case "share/get": return share(required(r, "gameId"));
            case "config/mobilegame/show": return data.get("mobileGameShow").getAsInt();
            case "assist/appNewVersion": return data.getAsJsonObject("appVersion");
            case "assist/userAppDetail": return remember(user(r).apps, required(r, "appDetail"));
            case "order/createOrder": return createOrder(r);
            case "feedback": return feedback(r);
            case "pushAccess/add": return registerPush(r);
            case "push/click": return remember(user(r).clickedPushes, required(r, "msgId"));
            case "push/condition": return pushCondition(r);
            default: break;
        }
        String[] s = path.split("/");
        if (s.length == 3 && s[0].equals("user")) {
            return userList(r, s[1], s[2]);
        }
        if (s.length == 3 && s[0].equals("kaifu") && s[1].equals("list")) {
            return kaifu(s[2]);
        }
        if (s.length == 3 && s[1].equals("detail")) {
            return s[0].equals("topic") ? topicDetail(r, s[2]) : categoryDetail(r, s[0], s[2]);
        }
        if (s.length == 2 && s[1].equals("list") && KINDS.contains(s[0])) {
            return categories(r, s[0]);
        }
        return NO_ROUTE;
    }

    // ---- users, phone binding ----------------------------------------------------------------------------------

    private User user(StubServer.Request r) {
        String gouzaiId = r.param("gouzaiId", r.param("gouzai_id", ""));
        String openid = r.param("openid", "");
        if (gouzaiId.isEmpty() && openid.isEmpty()) {
            return guest(r);
        }
        User user = users.get(gouzaiId.isEmpty() ? "open:" + openid : "gz:" + gouzaiId);
        if (user == null) {
            user = newUser(r);
            user.gouzaiId = gouzaiId.isEmpty() ? user.uid : gouzaiId;
            user.openid = openid;
            user.loginType = r.param("loginType", "0");
            link(user);
        }
        return user;
    }

    /** The device's own user, who has not logged in. */
    private User guest(StubServer.Request r) {
        String key = "app:" + r.param("appid", "");
        User user = users.get(key);
        if (user == null) {
            user = newUser(r);
            users.put(key, user);
            link(user);
        }
        return user;
    }

    private User newUser(StubServer.Request r) {
        User user = new User(String.valueOf(nextUid++));
        user.appid = r.param("appid", "");
        return user;
    }

    private void link(User user) {
        users.put("gz:" + user.gouzaiId, user);
        if (!user.openid.isEmpty()) {
            users.put("open:" + user.openid, user);
        }
        if (!user.tel.isEmpty()) {
            users.put("tel:" + user.tel, user);
        }
    }

    private JsonObject account(User user) {
        return obj("openid", user.openid, "gouzaiId", user.gouzaiId, "loginType", user.loginType, "userName", user.userName,
                "appid", user.appid, "headUrl", user.headUrl, "tel", user.tel);
    }

    private Object uploadUserInfo(StubServer.Request r) {
        User user = user(r);
        user.userName = r.param("nick", user.userName);
        user.headUrl = r.param("avator", user.headUrl);
        return user.uid;
    }

    private Object bind(StubServer.Request r) {
        User user = user(r);
        user.openid = r.param("openid", user.openid);
        user.loginType = r.param("loginType", user.loginType);
        link(user);
        return account(user);
    }

    private Object sendCode(StubServer.Request r) {
        String tel = phone(r);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(tel, code);
        System.out.println("[sms] code for " + tel + " (" + r.param("type", "") + "): " + code);
        return "验证码已发送";
    }

    private void checkCode(String tel, StubServer.Request r) {
        if (!required(r, "code").equals(smsCodes.get(tel))) {
            throw new ApiError(WRONG_CODE, "验证码错误");
        }
        smsCodes.remove(tel);
    }

    private Object telLogin(StubServer.Request r) {
        String tel = phone(r);
        checkCode(tel, r);
        User user = users.get("tel:" + tel);
        if (user == null) {
            user = newUser(r);
            user.tel = tel;
            user.openid = "tel_" + tel;
            user.userName = tel.substring(0, 3) + "****" + tel.substring(7);
            link(user);
        }
        user.loginType = "4";
        return account(user);
    }

    private Object telBind(StubServer.Request r) {
        String tel = phone(r);
        checkCode(tel, r);
        User user = user(r);
        User holder = users.get("tel:" + tel);
        if (holder != null && holder != user) {
            throw new ApiError(BAD_REQUEST, "该手机号已绑定其他账号");
        }
        users.remove("tel:" + user.tel);
        user.tel = tel;
        link(user);
        return account(user);
    }

    private Object telUnbind(StubServer.Request r) {
        String tel = phone(r);
        User user = user(r);
        if (!tel.equals(user.tel)) {
            throw new ApiError(BAD_REQUEST, "该手机号未绑定当前账号");
        }
        users.remove("tel:" + tel);
        user.tel = "";
        return account(user);
    }

    private static String phone(StubServer.Request r) {
        String tel = required(r, "tel");
        if (!tel.matches("1\\d{10}")) {
            throw new ApiError(BAD_REQUEST, "手机号不合法");
        }
        return tel;
    }

    // ---- games, search, per-user lists ---------------------------------------------------------------------------

    /** The game as this user sees it: collected, played, reminder set. */
    private JsonObject game(String id, User user) {
        JsonObject game = source(id).deepCopy();
        game.remove("hot");
        game.addProperty("typeKey", typeName(str(game, "type")));
        game.addProperty("collect", user.store.contains(id));
        game.addProperty("playFlag", user.history.contains(id) ? "1" : "0");
        if (game.has("activityList")) {
            game.addProperty("activityOn", user.reminders.contains(id) ? "1" : "0");
        }
        return game;
    }

    private JsonObject source(String id) {
        JsonObject game = games.get(id);
        if (game == null) {
            throw new ApiError(NOT_FOUND, "游戏不存在: " + id);
        }
        return game;
    }

    private List<JsonObject> view(Collection<String> ids, User user) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            if (games.containsKey(id)) {
                list.add(game(id, user));
            }
        }
        return list;
    }

    private List<JsonObject> view(Predicate<JsonObject> filter, User user) {
        List<String> ids = new ArrayList<>();
        games.forEach((id, game) -> {
            if (filter.test(game)) {
                ids.add(id);
            }
        });
        return view(ids, user);
    }

    /** The game ids of the "ids" parameter; a token that is no id may name a game or its package. */
    private List<String> ids(StubServer.Request r) {
        List<String> ids = new ArrayList<>();
        for (String token : required(r, "ids").split(",")) {
            String id = gameId(token.trim());
            if (id != null) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            throw new ApiError(NOT_FOUND, "没有这些游戏: " + r.param("ids"));
        }
        return ids;
    }

    /** The id of the game that the token names: its id, name or package; null for none. */
    private String gameId(String token) {
        for (JsonObject game : games.values()) {
            if (token.equals(str(game, "id")) || token.equals(str(game, "name")) || token.equals(str(game, "pkgDetail"))) {
                return str(game, "id");
            }
        }
        return null;
    }

    private Object userList(StubServer.Request r, String type, String op) {
        User user = user(r);
        if (type.equals("activity") && op.equals("list")) {
            return page(r, activityGames(user), "count", "datas");
        }
        List<String> list;
        switch (type) {
            case "store": list = user.store; break;
            case "history": list = user.history; break;
            case "activity": list = user.reminders; break;
            default: throw new ApiError(NOT_FOUND, "未知类型: " + type);
        }
        switch (op) {
            case "add":
                for (String id : ids(r)) {
                    list.remove(id);
                    list.add(0, id);
                }
                return true;
            case "remove":
                list.removeAll(ids(r));
                return true;
            case "list":
                return page(r, view(list, user), "count", "datas");
            default:
                throw new ApiError(NOT_FOUND, "未知操作: " + op);
        }
    }

    /** Games with recurring events, those the user played first. */
    private List<JsonObject> activityGames(User user) {
        List<JsonObject> list = view(game -> game.has("activityList"), user);
        list.sort(Comparator.comparing(game -> !"1".equals(str(game, "playFlag"))));
        return list;
    }

    private Object searchByKey(StubServer.Request r) {
        String key = required(r, "key").toLowerCase();
        return page(r, view(game -> str(game, "name").toLowerCase().contains(key)
                || str(game, "shortDescription").toLowerCase().contains(key)
                || typeName(str(game, "type")).equals(key), user(r)), "count", "datas");
    }

    private Object searchByType(StubServer.Request r) {
        String key = r.param("key", "all");
        String classify = r.param("classify", "0");
        boolean removeHot = "1".equals(r.param("removerHot"));
        return page(r, view(game -> (key.equals("all") || key.equals(str(game, "type")))
                && (classify.equals("0") || classify.equals(str(game, "classify")))
                && !(removeHot && game.has("hot") && game.get("hot").getAsBoolean()), user(r)), "count", "datas");
    }

    private String typeName(String typeKey) {
        for (JsonElement item : data.getAsJsonArray("classify")) {
            if (typeKey.equals(str(item, "typeKey"))) {
                return str(item, "name");
            }
        }
        return typeKey;
    }

    private Object hotWords(StubServer.Request r) {
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement word : data.getAsJsonArray("hotWords")) {
            words.add(obj("keyName", word.getAsString()));
        }
        return limit(words, intParam(r, "count", words.size()));
    }

    private static List<JsonObject> byHotness(List<JsonObject> list) {
        list.sort(Comparator.comparingLong(game -> -hotNum(game)));
        return list;
    }

    private static long hotNum(JsonObject game) {
        return str(game, "hotNum").isEmpty() ? 0 : Long.parseLong(str(game, "hotNum"));
    }

    private Object gameTypes(StubServer.Request r) {
        JsonObject groups = data.getAsJsonObject("gameTypes");
        List<String> asked = List.of(r.param("ids", "").split(","));
        boolean any = groups.keySet().stream().anyMatch(asked::contains);
        JsonObject all = new JsonObject();
        for (String group : groups.keySet()) {
            if (!any || asked.contains(group)) {
                all.add(group, categoriesOf(group));
            }
        }
        return all;
    }

    /** The game type tabs of a group, each with the number of its games. */
    private JsonArray categoriesOf(String group) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonObject("gameTypes").getAsJsonArray(group)) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            String typeKey = str(category, "typeKey");
            String classify = str(category, "classify");
            category.addProperty("gameCount", games.values().stream().filter(game -> classify.equals(str(game, "classify"))
                    && (typeKey.equals("all") || typeKey.equals(str(game, "type")))).count());
            list.add(category);
        }
        return list;
    }

    /** "Guess you like": the hottest games the user has not played yet. */
    private Object recommend(StubServer.Request r) {
        User user = user(r);
        List<JsonObject> fresh = byHotness(view(game -> !user.history.contains(str(game, "id")), user));
        JsonObject recGames = obj("count", fresh.size(), "datas", limit(fresh, intParam(r, "psize", 20)));
        return obj("recType", categoriesOf("index"), "recGames", recGames);
    }

    private Object singleDetail(StubServer.Request r) {
        String asked = r.param("gid", r.param("single_game_id", ""));
        String found = gameId(asked);
        String gid = found == null ? asked : found;
        JsonObject game = game(gid, user(r));
        int collection = 0;
        for (JsonElement item : data.getAsJsonArray("collection")) {
            if (collection == 0 && strings(item.getAsJsonObject().getAsJsonArray("games")).contains(gid)) {
                collection = item.getAsJsonObject().get("id").getAsInt();
            }
        }
        return obj("moreLinkRelationType", 3, "moreLinkRelationId", collection,
                "bottomShowType", source(gid).get("bottomShowType").getAsInt(), "h5game", game, "recList", recommendations(gid, 3));
    }

    /** The hottest H5 games other than gid, as the first-play guide shows them. */
    private List<JsonObject> recommendations(String gid, int count) {
        List<JsonObject> list = new ArrayList<>();
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonObject game : games.values()) {
            if (!str(game, "id").equals(gid) && game.has("gameUrl")) {
                candidates.add(game);
            }
        }
        for (JsonObject game : limit(byHotness(candidates), count)) {
            String id = str(game, "id");
            list.add(obj("id", id, "targetGameid", id, "name", str(game, "name"), "iconImg", str(game, "iconImg"),
                    "coverImg", str(game, "iconImg"), "iconType", 3, "iconDetail", id, "btnType", 3, "btnDetail", id,
                    "coverType", 3, "coverDetail", id, "system", "android", "sortWeight", count - list.size(), "status", 1));
        }
        return list;
    }

    // ---- home, activities, categories, topics, ads, open servers --------------------------------------------------

    private Object homeFeed(User user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("home")) {
            JsonObject row = element.getAsJsonObject();
            if (row.has("bigPic")) {
                rows.add(obj("type", 1, "obj", bigPic(find(data.getAsJsonArray("bigPics"), row.get("bigPic").getAsInt()))));
            } else {
                JsonObject list = row.getAsJsonObject("list").deepCopy();
                List<String> ids = members(str(list, "type"), list.get("subType").getAsInt());
                ids.removeIf(id -> !games.get(id).has("gameUrl"));
                list.add("h5games", gson.toJsonTree(limit(view(ids, user), 6)));
                rows.add(obj("type", 2, "obj", list));
            }
        }
        return rows;
    }

    /** A big picture with what its game adds: name, icon, play text and, for APK games, the package. */
    private JsonObject bigPic(JsonObject source) {
        JsonObject game = games.get(str(source, "gameId"));
        JsonObject pic = source.deepCopy();
        pic.remove("id");
        pic.remove("activity");
        pic.addProperty("gameName", str(game, "name"));
        pic.addProperty("icon", str(game, "iconImg"));
        pic.addProperty("iconTitle", str(game, "name"));
        pic.addProperty("playText", str(game, "playText"));
        if (!pic.has("imgDetail")) {
            pic.addProperty("imgDetail", str(game, "id"));
        }
        if (!pic.has("btnDetail")) {
            pic.addProperty("btnDetail", str(game, "id"));
        }
        if (game.has("pkgDetail")) {
            pic.add("pkgInfo", obj("pkgName", str(game, "pkgDetail"), "pkgSize", str(game, "gameSize")));
        }
        return pic;
    }

    private Object activities(StubServer.Request r) {
        String gameId = r.param("gameId", "null");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("bigPics")) {
            JsonObject pic = element.getAsJsonObject();
            if (pic.has("activity") && (gameId.equals("null") || gameId.equals(str(pic, "gameId")))) {
                rows.add(obj("type", 1, "obj", bigPic(pic)));
            }
        }
        return page(r, rows, "count", "indexItems");
    }

    /** The game ids of a classify (by its type key), collection or style (by their lists); id 0 means all games. */
    private List<String> members(String kind, int id) {
        if (!KINDS.contains(kind)) {
            throw new ApiError(NOT_FOUND, "未知分类: " + kind);
        }
        if (id == 0) {
            return new ArrayList<>(games.keySet());
        }
        JsonObject item = find(data.getAsJsonArray(kind), id);
        if (item.has("games")) {
            return strings(item.getAsJsonArray("games"));
        }
        List<String> ids = new ArrayList<>();
        games.forEach((gameId, game) -> {
            if (str(game, "type").equals(str(item, "typeKey"))) {
                ids.add(gameId);
            }
        });
        return ids;
    }

    private Object categories(StubServer.Request r, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(kind)) {
            JsonObject item = element.getAsJsonObject();
            int id = item.get("id").getAsInt();
            list.add(obj("id", id, "name", str(item, "name"), "thumb", str(item, "thumb"), "brief", str(item, "brief"),
                    "size", members(kind, id).size()));
        }
        return limit(list, intParam(r, "size", list.size()));
    }

    private Object categoryDetail(StubServer.Request r, String kind, String id) {
        return page(r, view(members(kind, number(id)), user(r)), "total", "h5gameVOList");
    }

    private Object topics(StubServer.Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("topics")) {
            JsonObject topic = element.getAsJsonObject().deepCopy();
            topic.remove("games");
            list.add(topic);
        }
        return limit(list, intParam(r, "size", list.size()));
    }

    /** A topic with its games, listed under the same names as a category page. */
    private Object topicDetail(StubServer.Request r, String id) {
        JsonObject topic = find(data.getAsJsonArray("topics"), number(id)).deepCopy();
        List<String> ids = topic.has("games") ? strings(topic.getAsJsonArray("games")) : List.of(str(topic, "gameId"));
        topic.remove("games");
        List<JsonObject> list = view(ids, user(r));
        topic.addProperty("total", list.size());
        topic.add("h5gameVOList", gson.toJsonTree(list));
        return topic;
    }

    private Object ads(String position) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray ads = data.getAsJsonObject("ads").getAsJsonArray(position);
        if (ads != null) {
            list = list(ads);
            list.sort(Comparator.comparingInt(ad -> ad.get("index").getAsInt()));
        }
        return list;
    }

    /** Open-server entries of "today" or "tomorrow" with their opening time and whether it has passed. */
    private Object kaifu(String day) {
        JsonArray entries = data.getAsJsonObject("kaifu").getAsJsonArray(day);
        if (entries == null) {
            throw new ApiError(NOT_FOUND, "未知日期: " + day);
        }
        LocalDate date = LocalDate.now().plusDays(day.equals("tomorrow") ? 1 : 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : entries) {
            JsonObject game = games.get(str(element, "gameId"));
            long openTime = date.atTime(LocalTime.parse(str(element, "time"))).atZone(ZoneId.systemDefault())
                    .toInstant().toEpochMilli();
            list.add(obj("openTime", openTime, "gameId", str(game, "id"), "gameName", str(game, "name"),
                    "iconImg", str(game, "iconImg"), "playText", str(game, "playText"),
                    "serverName", str(element, "serverName"), "serverNum", str(element, "serverNum"),
                    "opened", openTime <= System.currentTimeMillis() ? "1" : "0"));
        }
        return list;
    }

    private Object specifiedPages(StubServer.Request r) {
        JsonArray pages = data.getAsJsonObject("specifiedPages").getAsJsonArray(r.param("app_channel", ""));
        return pages == null ? new JsonArray() : pages;
    }

    private Object share(String gameId) {
        JsonObject game = source(gameId);
        return obj("id", gameId, "title", str(game, "name"), "content", str(game, "shortDescription"),
                "icon", str(game, "iconImg"), "url", "http://games.example/h5game/wap/app/index.html#/introduce?gid=" + gameId);
    }

    // ---- gifts ----------------------------------------------------------------------------------------------------

    private JsonObject gift(JsonObject source, User user) {
        JsonObject gift = source.deepCopy();
        String key = user.giftKeys.get(str(source, "giftId"));
        gift.addProperty("hasGift", key == null ? 0 : 1);
        if (key != null) {
            gift.addProperty("giftKey", key);
        }
        gift.addProperty("gameUrl", str(games.get(str(source, "gameId")), "gameUrl"));
        return gift;
    }

    private JsonObject gameGift(String gameId, List<JsonObject> giftList, User user) {
        JsonObject game = game(gameId, user);
        int score = (int) Math.min(10, 6 + hotNum(game) / 30000);
        return obj("id", gameId, "name", str(game, "name"), "iconImg", str(game, "iconImg"), "score", score,
                "gameUrl", str(game, "gameUrl"), "playFlag", str(game, "playFlag"), "giftList", giftList);
    }

    /** Every game with gifts, each with all its gifts; games the user played first. */
    private List<JsonObject> gameGifts(User user) {
        Map<String, List<JsonObject>> byGame = new LinkedHashMap<>();
        for (JsonObject gift : gifts.values()) {
            byGame.computeIfAbsent(str(gift, "gameId"), id -> new ArrayList<>()).add(gift(gift, user));
        }
        List<JsonObject> list = new ArrayList<>();
        byGame.forEach((gameId, giftList) -> list.add(gameGift(gameId, giftList, user)));
        list.sort(Comparator.comparing(game -> !"1".equals(str(game, "playFlag"))));
        return list;
    }

    private Object giftCenter(StubServer.Request r) {
        return page(r, gameGifts(user(r)), "count", "datas");
    }

    /** Hands out a key and lowers the stock; a second claim gets the same key back. */
    private Object claimGift(StubServer.Request r) {
        User user = user(r);
        JsonObject gift = gifts.get(required(r, "giftId"));
        if (gift == null) {
            throw new ApiError(NOT_FOUND, "礼包不存在");
        }
        String giftId = str(gift, "giftId");
        if (!user.giftKeys.containsKey(giftId)) {
            int allotted = gift.get("allotCount").getAsInt();
            if (allotted >= gift.get("giftCount").getAsInt()) {
                throw new ApiError(NO_GIFT_LEFT, "礼包已领完");
            }
            gift.addProperty("allotCount", allotted + 1);
            user.giftKeys.put(giftId, "GZ-" + giftId.toUpperCase() + "-" + randomKey());
        }
        user.clearedGifts.remove(giftId);
        return gift(gift, user);
    }

    private String randomKey() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            key.append(letters.charAt(random.nextInt(letters.length())));
        }
        return key.toString();
    }

    /** The user's claimed gifts, grouped by game, without those the user cleared. */
    private Object myGifts(User user) {
        Map<String, List<JsonObject>> byGame = new LinkedHashMap<>();
        for (String giftId : user.giftKeys.keySet()) {
            if (!user.clearedGifts.contains(giftId)) {
                JsonObject gift = gifts.get(giftId);
                byGame.computeIfAbsent(str(gift, "gameId"), id -> new ArrayList<>()).add(gift(gift, user));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        byGame.forEach((gameId, giftList) -> list.add(gameGift(gameId, giftList, user)));
        return list;
    }

    private static boolean clearGifts(User user) {
        user.clearedGifts.addAll(user.giftKeys.keySet());
        return true;
    }

    /** The game named by "id" (a game id, or the id of one of its gifts) with its gifts. */
    private Object gameGiftOf(StubServer.Request r) {
        String id = required(r, "id");
        String gameId = gifts.containsKey(id) ? str(gifts.get(id), "gameId") : id;
        for (JsonObject game : gameGifts(user(r))) {
            if (str(game, "id").equals(gameId)) {
                return game;
            }
        }
        throw new ApiError(NOT_FOUND, "该游戏没有礼包");
    }

    private Object giftRest(StubServer.Request r) {
        User user = user(r);
        String gameId = required(r, "id");
        int size = 0;
        int rest = 0;
        for (JsonObject gift : gifts.values()) {
            if (str(gift, "gameId").equals(gameId)) {
                size++;
                if (!user.giftKeys.containsKey(str(gift, "giftId"))
                        && gift.get("allotCount").getAsInt() < gift.get("giftCount").getAsInt()) {
                    rest++;
                }
            }
        }
        return obj("gameId", gameId, "gameGiftSize", size, "userRestGiftSize", rest);
    }

    // ---- orders, feedback, push ------------------------------------------------------------------------------------

    /**
     * Keeps the order and signs the request the pay SDK will send with it (sorted key=value pairs joined by '&',
     * the pay key appended, SHA-1 or for signType 0 MD5), so the pay stand-in can check it with the same key.
     */
    private Object createOrder(StubServer.Request r) {
        JsonObject pay = data.getAsJsonObject("pay");
        String orderTime = required(r, "orderTime");
        String orderId = "GB" + orderTime + String.format("%04d", nextOrder++);
        String signType = r.param("signType", "1");
        Map<String, String> request = new TreeMap<>();
        request.put("version", r.param("payVersion", "v1.0"));
        request.put("pageUrl", ORDER_BASE + "result?orderId=" + orderId);
        request.put("bgUrl", ORDER_BASE + "notify");
        request.put("orderId", orderId);
        request.put("orderAmount", required(r, "orderAmount"));
        request.put("orderTime", orderTime);
        request.put("productName", required(r, "productName"));
        request.put("channelCode", "ALIPAY".equals(required(r, "channelCode")) ? "ALIPAY" : "WECHAT");
        request.put("appId", str(pay, "appId"));
        request.put("signType", signType);
        request.put("accessPlatform", r.param("accessPlatform", "3"));
        StringBuilder text = new StringBuilder();
        request.forEach((key, value) -> text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(value));
        String sign = digest("0".equals(signType) ? "MD5" : "SHA-1", text + str(pay, "key"));

        JsonObject order = gson.toJsonTree(request).getAsJsonObject();
        order.addProperty("uid", user(r).uid);
        order.addProperty("productId", required(r, "productId"));
        order.addProperty("thirdOrderId", r.param("thirdOrderId", ""));
        order.addProperty("otherInfo", r.param("otherInfo", ""));
        order.addProperty("status", "created");
        orders.put(orderId, order);
        return obj("orderId", orderId, "appId", str(pay, "appId"), "sign", sign,
                "pageUrl", request.get("pageUrl"), "bgUrl", request.get("bgUrl"));
    }

    private Object feedback(StubServer.Request r) {
        required(r, "content");
        feedback.add(new LinkedHashMap<>(r.params));
        System.out.println("[feedback] " + r.params);
        return null;
    }

    private Object registerPush(StubServer.Request r) {
        Map<String, String> token = new LinkedHashMap<>();
        token.put("pushPlatform", r.param("pushPlatform", ""));
        token.put("accessToken", required(r, "accessToken"));
        token.put("packageName", r.param("packageName", ""));
        pushTokens.put(r.param("appid", ""), token);
        return true;
    }

    /** The push tokens registered, by device id, and every message id acknowledged by a click. */
    private String pushState() {
        Set<String> clicked = new TreeSet<>();
        users.values().forEach(user -> clicked.addAll(user.clickedPushes));
        return gson.toJson(obj("tokens", pushTokens, "clicked", clicked));
    }

    /** Whether a pushed message should still be shown: not if this user already opened it. */
    private Object pushCondition(StubServer.Request r) {
        boolean clicked = user(r).clickedPushes.contains(required(r, "messageId"));
        return obj("messageId", r.param("messageId"), "clicked", clicked, "show", clicked ? 0 : 1);
    }

    // ---- pages, files, pingbacks ----------------------------------------------------------------------------------

    /**
     * The game detail page (GameApiClient.buildH5GameUrl): its script reads the route (introduce or bonus) and the
     * query from location.hash, gets the game from this API with that query and hands the page's frame and the
     * game's fields to the app through local_obj.initPage; the bonus route lists the game's gifts, each claimed
     * through local_obj.fetchGifts.
     */
    private static final String DETAIL_PAGE = """
            <p id="game"></p><ul id="gifts"></ul>
            <script>
            var hash = location.hash, at = hash.indexOf('?');
            var route = hash.substring(2, at < 0 ? hash.length : at), query = at < 0 ? '' : hash.substring(at + 1);
            var gid = decodeURIComponent((query.match(/(?:^|&)gid=([^&]*)/) || ['', ''])[1]);
            function api(path, done) {
              var xhr = new XMLHttpRequest();
              xhr.onload = function () { var reply = JSON.parse(xhr.responseText); if (reply.datas) done(reply.datas); };
              xhr.open('GET', '/h5game/' + path + '&' + query);
              xhr.send();
            }
            api('game/detail?id=' + encodeURIComponent(gid), function (game) {
              document.getElementById('game').textContent = game.name + ': ' + game.description;
              local_obj.initPage(JSON.stringify({backShow: '1', shareShow: '1', bottomBarShow: '1', collectShow: '1',
                playOrDownloadShow: '1', id: game.id, isH5Game: game.gameUrl ? '1' : '0', played: game.playFlag,
                isStored: game.collect ? '1' : '0', name: game.name, pkgDetail: game.pkgDetail, gameSize: game.gameSize,
                downloadUrl: game.downloadUrl}));
              if (route === 'bonus') api('user/gift/game?id=' + encodeURIComponent(gid), function (gameGift) {
                gameGift.giftList.forEach(function (gift) {
                  var item = document.createElement('li');
                  item.textContent = gift.title + ' (' + (gift.giftCount - gift.allotCount) + ')';
                  item.onclick = function () { local_obj.fetchGifts(gid, gift.giftId, game.gameUrl); };
                  document.getElementById('gifts').appendChild(item);
                });
              });
            });
            </script>""";

    private boolean page(StubServer.Request r) throws IOException {
        String title;
        String body = "<p>Stand-in page.</p>";
        switch (r.host + r.path) {
            case "corp.example/private.html": title = "隐私政策"; break;
            case "data.example/static/eula.html": title = "用户许可协议"; break;
            case "data.example/static/game-eula.html": title = "游戏用户协议"; break;
            case "games.example/h5game/wap/app/index.html":
            case "h5.example/h5game/wap/app/index.html":
                title = "游戏盒子 H5 页面";
                body = DETAIL_PAGE;
                break;
            case "h5.example/h5game/wap2/box/detail":
                title = "游戏攻略: " + r.param("name", r.param("gid", ""));
                break;
            case "games.example/h5game/order/result":
                JsonObject order = orders.get(r.param("orderId", ""));
                title = "订单 " + r.param("orderId", "");
                body = "<p>" + (order == null ? "no such order" : StubFiles.escape(gson.toJson(order))) + "</p>";
                break;
            case "games.example/h5game/third/redirect":
                r.exchange.getResponseHeaders().set("Location", required(r, "url"));
                r.send(302, "text/plain", new byte[0]);
                return true;
            default:
                return false;
        }
        r.send(200, "text/html; charset=utf-8", StubFiles.html(title, body).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** Serves the files the data names: PNGs, APKs, H5 game zips and HTML pages, made on first request. */
    private boolean file(StubServer.Request r) throws IOException {
        String key = r.host + r.path;
        String label = files.get(key);
        if (label == null) {
            return false;
        }
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String type;
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        } else if (name.endsWith(".zip")) {
            type = "application/zip";
        } else if (name.endsWith(".html")) {
            type = "text/html; charset=utf-8";
        } else {
            return false;
        }
        byte[] body = madeFiles.get(key);
        if (body == null) {
            body = make(r, name, label);
            madeFiles.put(key, body);
        }
        if (name.endsWith(".apk")) {
            sendSlowly(r, type, body);
            return true;
        }
        r.send(200, type, body);
        return true;
    }

    /**
     * APKs come in small pieces over about a second, as a real one takes a while: long enough to pause
     * it. Like a real download server, it answers a "Range: bytes=from-[to]" request with that part (206).
     */
    private static void sendSlowly(StubServer.Request r, String type, byte[] body) throws IOException {
        int from = 0;
        int to = body.length - 1;
        int status = 200;
        String range = r.exchange.getRequestHeaders().getFirst("Range");
        Matcher part = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (part.matches() && Integer.parseInt(part.group(1)) < body.length) {
            from = Integer.parseInt(part.group(1));
            to = part.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(part.group(2)));
            status = 206;
            r.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        r.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        r.exchange.getResponseHeaders().set("Content-Type", type);
        r.exchange.sendResponseHeaders(status, to - from + 1);
        try (java.io.OutputStream out = r.exchange.getResponseBody()) {
            for (int i = from; i <= to; i += 16) {
                out.write(body, i, Math.min(16, to + 1 - i));
                out.flush();
                Thread.sleep(40);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private byte[] make(StubServer.Request r, String name, String label) throws IOException {
        String url = "http://" + r.host + r.path;
        label = label.isEmpty() ? name : label;
        if (name.endsWith(".png")) {
            Matcher size = IMAGE_SIZE.matcher(name);
            boolean sized = size.find();
            return StubFiles.png(name, sized ? Integer.parseInt(size.group(1)) : 128, sized ? Integer.parseInt(size.group(2)) : 128);
        }
        if (name.endsWith(".apk")) {
            String pkg = "com.evrovan.yhgamebox";
            for (JsonObject game : games.values()) {
                if (url.equals(str(game, "downloadUrl"))) {
                    pkg = str(game, "pkgDetail");
                }
            }
            return StubFiles.zip(Map.of("AndroidManifest.txt", "package=" + pkg + "\n",
                    "README.txt", "Stand-in APK of " + label + " (" + name + ").\n"));
        }
        if (name.endsWith(".zip")) {
            return StubFiles.zip(Map.of(name.substring(0, name.length() - ".zip".length()) + "/index.html",
                    StubFiles.html(label, "<p>Offline copy of this H5 game.</p>")));
        }
        return StubFiles.html(label, "<p>Stand-in page (" + StubFiles.escape(url) + ").</p>").getBytes(StandardCharsets.UTF_8);
    }

    /** Records every URL in the data under host + path, labelled with the nearest name or title. */
    private void collectFiles(JsonElement element, String label) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String field : new String[] {"imgTitle", "title", "name"}) {
                if (object.has(field) && object.get(field).isJsonPrimitive()) {
                    label = object.get(field).getAsString();
                }
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                collectFiles(entry.getValue(), label);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collectFiles(item, label);
            }
        } else if (element.isJsonPrimitive() && element.getAsString().matches("https?://.*")) {
            URI uri = URI.create(element.getAsString());
            files.put(uri.getHost() + uri.getPath(), label);
        }
    }

    private void pingback(StubServer.Request r) throws IOException {
        if (r.path.equals("/pv.gif")) {
            String query = r.exchange.getRequestURI().getRawQuery();
            pingbacks.add(query == null ? "" : query);
            r.send(200, "image/gif", StubFiles.GIF);
        } else if (r.path.equals("/__stub/pingbacks")) {
            r.sendJson(gson.toJson(pingbacks));
        } else {
            r.send(404, "text/plain", new byte[0]);
        }
    }

    // ---- small helpers ---------------------------------------------------------------------------------------------

    private JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    /** One page (pno from 1, psize) of the list, with the list's full size under countName. */
    private JsonObject page(StubServer.Request r, List<JsonObject> all, String countName, String listName) {
        int size = Math.max(1, intParam(r, "psize", 10));
        int from = Math.min(all.size(), Math.max(0, intParam(r, "pno", 1) - 1) * size);
        return obj(countName, all.size(), listName, all.subList(from, Math.min(all.size(), from + size)));
    }

    private static boolean remember(Set<String> set, String value) {
        set.add(value);
        return true;
    }

    private static <T> List<T> limit(List<T> list, int count) {
        return new ArrayList<>(list.subList(0, Math.max(0, Math.min(count, list.size()))));
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject().deepCopy());
        }
        return list;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsString());
        }
        return list;
    }

    private static JsonObject find(JsonArray array, int id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiError(NOT_FOUND, "不存在: " + id);
    }

    private static String str(JsonElement element, String field) {
        JsonElement value = element == null ? null : element.getAsJsonObject().get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String required(StubServer.Request r, String name) {
        String value = r.param(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "缺少参数 " + name);
        }
        return value;
    }

    private static int intParam(StubServer.Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_REQUEST, "不是编号: " + text);
        }
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
