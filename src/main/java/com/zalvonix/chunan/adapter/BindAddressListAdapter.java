/*
 * Shows each recipient address as a row with name, phone and address, and opens an edit popup when
 * the row's edit area is tapped. The popup gets the same backing list, this adapter and the row's
 * position, so it works on the same data the adapter shows.
 */
package com.zalvonix.chunan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.entity.RecipientsAddr;
import com.zalvonix.chunan.popupwindow.AddrPopUpWindow;

import java.util.List;

public class BindAddressListAdapter extends ArrayAdapter<RecipientsAddr> {
	protected static final int ADDR_ID_RESULT = 1;
	private List<RecipientsAddr> addrList;
	private Activity activity;
	/**
	 * Holds this adapter because, inside the click listener below, this means the listener rather
	 * than the adapter.
	 */
	private BindAddressListAdapter adapter = this;
	private MyApplication myApp;
	private AddrPopUpWindow addrPopup;

	public BindAddressListAdapter(Activity context, List<RecipientsAddr> addrList, ListView listView,
			MyApplication myApp) {
		super(context, 0, addrList);
		this.addrList = addrList;
		activity = context;
		this.myApp = myApp;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a null convertView inflates a new layout. A recycled row is reused as is, so every
		// view below must be set again on each call.
		View view = convertView;

		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.adapter_address_info, null);
		}

		final RecipientsAddr addr = getItem(position);
		LinearLayout address_item_layout = (LinearLayout) view.findViewById(R.id.address_item_layout);//选中背景
		final ImageView img_addressInfo_adapter_status = (ImageView) view
				.findViewById(R.id.img_addressInfo_adapter_status);
		TextView txt_addressInfo_adapter_phone = (TextView) view.findViewById(R.id.txt_addressInfo_adapter_phone);
		TextView txt_addressInfo_adapter_address = (TextView) view.findViewById(R.id.txt_addressInfo_adapter_address);
		//编辑地址按钮
		final RelativeLayout ll_edit_addr = (RelativeLayout) view.findViewById(R.id.ll_edit_addr);
		// 编辑地址的包装
		LinearLayout ll_edit_addr_wrapper = (LinearLayout) view.findViewById(R.id.ll_edit_addr_wrapper);

		img_addressInfo_adapter_status.setVisibility(View.GONE);
		// Name and phone share one line, split by a space, a backslash and a space: A and 123 give
		// "A \ 123".
		txt_addressInfo_adapter_phone.setText(addr.getName() + " \\ " + addr.getTel());
		txt_addressInfo_adapter_address.setText(addr.getAddress());

		ll_edit_addr_wrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap and placed below the edit button. The field
				// keeps only the most recent one.
				addrPopup = new AddrPopUpWindow(activity, addr, myApp, addrList, adapter, position);
				addrPopup.showAsDropDown(ll_edit_addr);
			}
		});

		// The tag lets code holding the row layout read back the entry it shows.
		address_item_layout.setTag(addr);

		return view;
	}
}
