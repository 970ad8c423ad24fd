package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError (why a QQ sign-in or QQ open-API call failed).
 */
public class UiError {

	public String errorDetail;

	/**
	 * The QQ SDK's UiError also carries an error code and message.
	 */
	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
