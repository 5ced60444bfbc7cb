/*
 * Formats a millisecond duration in the largest unit it exceeds, from ms up to weeks, optionally
 * followed by the remainder in the next smaller unit.
 */
package drametor.time;

public class DateTimeUtil {
	public final static String UNIT_LABELS[] = {"ms", "s", "m", "h", "d", "w"};
	public final static int UNIT_DIVIDERS[] = {1000, 60, 60, 24, 7};

	
	/** 
	 * includeRemainder will used the smaller unit to display remainder, e.g. 100h5m
	 */
	public static String durationToString(long duration_millis, boolean includeRemainder) {		
		if (duration_millis == 0) {
			return "-";
		}
		
		long mod = 0;
		
		// translate to time unit
		int i = 0;
		// Each pass divides by the next unit's divider and keeps only the latest remainder, e.g.
		// 90000 becomes 90 s with remainder 0, then 1 m with remainder 30, giving 1m30s.
		for ( ; i < UNIT_DIVIDERS.length && duration_millis > UNIT_DIVIDERS[i]; ++i) {
			mod = duration_millis%UNIT_DIVIDERS[i];
			duration_millis /= UNIT_DIVIDERS[i];
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(duration_millis).append(UNIT_LABELS[i]);
			
		if (includeRemainder && mod != 0) {
			// mod is non-zero only if the loop ran at least once, so i is at least 1 here.
			sb.append(mod).append(UNIT_LABELS[i-1]);
		}
		
		return sb.toString();		
	}
}
