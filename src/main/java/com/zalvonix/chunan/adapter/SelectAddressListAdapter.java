/*
 * Shows recipient addresses as selectable rows; tapping one returns that address to the calling
 * screen and closes this one. Each row shows name and address on one line and the phone on
 * another, and the chosen entry travels back in the result intent.
 */
package com.zalvonix.chunan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.entity.RecipientsAddr;

import java.util.List;

public class SelectAddressListAdapter extends ArrayAdapter<RecipientsAddr> {
	protected static final int ADDR_ID_RESULT = 1;
	private Activity activity;
	public SelectAddressListAdapter(Activity context, List<RecipientsAddr> addrList, ListView listView) {
		super(context, 0, addrList);
		this.activity = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old listener until setOnClickListener below replaces it with
		// one bound to this row's entry.
		View view = convertView;

		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.addressitem_menu, null);
		}

		final RecipientsAddr addr = getItem(position);
		LinearLayout address_item_layout = (LinearLayout) view.findViewById(R.id.address_item_layout);// 选中背景
		final ImageView img_addressInfo_adapter_status = (ImageView) view
				.findViewById(R.id.img_addressInfo_adapter_status);
		TextView txt_addressInfo_adapter_phone = (TextView) view.findViewById(R.id.txt_addressInfo_adapter_phone);
		TextView txt_addressInfo_adapter_address = (TextView) view.findViewById(R.id.txt_addressInfo_adapter_address);
		// 编辑地址按钮
		RelativeLayout ll_edit_addr = (RelativeLayout) view.findViewById(R.id.ll_edit_addr);

		// Name and address are joined by four spaces.
		txt_addressInfo_adapter_address.setText(addr.getName() + "    " + addr.getAddress());
		txt_addressInfo_adapter_phone.setText(addr.getTel());
		address_item_layout.setTag(addr);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set on the row root, so this check passes only when the inflated
				// root carries the address_item_layout id. Otherwise the tap does nothing.
				if (v.getId() == R.id.address_item_layout) {
					Intent intent = new Intent();
					intent.putExtra("id", addr.getAddrId());
					intent.putExtra("name", addr.getName());
					intent.putExtra("address", addr.getAddress());
					intent.putExtra("tel", addr.getTel());
					img_addressInfo_adapter_status.setImageResource(R.drawable.ic_address_selected);
					// The result code is ADDR_ID_RESULT, which is 1, with the address id, name,
					// address and tel as extras. finish then returns them to the screen that
					// started this one.
					activity.setResult(ADDR_ID_RESULT, intent);
					activity.finish();

				}

			}
		});

		return view;
	}
}
