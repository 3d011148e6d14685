/*
 * Maps an IPv4 address to a latitude and longitude using an XZ-compressed CSV asset of IP ranges.
 * Each lookup first loads the asset, decompresses and parses it into LocationInfo ranges, and
 * replaces the shared sortedLocations list with them, sorted by range start. It then
 * binary-searches that list. On API 24 and above the work runs through CompletableFuture, and
 * below it through a single-thread executor and FutureTask. The list is guarded by lock so that
 * loading and searching do not interleave, and a lookup reports both failures and misses as a null
 * result.
 */
package com.soldato.container.threatcenter.h3;

import android.os.Build;

import com.soldato.container.DataModels.Exceptions.ContainerException;
import com.soldato.container.Utils.ContextUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.tukaani.xz.XZInputStream;

public class IPCheckerImplementation implements IPChecker {
    /**
     * Ranges ordered by rangeStart once a load finishes; searchForLocation depends on that order.
     * The list is cleared and refilled on every load.
     */
    private List<LocationInfo> sortedLocations = new ArrayList<>();
    private volatile boolean isInitialized = false;
    /**
     * Monitor shared by the loaders and searchForLocation, so the list is never searched while it
     * is being cleared or refilled.
     */
    private final Object lock = new Object();

    /**
     * Eagerly created shared instance returned by getInstance. The constructor is package-private,
     * so code in this package can still create separate instances, each with its own list.
     */
    private static final IPCheckerImplementation INSTANCE = new IPCheckerImplementation();
    IPCheckerImplementation() {

    }

    /**
     * Streams the XZ data line by line straight into sortedLocations, so the whole CSV text is
     * never held in memory at once, and skips the first line as the header. Null input leaves the
     * list untouched. Its caller holds lock, since processLine appends to the shared list.
     */
    private void decompressAndProcessCsvData(byte[] compressedData) throws IOException {
        if (compressedData == null) return;

        try (ByteArrayInputStream bis = new ByteArrayInputStream(compressedData);
             XZInputStream xzis = new XZInputStream(bis);
             InputStreamReader isr = new InputStreamReader(xzis, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(isr)) {
            String line;
            boolean firstLine = true;
            while ((line = reader.readLine()) != null) {
                if (firstLine) {
                    // Skip header line
                    firstLine = false;
                    continue;
                }
                processLine(line);
            }
        }
    }


    /**
     * Inflates the whole XZ payload into one UTF-8 string using 8 KB reads. A corrupt stream
     * throws IOException instead of returning partial text.
     */
    private String decompressCsvData(byte[] compressedData) throws IOException {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(compressedData);
             XZInputStream xzis = new XZInputStream(bis);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = xzis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString("UTF-8");
        }
    }

    /**
     * Chooses the loader by platform level: CompletableFuture needs API 24 (N), so older devices
     * use the executor-based version.
     */
    private Future<Void> fetchAndSortIpData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return fetchAndSortIpDataAsync();
        } else {
            return fetchAndSortIpDataLegacy();
        }
    }

    private CompletableFuture<Void> fetchAndSortIpDataAsync() {
        // CompletableFuture implementation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Runs on the common ForkJoin pool. Every failure, including a null asset or an empty
            // parse, is rethrown wrapped in RuntimeException, so get() on the returned future
            // throws ExecutionException.
            return CompletableFuture.runAsync(() -> {
                try {
                    byte[] compressedData = loadCompressedDataFromAssets();
                    if (compressedData == null) {
                        throw new IllegalStateException("Failed to load compressed data");
                    }
                    String csvData = decompressCsvData(compressedData);
                    if (csvData == null) {
                        throw new IllegalStateException("Failed to decompress data");
                    }
                    List<LocationInfo> locations = parseCSVToLocationInfo(csvData);
                    if (locations.isEmpty()) {
                        throw new IllegalStateException("No locations to sort");
                    }
                    // Parsing happens outside the lock and only the swap and sort hold it, so
                    // searches block just for the replacement.
                    synchronized (lock) {
                        sortedLocations.clear();
                        sortedLocations.addAll(locations);
                        sortedLocations.sort(Comparator.comparingLong(info -> info.rangeStart));
                    }
                } catch (Exception e) {
                    throw new RuntimeException("Error processing IP data", e);
                }
            });
        } else {
            return null;
        }
    }


    private Future<Void> fetchAndSortIpDataLegacy() {
        // Legacy version using Executors and FutureTask
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Wrap the fetch and sorting process in a Callable
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                byte[] compressedData = loadCompressedDataFromAssets();
                if (compressedData == null) {
                    throw new IllegalStateException("Failed to load compressed data");
                }

                // The lock is held for the whole decompress-and-parse, so searches never see a
                // partly filled list. The async path differs: it parses first and locks only for
                // the swap.
                synchronized (lock) {
                    sortedLocations.clear();
                    // Directly process the decompressed CSV data
                    decompressAndProcessCsvData(compressedData);

                    if (sortedLocations.isEmpty()) {
                        throw new IllegalStateException("No locations to sort");
                    }
                    Collections.sort(sortedLocations, new Comparator<LocationInfo>() {
                        @Override
                        public int compare(LocationInfo a, LocationInfo b) {
                            return Long.compare(a.rangeStart, b.rangeStart);
                        }
                    });
                }

                return null; // Callable can return a value, null since Future<Void> is expected
            }
        };

        // Create a FutureTask that will run the Callable
        FutureTask<Void> futureTask = new FutureTask<>(callable);

        // Execute the FutureTask
        executor.execute(futureTask);

        // Don't forget to shutdown the executor
        executor.shutdown();

        // shutdown() lets the lone worker thread exit once the task completes. Exceptions thrown
        // by the callable come back from get() on this FutureTask as ExecutionException.
        return futureTask;
    }


    private static long ipAddressToNumeric(String ipAddress) {
        String[] parts = ipAddress.split("\\.");
        long result = 0;
        for (int i = 0; i < parts.length; i++) {
            result |= Long.parseLong(parts[i]) << (8 * (3 - i));
        }
        return result;
    }

    private static long ipToNumeric(String ipStr) {
        try {
            long result = 0;
            if (ipStr.contains(".")) { // IPv4
                String[] parts = ipStr.split("\\.");
                for (int i = 0; i < parts.length; i++) {
                    result = (result << 8) | Integer.parseInt(parts[i]);
                }
                return result;
            } else if (ipStr.contains(":")) { // IPv6
                // IPv6 is not supported
                return 0;
            } else {
                // Handle numeric IP (IPv4 in decimal form)
                return Long.parseLong(ipStr);
            }
        } catch (NumberFormatException e) {
            // Handle invalid input
            return -1;
        }
    }


    /**
     * Drops colons and reads up to the first 16 hex digits into a long, most significant digit
     * first: 2001:db8::1 becomes 2001db81, which is 0x2001DB81. Any non-hex character throws
     * IllegalArgumentException.
     */
    private static long ipv6ToNumeric(String ipv6) {
        // Remove the colons for easier parsing
        ipv6 = ipv6.replaceAll(":", "");

        long result = 0;
        for (int i = 0; i < ipv6.length() && i < 16; i++) {
            char hexDigit = ipv6.charAt(i);
            int digitValue = Character.digit(hexDigit, 16);
            if (digitValue == -1) {
                throw new IllegalArgumentException("Invalid character in IPv6 address: " + ipv6);
            }
            result = result * 16 + digitValue;
        }
        return result;
    }


    /**
     * Splits the text on newlines and keeps rows with at least four comma-separated fields: start,
     * end, latitude and longitude. Empty lines, the header row and rows whose coordinates fail to
     * parse are dropped, and fields beyond the fourth are ignored. A bound that fails to parse is
     * not dropped; it is kept as -1.
     */
    private static List<LocationInfo> parseCSVToLocationInfo(String csvData) {
        List<LocationInfo> result = new ArrayList<>();

        String[] lines = csvData.split("\n");
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("IP Address Range Start")) {
                // Skip the header row or empty lines
                continue;
            }

            String[] values = line.split(",");
            if (values.length >= 4) {
                try {
                    String startStr = values[0].trim();
                    String endStr = values[1].trim();
                    double latitude = Double.parseDouble(values[2].trim());
                    double longitude = Double.parseDouble(values[3].trim());

                    long start = ipToNumeric(startStr);
                    long end = ipToNumeric(endStr);

                    result.add(new LocationInfo(start, end, latitude, longitude));
                } catch (NumberFormatException ignored) {

                }
            }
        }

        return result;
    }

    /**
     * Applies the same row rules as parseCSVToLocationInfo but appends each parsed row directly to
     * sortedLocations. Unparsable coordinates skip the row, while unparsable bounds become -1.
     */
    private void processLine(String line) {
        if (line == null || line.isEmpty() || line.contains("IP Address Range Start")) {
            return; // Skip lines that are empty or are the header
        }

        String[] values = line.split(",");
        if (values.length >= 4) {
            try {
                String startStr = values[0].trim();
                String endStr = values[1].trim();
                double latitude = Double.parseDouble(values[2].trim());
                double longitude = Double.parseDouble(values[3].trim());

                long start = ipToNumeric(startStr);
                long end = ipToNumeric(endStr);

                synchronized(sortedLocations) { // Ensure thread safety
                    sortedLocations.add(new LocationInfo(start, end, latitude, longitude));
                }
            } catch (NumberFormatException e) {
                // Malformed lines are skipped
            }
        }
    }

    /**
     * Binary search over ranges sorted by start, using inclusive bounds and assuming the ranges do
     * not overlap. If the address is below the middle range's start, the upper half is dropped; if
     * it is above that range's end, the lower half is dropped. Returns null when the list is empty
     * or no range contains the address.
     */
    private LocationInfo searchForLocation(String ipAddress) {
        long ipNumeric = ipAddressToNumeric(ipAddress);
        synchronized (lock) {
            int low = 0;
            int high = sortedLocations.size() - 1;

            while (low <= high) {
                // The unsigned shift halves the sum without the sign flip that low + high could
                // cause near Integer.MAX_VALUE.
                int mid = (low + high) >>> 1;
                LocationInfo midLocation = sortedLocations.get(mid);
                if (ipNumeric >= midLocation.rangeStart && ipNumeric <= midLocation.rangeEnd) {
                    return midLocation;
                } else if (ipNumeric < midLocation.rangeStart) {
                    high = mid - 1;
                } else {
                    low = mid + 1;
                }
            }
        }

        return null; // No location found
    }



    /**
     * Reads the whole asset compressedData.txt into memory in 1 KB chunks. A missing asset or an
     * unavailable context yields null, which both loaders turn into an IllegalStateException.
     */
    public byte[] loadCompressedDataFromAssets() {
        try (InputStream inputStream = ContextUtil.getContext().getAssets().open("compressedData.txt");
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {

            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            return buffer.toByteArray();
        } catch (IOException | ContainerException e) {
            // Asset missing or context unavailable
        }
        return null;
    }


    /**
     * Splits by API level the same way as loading; both paths reload and re-sort the asset before
     * each search.
     */
    @Override
    public Future<LocationInfo> locationFromIPAddress(String ipAddress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return locationFromIPAddressAsync(ipAddress);
        } else {
            return locationFromIPAddressLegacy(ipAddress);
        }
    }

    public CompletableFuture<LocationInfo> locationFromIPAddressAsync(String ipAddress) {
        // CompletableFuture implementation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Any failure, including an ExecutionException from the load, is caught and completes
            // the future with null, so a miss and a failure both appear as null.
            return CompletableFuture.supplyAsync(() -> {
                try {
                    // get() blocks this worker until the load finishes, so the search sees the
                    // freshly sorted list.
                    fetchAndSortIpData().get();
                    return searchForLocation(ipAddress);
                } catch (Exception e) {
                    return null;
                }
            });
        } else {
            return null;
        }
    }


    /**
     * Creates a new single-thread executor on each call. Its worker runs the load and then the
     * search, and shutdown lets the thread end after that one task.
     */
    public Future<LocationInfo> locationFromIPAddressLegacy(String ipAddress) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Wrap the fetchAndSortIpData and searchForLocation in a Callable
        Callable<LocationInfo> callable = new Callable<LocationInfo>() {
            @Override
            public LocationInfo call() throws Exception {
                try {
                    fetchAndSortIpData().get();
                    return searchForLocation(ipAddress);
                } catch (Exception e) {
                    return null; // If any exception occurs, just return null
                }
            }
        };

        // Create a FutureTask that will run the Callable
        FutureTask<LocationInfo> futureTask = new FutureTask<>(callable);

        // Execute the FutureTask
        executor.execute(futureTask);

        // Don't forget to shutdown the executor
        executor.shutdown();

        return futureTask;
    }




    public static IPCheckerImplementation getInstance() {
        return INSTANCE;
    }
}
