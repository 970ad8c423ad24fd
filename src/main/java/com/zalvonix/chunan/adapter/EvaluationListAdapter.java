/*
 * Lists evaluations from a list of maps, each row showing the map's evaluationContext,
 * evaluationTime and evaluationUser values as text.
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

public class EvaluationListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> itemList;

	public EvaluationListAdapter(Context context, ArrayList<HashMap<String, Object>> item) {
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
		// Row ids equal positions, so they shift whenever entries are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Datalist data = new Datalist();
		// Inflates a fresh row every time and ignores convertView, so the views found below always
		// belong to this row alone.
		View view = LayoutInflater.from(context).inflate(R.layout.evaluation_item_layout, null);

		data.evaluationContext = (TextView) view.findViewById(R.id.evaluationContext);
		data.evaluationTime = (TextView) view.findViewById(R.id.evaluationTime);
		data.evaluationUser = (TextView) view.findViewById(R.id.evaluationUser);

		// All three keys must be present in every map: a missing key gives null and toString then
		// throws a NullPointerException.
		data.evaluationContext.setText(itemList.get(position).get("evaluationContext").toString());
		data.evaluationTime.setText(itemList.get(position).get("evaluationTime").toString());
		data.evaluationUser.setText(itemList.get(position).get("evaluationUser").toString());

		return view;
	}

	/**
	 * A plain holder for the three text views, alive only during one getView call.
	 */
	private class Datalist {
		public TextView	evaluationContext;
		public TextView	evaluationTime;
		public TextView	evaluationUser;
	}
}
