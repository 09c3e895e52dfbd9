package com.calderio.tax.jobs;

import com.calderio.tax.AppHost;
import com.calderio.tax.data.PasswordEncoder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** The user on the other end of a chat: a plain WebSocket client speaking the IM server's JSON frames. */
final class ChatPeer extends WebSocketClient {
    final List<JsonObject> received = new CopyOnWriteArrayList<>();
    long id;

    /** Connects and logs in, as a second phone would. */
    ChatPeer(String account, String password) throws InterruptedException {
        super(URI.create("ws://127.0.0.1:9080/IM/im.im"));
        if (!connectBlocking()) {
            throw new AssertionError("no WebSocket to the IM stand-in");
        }
        send("type", "login", "name", account, "pwd", PasswordEncoder.encode(password), "res", "phone");
        id = await("the peer's login", m -> "login".equals(str(m, "type"))).getAsJsonObject("data")
                .getAsJsonObject("myinfo").get("id").getAsLong();
    }

    void send(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        send(new Gson().toJson(m));
    }

    /** Sends a text message to a user ("talk") or to a class ("grouptalk"), as the client's Gson frames do. */
    void say(String type, long toid, String text) {
        send("fromid", id, "toid", toid, "classid", type.equals("talk") ? 0L : toid, "res", "phone", "talkmsg", text,
                "type", type, "userid", id, "msgType", 0, "isNew", 0, "isComMeg", 0);
    }

    /** Runs the app's main loop until a matching frame has arrived, and returns it. */
    JsonObject await(String what, Predicate<JsonObject> test) {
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

    static String str(JsonObject m, String key) {
        return m.has(key) && !m.get(key).isJsonNull() ? m.get(key).getAsString() : null;
    }

    @Override
    public void onMessage(String message) {
        received.add(JsonParser.parseString(message).getAsJsonObject());
    }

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
