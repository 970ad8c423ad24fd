/*
 * Masks account strings for display and normalises file paths to single forward slashes.
 */
package com.zalvonix.chunan.common;

/**
 * 字符串工具：账号打码、路径处理
 */
public class StringToolkit {

	/**
	 * 账号打码显示：7位以上保留前3位和后4位(13812345678 → 138****5678)，
	 * 3到6位保留首尾，更短的只保留首位
	 */
	public static String replaceStr(String account) {
		if (account == null || account.length() == 0) {
			return "";
		}
		int len = account.length();
		// With 5 characters, head is 1 and tail is 1, so "abcde" becomes "a***e". With 2
		// characters, tail is 0, so "ab" becomes "a*".
		int head = len >= 7 ? 3 : 1;
		int tail = len >= 7 ? 4 : (len >= 3 ? 1 : 0);
		StringBuilder sb = new StringBuilder(account.substring(0, head));
		for (int i = head; i < len - tail; i++) {
			sb.append('*');
		}
		// With one character the loop adds nothing, so one asterisk is appended here: "a" becomes
		// "a*".
		if (len == 1) {
			sb.append('*');
		}
		return sb.append(account.substring(len - tail)).toString();
	}

	/** 统一分隔符为"/"并去掉重复的"/" */
	public static String formatPath(String path) {
		// For example, "x\\y//z" becomes "x/y/z".
		return path.replace('\\', '/').replaceAll("/{2,}", "/");
	}

	/** 上级目录，没有时为"" */
	public static String getParentPath(String path) {
		String p = formatPath(path);
		int index = p.lastIndexOf('/');
		// A trailing slash counts as the last separator, so "a/b/" gives "a/b".
		return index < 0 ? "" : p.substring(0, index);
	}
}
