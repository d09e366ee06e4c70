package com.alridex.slimefluids;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alridex.slimefluids";
  public static final String BUILD_TYPE = "release";
  public static final String API_KEY = "YOUR_API_KEY";
  public static final int VERSION_CODE = 10203;
  public static final String VERSION_NAME = "1.2.3";
}
