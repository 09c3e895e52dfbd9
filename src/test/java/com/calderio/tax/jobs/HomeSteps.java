package com.calderio.tax.jobs;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calderio.tax.AppHost;
import com.calderio.tax.data.PasswordEncoder;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;

/** Steps the home, recent-chat and module tests share: fresh accounts, a second user on its own socket, row gestures. */
final class HomeSteps extends WebSocketClient {
    private static int count;
    final String name;
    final long id;

    private HomeSteps(String name, long id) throws Exception {
        super(new URI("ws://127.0.0.1:9080/IM/im.im"));
        this.name = name;
        this.id = id;
    }

    /** Registers a fresh account (password 123456) on the IM stand-in. */
    static HomeSteps newUser(String nick) throws Exception {
        String name = "j12" + Long.toString(System.nanoTime() % 1_000_000_000L, 36) + (++count);
        post("register.do", "name=" + name + "&passwd=123456&repasswd=123456&sex=1&selfnick="
                + java.net.URLEncoder.encode(nick, "UTF-8"));
        return new HomeSteps(name, JsonParser.parseString(post("searchuserbyphone.do", "name=" + name))
                .getAsJsonObject().get("id").getAsLong());
    }

    static String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9080/IM/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Logs this user in on its own socket, as a second phone would. */
    HomeSteps online() throws Exception {
        connectBlocking(5, TimeUnit.SECONDS);
        send("{\"type\":\"login\",\"name\":\"" + name + "\",\"pwd\":\"" + PasswordEncoder.encode("123456")
                + "\",\"res\":\"phone\"}");
        Thread.sleep(300);
        return this;
    }

    /** Sends a chat message to a user, as the client's talk frame does. */
    void say(long toid, String text) {
        send("{\"fromid\":" + id + ",\"toid\":" + toid + ",\"classid\":0,\"res\":\"phone\",\"type\":\"talk\",\"talkmsg\":\""
                + text.replace("\"", "\\\"") + "\",\"userid\":" + id + ",\"msgType\":0}");
    }

    /** Touches the row at a list position as a finger does: a tap, a press held past the long-press time (hold), or a
     * drag across it (dx: -1 to the left, 1 to the right). */
    static void touchRow(ListView list, int position, boolean hold, int dx) {
        AppHost.frames(list, 2);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float w = list.getWidth(), y = row.getTop() + row.getHeight() / 2f, x = w * (0.5f - 0.4f * dx);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppHost.runFor(hold ? 800 : 40);
        for (int i = 1; i <= 8 * dx * dx; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i * w * 0.1f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx * w * 0.8f, y, 0));
        AppHost.frames(list, 40);
    }

    @Override
    public void onMessage(String message) {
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

/** Test base: the host's begin and end around each test. */
abstract class HomeBase {
    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() {
        AppHost.end();
    }
}
