/*
 * A second IM client for the tests. It registers accounts with GET requests to the local IM server
 * and opens its own WebSocket link, sending the same JSON frames the app sends. onMessage parses
 * every frame the server sends and appends it to received. next() walks that list with the taken
 * cursor so answers are consumed in order, while awaitPush() and find() search from the start.
 * Peers logged in through online() stay in a static list until closeAll() closes them.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;

import com.calderio.tax.AppHost;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** A user on the other end (a second phone or device): an account registered on the IM stand-in over HTTPS and a plain
 * WebSocket client speaking the app's JSON frames, keeping what the server pushes to it. Also the tests' direct calls
 * to the stand-in's /IM/*.do. */
final class Peer extends WebSocketClient implements AutoCloseable {
    /**
     * Base URL of the server's HTTP endpoints; im() appends the path and the query to it.
     */
    static final String IM = "https://127.0.0.1:9080/IM/";
    /**
     * Shared by all tests: only online() adds to it and only closeAll() empties it.
     */
    private static final List<Peer> onLine = new CopyOnWriteArrayList<>();
    /**
     * Counter appended to generated names, so two names made within the same clock reading still
     * differ.
     */
    private static int count;
    /**
     * Written by the WebSocket thread in onMessage and read by test threads, hence the
     * copy-on-write list.
     */
    final List<JsonObject> received = new CopyOnWriteArrayList<>();
    final String name;
    /**
     * Zero until registration or a successful login fills it in.
     */
    long id;
    /**
     * Index just past the last frame that next() returned; next() never looks at frames before it.
     */
    private int taken;

    /** A user of the stand-in, not connected yet (see online()). */
    Peer(String name, long id) {
        // Every peer targets the same secure WebSocket endpoint, and nothing connects until
        // connectBlocking is called.
        super(URI.create("wss://127.0.0.1:9080/IM/im.im"));
        this.name = name;
        this.id = id;
    }

    /** A second device with its link open, not logged in. */
    Peer() throws InterruptedException {
        this(null, 0);
        // Waits up to ten seconds for the handshake; false means the link was refused or timed
        // out.
        if (!connectBlocking(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the IM stand-in did not take the link");
        }
    }

    /** A second device logged in as the account, as a second phone would. */
    static Peer login(String name, String password) throws InterruptedException {
        Peer p = new Peer();
        // Any answer other than success, such as failed, ends the test here.
        if (!"success".equals(p.loginResult(name, password))) {
            throw new AssertionError("the second device could not log in as " + name);
        }
        return p;
    }

    /** Registers a new account (password 123456) whose nick is its name, as the register screen does. */
    static Peer newUser(String prefix) {
        String name = uniqueName(prefix);
        return register(name, name);
    }

    /** Registers a new account (password 123456) with this nick, as the register screen does. */
    static Peer newUser(String prefix, String nick) {
        return register(uniqueName(prefix), nick);
    }

    private static String uniqueName(String prefix) {
        // Builds the prefix, then the nanosecond clock modulo one billion in base 36, then the
        // counter. For example, prefix j8s, a clock remainder of 35 and count 2 give j8sz2.
        return prefix + Long.toString(System.nanoTime() % 1_000_000_000L, 36) + (++count);
    }

    private static Peer register(String name, String nick) {
        // The server must answer with exactly this JSON; any other reply, such as one for a name
        // already taken, fails the assertion.
        assertEquals("{\"msg\":\"注册成功\"}", im("register.do", "name", name, "passwd", "123456", "selfnick", nick,
                "mail", "a@b.cn"));
        // The id comes from a lookup by name made right after registering.
        return new Peer(name, user(name).get("id").getAsLong());
    }

    /** Asks the IM stand-in directly (set-up and checks): GET /IM/path with the given name/value pairs, the reply text. */
    static String im(String path, Object... nameValues) {
        StringBuilder q = new StringBuilder(IM).append(path).append('?');
        try {
            // Reads name/value pairs two at a time, and a trailing name without a value is
            // dropped. Only the values are URL-encoded, and the query keeps a trailing ampersand.
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                q.append(nameValues[i]).append('=').append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8")).append('&');
            }
            try (InputStream in = new URL(q.toString()).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any network or encoding failure becomes an AssertionError, so callers need no
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The stand-in's record of a user, by id or name. */
    static JsonObject user(Object idOrName) {
        // im() passes the argument through String.valueOf, so an id and a name both go out as the
        // name parameter.
        return JsonParser.parseString(im("searchuserbyphone.do", "name", idOrName)).getAsJsonObject();
    }

    static String md5(String text) {
        StringBuilder sb = new StringBuilder();
        try {
            // Produces the lower-case hex MD5 of the UTF-8 bytes, two digits per byte, so 32
            // characters; the login frames send passwords in this form.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    /** Makes this user and the other friends on the stand-in (a request to the other where it needs approval). */
    void befriend(Peer other) {
        im("newfriend.do", "userid", id, "friendid", other.id, "parentgroupid", "1G");
    }

    /** Logs this user in (password 123456) on its own link, as a second phone would. */
    Peer online() throws InterruptedException {
        connectBlocking(5, TimeUnit.SECONDS);
        send("type", "login", "name", name, "pwd", md5("123456"), "res", "phone");
        // awaitPush searches from the first frame, so it also finds a login answer that arrived
        // earlier on this link.
        awaitPush("login");
        onLine.add(this);
        return this;
    }

    /** Closes the links of the users online() logged in. */
    static void closeAll() throws InterruptedException {
        for (Peer p : onLine) {
            // closeBlocking waits for each close handshake before the list is cleared.
            p.closeBlocking();
        }
        onLine.clear();
    }

    /** Logs in on this link and gives the server's answer (success, failed); a success sets this user's id. */
    String loginResult(String name, String password) {
        send("type", "login", "name", name, "pwd", md5(password), "res", "phone");
        // next() consumes the answer, so a later loginResult on the same link reads the login
        // frame that follows.
        JsonObject answer = next("login");
        // Only a successful answer carries data, and its myinfo id becomes this peer's id.
        if (answer.has("data")) {
            id = answer.getAsJsonObject("data").getAsJsonObject("myinfo").get("id").getAsLong();
        }
        return answer.get("result").getAsString();
    }

    void send(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys and values alternate. LinkedHashMap keeps the given order in the JSON text, and a
        // repeated key keeps its first position but takes the last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // A single String argument resolves to the library's send(String), not to this varargs
        // method.
        send(new Gson().toJson(m));
    }

    /** Sends a text message to a user ("talk") or to a class ("grouptalk"), as the client's Gson frames do. */
    void say(String type, long toid, String text) {
        // classid is 0 for a direct talk and the target id for a grouptalk; for example, a
        // grouptalk to 101 sends both toid and classid as 101.
        send("fromid", id, "toid", toid, "classid", type.equals("talk") ? 0L : toid, "res", "phone", "talkmsg", text,
                "type", type, "userid", id, "msgType", 0, "isNew", 0, "isComMeg", 0);
    }

    /** Whether the server holds the user as logged in on some link (asked as the heartbeat asks). */
    boolean online(long userId) {
        // The heartbeat asks about exactly one friend id, so resstatus has one entry, whose phone
        // field is 1 when that user is online.
        send("type", "heart", "fromid", 0, "toid", 0, "res", "phone", "status", 1, "friends", "" + userId);
        return next("heart").getAsJsonArray("resstatus").get(0).getAsJsonObject().get("phone").getAsInt() == 1;
    }

    /** Runs the app's main loop until a matching frame has arrived, and returns it. */
    JsonObject await(String what, Predicate<JsonObject> test) {
        // Runs the app's loop through AppHost until a frame matches, then searches again to return
        // that frame.
        AppHost.waitFor(what, () -> find(test) != null);
        return find(test);
    }

    JsonObject find(Predicate<JsonObject> test) {
        for (JsonObject m : received) {
            if (test.test(m)) {
                return m;
            }
        }
        return null;
    }

    /** The next message of this type the server sends (off the main loop; those of other types before it are passed over). */
    JsonObject next(String type) {
        // Searches from the cursor for up to 15 s, then moves the cursor past the frame found. For
        // example, with frames heart and login and taken 0, asking for login returns index 1 and
        // leaves taken at 2.
        taken = indexOf(type, taken, 15000, "no " + type + " message came") + 1;
        return received.get(taken - 1);
    }

    /** Waits (off the main loop) for a message of this type pushed to this user. */
    JsonObject awaitPush(String type) {
        // Searches from index 0 and leaves the cursor alone, so the same frame can be found again.
        return received.get(indexOf(type, 0, 10000, name + " got no " + type));
    }

    private int indexOf(String type, int from, long millis, String failure) {
        // Polls every 20 ms until a frame of the type appears at or after from; past the deadline
        // it throws the failure message.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            for (int i = from; i < received.size(); i++) {
                if (type.equals(str(received.get(i), "type"))) {
                    return i;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String str(JsonObject m, String key) {
        // Returns null for a missing key or a JSON null, so callers can compare the result with
        // equals without throwing.
        return m.has(key) && !m.get(key).isJsonNull() ? m.get(key).getAsString() : null;
    }

    @Override
    public void onMessage(String message) {
        // Runs on the client's thread, and a frame that is not a JSON object throws there.
        received.add(JsonParser.parseString(message).getAsJsonObject());
    }

    /**
     * Open, close and error events are ignored; tests notice trouble only as frames that never
     * arrive.
     */
    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
