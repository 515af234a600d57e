package com.elsaren;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elsaren";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "blue";
  public static final int VERSION_CODE = 469;
  public static final String VERSION_NAME = "4.6.9b";
}
