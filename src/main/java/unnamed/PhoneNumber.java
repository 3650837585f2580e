package unnamed;

/**
 * A phone number as one long: country code and national number as digits, e.g. +86 13800000000
 * is 8613800000000. Numbers of fewer than 7 digits (service codes such as "8") are kept as they
 * are. toString() gives the national form for the home country, else "+" and the digits.
 */
public final class PhoneNumber {
	/**
	 * Shorter values count as service codes: no country code is added to or read from them.
	 */
	private static final int MIN_LENGTH = 7;
	// Two-digit country codes; 1 and 7 take one digit, all others three.
	private static final String CODES2 = "20,27,30,31,32,33,34,36,39,40,41,43,44,45,46,47,48,49,51,52,53,54,55,56,57,58,60,61,62,63,64,65,66,81,82,84,86,90,91,92,93,94,95,98";
	private static String[] prefixes = new String[0];
	private static long defaultNumber;

	private final long value;

	public PhoneNumber(long value) {
		this.value = value;
	}

	/** "" and text that is no number (e.g. "00", "139*") give 0. */
	public PhoneNumber(String text) {
		value = parse(text);
	}

	private static long parse(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only spaces, dashes and parentheses are removed. Any other non-digit makes the parse
			// fail and gives 0.
			if (c != ' ' && c != '-' && c != '(' && c != ')')
				sb.append(c);
		}
		String s = sb.toString();
		for (int i = 0; i < prefixes.length; i++) {
			String p = prefixes[i];
			// Only the first matching prefix is stripped, and only when digits remain after it.
			// With "17951", "1795113800000000" becomes "13800000000".
			if (p.length() > 0 && s.length() > p.length() && s.startsWith(p)) {
				s = s.substring(p.length());
				break;
			}
		}
		try {
			if (s.length() == 0)
				return 0L;
			// A "+" or "00" start is taken as international as it stands. "+8613800000000" and
			// "008613800000000" both give 8613800000000.
			if (s.charAt(0) == '+')
				return Long.parseLong(s.substring(1));
			if (s.startsWith("00"))
				return Long.parseLong(s.substring(2));
			// One trunk 0 is dropped, so "02155556666" becomes "2155556666" and then 862155556666
			// at home code 86.
			if (s.length() > 1 && s.charAt(0) == '0')
				s = s.substring(1);
			long national = Long.parseLong(s);
			// The length is checked after the trunk 0 is dropped: 7 or more digits get the home
			// code, shorter ones stay as they are. Input too long for a long also gives 0.
			return s.length() >= MIN_LENGTH ? Long.parseLong(homeCode() + s) : national;
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** Prefixes (e.g. IP-call prefixes) stripped from the front while parsing. */
	public static void setPrefixes(String[] list) {
		prefixes = list == null ? new String[0] : list;
	}

	/** The own number; its country code is the one given to numbers written without one. */
	public static void setDefault(long number) {
		defaultNumber = number;
	}

	private static int homeCode() {
		int code = countryCode(defaultNumber);
		// With no own number, or one under 7 digits, home is 86.
		return code == 0 ? 86 : code;
	}

	private static int countryCode(long number) {
		String s = Long.toString(number);
		if (s.length() < MIN_LENGTH)
			return 0;
		if (s.charAt(0) == '1' || s.charAt(0) == '7')
			return s.charAt(0) - '0';
		// Codes 1 and 7 take one digit, listed pairs two, all others three: 12125550100 gives 1,
		// 8613800000000 gives 86, 35512345678 gives 355.
		if (CODES2.indexOf(s.substring(0, 2)) >= 0)
			return Integer.parseInt(s.substring(0, 2));
		return Integer.parseInt(s.substring(0, 3));
	}

	public long getValue() {
		return value;
	}

	/** 0 for numbers too short to carry one. */
	public int getCountryCode() {
		return countryCode(value);
	}

	private String national() {
		int code = countryCode(value);
		// The country code's digits are cut from the front, e.g. 8613800000000 gives
		// "13800000000".
		return code == 0 ? Long.toString(value) : Long.toString(value).substring(Integer.toString(code).length());
	}

	/** True for mobile numbers of China (+86, 11 digits starting with 1): they get the signed text. */
	public boolean acceptsSignature() {
		String n = national();
		// A national part of 11 digits starting with 1 marks a mobile number.
		return getCountryCode() == 86 && n.length() == 11 && n.charAt(0) == '1';
	}

	public String toString() {
		int code = countryCode(value);
		if (code == 0)
			return Long.toString(value);
		// Home numbers: 862155556666 shows as "02155556666" and 8613800000000 as "13800000000". A
		// national part of 8 digits or fewer shows without the 0.
		String n = national();
		// At home a number with an area code is written with the trunk 0 (021-55556666), a mobile without it.
		if (code == homeCode() && n.length() >= MIN_LENGTH && n.charAt(0) != '0')
			return n.length() > 8 && code != 1 && !acceptsSignature() ? "0" + n : n;
		// Numbers of other countries, and home numbers whose national part is short or starts with
		// 0, use the "+" form.
		return "+" + value;
	}

	public boolean equals(Object o) {
		// Equality uses the stored long alone, so "+8613800000000" and "13800000000" parsed at
		// home are equal.
		return o instanceof PhoneNumber && ((PhoneNumber) o).value == value;
	}

	public int hashCode() {
		// Folds the high and low halves, in line with equals on value.
		return (int) (value ^ (value >>> 32));
	}
}
