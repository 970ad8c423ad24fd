/*
 * Switches the single container main_layout between a DiTuFragment and a ListsFragment each time
 * btn_change is tapped, and updates the title to match. After any switch exactly one of ditu and
 * list is non-null, and that field marks which fragment is shown. The list fragment is created
 * only once ditu has a non-empty lat and lon, which it receives as arguments. Until then a toast
 * is shown instead.
 */
package com.zalvonix.chunan.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.fragment.DiTuFragment;
import com.zalvonix.chunan.fragment.ListsFragment;

public class NearActivity extends FragmentActivity {
	private ImageView change;
	private TextView title;
	DiTuFragment ditu;
	ListsFragment list;
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static NearActivity near;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_layout);
		near = this;
		change = (ImageView) findViewById(R.id.btn_change);
		title = (TextView) findViewById(R.id.title);
		ditu = new DiTuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, ditu).commit();
		
		title.setText("地图显示");
		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ditu!=null){
					//判断是否能定位获取到位置
					if(ditu.lat==null||ditu.lat.equals("")||ditu.lat.equals(null)||ditu.lon==null||ditu.lon.equals("")||ditu.lon.equals(null)){
						Toast.makeText(NearActivity.this, "正在定位当前位置......", Toast.LENGTH_SHORT).show();
					}else{
						list = new ListsFragment();
						Bundle bundle = new Bundle();
						bundle.putString("lat", ditu.lat);
						bundle.putString("lon", ditu.lon);
						list.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().remove(ditu);
						// replace swaps out whatever fragment is in main_layout, so the current
						// ditu instance is dropped and a later switch back builds a new one.
						getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, list).commit();
						title.setText("列表显示");
						ditu = null;
					}
				}else if(list!=null){
					ditu = new DiTuFragment();
					getSupportFragmentManager().beginTransaction().remove(list);
					getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, ditu).commit();
					title.setText("地图显示");
					list = null;
				}
				
			}
		});
	}
}
