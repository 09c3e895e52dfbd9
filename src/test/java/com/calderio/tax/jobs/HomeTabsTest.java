/*
 * Checks the home screen's bottom tabs, a friend list refreshed by a server push, and the
 * network-lost warning. The first test clicks each tab, then checks that only its page is shown
 * and only its button selected, the title text, and the title bar's right button with the activity
 * it starts. The second test makes a friendship on the server after the friends tab is open and
 * polls the adapter until it appears. The third feeds disconnected network infos to the
 * connectivity shadow and broadcasts the change.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.AddFriendAct;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MmyInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class HomeTabsTest extends HostedTest {
    /**
     * TABS and PAGES are parallel arrays: index i of PAGES is the page that tab i shows, and the
     * assertions rely on this pairing.
     */
    static final int[] TABS = {R.id.btn_message, R.id.btn_friend, R.id.btn_group, R.id.btn_app, R.id.btn_set};
    static final int[] PAGES = {R.id.recent_listview, R.id.friend_xlistview, R.id.grouplw, R.id.e_maingrid,
            R.id.tax_info_shezhi_feedback_tv};

    @Test
    public void tabsSwitchPagesTitleAndRightButton() {
        MHome home = AppHost.login("zhaoliu", "123456");
        String[] titles = {"会话", "好友", "群组", "应用", "设置"};
        Class<?>[] opens = {MmyInfo.class, AddFriendAct.class, AddFriendAct.class};
        // Tab 0 is visited last, so switching back to it from another tab is checked too.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            home.findViewById(TABS[tab]).performClick();
            AppHost.runFor(60);
            for (int p = 0; p < PAGES.length; p++) {
                View page = home.findViewById(PAGES[p]);
                // For page 0 the visibility check is made on the list's parent rather than on the
                // list itself.
                page = p == 0 && page != null ? (View) page.getParent() : page;
                // Exactly the page whose index equals the clicked tab must be shown; a page not
                // found counts as not shown.
                assertEquals("tab " + tab + " page " + p, p == tab, page != null && page.isShown());
                assertEquals(p == tab, home.findViewById(TABS[p]).isSelected());
            }
            assertEquals(titles[tab], title(home));
            ViewGroup right = (ViewGroup) home.findViewById(R.id.tax_info_titlebar_rightcontent);
            // Only tabs 0 to 2 have a right-side title button; tabs 3 and 4 must have none.
            assertEquals(tab < 3 ? 1 : 0, right.getChildCount());
            if (tab < 3) {
                right.getChildAt(0).performClick();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(opens[tab].getName(), next.getComponent().getClassName());
                // The "type" extra is "U" for tab 0 only, and addFlag equals the tab index; for
                // tab 0 this also passes when addFlag is absent, because getIntExtra defaults to
                // 0.
                assertEquals(tab == 0 ? "U" : null, next.getStringExtra("type"));
                assertEquals(tab, next.getIntExtra("addFlag", 0));
            }
        }
    }

    @Test
    public void aPushedFriendRefreshesTheFriendsTab() throws Exception {
        // Two newly created users, so the friendship cannot already be in the list.
        Peer me = Peer.newUser("j12", "tabs"), other = Peer.newUser("j12", "新朋友");
        MHome home = AppHost.login(me.name, "123456");
        home.findViewById(R.id.btn_friend).performClick();
        AppHost.runFor(60);
        // The friendship is made after the friends tab is open, so the list has to update from the
        // push rather than from its first load.
        me.befriend(other);
        ExpandableListView friends = (ExpandableListView) home.findViewById(R.id.friend_xlistview);
        // The adapter is read again on every poll, because the list may replace it when it
        // refreshes.
        AppHost.waitFor("the new friend in the list", () -> hasChild(friends.getExpandableListAdapter(), "新朋友"));

    }

    static boolean hasChild(ExpandableListAdapter a, String nick) {
        // A null adapter ends the loop at once and returns false, so polling keeps waiting until
        // the list has one.
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // Every child is cast to Friends, so a child of any other type throws
                // ClassCastException.
                if (nick.equals(((Friends) a.getChild(g, c)).getNick())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void losingTheNetworkIsToldOnTheScreen() {
        MHome home = AppHost.login("zhaoliu", "123456");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        // The active network is the disconnected mobile one and Wi-Fi is disconnected as well, so
        // no network is up.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runFor(60);
        assertEquals("网络异常，请检查网络是否畅通后再试！", ShadowToast.getTextOfLatestToast());
        // The warning is only a toast: the home screen and its tabs stay shown.
        assertTrue(home.findViewById(R.id.btn_message).isShown());
        // Cleared so the second assertion cannot pass on the first toast.
        ShadowToast.reset();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runFor(60);
        assertEquals("网络异常，请检查网络是否畅通后再试！", ShadowToast.getTextOfLatestToast());
    }
}
