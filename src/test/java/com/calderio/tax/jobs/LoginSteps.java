package com.calderio.tax.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.service.ImWebSocketService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Steps the login and account tests share: fresh accounts, a second device on the IM link, dialogs, the network. */
final class LoginSteps {
    private LoginSteps() {
    }

    /** Calls an /IM/*.do endpoint of the IM stand-in with the given query and returns the body. */
    static String http(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9080/IM/" + path + "?" + query).openConnection();
        try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers a new account with password 123456 and returns its name. */
    static String newUser(String prefix) throws Exception {
        String name = prefix + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
        http("register.do", "name=" + name + "&passwd=123456&selfnick=" + URLEncoder.encode(name, "UTF-8") + "&mail=a@b.cn");
        return name;
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Turns the network on or off. */
    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the settings tab of the home screen. */
    static void settingsTab(MHome home) {
        home.findViewById(R.id.btn_set).performClick();
        AppHost.frames(home.findViewById(R.id.btn_set), 3);
    }

    /** Taps the left button of an activity's title bar (its close button). */
    static void closeButton(android.app.Activity a) {
        ((ViewGroup) a.findViewById(R.id.tax_info_titlebar_leftcontent)).getChildAt(0).performClick();
    }

    /** The app's running IM service (set when its link opened). */
    static ImWebSocketService service() {
        return ImApp.getInstance().getWebSocketService();
    }

    /** A second device on the IM link: a plain WebSocket client speaking the app's protocol. */
    static final class Peer extends WebSocketClient implements AutoCloseable {
        final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

        Peer() throws Exception {
            super(new URI("ws://127.0.0.1:9080/IM/im.im"));
            if (!connectBlocking(10, TimeUnit.SECONDS)) {
                throw new AssertionError("the IM stand-in did not take the link");
            }
        }

        /** A second device logged in as the account. */
        static Peer login(String name, String password) throws Exception {
            Peer p = new Peer();
            if (!"success".equals(p.loginResult(name, password))) {
                throw new AssertionError("the second device could not log in as " + name);
            }
            return p;
        }

        String loginResult(String name, String password) throws Exception {
            send(map("type", "login", "name", name, "pwd", md5(password), "res", "phone"));
            return next("login").get("result").getAsString();
        }

        void send(Map<String, Object> msg) {
            send(new Gson().toJson(msg));
        }

        /** The next message of this type the server sends. */
        JsonObject next(String type) {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                JsonObject m;
                try {
                    m = received.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                if (m != null && type.equals(m.get("type").getAsString())) {
                    return m;
                }
            }
            throw new AssertionError("no " + type + " message came");
        }

        /** Whether the server holds the user as logged in on some link (asked as the heartbeat asks). */
        boolean online(long userId) {
            send(map("type", "heart", "fromid", 0, "toid", 0, "res", "phone", "status", 1, "friends", "" + userId));
            return next("heart").getAsJsonArray("resstatus").get(0).getAsJsonObject().get("phone").getAsInt() == 1;
        }

        @Override
        public void onOpen(ServerHandshake h) {
        }

        @Override
        public void onMessage(String message) {
            received.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
