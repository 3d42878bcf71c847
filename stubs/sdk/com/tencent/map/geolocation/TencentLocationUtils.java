package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's com.tencent.map.geolocation.TencentLocationUtils (not
 * served): the great-circle (haversine) distance in metres on a sphere of the earth's mean radius.
 */
public class TencentLocationUtils {

    private static final double EARTH_RADIUS = 6371008.8;

    public static double distanceBetween(TencentLocation location1, TencentLocation location2) {
        double lat1 = Math.toRadians(location1.getLatitude());
        double lat2 = Math.toRadians(location2.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(location2.getLongitude() - location1.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
