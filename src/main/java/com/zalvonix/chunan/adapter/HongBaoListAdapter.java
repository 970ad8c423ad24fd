/*
 * Lists red packets from a list of maps, each row showing a name with its point count and a claim
 * button. Tapping an unclaimed row's button shows a loading dialog and sends the claim request on
 * a background thread. The raw response is posted to the Handler passed in at construction.
 */
package com.zalvonix.chunan.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.SysMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class HongBaoListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> itemList;
	private Handler hd;
	public HongBaoListAdapter(Context context, ArrayList<HashMap<String, Object>> item,Handler hd) {
		this.context = context;
		itemList = item;
		this.hd = hd;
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
		View view = LayoutInflater.from(context).inflate(R.layout.hongbao_item_layout, null);
		data.hongbao_name = (TextView) view.findViewById(R.id.hongbao_name);
		data.rId = (TextView) view.findViewById(R.id.rId);
		data.btn_receive = (TextView) view.findViewById(R.id.btn_receive);

		data.rId.setText(itemList.get(position).get("rId").toString());
		
		// type, state and shakeCount must be numeric strings; anything else makes parseInt throw
		// NumberFormatException.
		int type =  Integer.parseInt(itemList.get(position).get("type").toString());
		int state =  Integer.parseInt(itemList.get(position).get("state").toString());
		int shakeCount =  Integer.parseInt(itemList.get(position).get("shakeCount").toString());
		
		// Type 1 gets the newcomer label and every other type the plain one, both followed by the
		// count: a count of 5 ends in "( 5个爽点 )".
		switch (type) {
		case 1://newPersonShake
			data.hongbao_name.setText("新人爽点红包  ( "+shakeCount+"个爽点 )");
			break;
		default:
			data.hongbao_name.setText("爽点红包  ( "+shakeCount+"个爽点 )");
			break;
		}
		// Only state 1 can be claimed. Any other state shows the claimed label in green and has no
		// click handler.
		if(state==1){//初始状态
			data.btn_receive.setText("领取");
			data.btn_receive.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_cornered_red));
			data.btn_receive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is read from the row's rId text view, which was filled from the map
					// above.
					receiveHongBao(data.rId.getText().toString());
				}
			});
		}else{//已领取
			data.btn_receive.setText("已领取");
			data.btn_receive.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_cornered_green));
			data.btn_receive.setOnClickListener(null);
		}
		return view;
	}

	/**
	 * Runs the request off the main thread, since Android does not allow network I/O there. The
	 * message carries the response under jsonMsg, with what set to RECEIVEHONGBAO.
	 */
	private void receiveHongBao(final String rId){
		final Dialog dialog = new SysMessage(context).showLoading("正在领取红包,请稍后...");
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/receiveHongBao.do?rId=" + rId);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.RECEIVEHONGBAO;
				hd.sendMessage(message);
				// The loading dialog closes only after the message has been sent to the Handler.
				dialog.dismiss();
			}
		}.start();
	}
	private class Datalist {
		public TextView hongbao_name;
		public TextView rId;
		public TextView btn_receive;
	}
}
