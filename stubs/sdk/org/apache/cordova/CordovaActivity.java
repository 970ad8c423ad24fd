package org.apache.cordova;

import android.app.Activity;

/**
 * Stand-in for Apache Cordova's CordovaActivity (old API; a screen that shows web content in a
 * CordovaWebView): a plain Activity; the screens lay out and load their CordovaWebView themselves.
 */
public class CordovaActivity extends Activity {
}
