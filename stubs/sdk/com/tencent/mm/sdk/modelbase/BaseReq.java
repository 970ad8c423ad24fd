package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq (a request the app sends to the WeChat app).
 */
public abstract class BaseReq {

	public String transaction;
}
