package com.calderio.tax.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.AppHost;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MmyInfo;
import com.calderio.tax.info.modules.MupdateMyInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileAvatarTest {

    @Before
    public void setUp() {
        AppHost.begin();
        // the device's card, mounted (this machine has no /sdcard)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.avatarDirectory = Environment.getExternalStorageDirectory() + "/tax/avatar/";
    }

    @After
    public void tearDown() {
        AppHost.end();
    }

    /** Job 6: gallery or camera, then crop, upload to uploadimg.do; the new avatar shows and the server serves it. */
    @Test
    public void avatarFromGalleryOrCameraIsCroppedUploadedAndServed() throws Exception {
        FriendSteps me = FriendSteps.newUser("寅三", 0);
        MHome home = AppHost.login(me.name, "123456");
        FriendSteps.rightButton(home).performClick();
        MmyInfo own = AppHost.follow(MmyInfo.class);
        FriendSteps.rightButton(own).performClick();
        MupdateMyInfo edit = AppHost.follow(MupdateMyInfo.class);

        // gallery → crop → upload
        Intent pick = choose(edit, R.id.tv_img);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop(edit, Color.RED);
        assertEquals(1, FriendSteps.user(me.id).get("iconflg").getAsInt());
        File[] saved = new File(AppConfig.avatarDirectory).listFiles();
        assertEquals(1, saved.length);
        byte[] uploaded = java.nio.file.Files.readAllBytes(saved[0].toPath());
        assertArrayEquals(uploaded, face(me));
        String shown = AppConfig.avatarUrl + "F" + me.id + "&updatetimestamp=" + FriendSteps.user(me.id).get("updatetimestamp").getAsLong();
        AppHost.waitFor("the new avatar loaded from the server", () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.startsWith(shown + "_")));

        // camera: the photo goes to the server at once over the socket, then crop → upload
        Intent camera = choose(edit, R.id.tv_phone);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream photo = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.waitFor("the socket upload", () -> !Arrays.equals(uploaded, faceQuietly(me)));
        byte[] socket = face(me);
        crop(edit, Color.BLUE);
        assertFalse(Arrays.equals(socket, face(me)));
    }

    /** Opens the avatar popup and taps one of its choices; returns the intent started for a result. */
    static Intent choose(MupdateMyInfo edit, int choice) {
        edit.findViewById(R.id.llhead).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(choice).performClick();
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }

    /** Answers the crop the screen asked for with a bitmap and waits for the upload's answer. */
    static void crop(MupdateMyInfo edit, int color) {
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(color);
        ShadowToast.reset();
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertNotNull(((ImageView) edit.findViewById(R.id.img_head)).getDrawable());
        AppHost.waitFor("uploaded", () -> ShadowToast.showedToast("上传成功"));
        assertTrue(new File(AppConfig.avatarDirectory).isDirectory());
    }

    static byte[] face(FriendSteps me) throws Exception {
        return FriendSteps.read(new URL(FriendSteps.IM + "faces/getface.do?userid=F" + me.id).openStream());
    }

    static byte[] faceQuietly(FriendSteps me) {
        try {
            return face(me);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
