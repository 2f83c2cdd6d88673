package cn.com.dratavia.kpar.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Distances on the earth.
 */
public class DistanceUtils {

    private static final double EARTH_RADIUS = 6371000;

    /**
     * The great-circle distance between the two points, as the lists show it: "850m" below a
     * kilometre, "1.2km" from there.
     */
    public static String getDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double meters = 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
        return meters < 1000 ? Math.round(meters) + "m" : String.format(java.util.Locale.US, "%.1fkm", meters / 1000);
    }
}
