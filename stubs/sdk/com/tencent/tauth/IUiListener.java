package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener (answer of a QQ sign-in or QQ open-API call).
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
