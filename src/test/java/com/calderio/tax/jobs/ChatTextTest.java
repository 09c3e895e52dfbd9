package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;
import com.google.gson.JsonObject;

import de.tavendo.autobahn.WebSocketConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: sending and receiving text in a one-to-one chat (zhangsan in the app, wangwu on the other end). */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {
    private ChatPeer wangwu;

    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() {
        if (wangwu != null) {
            wangwu.close();
        }
        AppHost.end();
    }

    @Test
    public void sentTextGoesOutComesBackAndShows() throws Exception {
        wangwu = new ChatPeer("wangwu", "123456");
        ChatActivity chat = ChatSteps.openFromFriends(AppHost.login("zhangsan", "123456"), "王五");
        TextView input = (TextView) chat.findViewById(R.id.msg_et);
        assertFalse(chat.findViewById(R.id.send_btn).isEnabled());
        input.setText("x");
        assertTrue(chat.findViewById(R.id.send_btn).isEnabled());
        input.setText("");
        assertFalse(chat.findViewById(R.id.send_btn).isEnabled());

        String text = "你好王五 " + System.nanoTime();
        ChatSteps.send(chat, text);
        JsonObject got = wangwu.await("the talk at wangwu", m -> text.equals(ChatPeer.str(m, "talkmsg")));
        assertEquals("talk", ChatPeer.str(got, "type"));
        assertEquals("1", ChatPeer.str(got, "fromid"));
        assertEquals("", input.getText().toString());
        ChatSteps.awaitRow(chat, text);
        assertEquals(1, ChatSteps.column("select isComMeg from chat_records where talkmsg=?", text).size());
    }

    @Test
    public void receivedTextIsStoredShownAndNotified() throws Exception {
        wangwu = new ChatPeer("wangwu", "123456");
        MHome home = AppHost.login("zhangsan", "123456");
        ChatActivity chat = ChatSteps.openFromFriends(home, "王五");

        String first = "在吗 " + System.nanoTime();
        wangwu.say("talk", 1, first);
        ChatSteps.awaitRow(chat, first);
        assertEquals("[1]", ChatSteps.column("select isComMeg from chat_records where talkmsg=?", first).toString());
        Notification buzz = ChatSteps.notification();
        assertNotNull("the chat in front only vibrates", buzz);
        assertNull(ChatSteps.title(buzz));
        assertNotNull(buzz.vibrate);

        chat.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(chat.isFinishing());
        ChatSteps.front(home);
        String second = "收到请回复 " + System.nanoTime();
        wangwu.say("talk", 1, second);
        AppHost.waitFor("the stored message", () -> !ChatSteps.column(
                "select id from chat_records where talkmsg=?", second).isEmpty());
        assertEquals("[" + second + "]", ChatSteps.column("select message from speaks where friendid=3").toString());
        Notification n = ChatSteps.notification();
        assertEquals("张三 (1条新消息)", ChatSteps.title(n));
        assertEquals("王五:" + second, ChatSteps.text(n));
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheTextStays() throws Exception {
        wangwu = new ChatPeer("wangwu", "123456");
        ChatActivity chat = ChatSteps.openFromFriends(AppHost.login("zhangsan", "123456"), "王五");
        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        WebSocketConnection link = ImApp.getInstance().getWebSocketService().connection;
        shadowOf(cm).setActiveNetworkInfo(null);
        link.disconnect(); // the link drops with the network
        AppHost.waitFor("the link to drop", () -> !link.isConnected());
        try {
            String text = "断网时 " + System.nanoTime();
            ChatSteps.send(chat, text);
            assertEquals("网络异常，请检查网络是否畅通后再试！", ShadowToast.getTextOfLatestToast());
            assertEquals(text, ((TextView) chat.findViewById(R.id.msg_et)).getText().toString());
            AppHost.runFor(500);
            assertNull(wangwu.find(m -> text.equals(ChatPeer.str(m, "talkmsg"))));
        } finally { // the network comes back and the link opens again, so no later test meets this service offline
            shadowOf(cm).setActiveNetworkInfo(network);
            link.reconnect();
            AppHost.waitFor("the link back", link::isConnected);
            AppHost.runFor(300);
        }
    }

    @Test
    public void offlineMessagesFromTheLoginReplyAreStored() throws Exception {
        ChatSteps.zhangsanOffline();
        wangwu = new ChatPeer("wangwu", "123456");
        String text = "离线消息 " + System.nanoTime();
        wangwu.say("talk", 1, text);
        AppHost.runFor(300);
        ChatSteps.front(com.calderio.tax.info.modules.MLogin.class);
        MHome home = AppHost.login("zhangsan", "123456");
        AppHost.waitFor("the offline message stored", () -> !ChatSteps.column(
                "select id from chat_records where talkmsg=?", text).isEmpty());
        AppHost.frames(home.findViewById(R.id.btn_message), 3);
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).contains(text));
        assertEquals("王五:" + text, ChatSteps.text(ChatSteps.notification()));
    }
}
