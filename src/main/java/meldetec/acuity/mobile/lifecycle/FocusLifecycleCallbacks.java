/*
 * Turns activity lifecycle events into focus notifications for one activity, which is picked out
 * by its local class name. When that activity starts, it notifies focus gained through the
 * FocusManager. When it stops or is destroyed, it notifies focus lost. Every callback logs the
 * event, but only those three can trigger notifications, and only for the matching activity.
 */
package meldetec.acuity.mobile.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FocusLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "FocusLifecycleCallbacks";

    /**
     * This is compared with Activity.getLocalClassName(), which drops the application package
     * prefix. An activity in a subpackage therefore has to be given as, for example,
     * "ui.LoginActivity".
     */
    private final String registeredActivity;
    private final FocusManager focusManager;

    public FocusLifecycleCallbacks(FocusManager focusManager, String registeredActivity){
        this.registeredActivity = registeredActivity;
        this.focusManager = focusManager;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        Log.d(TAG,"onActivityCreated:"+activity.getLocalClassName()+"registeredActivity="+registeredActivity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        Log.d(TAG,"onActivityStarted:"+activity.getLocalClassName()+"registeredActivity="+registeredActivity);
        // Every start of the matching activity notifies focus gained, including a return from the
        // background.
        if(activity.getLocalClassName().equals(registeredActivity)){
            //getting focus
            this.focusManager.notifyFocusGainedListeners();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Log.d(TAG,"onActivityResumed:"+activity.getLocalClassName()+"registeredActivity="+registeredActivity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Log.d(TAG,"onActivityPaused:"+activity.getLocalClassName()+"registeredActivity="+registeredActivity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Log.d(TAG,"onActivityStopped:"+activity.getLocalClassName()+"registeredActivity="+registeredActivity);
        // A stop is usually followed by a destroy when the activity finishes, so listeners can
        // receive onFocusLost twice in a row.
        if(activity.getLocalClassName().equals(registeredActivity)){
            //losing focus
            this.focusManager.notifyFocusLostListeners();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        Log.d(TAG,"onActivitySaveInstanceState:"+activity.getLocalClassName()+"registeredActivity="+registeredActivity);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        Log.d(TAG,"onActivityDestroyed:"+activity.getLocalClassName()+"registeredActivity="+registeredActivity);
        // A destroy also counts as losing focus, for the case where an activity is destroyed
        // without the stop being reported here first.
        if(activity.getLocalClassName().equals(registeredActivity)){
            //losing focus
            this.focusManager.notifyFocusLostListeners();
        }
    }
}
