/*
 * Lists order items so the user can choose one. Each row shows the order name, product ID, and
 * product image. Tapping a row hands proID and proImage back to the hosting Activity with result
 * code 1 and then finishes it, so the Activity must have been started for a result.
 */
package com.zalvonix.chunan.discover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.downloadutil.DownLoadImage;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderTagListAdapter extends  BaseAdapter {
	private Activity context;
	/**
	 * Each map needs non-null orderName, proID and proImage values.
	 */
	private ArrayList<HashMap<String, Object>> itemList;

	public OrderTagListAdapter(Activity context,ArrayList<HashMap<String, Object>> item) {
		this.context = context;
		itemList = item;
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.order_tag_item_layout, null);
		final ImageView proImage =(ImageView) view.findViewById(R.id.proImage);
		final TextView orderName =(TextView) view.findViewById(R.id.orderName);
		// This TextView also stores the ID, and the click handler reads the ID back from its text.
		final TextView proID =(TextView) view.findViewById(R.id.proID);
		final ImageView order_tag_status =(ImageView) view.findViewById(R.id.order_tag_status);
		
		orderName.setText(itemList.get(position).get("orderName").toString());
		proID.setText(itemList.get(position).get("proID").toString());
		
		// The bare path is captured for the click handler and returned as it is, not as the full
		// download URL.
		final String imagePath = itemList.get(position).get("proImage").toString();
		if("".equals(imagePath)){
			proImage.setImageResource(R.drawable.pro_loader);
		}else{
			DownLoadImage dlImgae = new DownLoadImage(context, proImage,2,0);
  			Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.1:17777/appWeb/pictureUpload/"+imagePath);
  			if(bitmap==null){  //假如内存中没有
  				dlImgae.execute("http://203.0.113.1:17777/appWeb/pictureUpload/"+imagePath);
  			}else {
				proImage.setImageBitmap(bitmap);
  			}
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// The listener sits on the row's root view, so the click only acts when that root
				// has the id order_tag_item_layout; otherwise nothing happens.
				if (paramView.getId() == R.id.order_tag_item_layout) {

					Intent localIntent = new Intent();
					localIntent.putExtra("proID", proID.getText().toString());
					localIntent.putExtra("proImage", imagePath);
					// The selected icon is set just before the Activity finishes.
					order_tag_status.setImageResource(R.drawable.ic_address_selected);
					// Result code 1 carries the extras "proID" and "proImage" back to the caller.
					context.setResult(1, localIntent);
					context.finish();
				}
			}
		});
		return view;
	}
}
