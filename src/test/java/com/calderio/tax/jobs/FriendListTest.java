package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {
    private FriendSteps peer;

    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.end();
        if (peer != null) {
            peer.closeBlocking();
        }
    }

    /** Job 1 (read-only on the seed user zhangsan, the one with two categories). */
    @Test
    public void friendsTabShowsCategoriesOnlineStateSearchAndOpensChat() throws Exception {
        MHome home = AppHost.login("zhangsan", "123456");
        home.findViewById(R.id.btn_friend).performClick();
        ExpandableListView list = home.findViewById(R.id.friend_xlistview);
        AppHost.frames(list, 3);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals("我的好友", groups.getGroup(0));
        assertEquals("同事", groups.getGroup(1));
        assertEquals("王五", nick(groups, 1, "王五"));

        // one category open at a time
        tapGroup(list, 0);
        assertTrue(list.isGroupExpanded(0));
        tapGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));

        // wangwu logs in elsewhere; the next heart answer marks him online
        peer = FriendSteps.seed("wangwu", 3).online();
        AppHost.waitFor("wangwu online", () -> child(list.getExpandableListAdapter(), 1, "王五").getPhStatus() == 1);
        AppHost.frames(list, 3);
        TextView count = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.online_count);
        assertTrue(count.getText().toString().startsWith("1/"));
        tapGroup(list, 1);
        View row = childRow(list, 1, "王五");
        assertEquals(View.VISIBLE, row.findViewById(R.id.stateicon).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.contact_imgtag).getVisibility());

        // pinyin initials search, "no result", tap opens the chat
        EditText search = home.findViewById(R.id.et_search_keyword);
        ListView results = home.findViewById(R.id.lvinfo);
        search.setText("qqq");
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_info).getVisibility());
        assertEquals("没有找到相关好友", ((TextView) home.findViewById(R.id.tv_info)).getText().toString());
        search.setText("ww");
        assertEquals(View.GONE, home.findViewById(R.id.tv_info).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        AppHost.frames(results, 3);
        assertEquals(1, results.getAdapter().getCount());
        FriendSteps.tapRow(results, 0);
        ChatActivity chat = AppHost.follow(ChatActivity.class);
        assertTrue(AppHost.visibleTexts(chat).contains("王五"));
        search.setText("");
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    static void tapGroup(ExpandableListView list, int group) {
        AppHost.frames(list, 2);
        FriendSteps.tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
        AppHost.frames(list, 2);
    }

    static Friends child(ExpandableListAdapter a, int group, String nick) {
        for (int i = 0; i < a.getChildrenCount(group); i++) {
            if (nick.equals(((Friends) a.getChild(group, i)).getNick())) {
                return (Friends) a.getChild(group, i);
            }
        }
        throw new AssertionError("no " + nick + " in group " + group);
    }

    static String nick(ExpandableListAdapter a, int group, String nick) {
        return child(a, group, nick).getNick();
    }

    static View childRow(ExpandableListView list, int group, String nick) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int i = 0; i < a.getChildrenCount(group); i++) {
            if (nick.equals(((Friends) a.getChild(group, i)).getNick())) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, i));
                return list.getChildAt(flat - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + nick);
    }
}
