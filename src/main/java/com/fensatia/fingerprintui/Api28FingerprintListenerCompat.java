/*
 * Runs biometric authentication with the system BiometricPrompt instead of a custom dialog. The
 * prompt gets the caller's title, description and a cancel button, and the scan is bound to the
 * caller's Signature through a CryptoObject. TransaktPromptAuthenticationCallback reports success,
 * lockout and user cancellation. The prompt callbacks and the cancel button listener both run on a
 * single background thread owned by this instance.
 */
package com.fensatia.fingerprintui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import com.fensatia.sdk.callback.FingerprintCallback;

import java.security.Signature;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class Api28FingerprintListenerCompat implements SdkFingerprintListener.FingerprintListenerCompat {

  /**
   * Callbacks delivered through this executor run off the main thread, so FingerprintCallback code
   * reached from here must not touch views directly.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  /**
   * Created once and shared by every authenticate call on this instance.
   */
  private final CancellationSignal cancellationSignal = new CancellationSignal();
  private final OnCancelledListener onCancelledListener;

  public Api28FingerprintListenerCompat() {
    this.onCancelledListener = null;
  }

  public Api28FingerprintListenerCompat(OnCancelledListener onCancelledListener) {
    this.onCancelledListener = onCancelledListener;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.P)
  public void authenticate(Activity activity, String title, String description, Signature signature, FingerprintCallback fingerprintCallback) {
    // Same guard as the FingerprintManager path: a finishing activity gets no prompt and no
    // callback.
    if (activity.isFinishing()) {
      return;
    }

    BiometricPrompt.AuthenticationCallback authenticationCallback =
        new TransaktPromptAuthenticationCallback(fingerprintCallback, onCancelledListener, signature);
    BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(signature);

    buildBiometricPrompt(activity, title, description, fingerprintCallback)
        .authenticate(cryptoObject, cancellationSignal, executor, authenticationCallback);

  }

  private BiometricPrompt buildBiometricPrompt(Activity activity, String title, String description, FingerprintCallback fingerprintCallback) {
    String negativeButton = activity.getString(R.string.fui_cancel);
    OnNegativeButtonClickListener onNegativeButtonClickListener =
        new OnNegativeButtonClickListener(fingerprintCallback, onCancelledListener);
    return new BiometricPrompt.Builder(activity)
        .setTitle(title)
        .setDescription(description)
        .setNegativeButton(negativeButton, executor, onNegativeButtonClickListener)
        .build();
  }

  @Override
  public void cancel() {

  }

  /**
   * Pressing the prompt's cancel button reports cancellation to the SDK callback first and then to
   * the optional listener. This matches the user-cancel branch of
   * TransaktPromptAuthenticationCallback.
   */
  private class OnNegativeButtonClickListener implements DialogInterface.OnClickListener {

    private final FingerprintCallback fingerprintCallback;
    private final OnCancelledListener onCancelledListener;

    private OnNegativeButtonClickListener(FingerprintCallback fingerprintCallback, OnCancelledListener onCancelledListener) {
      this.fingerprintCallback = fingerprintCallback;
      this.onCancelledListener = onCancelledListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
      fingerprintCallback.onCancelled();
      if (onCancelledListener != null) {
        onCancelledListener.onCancelled();
      }
    }

  }

}
