/*
 * Splits an Alipay result string into its resultStatus, result and memo values once, in the
 * constructor. The getters return those values and never null, because a missing value becomes "".
 */
package com.zalvonix.chunan.pay;

/**
 * 支付宝支付结果："resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String raw) {
		resultStatus = getValue(raw, "resultStatus");
		result = getValue(raw, "result");
		memo = getValue(raw, "memo");
	}

	/** raw中key={...}的括号内文字，没有时为"" */
	private static String getValue(String raw, String key) {
		if (raw == null) {
			return "";
		}
		String prefix = key + "={";
		// A key counts only at the very start or right after a semicolon. For
		// "resultStatus={9000};memo={};result={ok}", memo gives start 26 and end 26, so "".
		// Nothing follows result with "};", so the last "}" ends it and it gives "ok".
		int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
		if (start < 0) {
			return "";
		}
		start = raw.indexOf(prefix, start) + prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? "" : raw.substring(start, end);
	}

	/** 9000 支付成功，8000 处理中，其他为失败 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
