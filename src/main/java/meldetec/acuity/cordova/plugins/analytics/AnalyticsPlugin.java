/*
 * Connects JavaScript calls to the analytics store: execute routes getEvents and flushEvents to
 * methods that run an AnalyticsAdapterImpl call on a background task and report back through the
 * Cordova callback. pluginInitialize and every execute call cache the application context in a
 * field, and the background tasks read it through the static getContext accessor. At startup
 * pluginInitialize also schedules removal of stale events, and a failure there is only logged.
 */
package meldetec.acuity.cordova.plugins.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import meldetec.acuity.cordova.plugins.analytics.model.AppEvent;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that exposes the stored analytics events to JavaScript.
 */
public class AnalyticsPlugin extends CordovaPlugin {

    /**
     * As compile-time constants, these action names can serve as switch case labels.
     */
    private final String GET_EVENTS = "getEvents";
    private final String FLUSH_EVENTS = "flushEvents";
    private static String TAG = "AnalyticsPlugin";
    public CallbackContext callbackContext;

    private Context context;

    /**
     * Constructor.
     */
    public AnalyticsPlugin() {
    }

    /**
     * Action handler that routes the action based on the supplied
     * action string.  Actions are executed on a background thread.
     * This is inherited and overridden from CordovaPlugin.
     */
    @Override
    public boolean execute(String action, JSONArray arguments, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "AnalyticsPlugin.execute()");

        // Stored before dispatch because the tasks started below read it through getContext.
        this.context = this.cordova.getActivity().getApplicationContext();

        switch( action ) {
            case GET_EVENTS:
                Log.d(TAG, "getEvents()");
                getEvents(arguments, callbackContext);
                break;
            case FLUSH_EVENTS:
                Log.d(TAG, "flushEvents()");
                flushEvents(arguments, callbackContext);
                break;
            // An unknown action is only logged; execute still returns true and sends no result to
            // the callback.
            default:
                Log.d(TAG, "No Action found");

        }

        return true;
    }
    
    public void flushEvents( final JSONArray args, final CallbackContext callbackContext ) throws JSONException {
        // This runs on the calling thread, so an empty argument array throws JSONException here,
        // before any task is queued.
        Log.d(TAG, "Arguments: " + args.getString(0));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                
                AnalyticsAdapter adapter = new AnalyticsAdapterImpl();
                try {
                    // A JSON null first argument clears every event; a number such as 42 becomes
                    // 42L and is passed to clearEvents as the id.
                    Long sequence = !args.isNull(0) ? Long.valueOf(args.getLong(0)) : null;
                    adapter.clearEvents(AnalyticsPlugin.getContext(AnalyticsPlugin.this), sequence);
                    // OK is sent even when the database step failed, because clearEvents logs
                    // those failures itself; ERROR comes only from exceptions thrown here, such as
                    // a null context.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                } catch (Exception e) {
                    Log.e(AnalyticsPlugin.getTag(), "Failed to clearEvents - " + e.getMessage());
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                }
            }
        });

    }
    
    public void getEvents( final JSONArray args, final CallbackContext callbackContext ) throws JSONException {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AnalyticsAdapter analyticsDatabase = new AnalyticsAdapterImpl();
                try {
                    List<AppEvent> allEvents = analyticsDatabase.getAllEvents(AnalyticsPlugin.getContext(AnalyticsPlugin.this));
                    JSONArray jsonArray = new JSONArray();
                    for ( int i = 0; i < allEvents.size(); i++ ) {
                        // Each event becomes one object with six keys; org.json drops a key whose
                        // value is null, so such fields are absent.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("eventId", allEvents.get(i).getEventId());
                        jsonObject.put("name", allEvents.get(i).getName());
                        jsonObject.put("feature", allEvents.get(i).getFeature());
                        jsonObject.put("occurred", allEvents.get(i).getOccurred());
                        jsonObject.put("version", allEvents.get(i).getVersion());
                        jsonObject.put("metaData", allEvents.get(i).getMetaData());
                        jsonArray.put(jsonObject);
                    }
                    
                    // The array is empty when no events are stored.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonArray));
                } catch (Exception e) {
                    // Read failures, such as database errors, come back as ERROR carrying the
                    // exception message.
                    Log.e(AnalyticsPlugin.getTag(), "Failed to getAllEvents - " + e.getMessage());
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                }
                
            }
        });
    }

    /**
     * Plugin initializer.
     * Clear stale stored events at application start up.
     */
    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        Log.d(TAG, "pluginInitialize()");
        // Set here so the stale-event task below can read it before any execute call.
        this.context = this.cordova.getActivity().getApplicationContext();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                AnalyticsAdapter adapter = new AnalyticsAdapterImpl();
                try {
                    adapter.clearStaleEvents(AnalyticsPlugin.getContext(AnalyticsPlugin.this));
                } catch (Exception e) {
                    // No callback exists at startup.
                    Log.e(AnalyticsPlugin.getTag(), "Failed to clearStaleEvents - " + e.getMessage());
                }
            }
        });
    }
    
    /**
     * These let the anonymous Runnables read the instance context and the shared tag.
     */
    static Context getContext(AnalyticsPlugin instance) {
        return instance.context;
    }

    static String getTag() {
        return TAG;
    }

}
