/*
 * Holds focus listeners and sends focus-gained and focus-lost events to them.
 */
package meldetec.acuity.mobile.lifecycle;

public interface FocusManager {
    void addListener(FocusChangedListener listener);
    void removeListener(FocusChangedListener listener);
    void notifyFocusGainedListeners();
    void notifyFocusLostListeners();
}
