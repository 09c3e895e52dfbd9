/*
 * Drives the app's chat screens under Robolectric and reads back what they show, what they stored
 * and what they posted. Clicks and touches are followed by AppHost.frames so lists lay out their
 * children before anything is read from them. openFromFriends chains tap, front and
 * AppHost.follow: the tap starts the chat, front makes ActivityManager report it as the top
 * activity, and follow hands it back. The row readers (rowViews, rows, row, awaitRow) all scan the
 * same laid-out children, so an index taken from one list names the same row in the other. column
 * and notification read the database helper and the shadowed NotificationManager directly.
 */
package com.calderio.tax.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Steps the chat tests share: opening a chat, the rows shown, the store and the status bar. */
final class ChatSteps {
    private ChatSteps() {
    }

    /** Taps the friends tab, the friend's category and the friend's row; returns the chat it starts. */
    static ChatActivity openFromFriends(MHome home, String nick) {
        // Switches MHome to the friends tab so the expandable list found next is the one the scan
        // walks.
        home.findViewById(R.id.btn_friend).performClick();
        ExpandableListView lv = (ExpandableListView) home.findViewById(R.id.friend_xlistview);
        // Lets the list lay out before any flat positions are computed from it.
        AppHost.frames(lv, 3);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        // Walks every group and every child, comparing the Friends nick exactly; the first match
        // returns, so the same nick in a later group is never reached.
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (nick.equals(((Friends) a.getChild(g, c)).getNick())) {
                    // The header is tapped first, and the child's flat position is computed only
                    // after that tap, from the list as it then stands.
                    tap(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
                    tap(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                    // Sets the running-task list before following, because otherwise it still
                    // names whatever activity the last call to front set.
                    front(ChatActivity.class);
                    return AppHost.follow(ChatActivity.class);
                }
            }
        }
        // Reached only when no child in any group carries the nick, so the test fails with the
        // nick in the message.
        throw new AssertionError(nick + " is not in the friends list");
    }

    /** Taps the row at a list position once it is on screen. */
    static void tap(AbsListView lv, int position) {
        // setSelection scrolls the position into view, and the frames that follow lay it out, so a
        // child view exists for it.
        lv.setSelection(position);
        AppHost.frames(lv, 3);
        // The child index is the list position minus the first visible position, e.g. position 12
        // with row 9 at the top is child 3; the item id comes from the list itself, as a real tap
        // would pass it.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
        // Frames after the click let work posted by the click listener run before the caller
        // checks anything.
        AppHost.frames(lv, 3);
    }

    /** Drags a finger across the view by (dx, dy) in steps, a frame drawn after each; beforeLift runs before it lifts. */
    static void drag(View v, float x, float y, float dx, float dy, int steps, Runnable beforeLift) {
        // Every event shares t as its down time, and each later event is 20 ms after the one
        // before it, so the gesture has a speed.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Move i lands at the fraction i/steps of the offset, e.g. dy 400 over 10 steps moves
            // 40 px each; with steps 0 the loop never runs and the gesture is a plain down and up.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
            AppHost.frames(v, 1);
        }
        // Runs while the finger is still down, so a caller can inspect state partway through the
        // gesture.
        beforeLift.run();
        // The up event comes 20 ms after the last move, at the full offset.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 20 + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Forty frames give scrolling, settling and any click the gesture produced time to finish.
        AppHost.frames(v, 40);
    }

    /** Sets the running-task list as Android fills it when the activity comes to the front. */
    static void front(Class<? extends Activity> top) {
        // The list is replaced by a single task, so only this activity is reported as running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top);
        // Code that reads the running tasks from ActivityManager now sees this class on top; tests
        // call this each time the screen in front changes.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Types the text into the message box and taps send. */
    static void send(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.msg_et)).setText(text);
        // No frames are drawn here, so callers wait for any effect of the send themselves.
        chat.findViewById(R.id.send_btn).performClick();
    }

    /** The message rows on screen. */
    static List<View> rowViews(ChatActivity chat) {
        AbsListView lv = (AbsListView) chat.findViewById(R.id.msg_listView);
        // Frames first, so the children reflect the adapter's current contents.
        AppHost.frames(lv, 3);
        List<View> rows = new ArrayList<>();
        // Only laid-out children are scanned, so rows scrolled off screen are missing; children
        // without a textView2 bubble are skipped.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i).findViewById(R.id.textView2) != null) {
                rows.add(lv.getChildAt(i));
            }
        }
        return rows;
    }

    /** The bubble texts of the rows on screen. */
    static List<String> rows(ChatActivity chat) {
        List<String> texts = new ArrayList<>();
        for (View row : rowViews(chat)) {
            // Keeps the order of rowViews, so an index in this list names the same child there.
            texts.add(((TextView) row.findViewById(R.id.textView2)).getText().toString());
        }
        return texts;
    }

    static View row(ChatActivity chat, String text) {
        // indexOf gives -1 when no bubble has the text, which makes get throw; with duplicate
        // texts the first row wins.
        return rowViews(chat).get(rows(chat).indexOf(text));
    }

    static void awaitRow(ChatActivity chat, String text) {
        // Each poll calls rows, which draws frames, so the list keeps updating until a bubble with
        // exactly this text appears.
        AppHost.waitFor("a row " + text, () -> rows(chat).contains(text));
    }

    /** One column of the app's store for a query with ? parameters. */
    static List<String> column(String sql, String... args) {
        List<String> values = new ArrayList<>();
        // Goes through the app's own database helper, so it sees what the app stored;
        // try-with-resources closes the cursor even if a read throws.
        try (Cursor c = ImApp.getInstance().getDbHelper().getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                // Only the first column is read, and it is read as a string whatever its stored
                // type.
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /** The message notification (id 0), or null. */
    static Notification notification() {
        // Asks the shadowed NotificationManager for the notification posted with id 0; it is null
        // when none has been posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The notification's title or text (Notification.EXTRA_TITLE / EXTRA_TEXT). */
    static String extra(Notification n, String key) {
        CharSequence t = n.extras.getCharSequence(key);
        // A missing extra yields null instead of the text "null".
        return t == null ? null : t.toString();
    }
}
