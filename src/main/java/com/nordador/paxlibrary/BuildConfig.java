package com.nordador.paxlibrary;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.nordador.paxlibrary";
  public static final String BUILD_TYPE = "debug";
}
