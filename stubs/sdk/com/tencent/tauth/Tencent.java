package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent (QQ sign-in). There is no QQ app here: a sign-in answers
 * onError, unless a run (test) has handed in the answer of the next sign-in with
 * {@link #setNextLoginAnswer(JSONObject)} ({"openid", "access_token", "expires_in"}), which is
 * then delivered once to onComplete. Answers come on the main thread, as after a real sign-in.
 */
public class Tencent {

	private static JSONObject nextLoginAnswer;

	private final QQToken qqToken;

	private Tencent() {
		qqToken = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public static void setNextLoginAnswer(JSONObject answer) {
		nextLoginAnswer = answer;
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	/**
	 * Ignores every argument but the listener and opens no QQ sign-in, unlike the QQ SDK; a
	 * handed-in answer is used once, else onError.
	 */
	public void loginWithOEM(Activity activity, String scope, final IUiListener listener, String registerChannel, String installChannel, String businessId) {
		final JSONObject answer = nextLoginAnswer;
		nextLoginAnswer = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer != null) {
					listener.onComplete(answer);
				} else {
					listener.onError(new UiError("QQ is not installed"));
				}
			}
		});
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public String getOpenId() {
		return qqToken.getOpenId();
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	public void logout(Context context) {
		qqToken.setOpenId(null);
		qqToken.setAccessToken(null, "0");
	}
}
