/*
 * Contract for a store-specific review flow: doReview starts it and reports to the callback, and
 * onActivityResult receives results for flows that come back through an activity.
 */
package meldetec.acuity.cordova.plugins.appreview;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CallbackContext;

public interface DoReviewInterface {
    void doReview(CallbackContext callbackContext, AppCompatActivity activity);
    void onActivityResult(int requestCode, int resultCode);
}
