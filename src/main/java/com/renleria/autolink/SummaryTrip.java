package com.renleria.autolink;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.renleria.autolink.model.Trip;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Summary of one trip, picked by index from TripDetailActivity.tripData.
 */
public class SummaryTrip extends FragmentActivity {
    private static final String TAG = SummaryTrip.class.getSimpleName();
    private TextView txt_consume,txt_usage,txt_distance,txt_drivetime,txt_maxaltitude,txt_topspeed,txt_hardbreak;
    private ArrayList<Integer> alts;
    private ProgressDialog pDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        // The launching intent must carry extras, or getExtras() returns null. The index defaults
        // to 0.
        int position = getIntent().getExtras().getInt("position", 0);
        // Initializing
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        txt_distance= (TextView) findViewById(R.id.txt_distance);
        txt_consume= (TextView) findViewById(R.id.txt_consume);
        txt_usage= (TextView) findViewById(R.id.txt_usage);
        txt_drivetime= (TextView) findViewById(R.id.txt_drivetime);
        txt_topspeed= (TextView) findViewById(R.id.txt_topspeed);
        txt_maxaltitude= (TextView) findViewById(R.id.txt_maxaltitude);
        txt_hardbreak= (TextView) findViewById(R.id.txt_hardbreak);
        // TripDetailActivity.tripData must already hold an entry at this index.
        Trip trip = TripDetailActivity.tripData.get(position);
        // Usage time is minutes. 135 becomes hh=2, mm=15.
        int t = Integer.parseInt(trip.getUsageTime());
        int hh = t/60;
        int mm = t % 60;
        txt_distance.setText(trip.getDistance());
        // km per litre rounded to a whole number. Example: 60 / (4500/1000) = 13.33 shows 13.
        txt_consume.setText(""+RoundTo2Int(Double.parseDouble(trip.getDistance()) / ((Double.parseDouble(trip.getUsaged())/1000))));
        txt_usage.setText(""+ RoundTo2Decimals((Double.parseDouble(trip.getUsaged())/ 1000)));
        txt_topspeed.setText(trip.getTopSpeed());
        // Pads single-digit minutes, so 125 minutes shows 2:05.
        if(mm >= 10){
            txt_drivetime.setText(hh + ":" + mm);
        }else {
            txt_drivetime.setText(hh + ":0" + mm);
        }
        // Uses TripHistoryActivity.alts; a track with no point has no maximum to show. The value
        // is scaled by 3.28 (metres to feet) and truncated, so 101 becomes 331.
        if (!TripHistoryActivity.alts.isEmpty()) {
            txt_maxaltitude.setText(""+ (int)(Collections.max(TripHistoryActivity.alts) * 3.28));
        }
        txt_hardbreak.setText(trip.getHardBrake());
    }
    /**
     * Half-even rounding to at most 2 decimals, returned as a double. The text is written with a
     * decimal point whatever the locale, so it parses back.
     */
    double RoundTo2Decimals(double val) {
        DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df2.format(val));
    }

    /**
     * Half-even rounding to a whole number, returned as an int. No fuel gives no finite km per
     * litre, shown as 0.
     */
    int RoundTo2Int(double val) {
        if (Double.isNaN(val) || Double.isInfinite(val)) {
            return 0;
        }
        DecimalFormat df2 = new DecimalFormat("###");
        return Integer.valueOf(df2.format(val));
    }
}
