package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calderio.tax.AppHost;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.ImageActivity;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 5 and 6: pictures from the gallery and the camera, pictures from the other side, the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageTest {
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
    public void galleryPictureGoesOutShowsAndOpensInTheViewer() throws Exception {
        wangwu = new ChatPeer("wangwu", "123456");
        ChatActivity chat = ChatSteps.openFromFriends(AppHost.login("zhangsan", "123456"), "王五");
        chat.findViewById(R.id.other_btn).performClick();
        chat.findViewById(R.id.ff_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = png(new File(chat.getFilesDir(), "gallery.png"), 37, 23);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Gallery.picked = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        String filename = pictureAtPeer(file.getPath());
        ImageView picture = awaitPicture(chat, file.getPath());
        picture.performClick();
        ImageActivity viewer = AppHost.follow(ImageActivity.class);
        ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(37, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        shown.performClick();
        assertTrue(viewer.isFinishing());
        assertTrue(filename.endsWith(".PNG"));
    }

    @Test
    public void cameraPictureGoesOut() throws Exception {
        wangwu = new ChatPeer("wangwu", "123456");
        ChatActivity chat = ChatSteps.openFromFriends(AppHost.login("zhangsan", "123456"), "王五");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its memory card in
        chat.findViewById(R.id.other_btn).performClick();
        chat.findViewById(R.id.fb_btn).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = png(new File(output.getPath()), 23, 37); // the camera writes where it was told
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null);
        pictureAtPeer(file.getPath());
        awaitPicture(chat, file.getPath());
    }

    @Test
    public void pictureFromTheOtherSideIsLoadedFromTheServerAndOpens() throws Exception {
        wangwu = new ChatPeer("wangwu", "123456");
        ChatActivity chat = ChatSteps.openFromFriends(AppHost.login("zhangsan", "123456"), "王五");
        String code = "pic" + System.nanoTime();
        File file = png(new File(chat.getFilesDir(), "peer.png"), 20, 40);
        wangwu.say("talk", 1, "<img code=\"" + code + "\" url=\"/sdcard/DCIM/Camera/x.PNG\"/>");
        wangwu.send("fromid", wangwu.id, "toid", 1L, "type", "talkimg", "res", "phone", "filename", code + ".PNG",
                "fileid", code, "filedata", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
        String url = "http://im.example:9080/IM/getimage.do?imagename=" + code + ".PNG";
        ImageView picture = awaitPicture(chat, url);
        AppHost.waitFor("the picture loaded", () -> height(picture.getDrawable()) == 40);
        picture.performClick();
        ImageActivity viewer = AppHost.follow(ImageActivity.class);
        ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        AppHost.waitFor("the picture in the viewer (stretched)", () -> height(shown.getDrawable()) == 2 * width(shown.getDrawable()));
    }

    /** wangwu gets the picture tag and then the picture data, and loads it from the server by its name. */
    private String pictureAtPeer(String path) throws Exception {
        JsonObject tag = wangwu.await("the picture tag", m -> "talk".equals(ChatPeer.str(m, "type"))
                && ChatPeer.str(m, "talkmsg").contains("url=\"" + path + "\""));
        String code = ChatPeer.str(tag, "talkmsg").replaceAll(".*code=\"([^\"]+)\".*", "$1");
        String filename = ChatPeer.str(wangwu.await("the picture data", m -> "talkimg".equals(ChatPeer.str(m, "type"))
                && (code + ".PNG").equals(ChatPeer.str(m, "filename"))), "filename");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9080/IM/getimage.do?imagename=" + filename)
                .openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        return filename;
    }

    /** Waits for a row showing a picture with the path or address and returns its picture. */
    private static ImageView awaitPicture(ChatActivity chat, String where) {
        ImageView[] found = new ImageView[1];
        AppHost.waitFor("a picture row " + where, () -> {
            for (View row : ChatSteps.rowViews(chat)) {
                ImageView image = (ImageView) row.findViewById(R.id.img_info);
                if (image.getVisibility() == View.VISIBLE && where.equals(image.getTag())) {
                    found[0] = image;
                }
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    private static int width(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static int height(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getHeight() : -1;
    }

    /** The gallery's content provider: it answers the picked picture's file path. */
    public static final class Gallery extends ContentProvider {
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {picked});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff0000);
        ImageIO.write(image, "png", file);
        return file;
    }
}
