/*
 * Robolectric tests for adding friends, run against the IM server through Peer accounts made by
 * FriendSteps. The first test opens AddFriendAct from the friends tab and covers a not-found
 * search and a search for one's own account. It then adds a user without verification at once on
 * both sides and sends a request to a user with verification. The second test puts requests on the
 * server with Peer.im, follows them from the recent list into MValidation and MValidationInfo,
 * then accepts one and refuses the other. search and card drive the search-to-add flow; row finds
 * a request row by nick and state.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.AddFriendAct;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MValidation;
import com.calderio.tax.info.modules.MValidationInfo;
import com.calderio.tax.info.modules.MmyInfo;
import com.calderio.tax.info.views.SwipeListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FriendAddTest extends FriendSteps {

    /** Job 2: search (not found, own account, card), category and remark, added at once or by request. */
    @Test
    public void addFriendFindsAddsAtOnceOrSendsRequest() throws Exception {
        // open and strict are put online so that awaitPush can read what the server pushes to
        // them. strict's verify 1 means adding it needs approval.
        Peer me = newUser("甲一", 0);
        Peer open = newUser("乙二", 0).online();
        Peer strict = newUser("丙三", 1).online();
        MHome home = AppHost.login(me.name, "123456");
        home.findViewById(R.id.btn_friend).performClick();
        // The right title button on the friends tab starts AddFriendAct, which follow then
        // launches.
        rightButton(home).performClick();
        AddFriendAct add = AppHost.follow(AddFriendAct.class);
        assertTrue(AppHost.visibleTexts(add).contains("添加好友"));

        // Prefixing me's name gives a key expected to match no account, which should produce the
        // not-found toast.
        search(add, "nobody" + me.name);
        toast("没有该账户信息！");
        search(add, me.name);
        // A search for one's own account starts a profile activity instead of showing a card. The
        // wait polls until that intent is queued, and only then can follow launch MmyInfo.
        AppHost.waitFor("own profile", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MmyInfo own = AppHost.follow(MmyInfo.class);
        AppHost.waitFor("own name", () -> me.name.equals(text(own, R.id.tv_name)));

        // a user without verification: card, category, remark, added at once on both sides
        card(add, open);
        assertEquals("乙二", text(add, R.id.tv_nick));
        assertEquals("男", text(add, R.id.tv_sex));
        assertEquals(View.GONE, add.findViewById(R.id.lladdmsg).getVisibility());
        Spinner category = add.findViewById(R.id.info_group_sp);
        // A few frames let the category spinner fill its adapter before the default selection is
        // read.
        AppHost.frames(category, 3);
        assertEquals("我的好友", category.getSelectedItem());
        ((EditText) add.findViewById(R.id.edtremark)).setText("老乙");
        add.findViewById(R.id.tv_addfriend).performClick();
        toast("添加好友成功");
        // After the add, the screen goes back to the search panel.
        assertEquals(View.VISIBLE, add.findViewById(R.id.up_search).getVisibility());
        // The new friend reaches ImApp's list asynchronously. Its nick is the remark typed above,
        // not the account's own nick.
        AppHost.waitFor("friend pushed", () -> friend(open.id) != null);
        assertEquals("老乙", friend(open.id).getNick());
        assertNotNull(ImApp.getInstance().getDbHelper().searchFriendsByPinyin(friend(open.id).getPinyin()));
        // The push to the other side carries me.id as friendid, so the friendship is recorded for
        // both users.
        assertEquals(me.id, open.awaitPush("addfriend").getAsJsonObject("friend").get("friendid").getAsLong());
        ExpandableListView list = home.findViewById(R.id.friend_xlistview);
        // The friends tab re-reads its data, and the first category then holds exactly this one
        // friend.
        AppHost.waitFor("list refreshed", () -> list.getExpandableListAdapter().getChildrenCount(0) == 1);

        // a user with verification gets a request with the message
        card(add, strict);
        assertEquals(View.VISIBLE, add.findViewById(R.id.lladdmsg).getVisibility());
        ((EditText) add.findViewById(R.id.edtverification)).setText("我是甲一");
        add.findViewById(R.id.tv_addfriend).performClick();
        toast("好友请求已发送，请等待好友验证");
        // The request push to strict carries the verification message verbatim, and no local
        // friend entry is created.
        assertEquals("我是甲一", strict.awaitPush("addfriendwaitcheck").get("addmsg").getAsString());
        assertNull(friend(strict.id));

        // a friend who has since turned verification on is not asked twice; Back steps back, then leaves
        Peer.im("updateUserBaseInfo.do", "userid", open.id, "verify", 1);
        card(add, open);
        add.findViewById(R.id.tv_addfriend).performClick();
        toast("好友已经在您好友列表中，不能重复添加");
        // The first Back leaves the add panel for the search panel; only a second Back finishes
        // the activity.
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, add.findViewById(R.id.up_search).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.lladd).getVisibility());
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(add.isFinishing());
    }

    static void search(AddFriendAct add, String key) {
        // The reset makes later toast waits see only toasts raised by this search.
        ShadowToast.reset();
        ((EditText) add.findViewById(R.id.tax_info_search_edt)).setText(key);
        add.findViewById(R.id.tv_check).performClick();
    }

    static void card(AddFriendAct add, Peer who) {
        search(add, who.name);
        // Waiting for the card to show this exact account avoids reading a card left over from an
        // earlier search.
        AppHost.waitFor("the card", () -> add.findViewById(R.id.llfriendinfo).getVisibility() == View.VISIBLE
                && who.name.equals(text(add, R.id.tv_aount)));
        // The next button opens the add panel, lladd, where category, remark and verification are
        // entered.
        add.findViewById(R.id.tv_nextfriend).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.lladd).getVisibility());
    }

    /** Job 3: requests arrive, are listed and shown; one is accepted with remark and category, one refused. */
    @Test
    public void requestArrivesIsListedAndAcceptedOrRefused() throws Exception {
        // me has verify 1, so other users' attempts to add me become requests.
        Peer me = newUser("戊五", 1);
        Peer asker = newUser("丁四", 0).online();
        Peer other = newUser("己六", 0).online();
        MHome home = AppHost.login(me.name, "123456");
        // With me requiring approval, this shows up as a second request row for 己六, still
        // unanswered.
        other.befriend(me);
        // newfriend.do stores a request from asker on the server directly, with group 1G and a
        // message the row must show.
        Peer.im("newfriend.do", "userid", asker.id, "friendid", me.id, "parentgroupid", "1G", "addmsg", "我是丁四");

        // recent list entry and notification; the entry opens the list of requests
        SwipeListView recent = home.findViewById(R.id.recent_listview);
        // The request surfaces as one recent entry of type system.
        AppHost.waitFor("the recent entry", () -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1
                && "system".equals(((Speaking) recent.getAdapter().getItem(0)).getType()));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications().isEmpty());
        AppHost.frames(recent, 3);
        // tap sends a real touch through the window at the first row.
        tap(recent.getChildAt(0));
        ListView rows = AppHost.follow(MValidation.class).findViewById(R.id.lvinfo);
        // asker's request is expected at position 0 and other's at position 1, both with an empty
        // state, meaning unanswered.
        AppHost.waitFor("the requests", () -> row(rows, "丁四", "") == 0 && row(rows, "己六", "") == 1);
        assertEquals("我是丁四", text(rows.getChildAt(0), R.id.validation_msg));

        // the sender and his profile
        tapRow(rows, 0);
        MValidationInfo info = followParcelled(MValidationInfo.class);
        assertEquals("丁四", text(info, R.id.tv_nick));
        info.findViewById(R.id.rlmyInfo).performClick();
        MmyInfo profile = AppHost.follow(MmyInfo.class);
        AppHost.waitFor("sender's profile", () -> asker.name.equals(text(profile, R.id.tv_name)));

        // accept with remark and category from the popup
        info.findViewById(R.id.tv_accept).performClick();
        // The accept button opens a popup, which is taken from the shadow application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pop = popup.getContentView();
        ((EditText) pop.findViewById(R.id.edtnick)).setText("小 丁");
        AppHost.frames(pop, 3);
        assertEquals("我的好友", ((Spinner) pop.findViewById(R.id.info_group_sp)).getSelectedItem());
        pop.findViewById(R.id.tv_finish).performClick();
        // The state text changes, accept is hidden and the popup closes right after the click,
        // before the server round trip finishes.
        assertEquals("已同意该审请", text(info, R.id.tv_validastate));
        assertEquals(View.GONE, info.findViewById(R.id.tv_accept).getVisibility());
        assertFalse(popup.isShowing());
        AppHost.waitFor("friend added", () -> friend(asker.id) != null);
        // The remark was typed with an inner space but is stored without it.
        assertEquals("小丁", friend(asker.id).getNick());
        assertEquals(me.id, asker.awaitPush("addfriend").getAsJsonObject("friend").get("friendid").getAsLong());
        leftButton(info).performClick();
        assertTrue(info.isFinishing());

        // the refreshed list shows the answer; the other request is refused
        AppHost.waitFor("answer in the list", () -> row(rows, "丁四", "已同意") >= 0);
        // The answered request stays in the list, so the count is still 2.
        assertEquals(2, rows.getAdapter().getCount());
        tapRow(rows, row(rows, "己六", ""));
        MValidationInfo second = followParcelled(MValidationInfo.class);
        second.findViewById(R.id.tv_reject).performClick();
        assertEquals("已拒绝该审请", text(second, R.id.tv_validastate));
        // Polls the raw JSON text from listWaitCheckMsg.do until it records a refuse opinion.
        AppHost.waitFor("refused on the server", () -> Peer.im("listWaitCheckMsg.do", "userid", me.id)
                .contains("\"opinion\":\"refuse\""));
        assertNull(friend(other.id));
    }

    /**
     * Scans only the rows currently laid out, after one frame. The last match wins, and its
     * adapter position is firstVisible plus child index; for example, first visible 3 with a match
     * at child 1 gives 4. Returns -1 when no on-screen row has both this nick and this state.
     */
    static int row(ListView rows, String nick, String state) {
        AppHost.frames(rows, 1);
        int found = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (nick.equals(text(r, R.id.validation_nick)) && state.equals(text(r, R.id.validation_state))) {
                found = rows.getFirstVisiblePosition() + i;
            }
        }
        return found;
    }
}
