/*
 * Charts up to six months of trips as a horizontal bar chart of litres and kilometres per month.
 * onCreate styles the chart and starts queryTrips. queryTrips fetches a JSON array of trips from
 * AppConfig.URL_TRIPS with the session cookie while a non-cancelable progress dialog shows. The
 * response turns each element into a Trip in tripData. sortDate then builds six month slots from
 * the first trip's date and adds each trip's distance and fuel to the slot for its month distance,
 * and setData turns those parallel lists into two grouped bar sets.
 */
package com.renleria.autolink;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.renleria.autolink.app.AppConfig;
import com.renleria.autolink.app.AppController;
import com.renleria.autolink.model.Trip;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActivity extends FragmentActivity {
    private static final String TAG = StatisticsActivity.class.getSimpleName();
    private HorizontalBarChart barChart;
    private ProgressDialog pDialog;
    /**
     * Filled only by the trips response, in server order; element 0 sets the reference month in
     * sortDate.
     */
    private ArrayList<Trip> tripData;
    /**
     * Holds six dates after sortDate: index 0 is the reference date and index i is i months before
     * it; distanceList and fuelList share these indexes.
     */
    private ArrayList<Date> monthList;
    private ArrayList<Float> distanceList;
    /**
     * Holds summed raw fuel values per slot; setData divides them by 1000 for litres.
     */
    private ArrayList<Float> fuelList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        tripData = new ArrayList<>();
        monthList = new ArrayList<>();
        distanceList = new ArrayList<>();
        fuelList = new ArrayList<>();

        barChart = (HorizontalBarChart) findViewById(R.id.bar_chart);

        barChart.setDrawBarShadow(true);
        barChart.setDrawValueAboveBar(true);

        // An empty description keeps the chart from drawing description text.
        barChart.setDescription("");
        barChart.getLegend().setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);

        barChart.setPinchZoom(false);

        barChart.setDrawGridBackground(true);


        barChart.getLegend().setTextSize(15f);
        barChart.getLegend().setFormSize(15f);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(18f);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setValueFormatter(new LargeValueFormatter());
        leftAxis.setDrawGridLines(false);
        leftAxis.setSpaceTop(20f);
        // Both value axes are hidden, so the bars are read through the values drawn beside them.
        leftAxis.setEnabled(false);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        barChart.animateY(1500);

        // The user cannot dismiss the dialog; hideDialog closes it on a response, an error or a
        // queueing failure.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        // Runs after pDialog exists, because queryTrips shows the dialog at once.
        queryTrips();
    }

    /**
     * Builds one label and one entry per data set for each month slot, both keyed by the slot
     * index, so a month's Litres and KM bars share its label.
     */
    private void setData(){
        ArrayList<String> xVal = new ArrayList<>();
        // Month names are abbreviated in the default locale.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();

        for(int i=0;i<monthList.size();i++){
            xVal.add(monthFormat.format(monthList.get(i)));
            // The fuel sum over 1000 is rounded half-even to whole litres: 12500 gives 12 and
            // 13500 gives 14.
            yVals1.add(new BarEntry(RoundTo2Int(fuelList.get(i)/1000),i));
            // Distance goes in as summed, without rounding.
            yVals2.add(new BarEntry(distanceList.get(i),i));

        }

        BarDataSet set1, set2;

            set1 = new BarDataSet(yVals1, "Litres");
            set1.setColor(ContextCompat.getColor(getApplicationContext(),R.color.deepSkyBlue));
            set1.setValueTextSize(15f);
            set2 = new BarDataSet(yVals2, "KM");
            set2.setColor(ContextCompat.getColor(getApplicationContext(),R.color.lightSalmonPink));
            set2.setValueTextSize(18f);


            ArrayList<BarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            dataSets.add(set2);
            BarData data = new BarData(xVal, dataSets);
            data.setGroupSpace(80f);
            barChart.setData(data);
            barChart.invalidate();
    }

    /**
     * Loads the trips from the server and fills the chart.
     * */
    private void queryTrips() {
        // Serves only as the queue tag for this request.
        String tag_string_req = "req_login";
        pDialog.setMessage("Loading ...");
        showDialog();
        Log.e("URL", AppConfig.URL_TRIPS);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL_TRIPS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Trips Response: " + response.toString());
                // The dialog is closed before parsing, so it goes away even when parsing fails.
                hideDialog();
                try {
                    // The body must be a JSON array; each element is handed to the Trip
                    // constructor.
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jo = jArray.getJSONObject(i);
                        Trip trip = new Trip(jo);
                        tripData.add(trip);
                    }
                    // Must run before setData, which reads the lists that sortDate fills. An empty
                    // array makes tripData.get(0) throw IndexOutOfBoundsException, caught here, so
                    // the chart stays without data.
                    sortDate();
                    setData();
                } catch (JSONException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Loading : " + error.getMessage());
                // The "" prefix turns a null message into the text "null".
                Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares a JSON body type, though this GET sends no body.
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default is an empty immutable map, so it is replaced with a HashMap
                // before the cookie is added.
                Map<String, String> headers = super.getHeaders();

                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<>();
                }
                AppController.get().addSessionCookie(headers);
                Log.e(TAG, "addSession");
                return headers;
            }

        };
        try {
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        } catch (Exception e) {
            // No response will arrive to close the dialog, so it is closed here.
            Log.e("Error","Exception");
            hideDialog();
        }
    }

    private void showDialog() {
        // Guards against showing an already visible dialog; hideDialog likewise dismisses only a
        // showing one.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Reads tripData, so it must run after the response fills it; it appends to the three lists
     * that setData reads.
     */
    private void sortDate(){
        Calendar c = Calendar.getInstance();
        Date curDate = new Date();

        // Turns the ISO text into "yyyy-MM-dd HH:mm:ss" form; parse stops at the end of the
        // pattern and ignores trailing text, including a fraction other than .000Z.
        String startDateString = tripData.get(0).getTime().replace("T"," ").replace(".000Z"," ");
        Log.e("Raw : ",startDateString);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // If parsing fails, curDate keeps the current time set above, so the slots count back
            // from now.
            curDate = df.parse(startDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("Date : ", df.format(curDate));
        monthList.add(curDate);
        // Each earlier month is computed from curDate directly, not chained, so day clamping in
        // one step, such as from the 31st, does not carry into the next.
        for(int i = 1;i<=5;i++){
            c.setTime(curDate);
            c.add(Calendar.MONTH, -i);
            Log.e("Date : ", df.format(c.getTime()));
            monthList.add(c.getTime());
        }
        // Initializing
        for(int i = 0;i<=5;i++){
            distanceList.add(new Float(0));
            fuelList.add(new Float(0));
        }
        for(int i = 0;i<tripData.size();i++){
            float distance = Float.parseFloat(tripData.get(i).getDistance());
            // Both parses need numeric text for distance and fuel.
            float fuel = Float.parseFloat(tripData.get(i).getFuelBurn());
            String dateString = tripData.get(i).getTime().replace("T"," ").replace(".000Z"," ");
            SimpleDateFormat tDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date tDate = null;
            try {
                tDate = tDateFormat.parse(dateString);
            } catch (ParseException e) {
                // trips with an unparseable date are skipped below
            }

            if(tDate != null) {
                Calendar currentCalendar = DateToCalendar(monthList.get(0));
                Calendar targetCalendar = DateToCalendar(tDate);
                // Counts whole calendar months through year*12+month: a trip two calendar months
                // before the reference gives 2, whatever the days.
                int diffMonth = Math.abs(targetCalendar.get(Calendar.YEAR) * 12 + targetCalendar.get(Calendar.MONTH)
                        - (currentCalendar.get(Calendar.YEAR) * 12 + currentCalendar.get(Calendar.MONTH)));
                // Trips more than five months from the reference month are left out of the chart.
                if (diffMonth <= 5) {
                    distanceList.set(diffMonth, (distanceList.get(diffMonth) + distance));
                    // Fuel is rounded to two decimals before being added, so each slot sums
                    // rounded values.
                    fuelList.set(diffMonth, (fuelList.get(diffMonth) + RoundTo2Decimals(fuel)));
                }
            }
        }
    }

    /**
     * DecimalFormat rounds half-even to at most 2 decimals (1.236 becomes 1.24). The text, written
     * with a decimal point whatever the locale, is then parsed back into a float.
     */
    float RoundTo2Decimals(double val) {
        DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.valueOf(df2.format(val));
    }

    /**
     * "###" rounds half-even to a whole number in the default locale, and the int is widened to
     * float: 2.5 gives 2, 3.5 gives 4.
     */
    float RoundTo2Int(double val) {
        DecimalFormat df2 = new DecimalFormat("###");
        return Integer.valueOf(df2.format(val));
    }

    /**
     * The Calendar uses the default time zone, which is also used for the year and month
     * comparison in sortDate.
     */
    public static Calendar DateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
