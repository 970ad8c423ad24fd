/*
 * Lists bus lines from a list of maps, one row per map, showing its busLineTime and busLine values
 * as text.
 */
package com.zalvonix.chunan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvonix.chunan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BusLineAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> itemList;

	public BusLineAdapter(Context context, ArrayList<HashMap<String, Object>> item) {
		this.context = context;
		itemList = item;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Datalist data = new Datalist();
		// A new row is inflated on every call and convertView is ignored, so no state carries over
		// from a scrolled-off row.
		View view = LayoutInflater.from(context).inflate(R.layout.busline_item_layout, null);
		data.busLineTime = (TextView) view.findViewById(R.id.busLineTime);
		data.busLine = (TextView) view.findViewById(R.id.busLine);

		// Each map must contain both keys, because a missing key gives null and toString then
		// throws.
		data.busLineTime.setText(itemList.get(position).get("busLineTime").toString());
		data.busLine.setText(itemList.get(position).get("busLine").toString());
		return view;
	}

	/**
	 * A local holder for the two text views, used only within one getView call and not stored on
	 * the row.
	 */
	private class Datalist {
		public TextView	busLineTime;
		public TextView	busLine;
	}
}
