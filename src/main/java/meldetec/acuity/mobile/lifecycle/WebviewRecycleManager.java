/*
 * Schedules the given activity's task to finish after a fixed delay on the main thread. Each
 * schedule call first clears whatever was pending, so only the latest call counts, and
 * cancelRecreate clears it without scheduling again.
 */
package meldetec.acuity.mobile.lifecycle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WebviewRecycleManager {

    private static final String TAG = "WebviewRecycleManager";
    // 20 hours and 10 minutes
    private static final long RECREATE_DELAY = 1000 * 60 * 60 * 20 + 600000;

    /**
     * The main looper makes the runnable run on the UI thread, as finishAffinity requires.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void recreateAfterDelay(final Activity activity){
        Log.d(TAG, "recycleAfterDelay: " + RECREATE_DELAY);
        try {
            // This removes every pending callback on this handler, so calling again restarts the
            // full delay of 72,600,000 ms.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "recreateAfterDelay: handler.postDelayed called: " + RECREATE_DELAY);
                    if (activity != null) {
                        // finishAffinity finishes this activity and the activities below it in the
                        // task that share its affinity.
                        activity.finishAffinity();
                    }
                }
            }, RECREATE_DELAY);
        } catch(Exception ex){
            Log.e(TAG, "recreateAfterDelay: "+ex.getLocalizedMessage());
        }
    }

    public synchronized void cancelRecreate(){
        Log.d(TAG, "cancelRecreate");
        try {
            //cancel pending recreate
            this.handler.removeCallbacksAndMessages(null);
        } catch (Exception ex){
            Log.e(TAG, "cancelRecreate: "+ex.getLocalizedMessage());
        }
    }
}
