package store.denco.assembler;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "store.denco.assembler";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "2.1.160";

  public static final int VERSION_CODE = 164;

  public static final String BASE_URL_WMS = "https://wms.shop.example/api/v1/";

  public static final String BASE_URL_CANON = "https://api.shop.example/";

  public static final String BASE_URL_AUTH = "https://auth.shop.example/";

  public static final String BASE_URL_ASSEMBLY_RELAY = "https://wms.shop.example/api/v1/assembly-proxy/assemblr/";
}
