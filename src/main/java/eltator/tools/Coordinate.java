/*
 * Holds a geographic position both as the given strings and as parsed doubles, with an optional
 * time string. Every constructor replaces a position that fails validate with longitude 180.1,
 * latitude 90.1 and altitude 0, which validate itself rejects, so callers can spot bad input by
 * calling validate afterwards.
 */
package eltator.tools;

public class Coordinate {
	
	private double dLongitude;
	private double dLatitude;
	private double dAltitude;
	private String longitude;
	private String latitude;
	private String altitude;
	private String time;
	
	// Constructors
	public Coordinate (String longitude, String latitude, String altitude)
	{
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		getDoubleValues();
		validate();
	}
	
	public Coordinate (String longitude, String latitude, String altitude, String time)
	{
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.time = time;
		getDoubleValues();
	}
	
	/**
	 * Built from doubles, the string fields stay null, so the string getters and getTime return
	 * null for such an instance.
	 */
	public Coordinate (double longitude, double latitude, double altitude) {
		dLongitude = longitude;
		dLatitude = latitude;
		dAltitude = altitude;
		if (!validate()) {
			dLongitude = 180.1;
			dLatitude = 90.1;
			dAltitude = 0;
		}
	}
	

	private void getDoubleValues() {
		try {
			dLongitude = Double.valueOf(longitude);
			dLatitude = Double.valueOf(latitude);
			dAltitude = Double.valueOf(altitude);
			
			if ( !validate() ) {
				dLongitude = 180.1;
				dLatitude = 90.1;
				dAltitude = 0;
			}
			
		} catch (NumberFormatException e) {
			dLongitude = 180.1;
			dLatitude = 90.1;
			dAltitude = 0;
		}
	}
	
	/**
	 * Only upper limits are checked, so a longitude of -200 and a latitude of -95 still pass.
	 */
	public boolean validate()
	{
		boolean checkLongitude = false;
		boolean checkLatitude = false;
		
		if ( this.dLongitude <= 180.0 )
			checkLongitude = true;
		if ( this.dLatitude <= 90.0 )
			checkLatitude = true;
		
		if (checkLongitude && checkLatitude) {
			return true;
		}
		else
			return false;
	}
	
	// Getters
	public double getDoubleLongitude() {
		return dLongitude;
	}

	public double getDoubleLatitude() {
		return dLatitude;
	}

	public double getDoubleAltitude() {
		return dAltitude;
	}
	
	public String getLongitude() {
		return longitude;
	}


	public String getLatitude() {
		return latitude;
	}


	public String getAltitude() {
		return altitude;
	}


	public String getTime() {
		return time;
	}
}
