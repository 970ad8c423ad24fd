package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (makes the link to the WeChat app). There is no
 * WeChat app here: every new IWXAPI starts with none installed; a run (test) may install one with
 * {@link #setWXAppInstalled(boolean)}. The last request sent is kept for the run to read
 * ({@link #getLastReq()}); nothing is delivered anywhere.
 */
public final class WXAPIFactory {

	private static boolean installed;
	private static BaseReq lastReq;

	private WXAPIFactory() {
	}

	/**
	 * Ignores all three arguments and resets the shared installed flag and last request; unlike
	 * the WeChat SDK, sendReq delivers nothing.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		installed = false;
		lastReq = null;
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return installed;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return installed;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return installed;
			}
		};
	}

	public static void setWXAppInstalled(boolean isInstalled) {
		installed = isInstalled;
	}

	public static BaseReq getLastReq() {
		return lastReq;
	}
}
