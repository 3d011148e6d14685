/*
 * Gathers build, service and timing constants that are read directly as static fields. The
 * fensatia classes take the access point, application ID, DEBUG flag and background timeout from
 * here.
 */
package meldetec.acuity.mobile.config;

/**
 * Contains various config settings for easy access
 */
public class MainConfig {

    /**
     * Main settings
     */
    public static final String BUILD_TYPE = "release";
    /**
     * FensatiaConnectionManager builds its disconnect broadcast action and permission names by
     * appending suffixes to this value.
     */
    public static final String APPLICATION_ID = "meldetec.acuity.mobile.prod";
    public static final String VERSION_NAME = "2.7.17";
    public static final String INSTANA_REPORTING_URL = "https://eum-blue-saas.instana.io/mobile";
    public static final String INSTANA_KEY = "YOUR_INSTANA_KEY";
    public static final String MELDETEC_PUSH_CHANNEL = "Example Bank";
    public static final String SERVER_HOST = "https://secure.bank.example";
    public static final String PIN_TEST_URL = "/mobile/pinning.json";
    public static final String ACCESS_ID = "YOUR_ACCESS_ID";
    public static final String SERVICE_ID = "YOUR_SERVICE_ID";
    public static final String PAY_LINK = "https://pay.bank.example";
    /**
     * Not final, and starts false. When set, caught exceptions print stack traces and
     * TransaktSDKManager runs its connection probe before each connect.
     */
    public static boolean DEBUG;

    /**
     * Error Settings
     */
    public static final int ERROR_NO_ERROR = -1;
    public static final int ERROR_NO_CONNECTION = 0;
    public static final int ERROR_INSECURE_CONNECTION = 1;
    public static final int ERROR_JAVASCRIPT = 2;
    public static final int ERROR_CORDOVA = 3;
    public static final int ERROR_UNAVAILABLE = 4;
    public static final int ERROR_FENSATIA = 5;

    /**
     * Connection settings
     */
    public static final long BACKGROUND_CONNECTION_TIMEOUT = 1 * 60000L; // After 1 minute disconnect the Entersect Connection.
    public static final long BACKGROUND_WEBVIEW_TIMEOUT = 72600000L;

}
