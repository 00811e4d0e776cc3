package de.fenrevia.funke_newsapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.hamburgerabendblatt.news";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hao";
  public static final int VERSION_CODE = 608;
  public static final String VERSION_NAME = "6.2.0";
  // Field from build type: release
  public static final boolean HTTP_LOGGING_ENABLED = false;
  // Field from build type: release
  public static final boolean LIVE_BACKEND = true;
  // Field from build type: release
  public static final Boolean DEBUG_MODE = false;
  // Field from build type: release
  public static final boolean IVW_DEBUG_MODE = false;
  // Field from build type: release
  public static final boolean LOGCAT_LOGGING_ENABLED = false;
}
