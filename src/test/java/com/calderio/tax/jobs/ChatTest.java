/*
 * Runs the chat end to end: AppHost logs the app in and drives its screens, while Peer logs other
 * accounts in over the socket to send messages with say and catch them with await or find. Each
 * test checks up to three outputs: the bubbles on screen through ChatSteps, the rows in
 * chat_records and speaks through SQL, and the notification with id 0. Message texts end in
 * System.nanoTime, so they stay unique even when rows from earlier runs remain in the store. The
 * peer held in the field is closed in tearDown even when an assertion fails; any other peer is
 * closed by its own test.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.domian.MsgRecord;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MLogin;
import com.calderio.tax.info.views.TwoButtonDialog;
import com.google.gson.JsonObject;

import de.tavendo.autobahn.WebSocketConnection;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4, 7 and 8: chats of zhangsan (in the app) with wangwu (on the other end) and in class 101. */
public class ChatTest extends HostedTest {
    private Peer wangwu;

    @After
    public void tearDown() {
        // The field stays null in tests that never log this peer in.
        if (wangwu != null) {
            wangwu.close();
        }
    }

    /**
     * The peer logs in before the app does; the app then logs in and opens the chat from the
     * friends list.
     */
    private ChatActivity chatWithWangwu() throws InterruptedException {
        wangwu = Peer.login("wangwu", "123456");
        return ChatSteps.openFromFriends(AppHost.login("zhangsan", "123456"), "王五");
    }

    @Test
    public void opensFromTheFriendsListAndFromASearchHit() {
        MHome home = AppHost.login("zhangsan", "123456");
        ChatActivity chat = ChatSteps.openFromFriends(home, "王五");
        assertTrue(AppHost.visibleTexts(chat).contains("王五"));
        // A back key on the chat must finish it.
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(chat.isFinishing());

        ((EditText) home.findViewById(R.id.et_search_keyword)).setText("王五");
        ListView hits = (ListView) home.findViewById(R.id.lvinfo);
        AppHost.frames(hits, 3);
        assertEquals(1, hits.getCount());
        ChatSteps.tap(hits, 0);
        // The tap on the hit starts a chat, and follow returns the new activity.
        chat = AppHost.follow(ChatActivity.class);
        assertTrue(AppHost.visibleTexts(chat).contains("王五"));
    }

    @Test
    public void opensFromTheRecentListAndPullingDownLoadsOlderPages() throws Exception {
        Peer.login("zhangsan", "123456").closeBlocking(); // off line: messages to him are queued
        wangwu = Peer.login("wangwu", "123456");
        // The nanoTime tag lets the LIKE query below count only the messages sent in this run.
        String tag = " " + System.nanoTime();
        for (int i = 1; i <= 15; i++) {
            wangwu.say("talk", 1, "历史" + i + tag);
        }
        // Gives the fifteen sends 300 ms of run time before the app logs in.
        AppHost.runFor(300);
        // Puts the login screen on top before the login, so the app does not see a chat in front
        // when the queued messages arrive.
        ChatSteps.front(MLogin.class);
        MHome home = AppHost.login("zhangsan", "123456");
        // Waits until all fifteen tagged messages are stored.
        AppHost.waitFor("15 stored messages", () -> ChatSteps.column(
                "select id from chat_records where talkmsg like ?", "%" + tag).size() == 15);
        // Counts every stored talk row matching the from/to condition, including rows from earlier
        // runs, so the page sizes below are derived from this count instead of from 15.
        int stored = ChatSteps.column("select id from chat_records where type='talk' and (fromid=3 or toid=3)").size();
        assertEquals("王五:历史15" + tag, ChatSteps.extra(ChatSteps.notification(), Notification.EXTRA_TEXT)); // the last rings

        ListView recent = (ListView) home.findViewById(R.id.recent_listview);
        AppHost.frames(recent, 3);
        int at = -1;
        // Keeps the last index whose Speaking message equals the newest text; at stays -1 when no
        // item matches.
        for (int i = 0; i < recent.getCount(); i++) {
            Object item = recent.getItemAtPosition(i);
            at = item instanceof Speaking && ("历史15" + tag).equals(((Speaking) item).getMessage()) ? i : at;
        }
        assertTrue("the recent list shows the last message", at >= 0);
        View row = recent.getChildAt(at - recent.getFirstVisiblePosition()); // a finger taps it
        // Zero offset and zero steps turn the drag into a down and up at the row's centre, in the
        // list's coordinates.
        ChatSteps.drag(recent, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0, 0, 0, () -> { });
        ChatActivity chat = AppHost.follow(ChatActivity.class);
        assertTrue(AppHost.visibleTexts(chat).contains("王五"));
        // The first page holds at most ten messages, e.g. 23 stored shows 10, and the newest is
        // the bottom bubble.
        assertEquals(Math.min(stored, 10), shown(chat));
        assertEquals("历史15" + tag, ChatSteps.rows(chat).get(ChatSteps.rows(chat).size() - 1));

        pullDown(chat);
        // Each pull adds up to ten older messages, so 23 stored shows 20 here and all 23 after the
        // loop's one more pull.
        assertEquals(Math.min(stored, 20), shown(chat));
        while (shown(chat) < stored) {
            pullDown(chat);
        }
        // One extra pull once everything is shown must bring the toast and leave the count
        // unchanged.
        pullDown(chat);
        assertEquals("数据已加载完!", ShadowToast.getTextOfLatestToast());
        assertEquals(stored, shown(chat));
    }

    @Test
    public void sentTextGoesOutComesBackAndShows() throws Exception {
        ChatActivity chat = chatWithWangwu();
        TextView input = (TextView) chat.findViewById(R.id.msg_et);
        // The send button starts disabled and then follows whether the input is empty.
        assertFalse(chat.findViewById(R.id.send_btn).isEnabled());
        input.setText("x");
        assertTrue(chat.findViewById(R.id.send_btn).isEnabled());
        input.setText("");
        assertFalse(chat.findViewById(R.id.send_btn).isEnabled());

        String text = "你好王五 " + System.nanoTime();
        ChatSteps.send(chat, text);
        // Waits until the peer receives a message with exactly this text, then checks its type and
        // fromid.
        JsonObject got = wangwu.await("the talk at wangwu", m -> text.equals(Peer.str(m, "talkmsg")));
        assertEquals("talk 1", Peer.str(got, "type") + " " + Peer.str(got, "fromid"));
        assertEquals("", input.getText().toString());
        ChatSteps.awaitRow(chat, text); // stored from the server's copy
        // Exactly one stored row has this text, and its isComMeg flag is 0.
        assertEquals("[0]", ChatSteps.column("select isComMeg from chat_records where talkmsg=?", text).toString());
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheTextStays() throws Exception {
        ChatActivity chat = chatWithWangwu();
        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        WebSocketConnection link = ImApp.getInstance().getWebSocketService().connection;
        // Clears the active network on the shadowed ConnectivityManager, so any network check
        // reports none.
        shadowOf(cm).setActiveNetworkInfo(null);
        link.disconnect(); // the link drops with the network
        AppHost.waitFor("the link to drop", () -> !link.isConnected());
        String text = "断网时 " + System.nanoTime();
        ChatSteps.send(chat, text);
        // Sending now must only show the network toast and keep the text in the input.
        assertEquals("网络异常，请检查网络是否畅通后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals(text, ((TextView) chat.findViewById(R.id.msg_et)).getText().toString());
        // After 500 ms the peer must still have no message with this text.
        AppHost.runFor(500);
        assertNull(wangwu.find(m -> text.equals(Peer.str(m, "talkmsg"))));
    }

    @Test
    public void receivedTextIsStoredShownAndNotified() throws Exception {
        ChatActivity chat = chatWithWangwu();
        String first = "在吗 " + System.nanoTime();
        wangwu.say("talk", 1, first);
        ChatSteps.awaitRow(chat, first);
        // The received message is stored once, with isComMeg 1, where the sent one above had 0.
        assertEquals("[1]", ChatSteps.column("select isComMeg from chat_records where talkmsg=?", first).toString());
        Notification buzz = ChatSteps.notification();
        assertNotNull("the chat in front only vibrates", buzz.vibrate);
        // With the chat in front the notification has no title.
        assertNull(ChatSteps.extra(buzz, Notification.EXTRA_TITLE));

        chat.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(chat.isFinishing());
        // After back, MHome is marked as the top activity, so the next message arrives with no
        // chat in front.
        ChatSteps.front(MHome.class);
        String second = "收到请回复 " + System.nanoTime();
        wangwu.say("talk", 1, second);
        AppHost.waitFor("the stored message", () -> !ChatSteps.column(
                "select id from chat_records where talkmsg=?", second).isEmpty());
        // The speaks table holds exactly one message for friendid 3, the latest one.
        assertEquals("[" + second + "]", ChatSteps.column("select message from speaks where friendid=3").toString());
        Notification n = ChatSteps.notification();
        // Outside the chat, the notification gets a title with a count of one new message and a
        // text of sender nick, colon and message.
        assertEquals("张三 (1条新消息)", ChatSteps.extra(n, Notification.EXTRA_TITLE));
        assertEquals("王五:" + second, ChatSteps.extra(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void facesAreTypedDeletedSentAndShownOnBothSides() throws Exception {
        wangwu = Peer.login("wangwu", "123456");
        MHome home = AppHost.login("zhangsan", "123456");
        ImApp.getInstance().getPushMsgPrefs().setFaceEffects(2); // CubeIn, as the settings store it
        ChatActivity chat = ChatSteps.openFromFriends(home, "王五");
        chat.findViewById(R.id.face_btn).performClick();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.face_pager);
        AppHost.frames(pager, 3);
        assertTrue(pager.isShown() && chat.findViewById(R.id.indicator).isShown());
        // The face pager has six pages, and a page grid has 21 cells.
        assertEquals(6, pager.getAdapter().getCount());
        GridView page = page(pager);
        assertEquals(21, page.getAdapter().getCount());

        // The emoji keys in the map's iteration order; the assertions treat cell i of the first
        // page as keys[i].
        Object[] keys = ImApp.getInstance().getEmojiMap().keySet().toArray();
        EditText input = (EditText) chat.findViewById(R.id.msg_et);
        ChatSteps.tap(page, 3);
        // Tapping cell 3 puts keys[3] into the input, drawn through exactly one ImageSpan.
        assertEquals(keys[3], input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        ChatSteps.tap(page, 20); // the delete cell takes the whole token
        assertEquals("", input.getText().toString());
        input.setText("好的");
        // Puts the cursor after both characters, so the delete cell removes only the last one.
        input.setSelection(2);
        ChatSteps.tap(page, 20); // ... or one character
        assertEquals("好", input.getText().toString());

        turnPage(pager);
        turnPage(pager); // the first page leaves the window
        assertEquals(2, pager.getCurrentItem());
        ChatSteps.tap(page(pager), 0);
        // Cell 0 of the third page maps to keys[40]: two pages of twenty faces each come before
        // it, with cell 20 of every page being the delete cell.
        assertEquals("好" + keys[40], input.getText().toString());

        chat.findViewById(R.id.send_btn).performClick();
        String key = (String) keys[40];
        // Builds the form the peer must receive: the key's text from two characters past its first
        // comma up to its last character, placed in an img code element.
        String tag = "<img code=\"" + key.substring(key.indexOf(',') + 2, key.length() - 1) + "\"/>";
        wangwu.await("the face tag at wangwu", m -> ("好" + tag).equals(Peer.str(m, "talkmsg")));
        // Locally the sent bubble shows the key text, with one face span.
        ChatSteps.awaitRow(chat, "好" + key);
        assertEquals(1, faces(ChatSteps.row(chat, "好" + key)));

        // Sends the img form from the peer; the app must turn it back into the key text with one
        // span.
        wangwu.say("talk", 1, tag + "收到");
        ChatSteps.awaitRow(chat, key + "收到");
        assertEquals(1, faces(ChatSteps.row(chat, key + "收到")));
    }

    @Test
    public void longPressOffersDeleteWhichRemovesTheMessageFromListAndStore() throws Exception {
        ChatActivity chat = chatWithWangwu();
        String gone = "删掉这条 " + System.nanoTime(), kept = "留下这条 " + System.nanoTime();
        wangwu.say("talk", 1, gone);
        wangwu.say("talk", 1, kept);
        ChatSteps.awaitRow(chat, kept);

        // The first long press is cancelled, so the message must still be on screen.
        Dialog dialog = longPress(chat, gone);
        dialog.findViewById(R.id.textview_two).performClick(); // cancel
        assertFalse(dialog.isShowing());
        assertTrue(ChatSteps.rows(chat).contains(gone));

        dialog = longPress(chat, gone);
        dialog.findViewById(R.id.textview_one).performClick(); // delete
        assertFalse(dialog.isShowing());
        assertFalse(ChatSteps.rows(chat).contains(gone));
        assertTrue(ChatSteps.rows(chat).contains(kept));
        // Deleting removes the stored row of the deleted text and leaves exactly one row for the
        // kept text.
        assertEquals(0, ChatSteps.column("select id from chat_records where talkmsg=?", gone).size());
        assertEquals(1, ChatSteps.column("select id from chat_records where talkmsg=?", kept).size());
    }

    @Test
    public void groupMessagesReachEveryMemberAndShowTheSendersNick() throws Exception {
        wangwu = Peer.login("wangwu", "123456");
        Peer lisi = Peer.login("lisi", "123456");
        MHome home = AppHost.login("zhangsan", "123456");
        ChatActivity chat = openGroup(home, "税务交流群");
        assertTrue(AppHost.visibleTexts(chat).contains("税务交流群"));

        String mine = "大家好 " + System.nanoTime();
        ChatSteps.send(chat, mine);
        // Each group member's peer must receive the message, typed grouptalk with classid 101.
        JsonObject got = wangwu.await("the grouptalk at wangwu", m -> mine.equals(Peer.str(m, "talkmsg")));
        assertEquals("grouptalk 101", Peer.str(got, "type") + " " + Peer.str(got, "classid"));
        lisi.await("the grouptalk at lisi", m -> mine.equals(Peer.str(m, "talkmsg")));
        // This peer is closed here because tearDown closes only the field.
        lisi.close();
        ChatSteps.awaitRow(chat, mine);
        // Own bubbles in a group carry no sender nick view.
        assertNull(ChatSteps.row(chat, mine).findViewById(R.id.tv_fromnick));

        String theirs = "欢迎 " + System.nanoTime();
        wangwu.say("grouptalk", 101, theirs);
        ChatSteps.awaitRow(chat, theirs);
        // Bubbles from others carry a tv_fromnick whose text contains the sender's nick.
        String nick = ((TextView) ChatSteps.row(chat, theirs).findViewById(R.id.tv_fromnick)).getText().toString();
        assertTrue(nick, nick.contains("王五"));

        chat.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ChatSteps.front(MHome.class);
        String later = "开会了 " + System.nanoTime();
        wangwu.say("grouptalk", 101, later);
        // Waits until the message is stored under classid 101 while MHome is on top.
        AppHost.waitFor("the stored group message", () -> !ChatSteps.column(
                "select id from chat_records where talkmsg=? and classid=101", later).isEmpty());
        Notification n = ChatSteps.notification();
        assertEquals("张三 (1条新消息)", ChatSteps.extra(n, Notification.EXTRA_TITLE));
        Context app = RuntimeEnvironment.getApplication();
        // The group notification uses a custom content view; applying it into a fresh FrameLayout
        // exposes the title and text views to read.
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("税务交流群", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("王五:" + later, ((TextView) shown.findViewById(R.id.text)).getText().toString());

        MsgRecord unknown = new MsgRecord(); // of a class the app holds no record of
        unknown.setClassid(909L);
        unknown.setType("grouptalk");
        unknown.setFromNick("新群:王五");
        unknown.setTalkmsg("你好");
        // Posts directly for a class the app has no record of; the ticker must then be the
        // record's fromNick, a colon and talkmsg.
        ImApp.getInstance().showMessageNotification(unknown, true);
        assertEquals("新群:王五:你好", String.valueOf(ChatSteps.notification().tickerText));
    }

    private static int shown(ChatActivity chat) {
        // Counts messages in the wrapped adapter, leaving out the header and footer views the
        // HeaderViewListAdapter adds.
        return ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.msg_listView)).getAdapter())
                .getWrappedAdapter().getCount();
    }

    /** Scrolls the messages to the top and drags the list down, as a user pulls for older messages. */
    private static void pullDown(ChatActivity chat) {
        ListView lv = (ListView) chat.findViewById(R.id.msg_listView);
        // Scrolls to the top first, so the downward drag starts with no older rows above.
        lv.setSelection(0);
        AppHost.frames(lv, 3);
        // Starts 10 px from the top and drags 400 px down in ten moves of 40 px each.
        ChatSteps.drag(lv, lv.getWidth() / 2f, 10, 0, 400, 10, () -> { });
    }

    /** The face page on screen. */
    private static GridView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The attached page whose left edge equals the pager's scrollX is the one on screen.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (GridView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** Drags the pager a page to the left; half way the page shows the chosen transition. */
    private static void turnPage(ViewPager pager) {
        // Starts at 90% of the width and drags left 70% of it in seven steps, e.g. a 1000 px pager
        // goes from 900 to 200 in 100 px moves.
        ChatSteps.drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, -pager.getWidth() * 0.7f, 0, 7,
                () -> {
                    // Sums the absolute Y rotation of every attached page while the finger is
                    // still down; any non-zero total shows the transition was applied.
                    float turned = 0;
                    for (int i = 0; i < pager.getChildCount(); i++) {
                        turned += Math.abs(pager.getChildAt(i).getRotationY());
                    }
                    assertTrue("the cube transition turns the pages", turned > 0);
                });
    }

    private static int faces(View row) {
        CharSequence text = ((TextView) row.findViewById(R.id.textView2)).getText();
        // Plain text without spans counts as zero faces.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length : 0;
    }

    private static Dialog longPress(ChatActivity chat, String text) {
        ChatSteps.row(chat, text).findViewById(R.id.textView2).performLongClick();
        // Gives the long-click handler 50 ms to open its dialog before the latest one is fetched.
        AppHost.runFor(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a TwoButtonDialog, and it must be showing.
        assertTrue(dialog instanceof TwoButtonDialog && dialog.isShowing());
        return dialog;
    }

    /** Taps the groups tab and the group's row. */
    private static ChatActivity openGroup(MHome home, String name) {
        // GroupSteps.groupsTab opens the groups tab and returns its list.
        ListView list = GroupSteps.groupsTab(home);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only Groups items whose nick matches exactly are tapped; any other item is skipped.
            if (item instanceof Groups && name.equals(((Groups) item).getNick())) {
                ChatSteps.tap(list, i);
                ChatSteps.front(ChatActivity.class);
                return AppHost.follow(ChatActivity.class);
            }
        }
        throw new AssertionError(name + " is not in the groups list");
    }
}
