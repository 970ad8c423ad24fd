/*
 * Shows one tenancy's details in three pages, basic info, order list and growth calendar, chosen
 * by swiping a ViewPager or by clicking three tab labels. onCreate copies the launching intent's
 * string extras into landData, which the basic info and order list fragments receive, and the
 * order list and calendar fragments also get the id extra. Tab clicks and page swipes both go
 * through doBasicInfo, doOrerList or doGrowthCalander, which highlight one tab and set the page.
 * onStart rebuilds the fragments and adapter each time the activity becomes visible, returning to
 * the first page.
 */
package com.zalvonix.chunan.farmer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.farmer.fragment.GrowthCalendarFragment;
import com.zalvonix.chunan.farmer.fragment.TenancyBasicInfoFragment;
import com.zalvonix.chunan.farmer.fragment.TenancyOrderListFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTenancyDetailActivity extends FragmentActivity {
	ImageView back;
	TextView tab_basic_info,tab_order_list,tab_growth_calendar;
	private ArrayList<Fragment> fragmentList;
	private ViewPager pager = null;//页卡内容
	private MyApplication myApp;//获取数据的工具类
	/**
	 * Filled once in initFromActivity and passed by reference to the fragments; an absent extra is
	 * stored as a null value under its key.
	 */
	private HashMap<String,Object> landData = new HashMap<String,Object>();
	String id="";//当前页面的id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenancy_detail);
		
		back=(ImageView) findViewById(R.id.back);
		pager = (ViewPager) findViewById(R.id.viewpager);
		
		tab_basic_info = (TextView) findViewById(R.id.tab_basic_info);
		tab_order_list = (TextView) findViewById(R.id.tab_order_list);
		tab_growth_calendar = (TextView) findViewById(R.id.tab_growth_calendar);
		
		// Becomes null if the launching intent has no id extra, replacing the empty default.
		id=getIntent().getStringExtra("id");
		myApp = MyApplication.getInstance();
		//初始化列表数据
		initFromActivity();
		// onPageSelected clears all three highlights, then calls the matching do method to mark
		// one; setCurrentItem on the page already shown does not fire onPageSelected again, so the
		// two don't loop.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				tab_basic_info.setBackgroundResource(R.drawable.hover_03);
				tab_order_list.setBackgroundResource(R.drawable.hover_03);
				tab_growth_calendar.setBackgroundResource(R.drawable.hover_03);
				if (position==0) {
					doBasicInfo();
				}else if(position==1){
					doOrerList();
				}else if(position==2){
					doGrowthCalander();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back first returns to the basic info page from any other page, and only closes
				// the activity from page 0.
				if(pager.getCurrentItem()>0){
					pager.setCurrentItem(0);
				}else{
					finish();
				}
			}
		});
		// A tab click only marks its own tab; the page change it causes fires onPageSelected,
		// which clears the others before marking again.
		tab_basic_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击 “基本信息” 时触发的事件
				doBasicInfo();
			}
		});
		tab_order_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击 “订单列表” 时触发的事件
				doOrerList();
			}
		});
		tab_growth_calendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击 “生长日历” 时触发的事件
				doGrowthCalander();
			}
		});
	}
	
	
	
	/**
	 * Because this runs on every start, coming back to the activity builds new fragment instances
	 * and a new adapter and resets to page 0.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		//初始化fragment列表
		initFragment();
	}
	/**
	 * 初始化fragment列表
	 */
	private void initFragment() {
		// Clears all highlights first so that only the tab doBasicInfo marks stays selected.
		tab_basic_info.setBackgroundResource(R.drawable.hover_03);
		tab_order_list.setBackgroundResource(R.drawable.hover_03);
		tab_growth_calendar.setBackgroundResource(R.drawable.hover_03);
		fragmentList = new ArrayList<Fragment>();
		// List order fixes the page indexes: 0 basic info, 1 order list, 2 growth calendar, as the
		// do methods and onPageSelected expect.
		Fragment fragment_takeout = new TenancyBasicInfoFragment(this,landData);
		fragmentList.add(fragment_takeout);
		Fragment fragment_order = new TenancyOrderListFragment(this,myApp,id,landData);
		fragmentList.add(fragment_order);
		Fragment fragment_user = new GrowthCalendarFragment(this,myApp,id);
		fragmentList.add(fragment_user);
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		doBasicInfo();
	}
	/**
	 * 初始化从上一个activity传过来的数据
	 */
	private void initFromActivity() {
		// Every value is read with getStringExtra, so an extra put under another type reads as
		// null.
		landData.put("id", getIntent().getStringExtra("id"));
		landData.put("landId", getIntent().getStringExtra("landId"));
		landData.put("landName", getIntent().getStringExtra("landName"));
		landData.put("num", getIntent().getStringExtra("num"));
		landData.put("yearNum", getIntent().getStringExtra("yearNum"));
		landData.put("farmerNum", getIntent().getStringExtra("farmerNum"));
		landData.put("price", getIntent().getStringExtra("price"));
		landData.put("landPrice", getIntent().getStringExtra("landPrice"));
		landData.put("landLocation", getIntent().getStringExtra("landLocation"));
		landData.put("advice", getIntent().getStringExtra("advice"));
		landData.put("isPay", getIntent().getStringExtra("isPay"));
		landData.put("seedIds", getIntent().getStringExtra("seedIds"));
		landData.put("fertIds", getIntent().getStringExtra("fertIds"));
	}
	/**
	 * 处理子页面基本信息
	 */
	private void doBasicInfo() {
		// Marks only this tab; clearing the others is left to onPageSelected or initFragment.
		tab_basic_info.setBackgroundResource(R.drawable.tab_selected);
		pager.setCurrentItem(0);
	}

	/**
	 * 处理子页面订单列表
	 */
	private void doOrerList() {
		tab_order_list.setBackgroundResource(R.drawable.tab_selected);
		pager.setCurrentItem(1);
	}

	/**
	 * 处理子页面生长日历
	 */
	private void doGrowthCalander() {
		tab_growth_calendar.setBackgroundResource(R.drawable.tab_selected);
		pager.setCurrentItem(2);
	}

	/**
	 * FragmentPagerAdapter类是继承 PagerAdapter类的，封装了Fragment的适配器 ，
	 * 适用于 Fragment比较少的情况 。如果你想要更大或未知数量的Fragment ,就 使用 FragmentStatePagerAdapter 吧
	 * .
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * getItem returns the prebuilt fragment at the given index, and getCount is the list size,
		 * three here.
		 */
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
