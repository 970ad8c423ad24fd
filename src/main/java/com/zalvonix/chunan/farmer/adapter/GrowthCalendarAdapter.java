/*
 * Shows a growth calendar as a list where each row gives a growth description, its time, a state
 * marker and an icon loaded from the server by path. Rows are inflated fresh on each call from the
 * map at that position. Tapping a row's image area opens a dialog that loads the same icon again,
 * with a close button that dismisses it. Icons go through DownLoadImage: a bitmap returned by
 * getBitmap is shown at once, otherwise the loader is executed with the same URL.
 */
package com.zalvonix.chunan.farmer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.downloadutil.DownLoadImage;

import java.util.HashMap;
import java.util.List;

public class GrowthCalendarAdapter extends BaseAdapter {
	
	private Activity context;
	private List<HashMap<String, Object>> itemList;

	public GrowthCalendarAdapter(Activity context,
			List<HashMap<String, Object>> itemList) {
		this.context = context;
		this.itemList = itemList;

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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Datalist data = new Datalist();

		View view = LayoutInflater.from(context).inflate(
				R.layout.adapter_growth_calendar_item, null);

		data.growth_desc = (TextView) view.findViewById(R.id.growth_desc);
		data.status_time = (TextView) view.findViewById(R.id.status_time);
		data.img_growth_state = (ImageView) view
				.findViewById(R.id.img_growth_state);

		data.img_state = (ImageView) view.findViewById(R.id.img_state);
		data.ll_growth_img = (RelativeLayout) view
				.findViewById(R.id.ll_growth_img);

		// Declared final so the click listener below reads the same map as the row it belongs to.
		final HashMap<String, Object> ob = (HashMap<String, Object>) getItem(position);

		data.growth_desc.setText(ob.get("growthDesc").toString());

		data.status_time.setText(ob.get("time").toString());
		// Only the last row gets the img_chose_state_last marker; for example, with 4 items
		// position 3 uses it and positions 0 to 2 use the normal marker.
		if (position == itemList.size() - 1) {
			data.img_state.setImageResource(R.drawable.img_chose_state_last);
		} else {
			data.img_state.setImageResource(R.drawable.img_chose_state_normal);
		}

		// An empty string or the text "null" in any case shows the pro_loader placeholder; the
		// icon entry itself must be non-null, since toString is called on it first.
		if ("".equals(ob.get("icon").toString())
				|| ob.get("icon").toString() == null
				|| "null".equalsIgnoreCase(ob.get("icon").toString())) {
			data.img_growth_state.setImageResource(R.drawable.pro_loader);// 设置默认图片
		} else {
			DownLoadImage dlImgae = new DownLoadImage(view.getContext(),
					data.img_growth_state, 2, 0);
			// The icon value is a relative path appended to a fixed server base, so "a.png" is
			// requested as the base followed by a.png.
			Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/appWeb/"
					+ ob.get("icon").toString());
			if (bitmap == null) {
				dlImgae.execute("http://203.0.113.10:17777/appWeb/" + ob.get("icon").toString());
			} else {
				data.img_growth_state.setImageBitmap(bitmap);
			}

		}

		data.ll_growth_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(context);

				// The dialog is created before its content is built so the close listener can
				// capture log and dismiss it.
				final AlertDialog log = dialog.create();

				// 调用ViewInflate
				LayoutInflater inflater = context.getLayoutInflater();
				RelativeLayout view = (RelativeLayout) inflater.inflate(
						R.layout.alter_dialog_growth_calendar, null);

				ImageView close = (ImageView) view.findViewById(R.id.alter_colse);
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						log.dismiss();
					}
				});

				ImageView alter_diglog_muneitem_img = (ImageView) view
						.findViewById(R.id.growth_state_img);

				// Only an empty string falls back to the land drawable here; any other value,
				// including "null", is requested from the server.
				if ("".equals(ob.get("icon").toString())) {

					alter_diglog_muneitem_img.setImageResource(R.drawable.land);
				} else {
					DownLoadImage dlImgae = new DownLoadImage(
							GrowthCalendarAdapter.this.context,
							alter_diglog_muneitem_img, 2, 0);
					Bitmap bitmap = dlImgae.getBitmap("http://203.0.113.10:17777/appWeb/"
							+ ob.get("icon").toString());
					if (bitmap == null) {
						dlImgae.execute("http://203.0.113.10:17777/appWeb/"
								+ ob.get("icon").toString());
					} else {
						alter_diglog_muneitem_img.setImageBitmap(bitmap);
					}
				}

				// The inflated layout must be set before show so the dialog opens with the image
				// and its close button.
				log.setView(view);

				log.show();
			}

		});

		return view;
	}

	private class Datalist {

		public TextView growth_desc;
		public TextView status_time;
		public ImageView img_growth_state;
		public ImageView img_state;
		public RelativeLayout ll_growth_img;

	}

}
