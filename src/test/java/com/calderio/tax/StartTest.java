/*
 * Checks the two launch paths. A first launch shows help, and leaving help shows the login screen
 * with its user name field. A launch after backing out of login goes to login with its password
 * field and login button showing.
 */
package com.calderio.tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MLogin;
import com.calderio.tax.info.modules.MSheZhiHelp;

import org.junit.Test;

public class StartTest extends HostedTest {

    @Test
    public void firstStartShowsHelpThenLaterStartsReachLogin() {
        Activity first = Start.launchFromLauncher();
        assertTrue(first instanceof MSheZhiHelp);
        MLogin login = Start.leaveHelp((MSheZhiHelp) first);
        assertTrue(login.findViewById(R.id.tax_edt_username).isShown());

        Activity later = Start.restart(login);
        assertEquals(MLogin.class, later.getClass());
        assertEquals(View.VISIBLE, later.findViewById(R.id.tax_edt_password).getVisibility());
        assertTrue(later.findViewById(R.id.tax_btn_login).isShown());
    }
}
