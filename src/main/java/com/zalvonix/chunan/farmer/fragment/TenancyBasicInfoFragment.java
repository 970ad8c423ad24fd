/*
 * Shows a leased plot's basic details from the landData map given to the constructor. When the
 * map's isPay value reads "true", it shows the button row and gives each button a listener. Every
 * listener starts TenancyActivity with the same advice, seedIds, fertIds and rentId extras and
 * differs only in the integer type extra: 4 for btn_buy_feritiler, 3 for btn_buy_seed and 2 for
 * btn_buy_farmer. If landData is null, the views keep their layout defaults and no listeners are
 * set.
 */
package com.zalvonix.chunan.farmer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.farmer.activity.TenancyActivity;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class TenancyBasicInfoFragment extends Fragment {
	private Activity mActiviy;
	/**
	 * Every key read here (landName, num, landPrice, yearNum, landLocation, isPay, advice,
	 * seedIds, fertIds, id) must be present with a non-null value, because each value is converted
	 * with toString.
	 */
	private HashMap<String, Object> landData;
	private TextView land_name, land_num, land_year, land_location,
			btn_buy_seed, btn_buy_feritiler, btn_buy_farmer;
	/**
	 * The container for the three buy buttons; this code only ever makes it visible.
	 */
	LinearLayout ll_bt;

	public TenancyBasicInfoFragment(Activity mActiviy,
			HashMap<String, Object> landData) {
		this.mActiviy = mActiviy;
		this.landData = landData;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_basic_info,
				container, false);
		land_name = (TextView) rootView.findViewById(R.id.land_name);
		land_num = (TextView) rootView.findViewById(R.id.land_num);
		land_year = (TextView) rootView.findViewById(R.id.land_year);
		land_location = (TextView) rootView.findViewById(R.id.land_location);
		btn_buy_seed = (TextView) rootView.findViewById(R.id.btn_buy_seed);
		btn_buy_feritiler = (TextView) rootView
				.findViewById(R.id.btn_buy_feritiler);
		btn_buy_farmer = (TextView) rootView.findViewById(R.id.btn_buy_farmer);
		ll_bt = (LinearLayout) rootView.findViewById(R.id.ll_bt);
		// With no data, none of the text is set and the buttons get no listeners.
		if (landData != null) {
			land_name.setText("土地名称：" + landData.get("landName").toString());
			// For example, num "2" and landPrice "300" give "租地数量/单价：2/￥300   (单位：分/元)".
			land_num.setText("租地数量/单价：" + landData.get("num").toString() + "/￥"
					+ landData.get("landPrice").toString() + "   (单位：分/元)");
			land_year.setText("租地年限：" + landData.get("yearNum").toString()
					+ "   (单位：年)");
			land_location.setText("地址：" + landData.get("landLocation").toString());
			// The value is compared through toString, so Boolean true and the string "true" both
			// match, but "TRUE" does not; an unpaid plot leaves ll_bt at its layout visibility.
			if (landData.get("isPay").toString().equals("true")) {//判断是否已付款
				ll_bt.setVisibility(View.VISIBLE);

				btn_buy_feritiler.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(mActiviy,
								TenancyActivity.class);
						// Type 4 is what tells this launch apart from the seed (3) and farmer (2)
						// launches, which carry identical extras.
						intent.putExtra("type", 4);
						intent.putExtra("advice", landData.get("advice")
								.toString());
						intent.putExtra("seedIds", landData.get("seedIds")
								.toString());
						intent.putExtra("fertIds", landData.get("fertIds")
								.toString());
						// The rentId extra is taken from the map's id key.
						intent.putExtra("rentId", landData.get("id").toString());
						// The activity is started from the Activity passed to the constructor, not
						// from getActivity().
						mActiviy.startActivity(intent);
					}
				});
				btn_buy_seed.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActiviy,
								TenancyActivity.class);
						intent.putExtra("type", 3);
						intent.putExtra("advice", landData.get("advice")
								.toString());
						intent.putExtra("seedIds", landData.get("seedIds")
								.toString());
						intent.putExtra("fertIds", landData.get("fertIds")
								.toString());
						intent.putExtra("rentId", landData.get("id").toString());
						mActiviy.startActivity(intent);

					}
				});
				btn_buy_farmer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActiviy,
								TenancyActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("advice", landData.get("advice")
								.toString());
						intent.putExtra("seedIds", landData.get("seedIds")
								.toString());
						intent.putExtra("fertIds", landData.get("fertIds")
								.toString());
						intent.putExtra("rentId", landData.get("id").toString());
						mActiviy.startActivity(intent);

					}
				});
			}
		}

		return rootView;
	}

}
