/*
 * Defines the three callbacks an APM backend adapter implements: one-time setup with an Android
 * context, then forwarding of each threat event and each H3 boundary update.
 */
package com.soldato.container.apminterceptor;

import android.content.Context;

import com.soldato.container.threatcenter.ThreatEvent;
import com.soldato.container.threatcenter.h3.H3BoundarySet;

public abstract class APMInterceptor {
    public abstract void initialize(Context context);

    public abstract void handleThreatEvent(ThreatEvent threatEvent);

    public abstract void handleH3BoundaryUpdate(H3BoundarySet h3BoundarySet);

}
