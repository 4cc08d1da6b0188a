package com.galvitia.gps.util;

public final class GeoUtils {

	// Great-circle distance by the spherical law of cosines, converted to kilometres
	public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2));
		double b = Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2));
		double c = Math.cos(toRadians(lng1 - lng2));
		// Degrees of arc × 60 nautical miles × 1.1515 statute miles × 1.609344 km. One degree ≈
		// 111.19 km.
		// Rounding can lift a + b * c just above 1 for equal points; acos of that would be NaN.
		return toDegrees(Math.acos(Math.min(1.0, a + b * c))) * 60.0 * 1.1515 * 1.609344;
	}

	public static double toRadians(double deg) {
		return deg * Math.PI / 180.0;
	}

	public static double toDegrees(double rad) {
		return rad * 180.0 / Math.PI;
	}
}
