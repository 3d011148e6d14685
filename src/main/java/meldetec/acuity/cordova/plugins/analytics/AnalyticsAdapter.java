/*
 * Storage contract for analytics events: save a batch, read them all back, and delete all, some or
 * stale ones, with each call taking an Android Context.
 */
package meldetec.acuity.cordova.plugins.analytics;

import android.content.Context;

import meldetec.acuity.cordova.plugins.analytics.model.AppEvent;

import java.util.List;

/**
 * Interface/Contract for an Analytics Database
 */
public interface AnalyticsAdapter {
    void clearEvents(Context context, Long sequence);

    void clearStaleEvents(Context context);

    void createEvent(Context context, List<AppEvent> events) throws IllegalArgumentException;

    List<AppEvent> getAllEvents(Context context);

}
