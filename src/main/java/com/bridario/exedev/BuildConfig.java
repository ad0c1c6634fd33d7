package com.bridario.exedev;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bridario.sflearning";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sf";
  public static final int VERSION_CODE = 106030803;
  public static final String VERSION_NAME = "1.6.030803";
}
