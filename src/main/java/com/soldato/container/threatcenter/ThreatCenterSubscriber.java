/*
 * Lets a listener name the threat types it wants, then receive matching events and H3 boundary
 * sets.
 */
package com.soldato.container.threatcenter;

import com.soldato.container.threatcenter.h3.H3BoundarySet;

import java.util.Set;

public interface ThreatCenterSubscriber {
    Set<ThreatType> getInterest();

    void handle(ThreatEvent event);

    void onH3BoundaryUpdate(H3BoundarySet boundarySet);
}
