package meldetec.acuity.mobile

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Used to keep track of the state of the application (ie. whether it is in the foreground, and whether an initial
 * session has already started).
 */
class AppLifecycleObserver : DefaultLifecycleObserver {

    private var _appInForeground = false
    private var _appInitialSessionStart = false
    val appInForeground get() = _appInForeground
    val initialAppSessionStarted get() = _appInitialSessionStart

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        _appInForeground = true
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        _appInForeground = false
        // Set on the first stop and never cleared, so it stays true once the app has first left
        // the foreground.
        _appInitialSessionStart = true
    }
}
