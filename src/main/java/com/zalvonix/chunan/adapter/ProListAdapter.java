/*
 * Builds one product row per map in the supplied list, showing name, ID, description, price, sales
 * count and a picture. getView inflates a new row each time and reads fixed keys from the map at
 * that position. A missing description gets a fallback text. The picture is either a placeholder
 * or an image fetched through DownLoadImage, which tries getBitmap first and otherwise starts a
 * download into the row's ImageView.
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
 * 商品列表适配器
 */
public class ProListAdapter extends BaseAdapter {

	/**
	 * The caller's list is shared by reference; call notifyDataSetChanged after changing it.
	 */
	private ArrayList<HashMap<String,Object>> itemList;
	private Context context;
	
	public ProListAdapter(Context c,ArrayList<HashMap<String,Object>> item){
		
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
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		Datalist data = new Datalist();	
		View view = LayoutInflater.from(context).inflate(R.layout.home_pro_item, null);
		data.proImage = (ImageView) view.findViewById(R.id.proImage);
		data.proName = (TextView) view.findViewById(R.id.proName);
		data.proID = (TextView) view.findViewById(R.id.proID);
		data.proContent = (TextView) view.findViewById(R.id.proContent);
		data.proPrice = (TextView) view.findViewById(R.id.proPrice);
		data.salesCount = (TextView) view.findViewById(R.id.salesCount);
		
	
		// proName, proID, proPrice, salesCount and proImage must be present and non-null, since
		// toString is called on each of them directly.
		data.proName.setText(itemList.get(position).get("proName").toString());
		data.proID.setText(itemList.get(position).get("proID").toString());		
		// proContent counts as missing when it is null, empty or the literal text "null". The last
		// case covers a null that was turned into a string before it reached the map. In all three
		// cases the "no introduction" text is shown.
		if(itemList.get(position).get("proContent") == null ||
				itemList.get(position).get("proContent").toString().equals("") || 
				itemList.get(position).get("proContent").toString().equals("null")){
			data.proContent.setText("暂无简介");
		}else{
			data.proContent.setText(itemList.get(position).get("proContent").toString());
		}
		// Unlike the order list, the price is shown exactly as stored, with no currency prefix.
		data.proPrice.setText(itemList.get(position).get("proPrice").toString());
		// The label comes from a string resource and the count is appended: a label "Sold " and a
		// count of 8 give "Sold 8".
		data.salesCount.setText(context.getResources().getString(R.string.salesCount_text) + itemList.get(position).get("salesCount").toString());
		//处理图片
		String imagePath = itemList.get(position).get("proImage").toString();
		if("".equals(imagePath)){
			data.proImage.setImageResource(R.drawable.pro_loader);
		}else{
			DownLoadImage dlImgae = new DownLoadImage(context,data.proImage,2,0);
			Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/web/pictureUpload/" + imagePath);
			// When getBitmap has no image for the address, the download is started with that same
			// address. Otherwise the bitmap is set at once.
			if(bitmap == null){  
				dlImgae.execute(new String[]{"http://203.0.113.10:17777/web/pictureUpload/" + imagePath});	
			}else{
				data.proImage.setImageBitmap(bitmap);
			}
		}
		return view;
	}
	
	private class Datalist{
		public ImageView proImage;
		public TextView proName;
		public TextView proID;
		public TextView proContent;
		public TextView proPrice;
		public TextView salesCount;
	}

}
