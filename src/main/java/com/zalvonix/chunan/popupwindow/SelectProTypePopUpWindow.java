/*
 * Shows a popup that lets the user drill down a type tree of up to three levels, built from one
 * flat list of TypeItem in which each item names its parent by ID and top-level items have parent
 * ID "0". Tapping a row fills the next level's list with that row's children and swaps which
 * ListView is visible. The "上一级" row, whose ID is "0", swaps back to the level above. The taps
 * record the picked names and the latest picked ID in fields that the caller reads through
 * getTypeStr and getTypeID.
 */
package com.zalvonix.chunan.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.adapter.ProTypeAdapter;
import com.zalvonix.chunan.entity.TypeItem;

import java.util.ArrayList;
import java.util.List;

public class SelectProTypePopUpWindow extends PopupWindow {
	private View mMenuView;
	private Button cancel;
	private Button confirm;
	private ListView typeList1;
	private ListView typeList2;
	private ListView typeList3;
	private List<TypeItem> typeList;
	private ProTypeAdapter typeAdapter1;
	private ProTypeAdapter typeAdapter2;
	private ProTypeAdapter typeAdapter3;
	/**
	 * Backing lists for the three adapters. The click handlers clear and refill these same list
	 * objects in place, then notify the matching adapter.
	 */
	private ArrayList<TypeItem> firstname;
	private ArrayList<TypeItem> secondname;
	private ArrayList<TypeItem> thirdname;
	/**
	 * Names picked at each level. An empty string means that level has no pick, and getTypeStr
	 * relies on this to decide how many names to join.
	 */
	private String type1 = "";
	private String type2 = "";
	private String type3 = "";
	/**
	 * ID of the most recent real pick at any level. It stays empty until a first-level row is
	 * tapped.
	 */
	private String typeIDStr = "";

	public SelectProTypePopUpWindow(Activity context,
			OnClickListener itemsOnClick, List<TypeItem> typeList) {
		super(context);
		this.typeList = typeList;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pro_type_popup_window_layout,
				null);
		firstname = new ArrayList<TypeItem>();
		secondname = new ArrayList<TypeItem>();
		thirdname = new ArrayList<TypeItem>();
		
		// Roots are the items whose parent ID is "0". They fill the first list once, here, and
		// that list is not changed afterward.
		for (int i = 0; i < typeList.size(); i++) {
			if (typeList.get(i).getParentTypeID().equals("0")) {
				firstname.add(typeList.get(i));
			}
		}
		typeList1 = (ListView) mMenuView.findViewById(R.id.typeList1);
		typeList2 = (ListView) mMenuView.findViewById(R.id.typeList2);
		typeList3 = (ListView) mMenuView.findViewById(R.id.typeList3);
		cancel = (Button) mMenuView.findViewById(R.id.cancle);
		confirm = (Button) mMenuView.findViewById(R.id.confirm);
		typeAdapter1 = new ProTypeAdapter(context, firstname);
		typeAdapter2 = new ProTypeAdapter(context, secondname);
		typeAdapter3 = new ProTypeAdapter(context, thirdname);
		typeList1.setAdapter(typeAdapter1);
		typeList2.setAdapter(typeAdapter2);
		typeList3.setAdapter(typeAdapter3);
		// 添加按钮监听
		cancel.setOnClickListener(itemsOnClick);
		confirm.setOnClickListener(itemsOnClick);
		
		typeList1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String typeId = firstname.get(position).getTypeID();
				// A new first-level pick clears the lower names, so getTypeStr never mixes in
				// names from an earlier branch.
				type1 = firstname.get(position).getTypeName();
				type2 = "";
				type3 = "";
				secondname.clear();
				// 第一项固定为“上一级”
				for (int i = 0; i < typeList.size(); i++) {
					// The first pass of the loop adds the back row instead of testing
					// typeList.get(0), so the back row always sits at index 0.
					if (i == 0) {
						secondname.add(otherTypeItem());
						continue;
					}
					if (typeList.get(i).getParentTypeID().equals(typeId)) {
						secondname.add(typeList.get(i));
					}
				}
				// A size above 1 means at least one child besides the back row. For example, a
				// root with two children gives size 3 and moves to level two, while a childless
				// root gives size 1 and stays put. Either way its ID becomes the current pick.
				if (secondname.size() > 1) {
					typeIDStr = typeId;
					typeAdapter2.notifyDataSetChanged();
					typeList1.setVisibility(View.GONE);
					typeList2.setVisibility(View.VISIBLE);
				} else {
					typeIDStr = typeId;

				}
			}
		});
		typeList2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String typeId = secondname.get(position).getTypeID();
				// ID "0" marks the back row. Tapping it only swaps visibility and leaves the names
				// and typeIDStr as they were.
				if (!typeId.equals("0")) {
					type2 = secondname.get(position).getTypeName();
					type3 = "";
					thirdname.clear();
					for (int i = 0; i < typeList.size(); i++) {
						if (i == 0) {
							thirdname.add(otherTypeItem());
							continue;
						}
						if (typeList.get(i).getParentTypeID().equals(typeId)) {
							thirdname.add(typeList.get(i));
						}
					}
					// Same rule as level one: the list moves to level three only if some real
					// child exists, and a childless item is still a final pick.
					if (thirdname.size() > 1) {
						typeIDStr = typeId;
						typeAdapter3.notifyDataSetChanged();
						typeList2.setVisibility(View.GONE);
						typeList3.setVisibility(View.VISIBLE);
					} else {
						typeIDStr = typeId;
					}
				} else {
					// 点击“上一级”返回第一级列表
					typeList1.setVisibility(View.VISIBLE);
					typeList2.setVisibility(View.GONE);
				}
			}
		});
		typeList3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String typeId = thirdname.get(position).getTypeID();
				// Level three has no deeper list, so every real row here is a final pick, and the
				// back row only returns to level two.
				if (typeId.equals("0")) {
					typeList2.setVisibility(View.VISIBLE);
					typeList3.setVisibility(View.GONE);
				} else {
					type3 = thirdname.get(position).getTypeName();
					typeIDStr = typeId;
				}
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 触摸抬起时关闭弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any finger lift that reaches the content view's own listener dismisses the
				// popup. Returning true marks each such touch as handled.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * A fresh back row is built on every refill. Its ID "0" is the value the level-two and
	 * level-three handlers test for.
	 */
	public TypeItem otherTypeItem() {
		TypeItem typeItem = new TypeItem();
		typeItem.setTypeID("0");
		typeItem.setTypeName("上一级");
		typeItem.setParentTypeID("-1");
		return typeItem;
	}

	/**
	 * Joins names with "--" down to the first empty level. For example, "A", "B" and "" give
	 * "A--B". If type2 is empty, type3 is ignored.
	 */
	public String getTypeStr() {
		if ("".equals(type2)) {
			return type1;
		} else if ("".equals(type3)) {
			return type1 + "--" + type2;
		}
		return type1 + "--" + type2 + "--" + type3;
	}

	public String getTypeID() {
		return typeIDStr;
	}
}
