/*
 * Compile-time build constants for the SDK, marked as a release build with debugging switched off
 * and an empty flavor.
 */
package com.yr.gamesdk;

public final class BuildInfo {
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "2.2.2";
  public static final String APPLICATION_ID = "com.yr.gamesdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final boolean DEBUG = false;
}
