/*
 * Runs the app from a cold launcher start as a printed walk-through and lends its steps to
 * StartTest. launchFromLauncher opens CStockHome and follows either to help on a first run or,
 * after the splash delay, to login. leaveHelp pages help to its end and taps it. restart presses
 * back on login and launches again, so the second launch sees the settings that back stored.
 */
package com.calderio.tax;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MLogin;
import com.calderio.tax.info.modules.MSheZhiHelp;
import com.calderio.tax.main.CStockHome;

import org.junit.Test;

/**
 * The README start: the server stand-ins up, the app launched as the launcher does, each screen it asks for
 * started as Android would, and the screens reached printed. Run: mvn -q test -Dtest=Start
 */
public class Start extends HostedTest {

    /** Taps the launcher icon: CStockHome, then whatever it opens after the splash (or at once on a first run). */
    static Activity launchFromLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CStockHome home = AppHost.launch(CStockHome.class, intent);
        // A home that is already finishing marks a first run, which goes to help with no splash
        // wait.
        if (home.isFinishing()) {
            return AppHost.follow(MSheZhiHelp.class);
        }
        print(home);
        // Lets 2.5 s of scheduled time pass so the splash can open the login screen before it is
        // followed.
        AppHost.runFor(2500);
        return AppHost.follow(MLogin.class);
    }

    /** Pages to the last help page and taps it, which leaves help for the login screen. */
    static MLogin leaveHelp(MSheZhiHelp help) {
        ViewPager pager = (ViewPager) help.findViewById(R.id.tax_info_shezhihelp_pages);
        for (int page = 0; page < 3; page++) {
            AppHost.swipeLeft(pager);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the page whose left edge equals the pager's scroll offset is the one on screen,
            // so only that page is tapped.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        return AppHost.follow(MLogin.class);
    }

    /** Leaves the login screen with back, which stores the settings, and starts the app again. */
    static Activity restart(MLogin login) {
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.begin();
        return launchFromLauncher();
    }

    static void print(Activity a) {
        System.out.println("Screen: " + a.getClass().getName() + " " + AppHost.visibleTexts(a));
    }

    @Test
    public void start() {
        Activity first = launchFromLauncher();
        print(first);
        // Help and the restart are walked only on a first run; any later run just prints the login
        // screen it reached.
        if (first instanceof MSheZhiHelp) {
            MLogin login = leaveHelp((MSheZhiHelp) first);
            print(login);
            print(restart(login));
        }
    }
}
