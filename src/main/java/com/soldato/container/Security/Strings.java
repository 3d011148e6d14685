/*
 * Holds the algorithm strings, keystore aliases, storage names, HTTP values and app settings
 * shared across the container. Most are literals; the MainConfig values and SERVER_HOST are fixed
 * when the class first loads, SERVER_HOST through stringResource, which looks a string resource up
 * by name in the application context.
 */
package com.soldato.container.Security;

import android.content.Context;

import com.soldato.container.ContextContentProvider;

import meldetec.acuity.mobile.config.MainConfig;

/**
 * Names, keys and settings the container and the app read.
 */
public class Strings {

    // Keystore and crypto
    public static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    public static final String RSA = "RSA";
    public static final String RSA_BLOCK_MODE = "ECB";
    public static final String RSA_PADDING = "PKCS1Padding";
    /**
     * Concatenates to "RSA/ECB/PKCS1Padding", the transformation form of algorithm, mode and
     * padding that Cipher.getInstance takes.
     */
    public static final String RSA_TRANSFORMATION = RSA + "/" + RSA_BLOCK_MODE + "/" + RSA_PADDING;
    public static final String SHA_256 = "SHA-256";
    public static final String SHA_512 = "SHA-512";
    /**
     * The same value as Context.KEYGUARD_SERVICE, for getSystemService lookups of the keyguard
     * manager.
     */
    public static final String KEYGUARD = Context.KEYGUARD_SERVICE;
    public static final String BIOMETRIC_PERM = "android.permission.USE_BIOMETRIC";
    public static final String CN_EQUALS = "CN=";
    /**
     * Keystore aliases; each of the three names its own separate key.
     */
    public static final String MASTER_KEY = "container_master_key";
    public static final String MASTER_KEY_USERAUTH_FINGER = "container_master_key_userauth_finger";
    public static final String MASTER_KEY_USERAUTH_PIN_OR_FINGER = "container_master_key_userauth_pin_or_finger";

    // Storage
    public static final String APP_PREFS_FILE = "container_prefs";
    public static final String UUID_KEY = "container_uuid";
    public static final String DOCUMENTS = "documents";
    public static final String KEYS_FILE_NAME = "container_keys.json";
    public static final String FILE_ENC_PREF_KEY = "container_file_key:";
    public static final String HOTP_FILE_NAME = "hotp_spec";
    public static final String TELEMETRY_CACHE_FILE_NAME = "telemetry_cache";
    public static final String DEVICE_EC_KEY_PAIR_FILE_NAME = "device_ec_key_pair";
    public static final String DEVICE_SERVER_EC_PUBLIC_KEY_FILE_NAME = "device_server_ec_public_key";
    /** The same store as meldetec.acuity.mobile.main.SecureStorage. */
    public static final String ENCRYPTED_SHARED_PREFS_FILE_NAME = "dfklj-owij125";

    // Web
    public static final String SSL_PINNING_ERR = "SSL certificate pinning failed";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String ACCEPT = "Accept";
    public static final String APPLICATION_JSON = "application/json";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";

    // App settings
    /** The app's own server: the server_host resource. */
    public static final String SERVER_HOST = "https://" + stringResource("server_host");
    /**
     * Copied from MainConfig at class load, so these equal its values.
     */
    public static final String INSTANA_KEY = MainConfig.INSTANA_KEY;
    public static final String INSTANA_URL = MainConfig.INSTANA_REPORTING_URL;
    public static final String MELDETEC_PUSH_CHANNEL = MainConfig.MELDETEC_PUSH_CHANNEL;
    /** The device service's EC P-256 public key (Base64 X.509), shared before any request. */
    public static final String DEVICE_SERVICE_EC_PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEbyMkluOcym1XV0AdudGQBZM+s5cv4Zao8ahi3cX7b5SbuRJP7ZnC3wWXNGpiZ4gAyMzjKwJqA+8EQ/oKt6XvlQ==";

    /**
     * Returns an empty string when no context is available or the name has no string resource,
     * since getIdentifier returns 0 for an unknown name; SERVER_HOST then holds only the scheme.
     */
    private static String stringResource(String name) {
        // ContextContentProvider falls back to the current Application when its own onCreate has
        // not run.
        Context context = ContextContentProvider.getApplicationContext();
        if (context == null) {
            return "";
        }
        // Resolved against the app's own package, so only resources of the running app are found.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
