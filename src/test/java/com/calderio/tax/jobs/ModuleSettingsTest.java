/*
 * Tests of the settings tab for a logged-in user: the about dialog, the help pager and the
 * feedback form. settings() logs in and opens the tab. message() reads the latest alert only while
 * it is showing, so a closed dialog reads as null. The help test draws the page indicator into a
 * recording canvas to check that every stroked circle lies inside its padding. The feedback test
 * checks each refusal message before a submission reaches the IM server's opinion list.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MSheZhiFeedback;
import com.calderio.tax.info.modules.MSheZhiHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;

public class ModuleSettingsTest extends HostedTest {

    /**
     * Logs in, taps the settings button and runs 60 ms of main-loop time, so the tab is shown
     * before the caller looks up its views.
     */
    static MHome settings() {
        MHome home = AppHost.login("zhaoliu", "123456");
        home.findViewById(R.id.btn_set).performClick();
        AppHost.runFor(60);
        return home;
    }

    @Test
    public void aboutShowsTheVersionAndCloses() {
        MHome home = settings();
        TextView row = (TextView) home.findViewById(R.id.tax_info_shezhi_about_tv);
        assertEquals("版本 1.0", row.getText().toString());
        row.performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("关于", shadowOf(about).getTitle().toString());
        ViewGroup view = (ViewGroup) shadowOf(about).getView();
        // Child 1 of the dialog's custom view holds the version text.
        assertEquals("版本 1.0", ((TextView) view.getChildAt(1)).getText().toString());
        assertEquals("关闭", about.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs 20 ms so the dismissal takes effect before isShowing is read.
        AppHost.runFor(20);
        assertFalse(about.isShowing());
    }

    @Test
    public void helpPagesThroughFourPagesAndClosesPastTheLast() {
        MHome home = settings();
        AppConfig.firstUse = false; // this user's first-run help lies behind it (StartTest covers that run)
        home.findViewById(R.id.tax_info_shezhi_help).performClick();
        MSheZhiHelp help = AppHost.follow(MSheZhiHelp.class);
        assertEquals("使用帮助", title(help));
        ViewPager pager = (ViewPager) help.findViewById(R.id.tax_info_shezhihelp_pages);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(help.findViewById(R.id.indicator).isShown());
        // laid out only as wide as it asks, the indicator holds its page circles inside its padding
        View dots = help.findViewById(R.id.indicator);
        // Forcing WRAP_CONTENT and a relayout removes any slack a wider width could give, so a
        // circle drawn past the padding shows up in the check.
        dots.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dots.requestLayout();
        AppHost.frames(dots, 2);
        List<Float> edges = new ArrayList<>();
        // A Canvas subclass that records the left and right edge of each stroked circle instead of
        // drawing it. Four pages give four outlines, hence eight edges.
        dots.draw(new Canvas(Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float r, Paint paint) {
                // Only stroked circles are counted; filled circles are ignored.
                if (paint.getStyle() == Paint.Style.STROKE) {
                    edges.add(cx - r);
                    edges.add(cx + r);
                }
            }
        });
        assertEquals(8, edges.size());
        for (float x : edges) {
            // Each edge x must lie between paddingLeft and width minus paddingRight; for example,
            // with width 100 and padding 10 on each side, 10 ≤ x ≤ 90.
            assertTrue(x + " in " + dots.getWidth(), x >= dots.getPaddingLeft() && x <= dots.getWidth() - dots.getPaddingRight());
        }
        // Swipes to pages 1, 2 and 3, and the screen stays open on each.
        for (int page = 1; page < 4; page++) {
            AppHost.swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
            assertFalse(help.isFinishing());
        }
        // A swipe past the last page finishes the help screen without starting another activity.
        AppHost.swipeLeft(pager);
        assertTrue(help.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void feedbackNeedsContentAndPhoneThenIsStoredAndCleared() {
        MHome home = settings();
        home.findViewById(R.id.tax_info_shezhi_feedback_tv).performClick();
        MSheZhiFeedback feedback = AppHost.follow(MSheZhiFeedback.class);
        Spinner type = (Spinner) feedback.findViewById(R.id.info_feedback_type_sp);
        EditText content = (EditText) feedback.findViewById(R.id.info_feedback_content_edt);
        EditText phone = (EditText) feedback.findViewById(R.id.info_feedback_phone_edt);
        View submit = feedback.findViewById(R.id.info_feedback_submit_btn);
        // There are three feedback types, and index 1 is the one stored as the type value checked
        // below.
        assertEquals(3, type.getAdapter().getCount());
        type.setSelection(1);

        // The checks run in order: empty content, then empty phone, then no network.
        submit.performClick();
        assertEquals("反馈信息为空，请您重新输入。", message());
        content.setText("希望增加发票批量查询");
        submit.performClick();
        assertEquals("联系方式为空。", message());
        phone.setText("13800000000");
        ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network is the no-network case here. The saved info is put back afterwards
        // so the real submission can go out.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals("网络异常，请检查网络是否畅通后再试！", message());
        shadowOf(cm).setActiveNetworkInfo(net);

        // Index of the next opinion the server will store, so the check reads this submission's
        // entry even if earlier tests added some.
        int stored = StandIns.im().opinions.size();
        submit.performClick();
        AppHost.waitFor("the answer", () -> "提交成功！感谢您的建议，我们会尽快处理！".equals(message()));
        assertEquals(Map.of("content", "希望增加发票批量查询", "type", "问题反馈", "userid", "4", "phone", "13800000000"),
                StandIns.im().opinions.get(stored));
        // A successful submission clears both fields.
        assertEquals("", content.getText().toString());
        assertEquals("", phone.getText().toString());
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or the latest one is closed, so an earlier message
        // that was dismissed never matches.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }
}
