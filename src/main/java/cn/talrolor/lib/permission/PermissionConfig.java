/*
 * Constant build metadata for the permission library: package name, build type, flavor, debug flag
 * and version code and name.
 */
package cn.talrolor.lib.permission;

public final class PermissionConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "cn.talrolor.lib.permission";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "2.0.0";
}
