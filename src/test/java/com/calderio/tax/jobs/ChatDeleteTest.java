package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.calderio.tax.AppHost;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.views.TwoButtonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: long-pressing a bubble offers to delete the message; deleting takes it from the list and the store. */
@RunWith(RobolectricTestRunner.class)
public class ChatDeleteTest {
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
    public void longPressThenDeleteRemovesTheMessageAndCancelKeepsIt() throws Exception {
        wangwu = new ChatPeer("wangwu", "123456");
        ChatActivity chat = ChatSteps.openFromFriends(AppHost.login("zhangsan", "123456"), "王五");
        String gone = "删掉这条 " + System.nanoTime(), kept = "留下这条 " + System.nanoTime();
        wangwu.say("talk", 1, gone);
        wangwu.say("talk", 1, kept);
        ChatSteps.awaitRow(chat, kept);

        Dialog dialog = longPress(chat, gone);
        dialog.findViewById(R.id.textview_two).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ChatSteps.rows(chat).contains(gone));

        dialog = longPress(chat, gone);
        dialog.findViewById(R.id.textview_one).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ChatSteps.rows(chat).contains(gone));
        assertTrue(ChatSteps.rows(chat).contains(kept));
        assertEquals(0, ChatSteps.column("select id from chat_records where talkmsg=?", gone).size());
        assertEquals(1, ChatSteps.column("select id from chat_records where talkmsg=?", kept).size());
    }

    private static Dialog longPress(ChatActivity chat, String text) {
        ChatSteps.row(chat, text).findViewById(R.id.textView2).performLongClick();
        AppHost.runFor(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TwoButtonDialog && dialog.isShowing());
        return dialog;
    }
}
