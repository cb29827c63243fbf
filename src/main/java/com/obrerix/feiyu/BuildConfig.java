package com.obrerix.feiyu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obrerix.feiyu_car";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Car_FPV";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final String AppType = "Car_FPV";
}
