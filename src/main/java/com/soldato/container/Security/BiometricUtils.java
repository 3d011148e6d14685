/*
 * Reports biometric readiness by delegating each check to KeystoreUtils23.
 */
package com.soldato.container.Security;

import android.content.Context;

import com.soldato.container.Storage.Keystore.KeystoreUtils23;

public class BiometricUtils {
    /**
     * Checks only for a sensor, so it returns true even when no biometrics are enrolled.
     */
    public boolean isBiometricCapable(Context context) {
        return KeystoreUtils23.hasBiometricSensor(context);
    }

    /**
     * Requires all four conditions, checked in order: sensor, screen lock, permission and enrolled
     * biometrics. It returns false at the first one that fails.
     */
    public boolean hasValidBiometric(Context context) {
        if (!KeystoreUtils23.hasBiometricSensor(context)) {
            return false;
        }
        if (!KeystoreUtils23.hasScreenLock(context)) {
            return false;
        }
        if (!KeystoreUtils23.hasBiometricPermission(context)) {
            return false;
        }
        if (!KeystoreUtils23.hasEnrolledBiometrics(context)) {
            return false;
        }
        return true;
    }
}
