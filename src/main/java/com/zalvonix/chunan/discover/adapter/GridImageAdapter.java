/*
 * Fills a grid of product images from maps holding imagePath and proId. An empty path shows a
 * placeholder. Otherwise a cached bitmap is used if there is one, and if not, an async download
 * into the cell is started. Tapping a cell opens ProDetailActivity for that product.
 */
package com.zalvonix.chunan.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.activity.ProDetailActivity;
import com.zalvonix.chunan.downloadutil.DownLoadImage;

import java.util.HashMap;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	
	private List<HashMap<String,Object>> pros;
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * 初始化
	 */
	public GridImageAdapter(List<HashMap<String,Object>> pros, Context context){
		this.pros = pros;
		this.context = context;
		// The inflater is created once here and reused for every cell.
		this.inflater = LayoutInflater.from(context);
	}
	
	public int getCount() {return pros.size();}
	public Object getItem(int position) {return pros.get(position);}
	public long getItemId(int position) {return position;}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call; convertView is never reused.
		View view =inflater.inflate(R.layout.image_gridview_item, null);
		ImageView iv_type = (ImageView) view.findViewById(R.id.iv_image_icon);
		
		final HashMap<String,Object> ob = (HashMap<String,Object>) getItem(position);
		
		String imagePath = ob.get("imagePath").toString();
		if("".equals(imagePath)){
			iv_type.setImageResource(R.drawable.pro_loader);
		}else{
			DownLoadImage dlImgae = new DownLoadImage(context, iv_type,2,0);
  			// The lookup and the download use the same full URL string.
  			Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.1:17777/appWeb/pictureUpload/"+imagePath);
  			if(bitmap==null){  									//假如内存中没有
  				dlImgae.execute("http://203.0.113.1:17777/appWeb/pictureUpload/"+imagePath);
  			}else {
				iv_type.setImageBitmap(bitmap);
  			}
		}
		
		iv_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
        		Intent intent =new Intent(context,ProDetailActivity.class);
        		Bundle data =new Bundle();
        		// The map's "proId" value is passed under the extra key "proID", so the two key
        		// spellings are different.
        		data.putString("proID",ob.get("proId").toString());
        		intent.putExtras(data);
        		context.startActivity(intent);
			}
		});
		
		return view;
	}
}
