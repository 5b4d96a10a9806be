package com.renleria.autolink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.renleria.autolink.adapter.CustomListViewNews;
import com.renleria.autolink.model.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.Device;
import host.TripServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: badges, month slots, the last-trip bands and a refused logout. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Device device;

    @After
    public void stopServer() {
        if (device != null) {
            device.server.stop();
        }
    }

    static JSONObject trips(JSONObject data) throws Exception {
        return data.getJSONObject("devices").getJSONObject("AL-1001");
    }

    @Test
    public void badgeFollowsTopSpeedThenHardBrakeThenConsumption() throws Exception {
        JSONObject base = trips(TripServer.shipped()).getJSONArray("trips").getJSONObject(0);
        // topSpeed, hardBrake, usaged (24.6 km on 2050 ml is 12 km/l, on 1800 ml 14 km/l)
        int[][] cases = {{121, 0, 2050}, {120, 1, 2050}, {91, 0, 2050}, {91, 0, 1800}, {90, 1, 2050}, {90, 0, 2050}, {90, 0, 1800}};
        int[] badges = {R.drawable.icon_trip_badge_r, R.drawable.icon_trip_badge_b, R.drawable.icon_trip_badge_o,
                R.drawable.icon_trip_badge_g, R.drawable.icon_trip_ctiy_b, R.drawable.icon_trip_ctiy_o, R.drawable.icon_trip_ctiy_g};
        List<Trip> list = new ArrayList<>();
        for (int[] c : cases) {
            list.add(new Trip(new JSONObject(base.toString()).put("topSpeed", c[0]).put("hardBrake", "" + c[1]).put("usaged", "" + c[2])));
        }
        Context context = RuntimeEnvironment.getApplication();
        CustomListViewNews adapter = new CustomListViewNews(context, R.layout.item_tripdetail, list);
        for (int i = 0; i < cases.length; i++) {
            int badge = shadowOf(adapter.getView(i, null, new ListView(context)).findViewById(R.id.view1).getBackground()).getCreatedFromResId();
            assertEquals("case " + i, badges[i], badge);
        }
    }

    @Test
    public void statisticsKeepsSixMonthSlotsBackFromTheNewestTrip() throws Exception {
        JSONObject data = TripServer.shipped();
        JSONArray trips = trips(data).getJSONArray("trips");
        trips.getJSONObject(3).put("time", "2026-06-05T19:20:00.000Z");
        trips.getJSONObject(4).put("time", "2026-07-20T06:50:00.000Z");
        device = JobsTest.login(data, "drive123");
        device.run("click:btn_trip");
        device.run("click:btn_stat");
        BarData chart = ((HorizontalBarChart) device.view("bar_chart")).getData();
        assertEquals("[6.0, 1.0, 0.0, 0.0, 0.0, 9.0]", JobsTest.slots(chart, 0));
        assertEquals("[75.8, 18.3, 0.0, 0.0, 0.0, 88.4]", JobsTest.slots(chart, 1));
    }

    @Test
    public void lastTripLineCountsDaysThenMonthsThenYears() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        long hour = 3600 * 1000L;
        long[] ago = {60 * hour, 45 * 24 * hour + 12 * hour, 400 * 24 * hour};
        String[] bands = {"2day", "1month", "1year"};
        for (int i = 0; i < ago.length; i++) {
            JSONObject data = TripServer.shipped();
            JSONObject trip = trips(data).getJSONArray("trips").getJSONObject(0);
            trip.put("startTime", format.format(new Date(System.currentTimeMillis() - ago[i])));
            trips(data).put("trips", new JSONArray().put(trip));
            device = JobsTest.login(data, "drive123");
            String line = ((TextView) device.view("txt_last_trip")).getText().toString();
            assertTrue(line, line.startsWith("Last trip " + bands[i] + " ago "));
            device.server.stop();
        }
        device = null;
    }

    @Test
    public void refusedLogoutKeepsUserOnVehicleScreenWithTheMessage() throws Exception {
        device = JobsTest.login(TripServer.shipped(), "drive123");
        device.run("click:btn_nozzle");
        // A restarted server knows no session, so it answers the logout with code "401".
        device.server.stop();
        device.server = new TripServer(TripServer.shipped());
        device.run("click:txt_user");
        device.run("dialog:Logout");
        assertTrue(device.current() instanceof VehicleDetailActivity);
        assertEquals("No live session, please log in again", ShadowToast.getTextOfLatestToast());
    }
}
