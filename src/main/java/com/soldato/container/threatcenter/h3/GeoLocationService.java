package com.soldato.container.threatcenter.h3;

import android.location.Location;

import com.uber.h3core.H3Core;
import com.uber.h3core.util.GeoCoord;
import com.soldato.container.DataModels.Exceptions.ContainerException;
import com.soldato.container.Utils.ContextUtil;
import com.soldato.container.threatcenter.HandlingStrategy;
import com.soldato.container.threatcenter.InternalThreatEvent;
import com.soldato.container.threatcenter.SeverityLevel;
import com.soldato.container.threatcenter.ThreatCenter;
import com.soldato.container.threatcenter.ThreatType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * locationHistory is a plain list with no locking. It holds GPS fixes only and is appended by
 * detectGpsJump on the caller's thread.
 */
public class GeoLocationService {
    private ThreatCenter threatCenter;
    private H3Core h3;
    private List<Location> locationHistory = new LinkedList<>();

    /**
     * H3 resolutions run from 0 (coarsest) to 15 (finest), so each boundary set holds 16 cells.
     */
    private static final int MAX_RESOLUTION = 15;

    public GeoLocationService(ThreatCenter threatCenter) {
        // threatCenter must be assigned before the H3 load, because a load failure publishes
        // through it.
        this.threatCenter = threatCenter;
        try {
            // If the native library fails to load, h3 stays null. logBoundaryAroundLocation then
            // returns null, but getH3IndexAtResolution and getCoordinatesAtResolution dereference
            // h3 directly.
            this.h3 = H3Core.newSystemInstance();
        } catch (Exception e) {
            raiseThreat("H3 library initialization failed.");
        }
    }

    private long[] cidrToNumericRange(String cidr) {
        String[] parts = cidr.split("/");
        String ipAddress = parts[0];
        // A missing prefix means a single host, /32.
        int prefixLength = (parts.length < 2) ? 32 : Integer.parseInt(parts[1]);

        long ipNumeric = ipAddressToNumeric(ipAddress);
        long rangeSize = 1L << (32 - prefixLength);

        // Clearing the host bits maps an unaligned address to the start of its network.
        long start = ipNumeric & ~(rangeSize - 1);
        long end = start + rangeSize - 1;

        return new long[]{start, end};
    }

    private long ipAddressToNumeric(String ipAddress) {
        String[] parts = ipAddress.split("\\.");
        long result = 0;

        for (int i = 0; i < parts.length; i++) {
            int octet = Integer.parseInt(parts[i]);
            result |= (long) octet << ((3 - i) * 8);
        }

        return result;
    }

    private List<LocationInfo> parseCSVToLocationInfo(String csvContent) {
        List<LocationInfo> locationInfos = new ArrayList<>();
        String line;

        try (BufferedReader br = new BufferedReader(new StringReader(csvContent))) {
            while ((line = br.readLine()) != null) {
                String[] values = line.split(",");
                // Only lines with exactly three fields are used, and other lines are skipped
                // silently. A three-field line with a non-numeric latitude, longitude or address
                // throws NumberFormatException out of this method, since only IOException is
                // caught.
                if (values.length == 3) {
                    String ipAddress = values[0];
                    double lat = Double.parseDouble(values[1]);
                    double lon = Double.parseDouble(values[2]);

                    long[] range = cidrToNumericRange(ipAddress);
                    long startRange = range[0];
                    long endRange = range[1];

                    locationInfos.add(new LocationInfo(startRange, endRange, lat, lon));
                }
            }
        } catch (IOException e) {
            System.err.println("Error parsing CSV content: " + e.getMessage());
        }


        return locationInfos;
    }

    private void raiseThreat(String description) {
        // Uses the default locale and time zone. Z gives an offset such as +0100 with no colon.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        String timestamp= sdf.format(new Date());
        InternalThreatEvent event = new InternalThreatEvent(ThreatType.CODE_INTEGRITY,
                SeverityLevel.HIGH, description, timestamp, "".getBytes(), HandlingStrategy.REPORT);
        threatCenter.publish(event);
    }

    private String readCompressedDataFromAssets() {
        StringBuilder content = new StringBuilder();
        // Lines are joined without separators, so line breaks in the asset are dropped. An
        // IOException mid-read returns the partial content, and a ContainerException from the
        // context lookup is rethrown unchecked.
        try (InputStream is = ContextUtil.getContext().getAssets().open("compressed_data.txt");
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = br.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            // Return whatever was read so far
        } catch (ContainerException e) {
            throw new RuntimeException(e);
        }
        return content.toString();
    }

    private void updateLocationHistory(Location location) {
        // History is capped at 1000 entries. At the cap the oldest is dropped first, which is
        // cheap on a LinkedList.
        if (locationHistory.size() >= 1000) {
            locationHistory.remove(0);
        }
        locationHistory.add(location);
    }

    public void checkIpAndReturnLocation(String ipAddress, LocationResultCallback locationResultCallback) {
        // Each call gets its own single-thread executor, and the callbacks run on that worker
        // thread, not the caller's.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            try {
                // get() blocks the worker until the lookup finishes.
                LocationInfo location = new IPCheckerImplementation().locationFromIPAddress(ipAddress).get();

                if (location != null) {
                    locationResultCallback.onLocationFound(location);
                } else {
                    locationResultCallback.onLocationNotFound("Location not found for IP: " + ipAddress);
                }
            } catch (Exception e) {
                try {
                    // Any failure is reported as not found with the
                    // exception message, which may be null. If this callback throws too, the
                    // RuntimeException is held in the Future that submit returned, which is not
                    // kept.
                    locationResultCallback.onLocationNotFound(e.getMessage());
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        });

        // shutdown lets the submitted task run to completion, then releases the thread.
        executor.shutdown();
    }


    public String concatenateH3IndexHashes(H3BoundarySet h3BoundarySet) {
        StringBuilder concatenatedHashes = new StringBuilder();
        // Hashes are joined with dots in the key order the map returns, such as "h0.h1". A null
        // set, which logBoundaryAroundLocation returns when h3 is missing, throws here.
        for (Integer resolution : h3BoundarySet.getHexagonHashesByResolution().keySet()) {
            if (concatenatedHashes.length() > 0) {
                concatenatedHashes.append(".");
            }
            concatenatedHashes.append(h3BoundarySet.getHexagonHashesByResolution().get(resolution));
        }
        return concatenatedHashes.toString();
    }

    public boolean detectGpsJump(Location currentLocation) {
        if (locationHistory.isEmpty()) {
            // The first fix only seeds the history and never counts as a jump.
            locationHistory.add(currentLocation);
            return false;
        }


        Location lastLocation = locationHistory.get(locationHistory.size() - 1);


        long timeDiff = currentLocation.getTime() - lastLocation.getTime();
        float distance = currentLocation.distanceTo(lastLocation);


        // A jump is more than 1000 m in under 60000 ms; a fix with an earlier time than the last
        // also falls under the limit. A flagged fix is not stored, so the next fix is still
        // compared with the last accepted one.
        if (timeDiff < 60000 && distance > 1000) {
            return true;
        } else {

            updateLocationHistory(currentLocation);
            return false;
        }
    }

    public void evaluateIpMatchWithLocation(String ipAddress, Location currentLocation, IpMatchResultCallback callback) {
        if (currentLocation == null) {
            callback.onError("Current location is null");
            return;
        }

        getH3IndexForIpWithAltitude(ipAddress, new H3IndexResultCallback() {
            @Override
            public void onResult(String ipH3IndexWithAltitude) {
                boolean isMatch = false;

                // It is a match if the device's cell at resolution 5, 6 or 7 occurs as a substring
                // of the IP's joined hashes. Both sides use the same hex format.
                for (int resolution = 5; resolution <= 7; resolution++) {
                    String currentLocationH3Index = getH3IndexAtResolution(currentLocation.getLatitude(), currentLocation.getLongitude(), resolution);
                    if (ipH3IndexWithAltitude.contains(currentLocationH3Index)) {
                        isMatch = true;
                        break;
                    }
                }

                // Runs on the lookup's worker thread.
                callback.onResult(isMatch);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }


    public boolean evaluateStableGpsWithMovement() {
        // A single point has no speed to compare.
        if (locationHistory.size() < 2) { //a minimum of two location points is needed
            return false;
        }

        Location lastKnownLocation = locationHistory.get(locationHistory.size() - 1);
        Location previousLocation = locationHistory.get(locationHistory.size() - 2);

        // Location times are in milliseconds. Example: 100 m over 10 s gives 10 m/s, so a reported
        // 10.4 is not flagged but 11 is. Equal times give Infinity, or NaN for zero distance, and
        // NaN never exceeds 0.5.
        double timeDiff = (lastKnownLocation.getTime() - previousLocation.getTime()) / 1000.0; //time diff in seconds
        double distance = lastKnownLocation.distanceTo(previousLocation);
        double speedFromCoords = distance / timeDiff;

        // Check if the GPS-reported speed differs from the speed derived from the coordinates
        return lastKnownLocation.hasSpeed() && Math.abs(lastKnownLocation.getSpeed() - speedFromCoords) > 0.5;
    }
    public String getAllResolutionsWithAltitude(Location currentLocation) {
        // Throws if h3 failed to load, because the null set reaches concatenateH3IndexHashes.
        H3BoundarySet boundaries = logBoundaryAroundLocation(currentLocation);
        String concatenatedHashes = concatenateH3IndexHashes(boundaries);
        if (currentLocation.hasAltitude()) {
            // Appends the raw double, while logBoundaryAroundLocation stores the altitude with two
            // decimals. The two strings therefore differ.
            concatenatedHashes += ".Altitude:" + currentLocation.getAltitude();
        }
        return concatenatedHashes;
    }

    /**
     * Gets the altitude of a location.
     *
     * @param location The location.
     * @return The altitude.
     */
    public double getAltitude(Location location) {
        // Get the altitude
        return location.getAltitude();
    }

    /**
     * Retrieves the geographical coordinates for a location at a specified resolution using H3.
     *
     * @param latitude  Latitude of the location.
     * @param longitude Longitude of the location.
     * @param resolution The resolution level at which to compute the coordinates.
     * @return GeoCoord object containing the coordinates (latitude and longitude).
     */
    public GeoCoord getCoordinatesAtResolution(double latitude, double longitude, int resolution) {
        long h3Index = h3.geoToH3(latitude, longitude, resolution);

        // Returns the center of the containing cell, not the input point. Higher resolutions give
        // a center closer to it.
        GeoCoord centerCoord = h3.h3ToGeo(h3Index);

        return centerCoord;
    }

    /**
     * Calculates the H3 index for a given geographical location at a specified resolution.
     *
     * @param latitude   Latitude of the location.
     * @param longitude  Longitude of the location.
     * @param resolution The H3 resolution level.
     * @return A String representing the H3 index for the given location and resolution.
     */
    public String getH3IndexAtResolution(double latitude, double longitude, int resolution) {
        long h3Index = h3.geoToH3(latitude, longitude, resolution);
        // The hex has no leading zeros, the same form logBoundaryAroundLocation stores, so the
        // strings can be matched against each other.
        return Long.toHexString(h3Index);
    }

    /**
     * Retrieves the H3 index for an IP address with altitude information.
     *
     * @param ipAddress The IP address to find the location of.
     * @param callback The callback to be invoked once the H3 index has been found.
     */
    public void getH3IndexForIpWithAltitude(String ipAddress, H3IndexResultCallback callback) {
        checkIpAndReturnLocation(ipAddress, new LocationResultCallback() {
            @Override
            public void onLocationFound(LocationInfo location) {
                // Only latitude and longitude are set, so hasAltitude is false and no altitude
                // suffix is added in this callback.
                Location androidLocation = new Location("");
                androidLocation.setLatitude(location.latitude);
                androidLocation.setLongitude(location.longitude);

                // The IP-derived point has no time and stays out of the GPS history, so the next
                // detectGpsJump or speed check still compares against the last GPS fix.

                H3BoundarySet boundaries = logBoundaryAroundLocation(androidLocation);
                String concatenatedHashes = concatenateH3IndexHashes(boundaries);
                if (androidLocation.hasAltitude()) {
                    concatenatedHashes += ".Altitude:" + androidLocation.getAltitude();
                }

                callback.onResult(concatenatedHashes);
            }

            @Override
            public void onLocationNotFound(String error) {
                callback.onError("IP Location Not Found: " + error);
            }
        });
    }

    /**
     * Logs boundaries around a given location for different resolutions.
     *
     * @param location The location around which the boundaries should be logged.
     * @return An H3BoundarySet containing the boundaries around the location.
     */
    public H3BoundarySet logBoundaryAroundLocation(Location location) {
        // Null means the H3 library failed to load in the constructor.
        if (h3 == null) {
            return null;
        }

        H3BoundarySet newBoundarySet = new H3BoundarySet();

        for (int resolution = 0; resolution <= MAX_RESOLUTION; resolution++) {
            long h3Index = h3.geoToH3(location.getLatitude(), location.getLongitude(), resolution);
            String hexHash = Long.toHexString(h3Index);
            // The vertex list, usually six for a hexagon, and five for a pentagon.
            List<GeoCoord> boundaryPolygon = h3.h3ToGeoBoundary(h3Index);
            List<H3Boundary> boundaries = new ArrayList<>();

            for (GeoCoord boundaryCoord : boundaryPolygon) {
                // Every vertex of one cell carries the same hex index.
                boundaries.add(new H3Boundary(boundaryCoord.lat, boundaryCoord.lng, hexHash));
            }

            newBoundarySet.addBoundaries(resolution, boundaries, hexHash);
        }

        String concatenatedHashes = concatenateH3IndexHashes(newBoundarySet);
        if (location.hasAltitude()) {
            // %.2f follows the default locale, so the decimal separator may be a comma.
            concatenatedHashes += String.format(".Altitude:%.2f", location.getAltitude());
        }


        newBoundarySet.setConcatenatedHashes(concatenatedHashes);


        return newBoundarySet;
    }

    /**
     * Retrieves the current location.
     *
     * @param currentLocation The current location.
     * @return The current location.
     */
    public Location getCurrentLocation(Location currentLocation) {
        // Get the current location
        return currentLocation;
    }
}
