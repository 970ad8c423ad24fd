/*
 * Delete confirmation popup that keeps the id, position and kind of the item it was opened for.
 * The caller's listener handles the delete tap and reads those values back with getParam. Cancel
 * closes the popup here.
 */
package com.zalvonix.chunan.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalvonix.chunan.R;

/**
 * 删除确认弹窗：删除交给调用者的监听，调用者用getParam取回要删除的项
 */
public class DeleteProPopUpWindow extends PopupWindow {

	private Object[] params;

	public DeleteProPopUpWindow(Activity context, OnClickListener itemsOnClick, String id, int position) {
		// Without a kind, index 2 holds the empty string.
		this(context, itemsOnClick, id, position, "");
	}

	/**
	 * @param kind 收藏种类（"1"商品）
	 */
	public DeleteProPopUpWindow(Activity context, OnClickListener itemsOnClick, String id, int position,
			String kind) {
		super(context);
		// position is boxed to an Integer, so the caller casts getParam(1) back before unboxing.
		params = new Object[] { id, position, kind };
		View mMenuView = context.getLayoutInflater().inflate(R.layout.delete_pro_popupwindow, null);
		Button deletePro = (Button) mMenuView.findViewById(R.id.deletePro);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		deletePro.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * @param i 0 编号，1 位置，2 种类
	 */
	public Object getParam(int i) {
		// Any index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return params[i];
	}
}
