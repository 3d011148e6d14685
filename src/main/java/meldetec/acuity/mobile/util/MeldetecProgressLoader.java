/*
 * Shows and hides loading dialogs over an Activity. show() builds a transparent, undimmed, centred
 * ProgressDialog from a named layout and loads the raw resource loader_gif into its image view
 * through Glide, with a spinner as fallback. showFSP() shows a separate Dialog inflated from
 * another named layout and style. Both post their work to the UI thread and do nothing when the
 * activity or context is null or the activity is finishing. dismiss() runs on the calling thread
 * and closes whichever of the two dialogs is showing.
 */
package meldetec.acuity.mobile.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Easily start and stop a progress dialog.
 */
public class MeldetecProgressLoader {
    private Activity activity;
    private Context context;
    private int marginTop = 0;
    /**
     * Created by show() on the UI thread; null until the first posted show has run.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds only the dialog from the latest showFSP() call.
     */
    private Dialog dialog = null;

    private static final String TAG = "MeldetecProgressLoader";

    public MeldetecProgressLoader(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public MeldetecProgressLoader(Activity activity, Context context,
                                 int marginTop) {
        this.activity = activity;
        this.context = context;
        this.marginTop = marginTop;
    }

    public void show() {
        if (context != null && activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The field is assigned inside the posted runnable, so dismiss() sees only
                        // dialogs already created. A call while a dialog is still showing keeps
                        // that dialog, so dismiss() closes it.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            return;
                        }
                        progressDialog = ProgressDialog.show(context, null,
                                null);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        // Layout, view id, raw resource and style are all passed to the Resources
                        // helper as name strings.
                        progressDialog.setContentView(Resources.getLayout(context, "meldetec_progress_loader"));
                        // A transparent background plus a cleared FLAG_DIM_BEHIND leaves the
                        // activity fully visible around the loader.
                        progressDialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(
                                        android.graphics.Color.TRANSPARENT));
                        progressDialog.getWindow().setGravity(
                                Gravity.CENTER);
                        progressDialog.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        progressDialog
                                .getWindow()
                                .setBackgroundDrawableResource(
                                        android.R.color.transparent);

                        ImageView loaderImage = (ImageView) progressDialog
                                .findViewById(Resources.getID(context, "meldetec_progress_imageview"));

                        // When the layout has no view with that id, the dialog uses the spinner
                        // style instead of a Glide image.
                        if (loaderImage != null) {
                            Glide.with(context)
                                    .load(Resources.getRaw(context, "loader_gif"))
                                    .into(loaderImage);
                        } else {
                            progressDialog
                                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        }
                    } catch (NullPointerException e) {
                        // A null window or view stops setup early; the dialog may already be on
                        // screen, because ProgressDialog.show displays it at once.
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    public void showFSP() {
        if (context != null && activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new Dialog is made on each call, and the field then refers only to
                        // this newest one.
                        dialog = new Dialog(context,
                                Resources.getStyle(context, "MeldetecFSPTheme"));
                        int layoutView = Resources.getLayout(context, "meldetec_fsp");
                        View view = dialog.getLayoutInflater().inflate(layoutView, null);
                        dialog.setContentView(view);
                        dialog.show();
                    } catch (Exception ex) {
                        // Any failure during setup is passed to CLog.e under this class's tag.
                        CLog.e(TAG, ex);
                    }
                }
            });
        }
    }

    public void dismiss() {
        // isShowing keeps an already closed dialog from being dismissed again, and exceptions from
        // dismiss are swallowed so this method does not throw.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) { }
        }

        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) { }
        }
    }
}
