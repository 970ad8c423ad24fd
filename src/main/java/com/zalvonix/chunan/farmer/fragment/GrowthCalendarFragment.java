/*
 * Shows the growth calendar for one rental. onCreateView binds the list and empty-state views and
 * then calls selectRantPic, which fetches checkRentPicture.do for the rental on a background
 * thread and posts the raw JSON string to the handler hd under MsgWhat.FARMERSELECTTRANTPIC. The
 * handler parses the response into itemList, one map per picture, and either gives the list to a
 * GrowthCalendarAdapter or shows the empty panel with a message. The request is started only after
 * the views are looked up, because the handler writes to those view fields directly.
 */
package com.zalvonix.chunan.farmer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.farmer.adapter.GrowthCalendarAdapter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The suppressions cover the constructor that takes arguments and the SimpleDateFormat built
 * without a locale in getupdateTime.
 */
@SuppressLint({ "ValidFragment", "SimpleDateFormat" })
public class GrowthCalendarFragment extends Fragment {
	private Activity context;
	private MyApplication myApp;
	private ListView growth_calendar_list;
	private GrowthCalendarAdapter adapter;
	// Set by the constructor and sent unchanged as the rentId query parameter.
	private String id = "";
	private LinearLayout refresh_empty;
	private TextView txt_empty_message;
	private TextView go_other;
	// Replaced with a new list on every parsed response, so entries from earlier responses never
	// pile up.
	private List<HashMap<String, Object>> itemList;

	public GrowthCalendarFragment(Activity context, MyApplication myApp,
			String id) {
		this.context = context;
		this.myApp = myApp;
		this.id = id;

	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_growth_calendar,
				container, false);
		growth_calendar_list = (ListView) rootView
				.findViewById(R.id.growth_calendar_list);
		refresh_empty = (LinearLayout) rootView.findViewById(R.id.refresh_empty);
		txt_empty_message = (TextView) rootView.findViewById(R.id.txt_empty_message);
		go_other = (TextView) rootView.findViewById(R.id.go_other);
		// Called after every findViewById so that the handler has non-null views to show or hide.
		selectRantPic(id);
		return rootView;
	}

	/*
	 * 发起网络请求查询生长日历
	 */
	private void selectRantPic(final String rentId) {
		// The HTTP call blocks, so it runs off the UI thread and returns its result only through a
		// Message.
		new Thread() {
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append("http://");
				sb.append("203.0.113.10:17777/sioChuNanWeb/");
				sb.append("checkRentPicture.do?rentId=");
				sb.append(rentId);
				// The response string is passed on unchecked; parsing and all error handling
				// happen in the handler.
				String jsonStr = HttpUtil.httpUtilGet(sb.toString());

				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = MsgWhat.FARMERSELECTTRANTPIC;
				// hd was created with the no-argument Handler constructor, so handleMessage runs
				// on the thread that constructed this fragment rather than on this worker thread.
				hd.sendMessage(message);
			}
		}.start();
	}

	/*
	 * 处理线程返回的数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonMsg");
			switch (msg.what) {
			case MsgWhat.FARMERSELECTTRANTPIC:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					itemList = new ArrayList<HashMap<String, Object>>();
					// parseBoolean returns true only for "true", ignoring case, so any other value
					// of success leads to the generic error toast.
					boolean b = Boolean.parseBoolean(jsonObject.get("success")
							.toString());
					if (b) {
						JSONArray messageslist = jsonObject
								.getJSONArray("rentPicture");
						for (int i = 0; i < messageslist.length(); i++) {
							JSONObject messages = messageslist.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							items.put("growthDesc", messages.get("picDescription")
									.toString());
							// uploadTime must be a number of milliseconds since the epoch; a
							// non-numeric value throws and goes to the catch below.
							items.put("time", getupdateTime(messages.get("uploadTime")
									.toString()));
							items.put("icon", messages.get("picPath").toString());
							items.put("picId", messages.get("picId").toString());
							items.put("fkRentId", messages.get("fkRentId").toString());
							items.put("fkUserId", messages.get("fkUserId").toString());
							itemList.add(items);
						}
						// An empty rentPicture array hides the list and shows the empty panel with
						// its message and no go_other link.
						if (itemList.size() != 0) {
							refresh_empty.setVisibility(View.GONE);
							growth_calendar_list.setVisibility(View.VISIBLE);
							adapter = new GrowthCalendarAdapter(context, itemList);
							growth_calendar_list.setAdapter(adapter);

						} else {
							growth_calendar_list.setVisibility(View.GONE);
							refresh_empty.setVisibility(View.VISIBLE);
							txt_empty_message.setText("暂无生长日历~");
							go_other.setVisibility(View.GONE);

						}

					} else {
						myApp.showLongToast("错误");
					}
				} catch (Exception e) {
					// Catches a missing key, malformed JSON and a bad timestamp alike, and shows
					// one shared error string.
					myApp.showLongToast(getResources().getString(
							R.string.error_msg));
				}
				break;
			}
		}
	};

	/*
	 * 时间转换
	 */
	private String getupdateTime(String createTime) {
		// The timestamp is formatted as year-month-day in the device's default time zone, and the
		// time of day is dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(new Date(Long.parseLong(createTime)));
		return time;

	}

}
