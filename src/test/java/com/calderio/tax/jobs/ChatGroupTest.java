package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: chatting in class 101 (members zhangsan, lisi, wangwu) opened from the groups tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {
    private ChatPeer wangwu;
    private ChatPeer lisi;

    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() {
        if (wangwu != null) {
            wangwu.close();
        }
        if (lisi != null) {
            lisi.close();
        }
        AppHost.end();
    }

    @Test
    public void groupMessagesReachEveryMemberAndShowTheSendersNick() throws Exception {
        wangwu = new ChatPeer("wangwu", "123456");
        lisi = new ChatPeer("lisi", "123456");
        MHome home = AppHost.login("zhangsan", "123456");
        ChatActivity chat = openGroup(home, "税务交流群");
        assertTrue(AppHost.visibleTexts(chat).contains("税务交流群"));

        String mine = "大家好 " + System.nanoTime();
        ChatSteps.send(chat, mine);
        JsonObject got = wangwu.await("the grouptalk at wangwu", m -> mine.equals(ChatPeer.str(m, "talkmsg")));
        assertEquals("grouptalk", ChatPeer.str(got, "type"));
        assertEquals("101", ChatPeer.str(got, "classid"));
        lisi.await("the grouptalk at lisi", m -> mine.equals(ChatPeer.str(m, "talkmsg")));
        ChatSteps.awaitRow(chat, mine);
        assertNull(ChatSteps.row(chat, mine).findViewById(R.id.tv_fromnick));

        String theirs = "欢迎 " + System.nanoTime();
        wangwu.say("grouptalk", 101, theirs);
        ChatSteps.awaitRow(chat, theirs);
        String nick = ((TextView) ChatSteps.row(chat, theirs).findViewById(R.id.tv_fromnick)).getText().toString();
        assertTrue(nick, nick.contains("王五"));

        chat.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ChatSteps.front(home);
        String later = "开会了 " + System.nanoTime();
        wangwu.say("grouptalk", 101, later);
        AppHost.waitFor("the stored group message", () -> !ChatSteps.column(
                "select id from chat_records where talkmsg=? and classid=101", later).isEmpty());
        Notification n = ChatSteps.notification();
        assertEquals("张三 (1条新消息)", ChatSteps.title(n));
        View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("税务交流群", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("王五:" + later, ((TextView) shown.findViewById(R.id.text)).getText().toString());
    }

    /** Taps the groups tab and the group's row. */
    private static ChatActivity openGroup(MHome home, String name) {
        home.findViewById(R.id.btn_group).performClick();
        AppHost.frames(home.findViewById(R.id.btn_group), 3);
        ListView list = (ListView) home.findViewById(R.id.grouplw);
        AppHost.frames(list, 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), name)) {
                ChatSteps.tap(list, list.getPositionForView(list.getChildAt(i)));
                return ChatSteps.front(AppHost.follow(ChatActivity.class));
            }
        }
        throw new AssertionError(name + " is not in the groups list");
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
