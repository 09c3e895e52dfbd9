/*
 * Drives the group info screen (MGroupInfo) as the group's master and as a plain member. openInfo
 * reaches it the way a user does, through the groups tab row and then the chat's right button, and
 * GroupExitTest reuses it. The tests read both the screen and the server, through
 * listClassMember.do and searchclass.do, and where it matters they also read the in-memory Groups
 * entry that group finds. Edits go through an editor panel inside the same activity: a row tap
 * changes the title and shows edt_update, the right button saves, and Back returns to the 群管理
 * view.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MGroupInfo;
import com.calderio.tax.info.modules.MGroupMemberList;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.views.VRefreshListView;
import com.calderio.tax.info.views.VSwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupInfoTest extends HostedTest {

    /** Job 3: the master opens the group info from the group chat, sees its fields and member count, edits the sign. */
    @Test
    public void masterSeesAndEditsGroupInfo() throws Exception {
        MGroupInfo info = openInfo(AppHost.login("lisi", "123456"), 102);
        assertEquals("群管理", title(info));
        assertEquals("发票讨论组", text(info, R.id.tv_nick));
        assertEquals("102", text(info, R.id.tv_num));
        assertEquals("李四", text(info, R.id.tv_mynick));
        assertEquals("税务", text(info, R.id.tv_btype));
        assertEquals("发票", text(info, R.id.tv_stype));
        assertTrue(isOn((VSwitchButton) info.findViewById(R.id.gverify)));
        // The image loader's cache key carries the class id with a C prefix; the 60x60 suffix
        // tells the header logo apart from the 40x40 row icons.
        AppHost.waitFor("the logo", () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.contains("userid=C102&updatetimestamp=") && k.endsWith("_60x60"))); // the rows' are 40x40
        // The expected count is read from the server instead of being fixed, so it holds however
        // many members other tests have added.
        String count = String.valueOf(new JSONObject(Peer.im("listClassMember.do", "classid", 102)).getInt("count"));
        AppHost.waitFor("the member count", () -> count.equals(text(info, R.id.tv_groupnum)));
        String sign = text(info, R.id.tv_gsign);

        info.findViewById(R.id.llgsign).performClick();
        assertEquals("群签名", title(info));
        EditText edit = (EditText) info.findViewById(R.id.edt_update);
        assertEquals(sign, edit.getText().toString());
        // The space typed here is dropped on save: the screen, the cached Groups entry and the
        // server must all end up with 只谈发票.
        edit.setText("只谈 发票");
        rightButton(info).performClick();
        AppHost.waitFor("the reply", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("群管理", title(info));
        assertEquals("只谈发票", text(info, R.id.tv_gsign));
        assertEquals("只谈发票", group(102).getSign());
        assertEquals("只谈发票", new JSONObject(Peer.im("searchclass.do", "name", "发票讨论组")).getJSONArray("list").getJSONObject(0).getString("sign"));
        // The save must also have broadcast the UpdateGroupList action, which is looked for among
        // every intent broadcast so far.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.calderio.UpdateGroupList".equals(i.getAction())));

        // Writing the original sign back leaves the shared server data as the other tests expect
        // it.
        info.findViewById(R.id.llgsign).performClick();
        ((EditText) info.findViewById(R.id.edt_update)).setText(sign);
        rightButton(info).performClick();
        AppHost.waitFor("the sign back", () -> sign.equals(text(info, R.id.tv_gsign)));
    }

    /** Job 4: the member count row lists the members with their badges. */
    @Test
    public void memberListShowsMembersWithMasterBadge() throws Exception {
        MGroupInfo info = openInfo(AppHost.login("wangwu", "123456"), 101);
        AppHost.waitFor("the members", () -> !text(info, R.id.tv_groupnum).isEmpty());
        info.findViewById(R.id.group_count).performClick();
        MGroupMemberList members = AppHost.follow(MGroupMemberList.class);
        assertEquals("群成员", title(members));
        ListView list = (ListView) members.findViewById(R.id.lvinfo);
        AppHost.frames(list, 3);
        // The adapter count is compared, not the child count, because only the rows on screen
        // exist as children.
        assertEquals(Integer.parseInt(text(info, R.id.tv_groupnum)), list.getAdapter().getCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            TextView badge = (TextView) row.findViewById(R.id.tv_isgroup);
            // The master's row must show its own nickname and a visible 群主 badge. Every other row
            // must hide the badge, and a failure reports that row's name.
            if (name.equals("zhangsan")) {
                assertEquals("张三", ((TextView) row.findViewById(R.id.tv_selfnick)).getText().toString());
                assertEquals(View.VISIBLE, badge.getVisibility());
                assertEquals("群主", badge.getText().toString());
            } else {
                assertEquals(name, View.GONE, badge.getVisibility());
            }
        }
    }

    /** The master's verify switch sends each change; a plain member can neither edit rows nor flip the switch. */
    @Test
    public void onlyMasterChangesVerificationAndFields() throws Exception {
        MGroupInfo info = openInfo(AppHost.login("lisi", "123456"), 102);
        VSwitchButton verify = (VSwitchButton) info.findViewById(R.id.gverify);
        // Counting toasts, not reading their text, tells the two replies apart.
        int toasts = ShadowToast.shownToastCount();
        flip(verify);
        AppHost.waitFor("verification off", () -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals(0, verifyOnServer("发票讨论组"));
        assertEquals(0, group(102).getVerify());
        assertFalse(isOn(verify));
        flip(verify);
        AppHost.waitFor("verification on", () -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(1, verifyOnServer("发票讨论组"));
        // each change reloads the members; the list still holds every member once
        AppHost.waitFor("the members", () -> !ShadowDialog.getLatestDialog().isShowing());
        info.findViewById(R.id.group_count).performClick();
        MGroupMemberList members = AppHost.follow(MGroupMemberList.class);
        assertEquals(new JSONObject(Peer.im("listClassMember.do", "classid", 102)).getInt("count"),
                ((ListView) members.findViewById(R.id.lvinfo)).getAdapter().getCount());
        // Back leaves the editor without saving
        info.findViewById(R.id.llnick).performClick();
        ((EditText) info.findViewById(R.id.edt_update)).setText("不保存");
        // Back goes through onKeyDown, so the screen's own key handling must close the editor
        // instead of finishing the activity.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("群管理", title(info));
        assertEquals("发票讨论组", text(info, R.id.tv_nick));
        assertFalse(info.isFinishing());
        AppHost.end();

        MGroupInfo member = openInfo(AppHost.login("wangwu", "123456"), 101);
        VSwitchButton memberVerify = (VSwitchButton) member.findViewById(R.id.gverify);
        // For a plain member the flip must leave the switch off. Each editable row must also leave
        // the title unchanged and keep the llupdate editor hidden.
        flip(memberVerify);
        assertFalse(isOn(memberVerify));
        for (int id : new int[]{R.id.llnick, R.id.llremark, R.id.llbtype, R.id.llstype, R.id.llgsign}) {
            member.findViewById(id).performClick();
            assertEquals("群管理", title(member));
            assertEquals(View.GONE, member.findViewById(R.id.llupdate).getVisibility());
        }
    }

    /**
     * The position is the group's index in ImApp's chat group list plus one, because row 0 of the
     * refresh list is the pull header; the first group is therefore tapped at row 1. If the group
     * is absent, indexOf gives -1 and the tap lands on row 0.
     */
    static MGroupInfo openInfo(MHome home, long classId) {
        VRefreshListView list = GroupSteps.groupsTab(home);
        int pos = ImApp.getInstance().getChatGroups().indexOf(group(classId)) + 1;
        list.performItemClick(list.getChildAt(pos), pos, 0);
        ChatActivity chat = AppHost.follow(ChatActivity.class);
        rightButton(chat).performClick();
        return AppHost.follow(MGroupInfo.class);
    }

    /**
     * Searches the in-memory chat group list by class id and returns null when no entry matches.
     */
    static Groups group(long classId) {
        for (Object g : ImApp.getInstance().getChatGroups()) {
            if (((Groups) g).getClassid() == classId) {
                return (Groups) g;
            }
        }
        return null;
    }

    /**
     * Clicks the switch's second child, the same LinearLayout that isOn inspects, not the switch
     * itself.
     */
    private static void flip(VSwitchButton s) {
        ((ViewGroup) s).getChildAt(1).performClick();
    }

    /** The thumb of the switch sits on the right when it is on. */
    private static boolean isOn(VSwitchButton s) {
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so a thumb at RIGHT
        // combined with CENTER_VERTICAL still counts as on.
        return (((LinearLayout) ((ViewGroup) s).getChildAt(1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    /**
     * Reads the verify flag of the first group the server's name search returns. Any lookup or
     * parse failure becomes an AssertionError, so callers need no throws clause.
     */
    private static int verifyOnServer(String name) {
        try {
            return new JSONObject(Peer.im("searchclass.do", "name", name)).getJSONArray("list").getJSONObject(0).getInt("verify");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
