/*
 * Base class for the friend and profile tests. It provides Peer accounts on the IM server and UI
 * steps shared by its subclasses. newUser registers an account and sets its verify flag. friend
 * and avatarLoaded read the app's state through ImApp and the image loader. tap, tapRow and
 * followParcelled move the UI forward the way user input and Android would. closePeers runs after
 * every test so no Peer outlives it.
 */
package com.calderio.tax.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the friend and profile tests: users on the other end (Peer) and shared UI steps. */
abstract class FriendSteps extends HostedTest {

    @After
    public void closePeers() throws InterruptedException {
        // Closing all peers after each test keeps their connections and pushes out of the next
        // test.
        Peer.closeAll();
    }

    /** Registers a new account (password 123456) with this nick; verify 1 makes adding it need approval. */
    static Peer newUser(String nick, int verify) {
        Peer u = Peer.newUser("j10", nick);
        // Verify is set after registration with a separate update call.
        Peer.im("updateUserBaseInfo.do", "userid", u.id, "verify", verify);
        return u;
    }

    /** Whether the image loader holds this user's avatar at its current timestamp. */
    static boolean avatarLoaded(long id) {
        String url = AppConfig.avatarUrl + "F" + id + "&updatetimestamp=" + Peer.user(id).get("updatetimestamp");
        // The image loader's memory-cache keys are the image URI followed by an underscore and the
        // target size, so a prefix match finds the avatar at any size.
        return ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_"));
    }

    static Friends friend(long id) {
        for (Friends f : ImApp.getInstance().getFriends()) {
            // Scans ImApp's in-memory friend list, so a friend appears here only once the app has
            // loaded or been pushed it; null when absent.
            if (f.getFriendid() == id) {
                return f;
            }
        }
        return null;
    }

    static void toast(String text) {
        // The failure message includes the latest toast text to show what appeared instead.
        // showedToast matches any toast since the last reset.
        AppHost.waitFor("toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")", () -> ShadowToast.showedToast(text));
    }

    static void tapRow(AbsListView list, int position) {
        // The adapter position is turned into a child index, so the row must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A finger down and up at the centre of a view, delivered through its window. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // These are window coordinates, so the events go to the root view rather than to v.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which reads as a short tap, not a
        // long press or a drag.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.frames(v, 2);
    }

    /** Starts the next activity asked for, its extras passed through a Parcel as Android does. */
    static <T extends Activity> T followParcelled(Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, unlike
        // peekNextStartedActivity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Parcel p = Parcel.obtain();
        next.writeToParcel(p, 0);
        // The position is rewound to 0 so createFromParcel reads from the start of what was
        // written.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return AppHost.launch(cls, copy);
    }
}
