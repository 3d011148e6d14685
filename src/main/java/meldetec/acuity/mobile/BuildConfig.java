package meldetec.acuity.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "meldetec.acuity.mobile.prod";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prodGoogle";
    public static final int VERSION_CODE = 24090900;
    public static final String VERSION_NAME = "3.1.12";
    // Fields from product flavor: prod
    public static final String FLAVOR_env = "prod";
    // Fields from product flavor: google
    public static final String FLAVOR_platform = "google";
}
