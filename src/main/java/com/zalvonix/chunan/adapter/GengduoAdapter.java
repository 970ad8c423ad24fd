/*
 * Backs a settings list of ten rows: seven labels, two section titles and one push-notification
 * switch. Indexes map as follows: 0 is the first title, 1 shows label 0, 2 is the switch, 3 to 5
 * show labels 1 to 3, 6 is the second title, and 7 to 9 show labels 4 to 6. The switch shows the
 * current push binding when drawn, and flipping it starts or stops the push service.
 */
package com.zalvonix.chunan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.zalvonix.chunan.R;
import com.zalvonix.chunan.common.SlipButton;
import com.zalvonix.chunan.util.ReceiverUtil;

public class GengduoAdapter extends BaseAdapter implements SlipButton.OnChangedListener {

	private Context context;
	private String[] set = { "厨男二维码", "清空缓存", "需求调查", "意见反馈", "关于厨男", "应用推荐", "检查更新" };
	private LayoutInflater inflater;
	private SlipButton pushButton;

	public GengduoAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Seven labels plus three extra rows (two titles and the switch) give 10.
		return set.length + 3;
	}

	@Override
	public Object getItem(int index) {
		// Title and switch rows have no label and return null. Label rows subtract 2 or 3, so
		// index 8 returns set[5].
		String item = null;
		// rows 0 and 6 are section titles, row 2 is the push switch
		if (index == 0 || index == 2 || index == 6) {
		} else if (index == 1) {
			item = set[0];
		} else if (index <= 5 && index > 2) {
			item = set[index - 2];
		} else {

			item = set[index - 3];
		}
		return item;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View layout;
		if (index == 0) {
			layout = inflater.inflate(R.layout.setting_item_title, parent, false);
			TextView tvItem = (TextView) layout.findViewById(R.id.tv_item3);
			tvItem.setText("设置");
		} else if (index <= 1) {
			layout = inflater.inflate(R.layout.setting_item, parent, false);
			TextView tvItem = (TextView) layout.findViewById(R.id.tv_item);
			tvItem.setText(set[0]);
		} else if (index == 2) {
			// The switch row is inflated on every call and pushButton is replaced each time, so
			// OnChanged always acts on the most recently drawn switch.
			layout = inflater.inflate(R.layout.setting_item_two, null);
			TextView tv = (TextView) layout.findViewById(R.id.tv_item2);
			pushButton = (SlipButton) layout.findViewById(R.id.slipButton_push);
			pushButton.SetOnChangedListener("push", this);
			// The initial switch state comes from ReceiverUtil.hasBind for this context.
			pushButton.setChecked(ReceiverUtil.hasBind(context));
			tv.setText("接收推送消息");
		} else if (2 < index && index <= 5) {
			layout = inflater.inflate(R.layout.setting_item, parent, false);
			TextView tvItem = (TextView) layout.findViewById(R.id.tv_item);
			tvItem.setText(set[index - 2]);
		} else if (index == 6) {
			layout = inflater.inflate(R.layout.setting_item_title, parent, false);
			TextView tvItem = (TextView) layout.findViewById(R.id.tv_item3);
			tvItem.setText("其他");
		} else {
			layout = inflater.inflate(R.layout.setting_item, parent, false);
			TextView tvItem = (TextView) layout.findViewById(R.id.tv_item);
			tvItem.setText(set[index - 3]);
		}

		return layout;
	}

	@Override
	public void OnChanged(String strName, boolean CheckState) {
		if (CheckState) {
			Toast.makeText(context, "接收推送消息", Toast.LENGTH_SHORT).show();
			// Turning the switch on shows a toast and starts push work with the api_key metadata
			// value. Turning it off stops push work. Either way, the switch is then set to match.
			PushManager.startWork(context, 0, ReceiverUtil.getMetaValue(context, "api_key"));
			pushButton.setChecked(true);
		} else {
			Toast.makeText(context, "拒绝推送消息", Toast.LENGTH_SHORT).show();
			PushManager.stopWork(context);
			pushButton.setChecked(false);
		}
	}
}
