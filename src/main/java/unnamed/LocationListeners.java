/*
 * Static hooks for LocationListenerCompat. Four of the callbacks ignore their arguments and do
 * nothing. notifyLocations replays a list of locations into the listener, one at a time.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import java.util.List;

public abstract class LocationListeners {
    public static void onGpsStatusChanged(LocationListenerCompat listener, int event) {
    }

    public static void onProviderDisabled(LocationListenerCompat listener, String provider) {
    }

    public static void onProviderEnabled(LocationListenerCompat listener, String provider) {
    }

    public static void onStatusChanged(LocationListenerCompat listener, String provider, int status,
                                Bundle extras) {
    }

    public static void notifyLocations(LocationListenerCompat listener, List locations) {
        // The size is read once, so the list must not change during the loop. An empty list
        // triggers no calls. Each element is cast to Location and delivered in list order.
        int size = locations.size();
        for (int i = 0; i < size; i++) {
            listener.onLocationChanged((Location) locations.get(i));
        }
    }
}
