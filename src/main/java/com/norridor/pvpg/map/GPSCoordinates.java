package com.norridor.pvpg.map;

/**
 * A GPS position in degrees.
 */
public class GPSCoordinates {

	private double longitude;
	private double latitude;

	public GPSCoordinates(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

}
