package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calderio.tax.AppHost;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.views.VRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps the group tests share: a fresh account, the groups tab, the title bar's right button. */
final class GroupSteps {
    private GroupSteps() {
    }

    /** Registers a new account (password 123456) on the IM stand-in, as the register screen does, and returns its name. */
    static String newUser(String prefix) {
        String name = prefix + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
        assertEquals("{\"msg\":\"注册成功\"}", im("register.do", "name", name, "passwd", "123456", "selfnick", name));
        return name;
    }

    /** Asks the IM stand-in directly (set-up and checks): GET /IM/path with the given name/value pairs, the reply text. */
    static String im(String path, Object... nameValues) {
        StringBuilder q = new StringBuilder("http://127.0.0.1:9080/IM/").append(path).append('?');
        try {
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                q.append(nameValues[i]).append('=').append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8")).append('&');
            }
            try (InputStream in = new URL(q.toString()).openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the groups tab of the home screen and returns its list, laid out. */
    static VRefreshListView groupsTab(MHome home) {
        home.findViewById(R.id.btn_group).performClick();
        AppHost.frames(home.findViewById(R.id.btn_group), 3);
        VRefreshListView list = (VRefreshListView) home.findViewById(R.id.grouplw);
        AppHost.frames(list, 3);
        return list;
    }

    /** The first button on the right of an activity's title bar. */
    static View rightButton(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.tax_info_titlebar_rightcontent)).getChildAt(0);
    }
}
