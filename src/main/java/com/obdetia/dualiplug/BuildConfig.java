package com.obdetia.dualiplug;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obdetia.axxeraiplug";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "axxera";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "2.1.2";

  /*log*/
  public static final boolean isLogEnable = false;
  public static final boolean isReleaseLogEnable = true;

  public static final int buildNumber = 49;

  /*ble list*/
  public static final String[] bleModelList = new String[]{

          "AXV5000SR"
  };
  public static final String[] onewayModelList = new String[]{

          "AVN6558BT",
          "AV7118Bi",
          "AV6118Bi",
          "AVM700Ui"
  };
  public static final String[] twowayModelList = new String[]{


  };
}
