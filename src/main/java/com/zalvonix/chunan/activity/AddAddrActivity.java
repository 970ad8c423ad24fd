/*
 * Lets the user enter or edit a delivery contact: name, phone and address. init picks the mode
 * from the launching intent, where an "id" extra means edit and pre-fills the fields. The save
 * button checks that all three fields are non-blank before addOrModifyAddr builds a JSON body.
 * That body is posted on a background thread, and the reply comes back to the main thread through
 * the hd Handler as a message tagged MsgWhat.ADDORMODIFYADDR. The Handler shows a result toast and
 * pops the activity whether or not the save succeeded.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.ManageActivity;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或者修改收货人信息。
 */
public class AddAddrActivity extends Activity {

	public static final String TAG = "AddrAddActivity";
	private EditText edit_user,edit_phone,edit_address;
	private Button btn_save;
	private Dialog dialog;
	private Intent localIntent;
	private ImageView back;
	private TextView title;
	/**
	 * Null means add mode; init sets it from the "id" extra, and it also picks which endpoint the
	 * background thread posts to.
	 */
	private String id = null;
	private MyApplication myApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp = MyApplication.getInstance();
		ManageActivity.push(this);
		setContentView(R.layout.add_addr);
		init();
	}
	/**
	 * 按键监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				ManageActivity.pop(AddAddrActivity.this.getClass());
				break;
				/**
				 * 提交按键，对数据进行筛选
				 */
			case R.id.btn_save:
				// Each check trims first, so a field holding only spaces counts as empty. Checks
				// stop at the first failing field, e.g. a blank name and a blank phone show only
				// the name toast.
				if(null == edit_user.getText() || "".equalsIgnoreCase(edit_user.getText().toString().trim())){
					Toast.makeText(AddAddrActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				}else if(null == edit_phone.getText() || "".equalsIgnoreCase(edit_phone.getText().toString().trim())){
					Toast.makeText(AddAddrActivity.this, "电话不能为空", Toast.LENGTH_SHORT).show();
				}else if(null == edit_address.getText() || "".equalsIgnoreCase(edit_address.getText().toString().trim())){
					Toast.makeText(AddAddrActivity.this, "地址不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The user id is the value MyApplication stored under "userID"; the three
					// fields are sent trimmed.
					addOrModifyAddr(
							myApp.getPrePoint("userID"),
							edit_user.getText().toString().trim(),
							edit_phone.getText().toString().trim(),
							edit_address.getText().toString().trim());
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 初始化数据
	 */
	public void init(){
		localIntent = getIntent();
		back = (ImageView)findViewById(R.id.back);
		btn_save = (Button)findViewById(R.id.btn_save);
		title = (TextView)findViewById(R.id.title);
		edit_user = (EditText)findViewById(R.id.edit_user);
		edit_phone = (EditText)findViewById(R.id.edit_phone);
		edit_address = (EditText)findViewById(R.id.edit_address);
		back.setOnClickListener(onClickListener);
		btn_save.setOnClickListener(onClickListener);
		if(localIntent!=null && localIntent.hasExtra("id")){
			title.setText("修改收货人信息");
			id = localIntent.getStringExtra("id");
			// In edit mode a value of "0" or "" counts as absent and leaves the field empty. The
			// launching intent is expected to carry tel, name and address together with id.
			if(localIntent.getStringExtra("tel").equals("0") || localIntent.getStringExtra("tel").equals("")) 
				edit_phone.setText("");
			else edit_phone.setText(localIntent.getStringExtra("tel"));
			if (localIntent.getStringExtra("name").equals("0")||localIntent.getStringExtra("name").equals("")) 
				edit_user.setText("");
			else edit_user.setText(localIntent.getStringExtra("name"));
			if (localIntent.getStringExtra("address").equals("0")||localIntent.getStringExtra("address").equals("")) 
				edit_address.setText("");
			else edit_address.setText(localIntent.getStringExtra("address"));
		}else{
			title.setText("添加收货人信息");
			edit_phone.setText("");
			edit_user.setText("");
			edit_address.setText("");
		}
	}
	
	/**
	 * 新增或者修改地址的
	 * @param userId 用户ID
	 * @param name 收货人姓名
	 * @param tel 手机号码
	 * @param address 收货人地址
	 */
	private void addOrModifyAddr(String userId, String name, String tel,
			String address) {
		final JSONObject json = new JSONObject();
		// 显示进度条dialog
		dialog = new SysMessage(AddAddrActivity.this).showLoading("正在提交,请稍后...");
		try {
			json.put("userId", userId);
			json.put("name", name);
			json.put("tel", tel);
			json.put("address", address);
			if(id != null || !"".equals(id))
			    json.put("addrId", id);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// 后台线程提交数据
		new Thread() {
			@Override
			public void run() {
				Bundle b = new Bundle();
				String jsonStr = null;
				// A null or empty id posts to the add endpoint; any other id posts to the edit
				// endpoint.
				if(id == null || "".equals(id)){
					 jsonStr = HttpUtil.httpUtilPost(
							"http://203.0.113.10:17777/sioChuNanWeb/AddConsumerAddr.do",
							json);
				}else{
					jsonStr = HttpUtil.httpUtilPost(
							"http://203.0.113.10:17777/sioChuNanWeb/editConsumerAddr.do",
							json);
				}
				// The reply is passed on unparsed, even when null; the Handler does the parsing.
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.ADDORMODIFYADDR;
				// 将服务器返回的结果发送给Handler
				hd.sendMessage(message);
			}
		}.start();

	}
	/**
	 * 服务器返回的结果
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is created in a field initializer on the main thread, so handleMessage
			// runs there and may touch views and the dialog.
			String jsonStr = msg.getData().getString("jsonMsg");
			// Dismissing before parsing closes the dialog even when the reply is unusable.
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case MsgWhat.ADDORMODIFYADDR:
				JSONObject obj;
				try {
					// A null or malformed reply, or one without a "success" key, throws and ends
					// in the generic error toast.
					obj = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(obj.get("success").toString())) {
						myApp.showShortToast("地址提交成功");
					} else {
						myApp.showShortToast("地址提交失败");
					}
				} catch (Exception e) {
					// 显示异常信息
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				// The activity is popped after every outcome, including failure, so the user
				// returns to the previous screen either way.
				ManageActivity.pop(AddAddrActivity.this.getClass());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ManageActivity.pop(getClass());
		}
		return false;

	}
}
