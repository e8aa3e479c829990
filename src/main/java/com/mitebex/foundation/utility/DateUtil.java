package com.mitebex.foundation.utility;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Calendar period arithmetic.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * @return the number of whole calendar days from the first to the second date, counted in the
	 *         first calendar's time zone (so a daylight-saving change does not lose a day)
	 */
	public static int getDayPeriodDiff(Calendar from, Calendar to) {
		// Zone and DST offsets shift both instants to local time. Spring-forward midnight to
		// midnight is 23 real hours, but 24 local hours, which gives 1 day.
		long fromMillis = from.getTimeInMillis() + from.get(Calendar.ZONE_OFFSET) + from.get(Calendar.DST_OFFSET);
		// Cloned from the first date, so the second date is read in the first's zone.
		Calendar toLocal = (Calendar) from.clone();
		toLocal.setTimeInMillis(to.getTimeInMillis());
		long toMillis = toLocal.getTimeInMillis() + toLocal.get(Calendar.ZONE_OFFSET) + toLocal.get(Calendar.DST_OFFSET);
		// floorDiv rounds toward minus infinity: one hour backward gives -1, not 0.
		return (int) Math.floorDiv(toMillis - fromMillis, TimeUnit.DAYS.toMillis(1));
	}

	/**
	 * @return the number of whole months from the first to the second date: a month counts once
	 *         the day of month and time of day of the first date are reached again
	 */
	public static int getMonthPeriodDiff(Calendar from, Calendar to) {
		// Counts month boundaries crossed. The step below takes one back if the day is not yet
		// reached: Jan 15 to Feb 14 starts at 1 and ends at 0.
		int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		Calendar reached = (Calendar) from.clone();
		reached.add(Calendar.MONTH, months);
		if (months > 0 && reached.after(to)) {
			months--;
		} else if (months < 0 && reached.before(to)) {
			months++;
		}
		return months;
	}
}
