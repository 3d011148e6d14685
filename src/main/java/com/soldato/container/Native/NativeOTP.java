/*
 * Forwards HOTP generation to native code. HmacAlgorithm is sent as its ordinal, so reordering the
 * enum constants changes the hash used.
 */
package com.soldato.container.Native;

import com.soldato.container.Security.HmacAlgorithm;

public class NativeOTP {
    public static int nativeHOTPGenerate(byte[] key, long counter, HmacAlgorithm algorithm, int digits) {
        return Bridge.getInstance().JNI_HOTP_Generate(key, counter, algorithm.ordinal(), digits);
    }
}
