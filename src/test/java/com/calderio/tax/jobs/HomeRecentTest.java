/*
 * Exercises the home screen's recent-conversations list. Peers made through Peer send messages,
 * friend requests or pushed notices, and the list must order, count, open, mark read and delete
 * conversations to match. column and rows read the visible text and the adapter size, waitRows
 * polls for a count, and HomeSteps.touchRow plays taps, long presses and swipes. Read state is
 * checked in the MessageStore with countUnreadRecords, and deletions with loadSpeaks.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MPopMsg;
import com.calderio.tax.info.modules.MValidation;

import app.database.MessageStore;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

public class HomeRecentTest extends HostedTest {
    /**
     * A face code put inside an img tag; the list must render the message as the text checked
     * below.
     */
    static final String FACE = "20c4d4b178bf0eb5b9cabc900000ef15";

    /**
     * Lays the list out first, then collects one TextView's text from each child, so it covers
     * only the rows on screen.
     */
    static List<String> column(ListView list, int id) {
        AppHost.frames(list, 2);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static int rows(ListView list) {
        // A list with no adapter yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static void waitRows(ListView list, int n) {
        AppHost.waitFor(n + " conversations", () -> rows(list) == n);
    }

    @Test
    public void conversationsShowNewestFirstAndATapOpensTheChatAndMarksItRead() throws Exception {
        Peer me = Peer.newUser("j12", "近况"), a = Peer.newUser("j12", "甲"), b = Peer.newUser("j12", "乙");
        me.befriend(b);
        MHome home = AppHost.login(me.name, "123456");
        ListView list = (ListView) home.findViewById(R.id.recent_listview);
        AppHost.runFor(60);
        assertTrue(home.findViewById(R.id.empty).isShown());
        // a sends first and b sends twice afterwards, so b's conversation is newer and holds two
        // unread messages.
        a.online().say("talk", me.id, "你好<img code=\"" + FACE + "\"/>");
        waitRows(list, 1);
        b.online().say("talk", me.id, "先说的话");
        b.say("talk", me.id, "后来的话");
        AppHost.waitFor("both of 乙's messages", () -> column(list, R.id.recent_message).contains("后来的话"));
        assertEquals(List.of("乙", "甲"), column(list, R.id.recent_name));
        assertEquals(List.of("后来的话", "你好[呲牙]"), column(list, R.id.recent_message));
        assertEquals(List.of("2", "1"), column(list, R.id.recent_count));
        assertFalse(column(list, R.id.recent_time).contains(""));
        assertTrue(list.getChildAt(0).findViewById(R.id.recent_icon).isShown());

        MessageStore store = ImApp.getInstance().getDbHelper();
        HomeSteps.touchRow(list, 0, false, 0);
        ChatActivity chat = AppHost.follow(ChatActivity.class);
        assertEquals("乙", title(chat));
        assertEquals(0, store.countUnreadRecords(b.id, me.id, 0L, "talk"));
        assertEquals(1, store.countUnreadRecords(a.id, me.id, 0L, "talk"));
        chat.finish();
        // The pause and resume play the return to home after the chat closes. Then b's count must
        // be hidden and a's still shown.
        new Instrumentation().callActivityOnPause(home);
        new Instrumentation().callActivityOnResume(home);
        AppHost.frames(list, 2);
        assertFalse(list.getChildAt(0).findViewById(R.id.recent_count).isShown());
        assertTrue(list.getChildAt(1).findViewById(R.id.recent_count).isShown());
    }

    @Test
    public void longPressDeletesThroughTheDialogAndALeftSwipeDismisses() throws Exception {
        Peer me = Peer.newUser("j12", "删除"), a = Peer.newUser("j12", "丙"), b = Peer.newUser("j12", "丁"),
                c = Peer.newUser("j12", "戊");
        MHome home = AppHost.login(me.name, "123456");
        ListView list = (ListView) home.findViewById(R.id.recent_listview);
        Peer[] peers = {a, b, c};
        // Waiting for each new row before the next send fixes the order, newest first: 戊, 丁, 丙.
        for (int i = 0; i < 3; i++) {
            peers[i].online().say("talk", me.id, "话" + i);
            waitRows(list, i + 1);
        }
        assertEquals(List.of("戊", "丁", "丙"), column(list, R.id.recent_name));
        HomeSteps.touchRow(list, 1, true, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // textview_two closes the dialog and keeps all three rows, while textview_one below
        // removes the row from the list and from the stored speaks.
        dialog.findViewById(R.id.textview_two).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, rows(list));

        HomeSteps.touchRow(list, 1, true, 0);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.textview_one).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("戊", "丙"), column(list, R.id.recent_name));
        MessageStore store = ImApp.getInstance().getDbHelper();
        assertEquals(List.of(c.id, a.id), friendIds(store.loadSpeaks(me.id)));

        // touchRow's last argument swipes the row. A swipe of 1 leaves the rows as they are, while
        // -1, a left swipe, takes the top row off the screen; the stored speaks still hold both,
        // so a swipe only hides the row.
        HomeSteps.touchRow(list, 0, false, 1);
        assertEquals(List.of("戊", "丙"), column(list, R.id.recent_name));
        HomeSteps.touchRow(list, 0, false, -1);
        assertEquals(List.of("丙"), column(list, R.id.recent_name));
        assertEquals(List.of(c.id, a.id), friendIds(store.loadSpeaks(me.id)));
    }

    @Test
    public void pushAndRequestRowsOpenTheirScreensAndAreMarkedRead() throws Exception {
        Peer me = Peer.newUser("j12", "行"), asker = Peer.newUser("j12", "求友");
        // The user is set to need verification, so the friend request below arrives as a row that
        // opens MValidation with type system.
        Peer.im("updateUserBaseInfo.do", "userid", me.id, "verify", 1);
        MHome home = AppHost.login(me.name, "123456");
        ListView list = (ListView) home.findViewById(R.id.recent_listview);
        assertNotNull("the IM stand-in runs in this class loader", StandIns.im());
        // The pushed notice becomes a popmsg row; it is checked unread in the store before the tap
        // and read after it.
        StandIns.im().pushNotice(me.id, "办税提醒", "本月申报期截止", "");
        waitRows(list, 1);
        asker.befriend(me);
        waitRows(list, 2);

        MessageStore store = ImApp.getInstance().getDbHelper();
        assertEquals(1, store.countUnreadRecords(0L, me.id, 0L, "popmsg"));
        // The request arrived last, so it is row 0 and the notice is row 1.
        HomeSteps.touchRow(list, 1, false, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MPopMsg.class.getName(), next.getComponent().getClassName());
        assertEquals(0, store.countUnreadRecords(0L, me.id, 0L, "popmsg"));

        assertEquals(1, store.countUnreadRecords(0L, me.id, 0L, "system"));
        HomeSteps.touchRow(list, 0, false, 0);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MValidation.class.getName(), next.getComponent().getClassName());
        assertEquals("system", next.getStringExtra("type"));
        assertEquals(0, store.countUnreadRecords(0L, me.id, 0L, "system"));
    }

    /**
     * Maps stored speaks to their friend ids, keeping the store's order for the comparison.
     */
    static List<Object> friendIds(List<?> speaks) {
        return speaks.stream().map(s -> ((Speaking) s).getFriendid()).collect(Collectors.toList());
    }
}
