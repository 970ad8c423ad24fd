/*
 * Renders each chosen item as one text row, picking a label template by the integer in
 * "resultType": 1 seed, 2 fertilizer, 3 land and 4 new farmers. Land rows branch again on "state"
 * and read the num, yearNum and orderTiem keys that RentOrOrderLandAdapter writes on confirm. A
 * resultType outside 1 to 4, or a land state other than "1" or "2", leaves the layout's default
 * text.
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

public class RentResultAdapter extends BaseAdapter{
	private List<HashMap<String, Object>> itemList;
	private Activity context;

	public RentResultAdapter(Activity context,List<HashMap<String, Object>> item){
		this.context=context;
		this.itemList=item;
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
		View view = null;
		LayoutInflater in;
		in = LayoutInflater.from(context);
		view = in.inflate(R.layout.chose_seed_result_layout, null);

		data.chose_seed_result = (TextView) view.findViewById(R.id.chose_seed_result);
		
		// Every key used by the chosen template must be present, since each is read with toString
		// and a missing one throws NullPointerException.
		final HashMap<String, Object> ob=(HashMap<String, Object>) this.getItem(position);
		
		// resultType is parsed again for each branch, and a non-numeric value throws
		// NumberFormatException.
		if(Integer.valueOf(ob.get("resultType").toString())==1){//种子
			data.chose_seed_result.setText("种子名称："+ob.get("seedName").toString()+"\n数量为："+ob.get("seedNum").toString()+"单位/"+ob.get("unit").toString()+"\n单价为："+ob.get("price").toString());
		}else if(Integer.valueOf(ob.get("resultType").toString())==2){//肥料
			data.chose_seed_result.setText("肥料名称："+ob.get("fertName").toString()+"\n数量为："+ob.get("ferNum").toString()+"单位/"+ob.get("unit").toString()+"\n单价为："+ob.get("price").toString());
		}else if(Integer.valueOf(ob.get("resultType").toString())==3){//土地
			if(ob.get("state").toString().equals("1")){
				// The rent template adds a year unit after yearNum, while the reservation template
				// below shows the start date and leaves the year count without a unit.
				data.chose_seed_result.setText("土地名称："+ob.get("landName").toString()+"\n数量为："+ob.get("num").toString()+"分,年限为："+ob.get("yearNum").toString()+"年\n 租地单价："+ob.get("price").toString()+"元");
			}else if(ob.get("state").toString().equals("2")){
				data.chose_seed_result.setText("土地名称："+ob.get("landName").toString()+"\n预约的开始时间："+ob.get("orderTiem").toString()+"\n数量为："+ob.get("num").toString()+"分,年限为："+ob.get("yearNum").toString()+"\n 租地单价："+ob.get("price").toString()+"元");
			}
		}else if(Integer.valueOf(ob.get("resultType").toString())==4){//新农人
			// Type 4 shows head count, unit price and number of quarters from popleNum,
			// farmerPrice and quarter.
			data.chose_seed_result.setText("新农人数量："+ob.get("popleNum").toString()+" 单位/人\n新农人单价："+ob.get("farmerPrice").toString()+"\n季度："+ob.get("quarter").toString()+"个季度");
		}
		return view;
	}
	private class Datalist{
		public TextView chose_seed_result;
	}
}
