package com.calderio.tax.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the friend and profile tests: host set-up, users on the other end (Peer) and shared UI steps. */
@RunWith(RobolectricTestRunner.class)
abstract class FriendSteps {
    static final String IM = "http://127.0.0.1:9080/IM/";
    private static final List<Peer> peers = new CopyOnWriteArrayList<>();
    private static int count;

    @Before
    public void begin() {
        AppHost.begin();
    }

    @After
    public void end() throws InterruptedException {
        AppHost.end();
        for (Peer p : peers) {
            p.closeBlocking();
        }
        peers.clear();
    }

    /** Registers a new account (password 123456) with this nick; verify 1 makes adding it need approval. */
    static Peer newUser(String nick, int verify) throws Exception {
        String name = "j10" + Long.toString(System.nanoTime() % 1_000_000_000L, 36) + (++count);
        post("register.do", "name=" + name + "&passwd=123456&selfnick=" + enc(nick));
        Peer u = new Peer(name, user(name).get("id").getAsLong());
        post("updateUserBaseInfo.do", "userid=" + u.id + "&verify=" + verify);
        return u;
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String post(String endpoint, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(IM + endpoint).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject user(Object idOrName) {
        return JsonParser.parseString(post("searchuserbyphone.do", "name=" + idOrName)).getAsJsonObject();
    }

    /** A user on the other end: a stand-in account with its own WebSocket, keeping what the server pushes to it. */
    static final class Peer extends WebSocketClient {
        final String name;
        final long id;
        final List<JsonObject> pushed = new CopyOnWriteArrayList<>();

        Peer(String name, long id) throws Exception {
            super(new URI("ws://127.0.0.1:9080/IM/im.im"));
            this.name = name;
            this.id = id;
        }

        /** Makes this user and the other friends (the other must not need approval). */
        void befriend(Peer other) {
            post("newfriend.do", "userid=" + id + "&friendid=" + other.id + "&parentgroupid=1G");
        }

        Peer online() throws Exception {
            connectBlocking(5, TimeUnit.SECONDS);
            send("{\"type\":\"login\",\"name\":\"" + name + "\",\"pwd\":\"e10adc3949ba59abbe56e057f20f883e\",\"res\":\"phone\"}");
            awaitPush("login");
            peers.add(this);
            return this;
        }

        /** Waits (off the main loop) for a message of this type pushed to this user. */
        JsonObject awaitPush(String type) throws InterruptedException {
            for (int i = 0; i < 500; i++) {
                for (JsonObject o : pushed) {
                    if (type.equals(o.get("type").getAsString())) {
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
    }

    static View rightButton(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.tax_info_titlebar_rightcontent)).getChildAt(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Whether the image loader holds this user's avatar at its current timestamp. */
    static boolean avatarLoaded(long id) {
        String url = AppConfig.avatarUrl + "F" + id + "&updatetimestamp=" + user(id).get("updatetimestamp");
        return ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_"));
    }

    static Friends friend(long id) {
        for (Friends f : ImApp.getInstance().getFriends()) {
            if (f.getFriendid() == id) {
                return f;
            }
        }
        return null;
    }

    static void toast(String text) {
        AppHost.waitFor("toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")", () -> ShadowToast.showedToast(text));
    }

    static void tapRow(AbsListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A finger down and up at the centre of a view, delivered through its window. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.frames(v, 2);
    }

    /** Starts the next activity asked for, its extras passed through a Parcel as Android does. */
    static <T extends Activity> T followParcelled(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Parcel p = Parcel.obtain();
        next.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return AppHost.launch(cls, copy);
    }
}
