package com.valrinia.cissimeteo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valrinia.cissimeteo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.2.1-prod";
  public static final String URL_CLOUD_FUNCTION = "https://functions.example/";
  public static final int SENT_REPORT_THRESHOLD_MILLISEC = 15 * 60 * 1000;
  public static final int SENT_REQUEST_THRESHOLD_MILLISEC = 15 * 60 * 1000;
  public static final String URL_DARK_SKY = "https://api.darksky.net";
}
