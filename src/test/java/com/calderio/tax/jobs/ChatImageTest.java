/*
 * Checks pictures in a chat between the app's logged-in account and a second account driven by
 * Peer. Outgoing pictures are judged at the peer. It must receive a talk tag naming the file's MD5
 * and the local path, then the picture data under that name, and the server must then serve the
 * picture. Incoming pictures are judged by the chat row whose picture carries the expected tag.
 * setUp logs the peer in before the app opens the chat with it, and tearDown closes the peer's
 * connection.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.ImageActivity;
import com.calderio.tax.service.ImWebSocketService;
import com.google.gson.JsonObject;

import de.tavendo.autobahn.WebSocketConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 5 and 6: pictures from the gallery, the camera and the other side; the picture viewer. */
public class ChatImageTest extends HostedTest {
    private Peer wangwu;
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        wangwu = Peer.login("wangwu", "123456");
        chat = ChatSteps.openFromFriends(AppHost.login("zhangsan", "123456"), "王五");
    }

    @After
    public void tearDown() {
        wangwu.close();
    }

    @Test
    public void picturesFromGalleryAndCameraGoOutShowAndOpenInTheViewer() throws Exception {
        chat.findViewById(R.id.other_btn).performClick();
        chat.findViewById(R.id.ff_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_CANCELED, null); // backed out: nothing goes
        AppHost.runFor(300);
        // Each case gets its own address, built from the rows' length. none-1 has no cursor set at
        // all, none0 has a cursor with no rows, and none1 has one row whose path is null.
        for (Object[][] rows : new Object[][][] {null, {}, {{null}}}) { // the gallery gives no answer, no row, no path
            chat.findViewById(R.id.ff_btn).performClick();
            Uri none = Uri.parse("content://com.example.gallery/pictures/none" + (rows == null ? -1 : rows.length));
            if (rows != null) {
                RoboCursor empty = new RoboCursor();
                empty.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
                empty.setResults(rows);
                shadowOf(chat.getContentResolver()).setCursor(none, empty);
            }
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(none));
        }
        AppHost.runFor(300);
        assertTrue(wangwu.received.stream().noneMatch(m -> "talkimg".equals(Peer.str(m, "type"))));
        assertFalse(chat.isFinishing());
        // The connection is saved before spying and put back once the peer has the picture, so
        // later sends go through the original connection again.
        ImWebSocketService service = ImApp.getInstance().getWebSocketService();
        WebSocketConnection socket = service.connection;
        List<String> sent = LocationSendTest.spy(service);
        chat.findViewById(R.id.ff_btn).performClick();
        pick = shadowOf(chat).getNextStartedActivityForResult();
        // A 37 by 23 black PNG stands in for the gallery file, and its width is checked again in
        // the viewer.
        String path = png(new File(chat.getFilesDir(), "gallery.png"), 37, 23).getPath();
        Uri uri = Uri.parse("content://com.example.gallery/pictures/7"); // a gallery app's provider answers for it
        RoboCursor answer = new RoboCursor();
        answer.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        answer.setResults(new Object[][] {{path}});
        shadowOf(chat.getContentResolver()).setCursor(uri, answer);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        pictureAtPeer(path);
        service.connection = socket;
        // The text message sent with the picture carries the app account's nickname and user id 1.
        JsonObject tag = LocationSendTest.sent(sent, "talk"); // sent as zhangsan
        assertEquals("张三 1", Peer.str(tag, "fromNick") + " " + Peer.str(tag, "userid"));
        ImageView picture = awaitPicture(path);

        picture.performClick();
        ImageActivity viewer = AppHost.follow(ImageActivity.class);
        // The viewer's only content child is the picture view.
        ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(37, width(shown));
        shown.performClick();
        assertTrue(viewer.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its memory card in
        chat.findViewById(R.id.other_btn).performClick();
        chat.findViewById(R.id.fb_btn).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent names the file the camera must write to; the test writes the PNG
        // there itself before reporting success.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(output.getPath()), 32, 37); // the camera writes where it was told; its MD5 starts with 0
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, null);
        pictureAtPeer(output.getPath());
        awaitPicture(output.getPath());
    }

    @Test
    public void pictureFromTheOtherSideIsLoadedFromTheServerAndOpens() throws Exception {
        String code = "pic" + System.nanoTime();
        byte[] png = Files.readAllBytes(png(new File(chat.getFilesDir(), "peer.png"), 20, 40).toPath());
        // The peer sends the tag first, then a talkimg message to user 1 with the PNG as Base64.
        // The row is expected to load the picture from the server by the code's file name, not
        // from the phone path in the tag.
        wangwu.say("talk", 1, "<img code=\"" + code + "\" url=\"/sdcard/DCIM/Camera/x.PNG\"/>");
        wangwu.send("fromid", wangwu.id, "toid", 1L, "type", "talkimg", "res", "phone", "filename", code + ".PNG",
                "fileid", code, "filedata", Base64.getEncoder().encodeToString(png));
        ImageView picture = awaitPicture("https://im.example:9080/IM/getimage.do?imagename=" + code + ".PNG");
        // A height of 40 shows that the real bitmap has replaced whatever was shown before it
        // loaded.
        AppHost.waitFor("the picture loaded", () -> height(picture) == 40);
        picture.performClick();
        ImageActivity viewer = AppHost.follow(ImageActivity.class);
        ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // Stretched, the 20 by 40 picture grows past 40 high but keeps its width-to-height ratio
        // of 1 to 2.
        AppHost.waitFor("the picture in the viewer, stretched", () -> height(shown) > 40 && height(shown) == 2 * width(shown));
    }

    /** wangwu gets the picture tag (the file's MD5), then the picture data, and loads the picture by that name. */
    private void pictureAtPeer(String path) throws Exception {
        // Waits for a talk message whose markup names this exact path, so an older picture's tag
        // cannot match.
        String tag = Peer.str(wangwu.await("the picture tag", m -> "talk".equals(Peer.str(m, "type"))
                && Peer.str(m, "talkmsg").contains("url=\"" + path + "\"")), "talkmsg");
        // Keeps only the code attribute's value and adds .PNG; for code="ab12" the name is
        // ab12.PNG.
        String filename = tag.replaceAll(".*code=\"([^\"]+)\".*", "$1") + ".PNG";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(path).toPath()));
        // BigInteger drops leading zeros, so %032x pads the hex back to 32 digits. For a digest
        // whose first digit is 0, the expected name still has 32 digits before .PNG.
        assertEquals(String.format("%032x", new BigInteger(1, md5)) + ".PNG", filename);
        wangwu.await("the picture data", m -> filename.equals(Peer.str(m, "filename")));
        HttpURLConnection c = (HttpURLConnection) new URL(Peer.IM + "getimage.do?imagename=" + filename)
                .openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getInputStream().readAllBytes().length > 0);
    }

    /** Waits for a row showing a picture from the path or address and returns the picture. */
    private ImageView awaitPicture(String where) {
        // A one-slot array lets the lambda keep the match, and a later row that does not match
        // never clears an earlier find.
        ImageView[] found = new ImageView[1];
        AppHost.waitFor("a picture row " + where, () -> {
            for (View row : ChatSteps.rowViews(chat)) {
                ImageView image = (ImageView) row.findViewById(R.id.img_info);
                found[0] = image.isShown() && where.equals(image.getTag()) ? image : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int width(ImageView v) {
        // Gives -1 until a bitmap drawable is set, so waits on the picture's size keep polling.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static int height(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight() : -1;
    }

    private static File png(File file, int width, int height) throws Exception {
        // Creates any missing folders, so any target file works, such as the camera's output. The
        // image is all black in RGB.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
