/*
 * Builds one order row per map in the supplied list, showing name, ID, time, price, a status label
 * and a product picture. getView inflates a new row on every call and reads fixed string keys from
 * the map at that position. A refund flag, when present, takes over the status text from the order
 * state. The picture is either a bundled placeholder or an image fetched through DownLoadImage,
 * which first tries getBitmap and otherwise starts a download tied to the row's ImageView.
 */
package com.zalvonix.chunan.adapter;

import android.content.Context;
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

/**
 * 订单列表适配器
 */
public class OrderListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, not copied, and getCount and getView read it live.
	 * After changing it, the caller must call notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String,Object>> itemList;
	private Context context;
	
	public OrderListAdapter(Context c,ArrayList<HashMap<String,Object>> item){
		
		this.context = c;
		this.itemList = item;
		
	}
	
	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		// The position itself serves as the row ID, so IDs are not stable when the list is
		// reordered.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		Datalist data = new Datalist();	
		View view = LayoutInflater.from(context).inflate(R.layout.order_item_layout, null);
		data.proImage = (ImageView) view.findViewById(R.id.proImage);
		data.orderName = (TextView) view.findViewById(R.id.orderName);
		data.orderID = (TextView) view.findViewById(R.id.orderID);
		data.orderTime = (TextView) view.findViewById(R.id.orderTime);
		data.orderState = (TextView) view.findViewById(R.id.orderState);
		data.proPrice = (TextView) view.findViewById(R.id.proPrice);
		
		// Every key read with toString must be present and non-null, or the call throws
		// NullPointerException. orderState is compared as text, so an Integer 2 still matches "2".
		data.orderName.setText(itemList.get(position).get("orderName").toString());
		data.orderID.setText(itemList.get(position).get("orderID").toString());
		data.orderTime.setText(itemList.get(position).get("orderTime").toString());
		String state = itemList.get(position).get("orderState").toString();
		// The price gets a yuan sign prefix, so "12.5" shows as " ￥ 12.5".
		data.proPrice.setText(" ￥ " + itemList.get(position).get("proPrice").toString());
		//无退款状态时按订单状态显示
		Integer refundState = (Integer) itemList.get(position).get("orderRefund");
		if(refundState == null){
			if("1".equals(state)){
				data.orderState.setText("未付款");
			}else if("2".equals(state)){
				data.orderState.setText("已付款");
			}else if("3".equals(state)){
				data.orderState.setText("已取消");
			}else if("4".equals(state)){
				data.orderState.setText("已完成");
			}else{
				data.orderState.setText("未知");
			}
		}else{
			// Refund values 1 and 2 both show the refunding label whatever the order state is. Any
			// other refund value sets no text, so the layout's own text stays.
			if(refundState == 1 || refundState == 2){
				data.orderState.setText("退款中");
			}
		}
		
		String imagePath = itemList.get(position).get("proImage").toString();
		// An empty path shows the bundled placeholder and makes no network call.
		if("".equals(imagePath)){
			data.proImage.setImageResource(R.drawable.pro_loader);
		}else{
			DownLoadImage dlImgae = new DownLoadImage(context,data.proImage,2,0);
			Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/web/pictureUpload/" + imagePath);
			// A null result means getBitmap had nothing for this address. The same DownLoadImage,
			// already built with this row's ImageView, is then started with the full address.
			if(bitmap == null){  
				dlImgae.execute(new String[]{"http://203.0.113.10:17777/web/pictureUpload/" + imagePath});	
			}else{
				data.proImage.setImageBitmap(bitmap);
			}
		}
		return view;
	}
	
	
	
	/**
	 * Holds the views of one freshly inflated row; it is rebuilt on every getView call.
	 */
	private class Datalist{
		public ImageView proImage;
		public TextView orderName;
		public TextView orderID;
		public TextView orderTime;
		public TextView orderState;
		public TextView proPrice;
	}

}
