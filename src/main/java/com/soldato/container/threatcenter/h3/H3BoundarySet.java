/*
 * Holds H3 boundary lists and a hash string for each resolution, keyed by the resolution number,
 * plus one concatenated hash string that is set on its own. addBoundaries fills both maps under
 * the same key, so toString can look up each resolution's hash while walking the boundary map. The
 * getters return the live maps, not copies.
 */
package com.soldato.container.threatcenter.h3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class H3BoundarySet {
    private final Map<Integer, List<H3Boundary>> boundariesByResolution = new HashMap<>();
    private final Map<Integer, String> hexagonHashesByResolution = new HashMap<>();
    /**
     * Not derived from the maps; it stays null until setConcatenatedHashes is called.
     */
    private String concatenatedHashes; // Store the concatenated hashes

    /**
     * A second call with the same resolution replaces both the earlier boundary list and its hash.
     */
    public void addBoundaries(int resolution, List<H3Boundary> boundaries, String hexagonHash) {
        boundariesByResolution.put(resolution, boundaries);
        hexagonHashesByResolution.put(resolution, hexagonHash);
    }

    public Map<Integer, List<H3Boundary>> getBoundariesByResolution() {
        return boundariesByResolution;
    }

    public String getConcatenatedHashes() {
        return concatenatedHashes;
    }

    public Map<Integer, String> getHexagonHashesByResolution() {
        return hexagonHashesByResolution;
    }

    public void setConcatenatedHashes(String concatenatedHashes) {
        this.concatenatedHashes = concatenatedHashes;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // HashMap iteration order sets the order of resolutions, so they are not guaranteed to
        // print in ascending order.
        for(Map.Entry<Integer, List<H3Boundary>> entry : boundariesByResolution.entrySet()) {
            int resolution = entry.getKey();
            List<H3Boundary> hexagons = entry.getValue();

            // Get the hexagon hash for the current resolution
            String hexagonHash = hexagonHashesByResolution.get(resolution);

            sb.append("Resolution ").append(resolution).append("\n");
            sb.append("Hexagon Hash: ").append(hexagonHash).append("\n");
            sb.append("Boundary: ").append("\n");
            for(H3Boundary hexagon : hexagons) {
                sb.append(hexagon.toString()).append("\n");
            }

            sb.append("\n");
        }

        return sb.toString();
    }
}
