package com.zalvonix.chunan.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvonix.chunan.activity.GalleryActivity;

import java.util.ArrayList;

/**
 * 商品详情的图片轮播适配器，点击图片进入大图浏览
 */
public class ProImagesPagerAdapter extends PagerAdapter {

	private ArrayList<ImageView> imageViews;
	private ArrayList<String> gallyImageList;	//大图地址

	public ProImagesPagerAdapter(ArrayList<ImageView> imageViews, ArrayList<String> gallyImageList) {
		this.imageViews = imageViews;
		this.gallyImageList = gallyImageList;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageViews.get(position);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), GalleryActivity.class);
				intent.putStringArrayListExtra("gallyImageList", gallyImageList);
				v.getContext().startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(imageViews.get(position));
	}
}
