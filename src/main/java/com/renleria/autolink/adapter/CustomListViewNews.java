/*
 * Fills one trip row per list position: it turns a trip's UTC stop time into a local day and short
 * time, derives two kilometres-per-litre figures from distance and fuel strings, and picks a badge
 * drawable from top speed, hard brakes and consumption. The two helper methods do the rounding,
 * and the shown figure and the badge figure divide by different fields.
 */
package com.renleria.autolink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renleria.autolink.R;
import com.renleria.autolink.model.Trip;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CustomListViewNews extends ArrayAdapter<Trip> {

	Context context;
	LayoutInflater inflater;
	/**
	 * Holds the same list passed to the superclass; getView reads trips from it by position.
	 */
	List<Trip> objects;
	int resource;

	public CustomListViewNews(Context context, int resource, List<Trip> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.resource = resource;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_tripdetail, parent, false);

		TextView txt_address = (TextView) view.findViewById(R.id.txt_address);
		TextView txt_date = (TextView) view.findViewById(R.id.txt_date);
		TextView txt_time = (TextView) view.findViewById(R.id.txt_time);
		TextView txt_distance = (TextView) view.findViewById(R.id.txt_distance);
		TextView txt_city = (TextView) view.findViewById(R.id.txt_city);
		TextView txt_fuel = (TextView) view.findViewById(R.id.txt_fuel);
		View icon = view.findViewById(R.id.view1);

		// A stop time shaped yyyy-MM-ddTHH:mm:ss.000Z becomes yyyy-MM-dd HH:mm:ss plus a trailing
		// space, which parse ignores since it stops after the pattern.
		String time = objects.get(position).getStopTime().replace("T", " ").replace(".000Z", " ");
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Parsed as UTC; the formats below use the device time zone, so the shown day and time are
		// local.
		simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = simpleDate.parse(time);
		} catch (ParseException e) {

		}

		SimpleDateFormat days = new SimpleDateFormat("E d");

		// Shown figure: distance over fuel burn divided by 1000 and rounded to two decimals, e.g.
		// distance 24 and fuel burn 2000 give 24 / 2.0 = 12 km/l.
		int distance_per_fuel = RoundTo2Int(Double.parseDouble(objects.get(position).getDistance())
				/ RoundTo2Decimals(Double.parseDouble(objects.get(position).getFuelBurn()) / 1000));
		// Badge figure from the usage field with an unrounded divisor, e.g. distance 30 and usage
		// 2500 give 12, which counts as 12 or less; non-numeric strings throw
		// NumberFormatException out of getView.
		int consume = RoundTo2Int(Double.parseDouble(objects.get(position).getDistance())
				/ (Double.parseDouble(objects.get(position).getUsaged()) / 1000));
		// A stop time that does not parse leaves the date and time empty.
		if (date != null) {
			txt_date.setText(days.format(date));
			txt_time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
		}
		txt_distance.setText(objects.get(position).getDistance() + " km " + objects.get(position).getUsageTime() + " mins");
		txt_fuel.setText(distance_per_fuel + " km/l");
		txt_address.setText(objects.get(position).getAddress());
		txt_city.setText(objects.get(position).getCity());

		// Top speed above 90 picks the badge set, otherwise the city set; within each, over 120 is
		// tested first, then any hard brake, then consumption. E.g. top speed 100, no hard brakes
		// and consume 15 give icon_trip_badge_g.
		if (Double.parseDouble(objects.get(position).getTopSpeed()) > 90) {

			if (Double.parseDouble(objects.get(position).getTopSpeed()) > 120) {
				icon.setBackgroundResource(R.drawable.icon_trip_badge_r);
			} else if (Integer.parseInt(objects.get(position).getHardBrake()) > 0) {
				icon.setBackgroundResource(R.drawable.icon_trip_badge_b);
			} else if (consume <= 12) {
				icon.setBackgroundResource(R.drawable.icon_trip_badge_o);
			} else if (consume > 12) {
				icon.setBackgroundResource(R.drawable.icon_trip_badge_g);
			} else {
				icon.setBackgroundResource(R.drawable.icon_trip_badge_b);
			}
		} else {

			if (Double.parseDouble(objects.get(position).getTopSpeed()) > 120) {
				icon.setBackgroundResource(R.drawable.icon_trip_ctiy_r);
			} else if (Integer.parseInt(objects.get(position).getHardBrake()) > 0) {
				icon.setBackgroundResource(R.drawable.icon_trip_ctiy_b);
			} else if (consume <= 12) {
				icon.setBackgroundResource(R.drawable.icon_trip_ctiy_o);
			} else if (consume > 12) {
				icon.setBackgroundResource(R.drawable.icon_trip_ctiy_g);
			} else {
				icon.setBackgroundResource(R.drawable.icon_trip_ctiy_b);
			}
		}

		return view;
	}

	/**
	 * Rounds by formatting with a decimal point, whatever the locale, and parsing back, e.g. 1.234
	 * becomes 1.23.
	 */
	double RoundTo2Decimals(double val) {
		// Locale.US symbols keep a dot as the separator, so Double.valueOf can read the result
		// back.
		DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(df2.format(val));
	}

	/**
	 * Rounds half to even with no grouping separator: 2.5 gives 2, 3.5 gives 4. No fuel gives no
	 * finite km per litre, shown as 0.
	 */
	int RoundTo2Int(double val) {
		if (Double.isNaN(val) || Double.isInfinite(val)) {
			return 0;
		}
		// The pattern has no fraction digits, so the output is a whole number that Integer.valueOf
		// reads back.
		DecimalFormat df2 = new DecimalFormat("###");
		return Integer.valueOf(df2.format(val));
	}
}
