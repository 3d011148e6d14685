// Stand-in data: the bank backend's device-service key pair, held by the replacement server.
package com.soldato.backend;

/**
 * EC P-256 key pair of the device service. The public half is Strings.DEVICE_SERVICE_EC_PUBLIC_KEY
 * in the app; the replacement server derives the session keys with the private half.
 */
public final class DeviceServiceKey {

    /** Base64 PKCS#8. */
    public static final String PRIVATE_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQguLTfHpQw6AvZcoUVXrWzkcPr1E5adrg2lNZgk9pApbKhRANCAARvIySW45zKbVdXQB250ZAFkz6zly/hlqjxqGLdxftvlJu5Ek/tmcLfBZc0amJniADIzOMrAmoD7wRD+gq3pe+V";

    /** Base64 X.509, the same as Strings.DEVICE_SERVICE_EC_PUBLIC_KEY. */
    public static final String PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEbyMkluOcym1XV0AdudGQBZM+s5cv4Zao8ahi3cX7b5SbuRJP7ZnC3wWXNGpiZ4gAyMzjKwJqA+8EQ/oKt6XvlQ==";

    private DeviceServiceKey() {
    }
}
