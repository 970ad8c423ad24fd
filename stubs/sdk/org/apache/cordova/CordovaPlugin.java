package org.apache.cordova;

/**
 * Stand-in for Apache Cordova's CordovaPlugin (old API; native code a page calls): no plugins here,
 * the type is only named by CordovaInterface.
 */
public class CordovaPlugin {
}
