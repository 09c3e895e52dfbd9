/*
 * Drives the own-profile screens under Robolectric and checks every change against the server's
 * copy of the user. The first test saves nick, age, signature and address through the one text
 * editor the rows share, flips the sex and verify switches, then leaves and reopens the profile to
 * read the stored values back. The second sets the avatar from the gallery and then from the
 * camera, answering the pick, capture and crop activities the editor starts for a result, and
 * compares the bytes that getface.do returns. The helpers walk home → own profile → editor by the
 * title bars' right buttons, and each step reads what the previous click started, so they must run
 * in the order shown.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MmyInfo;
import com.calderio.tax.info.modules.MupdateMyInfo;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileEditTest extends FriendSteps {

    /** Job 5: own profile; nick, age, sign and address through the editor, sex and verify through the switches. */
    @Test
    public void ownProfileEditsEachFieldOnTheServerAndStoresIt() throws Exception {
        Peer me = newUser("丑二", 0);
        MHome home = AppHost.login(me.name, "123456");
        MupdateMyInfo edit = openEditor(home, me);

        edit(edit, R.id.rlnick, "昵称", "新 丑");
        edit(edit, R.id.rlage, "年龄", "33");
        edit(edit, R.id.rlgxqm, "个性签名", "少说多做");
        edit(edit, R.id.rladdress, "地址", "黄山");
        assertEquals("33", text(edit, R.id.tv_age));
        toggle(edit, R.id.msex);
        toggle(edit, R.id.verify);
        JsonObject server = Peer.user(me.id);
        // The server's fields are read in this order and joined with spaces: the nick typed as "新
        // 丑" is expected back as "新丑", then age 33, and after the two switch taps sex 0 and verify
        // 1.
        assertEquals("新丑 33 少说多做 黄山 0 1", Stream.of("selfnick", "age", "sign", "address", "sex", "verify")
                .map(k -> server.get(k).getAsString()).collect(Collectors.joining(" ")));

        // stored: the own profile opened again reads the new values
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back finishes the editor, so the values checked below are read by a fresh MmyInfo opened
        // from home, not by the editor.
        assertTrue(edit.isFinishing());
        rightButton(home).performClick();
        MmyInfo again = AppHost.follow(MmyInfo.class);
        // Sex 0 is expected to show as 女, and the age gains the suffix 岁 here, while the editor's
        // tv_age showed just "33".
        assertEquals("新丑 33岁 女 黄山 少说多做", IntStream.of(R.id.tv_nick, R.id.tv_age, R.id.tv_sex, R.id.tv_address, R.id.tv_sign)
                .mapToObj(id -> text(again, id)).collect(Collectors.joining(" ")));
    }

    /**
     * The own profile's title 个人资料 and tv_name matching the account name show that the right
     * button opened the logged-in user's page before its own right button opens the editor.
     */
    static MupdateMyInfo openEditor(MHome home, Peer me) {
        rightButton(home).performClick();
        MmyInfo own = AppHost.follow(MmyInfo.class);
        assertTrue(AppHost.visibleTexts(own).contains("个人资料"));
        assertEquals(me.name, text(own, R.id.tv_name));
        rightButton(own).performClick();
        return AppHost.follow(MupdateMyInfo.class);
    }

    /** Taps a row, types the value in the editor titled with the row's label and saves. */
    static void edit(MupdateMyInfo edit, int row, String title, String value) {
        edit.findViewById(row).performClick();
        // The row's click must show the llupdate panel; after the save it must be gone and the
        // title back to 編辑资料 being 编辑资料, so the next edit starts again from the row list.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llupdate).getVisibility());
        assertTrue(AppHost.visibleTexts(edit).contains(title));
        ((EditText) edit.findViewById(R.id.edt_update)).setText(value);
        // Earlier toasts are cleared so that the 修改成功 checked after the right button, which saves
        // here, can only come from this save.
        ShadowToast.reset();
        rightButton(edit).performClick();
        toast("修改成功");
        assertEquals(View.GONE, edit.findViewById(R.id.llupdate).getVisibility());
        assertTrue(AppHost.visibleTexts(edit).contains("编辑资料"));
    }

    /**
     * A switch saves as soon as it is tapped, as the 修改成功 toast shows; no save button is pressed.
     */
    static void toggle(MupdateMyInfo edit, int id) {
        ShadowToast.reset();
        ((ViewGroup) edit.findViewById(id)).getChildAt(1).performClick(); // the sliding part
        toast("修改成功");
    }

    /** Job 6: gallery or camera, then crop, upload to uploadimg.do; the new avatar shows and the server serves it. */
    @Test
    public void avatarFromGalleryOrCameraIsCroppedUploadedAndServed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's card (no /sdcard here)
        // The directory lies on the mounted card so that the file kept after the crop can be
        // listed below.
        AppConfig.avatarDirectory = Environment.getExternalStorageDirectory() + "/tax/avatar/";
        Peer me = newUser("寅三", 0);
        MupdateMyInfo edit = openEditor(AppHost.login(me.name, "123456"), me);

        // gallery → crop → upload; the saved file is what the server serves, and the screen loads it back
        Intent pick = choose(edit, R.id.tv_img);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the gallery pick with a media URI; the screen then starts the crop, which is
        // only peeked here so that crop() can still take it.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(shadowOf(edit).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)); // the picture stays
        crop(edit);
        // ImServer's uploadImage sets iconflg to 1 together with the uploaded bytes.
        assertEquals(1, Peer.user(me.id).get("iconflg").getAsInt());
        // Exactly one file is kept, and it holds the very bytes the server now serves, so the
        // upload sent that saved file.
        File[] saved = new File(AppConfig.avatarDirectory).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), face(me));
        AppHost.waitFor("the new avatar loaded", () -> avatarLoaded(me.id));

        // camera: the photo goes to the server at once over the socket, then crop → upload
        byte[] gallery = face(me);
        Intent camera = choose(edit, R.id.tv_phone);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64×64 PNG where the capture intent asked for it, as a camera would; the result
        // below therefore carries no data Intent.
        try (FileOutputStream photo = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // Polls until the served face differs from the gallery one, that is until the setuserface
        // socket message has replaced it on the server.
        AppHost.waitFor("the socket upload", () -> !Arrays.equals(gallery, face(me)));
        byte[] socket = face(me);
        crop(edit);
        assertFalse(Arrays.equals(socket, face(me)));
    }

    /** Opens the avatar popup and taps one of its choices; returns the intent started for a result. */
    static Intent choose(MupdateMyInfo edit, int choice) {
        edit.findViewById(R.id.llhead).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    /** Answers the crop the screen asked for with a bitmap and waits for the upload's answer. */
    static void crop(MupdateMyInfo edit) {
        // Takes and removes the crop request, which must ask for a 200-pixel output; the answer is
        // a 200×200 bitmap under the "data" extra.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        ShadowToast.reset();
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // The new picture must already be on the head ImageView before the upload's 上传成功 toast is
        // checked.
        assertEquals(true, ((ImageView) edit.findViewById(R.id.img_head)).getDrawable() != null);
        toast("上传成功");
    }

    /**
     * ImServer's face handler strips the leading F and returns the stored face, or a generated
     * picture before any upload. Any failure becomes an AssertionError, so the method can be
     * called inside waitFor's lambdas without a checked exception.
     */
    static byte[] face(Peer me) {
        try (java.io.InputStream in = new URL(Peer.IM + "faces/getface.do?userid=F" + me.id).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
