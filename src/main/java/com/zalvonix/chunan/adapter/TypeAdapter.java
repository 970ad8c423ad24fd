package com.zalvonix.chunan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvonix.chunan.R;

import java.util.ArrayList;

/**
 * 首页分类图标网格适配器（图标为drawable资源ID）
 */
public class TypeAdapter extends BaseAdapter {

	private ArrayList<Integer> types;
	private Context context;

	public TypeAdapter(ArrayList<Integer> types, Context context) {
		this.types = types;
		this.context = context;
	}

	public int getCount() {
		return types.size();
	}

	public Object getItem(int position) {
		return types.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.type_gridview_item, null);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.iv_type_icon);
		icon.setImageResource(types.get(position));
		return view;
	}
}
