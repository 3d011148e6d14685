/*
 * Forwards threat events and H3 boundary updates to Instana as custom events, building each
 * CustomEvent and calling reportEvent through reflection; initialization needs no work.
 */
package com.soldato.container.apminterceptor;

import android.content.Context;

import com.instana.android.CustomEvent;
import com.instana.android.Instana;
import com.soldato.container.apminterceptor.utils.SecurityUtils;
import com.soldato.container.threatcenter.ThreatEvent;
import com.soldato.container.threatcenter.h3.H3BoundarySet;

public class InstanaAPMInterceptor extends APMInterceptor {
    @Override
    public void initialize(Context context) {
    }

    @Override
    public void handleThreatEvent(ThreatEvent threatEvent) {
        try {
            Instana instana = Instana.INSTANCE;

            // Uses the two-String constructor: a fixed event name, then the security context
            // string that SecurityUtils builds from the threat event.
            Object customEvent = CustomEvent.class.getConstructor(String.class, String.class)
                    .newInstance("ThreatEvent", SecurityUtils.createSecurityContextAttribute(threatEvent));

            // reportEvent is invoked with a null receiver, so it is called as a static method; a
            // failed lookup or call lands in the catch.
            Instana.class.getDeclaredMethod("reportEvent", CustomEvent.class)
                    .invoke(null, customEvent);

        } catch (Exception e) {
            // Failures are printed and swallowed, so a reporting problem does not propagate to the
            // threat center that delivered the event.
            e.printStackTrace();
        }
    }

    @Override
    public void handleH3BoundaryUpdate(H3BoundarySet h3BoundarySet) {
        try {
            Instana instana = Instana.INSTANCE;

            Object customEvent = CustomEvent.class.getConstructor(String.class, String.class)
                    .newInstance("H3BoundaryUpdate", h3BoundarySet.getConcatenatedHashes());

            Instana.class.getDeclaredMethod("reportEvent", CustomEvent.class)
                    .invoke(null, customEvent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
