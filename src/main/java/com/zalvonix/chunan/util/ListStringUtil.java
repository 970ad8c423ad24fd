/*
 * Builds fixed option lists for pickers and sort menus, and sizes a ListView to fit all its rows.
 * Each list is a new ArrayList of HashMaps holding string values, and the keys differ from list to
 * list. Every call returns fresh objects, so a caller can add to or change a list without
 * affecting later calls. The list builders share no state and can be called in any order.
 * setListViewHeight depends only on the adapter already set on the view.
 */
package com.zalvonix.chunan.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListStringUtil {
	/**
	 * Returns four distance options; each count holds the numeric part of its name as a string,
	 * e.g. the "3km" entry has count "3".
	 */
	public static ArrayList<HashMap<String,Object>> kmTitle(){
		ArrayList<HashMap<String,Object>> km=new ArrayList<HashMap<String,Object>>();
		
		HashMap<String,Object> item_km1=new HashMap<String, Object>();
		item_km1.put("name", "1km");
		item_km1.put("count", "1");
		km.add(item_km1);

		HashMap<String,Object> item_km2=new HashMap<String, Object>();
		item_km2.put("name", "3km");
		item_km2.put("count", "3");
		km.add(item_km2);
		
		HashMap<String,Object> item_km3=new HashMap<String, Object>();
		item_km3.put("name", "5km");
		item_km3.put("count", "5");
		km.add(item_km3);
		
		HashMap<String,Object> item_km4=new HashMap<String, Object>();
		item_km4.put("name", "8km");
		item_km4.put("count", "8");
		km.add(item_km4);
		
		return km;
	}
	
	/**
	 * Returns five sort options whose count values run "0" to "4" in list order, so each entry's
	 * count equals its index.
	 */
	public static ArrayList<HashMap<String,Object>> otherTitle(){
		ArrayList<HashMap<String,Object>> other=new ArrayList<HashMap<String,Object>>();
		
		HashMap<String, Object> item_other1=new HashMap<String,Object>();
		item_other1.put("name", "默认");
		item_other1.put("count", "0");
		other.add(item_other1);
		
		HashMap<String, Object> item_other2=new HashMap<String,Object>();
		item_other2.put("name", "活动比例");
		item_other2.put("count", "1");
		other.add(item_other2);
		
		HashMap<String, Object> item_other3=new HashMap<String,Object>();
		item_other3.put("name", "价格最高");
		item_other3.put("count", "2");
		other.add(item_other3);
		
		HashMap<String, Object> item_other4=new HashMap<String,Object>();
		item_other4.put("name", "价格最低");
		item_other4.put("count", "3");
		other.add(item_other4);
		
		HashMap<String, Object> item_other5=new HashMap<String,Object>();
		item_other5.put("name", "评论数");
		item_other5.put("count", "4");
		other.add(item_other5);
	
		return other;
	}
	
	/**
	 * Both entries use the same text for typeID and typeName, so either key yields the displayed
	 * value.
	 */
	public static ArrayList<HashMap<String,Object>> sex(){
		ArrayList<HashMap<String,Object>> sex=new ArrayList<HashMap<String,Object>>();
		
		HashMap<String, Object> item_man=new HashMap<String,Object>();
		item_man.put("typeID", "男");
		item_man.put("typeName", "男");
		sex.add(item_man);
		
		HashMap<String, Object> item_woman=new HashMap<String,Object>();
		item_woman.put("typeID", "女");
		item_woman.put("typeName", "女");
		sex.add(item_woman);
		
		return sex;
	}
	
	/**
	 * IDs are "1", "2" and "4", so list position does not equal the ID value, e.g. index 2 holds
	 * orderStateID "4".
	 */
	public static List<HashMap<String,Object>> orderState(){
		List<HashMap<String,Object>> orderState=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> kind_0 = new HashMap<String, Object>();
		kind_0.put("orderStateID", "1");
		kind_0.put("orderStateName", "未支付");
		orderState.add(kind_0);
		HashMap<String, Object> kind_1 = new HashMap<String, Object>();
		kind_1.put("orderStateID", "2");
		kind_1.put("orderStateName", "已付款");
		orderState.add(kind_1);
		HashMap<String, Object> kind_2 = new HashMap<String, Object>();
		kind_2.put("orderStateID", "4");
		kind_2.put("orderStateName", "已完成");
		orderState.add(kind_2);
		return orderState;
	}

	/**
	 * Uses the same typeID/typeName keys as sex(), with IDs "1" and "2".
	 */
	public static ArrayList<HashMap<String, Object>> searchType() {
		ArrayList<HashMap<String,Object>> type=new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> map_1=new HashMap<String, Object>();
		map_1.put("typeID", "1");
		map_1.put("typeName", "商品");
		type.add(map_1);
		HashMap<String,Object> map_2=new HashMap<String, Object>();
		map_2.put("typeID", "2");
		map_2.put("typeName", "店铺");
		type.add(map_2);
		return type;
	}
	
	/**
	 * Sets the view's height to the sum of its row heights plus the dividers between rows, e.g.
	 * three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304 px. The view must already
	 * have layout parameters, because params is used without a null check.
	 */
	public static void setListViewHeight(ListView leistView){
		// 获取ListView对应的Adapter  
		  ListAdapter listAdapter = leistView.getAdapter();  
		  if (listAdapter == null) {  
		   return;  
		  }  
		  int totalHeight = 0;  
		  for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
		   // Passing null as convertView makes the adapter build a new row view for every item, so
		   // a long list costs one row creation per item.
		   View listItem = listAdapter.getView(i, null, leistView);  
		   // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports the height it
		   // wants with no limit from the parent.
		   listItem.measure(0, 0); // 计算子项View 的宽高  
		   totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
		  }  
		  
		  ViewGroup.LayoutParams params = leistView.getLayoutParams();  
		  params.height = totalHeight  
		  + (leistView.getDividerHeight() * (listAdapter.getCount() - 1));  
		  // listView.getDividerHeight()获取子项间分隔符占用的高度  
		  // params.height最后得到整个ListView完整显示需要的高度  
		  leistView.setLayoutParams(params);
	}
}
