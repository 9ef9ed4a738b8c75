package dg.widgets.hdmetallic.core;

/**
 * A position in degrees; 0,0 stands for "no position found".
 */
public class Coordinates {
	private final double _latitude;
	private final double _longitude;

	public Coordinates(double latitude, double longitude) {
		_latitude = latitude;
		_longitude = longitude;
	}

	public double getLatitude() {
		return _latitude;
	}

	public double getLongitude() {
		return _longitude;
	}
}
