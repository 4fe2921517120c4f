package com.sellarel.jlimomapprototype.utils;

/**
 * Distances on the earth and a flat (Mercator) projection of positions, for moving car markers.
 */
public class GPSUtils {
    private static final double EARTH_RADIUS_M = 6371000;

    /**
     * The great-circle distance between two positions, in metres.
     */
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS_M * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The projected north-south coordinate (metres) of a latitude.
     */
    public static double lat2X(double lat) {
        return EARTH_RADIUS_M * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    /**
     * The projected east-west coordinate (metres) of a longitude.
     */
    public static double lng2Y(double lng) {
        return EARTH_RADIUS_M * Math.toRadians(lng);
    }

    public static double X2Lat(double x) {
        return Math.toDegrees(2 * Math.atan(Math.exp(x / EARTH_RADIUS_M)) - Math.PI / 2);
    }

    public static double Y2Lng(double y) {
        return Math.toDegrees(y / EARTH_RADIUS_M);
    }
}
