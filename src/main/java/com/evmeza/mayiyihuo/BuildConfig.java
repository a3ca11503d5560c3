package com.evmeza.mayiyihuo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evmeza.mayiyihuo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "huawei";
  public static final int VERSION_CODE = 215;
  public static final String VERSION_NAME = "2.1.5";
  public static final boolean LOG_DEBUG = false;
}
