package com.gardevik.appproduct.android;

public final class BuildConfig {
  public static final boolean IS_DEBUG = false;
  public static final String APPLICATION_ID = "com.gardevik.xahyz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.0.2";
}
