/*
 * Build constants for the config library module: release build type, DEBUG false, empty flavor,
 * version 2.0.2 with code 22.
 */
package cn.talrolor.lib.config;

public final class ConfigBuildInfo {

    public static final String PACKAGE_NAME = "cn.talrolor.lib.config";

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 22;

    public static final String VERSION_NAME = "2.0.2";
}
