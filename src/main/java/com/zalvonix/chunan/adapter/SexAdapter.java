/*
 * Builds one row per map from the supplied list using the shop type layout. getView inflates a new
 * row each time and shows the values under "typeID" and "typeName".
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
 * 性别列表适配器
 */
public class SexAdapter extends BaseAdapter {

	/**
	 * The caller's list is shared by reference; getCount reflects its size at each call.
	 */
	private ArrayList<HashMap<String,Object>> itemList;
	private Context context;
	
	public SexAdapter(Context c,ArrayList<HashMap<String,Object>> item){
		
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
		View view = LayoutInflater.from(context).inflate(R.layout.shop_type_layout, null);
		data.typeID = (TextView) view.findViewById(R.id.typeID);
		data.typeName = (TextView) view.findViewById(R.id.typeName);
		// Both keys must be present and non-null, since toString is called on each directly.
		data.typeID.setText(itemList.get(position).get("typeID").toString());
		data.typeName.setText(itemList.get(position).get("typeName").toString());
		
		return view;
	}
	
	/**
	 * Holds the two TextViews of one freshly inflated row.
	 */
	private class Datalist{
		public TextView typeID;
		public TextView typeName;
	}

}
