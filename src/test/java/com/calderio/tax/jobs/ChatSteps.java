package com.calderio.tax.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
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

/** Steps the chat tests share: opening a chat, typing and sending, the rows shown, what the store and the status bar hold. */
final class ChatSteps {
    private ChatSteps() {
    }

    /** Keeps zhangsan off line on the server (a second phone logs in and leaves), so messages to him are queued. */
    static void zhangsanOffline() throws InterruptedException {
        new ChatPeer("zhangsan", "123456").closeBlocking();
    }

    /** Taps the friends tab, opens the friend's category and taps the friend's row; returns the chat it starts. */
    static ChatActivity openFromFriends(MHome home, String nick) {
        home.findViewById(R.id.btn_friend).performClick();
        ExpandableListView lv = (ExpandableListView) home.findViewById(R.id.friend_xlistview);
        AppHost.frames(lv, 3);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (nick.equals(((Friends) a.getChild(g, c)).getNick())) {
                    tap(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
                    tap(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
                    return front(AppHost.follow(ChatActivity.class));
                }
            }
        }
        throw new AssertionError(nick + " is not in the friends list");
    }

    /** Taps the row at a list position, as a finger does once the row is on screen. */
    static void tap(AbsListView lv, int position) {
        lv.setSelection(position);
        AppHost.frames(lv, 3);
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
        AppHost.frames(lv, 3);
    }

    /** Sets the running-task list as Android fills it when the activity comes to the front. */
    static <T extends Activity> T front(T activity) {
        front(activity.getClass());
        return activity;
    }

    static void front(Class<? extends Activity> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Types the text into the message box and taps send. */
    static void send(ChatActivity chat, String text) {
        TextView input = (TextView) chat.findViewById(R.id.msg_et);
        input.setText(text);
        chat.findViewById(R.id.send_btn).performClick();
    }

    /** The message rows on screen, top to bottom. */
    static List<View> rowViews(ChatActivity chat) {
        AbsListView lv = (AbsListView) chat.findViewById(R.id.msg_listView);
        AppHost.frames(lv, 3);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i).findViewById(R.id.textView2) != null) {
                rows.add(lv.getChildAt(i));
            }
        }
        return rows;
    }

    /** The bubble texts of the rows on screen that show text, top to bottom. */
    static List<String> rows(ChatActivity chat) {
        List<String> texts = new ArrayList<>();
        for (View row : rowViews(chat)) {
            TextView t = (TextView) row.findViewById(R.id.textView2);
            if (t.getVisibility() == View.VISIBLE) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /** The row whose bubble shows the text. */
    static View row(ChatActivity chat, String text) {
        for (View row : rowViews(chat)) {
            if (((TextView) row.findViewById(R.id.textView2)).getText().toString().equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(chat));
    }

    /** Runs the main loop until a row with the text is on screen. */
    static void awaitRow(ChatActivity chat, String text) {
        AppHost.waitFor("a row " + text, () -> rows(chat).contains(text));
    }

    /** The values of one column of the app's store for a query with ? parameters. */
    static List<String> column(String sql, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = String.valueOf(args[i]);
        }
        List<String> values = new ArrayList<>();
        try (Cursor c = ImApp.getInstance().getDbHelper().getReadableDatabase().rawQuery(sql, params)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    /** The notification the app shows for messages (id 0), or null. */
    static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0);
    }

    static String title(Notification n) {
        CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
        return t == null ? null : t.toString();
    }

    static String text(Notification n) {
        CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return t == null ? null : t.toString();
    }
}
