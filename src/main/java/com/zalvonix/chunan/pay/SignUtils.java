/*
 * Signs a string with an RSA private key given as Base64 PKCS#8 text, using SHA1withRSA over the
 * UTF-8 bytes.
 */
package com.zalvonix.chunan.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名
 */
public class SignUtils {

	/** 用PKCS8格式(Base64)的私钥对content做SHA1WithRSA签名，结果Base64；失败为null */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line. Any failure, from an undecodable key to a
			// null content, is caught and yields null.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
