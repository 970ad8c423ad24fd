/*
 * Supplies a five-tab bottom bar to the TabHostActivity base. prepare builds an ordered list of
 * TabItem entries, each with a title, icon, background and the Intent of the activity it opens.
 * Each overridden callback then reads that list by position to give the tab count, a tab id, the
 * tab's Intent, and the styling of a TextView or ImageView tab cell. Because every callback
 * indexes mItems, prepare must have run before any of them, or they throw NullPointerException.
 * onCreate then selects the first tab.
 */
package com.zalvonix.chunan.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.entity.TabItem;
import com.zalvonix.chunan.view.DiscoverActivity;
import com.zalvonix.chunan.view.HomeIndexActivity;
import com.zalvonix.chunan.view.NearActivity;
import com.zalvonix.chunan.view.SettingActivity;
import com.zalvonix.chunan.view.UserCenterActivity;

import java.util.ArrayList;
import java.util.List;

public class MainTabHostActivity extends TabHostActivity {
	/**
	 * Ordered tab definitions: a tab's position is its index here, so changing the order of the
	 * add calls changes the order of the bar.
	 */
	List<TabItem> mItems ;
	/**
	 * 布局加载器
	 */
	private LayoutInflater mLayoutInflater;

	@Override
	protected void prepare() {
		// 底部按钮信息，1、首页，2、附近，3、发现，4、我的，5、设置
		TabItem home=new TabItem("首页", R.drawable.tab_item_icon_home, R.drawable.tab_item_bg,new Intent(this,HomeIndexActivity.class));
		TabItem near=new TabItem("附近", R.drawable.tab_item_icon_near, R.drawable.tab_item_bg,new Intent(this,NearActivity.class));
		// The discover entry has no title text, so only its icon identifies it, and getTabItemId
		// yields an empty id for position 2.
		TabItem discover=new TabItem("", R.drawable.icon_discover, R.drawable.tab_item_bg,new Intent(this,DiscoverActivity.class));
		TabItem my=new TabItem("我的", R.drawable.tab_item_icon_my, R.drawable.tab_item_bg,new Intent(this,UserCenterActivity.class));
		TabItem set=new TabItem("设置", R.drawable.tab_item_icon_set, R.drawable.tab_item_bg,new Intent(this,SettingActivity.class));
		mItems=new ArrayList<TabItem>();
		mItems.add(home);mItems.add(near);mItems.add(discover);
		mItems.add(my);mItems.add(set);

		mLayoutInflater=getLayoutInflater();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index 0 picks the home entry, the first one added in prepare.
		this.setCurrentTab(0);
	}

	/**
	 * 给tabItem里面的文字、背景设置属性
	 * @param textView
	 * @param position
	 */
	@Override
	protected void setTabItemTextView(TextView textView, int position) {
		textView.setPadding(10,3,3,3);
		textView.setText(mItems.get(position).getTitle());//设置标题
		textView.setTextSize(12);
		textView.setBackgroundResource(mItems.get(position).getBg());
		// getIcon holds a drawable resource id; it is drawn in the top slot at its intrinsic size,
		// so the cell shows the icon above the label.
		Drawable drawable = getResources().getDrawable(mItems.get(position).getIcon());
		textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	/**
	 * 如果tabItem为图片类型，设置图片
	 * @param imageView
	 * @param position
	 */
	@Override
	protected void setTabItemImageView(ImageView imageView, int position) {
		imageView.setPadding(5,3,3,3);
		imageView.setBackgroundResource(mItems.get(position).getBg());
		Drawable drawable = getResources().getDrawable(mItems.get(position).getIcon());
		imageView.setImageDrawable(drawable);
	}

	/**
	 * 返回当前的id
	 */
	@Override
	protected String getTabItemId(int position) {
		// The title doubles as the tab id, so tab ids are only as unique as the titles are.
		return mItems.get(position).getTitle();
	}

	/**
	 * 返回当前的Intent
	 */
	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	/**
	 * 返回tab item 的个数
	 */
	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

}
