package com.zalvonix.chunan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.entity.TypeItem;

import java.util.ArrayList;

/**
 * 商品类别列表适配器（显示类别名称）
 */
public class ProTypeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TypeItem> itemList;

	public ProTypeAdapter(Context context, ArrayList<TypeItem> itemList) {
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
			view = LayoutInflater.from(context).inflate(R.layout.type_text_layout, null);
		}
		TextView typeName = (TextView) view.findViewById(R.id.type_text_view);
		typeName.setText(itemList.get(position).getTypeName());
		return view;
	}
}
