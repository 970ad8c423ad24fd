/*
 * Turns emoticon codes in text into inline images by laying an ImageSpan over each match, leaving
 * the text itself unchanged.
 */
package com.zalvonix.chunan.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.zalvonix.chunan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情代码"[ee_1]"…"[ee_35]"显示为表情图片
 */
public class SmileUtils {
	/**
	 * Matches one or two digits only, so "[ee_100]" is never matched.
	 */
	private static final Pattern CODE = Pattern.compile("\\[ee_(\\d{1,2})\\]");
	/** 第n个表情(ee_n)的图片 */
	private static final int[] ICONS = {
			R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5,
			R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
			R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15,
			R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20,
			R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25,
			R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
			R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35
	};

	public static Spannable getSmiledText(Context context, String text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			int n = Integer.parseInt(matcher.group(1));
			// Codes outside 1 to 35, such as "[ee_0]" or "[ee_36]", stay plain text; a code with
			// number n uses ICONS[n - 1].
			if (n >= 1 && n <= ICONS.length) {
				// For "hi[ee_2]" the span covers positions 2 to 8 and draws ee_2 in place of those
				// six characters.
				spannable.setSpan(new ImageSpan(context, ICONS[n - 1]), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
