package com.lanvivio.yixueyingxiang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 340000;
  public static final String VERSION_NAME = "3.4";
}
