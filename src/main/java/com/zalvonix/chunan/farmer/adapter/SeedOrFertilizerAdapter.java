/*
 * Fills a list of seeds (type 1) or fertilizers (type 2) with rows that show a name, a price and
 * an icon. The icon is either a bundled drawable or an image fetched through DownLoadImage. The
 * add button opens a quantity dialog. Its confirm handler merges the amount into the shared
 * choseResult list, hides the given layout, shows the chosen-items ListView and notifies
 * ChoseSeedOrFertilizerAdapter. That refresh only shows the change if that adapter reads the same
 * list the caller passed in here. Tapping a row's body opens a read-only detail dialog for the
 * item.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.downloadutil.DownLoadImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeedOrFertilizerAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<HashMap<String, Object>> itemList;
	private ChoseSeedOrFertilizerAdapter adapter;
	private ListView listView;
	private LinearLayout layout;
	/**
	 * Owned by the caller. Entries are the row maps from itemList themselves, with a quantity key
	 * and "chose_type" added, so choosing an item also writes into the catalog entry.
	 */
	private List<HashMap<String,Object>> choseResult;
	/**
	 * Picks the branch in getView. 1 reads the seed keys (seedName, seedID, seedNum) and 2 reads
	 * the fertilizer keys (fertName, fertID, ferNum). Any other value leaves the row unfilled and
	 * without listeners.
	 */
	private int type;
	/**
	 * Starts true and is cleared the first time choseResult reaches two entries, so the chosen
	 * ListView is enlarged at most once per adapter instance.
	 */
	private boolean flag=true;
	
	public SeedOrFertilizerAdapter(Activity context, ArrayList<HashMap<String, Object>> item,List<HashMap<String,Object>> choseResult,ListView listView,
			ChoseSeedOrFertilizerAdapter adapter,LinearLayout layout,int type) {
		this.context=context;
		this.itemList=item;
		this.adapter=adapter;
		this.listView=listView;
		this.layout=layout;
		this.choseResult=choseResult;
		this.type=type;
	}
	
	@Override
	public int getCount() {
		return this.itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and holder and keeps nothing between calls, so the
		// listeners below always capture this position's map.
		Datalist data = new Datalist();
		View itemView = LayoutInflater.from(context).inflate(R.layout.seed_or_fertilizer_list_item, null);
		data.menu_name=(TextView)itemView.findViewById(R.id.menu_name);
		data.menu_price=(TextView)itemView.findViewById(R.id.menu_price);
		data.btn_add=(Button)itemView.findViewById(R.id.btn_add);
		data.img=(ImageView)itemView.findViewById(R.id.img);
		data.item_content=(RelativeLayout)itemView.findViewById(R.id.item_content);

		final HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);
		switch (type) {
		case 1:{
			data.menu_name.setText(ob.get("seedName").toString());
			data.menu_price.setText("￥"+ob.get("price").toString());
			// An empty icon value, or the literal text "null", falls back to the bundled seed
			// picture. Otherwise the icon path is appended to a fixed base address and getBitmap
			// is tried first. Only a null result calls execute with the same address, and data.img
			// was passed to the constructor as the target.
			if("".equals(ob.get("icon").toString())||ob.get("icon").toString()==null||"null".equalsIgnoreCase(ob.get("icon").toString())){
				data.img.setImageResource(R.drawable.pro_seed);
			}else{
				DownLoadImage dlImgae=new DownLoadImage(itemView.getContext(), data.img, 2,  0);
				Bitmap bitmap=dlImgae.getBitmap("http://203.0.113.10:17777/farmWeb/"+ob.get("icon").toString());
	    		if(bitmap==null){
					dlImgae.execute("http://203.0.113.10:17777/farmWeb/"+ob.get("icon").toString());
				}else{
					data.img.setImageBitmap(bitmap);
				}
			}
			data.btn_add.setBackgroundResource(R.anim.btn_numadd_chose);
			data.btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					// The dialog is created from the builder first, and its custom view is
					// attached later with setView just before show.
					final AlertDialog log = dialog.create();
					LinearLayout view = (LinearLayout) context.getLayoutInflater().inflate(
							R.layout.alter_dialog_choose_num, null);
					TextView title = (TextView) view
							.findViewById(R.id.tv_title_alert_dialog_orange);
					title.setText(ob.get("seedName").toString());
					final TextView unit = (TextView) view.findViewById(R.id.unit);
					// The hint names the 1 to 99 range that the minus and plus handlers below
					// enforce.
					unit.setText("单位/"+ob.get("unit").toString()+"\n 一般选择1到99");
					final TextView et_num=(TextView) view.findViewById(R.id.et_num);
					et_num.setText("1");
					Button btn_numdec=(Button) view.findViewById(R.id.btn_numdec);
					btn_numdec.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// et_num starts at "1" and is only changed by these two handlers, so
							// it always parses to a value from 1 to 99. For example, 5 becomes 4,
							// while 1 stays 1.
							int num=Integer.parseInt(et_num.getText().toString());
							if(num>=2){
								et_num.setText(new StringBuilder().append(num-1).toString());
							}else{
								et_num.setText("1");
							}
						}
					});
					Button btn_numadd=(Button) view.findViewById(R.id.btn_numadd);
					btn_numadd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int num=Integer.parseInt(et_num.getText().toString());
							// 97 becomes 98 and 98 becomes 99. At 99 the else branch keeps it at
							// 99.
							if(num<=98){
								et_num.setText(new StringBuilder().append(num+1).toString());
							}else{
								et_num.setText("99");
							}
						}
					});
					ImageView finsh = (ImageView) view.findViewById(R.id.alter_finsh);
					finsh.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String seedID=null;
							// Linear search by seedID. toString is called on every entry's
							// "seedID", so each chosen entry must carry that key. On a match the
							// quantities are added: a stored "3" plus a chosen 5 is written back
							// as "8". The total has no upper clamp, and break stops at the first
							// match.
							for (int i = 0; i <choseResult.size(); i++) {
								if(choseResult.get(i).get("seedID").toString().equals(ob.get("seedID").toString())){//已在列表中
									seedID=ob.get("seedID").toString();
									
									
									int beforeNum=Integer.parseInt(choseResult.get(i).get("seedNum").toString());	
									   
									int nowNum=Integer.parseInt(et_num.getText().toString());
									int total=beforeNum+nowNum;
									
									choseResult.get(i).put("seedNum", String.valueOf(total));
									break;
								}
							}
							// seedID is still null only when no entry matched. In that case the
							// row map itself gets the quantity and the type tag and is appended,
							// so itemList and choseResult share that map.
							if(seedID==null||"".equals(seedID)){
								ob.put("seedNum", et_num.getText().toString());
								ob.put("chose_type", type);
								choseResult.add(ob);
							}

							// When the chosen list first holds two entries, its height becomes
							// twice its current measured height plus 10. For example, 120 becomes
							// 250. Clearing flag stops later selections from doubling it again.
							if(choseResult.size()==2&&flag){
								flag=false;
								ViewGroup.LayoutParams params = listView.getLayoutParams();
								params.height = listView.getMeasuredHeight()*2+10;
								listView.setLayoutParams(params);
							}
							// The placeholder layout is hidden and the list is shown before
							// notifyDataSetChanged, so the chosen adapter redraws from the updated
							// choseResult. Only then is the dialog closed.
							layout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							log.dismiss();
						}
					});

					log.setView(view);
					log.show();
				}
			});
			// The detail dialog repeats the icon fallback and shows price, unit, model and
			// description. "type" and "desc" are concatenated without toString, so a missing key
			// prints as "null" and does not throw.
			data.item_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					final AlertDialog log = dialog.create();
					LinearLayout view = (LinearLayout) context.getLayoutInflater().inflate(
							R.layout.alter_dialog_content, null);
					ImageView close = (ImageView) view.findViewById(R.id.alter_colse);
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							log.dismiss();
						}
					});
					ImageView alter_diglog_muneitem_img = (ImageView) view.findViewById(R.id.alter_diglog_muneitem_img);
					if("".equals(ob.get("icon").toString())||ob.get("icon").toString()==null||"null".equalsIgnoreCase(ob.get("icon").toString())){
						alter_diglog_muneitem_img.setImageResource(R.drawable.pro_seed);
					}else{
						DownLoadImage dlImgae=new DownLoadImage(context,alter_diglog_muneitem_img, 2, 0);
			    		Bitmap bitmap=dlImgae.getBitmap("http://203.0.113.10:17777/farmWeb/"+ob.get("icon").toString());
			    		if(bitmap==null){
							dlImgae.execute("http://203.0.113.10:17777/farmWeb/"+ob.get("icon").toString());
						}else{
							alter_diglog_muneitem_img.setImageBitmap(bitmap);
						}
					}
					TextView title = (TextView) view
							.findViewById(R.id.tv_title_alert_dialog_orange);
					title.setText(ob.get("seedName").toString());
					TextView item_num = (TextView) view.findViewById(R.id.item_num);
					item_num.setText("￥"+ob.get("price").toString());
					TextView unit=(TextView) view.findViewById(R.id.unit);
					unit.setText("/"+ob.get("unit").toString());
					TextView describe=(TextView) view.findViewById(R.id.describe);
					describe.setText("型号："+ob.get("type")+"\n描述:"+ob.get("desc"));
					log.setView(view);
					log.show();
				}
			});
			break;
		}
		// Mirrors the seed branch with fertName and fertID, stores the quantity under "ferNum",
		// and falls back to the pro_fertilier drawable.
		case 2:{
			data.menu_name.setText(ob.get("fertName").toString());
			data.menu_price.setText("￥"+ob.get("price").toString());
			if("".equals(ob.get("icon").toString())||ob.get("icon").toString()==null||"null".equalsIgnoreCase(ob.get("icon").toString())){
				data.img.setImageResource(R.drawable.pro_fertilier);
			}else{
				DownLoadImage dlImgae=new DownLoadImage(itemView.getContext(), data.img, 2,  0);
				Bitmap bitmap=dlImgae.getBitmap("http://203.0.113.10:17777/farmWeb/"+ob.get("icon").toString());
	    		if(bitmap==null){
					dlImgae.execute("http://203.0.113.10:17777/farmWeb/"+ob.get("icon").toString());
				}else{
					data.img.setImageBitmap(bitmap);
				}
			}
			data.btn_add.setBackgroundResource(R.anim.btn_numadd_chose);
			data.btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					final AlertDialog log = dialog.create();
					LinearLayout view = (LinearLayout) context.getLayoutInflater().inflate(
							R.layout.alter_dialog_choose_num, null);
					TextView title = (TextView) view
							.findViewById(R.id.tv_title_alert_dialog_orange);
					title.setText(ob.get("fertName").toString());
					final TextView unit = (TextView) view.findViewById(R.id.unit);
					unit.setText("单位/"+ob.get("unit").toString()+"\n 一般选择1到99");
					final TextView et_num=(TextView) view.findViewById(R.id.et_num);
					et_num.setText("1");
					Button btn_numdec=(Button) view.findViewById(R.id.btn_numdec);
					btn_numdec.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int num=Integer.parseInt(et_num.getText().toString());
							if(num>=2){
								et_num.setText(new StringBuilder().append(num-1).toString());
							}else{
								et_num.setText("1");
							}
						}
					});
					Button btn_numadd=(Button) view.findViewById(R.id.btn_numadd);
					btn_numadd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int num=Integer.parseInt(et_num.getText().toString());
							if(num<=98){
								et_num.setText(new StringBuilder().append(num+1).toString());
							}else{
								et_num.setText("99");
							}
						}
					});
					ImageView finsh = (ImageView) view.findViewById(R.id.alter_finsh);
					finsh.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same merge as the seed branch, keyed by fertID, so every chosen
							// entry must carry a "fertID" key. For example, a stored "2" plus a
							// chosen 4 becomes "6".
							String fertID=null;
							for (int i = 0; i <choseResult.size(); i++) {
								if(choseResult.get(i).get("fertID").toString().equals(ob.get("fertID").toString())){//已在列表中
									fertID=ob.get("fertID").toString();
									
									int beforeNum=Integer.parseInt(choseResult.get(i).get("ferNum").toString());	
									   
									int nowNum=Integer.parseInt(et_num.getText().toString());
									int total=beforeNum+nowNum;
									
									choseResult.get(i).put("ferNum", String.valueOf(total));
									break;
								}
							}
							if(fertID==null||"".equals(fertID)){
								ob.put("ferNum", et_num.getText().toString());
								ob.put("chose_type", type);
								choseResult.add(ob);
							}

							// Shares the flag field with the seed branch, so the one-time resize
							// happens on whichever branch first brings the list to two entries.
							if(choseResult.size()==2&&flag){
								flag=false;
								ViewGroup.LayoutParams params = listView.getLayoutParams();
								params.height = listView.getMeasuredHeight()*2+10;
								listView.setLayoutParams(params);
							}
							layout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							log.dismiss();
						}
					});

					log.setView(view);
					log.show();
				}
			});
			data.item_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					final AlertDialog log = dialog.create();
					LinearLayout view = (LinearLayout) context.getLayoutInflater().inflate(
							R.layout.alter_dialog_content, null);
					ImageView close = (ImageView) view.findViewById(R.id.alter_colse);
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							log.dismiss();
						}
					});
					ImageView alter_diglog_muneitem_img = (ImageView) view.findViewById(R.id.alter_diglog_muneitem_img);
					if("".equals(ob.get("icon").toString())||ob.get("icon").toString()==null||"null".equalsIgnoreCase(ob.get("icon").toString())){
						alter_diglog_muneitem_img.setImageResource(R.drawable.pro_fertilier);
					}else{
						DownLoadImage dlImgae=new DownLoadImage(context,alter_diglog_muneitem_img, 2, 0);
			    		Bitmap bitmap=dlImgae.getBitmap("http://203.0.113.10:17777/farmWeb/"+ob.get("icon").toString());
			    		if(bitmap==null){
							dlImgae.execute("http://203.0.113.10:17777/farmWeb/"+ob.get("icon").toString());
						}else{
							alter_diglog_muneitem_img.setImageBitmap(bitmap);
						}
					}
					TextView title = (TextView) view
							.findViewById(R.id.tv_title_alert_dialog_orange);
					title.setText(ob.get("fertName").toString());
					TextView item_num = (TextView) view.findViewById(R.id.item_num);
					item_num.setText("￥"+ob.get("price").toString());
					TextView unit=(TextView) view.findViewById(R.id.unit);
					unit.setText("/"+ob.get("unit").toString());
					TextView describe=(TextView) view.findViewById(R.id.describe);
					describe.setText("型号："+ob.get("type")+"\n描述:"+ob.get("desc"));
					log.setView(view);
					log.show();
				}
			});
			break;
		}
		}
		return itemView;
	}

	/**
	 * Holds the views of one seed_or_fertilizer_list_item row, and is used only within the getView
	 * call that made it.
	 */
	private class Datalist {
		public TextView menu_name, menu_price;
		public Button btn_add;
		public ImageView img;
		public RelativeLayout item_content;
	}
}
