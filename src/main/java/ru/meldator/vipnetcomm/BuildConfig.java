package ru.meldator.vipnetcomm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vipnet.connect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eu";
  public static final int VERSION_CODE = 4668;
  public static final String VERSION_NAME = "2.10.1.2569";
  public static final int BUILD_YEAR = 2021;
}
