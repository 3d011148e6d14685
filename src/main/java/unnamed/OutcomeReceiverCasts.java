/*
 * Casts any object to OutcomeReceiver and throws ClassCastException if the object is not one.
 */
package unnamed;

import android.os.OutcomeReceiver;

public abstract class OutcomeReceiverCasts {

    public static OutcomeReceiver asOutcomeReceiver(Object receiver) {
        return (OutcomeReceiver)receiver;
    }
}
