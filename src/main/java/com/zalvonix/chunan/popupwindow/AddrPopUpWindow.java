/*
 * Popup on one address row that offers edit and delete. Edit opens AddAddrActivity prefilled with
 * the address and closes the popup at once; the caller's activity gets the result under request
 * code 1. Delete posts the user and address ids from a worker thread. The reply comes back through
 * the Handler hd, which removes the row from the shared list, refreshes the adapter and only then
 * closes the popup.
 */
package com.zalvonix.chunan.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.AddAddrActivity;
import com.zalvonix.chunan.adapter.BindAddressListAdapter;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.entity.RecipientsAddr;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址的编辑/删除弹窗
 */
public class AddrPopUpWindow extends PopupWindow implements OnClickListener {

	private Activity context;
	private RecipientsAddr addr;
	private MyApplication myApp;
	/**
	 * The caller's list; a successful delete removes the entry from it directly.
	 */
	private List<RecipientsAddr> addrList;
	private BindAddressListAdapter adapter;
	/**
	 * Index of addr in addrList, used when the delete reply arrives, so the list must not shift in
	 * the meantime.
	 */
	private int position;

	public AddrPopUpWindow(Activity context, RecipientsAddr addr, MyApplication myApp,
			List<RecipientsAddr> addrList, BindAddressListAdapter adapter, int position) {
		super(context);
		this.context = context;
		this.addr = addr;
		this.myApp = myApp;
		this.addrList = addrList;
		this.adapter = adapter;
		this.position = position;
		View mMenuView = context.getLayoutInflater().inflate(R.layout.addr_edit_popup, null);
		mMenuView.findViewById(R.id.add_edit).setOnClickListener(this);
		mMenuView.findViewById(R.id.add_delete).setOnClickListener(this);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A fully transparent background, so only the inflated layout is visible.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_edit:// 修改地址
			Intent intent = new Intent(context, AddAddrActivity.class);
			intent.putExtra("id", addr.getAddrId());
			intent.putExtra("tel", addr.getTel());
			intent.putExtra("name", addr.getName());
			intent.putExtra("address", addr.getAddress());
			context.startActivityForResult(intent, 1);
			dismiss();
			break;
		case R.id.add_delete:// 删除地址
			// The user id is read from the stored userID preference at the moment of the tap.
			delAddr(myApp.getPrePoint("userID"), addr.getAddrId());
			break;
		}
	}

	private void delAddr(String userId, String addrId) {
		// Built on the calling thread; the worker only reads it afterwards.
		final JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("addrId", addrId);
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread() {
			@Override
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/sioChuNanWeb/delConsumerAddr.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				// DELETEADDR tags the message; the handler reads only the jsonMsg string from its
				// data.
				message.what = MsgWhat.DELETEADDR;
				hd.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Created along with the popup, so it handles messages on the looper of the thread that built
	 * it, normally the UI thread.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			try {
				// A null or non-JSON reply, a missing success key or a position no longer in the
				// list all end in the generic error toast.
				JSONObject obj = new JSONObject(jsonStr);
				// success may be a boolean or a string, and toString followed by parseBoolean
				// accepts both. Anything other than "true" (case ignored) counts as a failure.
				if (Boolean.parseBoolean(obj.get("success").toString())) {
					addrList.remove(position);
					adapter.notifyDataSetChanged();
					myApp.showShortToast("地址删除成功");
				} else {
					myApp.showShortToast("地址删除失败");
				}
			} catch (Exception e) {
				myApp.showLongToast(context.getResources().getString(R.string.error_msg));
			}
			// Runs on every outcome, so the popup closes whether or not the delete worked.
			dismiss();
		}
	};
}
