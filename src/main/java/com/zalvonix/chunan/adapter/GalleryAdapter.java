package com.zalvonix.chunan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.downloadutil.DownLoadImage;

import java.util.ArrayList;

/**
 * 画廊图片适配器：按地址后台下载图片；只有文件名的（发现话题图片）补全为话题图片地址
 */
public class GalleryAdapter extends BaseAdapter {

	private static final String TOPIC_PIC_PATH = "http://203.0.113.10:17777/appWeb/uploads/topicPic/";
	private Context context;
	private ArrayList<String> imageList;
	private int width;

	public GalleryAdapter(Context context, ArrayList<String> imageList, int width) {
		this.context = context;
		this.imageList = imageList;
		this.width = width;
	}

	public int getCount() {
		return imageList.size();
	}

	public Object getItem(int position) {
		return getUrl(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 图片完整地址
	 */
	private String getUrl(int position) {
		String path = imageList.get(position);
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return TOPIC_PIC_PATH + path;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(R.drawable.pro_loader);
		String url = getUrl(position);
		DownLoadImage dlImage = new DownLoadImage(context, imageView, 2, 1);
		Bitmap bitmap = dlImage.getBitmap(url);
		if (bitmap == null) {
			dlImage.execute(url);
		} else {
			imageView.setImageBitmap(bitmap);
		}
		return imageView;
	}
}
