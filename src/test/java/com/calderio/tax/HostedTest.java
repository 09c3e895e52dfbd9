/*
 * Wraps every Robolectric test in one app host session and reads what screens show. JUnit runs a
 * superclass @Before first and its @After last, so a subclass always sets up and tears down inside
 * a running host. The readers look up a title-bar container or a view by id and return its first
 * child, or that view's text as a plain string.
 */
package com.calderio.tax;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderio.tax.info.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests: each runs in Robolectric between the host's begin and end (a subclass's own set-up runs after
 * the begin, its own tear-down before the end). Also what every screen shows alike: its title bar, its texts. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    @Before
    public void beginHost() {
        AppHost.begin();
    }

    @After
    public void endHost() {
        AppHost.end();
    }

    /** The first button on the left of an activity's title bar (its close or back button). */
    public static View leftButton(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.tax_info_titlebar_leftcontent)).getChildAt(0);
    }

    /** The first button on the right of an activity's title bar. */
    public static View rightButton(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.tax_info_titlebar_rightcontent)).getChildAt(0);
    }

    /** The title in an activity's title bar. */
    public static String title(Activity a) {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.tax_info_titlebar_middlecontent)).getChildAt(0)).getText()
                .toString();
    }

    /**
     * Casts the view found under root to TextView, so the id must name a text view below that
     * root.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so ids in the title bar and in the content both
     * resolve.
     */
    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
