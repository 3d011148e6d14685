/*
 * An optional extra hook, called after the SDK callback has been told that the user cancelled
 * authentication.
 */
package com.fensatia.fingerprintui;

public interface OnCancelledListener {
  void onCancelled();
}
