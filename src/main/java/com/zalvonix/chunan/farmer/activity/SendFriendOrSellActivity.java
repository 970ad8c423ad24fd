/*
 * Lists the current user's items that can be sent to a friend or sold, with the mode taken from
 * the int extra "type" (1 send, 2 sell, default 0). onCreate sets the titles and starts a
 * background fetch for the stored userID. The reply reaches handler hd, which either builds
 * itemList and a SendFriendOrSellAdapter or shows the empty panel. hd is also passed to the
 * adapter: a FARMERREGSALEORSEND message that reports success reloads the whole list, and a
 * failure shows the server's msg.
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
import com.zalvonix.chunan.farmer.adapter.SendFriendOrSellAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SendFriendOrSellActivity extends Activity{
	private ListView list;
	private TextView list_title,title,go_other,txt_empty_message;
	private ImageView list_title_line,tel,back;
	private LinearLayout refresh_empty;
	
	private MyApplication myApp;
    /**
     * Replaced with a new list on every reply, so a reload never duplicates rows.
     */
    private ArrayList<HashMap<String , Object>>itemList;
	
	private SendFriendOrSellAdapter adapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_send_friend_or_sell);
		myApp=MyApplication.getInstance();
		list = (ListView) findViewById(R.id.list);
		title = (TextView)findViewById(R.id.title);
		tel = (ImageView)findViewById(R.id.tel);
		back = (ImageView)findViewById(R.id.back);
		list_title = (TextView)findViewById(R.id.list_title);
		list_title_line = (ImageView)findViewById(R.id.list_title_line);
		refresh_empty = (LinearLayout)findViewById(R.id.refresh_empty);
		txt_empty_message = (TextView)findViewById(R.id.txt_empty_message);
		go_other= (TextView)findViewById(R.id.go_other);
		// 0没有选择 1 送朋友  2出售
		if(this.getIntent().getIntExtra("type", 0)==1){
			title.setText("送朋友");
			list_title.setText("可送朋友的菜品");
		}else if(this.getIntent().getIntExtra("type", 0)==2){
			title.setText("出　售");
			list_title.setText("可出售的菜品");
		}
		
		
		// The only automatic load; later reloads come only through a successful
		// FARMERREGSALEORSEND message.
		selectRantListFroSellOrSend(myApp.getPrePoint("userID"));
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The listener does nothing; the view is only shown or hidden by the methods below.
		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	
	
	/**
	 * 查询厨男列表
	 * 网络请求 
	 */
	private void selectRantListFroSellOrSend(final String userId){
		
		// Network work stays off the main thread, and the raw reply travels to hd in a Bundle
		// under "jsonMsg".
		new Thread() {
			public void run() {
								
				String jsonStr = HttpUtil.httpUtilGet(
						"http://203.0.113.10:17777/sioChuNanWeb/checkSaleMessage.do?userId="+userId);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);

				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.FARMERSELECTSELLORSENDFRIENDRANTINFO;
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
			case MsgWhat.FARMERSELECTSELLORSENDFRIENDRANTINFO: // 厨男列表
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					itemList = new ArrayList<HashMap<String,Object>>();
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						
						JSONArray jsonLand = jsonObject.getJSONArray("saleList");
						
						// Every listed key is read with get, so one element missing any of them
						// throws and jumps to the catch, which leaves the previous list on screen.
						for(int i=0; i<jsonLand.length(); i++){
							JSONObject messages = jsonLand.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							items.put("msgId", messages.get("msgId").toString());
							items.put("landId", messages.get("landId").toString());
							items.put("landName", messages.get("landName").toString());
							items.put("landLocation", messages.get("landLocation").toString());
							items.put("landLatitude", messages.get("landLatitude").toString());
							items.put("landLongitude", messages.get("landLongitude").toString());
							items.put("city", messages.get("city").toString());
							items.put("county", messages.get("county").toString());
							items.put("rentId", messages.get("rentId").toString());
							items.put("description", messages.get("description").toString());
							items.put("seedName", messages.get("seedName").toString());
							itemList.add(items);
						}
						// An empty saleList switches to the empty panel rather than an empty list.
						if(itemList.size()!=0){
							hasDataVISIBLE();
							// A fresh adapter is built on each load and given the mode type, this
							// handler and the userID.
							adapter = new SendFriendOrSellAdapter(SendFriendOrSellActivity.this, itemList,getIntent().getIntExtra("type", 0),hd,myApp.getPrePoint("userID"));
							list.setAdapter(adapter);
						}else{
							noDataGONE();
						}
						
					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			// A reply to a send or sell request: on success the list is fetched again, and on
			// failure the reply's msg text is shown.
			case MsgWhat.FARMERREGSALEORSEND:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						selectRantListFroSellOrSend(myApp.getPrePoint("userID"));
					} else {
						myApp.showLongToast(jsonObject.get("msg").toString());
					}
				} catch (Exception e) {
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * go_other is left unchanged here, so once noDataGONE hides it, a later non-empty load keeps
	 * it hidden.
	 */
	private void hasDataVISIBLE(){
		list_title_line.setVisibility(View.VISIBLE);
		list_title.setVisibility(View.VISIBLE);
		tel.setVisibility(View.VISIBLE);
		list.setVisibility(View.VISIBLE);
		refresh_empty.setVisibility(View.GONE);
	}
	/**
	 * The empty message depends on type; type 0 keeps the layout's text.
	 */
	private void noDataGONE(){
		list_title_line.setVisibility(View.GONE);
		list_title.setVisibility(View.GONE);
		tel.setVisibility(View.GONE);
		list.setVisibility(View.GONE);
		refresh_empty.setVisibility(View.VISIBLE);
		go_other.setVisibility(View.GONE);
		
		if(this.getIntent().getIntExtra("type", 0)==1){
			txt_empty_message.setText("暂无可送朋友的菜品~");
		}else if(this.getIntent().getIntExtra("type", 0)==2){
			txt_empty_message.setText("暂无可出售的菜品~");
		}
	}
}
