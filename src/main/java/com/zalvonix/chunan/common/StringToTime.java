/*
 * Converts between millisecond timestamps, formatted text and the current time, creating a new
 * SimpleDateFormat on every call.
 */
package com.zalvonix.chunan.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class StringToTime {

	/** 毫秒时间戳 → "yyyy-MM-dd HH:mm:ss"；不是时间戳的原样返回 */
	public static String getDateTime(String raw) {
		// Only all-digit strings count as timestamps; null, "" and text with separators pass
		// through unchanged.
		if (raw == null || !raw.matches("\\d+")) {
			return raw;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// A digit string too long for a long makes parseLong throw NumberFormatException.
		return format.format(new Date(Long.parseLong(raw)));
	}

	/** 按pattern格式化的当前时间 */
	public static String getNowDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 按pattern解析的时间 → 毫秒时间戳，解析失败为0 */
	public static long parseStrToStamp(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
