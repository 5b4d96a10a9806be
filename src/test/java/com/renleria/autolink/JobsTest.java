/*
 * Runs the app end to end under Robolectric. Each test builds a Device on TripServer.shipped()
 * data through login, drives touches by view id with run, and then checks screens, preferences,
 * toasts, the map or the chart. Every test assigns device, because the @After method stops that
 * device's server.
 */
package com.renleria.autolink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import host.Device;
import host.TripServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, each run from the launcher against the trip-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    Device device;

    @After
    public void stopServer() {
        device.server.stop();
    }

    /**
     * Types a fixed username and the given password, then clicks login. Each run step settles
     * afterwards, so the returned device already shows whatever screen the reply led to.
     */
    static Device login(JSONObject data, String password) throws Exception {
        Device device = new Device(data);
        device.run("type:txt_username=somchai");
        device.run("type:txt_password=" + password);
        device.run("click:btn_login");
        return device;
    }

    String text(String id) {
        // The id is resolved on the current activity, so it must belong to the screen that is
        // showing now.
        return ((TextView) device.view(id)).getText().toString();
    }

    static String drawable(View view) {
        // Maps a drawable back to the resource it was created from and returns that resource's
        // entry name, for example "toyota".
        int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res);
    }

    @Test
    public void loginOpensOverviewAndStoresDeviceName() throws Exception {
        device = login(TripServer.shipped(), "drive123");
        assertTrue(device.current() instanceof OverViewActivity);
        // The default "" makes a missing key fail the comparison with a clear value instead of
        // null.
        assertEquals("Camry AL-1001", device.current().getSharedPreferences("share_pref", 0).getString("device_name_pref", ""));
        assertEquals("Camry AL-1001", text("txt_title"));
    }

    @Test
    public void wrongPasswordToastsServerMessage() throws Exception {
        device = login(TripServer.shipped(), "wrong");
        assertTrue(device.current() instanceof LoginActivity);
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overviewShowsLiveReportAndParking() throws Exception {
        device = login(TripServer.shipped(), "drive123");
        assertEquals("24.6\nkm", text("txt_distance"));
        assertEquals("12.0\nkm/l", text("txt_fuel_usage"));
        assertEquals("2.1\nlitters", text("txt_litters"));
        assertEquals("Pathum Wan", text("txt_parking"));
        // The day, month or year count depends on today's date, so only its shape is matched; the
        // clock times are fixed by the data.
        assertTrue(text("txt_last_trip"), text("txt_last_trip").matches("Last trip \\d+(day|month|year) ago 3:15PM to 3:50PM"));
        assertEquals(13.7466, device.map().markers.get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void vehicleReadingsShowEightRowsWithTheirOwnUnits() throws Exception {
        device = login(TripServer.shipped(), "drive123");
        device.run("click:btn_nozzle");
        RecyclerView rows = device.view("recyclerView");
        // getChildCount counts laid-out rows only, so this expects all eight readings to be laid
        // out at once.
        assertEquals(8, rows.getChildCount());
        List<String> values = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            values.add(((TextView) rows.getChildAt(i).findViewById(R.id.txt_sub_value)).getText().toString());
        }
        // Each reading carries its own unit, from percent through volts to km/h, and the first row
        // shows the make.
        assertEquals("[Toyota, Off, 62 %, 48213 km, 12.6 V, 88 °C, 35 min, 0 km/h]", values.toString());
        assertEquals("toyota", drawable(rows.getChildAt(0).findViewById(R.id.img_icon)));
        assertNotNull(((ImageView) device.view("img_car")).getDrawable());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        device = login(TripServer.shipped(), "drive123");
        device.run("click:btn_nozzle");
        device.run("click:txt_user");
        // The dialog step clicks the first item whose text starts with "Logout".
        device.run("dialog:Logout");
        assertTrue(device.current() instanceof LoginActivity);
    }

    @Test
    public void tripListRowsShowTheTripAndItsBadge() throws Exception {
        device = login(TripServer.shipped(), "drive123");
        device.run("click:btn_trip");
        // Child 0 is the first visible row, which equals data row 0 only while the list is
        // unscrolled.
        View row = ((ListView) device.view("list_trips")).getChildAt(0);
        assertEquals("Tue 15", ((TextView) row.findViewById(R.id.txt_date)).getText().toString());
        assertEquals("24.6 km 35 mins", ((TextView) row.findViewById(R.id.txt_distance)).getText().toString());
        assertEquals("12 km/l", ((TextView) row.findViewById(R.id.txt_fuel)).getText().toString());
        assertEquals("Bangkok", ((TextView) row.findViewById(R.id.txt_city)).getText().toString());
        // The trip badge is the background resource of view1; this trip shows the r badge.
        assertEquals(R.drawable.icon_trip_badge_r, shadowOf(row.findViewById(R.id.view1).getBackground()).getCreatedFromResId());
        View noStop = ((ListView) device.view("list_trips")).getChildAt(3);
        // A row whose trip has no city shows "-".
        assertEquals("-", ((TextView) noStop.findViewById(R.id.txt_city)).getText().toString());
    }

    /**
     * Collects the y values of data set number set, in entry order, as a list string such as
     * "[6.0, 1.0]".
     */
    static String slots(BarData data, int set) {
        List<Float> values = new ArrayList<>();
        for (BarEntry entry : data.dataSets.get(set).yVals) {
            values.add(entry.val);
        }
        return values.toString();
    }

    @Test
    public void statisticsChartLitresAndKmPerMonth() throws Exception {
        device = login(TripServer.shipped(), "drive123");
        device.run("click:btn_trip");
        device.run("click:btn_stat");
        BarData data = ((HorizontalBarChart) device.view("bar_chart")).getData();
        // Six month labels, newest first; months with no trip keep a slot and get 0.0 in both
        // sets.
        assertEquals("[Dec, Nov, Oct, Sep, Aug, Jul]", data.xVals.toString());
        assertEquals("[6.0, 1.0, 2.0, 0.0, 9.0, 0.0]", slots(data, 0));
        assertEquals("[75.8, 18.3, 22.9, 0.0, 88.4, 0.0]", slots(data, 1));
    }

    @Test
    public void replayStartsAtTheOldestPointAndPlayMovesTheMarker() throws Exception {
        device = login(TripServer.shipped(), "drive123");
        device.run("click:btn_trip");
        device.run("item:list_trips=0");
        LatLng start = device.map().markers.get(0).getPosition();
        // The replay marker starts at the same point that the overview's parking marker uses.
        assertEquals("(13.7466, 100.5393)", start.toString());
        assertEquals(6, device.map().polylines.get(0).points.size());
        device.run("click:btn_play_pause");
        // The click's settle lasts at least 1.5 s, long enough for playback to move the marker off
        // its start.
        assertNotEquals(start.toString(), device.map().markers.get(0).getPosition().toString());
        assertEquals("Ratchadamri Road\n Pathum Wan", text("txt_address"));
    }

    @Test
    public void summaryShowsDriveTimeConsumptionAndMaxAltitude() throws Exception {
        device = login(TripServer.shipped(), "drive123");
        device.run("click:btn_trip");
        device.run("item:list_trips=0");
        device.run("click:img_graph");
        // Drive time is shown as hours:minutes, so the 35-minute trip reads "0:35".
        assertEquals("0:35", text("txt_drivetime"));
        assertEquals("12", text("txt_consume"));
        assertEquals("39", text("txt_maxaltitude"));
    }
}
