package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MmyInfo;
import com.calderio.tax.info.modules.MyInfoChat;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {
    private FriendSteps friend, leaver, third;

    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.end();
        for (FriendSteps p : new FriendSteps[]{friend, leaver, third}) {
            if (p != null) {
                p.closeBlocking();
            }
        }
    }

    /** Job 4: friend profile from the chat, clear its history, delete the friend; the other side drops us. */
    @Test
    public void friendProfileClearsHistoryAndDeletesBothSides() throws Exception {
        FriendSteps me = FriendSteps.newUser("庚七", 0);
        while (FriendSteps.newUser("填", 0).id < 128) {
            // ids over 127: no Long instance cache behind an == between ids
        }
        friend = FriendSteps.newUser("辛八", 0);
        leaver = FriendSteps.newUser("壬九", 0);
        me.befriend(friend);
        me.befriend(leaver);
        friend.online();
        leaver.online();
        MHome home = AppHost.login(me.name, "123456");
        say(friend, me);
        say(leaver, me);
        AppHost.waitFor("messages stored", () -> records(friend, me) == 1 && records(leaver, me) == 1);

        home.findViewById(R.id.btn_friend).performClick();
        ExpandableListView list = home.findViewById(R.id.friend_xlistview);
        FriendListTest.tapGroup(list, 0);
        View row = FriendListTest.childRow(list, 0, "辛八");
        FriendSteps.tapRow(list, list.getFirstVisiblePosition() + list.indexOfChild(row));
        ChatActivity chat = AppHost.follow(ChatActivity.class);
        FriendSteps.rightButton(chat).performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        MmyInfo profile = AppHost.follow(MmyInfo.class);
        AppHost.waitFor("the profile", () -> friend.name.equals(text(profile, R.id.tv_name)));
        assertTrue(AppHost.visibleTexts(profile).contains("好友资料"));
        assertEquals("辛八", text(profile, R.id.tv_nick));
        assertEquals("男", text(profile, R.id.tv_sex));
        String avatar = AppConfig.avatarUrl + "F" + friend.id + "&updatetimestamp=" + FriendSteps.user(friend.id).get("updatetimestamp").getAsLong();
        AppHost.waitFor("the avatar", () -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(avatar + "_")));

        // clear the chat history with this friend
        profile.findViewById(R.id.txt_clear_chat).performClick();
        confirm("删除成功");
        assertEquals(0, records(friend, me));
        assertEquals(1, records(leaver, me));

        // delete the friend: both sides on the server, the push to him, the chat closes
        profile.findViewById(R.id.txt_del_friend).performClick();
        confirm("删除好友成功");
        assertTrue(profile.isFinishing());
        assertNull(FriendAddTest.friend(friend.id));
        assertEquals(me.id, friend.awaitPush("deletefriend").get("friendid").getAsLong());
        shadowOf(chat).receiveResult(asked, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue(chat.isFinishing());

        // the other side deletes us: the push drops him and his messages, the list refreshes
        FriendSteps.post("deletefriend.do", "userid=" + leaver.id + "&friendid=" + me.id);
        AppHost.waitFor("dropped", () -> FriendAddTest.friend(leaver.id) == null);
        assertEquals(0, records(leaver, me));
        AppHost.waitFor("list refreshed", () -> list.getExpandableListAdapter().getChildrenCount(0) == 0);
    }

    /** Job 7: MyInfoChat, started by explicit intent, shows the friend and deletes the chat and the friend. */
    @Test
    public void myInfoChatShowsFriendAndDeletesChatAndFriend() throws Exception {
        FriendSteps me = FriendSteps.newUser("癸十", 0);
        third = FriendSteps.newUser("子一", 0);
        me.befriend(third);
        third.online();
        AppHost.login(me.name, "123456");
        say(third, me);
        AppHost.waitFor("message stored", () -> records(third, me) == 1);

        MyInfoChat screen = AppHost.launch(MyInfoChat.class, new Intent().putExtra("friendId", third.id));
        AppHost.waitFor("the friend", () -> third.name.equals(text(screen, R.id.tv_name)));
        assertEquals("子一", text(screen, R.id.tv_nick));
        screen.findViewById(R.id.tv_del_chat).performClick();
        assertEquals(0, records(third, me));
        screen.findViewById(R.id.tv_del_friend).performClick();
        AppHost.waitFor("deleted", () -> ShadowToast.showedToast("删除好友成功"));
        assertNull(FriendAddTest.friend(third.id));
        assertEquals(me.id, third.awaitPush("deletefriend").get("friendid").getAsLong());
    }

    static void say(FriendSteps from, FriendSteps to) {
        from.send("{\"type\":\"talk\",\"toid\":" + to.id + ",\"talkmsg\":\"你好\",\"res\":\"phone\"}");
    }

    static int records(FriendSteps friend, FriendSteps me) {
        return ImApp.getInstance().getDbHelper().countChatRecords(friend.id, me.id, 0, "talk");
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the positive button of the dialog shown and waits for the toast. */
    static void confirm(String toast) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(toast, () -> ShadowToast.showedToast(toast));
    }
}
