package com.soldato.container.Security.otp;

import com.soldato.container.Native.NativeOTP;
import com.soldato.container.Security.HmacAlgorithm;

public class OTPWrapper {

    /**
     * HOTP (RFC 4226) of the seed and counter, left-padded with zeros to the given number of
     * digits.
     */
    public String generateHOTP(byte[] seed, long counter, HmacAlgorithm algorithm, int digits) {
        int code = NativeOTP.nativeHOTPGenerate(seed, counter, algorithm, digits);
        StringBuilder result = new StringBuilder(Integer.toString(code));
        while (result.length() < digits) {
            result.insert(0, '0');
        }
        return result.toString();
    }
}
