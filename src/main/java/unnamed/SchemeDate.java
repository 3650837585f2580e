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
		StringBuffer text = (new StringBuffer()).append(formatDate())
				.append(" ");
		StringBuffer time = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getDate());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour < 10)
			time.append(0);
		time.append(hour);
		time.append(":");
		int minute = calendar.get(Calendar.MINUTE);
		if (minute < 10)
			time.append(0);
		time.append(minute);
		time.append(":");
		int second = calendar.get(Calendar.SECOND);
		if (second < 10)
			time.append(0);
		time.append(second);
		text.append(time.toString());
		return text.toString();
	}

	/**
	 * Calendar months start at 0, so 1 is added. For example, month index 0 and day 5 give
	 * "-01-05".
	 */
	public final String formatDate() {
		StringBuffer text = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getDate());
		text.append(calendar.get(Calendar.YEAR));
		text.append("-");
		int month = calendar.get(Calendar.MONTH) + 1;
		if (month < 10)
			text.append(0);
		text.append(month);
		text.append("-");
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (day < 10)
			text.append(0);
		text.append(day);
		return text.toString();
	}
}
