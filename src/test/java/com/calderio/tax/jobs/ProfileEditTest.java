package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.calderio.tax.AppHost;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MmyInfo;
import com.calderio.tax.info.modules.MupdateMyInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Before
    public void setUp() {
        AppHost.begin();
    }

    @After
    public void tearDown() {
        AppHost.end();
    }

    /** Job 5: own profile, then nick, age, sign and address through the editor and sex and verify through the switches. */
    @Test
    public void ownProfileEditsEachFieldOnTheServerAndStoresIt() throws Exception {
        FriendSteps me = FriendSteps.newUser("丑二", 0);
        MHome home = AppHost.login(me.name, "123456");
        FriendSteps.rightButton(home).performClick();
        MmyInfo own = AppHost.follow(MmyInfo.class);
        assertTrue(AppHost.visibleTexts(own).contains("个人资料"));
        assertEquals(me.name, FriendProfileTest.text(own, R.id.tv_name));
        assertEquals("丑二", FriendProfileTest.text(own, R.id.tv_nick));
        FriendSteps.rightButton(own).performClick();
        MupdateMyInfo edit = AppHost.follow(MupdateMyInfo.class);

        edit(edit, R.id.rlnick, "昵称", "新 丑");
        edit(edit, R.id.rlage, "年龄", "33");
        edit(edit, R.id.rlgxqm, "个性签名", "少说多做");
        edit(edit, R.id.rladdress, "地址", "黄山");
        assertEquals("新丑", FriendProfileTest.text(edit, R.id.tv_nick));
        assertEquals("33", FriendProfileTest.text(edit, R.id.tv_age));
        toggle(edit, R.id.msex);
        toggle(edit, R.id.verify);
        JsonObject server = FriendSteps.user(me.id);
        assertEquals("新丑", server.get("selfnick").getAsString());
        assertEquals(33, server.get("age").getAsInt());
        assertEquals("少说多做", server.get("sign").getAsString());
        assertEquals("黄山", server.get("address").getAsString());
        assertEquals(0, server.get("sex").getAsInt());
        assertEquals(1, server.get("verify").getAsInt());

        // stored: the own profile opened again reads the new values
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        FriendSteps.rightButton(home).performClick();
        MmyInfo again = AppHost.follow(MmyInfo.class);
        assertEquals("新丑", FriendProfileTest.text(again, R.id.tv_nick));
        assertEquals("33岁", FriendProfileTest.text(again, R.id.tv_age));
        assertEquals("女", FriendProfileTest.text(again, R.id.tv_sex));
        assertEquals("黄山", FriendProfileTest.text(again, R.id.tv_address));
        assertEquals("少说多做", FriendProfileTest.text(again, R.id.tv_sign));
    }

    /** Taps a row, types the value in the editor titled with the row's label and saves. */
    static void edit(MupdateMyInfo edit, int row, String title, String value) {
        edit.findViewById(row).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llupdate).getVisibility());
        assertTrue(AppHost.visibleTexts(edit).contains(title));
        ((EditText) edit.findViewById(R.id.edt_update)).setText(value);
        ShadowToast.reset();
        FriendSteps.rightButton(edit).performClick();
        AppHost.waitFor("saved", () -> ShadowToast.showedToast("修改成功"));
        assertEquals(View.GONE, edit.findViewById(R.id.llupdate).getVisibility());
        assertTrue(AppHost.visibleTexts(edit).contains("编辑资料"));
    }

    static void toggle(MupdateMyInfo edit, int id) {
        ShadowToast.reset();
        ((android.view.ViewGroup) edit.findViewById(id)).getChildAt(1).performClick(); // the sliding part
        AppHost.waitFor("switch saved", () -> ShadowToast.showedToast("修改成功"));
    }
}
