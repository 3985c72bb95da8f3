package com.eltetix.wutheringwaves.global;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.eltetix.wutheringwaves.global";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 127864707;
  public static final String VERSION_NAME = "2.1.0";
}
