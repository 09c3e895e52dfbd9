package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MValidation;
import com.calderio.tax.info.modules.MValidationInfo;
import com.calderio.tax.info.modules.MmyInfo;
import com.calderio.tax.info.views.SwipeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
    private FriendSteps asker, other;

    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.end();
        for (FriendSteps p : new FriendSteps[]{asker, other}) {
            if (p != null) {
                p.closeBlocking();
            }
        }
    }

    /** Job 3: a request arrives, is listed, shown, accepted with remark and category; another is refused. */
    @Test
    public void requestArrivesIsListedAndAcceptedOrRefused() throws Exception {
        FriendSteps me = FriendSteps.newUser("戊五", 1);
        asker = FriendSteps.newUser("丁四", 0).online();
        other = FriendSteps.newUser("己六", 0).online();
        MHome home = AppHost.login(me.name, "123456");
        FriendSteps.post("newfriend.do", "userid=" + other.id + "&friendid=" + me.id + "&addmsg=other&parentgroupid=1G");
        FriendSteps.post("newfriend.do", "userid=" + asker.id + "&friendid=" + me.id + "&addmsg=" + java.net.URLEncoder.encode("我是丁四", "UTF-8")
                + "&parentgroupid=1G&aliasnick=wu");

        // recent list entry and notification
        SwipeListView recent = home.findViewById(R.id.recent_listview);
        AppHost.waitFor("the request in the recent list", () -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1
                && "system".equals(((Speaking) recent.getAdapter().getItem(0)).getType()));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        AppHost.frames(recent, 3);
        tap(recent.getChildAt(0));
        MValidation list = AppHost.follow(MValidation.class);
        ListView rows = list.findViewById(R.id.lvinfo);
        AppHost.waitFor("the requests", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        AppHost.frames(rows, 3);
        assertEquals("丁四", ((TextView) rows.getChildAt(0).findViewById(R.id.validation_nick)).getText().toString());
        assertEquals("我是丁四", ((TextView) rows.getChildAt(0).findViewById(R.id.validation_msg)).getText().toString());

        // the sender and his profile
        FriendSteps.tapRow(rows, 0);
        MValidationInfo info = followParcelled(MValidationInfo.class);
        assertEquals("丁四", ((TextView) info.findViewById(R.id.tv_nick)).getText().toString());
        info.findViewById(R.id.rlmyInfo).performClick();
        MmyInfo profile = AppHost.follow(MmyInfo.class);
        AppHost.waitFor("sender's profile", () -> asker.name.equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));

        // accept with remark and category from the popup
        info.findViewById(R.id.tv_accept).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View pop = popup.getContentView();
        ((EditText) pop.findViewById(R.id.edtnick)).setText("小 丁");
        AppHost.frames(pop, 3);
        assertEquals("我的好友", ((Spinner) pop.findViewById(R.id.info_group_sp)).getSelectedItem());
        pop.findViewById(R.id.tv_finish).performClick();
        assertEquals("已同意该审请", ((TextView) info.findViewById(R.id.tv_validastate)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.tv_accept).getVisibility());
        assertFalse(popup.isShowing());
        AppHost.waitFor("friend added", () -> FriendAddTest.friend(asker.id) != null);
        assertEquals("小丁", FriendAddTest.friend(asker.id).getNick());
        assertEquals(me.id, asker.awaitPush("addfriend").getAsJsonObject("friend").get("friendid").getAsLong());
        ((android.view.ViewGroup) info.findViewById(R.id.tax_info_titlebar_leftcontent)).getChildAt(0).performClick();
        assertTrue(info.isFinishing());

        // the list, refreshed, shows the answer; the other request is refused
        AppHost.waitFor("answer in the list", () -> row(rows, "丁四", "已同意") >= 0);
        FriendSteps.tapRow(rows, row(rows, "己六", ""));
        MValidationInfo second = followParcelled(MValidationInfo.class);
        second.findViewById(R.id.tv_reject).performClick();
        assertEquals("已拒绝该审请", ((TextView) second.findViewById(R.id.tv_validastate)).getText().toString());
        AppHost.runFor(500);
        assertNull(FriendAddTest.friend(other.id));
        assertTrue(FriendSteps.post("listWaitCheckMsg.do", "userid=" + me.id).contains("\"opinion\":\"refuse\""));
        assertNotNull(FriendAddTest.friend(asker.id));
    }

    /** The last laid-out row with this nick and state, or -1. */
    static int row(ListView rows, String nick, String state) {
        AppHost.frames(rows, 1);
        int found = -1;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View r = rows.getChildAt(i);
            if (nick.equals(((TextView) r.findViewById(R.id.validation_nick)).getText().toString())
                    && state.equals(((TextView) r.findViewById(R.id.validation_state)).getText().toString())) {
                found = rows.getFirstVisiblePosition() + i;
            }
        }
        return found;
    }

    /** Starts the next activity the app asked for with its extras passed through a Parcel, as Android passes them. */
    static <T extends android.app.Activity> T followParcelled(Class<T> cls) {
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        android.os.Parcel p = android.os.Parcel.obtain();
        next.writeToParcel(p, 0);
        p.setDataPosition(0);
        android.content.Intent copy = android.content.Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return AppHost.launch(cls, copy);
    }

    /** A tap on a view: finger down and up at its centre, delivered through the window. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.frames(v, 2);
    }
}
