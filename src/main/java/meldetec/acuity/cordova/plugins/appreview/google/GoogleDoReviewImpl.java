/*
 * Runs the Google Play in-app review flow synchronously. It waits for the review info, then for
 * the launch task, and finally stores the "appreview" flag. Tasks.await blocks the calling thread,
 * so doReview must run off the main thread, as AppReview does.
 */
package meldetec.acuity.cordova.plugins.appreview.google;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import meldetec.acuity.cordova.plugins.appreview.DoReviewInterface;
import meldetec.acuity.mobile.security.storage.SecureDataStorage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.apache.cordova.CallbackContext;
import org.koin.java.KoinJavaComponent;

public class GoogleDoReviewImpl implements DoReviewInterface {

    public GoogleDoReviewImpl(){}

    private final String TAG = GoogleDoReviewImpl.class.getName();
    private final SecureDataStorage secureDataStorage = KoinJavaComponent.get(SecureDataStorage.class);

    @Override
    public void doReview(CallbackContext callbackContext, AppCompatActivity appCompatActivity) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(appCompatActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // Waits until the request finishes; a failed task throws and ends in the catch block.
            ReviewInfo reviewInfo = Tasks.await(request);
            if (reviewInfo != null) {
                Task<Void> flow = manager.launchReviewFlow(appCompatActivity, reviewInfo);
                Tasks.await(flow);
                // The flag is stored as soon as the launch task completes. The key matches
                // AppReview.APP_REVIEW_KEY.
                secureDataStorage.set("appreview", "true");
                callbackContext.success();
            } else {
                callbackContext.error("Could not launch review");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            // Every failure, from request or launch, reaches JavaScript as an error with the
            // exception message.
            callbackContext.error(e.getLocalizedMessage());
        }
    }

    /**
     * Does nothing, because results arrive through the awaited tasks, not through an activity
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode) {}
}
