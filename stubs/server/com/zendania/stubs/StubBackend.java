// Stand-in for the state and apis of the app's own backend (see StubServer), which cannot be had:
// every reply is worked out from the request and the in-memory state.
package com.zendania.stubs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendania.stubs.StubServer.Req;
import com.zendania.stubs.StubServer.Resp;

/**
 * The in-memory state and the apis of the backend stand-in (see {@link StubServer}): users,
 * sessions, PIN codes, passwords, friends and requests, blacklist, note names, close friends,
 * collections, uploaded files, grades, coupon cards, products, payment orders and feeds (with
 * their praise and replies). Every reply is
 * worked out from the request and that state; "status" 2000 is success, 1001 a plain failure,
 * 9001 a session another login replaced. Billing starts empty: no card, product or paid order
 * and grade "NONE" exist until a test's own call adds them (addCard, addProduct, setGrade,
 * markOrderPaid). Pushes the real server would send over SIP are queued per user (takePushes).
 */
public final class StubBackend {

    private static final Gson GSON = new Gson();
    private static final long PIN_LIFE = 10 * 60 * 1000L, DAY = 24 * 3600 * 1000L;
    private final SecureRandom mRandom = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Pin> pins = new HashMap<String, Pin>();
    /** Keys are "a|b": a's friend b (kept both ways), a's pending request to b, a bans b, ... */
    private final Set<String> friends = new HashSet<String>(), close = new HashSet<String>(),
            ignored = new HashSet<String>();
    private final Map<String, String> requests = new HashMap<String, String>(), notes = new HashMap<String, String>(),
            appUsers = new HashMap<String, String>();
    private final Map<String, Long> banned = new HashMap<String, Long>(), changed = new HashMap<String, Long>();
    private final Map<String, List<JsonObject>> collects = new HashMap<String, List<JsonObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, JsonObject> cards = new HashMap<String, JsonObject>(), orders = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> products = new ArrayList<JsonObject>();
    private final Map<String, List<String>> pushes = new HashMap<String, List<String>>();
    /** Feeds, newest last; each holds its replies ("replies") and the ids of users who praised it ("likes"). */
    private final List<JsonObject> feeds = new ArrayList<JsonObject>();
    private final Set<String> failing = new HashSet<String>();
    private long mSerial;
    private String mHost;

    static final class User {
        String userid, vicid, countrycode, tel, password, nickname = "", sex = "0", email, district, birthday,
                signature, avatar, avatarMiddle, avatarSmall, session, imei, sipPassword, network;
        String grade = "NONE";
        long gradeExpiry;
    }

    static final class Pin {
        String code;
        long time;
        int tries;
    }

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status) {
            super(null, null, false, false);
            this.status = status;
        }
    }

    synchronized Resp handle(Req r) throws UnsupportedEncodingException {
        mHost = r.host;
        String path = r.path;
        if (path.startsWith("/FileServer/files/")) {
            byte[] f = files.get(path.split("/")[3]);
            return f == null ? json(404, obj("status", 404)) : new Resp(200, "application/octet-stream", f);
        }
        String api = path.equals("/FileServer/upload") ? "upload"
                : path.startsWith("/QQHApiServer/api/") ? path.substring(18)
                : path.startsWith("/QQHApiServer/rest/") ? path.substring(13)
                : path.startsWith("/MOTT/rest/") ? path.substring(6)
                : path.startsWith("/OChatNetstat/api/") ? path.substring(18)
                : path.startsWith("/api/") ? path.substring(5) : null;
        JsonObject out;
        if (failing.contains(api)) {
            return json(503, obj("status", 503));
        }
        try {
            out = api == null ? null : call(api, r);
        } catch (Fail f) {
            out = obj("status", f.status);
        }
        return out == null ? json(404, obj("status", 404, "path", path)) : json(200, out);
    }

    private JsonObject call(String api, Req r) {
        User me;
        String cc = r.p("countrycode"), tel = r.p("tel");
        switch (api) {
            case "login": {
                String account = str(r.p("account"));
                for (User u : users.values()) {
                    if (u.password != null && u.password.equals(r.p("password")) && account.length() > 0
                            && (account.equals(u.vicid) || account.equals(u.tel) || account.equals(u.userid)
                            || account.equals(u.email) || account.equals(u.countrycode + u.tel))) {
                        return login(u, r.p("imei"));
                    }
                }
                throw new Fail(1001);
            }
            case "getPIN":
            case "getPINForChangingNumber": {
                if (str(tel).isEmpty() || !tel.matches("[0-9]{4,20}")) {
                    throw new Fail(30005);
                }
                User owner = byTel(cc, tel);
                if (api.equals("getPINForChangingNumber") && owner != null) {
                    throw new Fail(3009);
                }
                Pin p = new Pin();
                p.code = String.format("%06d", mRandom.nextInt(1000000));
                p.time = System.currentTimeMillis();
                pins.put(cc + "|" + tel, p);
                return ok();
            }
            case "verifyUserPIN":
            case "verifyPINForChangingNumber": {
                checkPin(cc, tel, r.p("verificode"));
                User u = byTel(cc, tel);
                if (u == null) {
                    u = newUser();
                    u.countrycode = cc;
                    u.tel = tel;
                    return obj("status", 2003, "userid", u.userid, "setpassword", 0);
                }
                return obj("status", u.imei == null || u.imei.equals(r.p("imei")) ? 2004 : 2005,
                        "userid", u.userid, "setpassword", u.password == null ? 0 : 1);
            }
            case "setPassword":
            case "setpassword": {
                User u = users.get(first(r.p("uid"), r.p("userid")));
                if (u == null || str(r.p("password")).isEmpty()) {
                    throw new Fail(1001);
                }
                if (r.p("type") == null) {
                    try {
                        checkPin(cc, tel, r.p("verificode"));
                    } catch (Fail f) {
                        throw new Fail(3012);
                    }
                    if (byTel(cc, tel) != u) {
                        throw new Fail(3012);
                    }
                }
                u.password = r.p("password");
                return ok();
            }
            case "rest/3.3/user/auth": {
                String key = r.p("appId") + "|" + r.p("appUserId");
                if (str(r.p("appId")).isEmpty() || str(r.p("appUserId")).isEmpty()) {
                    throw new Fail(1001);
                }
                if (!appUsers.containsKey(key)) {
                    appUsers.put(key, newUser().userid);
                }
                return obj("status", 2000, "userId", appUsers.get(key));
            }
            case "registerUserInfo": {
                User u = users.get(first(r.p("uid"), r.p("userid")));
                if (u == null || u.password == null) {
                    throw new Fail(1001);
                }
                update(u, r);
                JsonObject o = login(u, r.p("imei"));
                o.addProperty("status", 2000);
                return o;
            }
            case "lookupAppUser":
                return obj("status", 2000, "userId", first(appUsers.get(r.p("appid") + "|" + r.p("appuserid")), "null"));
            case "bindAppUser":
                me = me(r);
                appUsers.put(r.p("appid") + "|" + r.p("appuserid"), me.userid);
                return ok();
            case "verifyVicPW":
                me = me(r);
                return obj("status", me.vicid.equals(r.p("vicid")) && me.password.equals(r.p("password")) ? 2000 : 1001);
            case "alterPassword":
                me = me(r);
                if (!me.password.equals(r.p("oldpassword")) || str(r.p("newpassword")).isEmpty()) {
                    throw new Fail(1001);
                }
                me.password = r.p("newpassword");
                return ok();
            case "checkMobilephoneIsBinded": {
                me = me(r);
                if (!str(tel).matches("[0-9]{4,20}")) {
                    throw new Fail(30005);
                }
                User owner = byTel(cc, tel);
                return obj("status", owner == null ? 2000 : owner == me ? 3064 : 3063);
            }
            case "bindMobilephoneForUser":
                me = me(r);
                if (str(tel).isEmpty() && str(cc).isEmpty() && str(r.p("verificode")).isEmpty()) {
                    me.tel = null;
                    me.countrycode = null;
                } else {
                    checkPin(cc, tel, r.p("verificode"));
                    User owner = byTel(cc, tel);
                    if (owner != null) {
                        owner.tel = null;
                    }
                    me.countrycode = cc;
                    me.tel = tel;
                }
                touchFriendsOf(me);
                return ok();
            case "/rest/3.3/user/updateUserInfo":
            case "/rest/3.3/user/updateAvatar":
            case "notifyUpdateUserAvatar": {
                me = me(r);
                update(me, r);
                touchFriendsOf(me);
                JsonObject o = user(me);
                o.addProperty("status", 2000);
                return o;
            }
            case "updatePhoneInfo":
            case "updateToken":
            case "updateNotifyNetStatus":
                me(r);
                return ok();
            case "updateNetworkStandard":
                me = me(r);
                me.network = first(r.p("network"), r.p("flag"));
                for (User v : users.values()) {
                    if (friends.contains(k(v, me))) {
                        push(v, obj("method", "NetworkStatus", "ns", obj(me.userid, me.network)));
                    }
                }
                return ok();
            case "getUserGrade": {
                me = me(r);
                User u = users.get(first(r.p("userid"), me.userid));
                if (u == null) {
                    throw new Fail(1001);
                }
                boolean valid = u.gradeExpiry > System.currentTimeMillis();
                return obj("status", 2000, "data", obj("vipGrade", valid ? u.grade : "NONE",
                        "expirdTime", String.valueOf(valid ? u.gradeExpiry : 0), "appCode", "sc",
                        "restDomDuration", "0", "restIntDuration", "0", "userId", u.userid));
            }
            case "getStrangerByUserid": {
                me = me(r);
                User u = users.get(r.p("someoneid"));
                if (u == null) {
                    throw new Fail(1001);
                }
                JsonObject o = friend(me, u);
                o.addProperty("status", 2000);
                return o;
            }
            case "/rest/3.3/user/strangers": {
                me = me(r);
                JsonArray data = new JsonArray();
                for (String id : str(r.p("strangerIds")).split(",")) {
                    if (users.containsKey(id)) {
                        data.add(friend(me, users.get(id)));
                    }
                }
                return obj("status", 2000, "data", data);
            }
            case "getFriendList": {
                me = me(r);
                List<User> list = new ArrayList<User>();
                for (User u : users.values()) {
                    if (friends.contains(k(me, u)) || requests.containsKey(k(me, u))) {
                        list.add(u);
                    }
                }
                return friendList(me, list, 0, list.size());
            }
            case "getFrdUpdatedStatus": {
                me = me(r);
                long since = Long.parseLong(first(r.p("last_sn"), "0"));
                JsonArray ids = new JsonArray();
                for (Map.Entry<String, Long> e : changed.entrySet()) {
                    if (e.getKey().startsWith(me.userid + "|") && e.getValue() > since) {
                        ids.add(e.getKey().substring(me.userid.length() + 1));
                    }
                }
                return obj("status", 2000, "last_sn_str", String.valueOf(mSerial), "frd_ids", ids);
            }
            case "searchUserByKeyword":
            case "searchUserByMobilephone":
            case "getFrdbyAddrbook": {
                // A password retrieval (type 1) comes before any login: no session (a caller without
                // an account, so no relations), number or VIC id only.
                boolean retrieve = api.equals("searchUserByKeyword") && "1".equals(r.p("type"));
                me = retrieve ? new User() : me(r);
                String word = str(first(r.p("keyword"), first(r.p("mobilephone"), tel))).toLowerCase();
                String phones = "," + str(r.p("phonelist")) + ",";
                List<User> list = new ArrayList<User>();
                for (User u : users.values()) {
                    boolean hit = api.equals("getFrdbyAddrbook")
                            ? u.tel != null && (phones.contains("," + u.tel + "|") || phones.contains(u.countrycode + u.tel + "|"))
                            : word.length() > 0 && (word.equals(u.vicid) || word.equals(u.tel)
                            || word.equals(u.countrycode + u.tel) || !retrieve && u.nickname.toLowerCase().contains(word));
                    if (hit && u != me) {
                        list.add(u);
                    }
                }
                if (list.isEmpty()) {
                    throw new Fail(api.equals("getFrdbyAddrbook") ? 2002 : 1001);
                }
                return friendList(me, list, 0, list.size());
            }
            case "addFriend": {
                me = me(r);
                User u = users.get(r.p("frdid"));
                if (u == null || u == me) {
                    throw new Fail(1001);
                }
                if (requests.remove(k(u, me)) != null || friends.contains(k(me, u))) {
                    requests.remove(k(me, u));
                    friends.add(k(me, u));
                    friends.add(k(u, me));
                    push(u, obj("method", "frdInfoChange", "userid", me.userid));
                } else {
                    requests.put(k(me, u), str(r.p("message")));
                    push(u, obj("method", "addFrd", "userid", me.userid));
                }
                touch(me, u);
                touch(u, me);
                JsonObject o = friend(me, u);
                o.addProperty("status", 2000);
                return o;
            }
            case "deleteFriend": {
                me = me(r);
                User u = users.get(r.p("frdid"));
                if (u == null) {
                    throw new Fail(1001);
                }
                for (String key : new String[] {k(me, u), k(u, me)}) {
                    friends.remove(key);
                    requests.remove(key);
                    close.remove(key);
                }
                push(u, obj("method", "frdInfoChange", "userid", me.userid));
                touch(me, u);
                touch(u, me);
                JsonObject o = friend(me, u);
                o.addProperty("status", 2000);
                return o;
            }
            case "ignoreFriend":
                me = me(r);
                for (String id : str(r.p("frds")).split("[,;]")) {
                    ignored.add(me.userid + "|" + id);
                    requests.remove(id + "|" + me.userid);
                }
                return obj("status", 2000);
            case "addPrivateFriend": {
                me = me(r);
                User u = users.get(r.p("frdid"));
                if (u == null || !friends.contains(k(me, u))) {
                    throw new Fail(1001);
                }
                if ("1".equals(r.p("type"))) {
                    close.remove(k(me, u));
                } else {
                    close.add(k(me, u));
                }
                touch(me, u);
                return ok();
            }
            case "/rest/3.3/friend/ban":
            case "/rest/3.3/friend/permit":
            case "/rest/3.3/friend/entitle": {
                me = me(r);
                User u = users.get(r.p("frdId"));
                if (u == null) {
                    throw new Fail(1001);
                }
                if (api.endsWith("ban") || api.endsWith("permit")) {
                    if (api.endsWith("ban")) {
                        banned.put(k(me, u), System.currentTimeMillis());
                    } else {
                        banned.remove(k(me, u));
                    }
                    // u's side: first digit u bans me, second digit me bans u
                    push(u, obj("method", "blacklistStatus", "userId", u.userid, "frdId", me.userid, "banStatus",
                            (banned.containsKey(k(u, me)) ? "1" : "0") + (banned.containsKey(k(me, u)) ? "1" : "0"),
                            "opTime", String.valueOf(System.currentTimeMillis())));
                } else {
                    notes.put(k(me, u), r.p("noteName"));
                }
                touch(me, u);
                return ok();
            }
            case "/rest/3.3/friend/blacklist": {
                me = me(r);
                JsonArray data = new JsonArray();
                for (User u : users.values()) {
                    Long t = banned.get(k(me, u));
                    if (t != null) {
                        data.add(obj("frdId", u.userid, "nickName", u.nickname, "avatarSmall", u.avatarSmall,
                                "banStatus", "10", "opTime", String.valueOf(t)));
                    }
                }
                return obj("status", 2000, "data", data);
            }
            case "/rest/3.3/friend/cofriend/list": {
                me = me(r);
                JsonArray data = new JsonArray();
                for (User u : users.values()) {
                    if (friends.contains(k(me, u)) && friends.contains(r.p("frdId") + "|" + u.userid)) {
                        data.add(obj("userId", u.userid, "nickName", u.nickname, "avatarSmall", u.avatarSmall));
                    }
                }
                return obj("status", 2000, "data", data);
            }
            case "listCofriendOfUser": {
                me = me(r);
                List<User> list = new ArrayList<User>();
                for (User u : users.values()) {
                    if (u != me && !friends.contains(k(me, u)) && !ignored.contains(k(me, u)) && sharesFriend(me, u)) {
                        list.add(u);
                    }
                }
                int size = Integer.parseInt(first(r.p("size"), "10")), page = Integer.parseInt(first(r.p("pageNo"), "0"));
                return friendList(me, list, page * size, size);
            }
            case "getFriendsNetworkStatus": {
                me = me(r);
                JsonObject ns = new JsonObject();
                for (User u : users.values()) {
                    if (friends.contains(k(me, u))) {
                        ns.addProperty(u.userid, u.session == null ? "0" : first(u.network, "2"));
                    }
                }
                return obj("status", 2000, "ns", ns);
            }
            case "getHeadList":
                return obj("status", 2000, "total", 0, "items", obj("item", new JsonArray()));
            case "collects": {
                me = me(r);
                JsonArray ids = new JsonArray();
                JsonElement items = JsonParser.parseString(str(r.p("collects"))).getAsJsonObject().get("items");
                for (JsonElement e : items.getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    String id = "c" + (++mSerial);
                    item.addProperty("collectionId", id);
                    item.addProperty("userid", me.userid);
                    list(collects, me.userid).add(item);
                    ids.add(obj("localid", item.has("localid") ? item.get("localid").getAsString() : null, "collectid", id));
                }
                return obj("status", 2000, "items", ids);
            }
            case "getCollects": {
                me = me(r);
                long before = Long.parseLong(first(r.p("lastcollecttime"), "0"));
                String type = first(r.p("type"), "-1"), kind = first(r.p("collecttype"), "0");
                List<JsonObject> hits = new ArrayList<JsonObject>();
                for (JsonObject item : list(collects, me.userid)) {
                    long t = item.has("collecttime") ? item.get("collecttime").getAsLong() : 0;
                    if ((before == 0 || t < before) && kind.equals(item.has("collecttype") ? item.get("collecttype").getAsString() : "0")
                            && (type.equals("-1") || type.equals(item.has("msgtype") ? item.get("msgtype").getAsString() : "0"))) {
                        hits.add(item);
                    }
                }
                Collections.sort(hits, (a, b) -> Long.compare(time(b), time(a)));
                int num = Integer.parseInt(first(r.p("num"), "10"));
                return obj("status", 2000, "items", hits.subList(0, Math.min(num, hits.size())));
            }
            case "deleteCollect":
                me = me(r);
                for (String id : str(r.p("collectid")).split(";")) {
                    for (JsonObject item : new ArrayList<JsonObject>(list(collects, me.userid))) {
                        if (id.equals(item.get("collectionId").getAsString())) {
                            list(collects, me.userid).remove(item);
                        }
                    }
                }
                return ok();
            case "upload": {
                byte[] data = r.files.get("file0");
                if (data == null) {
                    throw new Fail(1001);
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                files.put(id, data);
                String base = "http://" + mHost + "/FileServer/files/" + id + "/";
                String name;
                try {
                    name = URLEncoder.encode(str(r.fileNames.get("file0")), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                JsonObject f = obj("url", base + name);
                if ("1".equals(r.p("middle")) || "1".equals(r.p("isMany"))) {
                    f.addProperty("middleUrl", base + "middle_" + name);
                }
                if ("1".equals(r.p("small")) || "1".equals(r.p("isMany"))) {
                    f.addProperty("smallUrl", base + "small_" + name);
                }
                JsonArray list = new JsonArray();
                list.add(f);
                return obj("status", 2000, "fileList", list);
            }
            case "queryCard": {
                me = me(r);
                JsonObject card = validCard(r.p("cardpwd"));
                JsonObject data = card.deepCopy();
                data.addProperty("expirdTime", extend(me, card));
                return obj("status", 2000, "data", data);
            }
            case "useCard": {
                me = me(r);
                JsonObject card = validCard(r.p("cardpwd"));
                card.addProperty("usedBy", me.userid);
                grant(me, card);
                return obj("status", 2000, "data", obj("expirdTime", me.gradeExpiry, "nowUserGrade", me.grade));
            }
            case "productList":
                me(r);
                return obj("status", 2000, "Total", String.valueOf(products.size()), "data", products);
            case "createOrder": {
                me = me(r);
                User payFor = users.get(first(r.p("payForUserId"), me.userid));
                JsonObject product = null;
                for (JsonObject p : products) {
                    if (p.get("prodId").getAsString().equals(r.p("prodId"))) {
                        product = p;
                    }
                }
                if (payFor == null || product == null) {
                    throw new Fail(1001);
                }
                String id = "o" + (++mSerial);
                orders.put(id, obj("orderId", id, "userid", me.userid, "payForUserId", payFor.userid,
                        "product", product, "paid", false));
                return obj("status", 2000, "orderId", id, "price", product.get("price"), "paid", false);
            }
            case "queryOrder": {
                me = me(r);
                JsonObject order = orders.get(first(r.p("orderId"), lastOrder(me.userid)));
                if (order == null) {
                    throw new Fail(1001);
                }
                boolean paid = order.get("paid").getAsBoolean();
                return obj("status", paid ? 2000 : 3021, "orderId", order.get("orderId"), "paid", paid);
            }
            case "getSomeoneFeeds": {
                me = me(r);
                JsonArray items = new JsonArray();
                for (int i = feeds.size() - 1; i >= 0 && items.size() < Integer.parseInt(first(r.p("count"), "10")); i--) {
                    if (feeds.get(i).get("userId").getAsString().equals(r.p("someoneid"))) {
                        JsonObject f = feeds.get(i).deepCopy();
                        JsonArray likes = (JsonArray) f.remove("likes"), replies = (JsonArray) f.remove("replies");
                        f.addProperty("isLike", likes.contains(GSON.toJsonTree(me.userid)) ? "1" : "0");
                        f.addProperty("likeCount", String.valueOf(likes.size()));
                        f.addProperty("commentCount", String.valueOf(replies.size()));
                        items.add(f);
                    }
                }
                return obj("status", 2000, "total", items.size(), "items", obj("item", items));
            }
            case "getFeedDetail":
                me(r);
                return obj("status", 2000, "items", obj("item", feed(r.p("feedid")).get("replies")));
            case "likeFeed":
            case "deleteLike": {
                me = me(r);
                JsonArray likes = feed(r.p("feedid")).getAsJsonArray("likes");
                likes.remove(GSON.toJsonTree(me.userid));
                if (api.equals("likeFeed")) {
                    likes.add(me.userid);
                    JsonObject f = feed(r.p("feedid"));
                    User owner = users.get(f.get("userId").getAsString());
                    if (owner != me) {
                        push(owner, obj("method", "likefeed", "feeid", r.p("feedid"), "friendid", me.userid, "friendname",
                                me.nickname, "avatarSmall", me.avatarSmall, "feedcontent", f.get("content").getAsString(),
                                "time", String.valueOf(System.currentTimeMillis() / 1000), "tinypicture", ""));
                    }
                }
                return ok();
            }
            case "commentFeed": {
                me = me(r);
                if (str(r.p("content")).isEmpty()) {
                    throw new Fail(1001);
                }
                String id = "r" + (++mSerial), time = String.valueOf(System.currentTimeMillis() / 1000);
                feed(r.p("feedid")).getAsJsonArray("replies").add(obj("feedreplyId", id, "replyUserId", me.userid,
                        "nickName", me.nickname, "avatarSmall", me.avatarSmall, "replyComment", r.p("content"),
                        "toUserId", r.p("touserid"), "toNickName", r.p("tonickname"), "replyTime", time));
                return obj("status", 2000, "feedreplyId", id, "replyTime", time);
            }
            default:
                return null;
        }
    }

    // ----- test-only calls (what SMS, the billing desk and SIP do for the real server) -----

    /** The PIN code last sent to countrycode+tel, or null. */
    public synchronized String pin(String countrycode, String tel) {
        Pin p = pins.get(countrycode + "|" + tel);
        return p == null ? null : p.code;
    }

    /** Lets the PIN code last sent to countrycode+tel run out, as time would. */
    public synchronized void expirePin(String countrycode, String tel) {
        pins.get(countrycode + "|" + tel).time -= PIN_LIFE + 1;
    }

    /** Makes an account with a password, as getPIN, verifyUserPIN and setPassword would; returns its userid. */
    public synchronized String register(String countrycode, String tel, String password, String nickname) {
        User u = newUser();
        u.countrycode = countrycode;
        u.tel = tel;
        u.password = password;
        u.nickname = nickname;
        return u.userid;
    }

    /** The session key of the user's current login, or null. */
    public synchronized String session(String userid) {
        return users.containsKey(userid) ? users.get(userid).session : null;
    }

    /** The SIP text messages queued for the user (envelopes {"mid","etype":"normal","body"}); clears the queue. */
    public synchronized List<String> takePushes(String userid) {
        List<String> l = new ArrayList<String>(list(pushes, userid));
        list(pushes, userid).clear();
        return l;
    }

    /** Registers an unused coupon card; periodUnit 1 = month, 2 = day. */
    public synchronized void addCard(String cardpwd, String userGrade, int periodUnit, int periodNums) {
        cards.put(cardpwd, obj("prodId", cards.size() + 1, "displayName", userGrade, "priceType", 0, "appCode", "sc",
                "userGrade", userGrade, "originalPrice", 0, "price", 0, "appleProductId", "", "periodUnit", periodUnit,
                "periodNums", periodNums));
    }

    public synchronized void addProduct(int prodId, String displayName, String userGrade, int price, int periodUnit,
            int periodNums) {
        products.add(obj("prodId", prodId, "displayName", displayName, "priceType", 0, "appCode", "sc", "userGrade",
                userGrade, "originalPrice", price, "price", price, "appleProductId", "", "periodUnit", periodUnit,
                "periodNums", periodNums));
    }

    public synchronized void setGrade(String userid, String grade, long expiryMillis) {
        users.get(userid).grade = grade;
        users.get(userid).gradeExpiry = expiryMillis;
    }

    /** The latest order the user placed (createOrder), or null. */
    public synchronized String lastOrder(String userid) {
        String id = null;
        for (JsonObject o : orders.values()) {
            if (o.get("userid").getAsString().equals(userid)) {
                id = o.get("orderId").getAsString();
            }
        }
        return id;
    }

    /** Marks an order paid and grants its product to the user it was bought for. */
    public synchronized void markOrderPaid(String orderId) {
        JsonObject o = orders.get(orderId);
        o.addProperty("paid", true);
        grant(users.get(o.get("payForUserId").getAsString()), o.getAsJsonObject("product"));
    }

    /** A feed the user posts (with no pictures); returns its feedId. */
    public synchronized String postFeed(String userid, String content) {
        User u = users.get(userid);
        String id = String.valueOf(++mSerial);
        feeds.add(obj("feedId", id, "userId", u.userid, "nickName", u.nickname, "avatarSmall", u.avatarSmall, "content",
                content, "timeline", String.valueOf(System.currentTimeMillis() / 1000), "transmit", "0", "type", "0",
                "tinypicture", "", "likes", new JsonArray(), "replies", new JsonArray()));
        return id;
    }

    /** While on, the api answers HTTP 503, as a server that is down would. */
    public synchronized void fail(String api, boolean on) {
        if (on) {
            failing.add(api);
        } else {
            failing.remove(api);
        }
    }

    public synchronized void reset() {
        for (Map<?, ?> m : new Map<?, ?>[] {users, pins, requests, notes, appUsers, banned, changed, collects, files,
                cards, orders, pushes}) {
            m.clear();
        }
        friends.clear();
        close.clear();
        ignored.clear();
        products.clear();
        feeds.clear();
        failing.clear();
    }

    // ----- helpers -----

    private User newUser() {
        User u = new User();
        do {
            u.userid = String.valueOf(100000 + mRandom.nextInt(900000));
        } while (users.containsKey(u.userid));
        u.vicid = "8" + u.userid;
        u.sipPassword = UUID.randomUUID().toString();
        users.put(u.userid, u);
        return u;
    }

    private JsonObject login(User u, String imei) {
        boolean sameDevice = u.imei == null || u.imei.equals(imei), kick = u.session != null && !sameDevice;
        u.session = UUID.randomUUID().toString();
        u.imei = imei;
        if (kick) {
            push(u, obj("method", "newDeviceLogin", "currentSessionKey", u.session));
        }
        JsonObject o = user(u);
        o.addProperty("status", sameDevice ? 2004 : 2005);
        o.addProperty("sessionKey", u.session);
        o.addProperty("password", u.sipPassword);
        String a = mHost;
        o.add("serverAddress", obj("confCallAddr", a, "netstatAddr", a, "clubWebAddr", a, "clubSipAddr", sipDomain(),
                "bbsWebAddr", a, "chatFsAddr", a, "clubFsAddr", a, "bbsFsAddr", a));
        return o;
    }

    private JsonObject user(User u) {
        return obj("userid", u.userid, "mobilephone", u.tel, "nickname", u.nickname, "sipDomain", sipDomain(),
                "sex", u.sex, "email", u.email, "district", u.district, "vicid", u.vicid, "birthdayStr", u.birthday,
                "signature", u.signature, "avatar", u.avatar, "avatarMiddle", u.avatarMiddle, "avatarSmall",
                u.avatarSmall, "setpassword", u.password == null ? 0 : 1);
    }

    /** u as the viewer me sees it. relationStatus: "11" friends, "01" me asked u, "02" u asked me, "00" none. */
    private JsonObject friend(User me, User u) {
        String rel = friends.contains(k(me, u)) ? "11" : requests.containsKey(k(me, u)) ? "01"
                : requests.containsKey(k(u, me)) ? "02" : "00";
        return obj("userid", u.userid, "nickname", u.nickname, "mobilephone", u.tel, "countrycode", u.countrycode,
                "district", u.district, "sex", Integer.parseInt(u.sex), "avatar", u.avatar, "avatarMiddle",
                u.avatarMiddle, "avatarSmall", u.avatarSmall, "sipDomain", sipDomain(), "noteName", notes.get(k(me, u)),
                "signature", u.signature, "vicId", u.vicid, "birthdayStr", u.birthday, "relationStatus", rel,
                "banStatus", banned.containsKey(k(me, u)) ? "10" : "00", "privatefriend", close.contains(k(me, u)) ? 1 : 0,
                "message", requests.get(k(u, me)));
    }

    private JsonObject friendList(User me, List<User> list, int from, int size) {
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            items.add(friend(me, list.get(i)));
        }
        return obj("status", 2000, "total", list.size(), "items", obj("item", items));
    }

    private void update(User u, Req r) {
        JsonObject avatar = r.json.has("avatar") && r.json.get("avatar").isJsonObject() ? r.json.getAsJsonObject("avatar") : null;
        u.nickname = first(first(r.p("nickName"), r.p("nickname")), u.nickname);
        u.sex = first(r.p("sex"), u.sex);
        u.district = first(r.p("district"), u.district);
        u.birthday = first(r.p("birthday"), u.birthday);
        u.signature = first(r.p("signature"), u.signature);
        u.avatar = avatar != null ? avatar.get("avatar").getAsString() : first(first(r.p("avatar"), r.p("big_avatar")), u.avatar);
        u.avatarMiddle = avatar != null ? avatar.get("avatarMiddle").getAsString() : first(r.p("avatarMiddle"), u.avatarMiddle);
        u.avatarSmall = avatar != null ? avatar.get("avatarSmall").getAsString() : first(r.p("avatarSmall"), u.avatarSmall);
    }

    /** The caller by uid (else userid) and a session key that must be its current one. */
    private User me(Req r) {
        User u = users.get(first(r.p("uid"), r.p("userid")));
        String s = r.p("sessionkey");
        if (u == null || str(s).isEmpty()) {
            throw new Fail(1001);
        }
        if (!s.equals(u.session)) {
            throw new Fail(9001);
        }
        return u;
    }

    /** 3012 no live code, 3013 too many tries, 3014 wrong code. */
    private void checkPin(String cc, String tel, String code) {
        Pin p = pins.get(cc + "|" + tel);
        if (p == null || System.currentTimeMillis() - p.time > PIN_LIFE) {
            throw new Fail(3012);
        }
        if (p.tries >= 3) {
            throw new Fail(3013);
        }
        if (!p.code.equals(code)) {
            p.tries++;
            throw new Fail(3014);
        }
    }

    private User byTel(String cc, String tel) {
        for (User u : users.values()) {
            if (tel != null && tel.equals(u.tel) && str(cc).equals(str(u.countrycode))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject validCard(String cardpwd) {
        JsonObject card = cards.get(str(cardpwd));
        if (card == null || card.has("usedBy")) {
            throw new Fail(1001);
        }
        return card;
    }

    /** The expiry the user would have after the card or product's period. */
    private long extend(User u, JsonObject product) {
        long base = Math.max(System.currentTimeMillis(), u.gradeExpiry);
        return base + product.get("periodNums").getAsInt() * (product.get("periodUnit").getAsInt() == 1 ? 30 * DAY : DAY);
    }

    private void grant(User u, JsonObject product) {
        u.gradeExpiry = extend(u, product);
        u.grade = product.get("userGrade").getAsString();
        push(u, obj("method", "recharge"));
    }

    private JsonObject feed(String feedId) {
        for (JsonObject f : feeds) {
            if (f.get("feedId").getAsString().equals(feedId)) {
                return f;
            }
        }
        throw new Fail(1001);
    }

    private boolean sharesFriend(User a, User b) {
        for (User u : users.values()) {
            if (friends.contains(k(a, u)) && friends.contains(k(b, u))) {
                return true;
            }
        }
        return false;
    }

    private void touch(User viewer, User u) {
        changed.put(k(viewer, u), ++mSerial);
    }

    private void touchFriendsOf(User u) {
        for (User v : users.values()) {
            if (friends.contains(k(v, u))) {
                touch(v, u);
                push(v, obj("method", "updateFriend", "userid", u.userid));
            }
        }
    }

    private void push(User to, JsonObject body) {
        list(pushes, to.userid).add(envelope(body));
    }

    private static String envelope(JsonObject body) {
        return obj("mid", String.valueOf(System.currentTimeMillis()), "etype", "normal", "body", body.toString()).toString();
    }

    private String sipDomain() {
        return mHost.replaceAll(":\\d+$", "");
    }

    private static long time(JsonObject item) {
        return item.has("collecttime") ? item.get("collecttime").getAsLong() : 0;
    }

    private static String k(User a, User b) {
        return a.userid + "|" + b.userid;
    }

    private static <T> List<T> list(Map<String, List<T>> m, String key) {
        if (!m.containsKey(key)) {
            m.put(key, new ArrayList<T>());
        }
        return m.get(key);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String first(String a, String b) {
        return a == null || a.isEmpty() ? b : a;
    }

    private static JsonObject ok() {
        return obj("status", 2000);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static Resp json(int code, JsonObject o) throws UnsupportedEncodingException {
        return new Resp(code, "application/json;charset=UTF-8", o.toString().getBytes("UTF-8"));
    }
}
