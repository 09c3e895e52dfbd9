/*
 * Checks the groups tab for a member login. The first data row must show the class name and sign
 * and load the class avatar, a pull-to-refresh must redraw a change made directly on the in-memory
 * Groups object, and tapping a row must open ChatActivity.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.views.VRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

public class GroupTabTest extends HostedTest {

    /** Job 1: the groups tab lists the login's classes; a pull refreshes it; a tap opens the group chat. */
    @Test
    public void groupsTabListsClassesRefreshesOnPullAndOpensChat() {
        MHome home = AppHost.login("wangwu", "123456");
        VRefreshListView list = GroupSteps.groupsTab(home);
        assertTrue(AppHost.visibleTexts(home).contains("群组"));
        View row = list.getChildAt(1);
        assertEquals("税务交流群", ((TextView) row.findViewById(R.id.textView_item)).getText().toString());
        assertEquals("纳税问题一起聊", ((TextView) row.findViewById(R.id.tv_gsign)).getText().toString());
        AppHost.waitFor("the class avatar", () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.contains("userid=C101&updatetimestamp=")));

        // the list changed under the tab without a notice; pulling down and letting go shows the change
        Groups g = (Groups) ImApp.getInstance().getChatGroups().get(0);
        // Changing the nick on the shared object sends no notice, so only the refresh can make the
        // row show it. The nick is set back afterwards because the object stays in ImApp.
        g.setNick("税务交流群X");
        pull(list, 600);
        AppHost.frames(list, 3);
        assertEquals("税务交流群X", ((TextView) list.getChildAt(1).findViewById(R.id.textView_item)).getText().toString());
        // After the release, the header tip must read 下拉刷新 again.
        assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString());
        g.setNick("税务交流群");

        // row 0 is the pull header, so row 1 is the first class
        list.performItemClick(list.getChildAt(1), 1, 0);
        ChatActivity chat = AppHost.follow(ChatActivity.class);
        assertTrue(AppHost.visibleTexts(chat).contains("税务交流群"));
    }

    /** Drags a finger down from the top of the list by dy pixels and lifts it. */
    private static void pull(View list, int dy) {
        // Ten moves of dy/10 each, 20 ms apart, starting at y 5. With dy 600 the finger ends at y
        // 605, and it lifts at 240 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 5 + dy * i / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 50, 5 + dy, 0));
    }
}
