package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (pays an order through the Alipay app). There is no Alipay
 * here: every payment answers unpaid (resultStatus 6001). Only a run's (test's) own call to
 * {@link #setNextResult(String)} may give another answer, and only to the next payment.
 */
public class PayTask {

	private static final String UNPAID = "resultStatus={6001};memo={支付未完成};result={}";
	private static String nextResult;

	public PayTask(Activity activity) {
	}

	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	/**
	 * orderInfo is ignored here; Alipay's pay sends it to Alipay and waits.
	 */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : UNPAID;
			nextResult = null;
			return result;
		}
	}
}
