/*
 * Implements the storage contract over the AnalyticsDatabase singleton, turning AppEvent models
 * into Events rows through its eventsDao and back again. Writes check every event first,
 * Base64-encode its metadata and stamp it with the current time in ISO 8601 form, while reads copy
 * rows back into AppEvent objects without decoding. When a DAO call in a write or delete throws,
 * the error is logged and the database named "events" is deleted instead of the failure being
 * passed on. Reads have no such guard.
 */
package meldetec.acuity.cordova.plugins.analytics;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import meldetec.acuity.cordova.plugins.analytics.database.AnalyticsDatabase;
import meldetec.acuity.cordova.plugins.analytics.entity.Events;
import meldetec.acuity.cordova.plugins.analytics.model.AppEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalyticsAdapterImpl implements AnalyticsAdapter {
    /**
     * Millisecond precision with an RFC 822 zone offset such as +0100, shared by every call to
     * getFormattedDate.
     */
    private static final SimpleDateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
    private static final String TAG = AnalyticsAdapterImpl.class.getSimpleName();

    /**
     * Initialise database against application context
     *
     * @throws IllegalArgumentException if application context was not supplied
     */
    private AnalyticsDatabase getDatabase(Context context) throws IllegalArgumentException {

        // A null context fails fast with IllegalArgumentException, before the singleton lookup.
        if (context == null) {
            throw new IllegalArgumentException("Context must be provided");
        }
        return AnalyticsDatabase.getInstance(context);
    }

    /**
     * Provides formatted date string
     */
    public static String getFormattedDate(Date date) {

        // A null date returns null instead of throwing.
        return date == null ? null : ISO8601.format(date);
    }

    /**
     * Delete the events database after an operation on it has failed.
     */
    private void tryDeleteUnusableDB(Context context) {
        // Removes the on-disk database named "events" through the Context; each catch block below
        // uses this as its recovery step.
        context.deleteDatabase("events");
    }

    /**
     * Validate AppEvent object before storing in database
     */
    private void validateAppEvent(AppEvent event) throws IllegalArgumentException {

        // Checks run in this order and stop at the first failure; lengths are String.length() char
        // counts, so a 21-character name fails and a 20-character one passes.
        if (event == null) {
            throw new IllegalArgumentException("AppEvent may not be null");
        }

        if (event.getName() == null) {
            throw new IllegalArgumentException("AppEvent name may not be null");
        }

        // Limits are 20 chars for name and feature and 512 for metadata, while version only has to
        // be present.
        if (event.getName().length() > 20) {
            throw new IllegalArgumentException("AppEvent name may not be more than 20 characters");
        }

        if (event.getFeature() == null) {
            throw new IllegalArgumentException("AppEvent featureName may not be null");
        }

        if (event.getFeature().length() > 20) {
            throw new IllegalArgumentException("AppEvent featureName may not more than 20 characters");
        }

        if (event.getVersion() == null) {
            throw new IllegalArgumentException("AppEvent version may not be null");
        }

        if (event.getMetaData() == null) {
            throw new IllegalArgumentException("AppEvent metaData may not be null");
        }

        if (event.getMetaData().length() > 512) {
            throw new IllegalArgumentException("AppEvent metaData may not be more than 512 characters");
        }

    }

    /**
     * Clear all events, or the events up to the given eventId
     */
    @Override
    public void clearEvents(Context context, Long eventId) {

        // Checked outside the try so that a null context reaches the caller rather than being
        // caught below.
        if (context == null) {
            throw new IllegalArgumentException("Context must be provided");
        }

        try {
            // A null id deletes every event; any other id goes to deleteUntilEventId, whose query
            // decides which rows fall in range.
            if (eventId == null) {
                getDatabase(context).eventsDao().deleteAll();
            } else {
                getDatabase(context).eventsDao().deleteUntilEventId(eventId);
            }
        } catch (Exception e) {
            // The failure is logged and the database deleted, so the caller returns normally and
            // sees no error.
            Log.e(TAG, "Failed to perform operation clearEvents() on events database - " + e.getMessage(), e);
            tryDeleteUnusableDB(context);
        }
    }

    /**
     * Remove stale events from database
     */
    @Override
    public void clearStaleEvents(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("Context must be provided");
        }

        try {
            getDatabase(context).eventsDao().deleteStaleEvents();
        } catch (Exception e) {
            Log.e(TAG, "Failed to perform operation clearStaleEvents() on events database - " + e.getMessage(), e);
            tryDeleteUnusableDB(context);
        }

    }

    /**
     * Persist application events to device
     *
     * @throws IllegalArgumentException if the list is empty or an event is invalid
     */
    @Override
    public void createEvent(Context context, List<AppEvent> events) throws IllegalArgumentException {

        // A null or empty list is rejected before any database access.
        if (events == null || events.size() == 0) {
            throw new IllegalArgumentException("You must provide a list of app events.");
        }

        List<Events> allEvents = new ArrayList<>();

        // Every event is checked and converted before anything is written, so one invalid event
        // throws and none of the batch is stored.
        for (AppEvent event : events) {

            validateAppEvent(event);

            // Version is narrowed with intValue(), metadata bytes use the platform default charset
            // and are Base64-encoded without line breaks, and occurred is set to the write time.
            allEvents.add(
                new Events(
                    event.getName(),
                    event.getFeature(),
                    event.getVersion().intValue(),
                    Base64.encodeToString(
                        event.getMetaData().getBytes(),
                        Base64.NO_WRAP),
                    AnalyticsAdapterImpl.getFormattedDate(new Date())
                ));
        }

        try {
            // The whole batch goes to addEvents in a single call.
            getDatabase(context).eventsDao().addEvents(allEvents);
        } catch (Exception e) {
            Log.e(TAG, "Failed to perform operation createEvent() on events database - " + e.getMessage(), e);
            tryDeleteUnusableDB(context);
        }
    }

    /**
     * Retrieve all events from device storage
     *
     * @return all events from device storage
     */
    @Override
    public List<AppEvent> getAllEvents(Context context) throws IllegalArgumentException {

        // Without a try/catch, a null context gives IllegalArgumentException and database errors
        // propagate to the caller.
        List<Events> events = getDatabase(context).eventsDao().findAll();

        List<AppEvent> appEvents = new ArrayList<>();

        // No stored rows yields an empty list, never null.
        if (events == null || events.size() == 0) {
            return appEvents;
        }

        for (Events event : events) {

            // Metadata is passed on as stored, still Base64-encoded.
            AppEvent newEvent = new AppEvent(
                event.getName(),
                event.getFeature(),
                event.getVersion(),
                event.getEventMetaData()
            );
            // Id and occurred are not constructor arguments, so they are copied with setters.
            newEvent.setEventId(event.getEventId());
            newEvent.setOccurred(event.getOccurred());

            appEvents.add(newEvent);
        }

        return appEvents;
    }

}
