/*
 * Replays one trip on a map. It takes the trip at the index passed from TripDetailActivity,
 * fetches its GPS points for the trip's start and end times, draws them as a blue polyline and
 * places a marker on the last point. CityNameAsync reverse-geocodes every point while the blocking
 * dialog stays up. Play starts a chain of AnimateTask instances that walk the marker from the
 * highest index down to index 0, each segment lasting a tenth of the recorded time between its two
 * points, while a Timer advances the seek bar once a second. Pause cancels the pending task and
 * the timer, and the next play resumes the interrupted segment from the marker's last drawn
 * position.
 */
package com.renleria.autolink;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.renleria.autolink.app.AppConfig;
import com.renleria.autolink.app.AppController;
import com.renleria.autolink.model.Trip;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripHistoryActivity extends FragmentActivity implements View.OnClickListener {
    private final String TAG = TripHistoryActivity.class.getSimpleName();
    private GoogleMap mMap;
    private Marker marker;

    /**
     * target is the point the current segment moves toward, startLatLng is where it began, and
     * currentLatLng is the last position drawn, which a resumed segment starts from.
     */
    LatLng target,startLatLng,currentLatLng;

    /**
     * Index of the point the next segment starts from. It is set to the last point once the track
     * loads and counted down toward 0 during playback.
     */
    private int markerPosition;
    /**
     * Recorded time gaps are divided by this, so the replay runs 10 times faster than the trip.
     */
    private final int SPEED = 10;
    private String param;

    private ArrayList<LatLng> listLatLng;
    /**
     * Parsed gpstime values, one per point and indexed like listLatLng.
     */
    private ArrayList<Date> listTime;
    private TextView txt_address,txt_time,txt_speed;
    private ImageButton btn_play_pause;

    private ProgressDialog dialog;
    private int position;
    /**
     * Filled in the background by CityNameAsync, one entry per point. An IOException ends that
     * loop early, and the points left keep the "null" placeholder.
     */
    static ArrayList<String> cityNames;
    static  ArrayList<String> listSpeed;
    /**
     * Each point's time as HH:mm in UTC, shown while the marker leaves that point.
     */
    private ArrayList<String> listTimeGPS;
    private SeekBar timeBar;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Loading....");
        showDialog();
        // Index into TripDetailActivity.tripData; defaults to 0 when the extra is missing.
        position = getIntent().getExtras().getInt("position",0);
        alts = new ArrayList<>();

        SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mMap = mySupportMapFragment.getMap();

        mMap.getUiSettings().setZoomControlsEnabled(false);

        ImageButton btnGraph = (ImageButton) findViewById(R.id.img_graph);
        btnGraph.setOnClickListener(this);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_speed = (TextView) findViewById(R.id.txt_speed);
        btn_play_pause = (ImageButton) findViewById(R.id.btn_play_pause);
        btn_play_pause.setOnClickListener(this);
        timeBar = (SeekBar) findViewById(R.id.time_bar);

        Trip trip = TripDetailActivity.tripData.get(position);
        // Query string selecting the track between the trip's start and end times, appended to
        // AppConfig.URL_TRACK.
        param = "?start=" + trip.getStartTime() + "&end=" + trip.getEndTime();
        listTime = new ArrayList<>();
        listLatLng = new ArrayList<>();
        // The static lists are replaced on each onCreate, so data from an earlier trip screen is
        // dropped.
        cityNames = new ArrayList<>();
        listSpeed = new ArrayList<>();
        listTimeGPS = new ArrayList<>();
        getTripTrack();

    }

    /**
     * One altitude per parsed point, read as an integer. Static and package-visible, and reset in
     * onCreate.
     */
    static ArrayList<Integer> alts;

    private void getTripTrack() {

        JsonArrayRequest request = new JsonArrayRequest(com.android.volley.Request.Method.GET,
                AppConfig.URL_TRACK + param, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                PolylineOptions options = new PolylineOptions();
                for (int k = 0; k < response.length(); k++) {
                    try {
                        JSONObject json = response.getJSONObject(k);
                        String lat = json.getString("lat");
                        String lng = json.getString("lng");
                        String speed = json.getString("speed");
                        String alt = json.getString("alt");
                        String gpstime = json.getString("gpstime");
                        alts.add(Integer.parseInt(alt));
                        options.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                        listLatLng.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                        // Turns a time of the form yyyy-MM-ddTHH:mm:ss.000Z into yyyy-MM-dd
                        // HH:mm:ss plus a trailing space. parse stops after the seconds and
                        // ignores the space.
                        gpstime = gpstime.replace("T", " ").replace(".000Z", " ");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // A parse failure leaves date null. format below then throws, and the
                        // outer catch logs it and moves to the next point.
                        Date date = null;
                        try {
                            date = dateFormat.parse(gpstime);
                        } catch (ParseException e) {
                        }
                        listTime.add(date);
                        listSpeed.add(speed);
                        SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
                        dateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
                        listTimeGPS.add(dateFormat1.format(date));


                    } catch (Exception ex) {
                        Log.e(TAG, "" + ex.getLocalizedMessage());
                    }

                }
                // Playback starts from the last point and runs down to index 0.
                markerPosition = listLatLng.size() - 1;
                // Geocoding runs in the background, and its onPostExecute hides the dialog, which
                // keeps play from being pressed before cityNames is filled.
                new CityNameAsync().execute("");
                LatLng latLng = null;
                int cenIndex = response.length() / 2;
                try {
                    JSONObject json = response.getJSONObject(cenIndex);
                    latLng = new LatLng(Double.parseDouble(json.getString("lat")), Double.parseDouble(json.getString("lng")));

                } catch (Exception ex) {
                    Log.d(TAG, "" + ex.getLocalizedMessage());
                }

                // Sums each gap between neighbouring points divided by SPEED; playback treats
                // lower indices as later times. For example, two points 5 minutes apart give
                // 300000 / 10 = 30000 ms, so the bar's max is 30 seconds.
                for(int i = listTime.size() -1; i > 0; i--){
                    sumTime += (listTime.get(i-1).getTime() - listTime.get(i).getTime())/SPEED;
                }

                timeBar.setProgress(0);
                timeBar.setMax((int)(sumTime/1000));

                // Needs at least one parsed point. With none, markerPosition is -1 and there is
                // nothing to draw.
                if (markerPosition < 0) {
                    return;
                }
                // Camera and marker start at the last point, where playback begins.
                final CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(listLatLng.get(markerPosition))
                        .zoom(17)
                        .build();

                options.color(Color.BLUE);

                mMap.addPolyline(options);
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                marker = mMap.addMarker(new MarkerOptions().position(listLatLng.get(markerPosition)));

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden and the lists stay empty, so a later play hits the
                // IndexOutOfBoundsException path in AnimateTask and nothing moves.
                Log.e(TAG, "" + error.getLocalizedMessage());
                hideDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                if(headers == null || headers.equals(Collections.emptyMap())){
                    headers = new HashMap<String, String>();
                }
                AppController.get().addSessionCookie(headers);
                return headers;
            }
        };
        try {
            AppController.getInstance().addToRequestQueue(request, TAG);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Total replay length in ms, set once per track load and used as the seek bar maximum in
     * seconds.
     */
    private long sumTime = 0;
    /**
     * True while a replay runs; the animation runnable stops moving the marker once this turns
     * false.
     */
    private boolean statusPlay = false;
    /**
     * Sleep before the next AnimateTask acts. It is 0 for the first task, then the previous
     * segment's duration, so a segment begins once the one before has run its course.
     */
    long delay = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_graph:
                Intent intent = new Intent(this, SummaryTrip.class);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.btn_play_pause:
                if (!statusPlay) {
                    statusPlay = true;
                    btn_play_pause.setImageResource(R.drawable.icon_pause_b);
                    // Zero so the first segment starts at once.
                    delay = 0;
                    AnimateTask animateTask = new AnimateTask();
                    animateTask.execute();
                    currentTask = animateTask;

                    // A fresh Timer per play, since a canceled Timer takes no new tasks. It runs
                    // on its own thread and continues timeElapsed from where the last pause left
                    // it.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timeBar.setProgress(timeElapsed);
                            timeElapsed++;
                            // Stops once the bar has reached its maximum, in seconds.
                            if (timeElapsed > sumTime / 1000) {
                                timer.cancel();
                                timeElapsed = 0;
                            }
                        }
                    }, 0, 1000);

                } else {
                    btn_play_pause.setImageResource(R.drawable.icon_play);
                    // Interrupts the waiting task so its segment never starts. markerPosition was
                    // already decremented for the segment in progress, so the increment points it
                    // back at that segment's start. On resume, startLatLng becomes currentLatLng
                    // and the marker finishes the same segment from where it stopped.
                    currentTask.cancel(true);
                    markerPosition++;
                    statusPlay = false;
                    timer.cancel();
                }
                break;
        }

    }

    Timer timer;
    int timeElapsed = 0;

    /**
     * One playback step: doInBackground waits delay ms off the main thread, then onPostExecute on
     * the main thread starts the segment from markerPosition to markerPosition - 1 and queues the
     * next task.
     */
    private class AnimateTask extends AsyncTask<String, Void, String> {
        long start;
        @Override
        protected void onPreExecute() {


        }

        @Override
        protected String doInBackground(String... arg0) {

            String status = "np";

            try {start = System.currentTimeMillis();
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.interrupted();
            }

            return status;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // With markerPosition 0 or below, this get throws IndexOutOfBoundsException, which
                // is caught below, so a track of one point or none never animates.
                target = listLatLng.get(markerPosition - 1);
                // The labels show the point the segment leaves from.
                txt_address.setText(cityNames.get(markerPosition));
                txt_speed.setText(listSpeed.get(markerPosition));
                txt_time.setText("" + listTimeGPS.get(markerPosition));

                // Segment length in ms. For example, points 20 s apart give 20000 / 10 = 2000 ms.
                // It also becomes the next task's sleep.
                delay = (listTime.get(markerPosition - 1).getTime() - listTime.get(markerPosition).getTime()) / SPEED;

                long duration = delay;

                final Handler handler = new Handler();
                final long start = SystemClock.uptimeMillis();

                // A resumed or following segment starts from the last drawn spot; only the first
                // starts from the point itself.
                if (currentLatLng != null) {
                    startLatLng = currentLatLng;
                } else {
                    startLatLng = listLatLng.get(markerPosition);
                }
                final Interpolator interpolator = new LinearInterpolator();

                // Runs on the main thread every 100 ms. t is the elapsed fraction of the segment,
                // and the position is a straight blend of the two points: with t = 0.25 the marker
                // is a quarter of the way to target. The loop ends when t reaches 1 or playback
                // pauses, leaving the marker at the last drawn step.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusPlay) {
                            long elapsed = SystemClock.uptimeMillis() - start;
                            float t = interpolator.getInterpolation((float) elapsed / duration);
                            double lng = t * target.longitude + (1 - t) * startLatLng.longitude;
                            double lat = t * target.latitude + (1 - t) * startLatLng.latitude;

                            if (t < 1.0) {
                                marker.setPosition(new LatLng(lat, lng));
                                currentLatLng = new LatLng(lat, lng);
                                handler.postDelayed(this, 100);
                            }
                        }
                    }
                });

                markerPosition--;
                // A segment needs markerPosition - 1, so chaining stops at index 0.
                if (markerPosition > 0) {
                    AnimateTask animateTask = new AnimateTask();
                    currentTask = animateTask;
                    animateTask.execute();
                }
            } catch (IndexOutOfBoundsException e) {
                Log.e("Error", "Index out of bound");
            }
        }
    }

    private AnimateTask currentTask;

    /**
     * Reverse-geocodes every point in order with one lookup each, so cityNames lines up with
     * listLatLng by index.
     */
    class CityNameAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                for (LatLng point : listLatLng) {
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                    List<Address> addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
                    String address = "null";
                    try {
                        // Keeps the first two comma-separated parts on two lines, so an address
                        // line of street, district, city gives street then district. A line with
                        // fewer than two parts, or no result, throws here and the entry keeps
                        // "null".
                        String addressFull[] = addresses.get(0).getAddressLine(0).split(",");
                        address = addressFull[0] + "\n" + addressFull[1];

                    }catch (Exception ex){
                        // no usable address line: keep "null"
                    }
                    cityNames.add(address);

                }
            } catch (IOException io) {
                Log.e(TAG, "" + io.getLocalizedMessage());
                // Pads the rest with "null" so AnimateTask can index every point.
                while (cityNames.size() < listLatLng.size()) {
                    cityNames.add("null");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Unblocks the screen only after every point has a name entry.
            hideDialog();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A playing replay's timer would keep ticking after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The guards let the error path and CityNameAsync call these without showing or dismissing
     * twice.
     */
    private void showDialog() {
        if (!dialog.isShowing())
            dialog.show();
    }

    private void hideDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
