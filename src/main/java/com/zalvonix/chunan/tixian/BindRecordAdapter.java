/*
 * Renders withdrawal records from the record_content_list layout, one row per record. Each row
 * shows the time, a review status, the requested and credited amounts, and the withdrawal method.
 * For rejected records it also shows the admin's reason.
 */
package com.zalvonix.chunan.tixian;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvonix.chunan.R;
import com.zalvonix.chunan.entity.Record;

import java.util.List;

public class BindRecordAdapter extends ArrayAdapter<Record> {

	private Activity activity;

	public BindRecordAdapter(Activity activity, List<Record> objects) {
		super(activity, 0, objects);
		this.activity = activity;
	}

	class ViewHolder {
		TextView record_time;
		TextView record_status;
		TextView record_content;
		TextView record_type;
		TextView admin_reply;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = convertView;
		if (view == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.record_content_list, null);
		}
		holder.record_content = (TextView) view
				.findViewById(R.id.record_notice_content);
		holder.record_time = (TextView) view
				.findViewById(R.id.record_notice_time);
		holder.record_status = (TextView) view.findViewById(R.id.record_status);
		holder.record_type = (TextView) view.findViewById(R.id.record_notice_type);
		// Visibility is set again on every call because a recycled row may still carry an earlier
		// record's state. admin_reply starts hidden and is shown only for state 2. record_type
		// starts shown and is hidden for unknown methods.
		holder.record_type.setVisibility(View.VISIBLE);
		holder.admin_reply = (TextView) view.findViewById(R.id.admin_reply);
		holder.admin_reply.setVisibility(View.GONE);
		Record item = getItem(position);
		holder.record_time.setText("提现时间："+item.getRecord_time());
		
		// States 0, 1 and 2 map to pending, approved and rejected. Any other state leaves the
		// status and content text as the recycled row had them. The content shows getOldMoney as
		// the requested amount and getRecord_money as the amount received.
		if(item.getRecord_state() == 0){
			holder.record_status.setText("正在审核中");
			holder.record_content.setText("提现金额为￥"+item.getOldMoney()+"\n"+"到账金额为￥"+item.getRecord_money());
		}else if(item.getRecord_state() == 1){
			holder.record_status.setText("审核通过");
			holder.record_content.setText("提现金额为￥"+item.getOldMoney()+"\n"+"到账金额为￥"+item.getRecord_money());
		}else if(item.getRecord_state() == 2){
			holder.record_status.setText("审核失败");
			holder.record_content.setText("提现金额为￥"+item.getOldMoney()+"\n"+"到账金额为￥"+item.getRecord_money());
			holder.admin_reply.setVisibility(View.VISIBLE);
			holder.admin_reply.setText("审核失败的原因" + item.getAdmin_reply());
		}
		// b_type 2 means bank and 1 means Alipay. Any other value hides the method line.
		if(item.getB_type() == 2){
			holder.record_type.setText("提现方式：银行提现");
		}else if(item.getB_type() == 1){
			holder.record_type.setText("提现方式：支付宝提现");
		}else{
			holder.record_type.setVisibility(View.GONE);
		}
		return view;
	}
}
