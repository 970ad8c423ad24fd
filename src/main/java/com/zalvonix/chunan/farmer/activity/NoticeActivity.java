/*
 * Shows the user's messages in a list. onCreate starts one fetch for the stored userID, and
 * MessageNoticeList runs it on a worker thread and posts the raw JSON to hd on the main thread. hd
 * turns each message into a string map for NoticeAdapter, or shows the empty panel with its action
 * button hidden. Because the fetch happens only in onCreate, returning to the screen does not
 * refresh it.
 */
package com.zalvonix.chunan.farmer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.farmer.adapter.NoticeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class NoticeActivity extends Activity {

	ImageView back;
	ListView notice_list;

	private LinearLayout refresh_empty;
	private TextView txt_empty_message;
	private TextView go_other;
	private MyApplication myApp;

	/** 系统消息 */
	ArrayList<HashMap<String, Object>> noticeItemList;
	/**
	 * Given hd, so any message it sends is handled by the same switch as the list reply.
	 */
	NoticeAdapter adapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice);

		back = (ImageView) findViewById(R.id.back);
		notice_list = (ListView) findViewById(R.id.notice_list);
		refresh_empty = (LinearLayout) findViewById(R.id.refresh_empty);
		txt_empty_message = (TextView) findViewById(R.id.txt_empty_message);
		go_other = (TextView) findViewById(R.id.go_other);

		myApp = MyApplication.getInstance();

		//返回上一页
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MessageNoticeList(myApp.getPrePoint("userID"));
	}

	private void MessageNoticeList(String userId) {
		new Thread() {
			public void run() {
				// No loading dialog is shown, so the screen keeps its layout defaults until the
				// reply arrives.
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/sioChuNanWeb/checkMessage.do?userId=" + userId);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.FARMERNOTICELIST;
				// Views may only be changed on the main thread, so the reply is handed to hd
				// rather than applied here.
				hd.sendMessage(message);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.FARMERNOTICELIST:// 系统消息
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// Created before success is checked, so a failed reply still replaces the
					// previous list object.
					noticeItemList = new ArrayList<HashMap<String, Object>>();
					// success may arrive as a boolean or a string; anything other than "true" (any
					// case) goes to the error toast.
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						JSONArray messageslist = jsonObject.getJSONArray("message");
						for (int i = 0; i < messageslist.length(); i++) {
							JSONObject messages = messageslist.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							
							// Every get throws when its key is missing, so one incomplete message
							// aborts the whole list and ends in the catch with the generic error.
							items.put("msgContent",messages.get("msgContent").toString());//消息内容
							items.put("msgId",messages.get("msgId").toString());//消息ID
							items.put("msgTitle",messages.get("msgTitle").toString());//消息标题
							items.put("userId",messages.get("userId").toString());//用户ID
							items.put("msgState",messages.get("msgState").toString());//消息状态
							items.put("addTime",messages.get("addTime").toString());//创建时间
							items.put("checkTime",messages.get("checkTime").toString());//查看时间
							items.put("rentId",messages.get("rentId").toString());
							items.put("isSystemMsg",messages.get("isSystemMsg").toString());//是否为系统公告
							items.put("msgType",messages.get("msgType").toString());//消息所属类型
							// The only value not copied from the reply; every message starts with
							// the string "false" under this key.
							items.put("isVisibleContent","false");
							
							noticeItemList.add(items);
						}
						if (noticeItemList.size() != 0) {
							refresh_empty.setVisibility(View.GONE);
							notice_list.setVisibility(View.VISIBLE);
							adapter = new NoticeAdapter(NoticeActivity.this, noticeItemList, hd);
							notice_list.setAdapter(adapter);
						} else {
							notice_list.setVisibility(View.GONE);
							refresh_empty.setVisibility(View.VISIBLE);
							txt_empty_message.setText("暂无系统消息~");
							// Hidden, so the empty panel shows only the message and offers no
							// action.
							go_other.setVisibility(View.GONE);
						}
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			// Handles replies in the same success format as the list. Success changes nothing on
			// screen, and only failure or a parse error shows a toast.
			case MsgWhat.FARMERNOTICEHANDLE:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
			default:
				break;
			}
		}
	};
}
