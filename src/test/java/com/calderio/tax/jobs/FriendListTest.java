/*
 * Checks the friends tab of the seed account zhangsan. Its two categories appear in order, only
 * one can be open at a time, and a peer logging in changes the group's online count and the row
 * icons. Searching by pinyin initials replaces the list with results. tapGroup, index and childRow
 * convert between group or child indices, packed positions, flat positions and on-screen child
 * views. All of them expect the list to be laid out first with AppHost.frames.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.calderio.tax.AppHost;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;

import org.junit.Test;

public class FriendListTest extends FriendSteps {

    /** Job 1, read-only on the seed user zhangsan (the one with two categories). */
    @Test
    public void friendsTabShowsCategoriesOnlineStateSearchAndOpensChat() throws Exception {
        MHome home = AppHost.login("zhangsan", "123456");
        home.findViewById(R.id.btn_friend).performClick();
        ExpandableListView list = home.findViewById(R.id.friend_xlistview);
        AppHost.frames(list, 3);
        assertEquals("我的好友", list.getExpandableListAdapter().getGroup(0));
        assertEquals("同事", list.getExpandableListAdapter().getGroup(1));

        // one category open at a time
        tapGroup(list, 0);
        assertTrue(list.isGroupExpanded(0));
        tapGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));

        // wangwu logs in elsewhere; the next heart answer marks him online
        new Peer("wangwu", 3).online();
        AppHost.waitFor("wangwu online", () -> ((Friends) list.getExpandableListAdapter()
                .getChild(1, index(list.getExpandableListAdapter(), 1, "王五"))).getPhStatus() == 1);
        AppHost.frames(list, 3);
        // With group 0 collapsed, group 1's header is at flat position 1. Subtracting the first
        // visible position gives its child view, whose count must begin with one online.
        assertTrue(text(list.getChildAt(1 - list.getFirstVisiblePosition()), R.id.online_count).startsWith("1/"));
        // childRow below needs group 1 open, with its rows laid out.
        tapGroup(list, 1);
        View row = childRow(list, 1, "王五");
        assertEquals(View.VISIBLE, row.findViewById(R.id.stateicon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.contact_imgtag).getVisibility());

        // pinyin initials search, "no result", a tap opens the chat
        EditText search = home.findViewById(R.id.et_search_keyword);
        ListView results = home.findViewById(R.id.lvinfo);
        // A key that matches no friend shows the no-result message.
        search.setText("qqq");
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_info).getVisibility());
        assertEquals("没有找到相关好友", text(home, R.id.tv_info));
        // wangwu's initials match exactly one friend. The grouped list is hidden and the result
        // list shows one row.
        search.setText("ww");
        assertEquals(View.GONE, home.findViewById(R.id.tv_info).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        AppHost.frames(results, 3);
        assertEquals(1, results.getAdapter().getCount());
        tapRow(results, 0);
        assertTrue(AppHost.visibleTexts(AppHost.follow(ChatActivity.class)).contains("王五"));
        // Clearing the key brings the grouped list back.
        search.setText("");
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /**
     * Frames before the tap keep flat positions current. The group's packed position is turned
     * into a flat position and tapped like a row, and frames after the tap let expand or collapse
     * finish its layout.
     */
    static void tapGroup(ExpandableListView list, int group) {
        AppHost.frames(list, 2);
        tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
        AppHost.frames(list, 2);
    }

    /**
     * Searches the adapter, not the screen, so it also finds children of collapsed groups. The
     * first matching nick wins, and a missing nick fails the test.
     */
    static int index(ExpandableListAdapter a, int group, String nick) {
        for (int i = 0; i < a.getChildrenCount(group); i++) {
            if (nick.equals(((Friends) a.getChild(group, i)).getNick())) {
                return i;
            }
        }
        throw new AssertionError("no " + nick + " in group " + group);
    }

    /** The shown row of a friend in an open category. */
    static View childRow(ExpandableListView list, int group, String nick) {
        long packed = ExpandableListView.getPackedPositionForChild(group, index(list.getExpandableListAdapter(), group, nick));
        // Flat position minus the first visible position is the index among laid-out children; a
        // row scrolled off screen gives null.
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }
}
