/*
 * Lists lands by landName, and each row has a button whose label and request depend on type: 1 is
 * "give to a friend" and 2 is "sell". Pressing the button starts a background GET through HttpUtil
 * and posts the raw response to the caller's Handler, which must read the result. Tapping the row
 * opens a detail dialog with the crop, location and description, with the price row hidden.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;

import java.util.ArrayList;
import java.util.HashMap;

public class SendFriendOrSellAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<HashMap<String, Object>> itemList;
	/**
	 * 1 labels the button for giving and 2 for selling. Any other value keeps the layout's default
	 * label, and pressing the button then sends nothing.
	 */
	int type;
	/**
	 * Receives one Message per button press, with what set to MsgWhat.FARMERREGSALEORSEND and the
	 * response text under "jsonMsg".
	 */
	Handler hd;
	private String userId;
	
	public SendFriendOrSellAdapter(Activity context, ArrayList<HashMap<String, Object>> item,int type,Handler hd,String userId) {
		this.context=context;
		this.itemList=item;
		this.type=type;
		this.hd=hd;
		this.userId=userId;
	}
	
	@Override
	public int getCount() {
		return this.itemList.size();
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
		View itemView = LayoutInflater.from(context).inflate(R.layout.send_friend_or_sell_list_item, null);
		data.send_or_sell_list_item=(LinearLayout)itemView.findViewById(R.id.send_or_sell_list_item);
		data.land_name=(TextView)itemView.findViewById(R.id.land_name);
		data.land_bt=(Button)itemView.findViewById(R.id.send_or_sell_bt);

		final HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);
		data.land_name.setText(ob.get("landName").toString());
		
		data.land_bt.setBackgroundResource(R.drawable.btn_style_one_disabled_greed);
		if(this.type==1){
			data.land_bt.setText("送朋友");
		}else if(this.type==2){
			data.land_bt.setText("出售");
		}
		data.land_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter type and the request type are reversed. Adapter type 1 (give) sends
				// request type 2, and adapter type 2 (sell) sends request type 1, matching the
				// request codes noted on SellOrSend.
				if(type==1){
					SellOrSend(userId,2,ob.get("rentId").toString() ,ob.get("msgId").toString());
				}else if(type==2){
					SellOrSend(userId,1,ob.get("rentId").toString() ,ob.get("msgId").toString());
				}
			}
		});
		data.send_or_sell_list_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				final AlertDialog log = dialog.create();
				LinearLayout view = (LinearLayout) context.getLayoutInflater().inflate(
						R.layout.alter_dialog_content, null);
				ImageView close = (ImageView) view.findViewById(R.id.alter_colse);
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						log.dismiss();
					}
				});
				ImageView alter_diglog_muneitem_img = (ImageView) view.findViewById(R.id.alter_diglog_muneitem_img);
				alter_diglog_muneitem_img.setImageResource(R.drawable.land);
				
				TextView title = (TextView) view
						.findViewById(R.id.tv_title_alert_dialog_orange);
				title.setText(ob.get("landName").toString());
				RelativeLayout ll_price = (RelativeLayout) view.findViewById(R.id.ll_price);
				// Land entries carry no price here, so the shared detail layout's price row is
				// removed from view.
				ll_price.setVisibility(View.GONE);
				TextView describe=(TextView) view.findViewById(R.id.describe);
				describe.setText("种子作物："+ob.get("seedName")+"\n土地的位置："+ob.get("landLocation")+"\n描述:"+ob.get("description"));
				log.setView(view);
				log.show();
			}
		});
		return itemView;
	}

	private class Datalist {
		public TextView land_name;
		public LinearLayout send_or_sell_list_item;
		public Button land_bt;
	}
	
	//1出售，2赠送
	private void SellOrSend(final String userId,final int type,final String rentId,final String msgId){
		// The request runs on a new thread, so the network call stays off the UI thread. Each
		// press starts another thread and sends another Message, because nothing blocks repeated
		// taps.
		new Thread() {
			@Override
			public void run() {
				String jsonStr=HttpUtil.httpUtilGet("http://203.0.113.10:17777/farmWeb/regSaleOrSend.do?type="+type+"&userId="+userId+"&rentId="+rentId+"&msgId="+msgId);
				// The response string goes into the Bundle unchecked, so the Handler must cope
				// with whatever HttpUtil.httpUtilGet returned.
				Bundle b=new Bundle();
				b.putString("jsonMsg",jsonStr);
				Message message=new Message();
				message.setData(b);
				message.what=MsgWhat.FARMERREGSALEORSEND;
				hd.sendMessage(message);
			}
		}.start();
	}
}
