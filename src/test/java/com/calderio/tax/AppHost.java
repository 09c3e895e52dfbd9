package com.calderio.tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calderio.tax.domian.FriendInfo;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MLogin;
import com.calderio.tax.service.ImWebSocketService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Does the host's part for the tests and the start: servers, activity and service launches, the main loop. */
public final class AppHost {
    /**
     * Holds the first value seen for each mutable static field; the first begin records them and
     * every later begin restores them.
     */
    private static final Map<Field, Object> firstStatics = new HashMap<>();
    /**
     * Services started through startService, kept so end can destroy them.
     */
    private static final List<Service> services = new ArrayList<>();

    private AppHost() {
    }

    /** Starts the server stand-ins, points the module host at this machine and resets the app's static state. */
    public static void begin() {
        StandIns.startAll();
        resetStatics(AppConfig.class, com.calderio.tax.info.modules.MBaseModule.class,
                com.calderio.tax.data.SettingsStore.class, com.calderio.net.base.RequestQueue.class);
        FriendInfo.InitInfo(new ArrayList<Friends>());
        FriendInfo.InitGroupInfo(new ArrayList<Groups>());
        AppConfig.moduleHost = "127.0.0.1";
    }

    /** Ends the app's process as Android would: its heartbeat threads stop and its services close their links. */
    public static void end() {
        // Finds each thread whose stack includes ImWebSocketService.run, matched by exact class
        // and method name, and interrupts it.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals(ImWebSocketService.class.getName()) && frame.getMethodName().equals("run")) {
                    e.getKey().interrupt();
                }
            }
        }
        AppConfig.loggedIn = false;
        AppConfig.userLoggedOut = true;
        // Every recorded service is destroyed, then the list is emptied, so the next test starts
        // with none.
        for (Service s : services) {
            s.onDestroy();
        }
        services.clear();
    }

    private static void resetStatics(Class<?>... classes) {
        try {
            for (Class<?> c : classes) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Instance fields and final statics are skipped; only mutable statics are
                    // saved or restored.
                    if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
                        continue;
                    }
                    f.setAccessible(true);
                    if (firstStatics.containsKey(f)) {
                        f.set(null, firstStatics.get(f));
                    } else {
                        firstStatics.put(f, f.get(null));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is rethrown unchecked, so it fails the test instead of leaving
            // state half-restored.
            throw new IllegalStateException(e);
        }
    }

    /** Launches an activity as Android does for an explicit intent. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume, as a visible launch does.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the next activity the app asked for, as Android would, or fails. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started intents for other activities are taken from the queue and dropped while
        // searching.
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("the app did not start " + expected.getSimpleName());
        }
        return launch(expected, intent);
    }

    /** Starts the next service the app asked for, as Android would. */
    public static <T extends Service> T startService(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            throw new AssertionError("the app did not start " + cls.getSimpleName());
        }
        // startCommand gets flags 0 and start id 1. The service receives the next queued service
        // intent.
        T service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    /** Destroys a service the app stopped, as Android does. */
    public static void destroy(Service service) {
        services.remove(service);
        service.onDestroy();
    }

    /** Runs the main loop until the condition holds (the app's threads post their results to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 15 second limit is real time, while each pass advances the main looper by 20 ms of
        // simulated time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The condition is checked only after the looper has run, so results posted by the
            // app's threads are handled first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The real sleep gives the app's background threads time to post before the next
                // check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main loop for the given time, e.g. while a timer of the app runs. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Each pass advances the looper 20 ms and also sleeps 20 ms of real time, so both clocks
        // move roughly together.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the login screen as a user does and returns the home screen it opens. */
    public static MHome login(String account, String password) {
        MLogin login = launch(MLogin.class, new Intent());
        ((EditText) login.findViewById(R.id.tax_edt_username)).setText(account);
        ((EditText) login.findViewById(R.id.tax_edt_password)).setText(password);
        login.findViewById(R.id.tax_btn_login).performClick();
        // startService throws unless the login click queued a service start, and the service is
        // started before waiting for the answer.
        startService(ImWebSocketService.class);
        // The login screen finishing marks the answer; the home screen is then taken from the
        // started intents.
        waitFor("the login answer", () -> login.isFinishing());
        return follow(MHome.class);
    }

    /** Drags a finger from right to left across the view, as a user turns a page. */
    public static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // With a width of 1000, the finger goes down at 900, moves in eight 100 px steps to 100,
        // and lifts there after travelling 800 px.
        float y = v.getHeight() / 2f, x = v.getWidth() * 0.9f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            runFor(20);
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x - i * v.getWidth() * 0.1f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x - v.getWidth() * 0.8f, y, 0));
        // Forty frames of 16 ms give the pager about 640 ms to finish its settle animation.
        frames(v, 40);
    }

    /** Draws the window of the view frame by frame, as the screen does, so scroll animations run to their end. */
    public static void frames(View v, int count) {
        View root = v.getRootView();
        // Each side is at least 1 px, so a view not yet laid out can still be drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The texts of the shown views of an activity, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Views that are not visible are skipped with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // Text wins over the hint; an empty field shows its hint in brackets, such as
            // [Password].
            if (t != null && t.length() > 0) {
                texts.add(t.toString());
            } else if (h != null && h.length() > 0) {
                texts.add("[" + h + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}
