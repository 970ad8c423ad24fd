/*
 * String checks; isEmpty also treats whitespace-only text such as "  " as empty.
 */
package com.zalvonix.chunan.util;

public class Utils {

	/** null、空串或只有空白时为true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
