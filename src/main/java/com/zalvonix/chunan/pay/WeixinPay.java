/*
 * Runs a WeChat app payment as soon as it is constructed. The constructor first checks that WeChat
 * is installed. A worker thread then builds the order fields, signs them, posts them as XML to the
 * unified-order endpoint and pulls prepay_id from the reply. Back on the UI thread, sendPayReq
 * signs a second field set with a fresh nonce and timestamp and hands the PayReq to the shared
 * IWXAPI from MyApplication. Both signatures go through the same sign method, keyed by apiKey.
 */
package com.zalvonix.chunan.pay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zalvonix.chunan.common.AccessIPAddress;
import com.zalvonix.chunan.common.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信支付：向微信统一下单取得prepay_id，再把签名后的支付请求交给微信
 */
public class WeixinPay {
	private static final String UNIFIED_ORDER = "https://api.mch.weixin.qq.com/pay/unifiedorder";
	private Activity activity;
	private String appId;
	private String mchId;
	private String apiKey;

	/**
	 * 构造即开始支付
	 * @param totalFee 订单总价(分)
	 */
	public WeixinPay(Activity activity, String appId, String mchId, String apiKey, final String body,
			final String outTradeNo, final String totalFee, final String notifyUrl) {
		this.activity = activity;
		this.appId = appId;
		this.mchId = mchId;
		this.apiKey = apiKey;
		// When WeChat is missing, the fields are still set, but no thread starts and nothing is
		// sent.
		if (!MyApplication.getInstance().api.isWXAppInstalled()) {
			Toast.makeText(activity, "请安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		// The client IP is read here, on the calling thread, before the worker starts.
		final String ip = new AccessIPAddress(activity).getLoginIP();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A TreeMap keeps the keys in ascending order, which sign relies on; the XML is
				// written in that same order.
				Map<String, String> order = new TreeMap<String, String>();
				order.put("appid", WeixinPay.this.appId);
				order.put("mch_id", WeixinPay.this.mchId);
				order.put("nonce_str", nonce());
				order.put("body", body);
				order.put("out_trade_no", outTradeNo);
				order.put("total_fee", totalFee);
				order.put("spbill_create_ip", ip);
				order.put("notify_url", notifyUrl);
				order.put("trade_type", "APP");
				// The signature is computed before its own entry is added, so it covers every
				// other field but not itself.
				order.put("sign", sign(order));
				// A failed post gives null, getTag passes null through, and sendPayReq turns it
				// into the failure toast.
				final String prepayId = getTag(post(toXml(order)), "prepay_id");
				// sendPayReq shows toasts and calls the WeChat API, so it runs on the UI thread,
				// not on the worker.
				WeixinPay.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendPayReq(prepayId);
					}
				});
			}
		}).start();
	}

	/** 把支付请求交给微信；没有prepay_id时提示失败 */
	private void sendPayReq(String prepayId) {
		IWXAPI api = MyApplication.getInstance().api;
		if (prepayId == null) {
			Toast.makeText(activity, "微信下单失败", Toast.LENGTH_SHORT).show();
			return;
		}
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = mchId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonce();
		// Whole seconds: the milliseconds are divided by 1000 and the remainder is dropped.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// These keys are the lowercase payment-request names, not the PayReq field names. They are
		// signed in TreeMap order, with the nonce and timestamp set just above.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("package", req.packageValue);
		params.put("noncestr", req.nonceStr);
		params.put("timestamp", req.timeStamp);
		req.sign = sign(params);
		api.sendReq(req);
	}

	private static String nonce() {
		// A random UUID without its hyphens, which leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 微信签名：按键名排序的"k=v&...&key=API密钥"的MD5(大写) */
	private String sign(Map<String, String> params) {
		// Builds "k1=v1&k2=v2&...&key=apiKey" in the map's iteration order, then hashes its UTF-8
		// bytes with MD5.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(apiKey);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
				// %02X writes each digest byte as two uppercase hex digits, a negative byte such
				// as -1 as "FF", so the result is always 32 characters.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected; if it
			// happens, the exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static String toXml(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Each value is wrapped in CDATA, so characters such as < or & in body are written
			// without escaping.
			sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></")
					.append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	/** 统一下单，返回应答的XML，失败为null */
	private static String post(String xml) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UNIFIED_ORDER).openConnection();
			// Connect and read each time out after 15 seconds. A timeout, an HTTP error status or
			// any other exception gives null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			out.write(xml.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** XML中标签tag的值(可带CDATA)，没有时为null */
	private static String getTag(String xml, String tag) {
		if (xml == null) {
			return null;
		}
		// The CDATA wrapper is optional and the capture is lazy, so
		// "<prepay_id><![CDATA[abc]]></prepay_id>" and "<prepay_id>abc</prepay_id>" both yield
		// "abc". Only the first occurrence counts.
		Matcher m = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
