/*
 * Maps BiometricPrompt results onto the SDK's FingerprintCallback. On success, it passes on the
 * CryptoObject's Signature. Both timed and permanent lockout report onFailure, and user
 * cancellation reports onCancelled and then the optional listener.
 */
package com.fensatia.fingerprintui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

import com.fensatia.sdk.callback.FingerprintCallback;

import java.security.Signature;

@TargetApi(Build.VERSION_CODES.P)
class TransaktPromptAuthenticationCallback extends BiometricPrompt.AuthenticationCallback {

  private final FingerprintCallback fingerprintCallback;
  private final Signature signature;
  private final OnCancelledListener onCancelledListener;

  TransaktPromptAuthenticationCallback(FingerprintCallback fingerprintCallback, Signature signature) {
    this.fingerprintCallback = fingerprintCallback;
    this.signature = signature;
    this.onCancelledListener = null;
  }

  TransaktPromptAuthenticationCallback(FingerprintCallback fingerprintCallback, OnCancelledListener onCancelledListener,
                                       Signature signature) {
    this.fingerprintCallback = fingerprintCallback;
    this.signature = signature;
    this.onCancelledListener = onCancelledListener;
  }

  @Override
  @SuppressLint("NewApi")
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    super.onAuthenticationError(errorCode, errString);
    // Error codes other than lockout and user cancel fall through both branches and reach neither
    // callback.
    if (isUserLockedOut(errorCode)) {
      fingerprintCallback.onFailure();
    } else if (isUserCancelled(errorCode)) {
      fingerprintCallback.onCancelled();
      if (onCancelledListener != null) {
        onCancelledListener.onCancelled();
      }
    }
  }

  @Override
  @SuppressLint("NewApi")
  public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
    super.onAuthenticationSucceeded(result);
    fingerprintCallback.onSuccess(result.getCryptoObject().getSignature());
  }

  /**
   * Only the prompt's user-cancel code counts here; the negative button is handled by the listener
   * in Api28FingerprintListenerCompat.
   */
  private boolean isUserCancelled(int errorCode) {
    return errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED;
  }

  /**
   * Covers both the timed lockout after too many attempts and the permanent lockout that needs a
   * device credential to clear.
   */
  private boolean isUserLockedOut(int errorCode) {
    return errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT;
  }

}
