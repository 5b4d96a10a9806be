/*
 * Checks the rules behind the jobs that JobsTest drives. Most tests edit a fresh
 * TripServer.shipped() tree before login; the rest restart the server mid-session so the old
 * session cookie no longer matches. The badge test needs no server and builds the list adapter
 * directly. Chart values are read through JobsTest.slots.
 */
package com.renleria.autolink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.renleria.autolink.adapter.CustomListViewNews;
import com.renleria.autolink.model.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import host.Device;
import host.TripServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the jobs rest on: badges, month slots, the last-trip bands, a refused logout, and the
 * trip screens' odd input: a comma locale, zero fuel, no stop time, a lapsed session, no trips,
 * short and empty tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Device device;

    @After
    public void stopServer() {
        if (device != null) {
            device.server.stop();
        }
    }

    /**
     * Returns the "AL-1001" object, which holds the "trips" and "track" arrays; edits to it change
     * the data the next server is started on.
     */
    static JSONObject trips(JSONObject data) throws Exception {
        return data.getJSONObject("devices").getJSONObject("AL-1001");
    }

    @Test
    public void badgeFollowsTopSpeedThenHardBrakeThenConsumption() throws Exception {
        JSONObject base = trips(TripServer.shipped()).getJSONArray("trips").getJSONObject(0);
        // topSpeed, hardBrake, usaged (24.6 km on 2050 ml is 12 km/l, on 1800 ml 14 km/l)
        int[][] cases = {{121, 0, 2050}, {120, 1, 2050}, {91, 0, 2050}, {91, 0, 1800}, {90, 1, 2050}, {90, 0, 2050}, {90, 0, 1800}};
        // Expected badge per case, in the same order. Above 120 km/h gives r even without a hard
        // brake. From 91 to 120, a hard brake gives b; otherwise 12 km/l gives o and 14 km/l gives
        // g. At 90 and below, the ctiy badges follow the same brake-then-consumption order.
        int[] badges = {R.drawable.icon_trip_badge_r, R.drawable.icon_trip_badge_b, R.drawable.icon_trip_badge_o,
                R.drawable.icon_trip_badge_g, R.drawable.icon_trip_ctiy_b, R.drawable.icon_trip_ctiy_o, R.drawable.icon_trip_ctiy_g};
        List<Trip> list = new ArrayList<>();
        for (int[] c : cases) {
            // Round-tripping through toString gives each case its own copy, so the puts never
            // change base or an earlier case.
            list.add(new Trip(new JSONObject(base.toString()).put("topSpeed", c[0]).put("hardBrake", "" + c[1]).put("usaged", "" + c[2])));
        }
        Context context = RuntimeEnvironment.getApplication();
        CustomListViewNews adapter = new CustomListViewNews(context, R.layout.item_tripdetail, list);
        for (int i = 0; i < cases.length; i++) {
            // A null convertView makes getView inflate a fresh row for every case.
            int badge = shadowOf(adapter.getView(i, null, new ListView(context)).findViewById(R.id.view1).getBackground()).getCreatedFromResId();
            assertEquals("case " + i, badges[i], badge);
        }
    }

    @Test
    public void statisticsKeepsSixMonthSlotsBackFromTheNewestTrip() throws Exception {
        JSONObject data = TripServer.shipped();
        JSONArray trips = trips(data).getJSONArray("trips");
        // Moving two trips later changes which trips fall within the six slots counted back from
        // the newest trip. Compared with the shipped chart, one value leaves the window and
        // another moves into the last slot.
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
        // 60 hours is 2.5 days and must read "2day", so partial days are dropped. 45.5 days reads
        // "1month" and 400 days reads "1year".
        long[] ago = {60 * hour, 45 * 24 * hour + 12 * hour, 400 * 24 * hour};
        String[] bands = {"2day", "1month", "1year"};
        for (int i = 0; i < ago.length; i++) {
            JSONObject data = TripServer.shipped();
            JSONObject trip = trips(data).getJSONArray("trips").getJSONObject(0);
            trip.put("startTime", format.format(new Date(System.currentTimeMillis() - ago[i])));
            // The list is replaced by this single trip, so the last-trip line can only come from
            // it.
            trips(data).put("trips", new JSONArray().put(trip));
            device = JobsTest.login(data, "drive123");
            String line = ((TextView) device.view("txt_last_trip")).getText().toString();
            assertTrue(line, line.startsWith("Last trip " + bands[i] + " ago "));
            // Only the last device stays in the field, so each server is stopped inside the loop,
            // and device is cleared afterwards so the @After method skips it.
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
        // The new server has the same data but knows no session, while the app still sends the old
        // cookie.
        device.server = new TripServer(TripServer.shipped());
        device.run("click:txt_user");
        device.run("dialog:Logout");
        // A refused logout leaves the user on the vehicle screen and shows the server's message.
        assertTrue(device.current() instanceof VehicleDetailActivity);
        assertEquals("No live session, please log in again", ShadowToast.getTextOfLatestToast());
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tripScreensTakeCommaLocaleFractionsZeroFuelAndNoStopTime() throws Exception {
        Locale locale = Locale.getDefault();
        // German formatting uses a comma as the decimal separator; the finally block restores the
        // old default so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            JSONObject data = TripServer.shipped();
            JSONArray trips = trips(data).getJSONArray("trips");
            // Fractional values arrive as strings ("95.5", "4500.5") and must still parse under
            // the comma locale.
            trips.getJSONObject(1).put("topSpeed", "95.5").put("fuelBurn", "4500.5");
            trips.getJSONObject(2).put("fuelBurn", "0").put("usaged", "0");
            trips.getJSONObject(3).put("stopTime", JSONObject.NULL);
            device = JobsTest.login(data, "drive123");
            device.run("click:btn_trip");
            ListView list = device.view("list_trips");
            assertEquals("11 km/l", rowText(list.getChildAt(1), R.id.txt_fuel));
            // A trip with zero fuel and zero usage shows "0 km/l".
            assertEquals("0 km/l", rowText(list.getChildAt(2), R.id.txt_fuel));
            // A null stopTime leaves the date cell empty.
            assertEquals("", rowText(list.getChildAt(3), R.id.txt_date));
            device.run("click:btn_stat");
            // Only the first slot differs from the shipped chart, with 7.0 in place of 6.0.
            assertEquals("[7.0, 0.0, 2.0, 0.0, 9.0, 0.0]", JobsTest.slots(((HorizontalBarChart) device.view("bar_chart")).getData(), 0));
            device.run("back");
            device.run("item:list_trips=1");
            device.run("click:img_graph");
            // The figure keeps a dot as its separator even though the locale uses a comma.
            assertEquals("4.6", ((TextView) device.view("txt_usage")).getText().toString());
            device.run("back");
            // Two backs leave the summary and then the replay, returning to the trip list before
            // row 2 is opened.
            device.run("back");
            device.run("item:list_trips=2");
            device.run("click:img_graph");
            assertEquals("0", ((TextView) device.view("txt_consume")).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void lapsedSessionOrNoTripsLeaveNoScreenBlockedOrCrashed() throws Exception {
        device = JobsTest.login(TripServer.shipped(), "drive123");
        device.run("click:btn_trip");
        device.server.stop();
        device.server = new TripServer(TripServer.shipped());
        // With the session lapsed, opening a trip must still land on the replay screen, and no
        // progress dialog may be left showing.
        device.run("item:list_trips=0");
        assertTrue(device.current() instanceof TripHistoryActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        device.run("back");
        device.run("back");
        device.run("click:btn_trip");
        assertTrue(device.current() instanceof TripDetailActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // This server is stopped before the next login, which starts its own server.
        device.server.stop();
        JSONObject data = TripServer.shipped();
        trips(data).put("trips", new JSONArray());
        device = JobsTest.login(data, "drive123");
        device.run("click:btn_trip");
        device.run("click:btn_stat");
        // An empty trips array must still let the statistics screen open.
        assertTrue(device.current() instanceof StatisticsActivity);
    }

    @Test
    public void replayTimerStopsAtTheEndAndWithTheScreenAndAnEmptyTrackShowsNothing() throws Exception {
        JSONObject data = TripServer.shipped();
        JSONArray track = trips(data).getJSONArray("track");
        // Keeps points 0 and 1 plus everything from point 12 on, giving a shorter track that
        // playback finishes within the 4-second wait.
        JSONArray kept = new JSONArray().put(track.get(0)).put(track.get(1));
        for (int i = 12; i < track.length(); i++) {
            kept.put(track.get(i));
        }
        trips(data).put("track", kept);
        device = JobsTest.login(data, "drive123");
        device.run("click:btn_trip");
        device.run("item:list_trips=0");
        device.run("click:btn_play_pause");
        device.run("wait:4");
        TripHistoryActivity replay = (TripHistoryActivity) device.current();
        // At the end of the track the elapsed counter is back at 0 and the time bar rests at 3.
        assertEquals(0, replay.timeElapsed);
        assertEquals(3, ((SeekBar) device.view("time_bar")).getProgress());
        device.run("back");
        device.run("item:list_trips=2");
        device.run("click:btn_play_pause");
        replay = (TripHistoryActivity) device.current();
        device.run("back");
        int elapsed = replay.timeElapsed;
        device.run("wait:2");
        // Leaving the replay while it plays must stop its timer, so the elapsed count stays the
        // same over the next 2 s.
        assertEquals(elapsed, replay.timeElapsed);
        device.run("item:list_trips=1");
        // Trip 1 is expected to open with no marker, and its summary must still open.
        assertTrue(device.map().markers.isEmpty());
        device.run("click:img_graph");
        assertTrue(device.current() instanceof SummaryTrip);
    }
}
