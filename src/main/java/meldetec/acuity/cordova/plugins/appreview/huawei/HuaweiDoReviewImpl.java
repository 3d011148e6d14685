/*
 * Opens the store's comment screen with an explicit intent through startActivityForResult and
 * keeps the callback for later. onActivityResult finishes that callback, so doReview must run
 * before a result with REQUEST_CODE arrives; otherwise callbackContext is still null.
 */
package meldetec.acuity.cordova.plugins.appreview.huawei;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import meldetec.acuity.cordova.plugins.appreview.DoReviewInterface;
import meldetec.acuity.mobile.security.storage.SecureDataStorage;

import org.apache.cordova.CallbackContext;
import org.koin.java.KoinJavaComponent;

public class HuaweiDoReviewImpl implements DoReviewInterface {

    public HuaweiDoReviewImpl(){}

    /**
     * Lets onActivityResult pick this flow's result out of any others the activity receives.
     */
    public static final int REQUEST_CODE = 1001;
    public static final int RESULT_COMMENT_SUBMITTED = 102; //102 = comment submitted
    public static final int RESULT_RATING_SUBMITTED = 103;

    private CallbackContext callbackContext;
    private final SecureDataStorage secureDataStorage = KoinJavaComponent.get(SecureDataStorage.class);

    @Override
    public void doReview(CallbackContext callbackContext, AppCompatActivity appCompatActivity) {
        // Kept so the later activity result can finish the same JavaScript call.
        this.callbackContext = callbackContext;

        Intent intent = new Intent("com.huawei.appmarket.intent.action.guidecomment");
        intent.setPackage("com.huawei.appmarket");
        appCompatActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        // check request code
        if (requestCode == REQUEST_CODE) {
            // For example, resultCode 103 stores "true" and reports success, while 0 reports
            // "Could not launch review. Error code: 0". Results with other request codes are
            // ignored.
            switch(resultCode) {
                case RESULT_COMMENT_SUBMITTED:
                case RESULT_RATING_SUBMITTED:
                    secureDataStorage.set("appreview", "true");
                    callbackContext.success();
                    break;
                default:
                    callbackContext.error("Could not launch review. Error code: " + resultCode);
                    break;
            }
        }
    }
}
