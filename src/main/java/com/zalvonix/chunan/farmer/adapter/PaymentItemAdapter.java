/*
 * Shows payment methods as a single-choice list. Each row's checkbox mirrors its map's "states"
 * value, and tapping a row sets that entry to "true" and all others to "false", then redraws. The
 * external credit checkbox follows whether the entry named banlancePay is the one chosen.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付类型初始化列表适配器
 */
public class PaymentItemAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, Object>> itemList;
	/**
	 * Owned by the hosting screen; this adapter only checks or unchecks it in response to row
	 * clicks.
	 */
	private CheckBox ckb_use_credit;
	private Activity context;

	public PaymentItemAdapter(Activity context,
			ArrayList<HashMap<String, Object>> item , CheckBox ckb_use_credit) {
		this.context = context;
		this.itemList = item;
		this.ckb_use_credit = ckb_use_credit;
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
		final Datalist data = new Datalist();
		View view = LayoutInflater.from(context).inflate(
				R.layout.pay_adapter_pay_type_item, null);
		//支付类型item布局框
		data.layout_pay_type = ((LinearLayout) view
				.findViewById(R.id.layout_pay_type));
		//是否被选中的作用
		data.ckb_pay_type = ((CheckBox) view
				.findViewById(R.id.ckb_pay_type));
		//支付类型的唯一标示
		data.payid = ((TextView) view
				.findViewById(R.id.payid));
		//支付类型名称
		data.payname = ((TextView) view
				.findViewById(R.id.payname));
		// 先把值取出来
		final HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);
		data.payid.setText(ob.get("id").toString());
		data.payname.setText(ob.get("payName").toString());
		// Any text other than "true" (ignoring case) leaves the box unchecked, and a missing
		// states key throws.
		data.ckb_pay_type.setChecked(Boolean.parseBoolean(ob.get("states").toString()));
		//实现 单选功能
		data.layout_pay_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every map needs a name key. For example, with the balance entry at 0 and
				// position 2 tapped, entries 0 and 1 become "false" and entry 2 becomes "true".
				// The credit box is unchecked because the balance entry was not the one chosen.
				for(int i = 0 ; i < itemList.size() ; i++){
					if(position == i){
						itemList.get(i).put("states", "true");
						//选择了余额支付时同步勾选使用余额
						if(itemList.get(i).get("name").toString().equals("banlancePay")){
							ckb_use_credit.setChecked(true);
						}
					}else{
						itemList.get(i).put("states", "false");
						if(itemList.get(i).get("name").toString().equals("banlancePay")){
							ckb_use_credit.setChecked(false);
						}
					}
				}
				//刷新列表
				notifyDataSetChanged();
			}
		});
		
		return view;
	}

	// 动态显示数据
	class Datalist {
		public TextView  payname; //名称
		public TextView  payid; //唯一标示
		public LinearLayout layout_pay_type;
		public CheckBox ckb_pay_type;
	}


}
