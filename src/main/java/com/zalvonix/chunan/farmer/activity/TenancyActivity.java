/*
 * Runs a multi-step order screen for renting farm land, hiring farm workers for a number of
 * quarters, and buying seed and fertilizer, then passes the created order to FarmPayActivity for
 * payment. The field type holds the current step (1 land, 2 farmer count, 3 seeds, 4 fertilizer, 5
 * summary), and first_type holds the step the Intent opened on. choseType moves between steps by
 * toggling the five type_* layouts. Each network request runs on a new Thread and posts its JSON
 * string to the Handler hd, which parses it on the main thread. doFourtype must run before
 * submission, because it fills totalPrice, which both order builders send as orderPrice.
 */
package com.zalvonix.chunan.farmer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.HttpUtil;
import com.zalvonix.chunan.common.MsgWhat;
import com.zalvonix.chunan.common.MyApplication;
import com.zalvonix.chunan.common.SysMessage;
import com.zalvonix.chunan.farmer.adapter.ChoseSeedOrFertilizerAdapter;
import com.zalvonix.chunan.farmer.adapter.FarmerQuarterAdapter;
import com.zalvonix.chunan.farmer.adapter.RentOrOrderLandAdapter;
import com.zalvonix.chunan.farmer.adapter.RentResultAdapter;
import com.zalvonix.chunan.farmer.adapter.SeedOrFertilizerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租地页面
 * 
 */
@SuppressLint("ShowToast")
public class TenancyActivity extends Activity implements OnClickListener {
	/**
	 * Current step index, kept between 1 and 5. It is set from the Intent in onCreate and
	 * afterwards changed only by choseType.
	 */
	private int type = 1;
	private ImageView back, next;
	private LinearLayout type_first, type_two, type_three, type_four,
			type_five;
	private ListView rent_land_list, rent_seed_list, rent_fertilizer_list,
			chose_seed_result, chose_fertilizer_result, result_listView;
	private TextView chose_land_result, tv_order_total_value, title,
			fertilizer_adcice, seed_adcice, farmer_num_notice;
	/**
	 * Land rows parsed from the rent-info reply. The list is rebuilt on each reply and handed to
	 * rentOrOrderLandAdapter.
	 */
	private ArrayList<HashMap<String, Object>> rentOrOrderLandData;
	private RentOrOrderLandAdapter rentOrOrderLandAdapter;
	private RentResultAdapter rentResultAdapter;
	/**
	 * The lists the two catalog adapters display. They are filled once from the menu maps, then
	 * cleared and refilled in place by the category radio listeners, so they must never be
	 * reassigned or the adapters would keep showing the old list.
	 */
	private ArrayList<HashMap<String, Object>> seedData, fertilizerData;
	private SeedOrFertilizerAdapter seedAdapter, fertilizerAdapter;
	private ChoseSeedOrFertilizerAdapter choseSeedAdapter, choseFertilizerAdapter;
	private LinearLayout chose_seed_result_layout, fertilizer_menu_type,
			seed_menu_type, chose_fertilizer_result_layout;
	private Button btn_numadd, btn_numdec;
	private TextView et_num;
	/**
	 * Catalog items grouped by category name (typeName). Each key becomes one category button in
	 * the side menu.
	 */
	private HashMap<String, List<HashMap<String, Object>>> seedMenuMap, FertilizerMenuMap;
	/**
	 * list_seed_result and list_fertilizer_result are the chosen items, shared with the selection
	 * adapters. doFourtype and the order builders read seedNum/ferNum and price from them.
	 * list_result holds the summary rows.
	 */
	private List<HashMap<String, Object>> list_seed_result,list_fertilizer_result,list_result;
	/**
	 * selectLandData is taken from chose_land_result's tag when leaving step 1. It stays null when
	 * the screen opens past step 1, which skips the land row and land price in doFourtype.
	 */
	private HashMap<String, Object> selectLandData = null,selectSeedData = null,selectFertilizerData = null;
	private MyApplication myApp;
	/**
	 * Loading dialog of the latest request; hd dismisses it on any reply.
	 */
	private Dialog dialog;
	private Spinner quarter;
	private FarmerQuarterAdapter farmerQuarterAdapter;
	private List<HashMap<String, Object>> quarterList;
	/**
	 * popleNum is the farmer count used in totals and orders. firstFarmerNum is the floor the
	 * minus button cannot go below. first_type is the Intent's starting step; it decides which
	 * steps are skipped and when back closes the screen.
	 */
	private int popleNum = 0,firstFarmerNum = 1,first_type;
	/**
	 * farmerPrice is per farmer per quarter and is read from the rent-info reply. totalPrice is
	 * recomputed by doFourtype and sent as orderPrice.
	 */
	double farmerPrice = 0.0,totalPrice=0.0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tenancy);
		type_first = (LinearLayout) findViewById(R.id.type_first);
		type_two = (LinearLayout) findViewById(R.id.type_two);
		type_three = (LinearLayout) findViewById(R.id.type_three);
		type_four = (LinearLayout) findViewById(R.id.type_four);
		type_five = (LinearLayout) findViewById(R.id.type_five);
		back = (ImageView) findViewById(R.id.back);
		next = (ImageView) findViewById(R.id.next);
		rent_land_list = (ListView) findViewById(R.id.rent_land_list);
		chose_land_result = (TextView) findViewById(R.id.chose_land_result);
		btn_numdec = (Button) findViewById(R.id.btn_numdec);
		btn_numadd = (Button) findViewById(R.id.btn_numadd);
		et_num = (TextView) findViewById(R.id.et_num);
		// Starting farmer count; leaving step 1 recomputes it from the chosen land size.
		et_num.setText("1");
		rent_seed_list = (ListView) findViewById(R.id.rent_seed_list);
		rent_fertilizer_list = (ListView) findViewById(R.id.rent_fertilizer_list);
		chose_seed_result = (ListView) findViewById(R.id.chose_seed_result);
		chose_fertilizer_result = (ListView) findViewById(R.id.chose_fertilizer_result);
		fertilizer_menu_type = (LinearLayout) findViewById(R.id.fertilizer_menu_type);
		seed_menu_type = (LinearLayout) findViewById(R.id.seed_menu_type);
		fertilizer_adcice = (TextView) findViewById(R.id.fertilizer_adcice);
		seed_adcice = (TextView) findViewById(R.id.seed_adcice);
		result_listView = (ListView) findViewById(R.id.result_listView);
		farmer_num_notice = (TextView) findViewById(R.id.farmer_num_notice);
		tv_order_total_value = (TextView) findViewById(R.id.tv_order_total_value);
		title = (TextView) findViewById(R.id.title);
		chose_seed_result_layout = (LinearLayout) findViewById(R.id.chose_seed_result_layout);
		chose_fertilizer_result_layout = (LinearLayout) findViewById(R.id.chose_fertilizer_result_layout);
		quarter = (Spinner) findViewById(R.id.quarter);

		myApp = MyApplication.getInstance();
		// Result lists are created before their adapters so that each adapter and this class hold
		// the same list object.
		seedData = new ArrayList<HashMap<String, Object>>();
		fertilizerData = new ArrayList<HashMap<String, Object>>();
		list_seed_result = new ArrayList<HashMap<String, Object>>();
		list_fertilizer_result = new ArrayList<HashMap<String, Object>>();
		list_result = new ArrayList<HashMap<String, Object>>();
		quarterList = new ArrayList<HashMap<String, Object>>();
		// Fills quarterList with four options, 1 to 4 quarters, for the spinner.
		quarterList = farmerQuarterList(quarterList);
		choseSeedAdapter = new ChoseSeedOrFertilizerAdapter(this,list_seed_result,1);
		choseFertilizerAdapter = new ChoseSeedOrFertilizerAdapter(this,list_fertilizer_result,2);
		farmerQuarterAdapter = new FarmerQuarterAdapter(this, quarterList);
		rentResultAdapter = new RentResultAdapter(this, list_result);
		chose_seed_result.setAdapter(choseSeedAdapter);
		chose_fertilizer_result.setAdapter(choseFertilizerAdapter);
		quarter.setAdapter(farmerQuarterAdapter);
		result_listView.setAdapter(rentResultAdapter);
		// Both fields read the same extra, defaulting to 1. type then advances with the steps
		// while first_type keeps the entry point.
		type = getIntent().getIntExtra("type", 1);
		first_type=getIntent().getIntExtra("type", 1);
		// Each entry step shows its own layout. Types 1 and 2 set popleNum to 1 so a farmer row is
		// priced; types 3 and 4 leave it at 0, so doFourtype adds no farmer cost. Any other value
		// shows no layout.
		switch (type) {
		case 1:
			title.setText("租地");
			type_first.setVisibility(View.VISIBLE);
			popleNum = 1;
			break;
		case 2:
			title.setText("续租新农人");
			type_two.setVisibility(View.VISIBLE);
			popleNum = 1;
			break;
		case 3:
			title.setText("购买种子肥料");
			type_three.setVisibility(View.VISIBLE);
			// The same advice extra fills both the seed and the fertilizer hint.
			fertilizer_adcice.setText(getIntent().getStringExtra("advice"));
			seed_adcice.setText(getIntent().getStringExtra("advice"));
			break;
		case 4:
			title.setText("购买肥料");
			type_four.setVisibility(View.VISIBLE);
			fertilizer_adcice.setText(getIntent().getStringExtra("advice"));
			break;
		}
		// Catalogs load for every entry type, since the seed and fertilizer lists and the farmer
		// price all come from this one reply; page 0 is requested.
		selectRantInfo(0);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		btn_numdec.setOnClickListener(this);
		btn_numadd.setOnClickListener(this);
	}

	/**
	 * These serve as switch case labels, which must be compile-time constants, so the MsgWhat
	 * values have to be static final constants.
	 */
	final private int selectRantInfo = MsgWhat.FARMERSELECTRANTINFO, addRentOrder = MsgWhat.FARMERADDRENTORDER,addSFOrder=MsgWhat.FARMERADDSFORDER;
	@SuppressLint("HandlerLeak")
	private Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every reply carries its body under jsonMsg in the message Bundle.
			final String jsonStr = msg.getData().getString("jsonMsg");
			// The dialog is dismissed before any parsing, so it closes on success, server error
			// and parse failure alike.
			if(dialog != null){
				dialog.dismiss();
			}
			switch (msg.what) {
			case selectRantInfo:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// farmerPrice is read and shown before the success flag is checked, so even a
					// failed reply needs this field to avoid falling into the catch.
					farmerPrice = Double.parseDouble(jsonObject.get("farmerPrice").toString());
					farmer_num_notice.setText("￥"+ jsonObject.get("farmerPrice").toString()+"  元/人/季度(最多选择10人)");
					// The land list and both menu maps are created fresh for this reply, replacing
					// any earlier ones.
					rentOrOrderLandData = new ArrayList<HashMap<String, Object>>();
					seedMenuMap = new HashMap<String, List<HashMap<String, Object>>>();
					FertilizerMenuMap = new HashMap<String, List<HashMap<String, Object>>>();
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						// 土地
						JSONArray jsonLand = jsonObject.getJSONArray("land");
						for (int i = 0; i < jsonLand.length(); i++) {
							// Each land object is copied into a map of strings. A missing key
							// throws JSONException, which the catch below turns into an error
							// toast before the adapter is set.
							JSONObject messages = jsonLand.getJSONObject(i);
							HashMap<String, Object> items = new HashMap<String, Object>();
							items.put("landName", messages.get("landName").toString());
							items.put("landId", messages.get("landId").toString());
							items.put("landLocation", messages.get("landLocation").toString());
							items.put("landLatitude", messages.get("landLatitude").toString());
							items.put("landLongitude", messages.get("landLongitude").toString());
							items.put("count", messages.get("count").toString());
							items.put("unit", messages.get("unit").toString());
							items.put("price", messages.get("price").toString());
							items.put("state", messages.get("state").toString());
							items.put("alreadyRent", messages.get("alreadyRent").toString());
							items.put("description", messages.get("description").toString());
							items.put("advice", messages.get("advice").toString());
							items.put("city", messages.get("city").toString());
							items.put("county", messages.get("county").toString());
							items.put("icon", messages.get("icon").toString());
							rentOrOrderLandData.add(items);
						}
						// chose_land_result is handed to the adapter, and choseType later reads
						// the selected land map from that view's tag.
						rentOrOrderLandAdapter = new RentOrOrderLandAdapter(TenancyActivity.this, rentOrOrderLandData,chose_land_result);
						rent_land_list.setAdapter(rentOrOrderLandAdapter);
						
						int i,j,g;
						String[] seedIds,fertIds;
						// A non-empty seedIds extra is a comma-separated list of seed ids; for
						// example "3,7" splits into [3, 7]. An empty string makes every seed
						// selectable.
						if(!getIntent().getStringExtra("seedIds").equals(""))
						{
							seedIds=getIntent().getStringExtra("seedIds").split(",");
						}else{
							seedIds=new String[0];
						}
						// 种子
						JSONArray jsonseed = jsonObject.getJSONArray("seed");
						// The seed array is an array of groups, one per category. Each group
						// becomes one list stored under its category name.
						for (i = 0; i < jsonseed.length(); i++) {
							JSONArray jsonSeedlist = jsonseed.getJSONArray(i);
							List<HashMap<String, Object>> seedList = new ArrayList<HashMap<String, Object>>();
							String m = "";
							for (j = 0; j < jsonSeedlist.length(); j++) {
								JSONObject jsonSeed = jsonSeedlist.getJSONObject(j);
								HashMap<String, Object> items = new HashMap<String, Object>();
								items.put("typeID", jsonSeed.get("seetTypeId").toString());
								items.put("typeName", jsonSeed.get("seedTypeName").toString());
								items.put("seedID", jsonSeed.get("seedId").toString());
								items.put("seedName", jsonSeed.get("seedName").toString());
								items.put("type", jsonSeed.get("type").toString());
								items.put("price", jsonSeed.get("price").toString());
								items.put("desc",jsonSeed.get("description").toString());
								items.put("unit",jsonSeed.get("unit").toString());
								items.put("icon", jsonSeed.get("icon").toString());
								// selectable ends as "true" only if the seed id equals one of
								// seedIds. A mismatch writes "false", and a later match overwrites
								// it with "true" and stops. With seedIds [3, 7] and seedId 7, g=0
								// writes false and g=1 writes true.
								if(seedIds.length>0)
								{
									for(g=0;g<seedIds.length;g++)
									{
										if(jsonSeed.get("seedId").toString().equals(seedIds[g]))
										{
											items.put("selectable", "true");
											break;
										}
										items.put("selectable", "false");
									}
								}else{
									items.put("selectable", "true");
								}
								seedList.add(items);
								// m ends as the typeName of the group's last item, so the group is
								// keyed by that name. An empty group keeps m at its initial value.
								// Two groups with the same name leave only the later one in the
								// map.
								m = items.get("typeName").toString();
							}
							seedMenuMap.put(m, seedList);
						}
						// Flattens all groups into seedData in the map's iteration order, which
						// HashMap does not define. AddSeedMenuType walks the same keys, so its 全部
						// list matches this initial content.
						Iterator<String> seedIterator = seedMenuMap.keySet().iterator();
						while (seedIterator.hasNext()) {
							String str = seedIterator.next();
							for (i = 0; i < seedMenuMap.get(str).size(); i++) {
								seedData.add(seedMenuMap.get(str).get(i));
							}
						}
						// The menu is built before the adapter exists. Its listener only touches
						// seedAdapter when a button is checked, and by then the adapter is set.
						AddSeedMenuType();
						// The adapter shares seedData and list_seed_result with this class.
						// Category clicks refill seedData in place, and the chosen seeds are read
						// back from list_seed_result.
						seedAdapter = new SeedOrFertilizerAdapter(TenancyActivity.this,seedData,list_seed_result,chose_seed_result,choseSeedAdapter,chose_seed_result_layout,1);
						rent_seed_list.setAdapter(seedAdapter);
						
						// fertIds follows the same rule as seedIds: a comma-separated id list, or
						// empty to allow every fertilizer.
						if(!getIntent().getStringExtra("fertIds").equals(""))
						{
							fertIds=getIntent().getStringExtra("fertIds").split(",");
						}else{
							fertIds=new String[0];
						}
						// 肥料
						JSONArray jsonfertilizer = jsonObject.getJSONArray("fertilizer");
						for (i = 0; i < jsonfertilizer.length(); i++) {
							JSONArray jsonfertilizerlist = jsonfertilizer.getJSONArray(i);
							List<HashMap<String, Object>> fertilizerList = new ArrayList<HashMap<String, Object>>();
							String m = "";
							for (j = 0; j < jsonfertilizerlist.length(); j++) {
								JSONObject jsonFertilizer = jsonfertilizerlist.getJSONObject(j);
								HashMap<String, Object> items = new HashMap<String, Object>();
								items.put("typeID", jsonFertilizer.get("fertTypeId").toString());
								items.put("typeName", jsonFertilizer.get("fertTypeName").toString());
								items.put("fertID", jsonFertilizer.get("fertilizerId").toString());
								items.put("fertName", jsonFertilizer.get("fertilizerName").toString());
								items.put("type", jsonFertilizer.get("type").toString());
								items.put("price", jsonFertilizer.get("price").toString());
								items.put("desc",jsonFertilizer.get("description").toString());
								items.put("unit",jsonFertilizer.get("unit").toString());
								items.put("icon", jsonFertilizer.get("icon").toString());
								// Same matching rule as for seeds: selectable is "true" only when
								// fertilizerId equals an entry of fertIds.
								if(fertIds.length>0)
								{
									for(g=0;g<fertIds.length;g++)
									{
										if(jsonFertilizer.get("fertilizerId").toString().equals(fertIds[g]))
										{
											items.put("selectable", "true");
											break;
										}
										items.put("selectable", "false");
									}
								}else{
									items.put("selectable", "true");
								}
								fertilizerList.add(items);
								m = items.get("typeName").toString();
							}
							// Keyed by the last item's fertTypeName; a duplicate name replaces the
							// earlier group.
							FertilizerMenuMap.put(m, fertilizerList);
						}
						Iterator<String> fertilizerIterator = FertilizerMenuMap.keySet().iterator();
						while (fertilizerIterator.hasNext()) {
							String str = fertilizerIterator.next();
							for (i = 0; i < FertilizerMenuMap.get(str).size(); i++) {
								fertilizerData.add(FertilizerMenuMap.get(str).get(i));
							}
						}
						AddFertilizerMenuType();
						// Shares fertilizerData and list_fertilizer_result with this class, as the
						// seed adapter does for seeds.
						fertilizerAdapter = new SeedOrFertilizerAdapter(TenancyActivity.this,fertilizerData,list_fertilizer_result,chose_fertilizer_result,choseFertilizerAdapter,chose_fertilizer_result_layout,2);
						rent_fertilizer_list.setAdapter(fertilizerAdapter);
					} else {
						// A false success flag shows a generic error toast, and no adapters are
						// attached.
						myApp.showLongToast( "错误");
					}
				} catch (Exception e) {
					// Any failure while parsing, including a missing key in one item, lands here.
					// Lists and adapters set before the failure stay in place.
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			// Rent order created. The server's orderPrice and orderId go to FarmPayActivity, and
			// this screen finishes, removing it from the back stack.
			case addRentOrder:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						Intent intent = new Intent(TenancyActivity.this,FarmPayActivity.class);
						intent.putExtra("orderPrice",jsonObject.get("orderPrice").toString());
						intent.putExtra("orderId",jsonObject.get("orderId").toString());
						intent.putExtra("subject", "厨男农场订单");
						intent.putExtra("body", "厨男农场订单");
						intent.putExtra("type", 2);
						intent.putExtra("payType", 2);
						startActivity(intent);
						finish();
					} else {
						myApp.showLongToast( "错误");
					}
				} catch (JSONException e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			// Same hand-off as addRentOrder, for seed, fertilizer or farmer-renewal orders.
			case addSFOrder:
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (Boolean.parseBoolean(jsonObject.get("success").toString())) {
						Intent intent = new Intent(TenancyActivity.this,FarmPayActivity.class);
						intent.putExtra("orderPrice",jsonObject.get("orderPrice").toString());
						intent.putExtra("orderId",jsonObject.get("orderId").toString());
						intent.putExtra("subject", "厨男农场订单");
						intent.putExtra("body", "厨男农场订单");
						intent.putExtra("type", 2);
						intent.putExtra("payType", 2);
						startActivity(intent);
						finish();
					} else {
						myApp.showLongToast( "错误");
					}
				} catch (JSONException e) {
					myApp.showLongToast(getResources().getString(R.string.error_msg));
				}
				break;
			}
		};
	};

	/**
	 * Shows a loading dialog, then fetches the catalog on a new Thread with HttpUtil.httpUtilGet.
	 * The resulting string is posted to hd under the selectRantInfo code, and hd dismisses the
	 * dialog.
	 */
	private void selectRantInfo(final int pageNo) {
		dialog=new SysMessage(TenancyActivity.this).showLoading("正在加载,请稍后...");
		new Thread() {
			public void run() {
				// Runs off the main thread, since Android refuses network calls on it. The Message
				// carries only the Bundle and the what code.
				String jsonStr = HttpUtil.httpUtilGet("http://203.0.113.10:17777/farmWeb/selectRentInfo.do?pageNo="+ pageNo);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = selectRantInfo;
				hd.sendMessage(message);
			}
		}.start();
	}

	// 生成租地订单
	private void addRentOrder(String userID, int popleNum, int quarter,HashMap<String, Object> selectLandData,List<HashMap<String, Object>> selectSeed,List<HashMap<String, Object>> selectFertilizer) {
		// Builds the rent order body and POSTs it on a worker thread; the reply comes back to hd
		// as addRentOrder.
		dialog=new SysMessage(TenancyActivity.this).showLoading("正在生成订单,请稍后...");
		// 用户ID|fkUserId、土地ID|landId、年租数量|rentDate、租地数量|rentNum、租地价格|rentPrice、农民数量|farmerNum、季度|quarter、订单价格|orderPrice、种子
		// ID|seedId、肥料ID|fertId、数量|count、价格|price
		int rentDate = Integer.parseInt(selectLandData.get("yearNum").toString());
		int num = Integer.parseInt(selectLandData.get("num").toString());
		double landPrice = Double.parseDouble(selectLandData.get("price").toString());
		final JSONObject json = new JSONObject();
		try {
			json.put("fkUserId", userID);
			json.put("landId", selectLandData.get("landId").toString());
			json.put("rentDate", rentDate);
			json.put("rentNum", num);
			json.put("farmerNum", popleNum);
			json.put("quarter", quarter);
			// rentPrice uses the same formula as doFourtype's land row: 2 years × 3 units × 100
			// gives 600.
			json.put("rentPrice", rentDate * num * landPrice);
			// orderPrice is the totalPrice left by doFourtype when step 5 was shown, so the server
			// gets the same figure as the summary.
			json.put("orderPrice", totalPrice);
			// A non-empty orderTiem becomes beginTime with rentState 1. Otherwise rentState is 0
			// and beginTime is empty.
			if(!selectLandData.get("orderTiem").toString().equals(""))
			{
				json.put("beginTime",selectLandData.get("orderTiem").toString());
				json.put("rentState",1);
			}else{
				json.put("rentState",0);
				json.put("beginTime","");
			}
			//种子
			JSONObject seedJson;
			HashMap<String, Object> seed;
			// Each chosen seed becomes {seedId, count, price}, with count taken from seedNum. Only
			// the unit price and count are sent, not their product.
			if(selectSeed!=null&&selectSeed.size()>0)
			{
				JSONArray seedArr=new JSONArray();
				for(int i=0;i<selectSeed.size();i++)
				{
					seedJson = new JSONObject();
					seed=selectSeed.get(i);
					int count = Integer.parseInt(seed.get("seedNum").toString());
					double price = Double.parseDouble(seed.get("price").toString());
					seedJson.put("seedId", seed.get("seedID").toString());
					seedJson.put("count", count);
					seedJson.put("price", price);
					seedArr.put(seedJson);
				}
				json.put("seed", seedArr);
			}else{
				// org.json removes a key put with a null value, so no seed field is sent when
				// nothing was chosen.
				json.put("seed", null);
			}
			//肥料
			JSONObject fertilizerJson;
			HashMap<String, Object> fertilizer;
			// Same shape as the seed array, with count taken from ferNum and the id sent as
			// fertId.
			if(selectFertilizer!=null&&selectFertilizer.size()>0)
			{
				JSONArray fertilizerArr=new JSONArray();
				for (int i = 0; i < selectFertilizer.size(); i++) {
					fertilizerJson = new JSONObject();
					fertilizer = selectFertilizer.get(i);
					int count = Integer.parseInt(fertilizer.get("ferNum").toString());
					double price = Double.parseDouble(fertilizer.get("price").toString());
					fertilizerJson.put("fertId", fertilizer.get("fertID").toString());
					fertilizerJson.put("count", count);
					fertilizerJson.put("price", price);
					fertilizerArr.put(fertilizerJson);
				}
				json.put("fertilizer", fertilizerArr);
			}else{
				json.put("fertilizer", null);
			}
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		// The request runs on its own thread and hands the reply string to hd as addRentOrder.
		new Thread() {
			public void run() {
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/farmWeb/addRentOrder.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = addRentOrder;
				hd.sendMessage(message);
			}
		}.start();
	}
	
	//生成种子肥料订单
	private void addSFOrder(String userID,String rentId,List<HashMap<String, Object>> selectSeed,List<HashMap<String, Object>> selectFertilizer,int type,int farmerNum,int quarter) {
		// Builds an order against an existing rent, with rentId passed in from the Intent, and
		// POSTs it. type chooses the body: 3 sends seeds and fertilizer, 4 only fertilizer, and 5
		// only farmerNum and quarter. Any other value sends just the user, rent and price.
		dialog=new SysMessage(TenancyActivity.this).showLoading("正在生成订单,请稍后...");
		//  用户ID|fkUserId、续租地ID|rentId、种子ID|seedId、肥料ID|fertId、数量|count、价格|price
		final JSONObject json = new JSONObject();
		try {
			json.put("fkUserId", userID);
			json.put("rentId", rentId);
			json.put("orderPrice", totalPrice);
			//种子
			JSONObject seedJson;
			HashMap<String, Object> seed;
			JSONObject fertilizerJson;
			HashMap<String, Object> fertilizer;
			// With type 3, either list may be empty; that list's key is then dropped from the
			// body.
			if(type==3)//种子肥料
			{
				if(selectSeed!=null&&selectSeed.size()>0)
				{
					JSONArray seedArr=new JSONArray();
					for(int i=0;i<selectSeed.size();i++)
					{
						seedJson = new JSONObject();
						seed=selectSeed.get(i);
						int count = Integer.parseInt(seed.get("seedNum").toString());
						double price = Double.parseDouble(seed.get("price").toString());
						seedJson.put("seedId", seed.get("seedID").toString());
						seedJson.put("count", count);
						seedJson.put("price", price);
						seedArr.put(seedJson);
					}
					json.put("seed", seedArr);
				}else{
					json.put("seed", null);
				}
				//肥料
				if(selectFertilizer!=null&&selectFertilizer.size()>0)
				{
					JSONArray fertilizerArr=new JSONArray();
					for (int i = 0; i < selectFertilizer.size(); i++) {
						fertilizerJson = new JSONObject();
						fertilizer = selectFertilizer.get(i);
						int count = Integer.parseInt(fertilizer.get("ferNum").toString());
						double price = Double.parseDouble(fertilizer.get("price").toString());
						fertilizerJson.put("fertId", fertilizer.get("fertID").toString());
						fertilizerJson.put("count", count);
						fertilizerJson.put("price", price);
						fertilizerArr.put(fertilizerJson);
					}
					json.put("fertilizer", fertilizerArr);
				}else{
					json.put("fertilizer", null);
				}
			}else if(type==4)//肥料
			{
				if(selectFertilizer!=null&&selectFertilizer.size()>0)
				{
					JSONArray fertilizerArr=new JSONArray();
					for (int i = 0; i < selectFertilizer.size(); i++) {
						fertilizerJson = new JSONObject();
						fertilizer = selectFertilizer.get(i);
						int count = Integer.parseInt(fertilizer.get("ferNum").toString());
						double price = Double.parseDouble(fertilizer.get("price").toString());
						fertilizerJson.put("fertId", fertilizer.get("fertID").toString());
						fertilizerJson.put("count", count);
						fertilizerJson.put("price", price);
						fertilizerArr.put(fertilizerJson);
					}
					json.put("fertilizer", fertilizerArr);
				}else{
					json.put("fertilizer", null);
				}	
			}else if(type==5)//人员
			{
				// The null puts drop the seed and fertilizer keys, and farmerNum and quarter carry
				// the renewal.
				json.put("seed",null);
				json.put("fertilizer", null);
				json.put("farmerNum",farmerNum);
				json.put("quarter",quarter);
			}
			
		} catch (JSONException e) {
			myApp.showLongToast("请求超时！");
		}
		new Thread() {
			public void run() {
				// The reply is posted to hd under addSFOrder, which opens the payment screen on
				// success.
				String jsonStr = HttpUtil.httpUtilPost("http://203.0.113.10:17777/farmWeb/addSFOrder.do", json);
				Bundle b = new Bundle();
				b.putString("jsonMsg", jsonStr);
				Message message = new Message();
				message.setData(b);
				message.what = addSFOrder;
				hd.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Builds a vertical RadioGroup and adds it to seed_menu_type. It has a 全部 button tagged with
	 * every seed and one button per category tagged with that category's list. Checking a button
	 * copies its tag list into seedData and refreshes seedAdapter.
	 */
	private void AddSeedMenuType() {
		final RadioGroup seedMenuRadioGroup = new RadioGroup(this);
		seedMenuRadioGroup.setOrientation(RadioGroup.VERTICAL);
		seedMenuRadioGroup.setGravity(Gravity.CENTER_VERTICAL);
		final RadioButton allSeedRadioButton = new RadioButton(this);
		allSeedRadioButton.setText("全部");
		allSeedRadioButton.setTextSize(16);
		allSeedRadioButton.setButtonDrawable(android.R.color.transparent);
		allSeedRadioButton.setPadding(12, 5, 12, 5);
		allSeedRadioButton.setGravity(Gravity.CENTER);
		// 全部 starts selected, not checked, so its background state marks it as current while the
		// group has no checked button. The listener clears this flag once another category is
		// picked.
		allSeedRadioButton.setSelected(true);
		allSeedRadioButton.setTextColor(getResources().getColor(R.color.TextColorBlack));
		allSeedRadioButton.setBackgroundResource(R.anim.menu_type);
		allSeedRadioButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

		// Built from seedMenuMap itself, so it holds every seed, including those marked selectable
		// false.
		List<Object> localList = new ArrayList<Object>();
		Iterator<String> localIteratorAll = seedMenuMap.keySet().iterator();
		while (localIteratorAll.hasNext()) {
			String str = localIteratorAll.next();
			for (int i = 0; i < seedMenuMap.get(str).size(); i++) {
				localList.add(seedMenuMap.get(str).get(i));
			}
		}
		allSeedRadioButton.setTag(localList);
		seedMenuRadioGroup.addView(allSeedRadioButton);

		Iterator<Map.Entry<String, List<HashMap<String, Object>>>> localIterator = seedMenuMap.entrySet().iterator();
		while (localIterator.hasNext()) {
			Map.Entry<String, List<HashMap<String, Object>>> localEntry = localIterator.next();
			RadioButton seedTypeRadioButton = new RadioButton(this);
			seedTypeRadioButton.setText(localEntry.getKey());
			seedTypeRadioButton.setButtonDrawable(android.R.color.transparent);
			seedTypeRadioButton.setPadding(12, 5, 12, 5);
			seedTypeRadioButton.setTextSize(16);
			seedTypeRadioButton.setGravity(Gravity.CENTER);
			seedTypeRadioButton.setTextColor(getResources().getColor(R.color.TextColorBlack));
			seedTypeRadioButton.setBackgroundResource(R.anim.menu_type);
			// The tag is the map's own list. The listener copies items out of it rather than
			// making it the adapter's list.
			seedTypeRadioButton.setTag(localEntry.getValue());
			seedTypeRadioButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			seedMenuRadioGroup.addView(seedTypeRadioButton);
		}
		seedMenuRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// seedData is cleared before the copy. Because it is the adapter's list, it must
				// be refilled in place.
				seedData.clear();
				int radioButtonId = group.getCheckedRadioButtonId();
				// The checked id is resolved through the activity's view tree, which contains the
				// group once it has been added to seed_menu_type.
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				if (rb.getText().equals("全部")) {
					allSeedRadioButton.setSelected(true);
				} else {
					allSeedRadioButton.setSelected(false);
				}
				List<HashMap<String, Object>> localList = (List<HashMap<String, Object>>) rb.getTag();
				for (int i = 0; i < localList.size(); i++) {
					seedData.add(localList.get(i));
				}
				seedAdapter.notifyDataSetChanged();
			}
		});
		seed_menu_type.addView(seedMenuRadioGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}

	/**
	 * Mirrors AddSeedMenuType for fertilizers, writing into fertilizerData and refreshing
	 * fertilizerAdapter.
	 */
	private void AddFertilizerMenuType() {
		final RadioGroup fertilizerMenuRadioGroup = new RadioGroup(this);
		fertilizerMenuRadioGroup.setOrientation(RadioGroup.VERTICAL);
		fertilizerMenuRadioGroup.setGravity(Gravity.CENTER_VERTICAL);
		final RadioButton allFertilizerRadioButton = new RadioButton(this);
		allFertilizerRadioButton.setText("全部");
		allFertilizerRadioButton.setTextSize(16);
		allFertilizerRadioButton.setButtonDrawable(android.R.color.transparent);
		allFertilizerRadioButton.setPadding(12, 5, 12, 5);
		allFertilizerRadioButton.setGravity(Gravity.CENTER);
		allFertilizerRadioButton.setSelected(true);
		allFertilizerRadioButton.setTextColor(getResources().getColor(R.color.TextColorBlack));
		allFertilizerRadioButton.setBackgroundResource(R.anim.menu_type);
		allFertilizerRadioButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

		List<Object> localList = new ArrayList<Object>();
		Iterator<String> localIteratorAll = FertilizerMenuMap.keySet().iterator();
		while (localIteratorAll.hasNext()) {
			String str = localIteratorAll.next();
			for (int i = 0; i < FertilizerMenuMap.get(str).size(); i++) {
				localList.add(FertilizerMenuMap.get(str).get(i));
			}
		}
		allFertilizerRadioButton.setTag(localList);
		fertilizerMenuRadioGroup.addView(allFertilizerRadioButton);

		Iterator<Map.Entry<String, List<HashMap<String, Object>>>> localIterator = FertilizerMenuMap.entrySet().iterator();
		while (localIterator.hasNext()) {
			Map.Entry<String, List<HashMap<String, Object>>> localEntry = localIterator.next();
			RadioButton fertilizerTypeRadioButton = new RadioButton(this);
			fertilizerTypeRadioButton.setText(localEntry.getKey());
			fertilizerTypeRadioButton.setButtonDrawable(android.R.color.transparent);
			fertilizerTypeRadioButton.setPadding(12, 5, 12, 5);
			fertilizerTypeRadioButton.setTextSize(16);
			fertilizerTypeRadioButton.setGravity(Gravity.CENTER);
			fertilizerTypeRadioButton.setTextColor(getResources().getColor(R.color.TextColorBlack));
			fertilizerTypeRadioButton.setBackgroundResource(R.anim.menu_type);
			fertilizerTypeRadioButton.setTag(localEntry.getValue());
			fertilizerTypeRadioButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			fertilizerMenuRadioGroup.addView(fertilizerTypeRadioButton);
		}
		fertilizerMenuRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				fertilizerData.clear();
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				if (rb.getText().equals("全部")) {
					allFertilizerRadioButton.setSelected(true);
				} else {
					allFertilizerRadioButton.setSelected(false);
				}
				List<HashMap<String, Object>> localList = (List<HashMap<String, Object>>) rb.getTag();
				for (int i = 0; i < localList.size(); i++) {
					fertilizerData.add(localList.get(i));
				}
				fertilizerAdapter.notifyDataSetChanged();
			}
		});
		fertilizer_menu_type.addView(fertilizerMenuRadioGroup, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	//isback true:返回上一步;false:下一步
	private void choseType(boolean isback) {
		// Step state machine. Going forward: 1→2 needs a chosen land; from 2, entry 1 goes to 3
		// and other entries jump to 5; 3→4 needs seeds unless entry was 1; 4→5 needs fertilizer
		// when entry was 4; step 5 submits. Going back moves one layout back until type equals
		// first_type, then finishes.
		if(!isback)
		{
			switch (type) {
			case 1:
				// The land map is read from the tag of chose_land_result; null means nothing was
				// chosen.
				selectLandData = (HashMap<String, Object>) chose_land_result.getTag();
				if(selectLandData != null)
				{
					fertilizer_adcice.setText(selectLandData.get("advice").toString());
					seed_adcice.setText(selectLandData.get("advice").toString());
					type = 2;
					int num = Integer.parseInt(selectLandData.get("num").toString());
					// Sets the minimum farmers from land size at one per two units, rounded up:
					// num 3 or 4 gives 2, and num 9 or 10 gives 5. A num outside 1–10 keeps the
					// previous values.
					switch(num)
					{
					case 1:
					case 2:
						firstFarmerNum = 1;
						popleNum = Integer.parseInt("1");
						et_num.setText("1");
						break;
					case 3:
					case 4:
						firstFarmerNum = 2;
						popleNum = Integer.parseInt("2");
						et_num.setText("2");
						break;
					case 5:
					case 6:
						firstFarmerNum = 3;
						popleNum = Integer.parseInt("3");
						et_num.setText("3");
						break;
					case 7:
					case 8:
						firstFarmerNum = 4;
						popleNum = Integer.parseInt("4");
						et_num.setText("4");
						break;
					case 9:
					case 10:
						firstFarmerNum = 5;
						popleNum = Integer.parseInt("5");
						et_num.setText("5");
						break;
					}
					type_first.setVisibility(View.GONE);
					type_two.setVisibility(View.VISIBLE);
					type_three.setVisibility(View.GONE);
					type_four.setVisibility(View.GONE);
					type_five.setVisibility(View.GONE);
				}else{
					Toast.makeText(TenancyActivity.this, "请选择租地或预约的土地",10).show();
				}
				break;
			case 2:
				if(first_type==1)
				{
					type = 3;
					// popleNum is re-read from the counter here, because the counter buttons store
					// only the value from before their change.
					popleNum = Integer.parseInt(et_num.getText().toString());
					type_first.setVisibility(View.GONE);
					type_two.setVisibility(View.GONE);
					type_three.setVisibility(View.VISIBLE);
					type_four.setVisibility(View.GONE);
					type_five.setVisibility(View.GONE);
				}else{
					// A renewal entry (type 2) skips seeds and fertilizer and goes straight to the
					// summary.
					type = 5;
					popleNum = Integer.parseInt(et_num.getText().toString());
					type_first.setVisibility(View.GONE);
					type_two.setVisibility(View.GONE);
					type_three.setVisibility(View.GONE);
					type_four.setVisibility(View.GONE);
					type_five.setVisibility(View.VISIBLE);
					doFourtype();
				}
				break;
			case 3:
				if(first_type==1)
				{
					type = 4;
					type_first.setVisibility(View.GONE);
					type_two.setVisibility(View.GONE);
					type_three.setVisibility(View.GONE);
					type_four.setVisibility(View.VISIBLE);
					type_five.setVisibility(View.GONE);
				}else
				{
					// When entry is 3, at least one seed is required; entry 1 may continue with
					// none.
					if(list_seed_result!=null&&list_seed_result.size()>0)
					{
						type = 4;
						type_first.setVisibility(View.GONE);
						type_two.setVisibility(View.GONE);
						type_three.setVisibility(View.GONE);
						type_four.setVisibility(View.VISIBLE);
						type_five.setVisibility(View.GONE);
					}else{
						Toast.makeText(TenancyActivity.this, "选择的种子不能为空",10).show();
					}
				}
				break;
			case 4:
				// Entries 1 and 3 may reach the summary with no fertilizer; entry 4 requires at
				// least one.
				if(first_type==1||first_type==3)
				{
					type = 5;
					type_first.setVisibility(View.GONE);
					type_two.setVisibility(View.GONE);
					type_three.setVisibility(View.GONE);
					type_four.setVisibility(View.GONE);
					type_five.setVisibility(View.VISIBLE);
					doFourtype();
				}else if(first_type==4)
				{
					if(list_fertilizer_result!=null&&list_fertilizer_result.size()>0)
					{
						type = 5;
						type_first.setVisibility(View.GONE);
						type_two.setVisibility(View.GONE);
						type_three.setVisibility(View.GONE);
						type_four.setVisibility(View.GONE);
						type_five.setVisibility(View.VISIBLE);
						doFourtype();
					}else{
						Toast.makeText(TenancyActivity.this, "选择的肥料不能为空",10).show();
					}
				}
				break;
			case 5:
				// The spinner item is one of farmerQuarterList's maps. Its quarter value (1–4)
				// goes into the rent and renewal orders.
				HashMap<String,Object> hm=(HashMap<String, Object>) quarter.getSelectedItem();
				if(first_type==1)
				{
					addRentOrder(myApp.getPrePoint("userID"), popleNum,Integer.parseInt(hm.get("quarter").toString()), selectLandData,list_seed_result,list_fertilizer_result);
				}else if(first_type==3)
				{
					// For types 3 and 4, farmerNum and quarter are passed as 0 because addSFOrder
					// ignores them.
					addSFOrder(myApp.getPrePoint("userID"),getIntent().getStringExtra("rentId"),list_seed_result,list_fertilizer_result,3,0,0);
				}else if(first_type==4)
				{
					addSFOrder(myApp.getPrePoint("userID"),getIntent().getStringExtra("rentId"),list_seed_result,list_fertilizer_result,4,0,0);
				}else if(first_type==2)
				{
					// A renewal sends no items, only the counter's farmer count and the chosen
					// quarter.
					addSFOrder(myApp.getPrePoint("userID"),getIntent().getStringExtra("rentId"),null,null,5,popleNum,Integer.parseInt(hm.get("quarter").toString()));
				}
				break;
			}
		}else{
			switch (type) {
			case 1:
				finish();
				break;
			case 2:
				// type > first_type means a previous step exists in this flow; at the entry step,
				// back finishes the activity.
				if(type>first_type)
				{
					type = 1;
					type_first.setVisibility(View.VISIBLE);
					type_two.setVisibility(View.GONE);
					type_three.setVisibility(View.GONE);
					type_four.setVisibility(View.GONE);
					type_five.setVisibility(View.GONE);
				}else{
					finish();
				}
				break;
			case 3:
				if(type>first_type)
				{
					type = 2;
					type_first.setVisibility(View.GONE);
					type_two.setVisibility(View.VISIBLE);
					type_three.setVisibility(View.GONE);
					type_four.setVisibility(View.GONE);
					type_five.setVisibility(View.GONE);
				}else{
					finish();
				}
				break;
			case 4:
				if(type>first_type)
				{
					type = 3;
					type_first.setVisibility(View.GONE);
					type_two.setVisibility(View.GONE);
					type_three.setVisibility(View.VISIBLE);
					type_four.setVisibility(View.GONE);
					type_five.setVisibility(View.GONE);
				}else{
					finish();
				}
				break;
			case 5:
				// Step 5 goes back to 2 for a renewal, skipping seeds and fertilizer, and to 4
				// otherwise.
				if(type>first_type)
				{
					if(first_type==2)
					{
						type = 2;
						type_first.setVisibility(View.GONE);
						type_two.setVisibility(View.VISIBLE);
						type_three.setVisibility(View.GONE);
						type_four.setVisibility(View.GONE);
						type_five.setVisibility(View.GONE);
					}else{
						type = 4;
						type_first.setVisibility(View.GONE);
						type_two.setVisibility(View.GONE);
						type_three.setVisibility(View.GONE);
						type_four.setVisibility(View.VISIBLE);
						type_five.setVisibility(View.GONE);
					}
				}else{
					finish();
				}
				break;
			}	
		}
	}
	
	private void doFourtype()
	{
		// Rebuilds list_result and totalPrice from scratch each time step 5 is shown. Rows are
		// tagged for rentResultAdapter with resultType 3 land, 4 farmers, 1 seed and 2 fertilizer.
		list_result.clear();
		totalPrice=0d;
		HashMap<String,Object> seed,fert;
		int i,seedCount,landNum,ferCount,yearNum;
		double seedPrice,landPrice,ferPrice;
		if(selectLandData!=null)
		{
			landNum = Integer.parseInt(selectLandData.get("num").toString());
			yearNum = Integer.parseInt(selectLandData.get("yearNum").toString());
			landPrice = Double.parseDouble(selectLandData.get("price").toString());
			// resultType is written onto the shared land map itself, and likewise onto the seed
			// and fertilizer maps below.
			selectLandData.put("resultType", 3);
			list_result.add(selectLandData);
			// Example: yearNum 2, price 100 and num 3 give 600.
			totalPrice = (yearNum * landPrice) * landNum;
		}
		// Skipped when popleNum is 0, which is the case for entry types 3 and 4.
		if(popleNum!=0)
		{
			HashMap<String, Object> selectFarmerData = new HashMap<String, Object>();
			int quarterNum=Integer.parseInt(((HashMap<String,Object>)quarter.getSelectedItem()).get("quarter").toString());
			selectFarmerData.put("popleNum", popleNum);
			selectFarmerData.put("farmerPrice",farmerPrice);
			selectFarmerData.put("quarter",quarterNum);
			selectFarmerData.put("resultType",4);
			list_result.add(selectFarmerData);
			// Two farmers at 300 for 4 quarters add 2400; with the land above, the total is 3000
			// before seeds.
			totalPrice+=(popleNum * farmerPrice * quarterNum);
		}
		if (list_seed_result != null && list_seed_result.size() > 0) {
			for (i=0;i<list_seed_result.size();i++) {
				seed=list_seed_result.get(i);
				seedPrice = Double.parseDouble(seed.get("price").toString());
				seedCount = Integer.parseInt(seed.get("seedNum").toString());
				seed.put("resultType", 1);
				// Each seed adds seedNum × price, e.g. 5 × 2.5 = 12.5.
				totalPrice += seedCount * seedPrice;
				list_result.add(seed);
			}
		}
		if (list_fertilizer_result != null && list_fertilizer_result.size() > 0) {
			for (i=0;i< list_fertilizer_result.size();i++) {
				fert = list_fertilizer_result.get(i);
				ferPrice = Double.parseDouble(fert.get("price").toString());
				ferCount = Integer.parseInt(fert.get("ferNum").toString());
				fert.put("resultType", 2);
				totalPrice += ferCount * ferPrice;
				list_result.add(fert);
			}
		}
		rentResultAdapter.notifyDataSetChanged();
		// Shown as the raw double, so 600 + 2400 + 12.5 appears as ￥3012.5, without fixed
		// decimals.
		tv_order_total_value.setText("￥"+totalPrice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			choseType(true);
			break;
		case R.id.next:
			choseType(false);
			break;
		case R.id.btn_numdec:
			// popleNum takes the value before the click; the new value lives only in et_num until
			// step 2 reads it.
			popleNum = Integer.parseInt(et_num.getText().toString());
			// The floor is firstFarmerNum: at 2 with a floor of 2, the text stays 2.
			if (popleNum > firstFarmerNum) {
				et_num.setText((popleNum - 1) + "");
			} else {
				et_num.setText(firstFarmerNum + "");
			}
			break;
		case R.id.btn_numadd:
			popleNum = Integer.parseInt(et_num.getText().toString());
			// The cap is 10: 9 becomes 10, and 10 stays 10.
			if (popleNum <= 9) {
				et_num.setText((popleNum + 1) + "");
			} else {
				et_num.setText((10) + "");
			}
			break;
		}
	}
	// 农民服务季度选项
	private List<HashMap<String, Object>> farmerQuarterList(List<HashMap<String,Object>> quarterList) {
		// Clears the given list, fills it with quarters 1–4 and their display titles, and returns
		// the same list.
		quarterList.clear();
		for (int i = 0; i < 4; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("quarter", i + 1);
			map.put("quarterTitle",(i + 1) + "  个  季  度  ");
			quarterList.add(map);
		}
		return quarterList;
	}
}
