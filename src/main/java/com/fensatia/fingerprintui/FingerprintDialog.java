/*
 * Builds and shows the fingerprint dialog for the FingerprintManager path: a themed AlertDialog
 * around an inflated view with a description, a status text and an icon. The setters are chained
 * before show, and show creates the dialog only while the activity is alive; title also updates a
 * dialog that is already showing. showSuccess and showError put in a temporary status, and a
 * delayed StatusRunnable restores the default touch prompt, icon and colour.
 */
package com.fensatia.fingerprintui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FingerprintDialog {

  /**
   * How long a success or error message stays before the default status comes back.
   */
  private static final long ERROR_TIMEOUT_MILLIS = 1600;
  private final Context context;
  private final View view;
  private final TextView descriptionView;
  private final TextView statusView;
  private final Activity activity;
  private final ImageView iconView;
  private final StatusRunnable statusRunnable;

  /**
   * statusColor, status and icon hold the resting state, which StatusRunnable puts back after each
   * temporary message.
   */
  private int statusColor;
  private CharSequence status;
  private Drawable icon;
  private CharSequence title;
  private DialogInterface.OnDismissListener dismissListener;
  private AlertDialog dialog;

  FingerprintDialog(Activity activity) {
    this.activity = activity;
    // Uses the light Material theme regardless of the activity's own theme, so the layout colours
    // stay the same.
    this.context = new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light);
    statusRunnable = new StatusRunnable();
    view = LayoutInflater.from(context).inflate(R.layout.fui_fingerprint_dialog_content, null);
    descriptionView = view.findViewById(R.id.fingerprint_description);
    statusView = view.findViewById(R.id.fingerprint_status);
    iconView = view.findViewById(R.id.fingerprint_icon);

    icon(R.drawable.fui_fingerprint_neutral);
    status(R.string.fui_fingerprint_touch);
    statusColor = context.getColor(R.color.fui_hint_fingerprint_light);
  }

  FingerprintDialog title(CharSequence title) {
    this.title = title;
    if (dialog != null) {
      dialog.setTitle(title);
    }
    return this;
  }

  FingerprintDialog description(CharSequence description) {
    descriptionView.setText(description);
    return this;
  }

  private FingerprintDialog status(int textResId) {
    status = context.getString(textResId);
    statusView.setText(status);
    return this;
  }

  private FingerprintDialog icon(int iconResId) {
    icon = context.getDrawable(iconResId);
    iconView.setImageDrawable(icon);
    return this;
  }

  FingerprintDialog dismissListener(DialogInterface.OnDismissListener dismissListener) {
    this.dismissListener = dismissListener;
    return this;
  }

  FingerprintDialog show() {
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setTitle(title)
        .setView(view)
        .setNegativeButton(R.string.fui_cancel, null)
        .setCancelable(false);
    if (dismissListener != null) {
      builder.setOnDismissListener(dismissListener);
    }
    if (activity != null && !activity.isFinishing()) {
      dialog = builder.show();
    }
    return this;
  }

  void dismiss() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  void showSuccess() {
    if (dialog != null) {
      // Disables cancel so the user can't abort during the delay before the success result is
      // delivered.
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
    }
    int color = context.getColor(R.color.fui_success_fingerprint);
    String text = context.getString(R.string.fui_fingerprint_recognized);
    showStatus(text, color, R.drawable.fui_fingerprint_success);
  }

  void showError(CharSequence error) {
    int color = context.getColor(R.color.fui_warning_fingerprint);
    showStatus(error, color, R.drawable.fui_fingerprint_error);
  }

  private void showStatus(CharSequence text, int textColor, int resourceId) {
    iconView.setImageResource(resourceId);
    statusView.setText(text);
    statusView.setTextColor(textColor);
    // Removing any pending restore first gives each new message the full timeout. For example,
    // with an error at 0 ms and another at 1000 ms, the default returns at 2600 ms, not at 1600
    // ms.
    view.removeCallbacks(statusRunnable);
    view.postDelayed(statusRunnable, ERROR_TIMEOUT_MILLIS);
  }

  private class StatusRunnable implements Runnable {

    @Override
    public void run() {
      statusView.setText(status);
      statusView.setTextColor(statusColor);
      iconView.setImageDrawable(icon);
    }

  }

}
