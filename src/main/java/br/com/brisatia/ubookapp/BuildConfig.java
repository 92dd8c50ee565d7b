package br.com.brisatia.ubookapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.brisatia.ubooknews";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "brisatiaNews";
  public static final int VERSION_CODE = 576;
  public static final String VERSION_NAME = "11.2.0";
  public static final String DEEPLINK = "brisatia-news";
  public static final String FILE_PROVIDER = "br.com.brisatia.ubooknews.fileprovider";
  // No Facebook app in this build (its sign-in is not in it either): the stories intent carries none
  public static final String FB_APP_ID = "";
}
