/*
 * Shows a live summary for one vehicle: the stored device name as the title, and a map marking the
 * current position. It also shows the place name, the last trip's distance and fuel use, and the
 * trip's times. onCreate binds the views and asks for the map asynchronously. Only once onMapReady
 * stores the map does it queue a GET to AppConfig.URL_LIVE carrying the session cookie, so the
 * response handler can draw on mMap. That handler parses the JSON, fills the text views, moves the
 * camera, reverse-geocodes the position and builds the last-trip line.
 */
package com.renleria.autolink;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renleria.autolink.app.AppConfig;
import com.renleria.autolink.app.AppController;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OverViewActivity extends FragmentActivity implements
                                                                  OnMapReadyCallback, View.OnClickListener{
    /**
     * Serves as the log tag and as the tag the live request is queued under.
     */
    private final String TAG = OverViewActivity.class.getSimpleName();

    private TextView txtTitle;
    private TextView txtParking;
    private TextView txtLastTrip;
    private TextView txtDistance;
    private TextView txtFuelUsage;
    private TextView txtLitters;
    /**
     * Assigned in onMapReady before the request is queued, so it is set by the time the response
     * listener runs.
     */
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);

        ImageButton btnNozzle= (ImageButton) findViewById(R.id.btn_nozzle);
        btnNozzle.setOnClickListener(this);
        ImageButton btnTrip= (ImageButton) findViewById(R.id.btn_trip);
        btnTrip.setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtParking = (TextView) findViewById(R.id.txt_parking);
        txtLastTrip = (TextView) findViewById(R.id.txt_last_trip);
        txtDistance = (TextView) findViewById(R.id.txt_distance);
        txtFuelUsage = (TextView) findViewById(R.id.txt_fuel_usage);
        txtLitters = (TextView) findViewById(R.id.txt_litters);
        // Reads the name from the private "share_pref" store; when none is stored the title is
        // empty.
        String name = getSharedPreferences("share_pref", MODE_PRIVATE).getString("device_name_pref", "");
        txtTitle.setText(name);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back once the map exists; the data request starts there, not here.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Volley delivers this listener on the main thread, so it can update views and the map
        // directly.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.URL_LIVE,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // response
                        Log.e(TAG, "" + response);
                        try {
                            // Each getJSONObject and getString here throws JSONException when its
                            // key is missing; the catch below then ends the update, and only views
                            // already set keep their new text.
                            JSONObject position = response.getJSONObject("position");
                            JSONObject LBS = position.getJSONObject("LBS");
                            String lat = LBS.getString("lat");
                            String lng = LBS.getString("lng");

                            JSONObject GPS = position.getJSONObject("GPS");
                            // The GPS object and its lat key must exist, or the update stops here
                            // before any view is filled.
                            GPS.getString("lat");

                            JSONObject report = response.getJSONObject("report");
                            String distance = report.getString("distance");
                            String fuelUsage = report.getString("fuelUsage");
                            JSONObject stop = report.getJSONObject("stop");
                            String unparkTime = stop.getString("time");
                            JSONObject start = report.getJSONObject("start");
                            String parkTime = start.getString("time");
                            // fuelUsage is divided by 1000 to give litres: 5000 gives 5.0 litres,
                            // and with a distance of 60 the efficiency shows as 12.0 km/l. A
                            // fuelUsage of 0 makes the double division give Infinity rather than
                            // throw.
                            double litres = Double.parseDouble(fuelUsage) / 1000.0;
                            double distanceKm = Double.parseDouble(distance);
                            txtDistance.setText(distance + "\nkm");
                            // String.format uses the default locale, so the decimal separator may
                            // be a comma.
                            txtFuelUsage.setText(String.format("%.1f", (distanceKm/litres)) + "\nkm/l");
                            txtLitters.setText(String.format("%.1f", (litres) ) + "\nlitters");

                            // Add a marker at the current position and move the camera
                            LatLng currentPosition = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                            // A new marker is added on every response; earlier markers stay on the
                            // map.
                            mMap.addMarker(new MarkerOptions().position(currentPosition).title("Current Position").icon(BitmapDescriptorFactory.
                                    defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)));
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(currentPosition)      // Sets the center of the map
                                    .zoom(13)                   // Sets the zoom
                                    .build();                   // Creates a CameraPosition from the builder
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                            Geocoder geocoder;
                            List<Address> addresses;
                            geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                            // getFromLocation does its lookup on this thread and can throw
                            // IOException, and an empty result list makes get(0) throw; both end
                            // in the catch below, after the map and the figures are already shown.
                            addresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1); // Here 1 represents the max number of results to return

                            String city = addresses.get(0).getSubAdminArea();
                            txtParking.setText(city);

                            // 'Z' is matched as a literal, so the timestamp is read in the
                            // device's default time zone rather than as UTC; the 7-hour shift
                            // below is added to that.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            // parkTime comes from report.start, so the first time in the last-trip
                            // line is the trip's start time.
                            Date date = inputFormat.parse(parkTime);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            // Shifts the display time by 7 hours, so 10:30 becomes 17:30 and shows
                            // as 5:30 PM. Calendar.HOUR is 0–11, so its 0 shows as 12. MONTH is
                            // 0-based and appears only in the log.
                            cal.add(Calendar.HOUR, 7);
                            Integer year = cal.get(Calendar.YEAR);
                            Integer month = cal.get(Calendar.MONTH);
                            Integer day = cal.get(Calendar.DATE);
                            Integer hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
                            Integer minute = cal.get(Calendar.MINUTE);
                            // AM_PM is 0 before noon and 1 after; getAmPm turns it into the
                            // suffix.
                            int ampm = cal.get(Calendar.AM_PM);
                            String p = getAmPm(ampm);
                            Log.e(TAG,year+" | "+month+" | "+day+" | "+hour+" | "+minute+" | "+p);

                            // The stop time goes through the same parse, 7-hour shift and 12-hour
                            // conversion as the start time.
                            Date date2 = inputFormat.parse(unparkTime);
                            Calendar cal2 = Calendar.getInstance();
                            cal2.setTime(date2);
                            cal2.add(Calendar.HOUR, 7);
                            Integer year2 = cal2.get(Calendar.YEAR);
                            Integer month2 = cal2.get(Calendar.MONTH);
                            Integer day2 = cal2.get(Calendar.DATE);
                            Integer hour2 = cal2.get(Calendar.HOUR) == 0 ? 12 : cal2.get(Calendar.HOUR);
                            Integer minute2 = cal2.get(Calendar.MINUTE);


                            Date now = new Date();
                            // Elapsed time is taken from the unshifted start date, so the display
                            // shift does not change the age.
                            long diff = now.getTime() - date.getTime();
                            Log.e(TAG, diff+" milli second");
                            // Integer division truncates, so 3 days 20 hours counts as 3 days; a
                            // start in the future gives 0 or less and lands in the day branch.
                            long days = diff / 1000 / 60 / 60 / 24 ;
                            Log.e(TAG, "" + days);
                            int value = 0;
                            String postfix = "";
                            // Picks a unit by whole-number division: 400 days gives 1 year, 45
                            // days gives 1 month, 30 days stays 30 days, and exactly 365 days
                            // gives 12 months.
                            if(days > 365){
                                BigDecimal bigint = BigDecimal.valueOf(days / 365) ;

                                // While printing print only the int value of it
                                try{
                                    // intValueExact throws when the number exceeds int range; here
                                    // that is caught and value stays 0, while in the two branches
                                    // below it reaches the outer catch.
                                    value = bigint.intValueExact();
                                }catch (ArithmeticException ax){
                                    ax.printStackTrace();
                                }
                                postfix = "year";
                            }else if(days>30){
                                BigDecimal bigint = BigDecimal.valueOf(days/30) ;
                                value = bigint.intValueExact();
                                postfix = "month";
                            }else{
                                BigDecimal bigint = BigDecimal.valueOf(days) ;
                                value = bigint.intValueExact();
                                postfix = "day";
                            }
                            String p2 = getAmPm(cal2.get(Calendar.AM_PM));
                            Log.e(TAG,year2+" | "+month2+" | "+day2+" | "+hour2+" | "+minute2+" | "+p2);

                            // No space separates value and unit and minutes are not zero-padded,
                            // so a start at 5:07 PM two days ago reads "Last trip 2day ago 5:7PM
                            // to ...".
                            txtLastTrip.setText("Last trip " +value+postfix+" ago "+ hour+":"+ minute+p+" to "+hour2+":" + minute2 +p2);

                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are only logged; the text views keep whatever the layout set.
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.e(TAG, "" + error.getMessage());
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers are an empty immutable map, so it is swapped for a
                // HashMap that addSessionCookie can write into.
                Map<String, String> headers = super.getHeaders();

                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<String, String>();
                }

                // Puts the session cookie into the map that becomes this request's headers.
                AppController.get().addSessionCookie(headers);
                Log.e(TAG, "Session Added");
                return headers;
            }
        };

        try {
            // Queues the request under TAG; an exception while queueing is only logged, and the
            // overview then stays unfilled.
            AppController.getInstance().addToRequestQueue(getRequest, TAG);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Both buttons register this activity as their listener in onCreate; any other id falls to the
     * default and does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.btn_nozzle:
                i = new Intent(this,VehicleDetailActivity.class);
                startActivity(i);
                break;
            case R.id.btn_trip:
                i = new Intent(this,TripDetailActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Maps Calendar.AM_PM values to text: 0 gives "AM", any other value gives "PM".
     */
    private String getAmPm(int am_pm){
        String ampm;
        if(am_pm == 0){
            ampm = "AM";
        }else{
            ampm = "PM";
        }
        return ampm;
    }
}
