package com.VALREVIO.ChengHao;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.IAA.AroMini.apk006";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.5";
  public static final int VERSION_CODE = 62;
}
