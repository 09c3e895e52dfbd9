package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HomeRecentTest extends HomeBase {
    static final String FACE = "20c4d4b178bf0eb5b9cabc900000ef15";

    static List<String> column(ListView list, int id) {
        AppHost.frames(list, 2);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static void waitRows(ListView list, int n) {
        AppHost.waitFor(n + " conversations", () -> rows(list) == n);
    }

    @Test
    public void conversationsShowNewestFirstAndATapOpensTheChatAndMarksItRead() throws Exception {
        HomeSteps me = HomeSteps.newUser("近况"), a = HomeSteps.newUser("甲"), b = HomeSteps.newUser("乙");
        HomeSteps.post("newfriend.do", "userid=" + me.id + "&friendid=" + b.id + "&parentgroupid=1G");
        MHome home = AppHost.login(me.name, "123456");
        ListView list = (ListView) home.findViewById(R.id.recent_listview);
        AppHost.runFor(60);
        assertTrue(home.findViewById(R.id.empty).isShown());
        a.online().say(me.id, "你好<img code=\"" + FACE + "\"/>");
        waitRows(list, 1);
        b.online().say(me.id, "后来的话");
        waitRows(list, 2);
        assertEquals(List.of("乙", "甲"), column(list, R.id.recent_name));
        assertEquals(List.of("后来的话", "你好[呲牙,f" + FACE + "]"), column(list, R.id.recent_message));
        assertFalse(column(list, R.id.recent_time).contains(""));
        assertTrue(list.getChildAt(0).findViewById(R.id.recent_icon).isShown());

        MessageStore store = ImApp.getInstance().getDbHelper();
        assertEquals(1, store.countUnreadRecords(b.id, me.id, 0L, "talk"));
        HomeSteps.touchRow(list, 0, false, 0);
        ChatActivity chat = AppHost.follow(ChatActivity.class);
        assertEquals("乙", HomeTabsTest.title(chat));
        assertEquals(0, store.countUnreadRecords(b.id, me.id, 0L, "talk"));
        assertEquals(1, store.countUnreadRecords(a.id, me.id, 0L, "talk"));
    }

    @Test
    public void longPressDeletesThroughTheDialogAndALeftSwipeDismisses() throws Exception {
        HomeSteps me = HomeSteps.newUser("删除"), a = HomeSteps.newUser("丙"), b = HomeSteps.newUser("丁"),
                c = HomeSteps.newUser("戊");
        MHome home = AppHost.login(me.name, "123456");
        ListView list = (ListView) home.findViewById(R.id.recent_listview);
        HomeSteps[] peers = {a, b, c};
        for (int i = 0; i < 3; i++) {
            peers[i].online().say(me.id, "话" + i);
            waitRows(list, i + 1);
        }
        assertEquals(List.of("戊", "丁", "丙"), column(list, R.id.recent_name));
        HomeSteps.touchRow(list, 1, true, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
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

        HomeSteps.touchRow(list, 0, false, 1);
        assertEquals(List.of("戊", "丙"), column(list, R.id.recent_name));
        HomeSteps.touchRow(list, 0, false, -1);
        assertEquals(List.of("丙"), column(list, R.id.recent_name));
        assertEquals(List.of(c.id, a.id), friendIds(store.loadSpeaks(me.id)));
    }

    @Test
    public void pushAndRequestRowsOpenTheirScreensAndAreMarkedRead() throws Exception {
        HomeSteps me = HomeSteps.newUser("行"), asker = HomeSteps.newUser("求友");
        HomeSteps.post("updateUserBaseInfo.do", "userid=" + me.id + "&verify=1");
        MHome home = AppHost.login(me.name, "123456");
        ListView list = (ListView) home.findViewById(R.id.recent_listview);
        assertNotNull("the IM stand-in runs in this class loader", StandIns.im());
        StandIns.im().pushNotice(me.id, "办税提醒", "本月申报期截止", "");
        waitRows(list, 1);
        HomeSteps.post("newfriend.do", "userid=" + asker.id + "&friendid=" + me.id + "&parentgroupid=1G");
        waitRows(list, 2);

        MessageStore store = ImApp.getInstance().getDbHelper();
        assertEquals(1, store.countUnreadRecords(0L, me.id, 0L, "popmsg"));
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

    static List<Object> friendIds(List<?> speaks) {
        return speaks.stream().map(s -> ((Speaking) s).getFriendid()).collect(Collectors.toList());
    }
}
