package com.soldato.container.threatcenter;

import com.soldato.container.threatcenter.h3.GeoLocationService;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands threat events to the subscribers interested in their type. Publishers create their own
 * instance, so the subscribers are one list for the process.
 */
public class ThreatCenter {

    private static final List<ThreatCenterSubscriber> subscribers = new CopyOnWriteArrayList<>();
    private GeoLocationService geoLocationService;

    public void subscribe(ThreatCenterSubscriber subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unsubscribe(ThreatCenterSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Delivers the event to each subscriber whose interest holds its type or ALL.
     */
    public void publish(InternalThreatEvent event) {
        ThreatEvent threatEvent = new ThreatEvent(event.getType().name(), event.getSeverity(),
                event.getDescription(), event.getTimestamp(), event.getEventData(), event.getHandlingStrategy());
        for (ThreatCenterSubscriber subscriber : subscribers) {
            Set<ThreatType> interest = subscriber.getInterest();
            if (interest != null && (interest.contains(ThreatType.ALL) || interest.contains(event.getType()))) {
                subscriber.handle(threatEvent);
            }
        }
    }

    public synchronized GeoLocationService getGeoLocationService() {
        if (geoLocationService == null) {
            geoLocationService = new GeoLocationService(this);
        }
        return geoLocationService;
    }
}
