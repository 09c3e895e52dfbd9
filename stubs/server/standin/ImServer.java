/*
 * Stand-in for the IM server (https://im.example:9080 and wss://chat-server.example:9080/IM/im.im): the /IM/*.do
 * endpoints the app calls and the WebSocket /IM/im.im, both on one port, with the reply shapes the client parses.
 * State starts from standin/seed.json and then follows the requests: users,
 * friend categories, friendships, classes and members, wait-check requests, offline messages, pictures.
 * A heart with a fromid on a socket that never logged in resumes that user's session when no other socket is open.
 */
package standin;

import static standin.StandIns.map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImServer extends NanoWSD {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=UTF-8";
    static final String CLASS_GROUPID = "2G";

    static final class User {
        long id, companyid, lastActionTime, updatetimestamp;
        String name, pwd, selfnick = "", mail = "", address = "", sign = "", regDate, regTime, geolat, geolng;
        int age, sex, verify, flag, iconflg;
        byte[] face;
    }

    static final class Category {
        final String groupid, nick;

        Category(String groupid, String nick) {
            this.groupid = groupid;
            this.nick = nick;
        }
    }

    static final class Friend {
        final long friendid;
        String groupid, alias;

        Friend(long friendid, String groupid, String alias) {
            this.friendid = friendid;
            this.groupid = groupid;
            this.alias = alias;
        }
    }

    static final class Clazz {
        long id, updatetimestamp, lastmsgtime;
        String name = "", aliasNick = "", sign = "", largeclass = "", smallclass = "", regdate, regtime;
        int verify, level = 1;
        final Map<Long, int[]> members = new LinkedHashMap<>(); // userid -> {ismaster, isadmin}
        byte[] face;
    }

    /** A friend request or class-join request waiting for the target's answer. */
    static final class WaitCheck {
        String type, addmsg, fromgroup, togroup = "", alias, timestamp, opinion = "";
        long fromid, toid, fromuserid, touserid;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, List<Category>> categories = new HashMap<>();
    final Map<Long, Map<Long, Friend>> friends = new HashMap<>();
    final Map<Long, Clazz> classes = new LinkedHashMap<>();
    final List<WaitCheck> waitChecks = new ArrayList<>();
    final Map<Long, List<Map<String, Object>>> offline = new HashMap<>();
    final Map<Long, Set<Sock>> online = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    /** Feedback received through postopinion.do (content, type, userid, phone). */
    public final List<Map<String, String>> opinions = new ArrayList<>();
    JsonElement version;
    long nextUserId = 1;

    public ImServer(String host, int port) {
        super(host, port);
        loadSeed(StandIns.resource("standin/seed.json"));
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed(JsonObject seed) {
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(o.get("id").getAsLong(), s(o, "name"), StandIns.md5(s(o, "password")), s(o, "selfnick"),
                    (int) l(o, "sex"), s(o, "mail"));
            u.age = (int) l(o, "age");
            u.verify = (int) l(o, "verify");
            u.address = or(s(o, "address"), "");
            u.sign = or(s(o, "sign"), "");
            u.updatetimestamp = now;
            if (o.has("categories")) {
                categories.get(u.id).clear();
                for (JsonElement c : o.getAsJsonArray("categories")) {
                    categories.get(u.id).add(new Category(s(c.getAsJsonObject(), "groupid"), s(c.getAsJsonObject(), "nick")));
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("friends")) {
            JsonObject o = e.getAsJsonObject();
            makeFriends(l(o, "a"), s(o, "agroup"), "", l(o, "b"), s(o, "bgroup"), "", false);
        }
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            JsonObject o = e.getAsJsonObject();
            Clazz c = new Clazz();
            c.id = l(o, "id");
            c.name = s(o, "name");
            c.sign = or(s(o, "sign"), "");
            c.largeclass = or(s(o, "largeclass"), "");
            c.smallclass = or(s(o, "smallclass"), "");
            c.verify = (int) l(o, "verify");
            c.updatetimestamp = now;
            c.regdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
            c.regtime = new SimpleDateFormat("HH:mm:ss").format(new Date(now));
            c.members.put(l(o, "master"), new int[]{1, 1});
            for (JsonElement a : o.getAsJsonArray("admins")) {
                c.members.put(a.getAsLong(), new int[]{0, 1});
            }
            for (JsonElement m : o.getAsJsonArray("members")) {
                c.members.putIfAbsent(m.getAsLong(), new int[]{0, 0});
            }
            classes.put(c.id, c);
        }
        if (seed.has("notices")) {
            for (JsonElement e : seed.getAsJsonArray("notices")) {
                JsonObject o = e.getAsJsonObject();
                pushNotice(l(o, "to"), s(o, "title"), s(o, "content"), or(s(o, "url"), ""));
            }
        }
        version = seed.get("version");
    }

    private User newUser(long id, String name, String pwdMd5, String selfnick, int sex, String mail) {
        long now = System.currentTimeMillis();
        User u = new User();
        u.id = id;
        u.name = name;
        u.pwd = pwdMd5;
        u.selfnick = or(selfnick, name);
        u.sex = sex;
        u.mail = or(mail, "");
        u.regDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        u.regTime = new SimpleDateFormat("HH:mm:ss").format(new Date(now));
        u.lastActionTime = now;
        u.updatetimestamp = now;
        users.put(id, u);
        categories.put(id, new ArrayList<>(Collections.singletonList(new Category("1G", "我的好友"))));
        friends.put(id, new LinkedHashMap<>());
        nextUserId = Math.max(nextUserId, id + 1);
        return u;
    }

    /** Queues (or pushes, when online) a server notice of type popmsg to a user. */
    public synchronized void pushNotice(long userId, String title, String content, String url) {
        push(userId, map("type", "popmsg", "fromid", 0L, "title", title, "timestamp", ts(), "content", content,
                "msgtype", 0, "res", "phone", "url", url), true);
    }

    /** The id of a user account, or -1. */
    public synchronized long userId(String name) {
        User u = byName(name);
        return u == null ? -1 : u.id;
    }

    public synchronized boolean isOnline(long userId) {
        Set<Sock> set = online.get(userId);
        return set != null && !set.isEmpty();
    }

    // ------------------------------------------------------------------ JSON shapes

    Map<String, Object> status(boolean on) {
        return map("phone", on ? 1 : 0, "pc", 0);
    }

    Map<String, Object> userJson(User u) {
        return map("id", u.id, "name", u.name, "selfnick", u.selfnick, "age", u.age, "sex", u.sex, "verify", u.verify,
                "companyid", u.companyid, "lastActionTime", u.lastActionTime, "flag", u.flag, "iconflg", u.iconflg,
                "address", u.address, "passwd", "", "mail", u.mail, "regDate", u.regDate, "regTime", u.regTime,
                "sign", u.sign, "resstatus", status(isOnline(u.id)), "updatetimestamp", u.updatetimestamp);
    }

    Category category(long owner, String groupid) {
        for (Category c : categories.get(owner)) {
            if (c.groupid.equals(groupid)) {
                return c;
            }
        }
        return null;
    }

    Map<String, Object> friendJson(long owner, Friend f) {
        User u = users.get(f.friendid);
        Category c = category(owner, f.groupid);
        return map("friendid", f.friendid, "groupid", f.groupid, "aliasNick", f.alias,
                "grouptext", c == null ? "" : c.nick, "nick", f.alias.isEmpty() ? u.selfnick : f.alias, "type", "friend",
                "userid", owner, "resstatus", status(isOnline(u.id)), "iconflg", u.iconflg, "sex", u.sex, "sign", u.sign,
                "updatetimestamp", u.updatetimestamp);
    }

    Map<String, Object> categoryJson(long owner, Category c) {
        return map("friendid", 0L, "groupid", c.groupid, "aliasNick", "", "grouptext", c.nick, "nick", c.nick,
                "type", "group", "userid", owner, "resstatus", status(false), "iconflg", 0, "sex", 0, "sign", "",
                "updatetimestamp", 0L);
    }

    /** A class as the login "groups" list and the addclass push carry it, seen by member userId. */
    Map<String, Object> classJson(Clazz c, long userId) {
        int[] role = c.members.get(userId);
        return map("aliasNick", c.aliasNick, "classid", c.id, "groupid", CLASS_GROUPID, "id", c.id,
                "lastmsgtime", c.lastmsgtime, "nick", c.name, "resstatus", status(true), "type", "class",
                "userid", userId, "sign", c.sign, "verify", c.verify, "largeclass", c.largeclass,
                "smallclass", c.smallclass, "ismaster", role == null ? 0 : role[0], "isadmin", role == null ? 0 : role[1],
                "updatetimestamp", c.updatetimestamp);
    }

    /** A class as searchclass.do lists it. */
    Map<String, Object> classSearchJson(Clazz c) {
        long master = 0;
        for (Map.Entry<Long, int[]> m : c.members.entrySet()) {
            if (m.getValue()[0] == 1) {
                master = m.getKey();
            }
        }
        return map("id", c.id, "regtime", c.regtime, "regdate", c.regdate, "level", c.level, "name", c.name,
                "largeclass", c.largeclass, "smallclass", c.smallclass, "sign", c.sign, "verify", c.verify,
                "userid", master, "membership", c.members.size(), "updatetimestamp", c.updatetimestamp);
    }

    Map<String, Object> waitCheckJson(WaitCheck w) {
        User from = users.get(w.fromuserid);
        return map("type", w.type, "addmsg", w.addmsg, "fromaliasnick", from.selfnick, "fromid", w.fromid,
                "toid", w.toid, "fromuserid", w.fromuserid, "touserid", w.touserid, "fromusergroupid", w.fromgroup,
                "tousergroupid", w.togroup, "frominfo", "", "timestamp", w.timestamp,
                "status", isOnline(from.id) ? 1 : 0, "fromuser", userJson(from));
    }

    // ------------------------------------------------------------------ state changes

    /** Sends msg to every open socket of the user; when none is open, keeps it for the next login if queue. */
    void push(long userId, Map<String, Object> msg, boolean queue) {
        Set<Sock> set = online.get(userId);
        if (set != null && !set.isEmpty()) {
            for (Sock s : set) {
                s.sendJson(msg);
            }
        } else if (queue && users.containsKey(userId)) {
            offline.computeIfAbsent(userId, k -> new ArrayList<>()).add(msg);
        }
    }

    String validGroup(long owner, String groupid) {
        return category(owner, groupid) != null ? groupid : categories.get(owner).get(0).groupid;
    }

    /** Makes a and b friends (a keeps b in category ga under alias aliasB, and the other way round). */
    boolean makeFriends(long a, String ga, String aliasB, long b, String gb, String aliasA, boolean notify) {
        if (a == b || !users.containsKey(a) || !users.containsKey(b) || friends.get(a).containsKey(b)) {
            return false;
        }
        Friend fb = new Friend(b, validGroup(a, ga), or(aliasB, ""));
        Friend fa = new Friend(a, validGroup(b, gb), or(aliasA, ""));
        friends.get(a).put(b, fb);
        friends.get(b).put(a, fa);
        if (notify) {
            push(a, map("type", "addfriend", "friend", friendJson(a, fb)), false);
            push(b, map("type", "addfriend", "friend", friendJson(b, fa)), false);
        }
        return true;
    }

    void joinClass(long userId, Clazz c) {
        if (c.members.putIfAbsent(userId, new int[]{0, 0}) == null) {
            push(userId, map("type", "addclass", "groups", classJson(c, userId)), false);
        }
    }

    User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    void unbind(Sock sock) {
        if (sock.userId != null) {
            Set<Sock> set = online.get(sock.userId);
            if (set != null) {
                set.remove(sock);
            }
            sock.userId = null;
        }
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public Response serve(IHTTPSession session) {
        // NanoWSD alone would accept a WebSocket upgrade on any URI; here only /IM/im.im upgrades,
        // and an upgrade request for any other path gets a 404.
        if (isWebsocketRequested(session) && !"/IM/im.im".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no WebSocket here");
        }
        return super.serve(session);
    }

    /** The socket served by the current handler thread, so a WebSocket can drop the HTTP read timeout. */
    private static final ThreadLocal<java.net.Socket> SOCKET = new ThreadLocal<>();

    @Override
    protected ClientHandler createClientHandler(java.net.Socket socket, java.io.InputStream in) {
        return new ClientHandler(in, socket) {
            @Override
            public void run() {
                SOCKET.set(socket);
                super.run();
            }
        };
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        try {
            SOCKET.get().setSoTimeout(0); // HTTP connections time out; a WebSocket may stay quiet until it logs in
        } catch (IOException | RuntimeException ignored) {
            // keep the server's read timeout
        }
        return new Sock(handshake);
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        // NanoHTTPD by default gzips text and JSON replies when the client accepts gzip; here no
        // reply is ever compressed.
        return false;
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        byte[] upload = null;
        try {
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                session.parseBody(files);
                if (files.containsKey("file")) {
                    upload = Files.readAllBytes(Paths.get(files.get("file")));
                }
            }
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
        Map<String, String> p = session.getParms();
        synchronized (this) {
            switch (session.getUri()) {
                case "/IM/register.do": return register(p);
                case "/IM/searchuserbyphone.do": return searchUser(p);
                case "/IM/getuser.do": return getUser(p);
                case "/IM/newfriend.do": return newFriend(p);
                case "/IM/deletefriend.do": return deleteFriend(p);
                case "/IM/searchclass.do": return searchClass(p);
                case "/IM/addclassmem.do": return addClassMember(p);
                case "/IM/listClassMember.do": return listClassMembers(p);
                case "/IM/exitclass.do": return exitClass(p);
                case "/IM/updateUserBaseInfo.do": return updateUser(p);
                case "/IM/updateClassBaseInfo.do": return updateClass(p);
                case "/IM/listWaitCheckMsg.do": return listWaitChecks(p);
                case "/IM/changepwd.do": return changePassword(p);
                case "/IM/postopinion.do": return postOpinion(p);
                case "/IM/uploadimg.do": return uploadImage(p, upload);
                case "/IM/faces/getface.do": return face(p);
                case "/IM/getimage.do": return image(p);
                case "/IM/ads/getPhoneHome.do": return picture(Pictures.advert((int) num(p.get("width"), 480), (int) num(p.get("height"), 800)));
                case "/IM/getPhoneVersionInfo.do": // a test may offer another version through the system property standin.version
                    return json(map("data", System.getProperty("standin.version") == null ? version : JsonParser.parseString(System.getProperty("standin.version"))));
                default: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not served by the stand-in");
            }
        }
    }

    static Response json(Object body) {
        return newFixedLengthResponse(Response.Status.OK, JSON, GSON.toJson(body));
    }

    static Response msg(String text) {
        return json(map("msg", text));
    }

    static Response empty() {
        return newFixedLengthResponse(Response.Status.OK, JSON, "");
    }

    static Response picture(byte[] bytes) {
        boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        return newFixedLengthResponse(Response.Status.OK, jpeg ? "image/jpeg" : "image/png",
                new ByteArrayInputStream(bytes), bytes.length);
    }

    Response register(Map<String, String> p) {
        String name = or(p.get("name"), "").trim(), pwd = p.get("passwd");
        if (name.isEmpty() || pwd == null || pwd.isEmpty()) {
            return msg("用户名和密码不能为空");
        }
        if (p.containsKey("repasswd") && !pwd.equals(p.get("repasswd"))) {
            return msg("两次输入的密码不一致");
        }
        if (byName(name) != null) {
            return msg("该用户名已被注册");
        }
        newUser(nextUserId, name, StandIns.md5(pwd), or(p.get("selfnick"), name), (int) num(p.get("sex"), 1), p.get("mail"));
        return msg("注册成功");
    }

    Response searchUser(Map<String, String> p) {
        String key = or(p.get("name"), "").trim();
        User u = byName(key);
        if (u == null) {
            u = users.get(num(key, -1));
        }
        return u == null ? empty() : json(userJson(u));
    }

    Response getUser(Map<String, String> p) {
        User u = users.get(num(p.get("userid"), -1));
        return u == null ? empty() : json(userJson(u));
    }

    Response newFriend(Map<String, String> p) {
        long me = num(p.get("userid"), -1), to = num(p.get("friendid"), -1);
        User target = users.get(to);
        if (!users.containsKey(me) || target == null) {
            return empty();
        }
        if (me == to) {
            return msg("不能添加自己为好友");
        }
        if (friends.get(me).containsKey(to)) {
            return msg("对方已经是您的好友");
        }
        if (target.verify != 1) {
            makeFriends(me, p.get("parentgroupid"), p.get("aliasnick"), to, null, "", true);
            return msg("添加好友成功");
        }
        WaitCheck w = waitCheck("addfriendwaitcheck", me, me, to, p);
        w.alias = or(p.get("aliasnick"), "");
        w.addmsg = or(p.get("addmsg"), "请求加为好友");
        push(to, waitCheckJson(w), true);
        return msg("好友请求已发送，请等待好友验证");
    }

    /** The pending request of this kind from fromuser to touser (made fresh, or the older one renewed). */
    WaitCheck waitCheck(String type, long fromid, long fromuser, long touser, Map<String, String> p) {
        WaitCheck w = null;
        for (WaitCheck o : waitChecks) {
            if (o.type.equals(type) && o.fromid == fromid && o.fromuserid == fromuser && o.touserid == touser && o.opinion.isEmpty()) {
                w = o;
            }
        }
        if (w == null) {
            w = new WaitCheck();
            waitChecks.add(w);
        }
        w.type = type;
        w.fromid = fromid;
        w.toid = touser;
        w.fromuserid = fromuser;
        w.touserid = touser;
        w.fromgroup = or(p.get("parentgroupid"), "");
        w.addmsg = or(p.get("addmsg"), "");
        w.timestamp = ts();
        return w;
    }

    Response deleteFriend(Map<String, String> p) {
        long me = num(p.get("userid"), -1), other = num(p.get("friendid"), -1);
        if (!users.containsKey(me)) {
            return empty();
        }
        friends.get(me).remove(other);
        if (friends.containsKey(other) && friends.get(other).remove(me) != null) {
            push(other, map("type", "deletefriend", "friendid", me), false);
        }
        return msg("删除好友成功");
    }

    Response searchClass(Map<String, String> p) {
        String key = or(p.get("name"), "").trim();
        int page = (int) Math.max(1, num(p.get("page"), 1)), size = (int) Math.max(1, num(p.get("pageSize"), 100));
        List<Object> list = new ArrayList<>();
        for (Clazz c : classes.values()) {
            if (c.name.contains(key) || String.valueOf(c.id).equals(key)) {
                list.add(classSearchJson(c));
            }
        }
        if (list.isEmpty()) {
            return empty();
        }
        int from = Math.min(list.size(), (page - 1) * size);
        return json(map("count", list.size(), "list", list.subList(from, Math.min(list.size(), from + size))));
    }

    Response addClassMember(Map<String, String> p) {
        long me = num(p.get("userid"), -1);
        Clazz c = classes.get(num(p.get("classid"), -1));
        if (!users.containsKey(me) || c == null) {
            return empty();
        }
        if (c.members.containsKey(me)) {
            return msg("您已经是该群成员");
        }
        if (c.verify != 1) {
            joinClass(me, c);
            return msg("加入群成功");
        }
        for (Map.Entry<Long, int[]> m : c.members.entrySet()) {
            if (m.getValue()[0] == 1 || m.getValue()[1] == 1) {
                WaitCheck w = waitCheck("addclassverifynotice", c.id, me, m.getKey(), p);
                w.addmsg = or(p.get("addmsg"), "请求加入群");
                push(m.getKey(), waitCheckJson(w), true);
            }
        }
        return msg("请求已发送，请等待验证");
    }

    Response listClassMembers(Map<String, String> p) {
        Clazz c = classes.get(num(p.get("classid"), -1));
        if (c == null) {
            return empty();
        }
        int page = (int) Math.max(1, num(p.get("page"), 1)), size = (int) Math.max(1, num(p.get("pageSize"), 1000));
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, int[]> m : c.members.entrySet()) {
            User u = users.get(m.getKey());
            list.add(map("userid", u.id, "name", u.name, "selfnick", u.selfnick, "sex", u.sex, "age", u.age,
                    "ismaster", m.getValue()[0], "isadmin", m.getValue()[1], "iconflg", u.iconflg,
                    "updatetimestamp", u.updatetimestamp));
        }
        int from = Math.min(list.size(), (page - 1) * size);
        return json(map("count", list.size(), "list", list.subList(from, Math.min(list.size(), from + size))));
    }

    Response exitClass(Map<String, String> p) {
        Clazz c = classes.get(num(p.get("classid"), -1));
        if (c == null) {
            return empty();
        }
        c.members.remove(num(p.get("userid"), -1));
        return msg("您已退出该群");
    }

    Response updateUser(Map<String, String> p) {
        User u = users.get(num(p.get("userid"), -1));
        if (u == null) {
            return empty();
        }
        u.selfnick = or(p.get("selfnick"), u.selfnick);
        u.mail = or(p.get("mail"), u.mail);
        u.address = or(p.get("address"), u.address);
        u.sign = or(p.get("sign"), u.sign);
        u.sex = (int) num(p.get("sex"), u.sex);
        u.age = (int) num(p.get("age"), u.age);
        u.verify = (int) num(p.get("verify"), u.verify);
        u.updatetimestamp = System.currentTimeMillis();
        return json(map("msg", "修改成功", "data", map("updatetimestamp", u.updatetimestamp)));
    }

    Response updateClass(Map<String, String> p) {
        Clazz c = classes.get(num(p.get("id"), num(p.get("classid"), -1)));
        if (c == null) {
            return empty();
        }
        int[] role = c.members.get(num(p.get("userid"), -1));
        if (role == null || (role[0] != 1 && role[1] != 1)) {
            return json(map("error", "只有群主或管理员可以修改群资料"));
        }
        c.name = or(p.get("name"), c.name);
        c.aliasNick = or(p.get("aliasNick"), c.aliasNick);
        c.largeclass = or(p.get("largeclass"), c.largeclass);
        c.smallclass = or(p.get("smallclass"), c.smallclass);
        c.sign = or(p.get("sign"), c.sign);
        c.verify = (int) num(p.get("verify"), c.verify);
        c.updatetimestamp = System.currentTimeMillis();
        return msg("修改成功");
    }

    Response listWaitChecks(Map<String, String> p) {
        long me = num(p.get("userid"), -1);
        String type = or(p.get("msgtype"), "addfriendwaitcheck");
        List<Object> data = new ArrayList<>();
        for (int i = waitChecks.size() - 1; i >= 0; i--) {
            WaitCheck w = waitChecks.get(i);
            if (w.touserid == me && w.type.equals(type)) {
                data.add(map("jsonmsg", GSON.toJson(waitCheckJson(w)), "opinion", w.opinion));
            }
        }
        return json(map("data", data));
    }

    Response changePassword(Map<String, String> p) {
        User u = users.get(num(p.get("userid"), -1));
        if (u == null) {
            u = byName(p.get("name"));
        }
        String oldPwd = p.get("oldpwd"), newPwd = p.get("newpwd");
        if (u == null || oldPwd == null || !u.pwd.equalsIgnoreCase(oldPwd) || newPwd == null || newPwd.isEmpty()) {
            return msg("原密码错误");
        }
        u.pwd = newPwd.toLowerCase();
        return msg("修改密码成功");
    }

    Response postOpinion(Map<String, String> p) {
        String content = or(p.get("content"), "").trim();
        if (content.isEmpty()) {
            return msg("提交失败，内容不能为空");
        }
        Map<String, String> o = new LinkedHashMap<>();
        for (String k : new String[]{"content", "type", "userid", "phone"}) {
            o.put(k, p.get(k));
        }
        opinions.add(o);
        return msg("提交成功！感谢您的建议");
    }

    Response uploadImage(Map<String, String> p, byte[] bytes) {
        User u = users.get(num(p.get("userid"), -1));
        if (u == null || bytes == null || bytes.length == 0) {
            return json(map("success", false, "msg", "上传失败"));
        }
        u.face = bytes;
        u.iconflg = 1;
        u.updatetimestamp = System.currentTimeMillis();
        return json(map("success", true, "msg", "上传成功",
                "data", map("updatetimestamp", u.updatetimestamp, "iconflg", u.iconflg)));
    }

    Response face(Map<String, String> p) {
        String key = or(p.get("userid"), "").trim();
        byte[] bytes = null;
        if (key.startsWith("C")) {
            Clazz c = classes.get(num(key.substring(1), -1));
            bytes = c == null ? null : c.face;
        } else {
            User u = users.get(num(key.startsWith("F") ? key.substring(1) : key, -1));
            bytes = u == null ? null : u.face;
        }
        return picture(bytes != null ? bytes : Pictures.avatar(key));
    }

    Response image(Map<String, String> p) {
        String name = or(p.get("imagename"), "");
        byte[] bytes = images.get(name);
        if (bytes == null && !name.endsWith(".PNG")) {
            bytes = images.get(name + ".PNG");
        }
        if (bytes != null) {
            return picture(bytes);
        }
        if (name.startsWith("?")) { // the launch advert asks getimage.do?imagename=?width=<w>&height=<h>
            return picture(Pictures.advert((int) num(name.replaceAll("\\D", ""), 480), (int) num(p.get("height"), 800)));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such image");
    }

    // ------------------------------------------------------------------ WebSocket

    final class Sock extends WebSocket {
        Long userId;
        boolean loggedIn;
        long lastClassTalk = -1; // class id of the last grouptalk, for the talkimg that follows it

        Sock(IHTTPSession handshake) {
            super(handshake);
        }

        void sendJson(Object msg) {
            try {
                send(GSON.toJson(msg));
            } catch (IOException ignored) {
                // the socket is gone; its close callback unbinds it
            }
        }

        @Override
        protected void onOpen() {
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            synchronized (ImServer.this) {
                unbind(this);
            }
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            String text = frame.getTextPayload();
            if (text == null || text.trim().isEmpty()) {
                return;
            }
            JsonObject m;
            try {
                m = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            synchronized (ImServer.this) {
                handle(this, m);
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
        }
    }

    void handle(Sock sock, JsonObject m) {
        String type = or(s(m, "type"), "");
        User me = sock.userId == null ? null : users.get(sock.userId);
        switch (type) {
            case "login": login(sock, m); return;
            case "heart": heart(sock, m); return;
            default:
        }
        if (me == null) {
            return; // everything else needs a logged-in socket
        }
        switch (type) {
            case "loginout": unbind(sock); break;
            case "talk": talk(sock, me, m); break;
            case "grouptalk": groupTalk(sock, me, m); break;
            case "talkimg": talkImage(sock, me, m); break;
            case "agreeaddfriend":
            case "refuseaddfriend": answer(me, m, type.equals("agreeaddfriend")); break;
            case "location":
                me.geolat = s(m, "geolat");
                me.geolng = s(m, "geolng");
                break;
            case "setuserface": {
                byte[] bytes = StandIns.base64(s(m, "filedata"));
                if (bytes != null && bytes.length > 0) {
                    me.face = bytes;
                    me.iconflg = 1;
                    me.updatetimestamp = System.currentTimeMillis();
                    sock.sendJson(map("type", "syncuserbaseinfo", "users", userJson(me)));
                } else {
                    sock.sendJson(map("type", "syncuserbaseinfo", "users", map()));
                }
                break;
            }
            default:
        }
    }

    void login(Sock sock, JsonObject m) {
        User u = byName(s(m, "name"));
        String pwd = s(m, "pwd");
        if (u == null || pwd == null || !u.pwd.equalsIgnoreCase(pwd)) {
            sock.sendJson(map("type", "login", "result", "failed"));
            return;
        }
        if (sock.userId != null && sock.userId != u.id) {
            unbind(sock);
        }
        Set<Sock> set = online.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        for (Sock other : new ArrayList<>(set)) {
            if (other != sock) {
                other.sendJson(map("type", "login", "result", "exist"));
                unbind(other);
            }
        }
        set.add(sock);
        sock.userId = u.id;
        sock.loggedIn = true;
        u.lastActionTime = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        for (Category c : categories.get(u.id)) {
            list.add(categoryJson(u.id, c));
        }
        for (Friend f : friends.get(u.id).values()) {
            list.add(friendJson(u.id, f));
        }
        List<Object> groups = new ArrayList<>();
        for (Clazz c : classes.values()) {
            if (c.members.containsKey(u.id)) {
                groups.add(classJson(c, u.id));
            }
        }
        List<Map<String, Object>> off = offline.remove(u.id);
        sock.sendJson(map("type", "login", "result", "success", "data", map("friends", list, "groups", groups,
                "myinfo", userJson(u), "offmsg", off == null ? Collections.emptyList() : off)));
    }

    void heart(Sock sock, JsonObject m) {
        String ids = or(s(m, "friends"), "");
        List<Object> states = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                states.add(status(isOnline(num(id.trim(), -1))));
            }
        }
        long fromid = l(m, "fromid");
        if (sock.userId == null && !sock.loggedIn && users.containsKey(fromid) && !isOnline(fromid)) {
            online.computeIfAbsent(fromid, k -> new LinkedHashSet<>()).add(sock);
            sock.userId = fromid;
        }
        if (sock.userId != null && users.containsKey(sock.userId)) {
            users.get(sock.userId).lastActionTime = System.currentTimeMillis();
        }
        sock.sendJson(map("type", "heart", "friends", ids, "resstatus", states));
    }

    Map<String, Object> chatMessage(String type, User me, long toid, long classid, String fromNick, JsonObject m) {
        return map("type", type, "fromid", me.id, "toid", toid, "classid", classid, "talkmsg", or(s(m, "talkmsg"), ""),
                "res", or(s(m, "res"), "phone"), "timestamp", ts(), "fromNick", fromNick,
                "msgtype", (int) num(or(s(m, "msgType"), s(m, "msgtype")), 0), "iconflg", me.iconflg);
    }

    void talk(Sock sock, User me, JsonObject m) {
        long to = l(m, "toid");
        if (!users.containsKey(to)) {
            return;
        }
        sock.lastClassTalk = -1;
        Map<String, Object> out = chatMessage("talk", me, to, 0L, me.selfnick, m);
        push(to, out, true);
        if (to != me.id) {
            push(me.id, out, false); // the client stores its own messages from this echo
        }
    }

    void groupTalk(Sock sock, User me, JsonObject m) {
        long cid = l(m, "classid") > 0 ? l(m, "classid") : l(m, "toid");
        Clazz c = classes.get(cid);
        if (c == null || !c.members.containsKey(me.id)) {
            return;
        }
        sock.lastClassTalk = cid;
        c.lastmsgtime = System.currentTimeMillis();
        Map<String, Object> out = chatMessage("grouptalk", me, cid, cid, c.name + ":" + me.selfnick, m);
        for (Long member : c.members.keySet()) {
            push(member, out, true);
        }
    }

    void talkImage(Sock sock, User me, JsonObject m) {
        String filename = s(m, "filename");
        byte[] bytes = StandIns.base64(s(m, "filedata"));
        if (filename == null || bytes == null) {
            return;
        }
        images.put(filename, bytes);
        long to = l(m, "toid");
        Map<String, Object> out = map("type", "talkimg", "fromid", me.id, "toid", to, "filename", filename,
                "fileid", or(s(m, "fileid"), ""), "res", or(s(m, "res"), "phone"));
        Clazz c = sock.lastClassTalk == to ? classes.get(to) : null;
        if (c != null) {
            for (Long member : c.members.keySet()) {
                push(member, out, true);
            }
        } else if (users.containsKey(to)) {
            push(to, out, true);
            if (to != me.id) {
                push(me.id, out, false);
            }
        }
    }

    /** agreeaddfriend / refuseaddfriend from the target of a wait-check request (friend or class join). */
    void answer(User me, JsonObject m, boolean agree) {
        long fromuser = l(m, "fromuserid"), fromid = l(m, "fromid");
        WaitCheck found = null;
        for (WaitCheck w : waitChecks) {
            if (w.touserid == me.id && w.fromuserid == fromuser && (fromid < 0 || w.fromid == fromid) && w.opinion.isEmpty()) {
                found = w;
            }
        }
        if (found == null) {
            return;
        }
        for (WaitCheck w : waitChecks) { // every admin's copy of a class request gets the same answer
            if (w.type.equals(found.type) && w.fromid == found.fromid && w.fromuserid == fromuser && w.opinion.isEmpty()) {
                w.opinion = agree ? "agree" : "refuse";
                w.togroup = or(s(m, "tousergroupid"), "");
            }
        }
        if (!agree) {
            return;
        }
        if (found.type.equals("addclassverifynotice")) {
            Clazz c = classes.get(found.fromid);
            if (c != null) {
                joinClass(fromuser, c);
            }
        } else {
            makeFriends(fromuser, found.fromgroup, found.alias, me.id, s(m, "tousergroupid"),
                    or(s(m, "touseraliasnick"), ""), true);
        }
    }

    // ------------------------------------------------------------------ small helpers

    /** Event time as the client reads it: epoch milliseconds followed by four digits. */
    static String ts() {
        return System.currentTimeMillis() + "0000";
    }

    static String or(String value, String fallback) {
        return value == null ? fallback : value;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A number field sent as a JSON number or a numeric string; -1 when absent or not a number ("null"). */
    static long l(JsonObject o, String key) {
        return num(s(o, key), -1);
    }

    static long num(String text, long fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }
}
