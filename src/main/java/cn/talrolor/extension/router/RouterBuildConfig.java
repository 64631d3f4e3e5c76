/*
 * Build constants for the router module. RouterNode reads DEBUG, which is false here, to switch
 * router logging and debug mode off.
 */
package cn.talrolor.extension.router;

public final class RouterBuildConfig {

    public static final String PACKAGE_NAME = "cn.talrolor.extension.router";

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 22;

    public static final String VERSION_NAME = "2.0.2";
}
