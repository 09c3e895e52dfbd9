/*
 * Drives a ListView row with synthetic touch events so tests can check tap, long-press and swipe
 * handling. It waits for layout frames before touching, so the row exists, and for 40 frames
 * afterwards, so the list has reacted before the caller asserts.
 */
package com.calderio.tax.jobs;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calderio.tax.AppHost;

/** Steps the home, recent-chat and module tests share: row gestures. */
final class HomeSteps {
    private HomeSteps() {
    }

    /** Touches the row at a list position as a finger does: a tap, a press held past the long-press time (hold), or a
     * drag across it (dx: -1 to the left, 1 to the right). */
    static void touchRow(ListView list, int position, boolean hold, int dx) {
        AppHost.frames(list, 2);
        // The child index is relative to the first visible row, so the position must be on screen;
        // otherwise row is null and the next line throws.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // x starts at the centre for a tap (0.5), at 0.1 of the width for dx 1 and at 0.9 for dx
        // -1, so a drag has room to travel.
        float w = list.getWidth(), y = row.getTop() + row.getHeight() / 2f, x = w * (0.5f - 0.4f * dx);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        AppHost.runFor(hold ? 800 : 40);
        // dx*dx is 0 for a tap and 1 for either direction, so a drag sends eight moves 20 ms
        // apart, each a tenth of the width further along.
        for (int i = 1; i <= 8 * dx * dx; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i * w * 0.1f, y, 0));
        }
        // The lift lands 0.8 of the width from the start: for dx 1 that is from 0.1 to 0.9.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx * w * 0.8f, y, 0));
        AppHost.frames(list, 40);
    }
}
