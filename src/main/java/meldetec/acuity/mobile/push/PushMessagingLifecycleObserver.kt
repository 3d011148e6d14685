/*
 * Tracks whether the observed lifecycle is between onStart and onStop by setting a flag that
 * appInForeground exposes read-only; it changes only once the observer is added to a Lifecycle.
 */
package meldetec.acuity.mobile.push

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PushMessagingLifecycleObserver : DefaultLifecycleObserver {
    /**
     * Starts false, so reads before the first onStart report background.
     */
    private var _appInForeground: Boolean = false
    val appInForeground: Boolean
        get() = _appInForeground

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        _appInForeground = true
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        _appInForeground = false
    }
}
