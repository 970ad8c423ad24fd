/*
 * Builds one balance-record row per map in the supplied list, inflating a new row each time. bType
 * picks income or expense. use picks the label within that side. money is shown with a plus or
 * minus sign, and recordTime gets a label prefix.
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
public class TopUpRecordListAdapter extends BaseAdapter {

	/**
	 * The caller's list is shared by reference and is read live by getCount and getView.
	 */
	private ArrayList<HashMap<String,Object>> itemList;
	private Context context;
	
	public TopUpRecordListAdapter(Context c,ArrayList<HashMap<String,Object>> item){
		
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
		View view = LayoutInflater.from(context).inflate(R.layout.topup_record_item_layout, null);
		data.record_type = (TextView) view.findViewById(R.id.record_type);
		data.record_money = (TextView) view.findViewById(R.id.record_money);
		data.record_time = (TextView) view.findViewById(R.id.record_time);
		//判断收支类型
		int bType = Integer.parseInt(itemList.get(position).get("bType").toString());
		int use = Integer.parseInt(itemList.get(position).get("use").toString());
		// Only bType 1 counts as income; every other value is treated as expense. On the income
		// side, use 0 means recharge and any other use means other income.
		if(bType == 1){
			 if(use == 0){
				// The escaped backslash shows as a single backslash in the label.
				data.record_type.setText("收入\\充值(元)");
			}else{
				data.record_type.setText("收入\\其他(元)");
			}
			data.record_money.setText("+ " + itemList.get(position).get("money").toString());
		}else{
			// use 1, 2 and 3 each pick their own expense label, and any other value gets the
			// generic one. For example, bType 2, use 3 and money "12.5" show the farm expense
			// label with "- 12.5".
			if(use == 1){
				data.record_type.setText("支出\\商品支出(元)");
			}else if(use == 2){
				data.record_type.setText("支出\\爽点支出(元)");
				
			}else if(use == 3){
				data.record_type.setText("支出\\农场支出(元)");
			}else{
				data.record_type.setText("支出\\其他(元)");
			}
			data.record_money.setText("- " + itemList.get(position).get("money").toString());
		}
		data.record_time.setText("记录时间：" + itemList.get(position).get("recordTime").toString());
		
		return view;
	}
	
	
	
	/**
	 * Holds the three TextViews of one newly inflated row.
	 */
	private class Datalist{
		public TextView record_type;
		public TextView record_money;
		public TextView record_time;
	}

}
