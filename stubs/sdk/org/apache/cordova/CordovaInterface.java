package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * Stand-in for Apache Cordova's CordovaInterface (old API; what a Cordova screen offers its plugins).
 */
public interface CordovaInterface {

	Activity getActivity();

	ExecutorService getThreadPool();

	Object onMessage(String id, Object data);

	void setActivityResultCallback(CordovaPlugin plugin);

	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
