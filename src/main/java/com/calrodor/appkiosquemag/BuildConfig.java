package com.calrodor.appkiosquemag;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvavia.kioskmag";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "5.0.1";
  // Field from default config.
  public static final boolean IS_HERMES_ENABLED = true;
  // Field from default config.
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  // Field from default config.
  public static final boolean REACT_NATIVE_UNSTABLE_USE_RUNTIME_SCHEDULER_ALWAYS = true;
}
