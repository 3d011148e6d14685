/*
 * Turns FingerprintManager authentication events into FingerprintDialog updates and
 * FingerprintCallback results. Help messages and unrecognised fingers only change the dialog's
 * status, so the scan continues. Success and errors other than cancel first show their status,
 * then after 1600 ms on the main thread dismiss the dialog and report onSuccess or onFailure.
 * Cancellation dismisses at once and reports onCancelled, followed by the optional listener.
 */
package com.fensatia.fingerprintui;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Looper;

import com.fensatia.sdk.callback.FingerprintCallback;

class TransaktFingerprintAuthenticationCallback extends FingerprintManager.AuthenticationCallback {

  /**
   * Matches FingerprintManager.FINGERPRINT_ERROR_CANCELED, which is reported when the scan's
   * CancellationSignal fires, for example after the dialog is dismissed.
   */
  private static final int FINGERPRINT_ERROR_CANCELED = 5;
  private final Activity activity;
  private final FingerprintDialog fingerprintDialog;
  private final FingerprintCallback fingerprintCallback;
  private final OnCancelledListener onCancelledListener;

  TransaktFingerprintAuthenticationCallback(Activity activity, FingerprintDialog fingerprintDialog,
                                            FingerprintCallback fingerprintCallback) {
    this.activity = activity;
    this.fingerprintDialog = fingerprintDialog;
    this.fingerprintCallback = fingerprintCallback;
    this.onCancelledListener = null;
  }

  TransaktFingerprintAuthenticationCallback(Activity activity, FingerprintDialog fingerprintDialog,
                                            FingerprintCallback fingerprintCallback, OnCancelledListener onCancelledListener) {
    this.activity = activity;
    this.fingerprintDialog = fingerprintDialog;
    this.fingerprintCallback = fingerprintCallback;
    this.onCancelledListener = onCancelledListener;
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errorString) {
    if (errorCode == FINGERPRINT_ERROR_CANCELED) {
      // Cancellation closes the dialog with no delay, unlike the other terminal events.
      fingerprintDialog.dismiss();
      fingerprintCallback.onCancelled();
      if (onCancelledListener != null) {
        onCancelledListener.onCancelled();
      }
    } else {
      fingerprintDialog.showError(errorString);
      // The 1600 ms delay matches FingerprintDialog's status timeout, so the error stays visible
      // until the dialog closes.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          fingerprintDialog.dismiss();
          fingerprintCallback.onFailure();
        }
      }, 1600L);
    }
  }

  @Override
  public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    fingerprintDialog.showError(helpString);
  }

  @Override
  public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
    fingerprintDialog.showSuccess();
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        fingerprintDialog.dismiss();
        // Hands back the Signature from the CryptoObject, which the fingerprint has now
        // authorised.
        fingerprintCallback.onSuccess(result.getCryptoObject().getSignature());
      }
    }, 1600L);
  }

  @Override
  public void onAuthenticationFailed() {
    fingerprintDialog.showError(activity.getString(R.string.fui_fingerprint_not_recognized));
  }

}
