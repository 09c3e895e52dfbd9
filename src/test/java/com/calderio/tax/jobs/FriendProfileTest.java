/*
 * Robolectric tests for a friend's profile screens and for removing friends. The first test opens
 * MmyInfo from a chat, clears that friend's history, deletes the friend and returns the result to
 * the chat. Another friend then deletes us through the server. The second test launches MyInfoChat
 * directly by intent. The third stops the IM server and checks that both screens close their
 * loading dialog after failing. records counts stored talk messages in the local database; confirm
 * clicks the positive button of a dialog and waits for a toast.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MmyInfo;
import com.calderio.tax.info.modules.MyInfoChat;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

public class FriendProfileTest extends FriendSteps {

    /** Job 4: friend profile from the chat, clear its history, delete the friend; another friend drops us. */
    @Test
    public void friendProfileClearsHistoryAndDeletesBothSides() throws Exception {
        Peer me = newUser("庚七", 0);
        // Each pass registers a throwaway account. The loop ends once one of them gets an id of at
        // least 128, and friend and leaver are registered only after that.
        while (newUser("填", 0).id < 128) {
            // ids over 127, where == between two Long ids no longer holds
        }
        Peer friend = newUser("辛八", 0);
        Peer leaver = newUser("壬九", 0);
        me.befriend(friend);
        me.befriend(leaver);
        MHome home = AppHost.login(me.name, "123456");
        // Each peer sends me one talk message; the wait ensures both are stored locally before any
        // deletion.
        friend.online().say("talk", me.id, "你好");
        leaver.online().say("talk", me.id, "你好");
        AppHost.waitFor("messages stored", () -> records(friend, me) == 1 && records(leaver, me) == 1);

        home.findViewById(R.id.btn_friend).performClick();
        ExpandableListView list = home.findViewById(R.id.friend_xlistview);
        FriendListTest.tapGroup(list, 0);
        // The child view is mapped back to its flat position, which tapRow needs.
        tapRow(list, list.getFirstVisiblePosition() + list.indexOfChild(FriendListTest.childRow(list, 0, "辛八")));
        ChatActivity chat = AppHost.follow(ChatActivity.class);
        rightButton(chat).performClick();
        // The intent is peeked before follow consumes it, so receiveResult below can answer the
        // very request the chat made.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        MmyInfo profile = AppHost.follow(MmyInfo.class);
        AppHost.waitFor("the profile", () -> friend.name.equals(text(profile, R.id.tv_name)));
        assertTrue(AppHost.visibleTexts(profile).contains("好友资料"));
        assertEquals("辛八", text(profile, R.id.tv_nick));
        assertEquals("男", text(profile, R.id.tv_sex));
        // The avatar counts as loaded only when the memory cache holds it at the friend's current
        // timestamp.
        AppHost.waitFor("the avatar", () -> avatarLoaded(friend.id));

        // clear the chat history with this friend
        profile.findViewById(R.id.txt_clear_chat).performClick();
        confirm("删除成功");
        assertEquals(0, records(friend, me));
        // Clearing affects only this friend's history; leaver's message stays.
        assertEquals(1, records(leaver, me));

        // delete the friend: both sides on the server, the push to him, the chat closes
        profile.findViewById(R.id.txt_del_friend).performClick();
        confirm("删除好友成功");
        assertTrue(profile.isFinishing());
        assertNull(friend(friend.id));
        assertEquals(me.id, friend.awaitPush("deletefriend").get("friendid").getAsLong());
        // The profile's result code and intent are passed back to the chat as the answer to asked,
        // and the chat finishes on receiving them.
        shadowOf(chat).receiveResult(asked, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue(chat.isFinishing());

        // the other side deletes us: the push drops him and his messages, the list refreshes
        Peer.im("deletefriend.do", "userid", leaver.id, "friendid", me.id);
        AppHost.waitFor("dropped", () -> friend(leaver.id) == null);
        // No friend remains under the pinyin initials rj, and his messages are gone.
        assertNull(ImApp.getInstance().getDbHelper().searchFriendsByPinyin("rj"));
        assertEquals(0, records(leaver, me));
        AppHost.waitFor("list refreshed", () -> list.getExpandableListAdapter().getChildrenCount(0) == 0);
    }

    /** Job 7: MyInfoChat, started by explicit intent, shows the friend and deletes the chat and the friend. */
    @Test
    public void myInfoChatShowsFriendAndDeletesChatAndFriend() throws Exception {
        Peer me = newUser("癸十", 0);
        Peer friend = newUser("子一", 0);
        me.befriend(friend);
        AppHost.login(me.name, "123456");
        friend.online().say("talk", me.id, "你好");
        AppHost.waitFor("message stored", () -> records(friend, me) == 1);

        // friend.id is put as a long extra, the type the screen reads friendId with.
        MyInfoChat screen = AppHost.launch(MyInfoChat.class, new Intent().putExtra("friendId", friend.id));
        AppHost.waitFor("the friend", () -> friend.name.equals(text(screen, R.id.tv_name)));
        assertEquals("子一", text(screen, R.id.tv_nick));
        screen.findViewById(R.id.tv_del_chat).performClick();
        // Deleting the chat asks for no confirmation here, so the count is 0 straight after the
        // click.
        assertEquals(0, records(friend, me));
        screen.findViewById(R.id.tv_del_friend).performClick();
        toast("删除好友成功");
        assertNull(friend(friend.id));
        assertNull(ImApp.getInstance().getDbHelper().searchFriendsByPinyin("zy"));
        assertEquals(me.id, friend.awaitPush("deletefriend").get("friendid").getAsLong());
    }

    /** With the server out of reach, both profile screens give up after their retries and close the spinner. */
    @Test
    public void failedProfileFetchClosesTheSpinner() throws Exception {
        // The finally block restarts the server, so later tests find it running even if an
        // assertion fails.
        StandIns.im().stop();
        try {
            for (Class<? extends Activity> screen : List.of(MmyInfo.class, MyInfoChat.class)) {
                AppHost.launch(screen, new Intent().putExtra("friendId", 1L));
                // The latest dialog is the loading spinner. Each screen must dismiss it once its
                // retries fail.
                AppHost.waitFor("the spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            StandIns.im().start(30000, true);
        }
        // Checked after both screens have run; showedToast matches any toast shown since the last
        // reset.
        toast("网络异常，请检查网络是否畅通后再试！");
    }

    static int records(Peer friend, Peer me) {
        return ImApp.getInstance().getDbHelper().countChatRecords(friend.id, me.id, 0, "talk");
    }

    /** Taps the positive button of the dialog shown and waits for the toast. */
    static void confirm(String toast) {
        // The reset makes the wait match only a toast raised by this click.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(toast);
    }
}
