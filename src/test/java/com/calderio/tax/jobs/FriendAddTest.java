package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.AddFriendAct;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MmyInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendAddTest {
    private FriendSteps open, strict;

    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.end();
        for (FriendSteps p : new FriendSteps[]{open, strict}) {
            if (p != null) {
                p.closeBlocking();
            }
        }
    }

    /** Job 2: search (not found, own account, card), category and remark, added at once or by request. */
    @Test
    public void addFriendFindsAddsAtOnceOrSendsRequest() throws Exception {
        FriendSteps me = FriendSteps.newUser("甲一", 0);
        open = FriendSteps.newUser("乙二", 0).online();
        strict = FriendSteps.newUser("丙三", 1).online();
        MHome home = AppHost.login(me.name, "123456");
        home.findViewById(R.id.btn_friend).performClick();
        FriendSteps.rightButton(home).performClick();
        AddFriendAct add = AppHost.follow(AddFriendAct.class);
        assertTrue(AppHost.visibleTexts(add).contains("添加好友"));

        search(add, "nobody" + me.name);
        toast("没有该账户信息！");

        search(add, me.name);
        AppHost.waitFor("own profile", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MmyInfo own = AppHost.follow(MmyInfo.class);
        AppHost.waitFor("own name", () -> me.name.equals(text(own, R.id.tv_name)));

        // a user without verification: card, category, remark, added at once on both sides
        search(add, open.name);
        AppHost.waitFor("the card", () -> add.findViewById(R.id.llfriendinfo).getVisibility() == View.VISIBLE);
        assertEquals("乙二", text(add, R.id.tv_nick));
        assertEquals(open.name, text(add, R.id.tv_aount));
        assertEquals("男", text(add, R.id.tv_sex));
        add.findViewById(R.id.tv_nextfriend).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.lladd).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.lladdmsg).getVisibility());
        Spinner category = add.findViewById(R.id.info_group_sp);
        AppHost.frames(category, 3);
        assertEquals("我的好友", category.getSelectedItem());
        ((EditText) add.findViewById(R.id.edtremark)).setText("老乙");
        add.findViewById(R.id.tv_addfriend).performClick();
        toast("添加好友成功");
        assertEquals(View.VISIBLE, add.findViewById(R.id.up_search).getVisibility());
        AppHost.waitFor("friend pushed", () -> friend(open.id) != null);
        assertEquals("老乙", friend(open.id).getNick());
        JsonObject pushed = open.awaitPush("addfriend").getAsJsonObject("friend");
        assertEquals(me.id, pushed.get("friendid").getAsLong());
        ExpandableListView list = home.findViewById(R.id.friend_xlistview);
        AppHost.waitFor("list refreshed", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getChildrenCount(0) == 1);

        // a user with verification gets a request with the message
        search(add, strict.name);
        AppHost.waitFor("the card", () -> strict.name.equals(text(add, R.id.tv_aount)));
        add.findViewById(R.id.tv_nextfriend).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.lladdmsg).getVisibility());
        ((EditText) add.findViewById(R.id.edtverification)).setText("我是甲一");
        add.findViewById(R.id.tv_addfriend).performClick();
        toast("好友请求已发送，请等待好友验证");
        assertEquals("我是甲一", strict.awaitPush("addfriendwaitcheck").get("addmsg").getAsString());
        assertEquals(null, friend(strict.id));

        // a friend who has since turned verification on is not asked twice
        FriendSteps.post("updateUserBaseInfo.do", "userid=" + open.id + "&verify=1");
        search(add, open.name);
        AppHost.waitFor("the card", () -> open.name.equals(text(add, R.id.tv_aount)));
        add.findViewById(R.id.tv_nextfriend).performClick();
        add.findViewById(R.id.tv_addfriend).performClick();
        toast("好友已经在您好友列表中，不能重复添加");

        // Back steps back one panel, then leaves
        search(add, open.name);
        AppHost.waitFor("the card", () -> open.name.equals(text(add, R.id.tv_aount)));
        add.findViewById(R.id.tv_nextfriend).performClick();
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, add.findViewById(R.id.up_search).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.lladd).getVisibility());
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(add.isFinishing());
    }

    static void toast(String text) {
        try {
            AppHost.waitFor(text, () -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError("toast " + ShadowToast.getTextOfLatestToast() + " instead of " + text);
        }
    }

    static void search(AddFriendAct add, String key) {
        ShadowToast.reset();
        ((EditText) add.findViewById(R.id.tax_info_search_edt)).setText(key);
        add.findViewById(R.id.tv_check).performClick();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Friends friend(long id) {
        for (Friends f : ImApp.getInstance().getFriends()) {
            if (f.getFriendid() == id) {
                return f;
            }
        }
        return null;
    }
}
