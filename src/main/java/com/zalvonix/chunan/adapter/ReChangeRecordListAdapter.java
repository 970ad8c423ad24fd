/*
 * Builds one text-only row per map in the supplied list, inflating a new row each time. Each row
 * copies the values under the keys "time", "shake" and "duibi" into three TextViews.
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

/**
 * 充值记录适配器
 */
public class ReChangeRecordListAdapter extends BaseAdapter {

	/**
	 * The caller's list is shared by reference, so row count and contents follow its current
	 * state.
	 */
	private ArrayList<HashMap<String,Object>> itemList;
	private Context context;
	
	public ReChangeRecordListAdapter(Context c,ArrayList<HashMap<String,Object>> item){
		
		this.context = c;
		this.itemList = item;
		
	}
	
	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		Datalist data = new Datalist();	
		View view = LayoutInflater.from(context).inflate(R.layout.rechange_record_item_layout, null);
		data.time = (TextView) view.findViewById(R.id.time);
		data.shake = (TextView) view.findViewById(R.id.shake);
		data.duibi = (TextView) view.findViewById(R.id.duibi);
		// All three keys must be present and non-null, because toString is called on each without
		// a check.
		data.time.setText(itemList.get(position).get("time").toString());
		data.shake.setText(itemList.get(position).get("shake").toString());
		data.duibi.setText(itemList.get(position).get("duibi").toString());
		
		return view;
	}
	
	
	
	/**
	 * Holds the three TextViews of one newly inflated row.
	 */
	private class Datalist{
		public TextView time;
		public TextView shake;
		public TextView duibi;
	}

}
