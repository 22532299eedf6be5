package uk.co.obvetra.blackboxlauncher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "uk.co.obvetra.blackboxlauncher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BlackBoxLauncher";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "103.0";
}
