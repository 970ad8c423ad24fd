package com.tencent.connect.auth;

import android.content.Context;

/**
 * Stand-in for the QQ SDK's QQAuth (a QQ sign-in session of the app): a session of its own; the app
 * signs in through Tencent, so this one stays signed out.
 */
public class QQAuth {

	private final QQToken qqToken = new QQToken();

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}
}
