package com.nordador.organicdrv;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.nordador.organicdrv";
  public static final String BUILD_TYPE = "debug";
}
