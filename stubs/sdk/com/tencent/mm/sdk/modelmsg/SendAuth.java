package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's SendAuth (WeChat sign-in): the request the app sends and the answer
 * WeChat delivers to WXEntryActivity as intent extras "errCode" (int), "state" and "code" (strings).
 */
public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String state;
		public String code;

		/** extras without an answer (null) read as an unknown error */
		public Resp(Bundle extras) {
			if (extras == null) {
				errCode = -1;
				return;
			}
			errCode = extras.getInt("errCode", -1);
			state = extras.getString("state");
			code = extras.getString("code");
		}
	}
}
