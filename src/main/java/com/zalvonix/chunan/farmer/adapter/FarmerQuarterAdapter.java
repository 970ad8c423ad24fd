/*
 * Binds quarter entries to spinner rows. getView reuses convertView when one is passed and
 * otherwise inflates quarter_spinner_item. It then writes the quarter and quarterTitle values of
 * the map at that position into two TextViews.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvonix.chunan.R;

import java.util.HashMap;
import java.util.List;

public class FarmerQuarterAdapter extends BaseAdapter {

	private Activity context;
	private List<HashMap<String, Object>> quarterList;

	public FarmerQuarterAdapter(Activity context,
			List<HashMap<String, Object>> quarterList) {

		this.context = context;
		this.quarterList = quarterList;
	}

	/**
	 * Holds the two row TextViews; a new holder is made on every call and is not attached to the
	 * view, so both lookups run each time.
	 */
	class ViewHolder {
		TextView quarter;
		TextView quarterName;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		View view = convertView;
		if (view == null) {
			view = context.getLayoutInflater().inflate(
					R.layout.quarter_spinner_item, null);
		}
		HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);
		holder.quarter = (TextView) view.findViewById(R.id.quarter);
		holder.quarterName = (TextView) view.findViewById(R.id.quarterName);
		// The quarter and quarterTitle entries must both exist and be non-null, because toString
		// is called on them.
		holder.quarter.setText(ob.get("quarter").toString());

		holder.quarterName.setText(ob.get("quarterTitle").toString());

		return view;
	}

	@Override
	public int getCount() {

		return quarterList.size();
	}

	@Override
	public Object getItem(int position) {

		return quarterList.get(position);
	}

	/**
	 * Ids are just positions, so an id follows the slot rather than the entry if the list is
	 * reordered.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

}
