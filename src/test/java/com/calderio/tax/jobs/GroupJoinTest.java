/*
 * Covers joining groups from the add screen (AddFriendAct), reached through the groups tab's right
 * button. A name search fills msglistview, where row 1 is the first hit. tv_groupadd on that row
 * either joins an open group at once or opens the lladdgroup panel of an approval group, and the
 * right button then sends the request. The master's side follows the addclassverifynotice row from
 * the home recent list into MValidation and then MValidationInfo. Outcomes are read from toasts,
 * from FriendInfo and ImApp's group list, and from the server through Peer.im.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.domian.ValidationFriend;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.AddFriendAct;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MValidation;
import com.calderio.tax.info.modules.MValidationInfo;
import com.calderio.tax.info.views.VRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GroupJoinTest extends HostedTest {

    /** Job 2, open group: a search that finds nothing says so; joining an open group adds it at once, also when the
     * search lists an approval group after it. */
    @Test
    public void searchAndJoinOpenGroup() throws Exception {
        MHome home = AppHost.login(Peer.newUser("gjo").name, "123456");
        VRefreshListView groups = GroupSteps.groupsTab(home);
        assertEquals(0, ImApp.getInstance().getChatGroups().size());
        AddFriendAct add = openAddGroup(home);

        search(add, "没有这个群");
        AppHost.waitFor("the empty answer", () -> "没有该群信息！".equals(ShadowToast.getTextOfLatestToast()));

        // Renaming class 102 on the server makes the 税务交流 search hit both groups, with the
        // approval group listed after the open one. The finally block restores the name even when
        // an assertion fails.
        Peer.im("updateClassBaseInfo.do", "id", 102, "userid", 2, "name", "税务交流发票讨论组");
        try {
            View row = searchAndFirstRow(add, "税务交流");
            // Three adapter items: the pull header plus the two matching groups.
            assertEquals(3, ((ListView) add.findViewById(R.id.msglistview)).getAdapter().getCount());
            assertEquals("税务交流群", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("纳税问题一起聊", ((TextView) row.findViewById(R.id.tv_about)).getText().toString());
            row.findViewById(R.id.tv_groupadd).performClick();
        } finally {
            Peer.im("updateClassBaseInfo.do", "id", 102, "userid", 2, "name", "发票讨论组");
        }
        // The join is confirmed first by the addclass push putting class 101 into FriendInfo, then
        // by the toast.
        AppHost.waitFor("the addclass push", () -> FriendInfo.GetGroups(101L) != null);
        AppHost.waitFor("the reply", () -> "加入群成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ImApp.getInstance().getChatGroups().size());
        AppHost.frames(groups, 3);
        assertEquals("税务交流群", ((TextView) groups.getChildAt(1).findViewById(R.id.textView_item)).getText().toString());
    }

    /** Job 2, approval group, asking side: the join panel takes a message and the request goes to the master. */
    @Test
    public void askToJoinApprovalGroup() throws Exception {
        AddFriendAct add = openAddGroup(AppHost.login(Peer.newUser("gja").name, "123456"));
        long me = AppConfig.currentUserId;
        searchAndFirstRow(add, "发票讨论").findViewById(R.id.tv_groupadd).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.lladdgroup).getVisibility());
        ((EditText) add.findViewById(R.id.edt_info)).setText("我是 新来的");
        // The request is sent with the typed message, and afterwards the group must not be in
        // FriendInfo.
        rightButton(add).performClick();
        AppHost.waitFor("the reply", () -> "请求已发送，请等待验证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, add.findViewById(R.id.llgroupinfo).getVisibility());
        assertEquals(null, FriendInfo.GetGroups(102L));
        String waiting = Peer.im("listWaitCheckMsg.do", "msgtype", "addclassverifynotice", "userid", 2);
        // The waiting list holds each message as an escaped JSON string, hence the
        // backslash-quoted fromuserid. The trailing comma keeps a longer id from matching, and the
        // message is stored with its space removed.
        assertTrue(waiting.contains("\\\"fromuserid\\\":" + me + ",") && waiting.contains("我是新来的"));
    }

    /** Job 2, approval group, master's side: the notice arrives, the master agrees in the request screens, the asker is in. */
    @Test
    public void masterAgreesToJoinRequest() throws Exception {
        MHome master = AppHost.login("lisi", "123456");
        long asker = Peer.newUser("gjb").id;
        // A server-side request with an addmsg is enough for the master's app to get the join
        // notice; the asker never logs in.
        Peer.im("addclassmem.do", "classid", 102, "parentgroupid", "2G", "addmsg", "hello", "userid", asker);
        ListView recent = (ListView) master.findViewById(R.id.recent_listview);
        AppHost.waitFor("the join notice in the recent list", () -> rowOfType(recent, "addclassverifynotice") >= 0);
        AppHost.frames(recent, 3);
        // Subtracting the first visible position turns the adapter position into a child index,
        // since children exist only for visible rows.
        tap(recent.getChildAt(rowOfType(recent, "addclassverifynotice") - recent.getFirstVisiblePosition()));
        MValidation validation = AppHost.follow(MValidation.class);
        ListView requests = (ListView) validation.findViewById(R.id.lvinfo);
        AppHost.waitFor("the request list", () -> requests.getAdapter() != null);
        // If the asker appears more than once, the last matching request is the one tapped.
        int pos = -1;
        for (int i = 0; i < requests.getAdapter().getCount(); i++) {
            ValidationFriend f = (ValidationFriend) requests.getAdapter().getItem(i);
            if (f.getFromuserid() == asker) {
                pos = i;
            }
        }
        AppHost.frames(requests, 3);
        requests.performItemClick(requests.getChildAt(pos), pos, pos);
        MValidationInfo info = AppHost.follow(MValidationInfo.class);
        assertTrue(AppHost.visibleTexts(info).contains("hello"));
        info.findViewById(R.id.tv_accept).performClick();
        // Accepting opens a popup; the first spinner entry is selected, and the short run lets the
        // selection settle before finish is tapped.
        View pop = info.popupWindow.getContentView();
        ((Spinner) pop.findViewById(R.id.info_group_sp)).setSelection(0);
        AppHost.runFor(100);
        pop.findViewById(R.id.tv_finish).performClick();
        // The state label changes on the screen at once, while the server membership is polled
        // afterwards.
        assertEquals("已同意该审请", ((TextView) info.findViewById(R.id.tv_validastate)).getText().toString());
        AppHost.waitFor("the membership", () -> Peer.im("listClassMember.do", "classid", 102).contains("\"userid\":" + asker + ","));
    }

    /** Joining a group one is in already: the open one passes on the server's word, the approval one says so itself. */
    @Test
    public void joiningAGroupOneIsInAlready() {
        AddFriendAct add = openAddGroup(AppHost.login("lisi", "123456"));
        searchAndFirstRow(add, "税务交流").findViewById(R.id.tv_groupadd).performClick();
        AppHost.waitFor("the reply", () -> "您已经是该群成员".equals(ShadowToast.getTextOfLatestToast()));

        // Back from the result list must bring the search form (up_search) back into view.
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, add.findViewById(R.id.up_search).getVisibility());
        searchAndFirstRow(add, "发票讨论").findViewById(R.id.tv_groupadd).performClick();
        // The request is sent with no message; the reply must hide lladdgroup and show
        // llgroupinfo.
        rightButton(add).performClick();
        AppHost.waitFor("the reply", () -> "已加入该群".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, add.findViewById(R.id.lladdgroup).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.llgroupinfo).getVisibility());
    }

    /**
     * The visible 添加群 text shows that the add screen opened in its group form before it is
     * returned.
     */
    private static AddFriendAct openAddGroup(MHome home) {
        GroupSteps.groupsTab(home);
        rightButton(home).performClick();
        AddFriendAct add = AppHost.follow(AddFriendAct.class);
        assertTrue(AppHost.visibleTexts(add).contains("添加群"));
        return add;
    }

    private static void search(AddFriendAct add, String key) {
        ((EditText) add.findViewById(R.id.tax_info_search_edt)).setText(key);
        add.findViewById(R.id.tv_check).performClick();
    }

    /**
     * Waits until the adapter holds more than the header and the list is shown, lays the list out,
     * and returns child 1, the first result.
     */
    private static View searchAndFirstRow(AddFriendAct add, String key) {
        search(add, key);
        VRefreshListView list = (VRefreshListView) add.findViewById(R.id.msglistview);
        AppHost.waitFor("the search result", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && list.isShown());
        AppHost.frames(list, 3);
        return list.getChildAt(1);
    }

    /**
     * Returns the first adapter position whose Speaking has the given type, or -1, which also
     * covers the time before any adapter is set.
     */
    private static int rowOfType(ListView list, String type) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (type.equals(((Speaking) list.getAdapter().getItem(i)).getType())) {
                return i;
            }
        }
        return -1;
    }

    /** A finger taps the middle of the view (through its list, as the screen delivers it). */
    private static void tap(View row) {
        View list = (View) row.getParent();
        long t = SystemClock.uptimeMillis();
        // The row's centre in its parent's coordinates, which are the coordinates the list takes
        // its touches in; down and up are 50 ms apart, so they make a tap, and the 100 ms run lets
        // the click be handled.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.runFor(100);
    }
}
