/*
 * Returns the GnssMeasurementsEvent.Callback class object for callers that need the type by
 * reference.
 */
package unnamed;

import android.location.GnssMeasurementsEvent;

public abstract class GnssCallbacks {
    public static Class gnssCallbackClass() {
        return GnssMeasurementsEvent.Callback.class;
    }
}
