/*
 * Holds fixed build metadata for this library: a release build with no flavor, plus its version
 * code and name.
 */
package cn.talrolor.lib.webview.core;

public final class WebViewConstants {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.talrolor.lib.webview.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.0.2";
}
