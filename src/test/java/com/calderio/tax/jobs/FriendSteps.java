package com.calderio.tax.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A user on the other end for the friend and profile tests: a fresh account on the IM stand-in (password 123456),
 * which can log in over its own WebSocket and keeps what the server pushes to it. Also small UI steps.
 */
final class FriendSteps extends WebSocketClient {
    static final String IM = "http://127.0.0.1:9080/IM/";
    private static int count;

    final String name;
    final long id;
    final List<JsonObject> pushed = new CopyOnWriteArrayList<>();

    private FriendSteps(String name, long id) throws Exception {
        super(new URI("ws://127.0.0.1:9080/IM/im.im"));
        this.name = name;
        this.id = id;
    }

    /** A seed account of the stand-in. */
    static FriendSteps seed(String name, long id) throws Exception {
        return new FriendSteps(name, id);
    }

    /** Registers a new account with this nick; verify 1 makes adding it need approval. */
    static FriendSteps newUser(String nick, int verify) throws Exception {
        String name = "j10" + Long.toString(System.nanoTime() % 1_000_000_000L, 36) + (++count);
        post("register.do", "name=" + name + "&passwd=123456&repasswd=123456&sex=1&mail=a@b.cn&selfnick="
                + URLEncoder.encode(nick, "UTF-8"));
        long id = JsonParser.parseString(post("searchuserbyphone.do", "name=" + name)).getAsJsonObject().get("id").getAsLong();
        if (verify == 1) {
            post("updateUserBaseInfo.do", "userid=" + id + "&verify=1");
        }
        return new FriendSteps(name, id);
    }

    /** Posts a form to an /IM/*.do endpoint of the stand-in and returns the body. */
    static String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(IM + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    /** The stand-in's view of a user (getuser.do). */
    static JsonObject user(long id) throws Exception {
        return JsonParser.parseString(post("getuser.do", "userid=" + id)).getAsJsonObject();
    }

    /** Asks the server to make this user and the other friends (the other must not need approval). */
    void befriend(FriendSteps other) throws Exception {
        post("newfriend.do", "userid=" + id + "&friendid=" + other.id + "&parentgroupid=1G");
    }

    /** Logs in over the WebSocket and waits for the answer. */
    FriendSteps online() throws Exception {
        connectBlocking(5, TimeUnit.SECONDS);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        StringBuilder pwd = new StringBuilder();
        for (byte b : md5.digest("123456".getBytes(StandardCharsets.UTF_8))) {
            pwd.append(String.format("%02x", b & 0xff));
        }
        send("{\"type\":\"login\",\"name\":\"" + name + "\",\"pwd\":\"" + pwd + "\",\"res\":\"phone\"}");
        awaitPush("login");
        return this;
    }

    /** Waits (off the main loop) for a message of this type pushed to the peer. */
    JsonObject awaitPush(String type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (JsonObject o : pushed) {
                if (o.has("type") && type.equals(o.get("type").getAsString())) {
                    return o;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(name + " got no " + type);
    }

    @Override
    public void onMessage(String message) {
        pushed.add(JsonParser.parseString(message).getAsJsonObject());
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

    /** The first button on the right of an activity's title bar. */
    static View rightButton(Activity a) {
        return ((ViewGroup) a.findViewById(com.calderio.tax.info.R.id.tax_info_titlebar_rightcontent)).getChildAt(0);
    }

    /** Taps the row at this flat position of a laid-out list, as a finger does. */
    static void tapRow(AbsListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
