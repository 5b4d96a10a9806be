/*
 * Lists trips fetched with the session cookie. A Volley GET returns a JSON array of trips, and
 * each element becomes an AddressTask that appends a Trip to the static tripData list and then
 * reverse-geocodes the trip's stop coordinates into its address and city. A chain of DelayTask
 * instances polls every 500 ms until each AddressTask has finished, then refreshes the list and
 * drops the progress dialog. Tapping a row passes its index to TripHistoryActivity, which reads
 * the same static tripData, and the stats button opens StatisticsActivity.
 */
package com.renleria.autolink;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renleria.autolink.adapter.CustomListViewNews;
import com.renleria.autolink.app.AppConfig;
import com.renleria.autolink.app.AppController;
import com.renleria.autolink.model.Trip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripDetailActivity extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    private static final String TAG = TripDetailActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private ListView listViewTrips;
    private CustomListViewNews adapter;
    /**
     * Public and static so TripHistoryActivity can read the trip at a tapped row index. It is
     * recreated empty in each onCreate, then filled by AddressTask.onPreExecute in response order.
     */
    public static ArrayList<Trip> tripData;
    private ImageButton btnStat;
    /**
     * Every AddressTask started for the current response. DelayTask counts the FINISHED ones
     * against this list's size to know when geocoding is over.
     */
    private ArrayList<AsyncTask> list_task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tripsdetail);
        btnStat = (ImageButton) findViewById(R.id.btn_stat);
        btnStat.setOnClickListener(this);
        tripData = new ArrayList<>();
        listViewTrips = (ListView) findViewById(R.id.list_trips);
        listViewTrips.setDivider(null);
        listViewTrips.setOnItemClickListener(this);
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the screen stays blocked until DelayTask or an error path hides it.
        pDialog.setCancelable(false);
        list_task = new ArrayList<>();
        queryTrips();

    }

    /**
     * The guards let the polling and error paths call show and hide without showing or dismissing
     * twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onClick(View view) {

        Intent intent = new Intent(this,StatisticsActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the blocking dialog and sends the GET; its reply starts DelayTask polling. The dialog is
     * hidden by DelayTask once every AddressTask is FINISHED, or by the error paths.
     */
    private void queryTrips() {

        // Tag the request is queued under in the app's Volley queue.
        String tag_string_req = "req_login";

        pDialog.setMessage("Loading....");
        showDialog();
        Log.e("URL", AppConfig.URL_TRIPS);
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET,
                AppConfig.URL_TRIPS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Trips Response: " + response);

                // Parsing Json Data
                try {
                    JSONObject jObj;
                    // The reply must be a top-level JSON array. Anything else throws
                    // JSONException, which skips the loop but still binds the adapter and starts
                    // polling below.
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {

                        jObj = jArray.getJSONObject(i);
                        // execute() runs onPreExecute here on the main thread, which appends the
                        // trip, so trips are appended in array order and index i matches their
                        // tripData position.
                        AddressTask addressTask = new AddressTask(jObj, i);
                        addressTask.execute();
                        list_task.add(addressTask);

                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Log.e(TAG, "Error: " + e.getMessage());
                }
                // The adapter is bound while AddressTasks are still geocoding. DelayTask calls
                // notifyDataSetChanged when they are done.
                adapter = new CustomListViewNews(TripDetailActivity.this, R.layout.item_tripdetail, tripData);
                listViewTrips.setAdapter(adapter);
                DelayTask delayTask = new DelayTask();
                delayTask.execute();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Loading : " + error.getMessage());
                // Shows the Volley message and unblocks the screen; no adapter is bound on this
                // path.
                Toast.makeText(getApplicationContext(), "" + error.getMessage(),
                        Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            // Declares a JSON content type even though this GET sends no body.
            public String getBodyContentType() {
                return "application/json";
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                // The base request can hand back an empty map that may not accept writes, so a
                // fresh HashMap is used before addSessionCookie puts the session cookie in.
                if(headers == null || headers.equals(Collections.emptyMap())){
                    headers = new HashMap<String, String>();
                }
                AppController.get().addSessionCookie(headers);
                Log.e(TAG, "addSession");
                return headers;
            }
        };
        // Adding request to request queue
        try {
            // If queuing throws, no listener will run, so the dialog is hidden here.
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        }catch (Exception e){
            Log.e("Error","Exception");
            hideDialog();
        }
    }

    /**
     * One per trip. The constructor and onPreExecute run on the main thread, and doInBackground
     * geocodes off it and writes into the Trip at position.
     */
    private class AddressTask extends AsyncTask<String, Void, String>{

        List<Address> addresses;
        Geocoder geocoder;
        private int position;
        private JSONObject jo;
        public AddressTask(JSONObject jo, int position){
            this.jo = jo;
            this.position = position;
            geocoder = new Geocoder(TripDetailActivity.this, Locale.getDefault());
        }

        @Override
        protected void onPreExecute(){

            Trip trip = new Trip(jo);
            TripDetailActivity.tripData.add(trip);
        }
        @Override
        protected String doInBackground(String... arg0) {

            // The returned status is not read: onPostExecute is empty and DelayTask only checks
            // getStatus.
            String status = "np";

            try{
                // A JSON null stopLat prints as "null", so trips without a stop skip geocoding and
                // keep whatever address and city Trip was built with.
                if (!jo.get("stopLat").toString().equals("null")) {
                    try {
                        // Asks for at most one result for the stop point. An IOException from the
                        // geocoder is logged and the trip keeps no geocoded address.
                        addresses = geocoder.getFromLocation(
                                Double.parseDouble(jo.get("stopLat").toString()),
                                Double.parseDouble(jo.get("stopLng").toString()),
                                1);

                        try{
                        // An empty or null result list throws here, which leaves the address and
                        // city unset.
                        TripDetailActivity.tripData.get(position).setAddress(addresses.get(0).getAddressLine(0));
                        TripDetailActivity.tripData.get(position).setCity(addresses.get(0).getLocality());
                        }catch(IndexOutOfBoundsException | NullPointerException ex){
                            ex.printStackTrace();
                        }

                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                }
            }catch (JSONException e){
                Log.e("Error","JSON");
            }
            return status;

        }

        @Override
        protected void onPostExecute(String result){
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row index is also the index into tripData, which holds rows in the same order as the
        // adapter.
        Intent intent = new Intent(this,TripHistoryActivity.class);
        intent.putExtra("position",i);
        startActivity(intent);
    }

    /**
     * Each instance sleeps 500 ms off the main thread, then on the main thread counts finished
     * AddressTasks and either finishes or starts a fresh instance, since one AsyncTask cannot be
     * executed twice.
     */
    private class DelayTask extends AsyncTask<String, Void, String>{

        int num = 0;
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected String doInBackground(String... arg0) {

            String status = "np";
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.interrupted();
            }

            return status;

        }

        @Override
        protected void onPostExecute(String result){
            // With 3 tasks and 2 finished, num is 2, so another 500 ms round runs. With an empty
            // list, 0 equals 0 and the dialog hides after the first round.
            for(int i = 0; i < list_task.size(); i++){
                if(list_task.get(i).getStatus() == Status.FINISHED){
                    num++;
                }
            }
            if(num == list_task.size()){
                adapter.notifyDataSetChanged();
                hideDialog();
            }
            else{
                DelayTask delayTask = new DelayTask();
                delayTask.execute();
            }
        }
    }
}
