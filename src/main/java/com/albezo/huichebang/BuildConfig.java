package com.albezo.huichebang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.albezo.huichebang";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "YOUR_OAK_KEY";
  public static final String UTSVersion = "39443042343433";
  public static final int VERSION_CODE = 1195;
  public static final String VERSION_NAME = "1.1.95";
}
