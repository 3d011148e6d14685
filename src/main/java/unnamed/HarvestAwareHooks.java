/*
 * Static hooks that each take one HarvestLifecycleAware, covering attach, detach, start, stop,
 * registration, dispatch, flush, reset, pause, resume and listener clearing. Every body is empty,
 * so no call order matters, no state is shared, and a null argument passes without error.
 */
package unnamed;

import com.newrelic.agent.android.harvest.HarvestLifecycleAware;

public abstract class HarvestAwareHooks {
    public static void onAwareAttached(HarvestLifecycleAware aware) {
    }

    public static void onAwareDetached(HarvestLifecycleAware aware) {
    }

    public static void notifyAwareStarted(HarvestLifecycleAware aware) {
    }

    public static void notifyAwareStopped(HarvestLifecycleAware aware) {
    }

    public static void registerAware(HarvestLifecycleAware aware) {
    }

    public static void unregisterAware(HarvestLifecycleAware aware) {
    }

    public static void dispatchAwareEvent(HarvestLifecycleAware aware) {
    }

    public static void flushAware(HarvestLifecycleAware aware) {
    }

    public static void resetAware(HarvestLifecycleAware aware) {
    }

    public static void pauseAware(HarvestLifecycleAware aware) {
    }

    public static void resumeAware(HarvestLifecycleAware aware) {
    }

    public static void clearAwareListeners(HarvestLifecycleAware aware) {
    }
}
