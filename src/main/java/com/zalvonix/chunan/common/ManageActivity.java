package com.zalvonix.chunan.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 界面栈：界面打开时push，pop关闭并移除该类的界面
 */
public class ManageActivity {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void push(Activity activity) {
		activities.add(activity);
	}

	public static void pop(Class<?> cls) {
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass() == cls) {
				it.remove();
				activity.finish();
			}
		}
	}
}
