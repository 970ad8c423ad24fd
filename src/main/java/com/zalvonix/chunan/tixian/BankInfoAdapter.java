/*
 * Turns a JSON array of bank records into rows that show only each record's bankName, using the
 * spinner_item layout. The names are copied into a string list once in the constructor, so later
 * changes to the array are not shown.
 */
package com.zalvonix.chunan.tixian;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvonix.chunan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BankInfoAdapter extends BaseAdapter {

	private Activity activity;
	private List<String> bankInfo = new ArrayList<String>();

	public BankInfoAdapter(Activity activity, JSONArray bank) {
		this.activity = activity;
		// If an element is not an object or lacks bankName, the exception is printed and the list
		// keeps the names read before it. For example, a failure at index 2 leaves two rows.
		try {
			for (int i = 0; i < bank.length(); i++) {
				bankInfo.add(bank.getJSONObject(i).get("bankName").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return bankInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return bankInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = convertView;
		// A recycled row is reused as it is, and only its name text is reset below.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.spinner_item,
					null);
		}
		holder.bank_name = (TextView) view.findViewById(R.id.bank_name);
		holder.bank_name.setText(bankInfo.get(position));
		return view;
	}

	class ViewHolder {
		TextView bank_name;
	}
}
