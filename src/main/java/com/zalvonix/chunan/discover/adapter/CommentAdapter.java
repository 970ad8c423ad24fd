/*
 * Builds one row per comment in a list. Each row shows the commenter, who they replied to, the
 * time, the text with smiley spans, and a round avatar. All of this is read from a list of
 * string-keyed maps that the adapter keeps by reference, so changes to that list show up in
 * getCount and getView.
 */
package com.zalvonix.chunan.discover.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.PhotoUtil;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.util.SmileUtils;

import java.util.HashMap;
import java.util.List;

@SuppressLint("ShowToast")
public class CommentAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * Every map needs non-null values for cUserName, cUserId, rUserId, tId, rUserName, cTime and
	 * cContent, because getView calls toString on each of them. Only userImage may be null or
	 * empty.
	 */
	private List<HashMap<String, Object>> itemList;
	private Handler hd;
	
	/**
	 * 初始化
	 * 
	 * @param context
	 * @param itemList 数据
	 */
	public CommentAdapter(Activity context,
			List<HashMap<String, Object>> itemList) {
		this.context = context;
		this.itemList = itemList;
	}
	/**
	 * 获取元素总数
	 * 
	 * @return
	 */
	public int getCount() {
		return itemList.size();
	}
	/**
	 * 获取元素
	 * 
	 * @param position
	 * @return
	 */
	public Object getItem(int position) {
		return itemList.get(position);
	}
	/**
	 * 获取元素ID
	 * 
	 * @param position
	 * @return
	 */
	public long getItemId(int position) {
		// The ID is just the row position, so it changes whenever items are inserted or removed
		// ahead of a row.
		return position;
	}
	/**
	 * 获取当前元素　
	 * @param position //在ListView中元素所在的位置
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Datalist data = new Datalist();// 新建Datalist类
		// A new row is inflated on every call and convertView is ignored, so each row gets its own
		// Datalist and holds no state left over from a previous item.
		View view = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, null);
		data.sendName =  (TextView) view.findViewById(R.id.sendName);
		data.sendId = (TextView) view.findViewById(R.id.sendId);
		data.rId = (TextView) view.findViewById(R.id.rId);
		data.tId = (TextView) view.findViewById(R.id.tId);
		data.nickName = (TextView) view.findViewById(R.id.nickName);
		data.time = (TextView) view.findViewById(R.id.time);
		data.commentDetail = (TextView) view.findViewById(R.id.commentDetail);
		data.userImage = (ImageView) view.findViewById(R.id.userImage);
		final HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);
		
		data.sendName.setText(ob.get("cUserName").toString());
		data.sendId.setText(ob.get("cUserId").toString());
		data.rId.setText(ob.get("rUserId").toString());
		data.tId.setText(ob.get("tId").toString());
		
		// The "reply" header appears only when both rUserName and rUserId are non-empty. For
		// example, cUserName "A", rUserName "B" and rUserId "7" give "A 回复  B". If either value is
		// empty, only "A" is shown.
		if(ob.get("rUserName").toString().equals("")||ob.get("rUserId").toString().equals("")){
			data.nickName.setText(ob.get("cUserName").toString());
		}else{
			data.nickName.setText(ob.get("cUserName").toString()+" 回复  "+ob.get("rUserName").toString());
		}
		// A null or empty userImage falls back to the default drawable. Otherwise the cache is
		// checked using the bare file name; on a miss the download task is started with the full
		// URL, and on a hit the bitmap is cropped to a circle of size 160.
		if(ob.get("userImage")!=null && !ob.get("userImage").toString().equals("")){
    		DownLoadImage dlImgae = new DownLoadImage(context, data.userImage,1,1);
  			Bitmap bitmap = dlImgae.getBitmap(ob.get("userImage").toString());
  			if(bitmap==null){  //假如内存中没有
  				dlImgae.execute("http://203.0.113.1:17777/appWeb/userPictureUpload/"+ob.get("userImage").toString());
  			}else {
  				Drawable drawable = new BitmapDrawable(PhotoUtil.createCircleImage(bitmap, 160));
  		        data.userImage.setImageDrawable(drawable);
  			}
    	}else {
    		data.userImage.setImageResource(R.drawable.default_user_image);
		}
		
		data.time.setText(ob.get("cTime").toString());
		
		// SmileUtils turns the raw comment text into a Spannable. It is set with
		// BufferType.SPANNABLE so the spans are kept.
		Spannable span = SmileUtils.getSmiledText(context, ob.get("cContent").toString()) ;  
        // 设置内容  
		data.commentDetail.setText(span, TextView.BufferType.SPANNABLE);
		
		return view;
	}
	
	/**
	 * Holds the view references for a single row. It is used only inside getView and never
	 * attached to the view as a tag.
	 */
	private class Datalist {
		public TextView 
				sendName,sendId,rId,tId,nickName,time,commentDetail;
		public ImageView userImage;
	}

}
