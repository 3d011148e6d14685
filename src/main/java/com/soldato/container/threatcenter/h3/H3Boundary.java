/*
 * Stores one vertex of an H3 cell outline with that cell's index as hex text; GeoLocationService
 * builds one per vertex, and all vertices of a cell share its hex.
 */
package com.soldato.container.threatcenter.h3;

public class H3Boundary {
    private final double latitude;
    private final double longitude;
    private final String h3IndexHex;

    public H3Boundary(double latitude, double longitude, String h3IndexHex) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.h3IndexHex = h3IndexHex;
    }

    @Override
    public String toString() {
        // The hex index is left out of the printed form.
        return String.format("Lat: %f, Lng: %f", latitude, longitude);
    }

    public String getH3IndexHex() {
        return h3IndexHex;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

}
