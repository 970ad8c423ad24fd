/*
 * Shows a title-less gallery of images whose paths arrive as an intent extra, with a row of dots
 * under it marking the selected image. onCreate sizes the adapter by screen width and adds one dot
 * per image, with the first one focused. A selection listener then moves the focused dot from the
 * stored index to the new position.
 */
package com.zalvonix.chunan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.GalleryAdapter;
import com.zalvonix.chunan.gallery.ImageGallery;

import java.util.ArrayList;

/**
 * 画廊Activity
 */



public class GalleryActivity extends Activity {
	
	private ImageGallery gallery;
	private GalleryAdapter imageAdapter;
	private LinearLayout bottom;
	
	private Intent intent;
	private ArrayList<String> data;
	
	/**
	 * Index of the focused dot; starts at 0 to match the first dot drawn focused.
	 */
	private int current = 0;


	@Override	
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		// Has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.image_gallery_layout);
		
		intent = getIntent();
		gallery = (ImageGallery)findViewById(R.id.gy);
		data = intent.getStringArrayListExtra("gallyImageList");
		
		final DisplayMetrics dm = new DisplayMetrics();
		GalleryActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		
		imageAdapter = new GalleryAdapter(GalleryActivity.this,data,width);	
		gallery.setAdapter(imageAdapter);
		
		
		/*
		 * init image tip dot 
		 * 
		 * */
		
		bottom = (LinearLayout)findViewById(R.id.ll);
		
		// One dot per image, so child i of bottom lines up with gallery position i.
		for(int i = 0;i < data.size();i++){
			ImageView point = new ImageView(GalleryActivity.this);
			if(i == 0) point.setBackgroundResource(R.drawable.dot_focused);
			else point.setBackgroundResource(R.drawable.dot_normal);
			
			bottom.addView(point);
		}
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener (){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				View _view = bottom.getChildAt(position);
				View _currentview = bottom.getChildAt(current);
				// If either index has no dot, nothing changes and current keeps its old value.
				if(_currentview != null && _view != null) {
					ImageView point = (ImageView)_view;
					// This local shadows the field, hence the qualified
					// GalleryActivity.this.current below; selecting 2 while current is 0 unfocuses
					// dot 0, focuses dot 2 and stores 2.
					ImageView current = (ImageView)_currentview;
					current.setBackgroundResource(R.drawable.dot_normal);
					point.setBackgroundResource(R.drawable.dot_focused);
					GalleryActivity.this.current = position;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
}
}
