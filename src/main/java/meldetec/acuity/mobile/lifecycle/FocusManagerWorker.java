/*
 * Keeps focus listeners in a list guarded by this object's lock. Notifications iterate over a copy
 * taken under that lock. Listeners can therefore add or remove themselves during a callback
 * without breaking the iteration, and such changes take effect from the next notification.
 */
package meldetec.acuity.mobile.lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FocusManagerWorker implements FocusManager {

    private final List<FocusChangedListener> listeners = new ArrayList<>();

    @Override
    public synchronized void addListener(FocusChangedListener listener){
        // Duplicates are kept, so a listener added twice is notified twice. remove takes out one
        // occurrence each time it is called.
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(FocusChangedListener listener){
        listeners.remove(listener);
    }

    @Override
    public void notifyFocusGainedListeners(){
        // The callbacks run outside the lock, so a slow listener does not block addListener or
        // removeListener.
        Iterator<FocusChangedListener> iterator = getListenersIterator();
        while(iterator.hasNext()){
            iterator.next().onFocusGained();
        }
    }

    @Override
    public void notifyFocusLostListeners(){
        Iterator<FocusChangedListener> iterator = getListenersIterator();
        while(iterator.hasNext()){
            iterator.next().onFocusLost();
        }
    }

    private synchronized Iterator<FocusChangedListener> getListenersIterator(){
        List<FocusChangedListener> snapshot = Collections.unmodifiableList(new ArrayList<>(listeners));
        return snapshot.iterator();
    }

}
