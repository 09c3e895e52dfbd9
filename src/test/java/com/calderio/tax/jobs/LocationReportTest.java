/*
 * Checks that after login the IM service registers itself for location updates, sends exactly one
 * "location" frame for the first fix, and then stops listening. It wraps the service's socket with
 * LocationSendTest.spy to record every outgoing payload. Fixes are simulated through the location
 * manager shadow, and the recorded payloads are filtered by their type field.
 */
package com.calderio.tax.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.ImApp;
import com.calderio.tax.service.ImWebSocketService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.tavendo.autobahn.WebSocketConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The hourly location report: after login the service's timer asks for a fix and reports it once. */
public class LocationReportTest extends HostedTest {

    @Before
    public void setUp() {
        // Both location permissions are granted before each test, so permission checks in the code
        // under test succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void loginTimerReportsOneLocation() {
        AppHost.login("zhangsan", "123456");
        ImWebSocketService service = ImApp.getInstance().getWebSocketService();
        // The real connection is kept so that finally can put it back; spy leaves its wrapper in
        // service.connection.
        WebSocketConnection socket = service.connection;
        List<String> sent = LocationSendTest.spy(service);
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Fixes are simulated only once the service itself is a registered listener; a fix sent
        // earlier would reach nobody.
        AppHost.waitFor("the timer's location request", () -> locations.getLocationUpdateListeners().contains(service));
        try {
            locations.simulateLocation(fix(23.1291, 113.2644));
            AppHost.waitFor("the location report", () -> reports(sent).size() == 1);
            // A second fix (after the 5 s update interval) is not reported: it ends the location updates.
            Location later = fix(22.5431, 114.0579);
            // Elapsed realtime is moved 6 s past the first fix, beyond the 5 s interval, so the
            // second fix cannot be dropped for arriving too early.
            later.setElapsedRealtimeNanos(later.getElapsedRealtimeNanos() + 6_000_000_000L);
            locations.simulateLocation(later);
            AppHost.runFor(200);
        } finally {
            service.connection = socket;
        }
        List<JsonObject> reports = reports(sent);
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0);
        // The coordinates are compared as strings, so the report must carry the same digits as the
        // fix.
        assertEquals("23.1291", report.get("geolat").getAsString());
        assertEquals("113.2644", report.get("geolng").getAsString());
        assertEquals("1", report.get("fromid").getAsString());
        // The service is no longer registered, so the single fix ended the updates.
        assertFalse(locations.getLocationUpdateListeners().contains(service));
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Both wall time and elapsed realtime are set to now, so the fix is current.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private static List<JsonObject> reports(List<String> sent) {
        List<JsonObject> out = new ArrayList<>();
        for (String s : sent) {
            JsonObject o = JsonParser.parseString(s).getAsJsonObject();
            // Every recorded frame must be a JSON object with a type field; otherwise parsing or
            // get("type") throws.
            if ("location".equals(o.get("type").getAsString())) {
                out.add(o);
            }
        }
        return out;
    }
}
