/*
 * Contract for looking up location data for an IP address, delivered asynchronously through a
 * Future.
 */
package com.soldato.container.threatcenter.h3;

import java.util.concurrent.Future;

public interface IPChecker {
    Future<LocationInfo> locationFromIPAddress(String ipAddress);
}
