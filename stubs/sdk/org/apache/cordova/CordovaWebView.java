package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for Apache Cordova's CordovaWebView (old API, in which it is a WebView): a WebView with
 * JavaScript on that opens the links of its pages in itself.
 */
public class CordovaWebView extends WebView {

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient with no Cordova plugin bridge, unlike Cordova.
		setWebViewClient(new WebViewClient());
	}
}
