package eltator.tools;

public class IgcFileParser {
	
	private String time;
	private String latitude;
	private String longitude;
	private String altitude;
	private String helper;

	/**
	 * Call only on lines accepted by lineIsData(). The fixed substring offsets assume a B record
	 * of that length.
	 */
	public void parse (String line) {
		
		// Cut Time out of Line and delete from Line
		time = line.substring (1, 7);
		// The +1 also removes the leading record-type character.
		line = cutLine (line, (time.length() + 1));
		
		// Cut Latitude out of Line and delete from Line
		helper = line.substring (0, 8);
		// A '.' goes after the first two characters. For example, "5110179N" becomes "51.10179N".
		latitude = helper.substring (0, 2).concat(".").concat(helper.substring(2));
		line = cutLine(line, helper.length());
		
		// Cut Longitude out of Line and delete from Line
		helper = line.substring (0,9);
		helper = helper.substring(0,3).concat(".").concat(helper.substring(3));
		helper = removeLeadingZeros(helper);
		longitude = helper;
		// 8 at any longitude: helper's length below 10 degrees ("7.06198E"), which substring(8) counts on.
		line = cutLine (line, 8);
		
		// Cut Altitude out of Line and delete from Line
		helper = line.substring(8);
		
		if (helper.length() == 4)
		{
			helper = helper.concat(".").concat("0");
		} else if (helper.length() > 4) {
			// The '.' replaces the fifth character. The loop then trims the text to one digit
			// after it.
			helper = helper.substring(0, 4).concat(".").concat(helper.substring(5));
			
			while ( helper.substring(helper.indexOf('.')+1).length() > 1 ) {
				helper = helper.substring( 0, helper.length() -1 );
			}
		}
		
		helper = removeLeadingZeros(helper);
		altitude = helper;
	}
	
	private String removeLeadingZeros(String line) {
		// Stops before a '.', so "00.5" becomes "0.5", and at a lone "0", so "000" becomes "0".
		while ( line.startsWith("0") && line.length() > 1 && line.charAt(1) != '.' ) {
			line = line.substring(1);
		}
		return line;
	}
	
	private String cutLine (String line, int length) {
		line = line.substring(length);
		return line;
	}
	
	public boolean lineIsData(String line) {
		if (line.startsWith("B")) {
			if (line.length() == 35 || line.length() == 38)
				return true;
		}
		return false;
	
	}

	public String getTime() {
		return time;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAltitude() {
		return altitude;
	}
	
}
