/*
 * Checks that leaving a group from its info screen clears it everywhere. The test first enrols a
 * fresh user in class 101 on the server through Peer.im, logs in, and seeds one group chat record
 * and one recent-conversation Speaking row in the local MessageStore. It then taps the exit row
 * and waits for the success toast. After that the group must be gone from FriendInfo, from the
 * in-memory chat group list, from the stored records and speaks, from the groups tab and from the
 * server's member list. The second test empties the in-memory list before tapping exit, so the
 * message cleanup must not depend on finding the group there.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.database.MessageStore;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.MsgRecord;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MGroupInfo;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.views.VRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GroupExitTest extends HostedTest {

    /** Job 5: leaving a group drops it from the lists and its messages from the phone, and closes the info screen. */
    @Test
    public void exitGroupRemovesItAndItsMessages() throws Exception {
        Peer user = Peer.newUser("gex");
        long me = user.id;
        // Enrolment happens before login so that the login's group list already holds class 101,
        // which openInfo needs in order to find the row.
        Peer.im("addclassmem.do", "userid", me, "classid", 101, "parentgroupid", "2G");
        MHome home = AppHost.login(user.name, "123456");
        assertEquals(me, (long) AppConfig.currentUserId);
        MessageStore store = ImApp.getInstance().getDbHelper();
        SQLiteDatabase db = store.getWritableDatabase();
        store.saveChatRecord(db, record(me));
        // The Speaking row ties class 101 to this user with type grouptalk, matching the counts
        // checked next, so loadSpeaks returns it and the exit has to remove it.
        store.saveSpeaking(db, new Speaking(1L, 0, "张三", "税务交流群", "大家好", 1, System.currentTimeMillis(),
                "grouptalk", 101L, me, 0L));
        assertEquals(1, store.countChatRecords(0, me, 101, "grouptalk"));
        assertEquals(1, store.loadSpeaks(me).size());

        MGroupInfo info = GroupInfoTest.openInfo(home, 101);
        info.findViewById(R.id.tvexitgroup).performClick();
        AppHost.waitFor("the reply", () -> "您已退出该群".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info.isFinishing());
        assertNull(FriendInfo.GetGroups(101L));
        assertEquals(0, ImApp.getInstance().getChatGroups().size());
        assertEquals(0, store.countChatRecords(0, me, 101, "grouptalk"));
        assertEquals(0, store.loadSpeaks(me).size());
        VRefreshListView groups = (VRefreshListView) home.findViewById(R.id.grouplw);
        AppHost.frames(groups, 3);
        assertEquals(1, groups.getChildCount()); // the pull header alone
        // The member list is raw JSON; matching the userid together with its trailing comma keeps
        // an id such as 12 from matching 123.
        assertFalse(Peer.im("listClassMember.do", "classid", 101).contains("\"userid\":" + me + ","));
    }

    /** Leaving a group the list no longer holds (left elsewhere, the list synced since) still drops its messages. */
    @Test
    public void exitGroupMissingFromTheListDropsItsMessages() throws Exception {
        Peer user = Peer.newUser("gex");
        Peer.im("addclassmem.do", "userid", user.id, "classid", 101, "parentgroupid", "2G");
        MHome home = AppHost.login(user.name, "123456");
        MessageStore store = ImApp.getInstance().getDbHelper();
        store.saveChatRecord(store.getWritableDatabase(), record(user.id));
        MGroupInfo info = GroupInfoTest.openInfo(home, 101);
        // The list is cleared after the info screen has opened, so the screen itself stays intact
        // while the group is absent from the list.
        ImApp.getInstance().getChatGroups().clear();
        info.findViewById(R.id.tvexitgroup).performClick();
        AppHost.waitFor("the reply", () -> "您已退出该群".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info.isFinishing());
        assertEquals(0, store.countChatRecords(0, user.id, 101, "grouptalk"));
    }

    /**
     * Builds a stored grouptalk message from sender 1 to the user in class 101, with isNew set to
     * 1, so countChatRecords finds exactly one.
     */
    private static MsgRecord record(long me) {
        MsgRecord r = new MsgRecord();
        r.setFromid(1L);
        r.setToid(me);
        r.setUserid(me);
        r.setClassid(101L);
        r.setType("grouptalk");
        r.setTalkmsg("大家好");
        r.setFromNick("张三");
        r.setTimestamp(System.currentTimeMillis());
        r.setMsgType(0);
        r.setRes("phone");
        r.setIsNew(1);
        r.setIsComMeg(1);
        r.setIconid(0);
        r.setUpdatetimestamp(0L);
        return r;
    }
}
