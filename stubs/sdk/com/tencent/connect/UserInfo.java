package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's UserInfo (the QQ open-API call for the signed-in user's profile). QQ's
 * server can't be reached here: the call answers onError, unless a run (test) has handed in the
 * next profile with {@link #setNextUserInfo(JSONObject)} (e.g. {"nickname": ...}), delivered once
 * to onComplete on the main thread.
 */
public class UserInfo {

	private static JSONObject nextUserInfo;

	public UserInfo(Context context, QQAuth qqAuth, QQToken qqToken) {
	}

	public static void setNextUserInfo(JSONObject userInfo) {
		nextUserInfo = userInfo;
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject answer = nextUserInfo;
		nextUserInfo = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer != null) {
					listener.onComplete(answer);
				} else {
					listener.onError(new UiError("QQ server not reachable"));
				}
			}
		});
	}
}
