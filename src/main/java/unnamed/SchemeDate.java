package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class SchemeDate {
	// seconds counted from 1950-01-01 rather than the Java epoch
	private int seconds;

	public SchemeDate(int seconds) {
		this.seconds = seconds;
	}

	public SchemeDate(Date date) {
		// Converts milliseconds to whole seconds with the shared offset; past 2018 the value wraps
		// and is read back as unsigned.
		seconds = (int) ((date.getTime() + 631151999500L) / 1000L);
	}

	public final int getSeconds() {
		return seconds;
	}

	public final Date getDate() {
		// The seconds are unsigned: dates after 2018 no longer fit a signed int.
		return new Date((seconds & 0xFFFFFFFFL) * 1000L - 631151999500L);
	}

	/**
	 * Gives date and local time as "yyyy-MM-dd HH:mm:ss", with each time field padded to two
	 * digits.
	 */
	public final String toString() {
		StringBuffer stringbuffer = (new StringBuffer()).append(formatDate())
				.append(" ");
		StringBuffer stringbuffer1 = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getDate());
		int i = calendar.get(Calendar.HOUR_OF_DAY);
		if (i < 10)
			stringbuffer1.append(0);
		stringbuffer1.append(i);
		stringbuffer1.append(":");
		int j = calendar.get(Calendar.MINUTE);
		if (j < 10)
			stringbuffer1.append(0);
		stringbuffer1.append(j);
		stringbuffer1.append(":");
		int k = calendar.get(Calendar.SECOND);
		if (k < 10)
			stringbuffer1.append(0);
		stringbuffer1.append(k);
		stringbuffer.append(stringbuffer1.toString());
		return stringbuffer.toString();
	}

	/**
	 * Calendar months start at 0, so 1 is added. For example, month index 0 and day 5 give
	 * "-01-05".
	 */
	public final String formatDate() {
		StringBuffer stringbuffer = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getDate());
		stringbuffer.append(calendar.get(Calendar.YEAR));
		stringbuffer.append("-");
		int i = calendar.get(Calendar.MONTH) + 1;
		if (i < 10)
			stringbuffer.append(0);
		stringbuffer.append(i);
		stringbuffer.append("-");
		int j = calendar.get(Calendar.DAY_OF_MONTH);
		if (j < 10)
			stringbuffer.append(0);
		stringbuffer.append(j);
		return stringbuffer.toString();
	}
}
