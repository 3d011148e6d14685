/*
 * Casts an untyped Object to an analytics event, then adds it to or removes it from the given
 * event store.
 */
package unnamed;

import com.newrelic.agent.android.analytics.AnalyticsEvent;
import com.newrelic.agent.android.analytics.AnalyticsEventStore;

public abstract class AnalyticsStoreHelper {
    public static boolean storeEvent(AnalyticsEventStore store, Object event) {
        // Returns the store's own result; an argument that is not an AnalyticsEvent throws
        // ClassCastException before the store is reached.
        return store.store((AnalyticsEvent) event);
    }

    public static void deleteEvent(AnalyticsEventStore store, Object event) {
        store.delete((AnalyticsEvent) event);
    }
}
