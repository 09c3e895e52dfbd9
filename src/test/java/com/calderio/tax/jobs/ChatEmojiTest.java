package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the face pager, face tokens in the input, face tags on the wire and faces in the bubbles of both sides. */
@RunWith(RobolectricTestRunner.class)
public class ChatEmojiTest {
    private ChatPeer wangwu;

    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() {
        if (wangwu != null) {
            wangwu.close();
        }
        AppHost.end();
    }

    @Test
    public void facesAreTypedDeletedSentAndShownOnBothSides() throws Exception {
        wangwu = new ChatPeer("wangwu", "123456");
        MHome home = AppHost.login("zhangsan", "123456");
        ImApp.getInstance().getPushMsgPrefs().setFaceEffects(2); // CubeIn, as the settings store it
        ChatActivity chat = ChatSteps.openFromFriends(home, "王五");
        chat.findViewById(R.id.face_btn).performClick();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.face_pager);
        AppHost.frames(pager, 3);
        assertTrue(pager.isShown());
        assertTrue(chat.findViewById(R.id.indicator).isShown());
        assertEquals(6, pager.getAdapter().getCount());
        GridView page = page(pager);
        assertEquals(21, page.getAdapter().getCount());

        Object[] keys = ImApp.getInstance().getEmojiMap().keySet().toArray();
        EditText input = (EditText) chat.findViewById(R.id.msg_et);
        ChatSteps.tap(page, 3);
        assertEquals(keys[3], input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        ChatSteps.tap(page, 20); // the delete cell takes the whole token
        assertEquals("", input.getText().toString());
        input.setText("好的");
        input.setSelection(2);
        ChatSteps.tap(page, 20); // ... or one character
        assertEquals("好", input.getText().toString());

        turnPage(pager);
        turnPage(pager); // the first page leaves the window
        assertEquals(2, pager.getCurrentItem());
        ChatSteps.tap(page(pager), 0);
        assertEquals("好" + keys[40], input.getText().toString());

        chat.findViewById(R.id.send_btn).performClick();
        String key = (String) keys[40];
        String tag = "<img code=\"" + key.substring(key.indexOf(',') + 2, key.length() - 1) + "\"/>";
        wangwu.await("the face tag at wangwu", m -> ("好" + tag).equals(ChatPeer.str(m, "talkmsg")));
        ChatSteps.awaitRow(chat, "好" + key);
        assertEquals(1, faces(ChatSteps.row(chat, "好" + key)));

        wangwu.say("talk", 1, tag + "收到");
        ChatSteps.awaitRow(chat, key + "收到");
        assertEquals(1, faces(ChatSteps.row(chat, key + "收到")));
    }

    /** The face page on screen. */
    private static GridView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (GridView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** Drags the pager a page to the left; half way the pages show the chosen transition. */
    private static void turnPage(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f, step = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
            AppHost.frames(pager, 1);
        }
        boolean turned = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            turned |= pager.getChildAt(i).getRotationY() != 0;
        }
        assertTrue("the cube transition turns the pages", turned);
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 7 * step, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 7 * step, y, 0));
        AppHost.frames(pager, 40);
    }

    private static int faces(View row) {
        CharSequence text = ((TextView) row.findViewById(R.id.textView2)).getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length : 0;
    }
}
