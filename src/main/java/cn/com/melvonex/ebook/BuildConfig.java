package cn.com.melvonex.ebook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.com.melvonex.ebook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channeloffical9999_cloud";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.1.2";
  public static final String PROJECT_CODE = "wktstudent";
  public static final String DEFAULTURL = "http://cloud.example:9999/cloud";
}
