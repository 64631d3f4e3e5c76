/*
 * Build-time constants for the pay library: a release build with debugging off, version code 22,
 * name 2.0.2.
 */
package cn.valvofen.lib.pay;

public final class PayBuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "cn.valvofen.lib.pay";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.0.2";
}
