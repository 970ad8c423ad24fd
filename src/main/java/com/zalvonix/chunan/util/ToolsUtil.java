/*
 * Reads the screen size from the context's display metrics and converts between JSONObject and
 * HashMap; each static method works on its own with no shared state.
 */
package com.zalvonix.chunan.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsUtil {
	/**
	 * Returns the width in pixels from the current display metrics, so the value changes with
	 * orientation.
	 */
	public static int getScreenWidth(Context contex) {
		DisplayMetrics dm = contex.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	public static void getDisplayMetrics(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		int densityDPI = dm.densityDpi;
	}
	
	/**
	 * Copies only the top-level keys. Nested objects and arrays stay as JSONObject or JSONArray
	 * values, and a key whose get throws is logged and left out of the map.
	 */
	public static HashMap jsonToMap(JSONObject paramJSONObject){
        Iterator localIterator = paramJSONObject.keys();
        HashMap localHashMap = new HashMap();
        while (localIterator.hasNext()){
            String str = (String)localIterator.next();
            try
            {
                localHashMap.put(str, paramJSONObject.get(str));
            }catch (JSONException localJSONException){
                localJSONException.printStackTrace();
            }
        }
        return localHashMap;
    }

	@SuppressWarnings("unchecked")
	public static String MapTojson(HashMap map) {
		String jsonStr = "{";

		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();

			jsonStr += "'" + entry.getKey() + "':";

			jsonStr += "'" + entry.getValue() + "',";

		}
		// 去掉末尾多余的逗号（空Map时没有逗号）
		if (jsonStr.lastIndexOf(",") >= 0) {
			jsonStr = jsonStr.substring(0, jsonStr.lastIndexOf(","));
		}

		jsonStr += "}";

		return jsonStr;
	}
}
