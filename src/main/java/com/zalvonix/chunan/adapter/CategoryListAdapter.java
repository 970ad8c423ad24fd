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
 * 筛选弹窗的类目列表适配器："name"为显示文字，"count"为隐藏的取值
 */
public class CategoryListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> itemList;

	public CategoryListAdapter(Context context, ArrayList<HashMap<String, Object>> itemList) {
		this.context = context;
		this.itemList = itemList;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.category_item, null);
		}
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView count = (TextView) view.findViewById(R.id.count);
		name.setText(String.valueOf(itemList.get(position).get("name")));
		count.setText(String.valueOf(itemList.get(position).get("count")));
		return view;
	}
}
