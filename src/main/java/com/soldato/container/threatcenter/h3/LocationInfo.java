/*
 * Holds one IP range, as numeric start and end bounds, together with the latitude and longitude it
 * maps to.
 */
package com.soldato.container.threatcenter.h3;

public class LocationInfo {
   long rangeStart;
   long rangeEnd;
   public double latitude;
   public double longitude;

   // Constructor
   public LocationInfo(long rangeStart, long rangeEnd, double latitude, double longitude) {
      this.rangeStart = rangeStart;
      this.rangeEnd = rangeEnd;
      this.latitude = latitude;
      this.longitude = longitude;
   }
}
