/*
 * Binds notice records, each a string-keyed map, to list rows that show a title, a time and
 * collapsible content, plus an unread bubble and, for unanswered type-4 notices, a renew button.
 * Tapping a title or answering the renew dialog sends the read or renew choice to the server on a
 * background thread, and the reply is posted to the supplied Handler as
 * MsgWhat.FARMERNOTICEHANDLE. Row state lives only in the shared map list: setVisibleContent
 * rewrites msgState and isVisibleContent and calls notifyDataSetChanged, so getView redraws every
 * row from those keys.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公告列表适配器
 */
public class NoticeAdapter extends BaseAdapter {

	/**
	 * The maps are changed in place, so the caller's list sees every update. Each map needs
	 * msgContent, msgTitle, addTime, msgState, msgType, isVisibleContent, userId and msgId, or the
	 * toString calls throw.
	 */
	private ArrayList<HashMap<String, Object>> itemList;
	private Activity context;
	/**
	 * Receives one message for each server call made by SetNoticeRead.
	 */
	Handler hd;
	
	public NoticeAdapter(Activity context,
			ArrayList<HashMap<String, Object>> item, Handler hd) {
		this.context = context;
		this.itemList = item;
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
		// A new row is inflated on every call and convertView is ignored, so no widget state
		// carries over between positions.
		final Datalist data = new Datalist();
		View view = LayoutInflater.from(context).inflate(
				R.layout.notice_content_item, null);
		data.notice_content_tv = ((TextView) view
				.findViewById(R.id.notice_content_tv));
		//发送的消息符合条件的话就会显示
		data.relet = ((Button) view.findViewById(R.id.relet));
		data.ic_bubble = ((ImageView) view
				.findViewById(R.id.ic_bubble));
		data.ll_notice_content = ((LinearLayout) view
				.findViewById(R.id.ll_notice_content));
		data.ll_notice_title = ((LinearLayout) view
				.findViewById(R.id.ll_notice_title));
		data.title = ((TextView) view
				.findViewById(R.id.title));
		data.time = ((TextView) view
				.findViewById(R.id.time));
		// 获得messagelist中的记录
		final HashMap<String , Object> ob = (HashMap<String, Object>) getItem(position);
		// 显示信息内容
		data.notice_content_tv.setText(ob.get("msgContent").toString()); 
		data.title.setText(ob.get("msgTitle").toString()); 
		data.time.setText(ob.get("addTime").toString()); 
		
		//消息状态 1未读 2已读
		int msgState = Integer.parseInt(ob.get("msgState").toString()); 
		// Copied into a final local so the title listener reads the state as it was when this row
		// was bound. A msgState other than 1 or 2 leaves the bubble at its layout default, and
		// non-numeric text makes parseInt throw.
		final int msgState2 = msgState;
		
		//消息类型 4为带续租按钮的消息
		final int msgtype = Integer.parseInt(ob.get("msgType").toString()); 
		//消息图标下的气泡显示　 消息状态为未读则显示
		if(msgState == 1){
			data.ic_bubble.setVisibility(View.VISIBLE);
		}else if(msgState == 2){
			data.ic_bubble.setVisibility(View.GONE);
		}
		//弹窗的按钮 未答复的续租消息才显示
		if(msgtype == 4 && msgState == 1){
			data.relet.setVisibility(View.VISIBLE);
		}else{
			data.relet.setVisibility(View.GONE);
		}
		//显示消息内容
		boolean isvisible=Boolean.parseBoolean(ob.get("isVisibleContent").toString());
		// Boolean.parseBoolean treats any text other than "true" (ignoring case) as false, so such
		// rows stay collapsed.
		if(isvisible){
			data.ll_notice_content.setVisibility(View.VISIBLE);
		}else{
			data.ll_notice_content.setVisibility(View.GONE);
		}
		//弹窗提示
		data.relet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setMessage("是否继续租地?")
				.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						// 继续租地
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The code 1 reports a renewal and 2, on the negative button, a
							// refusal. Passing true marks this type-4 map read, so the redraw
							// hides its bubble and button.
							SetNoticeRead(ob.get("userId").toString(),ob.get("msgId").toString() , 1);
							data.ic_bubble.setVisibility(View.GONE);
							setVisibleContent(position, msgtype , true);
							data.relet.setVisibility(View.GONE);
						}
				})
				.setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						// 不再续租
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							SetNoticeRead(ob.get("userId").toString(),ob.get("msgId").toString() , 2);
							data.ic_bubble.setVisibility(View.GONE);
							setVisibleContent(position, msgtype , true);
							data.relet.setVisibility(View.GONE);
						}
				}).create().show();
			}
		});
		//在消息标题上　添加点击事件
		data.ll_notice_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A type-4 notice stays unread when its title is tapped, because setVisibleContent
				// with false leaves its msgState alone; only answering the dialog marks it read.
				if(msgState2 == 1){
					if(msgtype != 4){
						//访问后台,修改消息
						SetNoticeRead(ob.get("userId").toString(),ob.get("msgId").toString() , 0);
						// Marks the map read at once, so the redraw hides the bubble before the
						// server replies.
						ob.put("msgState", "2");
						data.ic_bubble.setVisibility(View.GONE);
					} 
					//把所有的设为不显示,只显示自己
					setVisibleContent(position, msgtype , false);
				}else{
					//把所有的设为不显示,只显示自己
					setVisibleContent(position, msgtype , false);
				}
				
			}
			
		});
		return view;
	}
	//控制显示消息的状态,只显示自己
	private void setVisibleContent(int pos, int msgtype , boolean type){
		// Leaves only pos expanded. For example, with three rows and pos 1, row 1 gets
		// isVisibleContent "true" and rows 0 and 2 get "false". Row pos is set to "2" (read) when
		// it is not type 4, or when type is true.
		for(int i = 0 ; i < itemList.size() ; i++){
			if(pos == i){
				//普通消息直接标为已读
				if(msgtype != 4){  
					itemList.get(i).put("msgState", "2");
					//弹窗确定
				}else if(type){   
					itemList.get(i).put("msgState", "2");
				}
				//显示
				itemList.get(i).put("isVisibleContent", "true");
			}else{
				itemList.get(i).put("isVisibleContent", "false");
			}
			//刷新界面
			notifyDataSetChanged();
		}
	}
	
	//动态显示数据
	private class Datalist {
		public TextView  notice_content_tv;
		public Button  relet;
		public ImageView ic_bubble;
		public LinearLayout ll_notice_content;
		public LinearLayout ll_notice_title;
		public TextView  title; //标题
		public TextView  time; //时间
		
	}
	
	/**修改消息状态
	 */
	private void SetNoticeRead(final String userId, final String msgId , final int msg){ //msg参数:0为已读,1为续租,2为不续租
	   //通知服务器修改消息状态
	   Thread t = new Thread(){
		@Override
		public void run() {
			String jsonStr = "";
			//URL路径
			String urlPath ="http://203.0.113.10:17777/sioChuNanWeb/readMessage.do?userId="+userId+"&msgId="+msgId+"&msg="+msg;
			// Blocks the worker thread for the GET. The result, whatever it holds, is forwarded
			// under the key jsonMsg for the handler to parse.
			jsonStr = HttpUtil.httpUtilGet(urlPath);
			Bundle b = new Bundle();
			//传递数据:
			b.putString("jsonMsg", jsonStr);
			Message message = new Message();
			message.setData(b);
			message.what = MsgWhat.FARMERNOTICEHANDLE;
			// The adapter does nothing with the reply itself; handling it happens on the Handler's
			// thread.
			hd.sendMessage(message);
		}
		 
	   };
	   // The thread is not tracked, so repeated clicks start independent requests whose messages
	   // can arrive in any order.
	   t.start();
	}
 	 
	 
	 
}
