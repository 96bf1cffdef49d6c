package com.obnelia.neighborhoodapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obnelia.neighborhoodapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qq";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "V1.1.5";
}
