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
        System.err.println("T59 " + System.currentTimeMillis());
        asker = FriendSteps.newUser("丁四", 0).online();
        System.err.println("T60 " + System.currentTimeMillis());
        other = FriendSteps.newUser("己六", 0).online();
        System.err.println("T61 " + System.currentTimeMillis());
        MHome home = AppHost.login(me.name, "123456");
        System.err.println("T62 " + System.currentTimeMillis());
        FriendSteps.post("newfriend.do", "userid=" + other.id + "&friendid=" + me.id + "&addmsg=other&parentgroupid=1G");
        System.err.println("T63 " + System.currentTimeMillis());
        FriendSteps.post("newfriend.do", "userid=" + asker.id + "&friendid=" + me.id + "&addmsg=" + java.net.URLEncoder.encode("我是丁四", "UTF-8")
                + "&parentgroupid=1G&aliasnick=wu");
        System.err.println("T65 " + System.currentTimeMillis());

        // recent list entry and notification
        SwipeListView recent = home.findViewById(R.id.recent_listview);
        System.err.println("T68 " + System.currentTimeMillis());
        AppHost.waitFor("the request in the recent list", () -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1
                && "system".equals(((Speaking) recent.getAdapter().getItem(0)).getType()));
        System.err.println("T70 " + System.currentTimeMillis());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        System.err.println("T71 " + System.currentTimeMillis());
        assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
        System.err.println("T72 " + System.currentTimeMillis());
        AppHost.frames(recent, 3);
        System.err.println("T73 " + System.currentTimeMillis());
        tap(recent.getChildAt(0));
        System.err.println("T74 " + System.currentTimeMillis());
        MValidation list = AppHost.follow(MValidation.class);
        System.err.println("T75 " + System.currentTimeMillis());
        ListView rows = list.findViewById(R.id.lvinfo);
        System.err.println("T76 " + System.currentTimeMillis());
        AppHost.waitFor("the requests", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        System.err.println("T77 " + System.currentTimeMillis());
        AppHost.frames(rows, 3);
        System.err.println("T78 " + System.currentTimeMillis());
        assertEquals("丁四", ((TextView) rows.getChildAt(0).findViewById(R.id.validation_nick)).getText().toString());
        System.err.println("T79 " + System.currentTimeMillis());
        assertEquals("我是丁四", ((TextView) rows.getChildAt(0).findViewById(R.id.validation_msg)).getText().toString());
        System.err.println("T80 " + System.currentTimeMillis());

        // the sender and his profile
        FriendSteps.tapRow(rows, 0);
        System.err.println("T83 " + System.currentTimeMillis());
        MValidationInfo info = followParcelled(MValidationInfo.class);
        System.err.println("T84 " + System.currentTimeMillis());
        assertEquals("丁四", ((TextView) info.findViewById(R.id.tv_nick)).getText().toString());
        System.err.println("T85 " + System.currentTimeMillis());
        info.findViewById(R.id.rlmyInfo).performClick();
        System.err.println("T86 " + System.currentTimeMillis());
        MmyInfo profile = AppHost.follow(MmyInfo.class);
        System.err.println("T87 " + System.currentTimeMillis());
        AppHost.waitFor("sender's profile", () -> asker.name.equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));
        System.err.println("T88 " + System.currentTimeMillis());

        // accept with remark and category from the popup
        info.findViewById(R.id.tv_accept).performClick();
        System.err.println("T91 " + System.currentTimeMillis());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.err.println("T92 " + System.currentTimeMillis());
        assertTrue(popup.isShowing());
        System.err.println("T93 " + System.currentTimeMillis());
        View pop = popup.getContentView();
        System.err.println("T94 " + System.currentTimeMillis());
        ((EditText) pop.findViewById(R.id.edtnick)).setText("小 丁");
        System.err.println("T95 " + System.currentTimeMillis());
        AppHost.frames(pop, 3);
        System.err.println("T96 " + System.currentTimeMillis());
        assertEquals("我的好友", ((Spinner) pop.findViewById(R.id.info_group_sp)).getSelectedItem());
        System.err.println("T97 " + System.currentTimeMillis());
        pop.findViewById(R.id.tv_finish).performClick();
        System.err.println("T98 " + System.currentTimeMillis());
        assertEquals("已同意该审请", ((TextView) info.findViewById(R.id.tv_validastate)).getText().toString());
        System.err.println("T99 " + System.currentTimeMillis());
        assertEquals(View.GONE, info.findViewById(R.id.tv_accept).getVisibility());
        System.err.println("T100 " + System.currentTimeMillis());
        assertFalse(popup.isShowing());
        System.err.println("T101 " + System.currentTimeMillis());
        AppHost.waitFor("friend added", () -> FriendAddTest.friend(asker.id) != null);
        System.err.println("T102 " + System.currentTimeMillis());
        assertEquals("小丁", FriendAddTest.friend(asker.id).getNick());
        System.err.println("T103 " + System.currentTimeMillis());
        assertEquals(me.id, asker.awaitPush("addfriend").getAsJsonObject("friend").get("friendid").getAsLong());
        System.err.println("T104 " + System.currentTimeMillis());
        ((android.view.ViewGroup) info.findViewById(R.id.tax_info_titlebar_leftcontent)).getChildAt(0).performClick();
        System.err.println("T105 " + System.currentTimeMillis());
        assertTrue(info.isFinishing());
        System.err.println("T106 " + System.currentTimeMillis());

        // the list shows the answer; the other request is refused
        AppHost.waitFor("answer in the list", () -> {
            AppHost.frames(rows, 1);
        System.err.println("T110 " + System.currentTimeMillis());
            return "已同意".equals(((TextView) rows.getChildAt(0).findViewById(R.id.validation_state)).getText().toString());
        });
        System.err.println("T112 " + System.currentTimeMillis());
        FriendSteps.tapRow(rows, 1);
        System.err.println("T113 " + System.currentTimeMillis());
        MValidationInfo second = followParcelled(MValidationInfo.class);
        System.err.println("T114 " + System.currentTimeMillis());
        second.findViewById(R.id.tv_reject).performClick();
        System.err.println("T115 " + System.currentTimeMillis());
        assertEquals("已拒绝该审请", ((TextView) second.findViewById(R.id.tv_validastate)).getText().toString());
        System.err.println("T116 " + System.currentTimeMillis());
        AppHost.runFor(500);
        System.err.println("T117 " + System.currentTimeMillis());
        assertNull(FriendAddTest.friend(other.id));
        System.err.println("T118 " + System.currentTimeMillis());
        assertTrue(FriendSteps.post("listWaitCheckMsg.do", "userid=" + me.id).contains("\"opinion\":\"refuse\""));
        System.err.println("T119 " + System.currentTimeMillis());
        assertNotNull(FriendAddTest.friend(asker.id));
        System.err.println("T120 " + System.currentTimeMillis());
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
