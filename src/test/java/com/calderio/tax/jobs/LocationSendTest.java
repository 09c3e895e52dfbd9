/*
 * Drives sending the current location as a map screenshot from a friend chat and from a group
 * chat, and checks the locating screen's rules. A Peer logged in as another user receives what the
 * app sends. openMap builds the chat intent, opens the extra panel and follows into MmapView. Fix
 * handling is split in two: fix holds the geocoding AsyncTask in backgroundWork, and popup answers
 * the screen's geocoder and then runs that held work, so fix must come first. spy and sent, which
 * record outgoing socket frames, are shared with LocationReportTest.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;
import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.domian.Groups;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.ChatActivity;
import com.calderio.tax.info.modules.MHome;
import com.calderio.tax.info.modules.MmapView;
import com.calderio.tax.service.ImWebSocketService;

import de.tavendo.autobahn.WebSocketConnection;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Send my location from a chat: chat → other_btn → fd_btn → MmapView → the title's send button. */
public class LocationSendTest extends HostedTest {
    /**
     * Runnables handed to the overridden AsyncTask executor after fix; popup drains them.
     */
    private final List<Runnable> backgroundWork = new ArrayList<>();
    private Peer peer;
    /**
     * The chat from the last openMap, so openMapAgain can press its map button again after the
     * first map screen has finished.
     */
    private ChatActivity lastChat;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Storage is mounted for the screenshot; locatingRulesAndCancel later unmounts it to check
        // the path where nothing is sent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // The peer is null in locatingRulesAndCancel, which logs in no second client.
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void sendMyLocationToFriend() throws Exception {
        peer = Peer.login("wangwu", "123456");
        MHome home = AppHost.login("zhangsan", "123456");
        MmapView map = openMap(home, "friend");
        // The map screen shows a progress dialog while it waits for a fix; the fix must dismiss
        // it.
        ProgressDialog locating = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(locating.isShowing());
        assertEquals("正在定位", shadowOf(locating).getMessage().toString());

        fix(map, 39.9042, 116.4074);
        assertFalse(locating.isShowing());
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        assertEquals(1, mapView.g().size());
        // GeoPoint takes degrees times 1E6 as ints, so the doubles are scaled and truncated by the
        // cast.
        GeoPoint here = new GeoPoint((int) (39.9042 * 1E6), (int) (116.4074 * 1E6));
        assertEquals(mapView.getWidth() / 2, mapView.h().a(here, null).x);
        assertEquals(mapView.getHeight() / 2, mapView.h().a(here, null).y);
        TextView popup = popup(map, address("北京市", "北京市", "东城区", "东长安街", "1号"));
        // With province and city both 北京市, the text holds that name once, followed by district,
        // street and number, and ends with a comma.
        assertEquals("北京市东城区东长安街1号,", popup.getText().toString());
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The popup is added directly to the map view, not elsewhere in the layout.
        assertEquals(mapView, popup.getParent());

        // The title bar's right button sends; the peer must then receive a talkimg frame.
        rightButton(map).performClick();
        AppHost.waitFor("the map sent to wangwu", () -> got("talkimg") != null);
        JsonObject talk = got("talk");
        String tag = talk.get("talkmsg").getAsString();
        // The talk message is an img tag: code is 1 to 32 lowercase hex digits, and url is a PNG
        // under DCIM/Camera named with 8 date digits and 6 time digits.
        assertTrue(tag, tag.matches("<img code=\"[0-9a-f]{1,32}\" url=\".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.PNG\"/>"));
        assertEquals(1, talk.get("fromid").getAsLong());
        JsonObject img = got("talkimg");
        // The image frame's fileid must appear in the tag, and its filename is that fileid plus
        // ".PNG".
        assertTrue(tag.contains(img.get("fileid").getAsString()));
        assertEquals(img.get("fileid").getAsString() + ".PNG", img.get("filename").getAsString());
        // After sending, the map screen finishes.
        assertTrue(map.isFinishing());
    }

    @Test
    public void sendMyLocationToGroupCarriesGroupAndSelfNick() throws Exception {
        peer = Peer.login("wangwu", "123456");
        MHome home = AppHost.login("zhangsan", "123456");
        MmapView map = openMap(home, "group");
        fix(map, 31.2304, 121.4737);
        popup(map, address("上海市", "上海市", "黄浦区", "南京东路", "100号"));
        // Here the socket is spied after the fix, so only the send step's frames are recorded;
        // finally restores the real connection.
        ImWebSocketService service = ImApp.getInstance().getWebSocketService();
        WebSocketConnection socket = service.connection;
        List<String> sent = spy(service);
        try {
            rightButton(map).performClick();
            AppHost.waitFor("the map sent to the group", () -> got("talkimg") != null);
        } finally {
            service.connection = socket;
        }
        JsonObject tag = sent(sent, "grouptalk");
        // The nick the group sees is the group name, a colon and the user's selfnick as stored in
        // the local database.
        String selfnick = ImApp.getInstance().getDbHelper().loadUserByName("zhangsan").getSelfnick();
        assertEquals("税务交流群:" + selfnick, tag.get("fromNick").getAsString());
        // Group 101, which openMap put in the intent, is the target of both the tag and the image
        // frames.
        assertEquals(101, tag.get("toid").getAsLong());
        JsonObject data = sent(sent, "talkimg");
        // The screenshot bytes travel in filedata, which must not be empty.
        assertFalse(data.get("filedata").getAsString().isEmpty());
        JsonObject talk = got("grouptalk");
        assertEquals(101, talk.get("classid").getAsLong());
        // The peer receives the same talkmsg the app wrote.
        assertEquals(tag.get("talkmsg").getAsString(), talk.get("talkmsg").getAsString());
        assertEquals(101, got("talkimg").get("toid").getAsLong());
        assertTrue(map.isFinishing());
    }

    @Test
    public void locatingRulesAndCancel() throws Exception {
        MHome home = AppHost.login("zhangsan", "123456");
        MmapView map = openMap(home, "friend");
        ShadowLocationManager locations = locations();
        // A fix at latitude 0 is dropped: the screen keeps locating, and cancelling that closes it.
        locations.simulateLocation(location(registeredProvider(map), 0, 116.4));
        AppHost.runFor(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((MapView) map.findViewById(R.id.mapView)).g().size());
        // Cancelling the locating dialog is the only way out here, and it finishes the map screen.
        ShadowDialog.getLatestDialog().cancel();
        AppHost.runFor(50);
        assertTrue(map.isFinishing());

        // The first real fix shows the map; no address hides the popup.
        MmapView second = openMapAgain();
        String provider = registeredProvider(second);
        fix(second, 30.5728, 104.0668);
        // No addresses are passed, so the geocoder returns an empty list.
        TextView popup = popup(second);
        assertEquals(View.GONE, popup.getVisibility());
        // Only the first fix counts: a later one moves nothing, and no updates stay registered.
        MapView mapView = (MapView) second.findViewById(R.id.mapView);
        // The literals are 30.5728 and 104.0668 times 1E6, the first fix.
        GeoPoint first = new GeoPoint(30572800, 104066800);
        locations.simulateLocation(location(provider, 22.5, 114.0));
        AppHost.runFor(100);
        // A null provider shows the screen removed its listener after the first fix.
        assertEquals(null, registeredProvider(second));
        assertEquals(1, mapView.g().size());
        assertEquals(mapView.getWidth() / 2, mapView.h().a(first, null).x);
        assertEquals(mapView.getHeight() / 2, mapView.h().a(first, null).y);
        assertFalse(second.isFinishing());

        // With no storage for the screenshot nothing is sent: the progress goes and the screen stays.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        rightButton(second).performClick();
        // The progress dialog shown for sending is dismissed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(second.isFinishing());
    }

    // ---- steps ----

    private MmapView openMap(MHome home, String kind) {
        // isFlag carries the kind, and the matching extra is "friends" with friend id 3 or
        // "groups" with class id 101; if no entry matches, no such extra is put.
        Intent intent = new Intent(home, ChatActivity.class);
        intent.putExtra("isFlag", kind);
        if (kind.equals("friend")) {
            for (Friends f : ImApp.getInstance().getFriends()) {
                if (f.getFriendid() == 3L) {
                    intent.putExtra("friends", f);
                }
            }
        } else {
            for (Object g : ImApp.getInstance().getChatGroups()) {
                if (((Groups) g).getClassid() == 101L) {
                    intent.putExtra("groups", (Groups) g);
                }
            }
        }
        ChatActivity chat = AppHost.launch(ChatActivity.class, intent);
        chat.findViewById(R.id.other_btn).performClick();
        // other_btn must reveal other_ll before fd_btn is pressed.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.other_ll).getVisibility());
        chat.findViewById(R.id.fd_btn).performClick();
        lastChat = chat;
        MmapView map = AppHost.follow(MmapView.class);
        // Waiting for the registration ensures the fixes the tests simulate are not lost.
        AppHost.waitFor("the location request", () -> registeredProvider(map) != null);
        return map;
    }

    private MmapView openMapAgain() {
        lastChat.findViewById(R.id.fd_btn).performClick();
        MmapView map = AppHost.follow(MmapView.class);
        AppHost.waitFor("the location request", () -> registeredProvider(map) != null);
        return map;
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    private static String registeredProvider(MmapView map) {
        // GPS is checked before network, so a screen registered on both reports GPS; null means it
        // is listening on neither.
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locations().getLocationUpdateListeners(p).contains(map)) {
                return p;
            }
        }
        return null;
    }

    private static Location location(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The platform location manager reports a fix, as the device does; the geocoding task it starts waits. */
    private void fix(MmapView map, double lat, double lon) {
        // Every AsyncTask run from now on is queued in backgroundWork instead of running, so
        // geocoding waits until popup has set the geocoder's answer.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        locations().simulateLocation(location(registeredProvider(map), lat, lon));
        AppHost.waitFor("the map", () -> ((MapView) map.findViewById(R.id.mapView)).g().size() > 0);
    }

    private static Address address(String province, String city, String district, String street, String no) {
        Address a = new Address(Locale.CHINA);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setThoroughfare(street);
        a.setSubThoroughfare(no);
        return a;
    }

    /** The geocoder the screen made answers with the address; the geocoding task then runs. */
    private TextView popup(MmapView map, Address... addresses) throws Exception {
        // geoCoder is private, so reflection reads the screen's own instance to program its
        // shadow; a renamed field makes this throw NoSuchFieldException.
        java.lang.reflect.Field f = MmapView.class.getDeclaredField("geoCoder");
        f.setAccessible(true);
        com.amap.mapapi.a.a_2 geocoder = (com.amap.mapapi.a.a_2) f.get(map);
        // setFromLocation makes later reverse lookups return exactly these addresses, which is an
        // empty list when none are given.
        shadowOf(geocoder.geocoder).setFromLocation(List.of(addresses));
        // The override is cleared first, so any task the held work starts runs at once.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // A copy is iterated, so removing from backgroundWork inside the loop cannot throw
        // ConcurrentModificationException.
        for (Runnable r : new ArrayList<>(backgroundWork)) {
            backgroundWork.remove(r);
            r.run();
        }
        AppHost.waitFor("the popup", () -> map.findViewById(R.id.tv_popu) != null);
        return (TextView) map.findViewById(R.id.tv_popu);
    }

    /** Lists what the app writes to its socket, which still carries it to the IM stand-in. */
    static List<String> spy(ImWebSocketService service) {
        WebSocketConnection socket = service.connection;
        // A CopyOnWriteArrayList lets the test iterate while the app's threads may still add to
        // it.
        List<String> sent = new CopyOnWriteArrayList<>();
        // Only isConnected and sendTextMessage are overridden to pass through to the real
        // connection; callers must put the real connection back themselves, as the tests do in
        // finally.
        service.connection = new WebSocketConnection() {
            @Override
            public boolean isConnected() {
                return socket.isConnected();
            }

            @Override
            public void sendTextMessage(String payload) {
                sent.add(payload);
                socket.sendTextMessage(payload);
            }
        };
        return sent;
    }

    /** The first frame of the type among those the app wrote. */
    static JsonObject sent(List<String> sent, String type) {
        // Frames are checked in the order they were sent, so the earliest frame of the type wins.
        for (String s : sent) {
            JsonObject o = JsonParser.parseString(s).getAsJsonObject();
            if (type.equals(Peer.str(o, "type"))) {
                return o;
            }
        }
        throw new AssertionError("the app sent no " + type);
    }

    private JsonObject got(String type) {
        // The search covers what the peer client received, not what the app wrote.
        return peer.find(m -> type.equals(Peer.str(m, "type")));
    }
}
