/*
 * Adapts five parallel arrays to a RecyclerView, one item_vehicle row per index. The arrays are
 * kept exactly as passed. The row count comes from titles alone, so each of the other arrays needs
 * at least titles.length entries, or binding that row throws ArrayIndexOutOfBoundsException.
 */
package com.renleria.autolink.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleria.autolink.R;

/**
 * OBD rows: index i of each array feeds row i.
 */
public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {

	private int[] icons;
	private String[] titles;
	private String[] details;
	private String[] subValues;
	private String[] values;

	public VehicleAdapter(int[] icons, String[] titles, String[] details, String[] subValues, String[] values) {
		this.icons = icons;
		this.titles = titles;
		this.details = details;
		this.subValues = subValues;
		this.values = values;
	}

	/**
	 * Each of the five child views is looked up once per inflated row, and the holder keeps them
	 * so rebinding a recycled row does no further searches.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imgIcon;
		TextView txtTitle, txtDetail, txtSubValue, txtValue;

		public ViewHolder(View view) {
			super(view);
			imgIcon = (ImageView) view.findViewById(R.id.img_icon);
			txtTitle = (TextView) view.findViewById(R.id.txt_title);
			txtDetail = (TextView) view.findViewById(R.id.txt_detail);
			txtSubValue = (TextView) view.findViewById(R.id.txt_sub_value);
			txtValue = (TextView) view.findViewById(R.id.txt_value);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The parent is passed so the row root's layout parameters apply, and attachToRoot is
		// false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The icons entries are drawable resource ids, not bitmaps.
		holder.imgIcon.setImageResource(icons[position]);
		holder.txtTitle.setText(titles[position]);
		holder.txtDetail.setText(details[position]);
		holder.txtSubValue.setText(subValues[position]);
		holder.txtValue.setText(values[position]);
	}

	@Override
	public int getItemCount() {
		return titles.length;
	}
}
