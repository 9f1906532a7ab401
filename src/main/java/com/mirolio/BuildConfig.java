package com.mirolio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tmgttgProd";
  public static final String APPLICATION_ID = "com.example.newsreader";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = Boolean.parseBoolean("true");
  public static final boolean IS_HERMES_ENABLED = Boolean.parseBoolean("true");
  public static final boolean IS_EDGE_TO_EDGE_ENABLED = Boolean.parseBoolean("false");
  public static final String CLIENT = "tmg";
  public static final String BRAND = "ttg";
  public static final String BRANCH_NAME = "feat/RN-17814-tmg-remove-article-share";
  public static final String COMMIT_HASH = "b9b58287f688724ea4e666454443f6c2dc47b92e";
  public static final String API_ENDPOINT = "https://api.reader-backend.example/";
  public static final String WEBREADER = "https://webreader.reader-backend.example/";
  public static final String FLAVOR_client = "tmgttg";
  public static final String FLAVOR_env = "prod";
  public static final String APP_NAME = "Example News";
}
