/*
 * Callback pair invoked when the registered activity gains or loses focus.
 */
package meldetec.acuity.mobile.lifecycle;

public interface FocusChangedListener {
    void onFocusGained();
    void onFocusLost();
}
