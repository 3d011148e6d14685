/*
 * Static helpers around the face-analysis callback: deliverResult forwards a result and its YUV
 * frame to the callback, and logFatalError writes the message to the Android error log under a
 * fixed tag.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

import com.qualevik.sdk.face.DaonFace;
import com.qualevik.sdk.face.Result;
import com.qualevik.sdk.face.YUV;

public abstract class AnalysisCallbacks {

    /**
     * The callback takes the frame first and the result second, which is the reverse of this
     * method's parameter order.
     */
    public static void deliverResult(DaonFace.AnalysisCallback callback, Result result, YUV yuv) {
        callback.onAnalysisResult(yuv, result);
    }

    public static void handleBundle(DaonFace.AnalysisCallback callback, Bundle bundle) {

    }

    public static void logFatalError(DaonFace.AnalysisCallback callback, String message) {
        Log.e("DAON", "Fatal error: " + message);
    }
}
