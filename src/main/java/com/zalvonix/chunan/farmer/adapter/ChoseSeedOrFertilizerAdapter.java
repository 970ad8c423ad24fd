/*
 * Shows seed or fertilizer choices as text rows. Each getView call inflates a new row and reads
 * the map at that position. It fills one TextView with name, quantity, unit and price, and the map
 * keys it reads are chosen by the type given at construction.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvonix.chunan.R;

import java.util.HashMap;
import java.util.List;

public class ChoseSeedOrFertilizerAdapter extends BaseAdapter {

	private Activity context;
	private List<HashMap<String, Object>> itemList;

	/**
	 * A value of 1 reads seedName and seedNum, and any other value reads fertName and ferNum; both
	 * cases also read unit and price.
	 */
	private int type; // 1：为种子，其他为化肥

	public ChoseSeedOrFertilizerAdapter(Activity context,
			List<HashMap<String, Object>> item, int type) {
		this.context = context;
		this.itemList = item;
		this.type = type;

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
	public View getView(int position, View convertView, ViewGroup parent) {
		Datalist data = new Datalist();

		View view = LayoutInflater.from(context).inflate(
				R.layout.chose_seed_result_layout, null);

		data.chose_seed_result = (TextView) view
				.findViewById(R.id.chose_seed_result);

		// Every key read below must be present and non-null in the map, since toString is called
		// on each value.
		HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);

		if (type == 1) {
			data.chose_seed_result.setText("种子名称："
					+ ob.get("seedName").toString() + "\n" + "数量为："
					+ ob.get("seedNum").toString() + "单位/"
					+ ob.get("unit").toString() + "\n" + "单价为："
					+ ob.get("price").toString());

		} else {
			data.chose_seed_result.setText("肥料名称："
					+ ob.get("fertName").toString() + "\n" + "数量为："
					+ ob.get("ferNum").toString() + "单位/"
					+ ob.get("unit").toString() + "\n" + "单价为："
					+ ob.get("price").toString());
		}

		return view;
	}

	private class Datalist {
		public TextView chose_seed_result;
	}

}
