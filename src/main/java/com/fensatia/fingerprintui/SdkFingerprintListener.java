/*
 * Adapts the SDK's FingerprintListener to the device's Android version. The constructor picks one
 * FingerprintListenerCompat, once: BiometricPrompt from API 28, FingerprintManager with a custom
 * dialog from API 23, and a no-op below that. Both SDK entry points only choose the title and
 * description strings, then pass the Signature and callback on to that implementation.
 */
package com.fensatia.fingerprintui;

import android.app.Activity;
import android.os.Build;

import com.fensatia.sdk.callback.FingerprintCallback;
import com.fensatia.sdk.listener.FingerprintListener;

import java.security.Signature;

public class SdkFingerprintListener implements FingerprintListener {

  private final Activity activity;
  private final OnCancelledListener onCancelledListener;
  private final FingerprintListenerCompat fingerprintListener;

  public SdkFingerprintListener(Activity activity) {
    this.activity = activity;
    // Without a listener, cancellation is reported only through the SDK's FingerprintCallback.
    onCancelledListener = null;
    fingerprintListener = initializeFingerprintListener();
  }

  public SdkFingerprintListener(Activity activity, OnCancelledListener onCancelledListener) {
    this.activity = activity;
    this.onCancelledListener = onCancelledListener;
    fingerprintListener = initializeFingerprintListener();
  }

  /**
   * Reads onCancelledListener, so each constructor must assign that field before calling this
   * method.
   */
  private FingerprintListenerCompat initializeFingerprintListener() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return new Api28FingerprintListenerCompat(onCancelledListener);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return new Api23FingerprintListenerCompat(onCancelledListener);
    }

    return new LegacyFingerprintListenerCompat();
  }

  @Override
  public void authenticate(Reason reason, Signature signature, FingerprintCallback fingerprintCallback) {

    // CERTIFICATE uses the registration text, and every other reason uses the confirmation text.
    String description = (reason == Reason.CERTIFICATE)
        ? activity.getString(R.string.fui_fingerprint_register)
        : activity.getString(R.string.fui_fingerprint_confirm);

    fingerprintListener.authenticate(activity, activity.getString(R.string.fui_fingerprint_confirm_answer), description, signature, fingerprintCallback);
  }

  @Override
  public void authenticateWithMessage(String message, Signature signature, FingerprintCallback fingerprintCallback) {
    // Here the caller's message becomes the title, and the description is always the confirmation
    // text.
    fingerprintListener.authenticate(activity, message, activity.getString(R.string.fui_fingerprint_confirm), signature, fingerprintCallback);
  }

  public void cancel() {
    fingerprintListener.cancel();
  }

  private static class LegacyFingerprintListenerCompat implements FingerprintListenerCompat {

    @Override
    public void authenticate(Activity activity, String alert, String description, Signature signature, FingerprintCallback fingerprintCallback) {
      // No fingerprint support below API 23.
    }

    @Override
    public void cancel() {

    }
  }

  interface FingerprintListenerCompat {
    void authenticate(Activity activity, String alert, String text, Signature signature, FingerprintCallback fingerprintCallback);
    void cancel();
  }

}
