/*
 * Binds land records, one string-keyed map per row, to list rows and turns each row's "state" into
 * a flow: "1" enables a rent dialog, "2" enables a reservation dialog with a calendar date picker.
 * Both dialogs step a year count between 1 and 3 and an area count between 1 and count minus
 * alreadyRent. On confirm they write num, yearNum and orderTiem back into the same map, put a
 * summary into the shared chose_land_result view and store the map as that view's tag. Tapping the
 * row body opens a details dialog with the icon, price, unit and remaining area.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.downloadutil.DownLoadImage;
import com.zalvonix.chunan.farmer.popupwindow.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class RentOrOrderLandAdapter extends BaseAdapter{
	/**
	 * Each map must hold landName, count, alreadyRent and state, and for the details dialog also
	 * icon, price and unit; count and alreadyRent must parse as int or getView throws
	 * NumberFormatException.
	 */
	private ArrayList<HashMap<String, Object>> itemList;
	private Activity context;
	/**
	 * The caller owns this view and every row writes into it, so the last confirmed dialog from
	 * any row replaces the text and tag left by an earlier one.
	 */
	private TextView chose_land_result;
	public RentOrOrderLandAdapter(Activity context,ArrayList<HashMap<String, Object>> item,TextView chose_land_result){
		this.context=context;
		this.itemList=item;
		this.chose_land_result=chose_land_result;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is local to this call and is never attached to the view; a new row is
		// inflated on every call and convertView is not used.
		Datalist data = new Datalist();
		View view = null;
		LayoutInflater in;
		in = LayoutInflater.from(context);
		view = in.inflate(R.layout.land_list_item, null);

		data.land_list_item = (LinearLayout) view.findViewById(R.id.land_list_item);
		data.land_name = (TextView) view.findViewById(R.id.land_name);
		data.rent_land_bt = (Button) view.findViewById(R.id.rent_land_bt);
		data.order_land_bt = (Button) view.findViewById(R.id.order_land_bt);
		
		// Final so the listeners below can capture it; it is the same map instance held in
		// itemList, so the put calls on confirm also change the list's data.
		final HashMap<String, Object> ob=(HashMap<String, Object>) this.getItem(position);
		
		data.land_name.setText(ob.get("landName").toString());
		final int count = Integer.parseInt(ob.get("count").toString());
		final int alreadyRent = Integer.parseInt(ob.get("alreadyRent").toString());
		// Upper bound for the area stepper; for example count 10 and alreadyRent 4 give 6 units
		// that can still be chosen.
		final int allowRent=count-alreadyRent;
		// Only the button matching the state gets a click listener; for any state other than "1"
		// or "2" neither button reacts.
		if(ob.get("state").toString().equals("1")){
			data.order_land_bt.setBackgroundResource(R.drawable.btn_style_one_disabled);
			data.rent_land_bt.setBackgroundResource(R.drawable.btn_style_one_disabled_greed);
			//租地按钮事件
			data.rent_land_bt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog=new Builder(context);
					final AlertDialog log =dialog.create();
					 LinearLayout view = (LinearLayout) context.getLayoutInflater().inflate(R.layout.alter_dialog_rent_land, null);
					 TextView title=(TextView) view.findViewById(R.id.tv_title_alert_dialog_orange);//土地名称
					 TextView rentCountLimitText=(TextView) view.findViewById(R.id.rentCountLimitText);
					 title.setText(ob.get("landName").toString());
					 // The limit shown to the user is the same allowRent that caps the add button
					 // below.
					 rentCountLimitText.setText("单位/分\n(最多选择"+allowRent+"分)");
					 final TextView et_time_num=(TextView) view.findViewById(R.id.et_time_num);
					 // Year and area counters both start at 1 each time the dialog opens.
					 et_time_num.setText("1");
					 final TextView et_num=(TextView) view.findViewById(R.id.et_num);
					 et_num.setText("1");
					 Button btn_time_numdec=(Button) view.findViewById(R.id.btn_time_numdec);
					 // Decrement floors at 1: from 2 it becomes 1, and from 1 it stays 1.
					 btn_time_numdec.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int num=Integer.parseInt(et_time_num.getText().toString());
								if(num>=2){
									et_time_num.setText((num-1)+"");
								}else{
									et_time_num.setText("1");
								}
							}
						});
					 Button btn_time_numadd=(Button) view.findViewById(R.id.btn_time_numadd);
					 // Increment caps the term at 3: from 2 it becomes 3, and from 3 it stays 3.
					 btn_time_numadd.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int num=Integer.parseInt(et_time_num.getText().toString());
								if(num<=2){
									et_time_num.setText((num+1)+"");
								}else{
									et_time_num.setText("3");
								}
							}
						});
					 Button btn_numdec=(Button) view.findViewById(R.id.btn_numdec);
					 btn_numdec.setOnClickListener(new OnClickListener() {
						
							@Override
							public void onClick(View v) {
								int num=Integer.parseInt(et_num.getText().toString());
								if(num>=2){
									et_num.setText((num-1)+"");
								}else{
									et_num.setText("1");
								}
							}
					});
					 Button btn_numadd=(Button) view.findViewById(R.id.btn_numadd);
					 // Increment stops at allowRent: with allowRent 6 a value of 5 becomes 6, and
					 // 6 stays 6.
					 btn_numadd.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int num=Integer.parseInt(et_num.getText().toString());
								if(num<allowRent){
									et_num.setText((num+1)+"");
								}else{
									et_num.setText(allowRent+"");
								}
							}
						});
					 
					 ImageView finsh=(ImageView) view.findViewById(R.id.alter_finsh);
					 // Confirm commits the current counter texts; the rent path needs no date, so
					 // it never blocks.
					 finsh.setOnClickListener(new OnClickListener() {
						
							@Override
							public void onClick(View v) {
								chose_land_result.setText("土地名称："+ob.get("landName").toString()+"\n数量为："+et_num.getText().toString()+"分,年限为："+et_time_num.getText().toString()+"年");
								ob.put("num", et_num.getText().toString());
								ob.put("yearNum", et_time_num.getText().toString());
								// Cleared so a date left over from an earlier reservation on the
								// same map does not carry into a rent selection.
								ob.put("orderTiem", "");
								// The tag carries the whole map, not just the summary text, to
								// whoever reads chose_land_result later.
								chose_land_result.setTag(ob);
								log.dismiss();
							}
						});
					// The inflated layout is attached only now, after all listeners are wired, and
					// then the dialog is shown.
					log.setView(view);
					log.show();
				}
			});
		}else if(ob.get("state").toString().equals("2")){
			data.rent_land_bt.setBackgroundResource(R.drawable.btn_style_one_disabled);
			data.order_land_bt.setBackgroundResource(R.drawable.btn_style_one_disabled_greed);
			data.order_land_bt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog=new Builder(context);
					final AlertDialog log =dialog.create();
					// The reservation layout differs from the rent layout by adding the date field
					// and date button used below.
					LinearLayout view = (LinearLayout) context.getLayoutInflater().inflate(R.layout.alter_dialog_order_land, null);
					TextView rentCountLimitText=(TextView) view.findViewById(R.id.rentCountLimitText);
					final TextView title=(TextView) view.findViewById(R.id.tv_title_alert_dialog_orange);
					title.setText(ob.get("landName").toString());
					rentCountLimitText.setText("单位/分\n(最多选择"+allowRent+"分)");
					final TextView et_time_num=(TextView) view.findViewById(R.id.et_time_num);
					et_time_num.setText("1");
					final TextView et_num=(TextView) view.findViewById(R.id.et_num);
					et_num.setText("1");
					Button btn_time_numdec=(Button) view.findViewById(R.id.btn_time_numdec);
					btn_time_numdec.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int num=Integer.parseInt(et_time_num.getText().toString());
							if(num>=2){
								et_time_num.setText((num-1)+"");
							}else{
								et_time_num.setText("1");
							}
						}
					});
					Button btn_time_numadd=(Button) view.findViewById(R.id.btn_time_numadd);
					btn_time_numadd.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int num=Integer.parseInt(et_time_num.getText().toString());
							if(num<=2){
								et_time_num.setText((num+1)+"");
							}else{
								et_time_num.setText("3");
							}
						}
					});
					Button btn_numdec=(Button) view.findViewById(R.id.btn_numdec);
					btn_numdec.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int num=Integer.parseInt(et_num.getText().toString());
							if(num>=2){
								et_num.setText((num-1)+"");
							}else{
								et_num.setText("1");
							}
						}
					});
					Button btn_numadd=(Button) view.findViewById(R.id.btn_numadd);
					btn_numadd.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int num=Integer.parseInt(et_num.getText().toString());
							if(num<allowRent){
								et_num.setText((num+1)+"");
							}else{
								et_num.setText(allowRent+"");
							}
						}
					});
					// Filled by the calendar picker; its text is checked for emptiness on confirm.
					final EditText date_ed=(EditText) view.findViewById(R.id.date_ed);
					ImageView date_bt=(ImageView) view.findViewById(R.id.date_bt);
					date_bt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A second dialog stacked over the reservation dialog; closing it
							// leaves the reservation dialog open.
							AlertDialog.Builder date_builer=new Builder(context);
							final AlertDialog lg=date_builer.create();
							LinearLayout viewDia = (LinearLayout) context.getLayoutInflater().inflate(R.layout.calendar_dialog, null);
							RelativeLayout r = (RelativeLayout)viewDia.findViewById(R.id.r);
							
							final TextView calendarCenter = (TextView)r.findViewById(R.id.calendarCenter);
							ImageButton calendarLeft = (ImageButton)r.findViewById(R.id.calendarLeft);
							ImageButton calendarRight = (ImageButton)r.findViewById(R.id.calendarRight);
							final CalendarView calendar = (CalendarView)r.findViewById(R.id.calendar);
							
							// The header starts at the calendar's current year and month, and the
							// arrow buttons replace it with the label that each month step
							// returns.
							calendarCenter.setText(calendar.getYearAndmonth());
							calendarLeft.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									calendarCenter.setText(calendar.clickLeftMonth());
								}
							});
							calendarRight.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									calendarCenter.setText(calendar.clickRightMonth());
								}
							});
							// Picking a day writes it into date_ed and closes only the calendar
							// dialog.
							calendar.setOnItemClickListener(new CalendarView.OnItemClickListener()
							{
								@Override
								public void OnItemClick(Date selectDate)
								{
									// The pattern gives a zero-padded year-month-day string, which
									// is what is stored as orderTiem.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.SIMPLIFIED_CHINESE);
									String timeStr = sdf.format(selectDate);
									date_ed.setText(timeStr);
									lg.dismiss();
								} 
							});
							lg.setView(viewDia);
							lg.setCancelable(true);
							lg.show();
						}
					});
					ImageView finsh=(ImageView) view.findViewById(R.id.alter_finsh);
					finsh.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An empty date blocks confirm: a toast is shown, the dialog stays
							// open and the map is not changed.
							if(!date_ed.getText().toString().equals("")){
								chose_land_result.setText("土地名称："+ob.get("landName").toString()+"\n预约的开始时间："+date_ed.getText().toString()+"\n数量为："+et_num.getText().toString()+"分,年限为："+et_time_num.getText().toString());
								ob.put("num", et_num.getText().toString());
								ob.put("yearNum", et_time_num.getText().toString());
								ob.put("orderTiem", date_ed.getText().toString());
								chose_land_result.setTag(ob);
								log.dismiss();
							}else{
								Toast.makeText(context, "请选择预约的开始时间", 10).show();
							}
						}
					});
					log.setView(view);
					log.show();
				}
			});
		}
		
		// The details dialog opens for every row, whatever its state, and only reads the map.
		data.land_list_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog=new Builder(context);
				final AlertDialog log =dialog.create();
				 LinearLayout view = (LinearLayout) context.getLayoutInflater().inflate(R.layout.alter_dialog_content, null);
				 ImageView close=(ImageView) view.findViewById(R.id.alter_colse);
				 close.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							log.dismiss();
						}
					});
				 ImageView alter_diglog_muneitem_img=(ImageView) view.findViewById(R.id.alter_diglog_muneitem_img);
					// A blank icon or the literal text "null" falls back to the bundled land
					// image.
					if("".equals(ob.get("icon").toString()) || ob.get("icon").toString()==null || "null".equalsIgnoreCase(ob.get("icon").toString())){
						alter_diglog_muneitem_img.setImageResource(R.drawable.land);
					}else{
						DownLoadImage dlImgae = new DownLoadImage(context, alter_diglog_muneitem_img,2,0);
						Bitmap bitmap = dlImgae.getBitmap(("http://203.0.113.10:17777/appWeb/"+ob.get("icon").toString()));// 获取下载的图片
						// When getBitmap yields null, the task is started to fetch the same URL
						// into the image view; otherwise the bitmap is shown at once.
						if(bitmap==null)
							dlImgae.execute("http://203.0.113.10:17777/appWeb/"+ob.get("icon").toString());
						else
							alter_diglog_muneitem_img.setImageBitmap(bitmap);
					}
				 
				 TextView title=(TextView) view.findViewById(R.id.tv_title_alert_dialog_orange);
				 title.setText(ob.get("landName").toString());
				 TextView item_num=(TextView) view.findViewById(R.id.item_num);
				 item_num.setText("￥"+ob.get("price").toString());
				 TextView unit=(TextView) view.findViewById(R.id.unit);
				 unit.setText("/"+ob.get("unit").toString());
				 // Recomputed from the map at click time, giving the same remaining area as
				 // allowRent.
				 int totalNum = Integer.parseInt(ob.get("count").toString());
				 int alreadyRent = Integer.parseInt(ob.get("alreadyRent").toString());
				 int SurplusRent = totalNum-alreadyRent;
				 TextView describe=(TextView) view.findViewById(R.id.describe);
				 // landLocation and advice are concatenated without toString, so a missing key
				 // shows as the text "null" instead of throwing.
				 describe.setText("剩余租地/已租："+SurplusRent+"/"+alreadyRent+"(单位：分)\n土地的位置："+ob.get("landLocation")+"\n建议:"+ob.get("advice"));
				log.setView(view);
				log.show();
			}
		});
		return view;
	}
	/**
	 * Holder for the four row views looked up in getView.
	 */
	private class Datalist{
		public TextView land_name;
		public LinearLayout land_list_item;
		public Button rent_land_bt;
		public Button order_land_bt;
	}
}
