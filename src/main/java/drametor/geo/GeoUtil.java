package drametor.geo;

public class GeoUtil {
	/**
	 * Labels of units of distance measurement
	 */
	public static final String[] UNIT_LABELS={ "mm", "cm", "dm", "m", "km" };
	/**
	 * Conversion factors between pairs of neighbouring units of distance measurement
	 */
	public static final int[] UNIT_DIVIDERS={ 10, 10, 10, 1000 };

	static final double RAD_TO_DEG=180.0/Math.PI;
	static final double DEG_TO_RAD=Math.PI/180.0;
	static final double PI_4=Math.PI/4.0;
	static final double PI_2=Math.PI/2.0;

	/**
	 * Radius in metres, so both distance methods return metres.
	 */
	private static final double EARTH_RADIUS=6371008.7;

	/**
	 * Calculates a great-circle distance on the surface of the sphere with
	 * the supposed Earth's radius, using geographical coordinates on the Sphere.
	 */
	public static double geoDistance(double lon1, double lat1, double lon2, double lat2) {
		double phi1=DEG_TO_RAD*lat1, phi2=DEG_TO_RAD*lat2;
		double dLambda=DEG_TO_RAD*(lon2-lon1);
		double alpha=Math.acos(Math.min(1.0, Math.sin(phi1)*Math.sin(phi2)+
				Math.cos(phi1)*Math.cos(phi2)*Math.cos(dLambda)));
		double gcd=EARTH_RADIUS*alpha;
		return gcd;
	}


	/**
	 * Haversine form of the same great-circle distance, which is better conditioned for points
	 * that lie close together.
	 */
	public static double geoDistanceEx(double lon1, double lat1, double lon2, double lat2) {
		double phi1=DEG_TO_RAD*lat1, phi2=DEG_TO_RAD*lat2;
		double dPhi=DEG_TO_RAD*(lat2-lat1);
		double dLambda=DEG_TO_RAD*(lon2-lon1);
		double sinPhi=Math.sin(dPhi/2);
		double sin2Phi=sinPhi*sinPhi;
		double sinLambda=Math.sin(dLambda/2);
		double sin2Lambda=sinLambda*sinLambda;
		double haversine=sin2Phi+Math.cos(phi1)*Math.cos(phi2)*sin2Lambda;
		double centralAngle=2*Math.atan2(Math.sqrt(haversine), Math.sqrt(1-haversine));
		double gcd=EARTH_RADIUS*centralAngle;
		return gcd;
	}

	/**
	 * Converts a length expressed in millimeters to a string in the largest
	 * fitting unit of measurement, e.g. "4km".
	 *
	 * @param length_millis A length in millimeters
	 * @param includeRemainder {@code true} if the remainder in the next smaller
	 *                                     unit should be appended, e.g. "4km300m"
	 * @return the formatted length, or "-" for a length of zero
	 */
	public static String lengthToString(long length_millis, boolean includeRemainder) {
		if (length_millis==0)
			return "-";
		long mod=0;
		int i=0;
		// Uses strictly greater, so exactly 10 stays "10mm". Example: 4300000 becomes 430000cm,
		// then 43000dm, then 4300m, then 4km with mod 300, giving "4km300m". Only the last
		// division's remainder is kept. Negative lengths skip the loop, e.g. "-5mm".
		while (i<UNIT_DIVIDERS.length && length_millis>UNIT_DIVIDERS[i]) {
			mod=length_millis%UNIT_DIVIDERS[i];
			length_millis/=UNIT_DIVIDERS[i];
			++i;
		}
		StringBuilder sb=new StringBuilder();
		sb.append(length_millis);
		sb.append(UNIT_LABELS[i]);
		// A nonzero mod means at least one division ran, so i-1 is at least 0.
		if (includeRemainder && mod!=0) {
			sb.append(mod);
			sb.append(UNIT_LABELS[i-1]);
		}
		return sb.toString();
	}

	/**
	 * Maps a longitude into [-180, 180), and odd multiples of 180 give -180. Java's % keeps the
	 * dividend's sign. For example, 190 gives -170 and -190 gives 170.
	 */
	public static double normalizeLon(double lon) {
		if (lon%360f==0) return 0;
		if (lon%180f==0) return -180;
		if (lon<0)
			return (lon-180)%360+180;
		if (lon<180) return lon;
		return (lon+180)%360-180;
	}

	/**
	 * Folds the latitude back across the poles. For example, 100 gives 80 and 200 gives -20.
	 */
	public static double normalizeLat(double lat) {
		int sign=1;
		if (lat<0) { lat=-lat; sign=-1; }
		sign*=((int)lat)/180%2==0 ? 1 : -1;
		return sign*Math.abs((lat+90)%180-90);
	}



}
