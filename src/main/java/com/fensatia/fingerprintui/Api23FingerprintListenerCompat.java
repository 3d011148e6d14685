/*
 * Shows fingerprint authentication through FingerprintManager together with a custom
 * FingerprintDialog. Each authenticate call creates a fresh CancellationSignal, shows the dialog
 * and starts a scan bound to the caller's Signature. TransaktFingerprintAuthenticationCallback
 * then updates the dialog and reports the result. Dismissing the dialog, including through its
 * cancel button, calls cancel, which fires the current signal and so ends the scan.
 */
package com.fensatia.fingerprintui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.fensatia.sdk.callback.FingerprintCallback;

import java.security.Signature;

public class Api23FingerprintListenerCompat implements SdkFingerprintListener.FingerprintListenerCompat {

  private final OnCancelledListener onCancelledListener;

  private CancellationSignal cancellationSignal = new CancellationSignal();

  public Api23FingerprintListenerCompat() {
    this.onCancelledListener = null;
  }

  public Api23FingerprintListenerCompat(OnCancelledListener onCancelledListener) {
    this.onCancelledListener = onCancelledListener;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.M)
  public void authenticate(Activity activity, String title, String description, Signature signature, FingerprintCallback fingerprintCallback) {
    // A finishing activity can't host the dialog, so the request is dropped without any callback.
    if (activity.isFinishing()) {
      return;
    }
    // A cancelled CancellationSignal cannot be reset, so each scan needs its own signal, and
    // cancel always targets the latest one.
    cancellationSignal = new CancellationSignal();

    FingerprintDialog fingerprintDialog = new FingerprintDialog(activity)
        .title(title)
        .description(description)
        .dismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            cancel();
          }
        })
        .show();

    FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
    FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(signature);
    FingerprintManager.AuthenticationCallback fingerprintAuthenticationCallback =
        new TransaktFingerprintAuthenticationCallback(activity, fingerprintDialog, fingerprintCallback, onCancelledListener);

    fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, fingerprintAuthenticationCallback, null);
  }

  @Override
  public void cancel() {
    if (cancellationSignal != null) {
      cancellationSignal.cancel();
    }
  }

}
