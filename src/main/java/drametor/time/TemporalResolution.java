/*
 * Enumerates calendar resolutions, each with a fixed number of elements, and maps a LocalDateTime
 * to a zero-based element index or to a fractional position within that element. Per-element
 * labels and tick counts live in arrays sized by the constructor and filled by the static block,
 * which runs after all constants exist; the accessors index these arrays directly.
 */
package drametor.time;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.IsoFields;

public enum TemporalResolution {
	Quarters(4),
	Months(12),
	WeekDays(7),
	Hours24(24),
	Hours12(12);
	
	private final String[] labels;
	private final int[] tickCount;
	private final int[] minorTicks;
	private final int[] majorTicks;
	
	TemporalResolution(int numElements) {
		this.labels = new String[numElements];
		this.tickCount = new int[numElements];
		this.minorTicks = new int[numElements];
		this.majorTicks = new int[numElements];
	}
	
	public int numElements() {
		return labels.length;
	}
	
	public int intElementNoOf(LocalDateTime dateTime) {
		switch (this) {
			case Quarters:
				return (dateTime.get(IsoFields.QUARTER_OF_YEAR) - 1);
			case Months:
				return (dateTime.get(ChronoField.MONTH_OF_YEAR) - 1);
			case WeekDays:
				// ISO day-of-week counts Monday as 1, so Monday is element 0 and Sunday element 6.
				return (dateTime.get(ChronoField.DAY_OF_WEEK) - 1);
			case Hours24:
				return dateTime.getHour();
			case Hours12:
				return dateTime.getHour() % 12;
		}		
		// Every constant is handled in the switch, so this return is not reached, but Java
		// requires one.
		return 0;
	}
	
	public float floatElementNoOf(LocalDateTime dateTime) {
		switch (this) {
			case Quarters:
				return (dateTime.get(IsoFields.QUARTER_OF_YEAR) - 1)
						+ ((float)dateTime.get(IsoFields.DAY_OF_QUARTER) / IsoFields.DAY_OF_QUARTER.rangeRefinedBy(dateTime).getMaximum());
			case Months:
				// Adds the day's share of the month, e.g. 16 March in a 31-day month gives 2 +
				// 16/31 ≈ 2.52.
				return (dateTime.get(ChronoField.MONTH_OF_YEAR) - 1)
						+ ((float)dateTime.get(ChronoField.DAY_OF_MONTH) / ChronoField.DAY_OF_MONTH.rangeRefinedBy(dateTime).getMaximum());
			case WeekDays:
				// The fraction is minutes since midnight over 1440, so Tuesday 12:00 gives 1 +
				// 720/1440 = 1.5.
				return (dateTime.get(ChronoField.DAY_OF_WEEK) - 1) + ((float)dateTime.get(ChronoField.MINUTE_OF_DAY) / (24*60));
			case Hours24:
				return dateTime.getHour() + ((float)dateTime.getMinute()/60);
			case Hours12:
				// E.g. 13:30 gives 1 + 30/60 = 1.5.
				return (dateTime.getHour() % 12) + ((float)dateTime.getMinute()/60);
		}		
		return 0f;
	}
	
	public String stringOf(int element) {
		return labels[element];
	}
	
	public int tickCountOf(int element) {
		return tickCount[element];
	}
	
	public int minorTicksOf(int element) {
		return minorTicks[element];
	}
	
	public int majorTicksOf(int element) {
		return majorTicks[element];
	}
	
	static {
		Quarters.labels[0] = "I.";
		Quarters.labels[1] = "II.";
		Quarters.labels[2] = "III.";
		Quarters.labels[3] = "IV.";
		
		for (int i = 0; i < Months.labels.length; ++i) {
			// Month names come from the default locale's "MMM" format of the first day of each
			// month; the year does not affect the name.
			Months.labels[i] = (DateTimeFormatter.ofPattern("MMM").format(LocalDateTime.of(1970, i+1, 1, 0, 0)));
		}
		
		for (int i = 0; i < WeekDays.labels.length; ++i) {
			// Moves within the week of that date to Monday through Sunday, matching the index
			// order of intElementNoOf.
			WeekDays.labels[i] = (DateTimeFormatter.ofPattern("E").format(LocalDateTime.of(1970, 12, 1, 0, 0).with(ChronoField.DAY_OF_WEEK, i + 1)));
		}
		
		for (int i = 0; i < Hours24.labels.length; ++i) {
			Hours24.labels[i] = Integer.toString(i);
		}
		for (int i = 0; i < Hours12.labels.length; ++i) {
			Hours12.labels[i] = Integer.toString(i);
		}
		
		for (int i = 0; i < Quarters.tickCount.length; ++i) {
			Quarters.tickCount[i] = 4;
			Quarters.minorTicks[i] = 1;
			Quarters.majorTicks[i] = 1;
		}
		
		for (int i = 0; i < Months.tickCount.length; ++i) {
			// These indices are the 31-day months and get 32; the 30-day months get 31 and
			// February gets 30, so each count is one more than the month's length, with February
			// taken as 29 days.
			if (i == 0 || i == 2 || i == 4 || i == 6 || i == 7 || i == 9 || i == 11) {
				Months.tickCount[i] = 32;				
			} else
			if (i == 3 || i == 5 || i == 8 || i == 10){
				Months.tickCount[i] = 31;
			} else {
				Months.tickCount[i] = 30;
			}
			Months.minorTicks[i] = 7;
			Months.majorTicks[i] = (7*2);
		}
		
		for (int i = 0; i < WeekDays.tickCount.length; ++i) {
			WeekDays.tickCount[i] = 9;
			WeekDays.minorTicks[i] = 1;
			WeekDays.majorTicks[i] = 4;
		}
		
		for (int i = 0; i < Hours24.tickCount.length; ++i) {
			Hours24.tickCount[i] = 5;
			Hours24.minorTicks[i] = 1;
			Hours24.majorTicks[i] = 2;
		}
		
		for (int i = 0; i < Hours12.tickCount.length; ++i) {
			Hours12.tickCount[i] = 5;
			Hours12.minorTicks[i] = 1;
			Hours12.majorTicks[i] = 2;
		}
		
	};
}
