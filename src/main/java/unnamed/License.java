package unnamed;

import java.util.Calendar;
import java.util.Map;

/**
 * Licence record read from the values that RtspResearcher.parseLicenseKey puts: g licensee,
 * c edition, a seats, e "date omitted", d expiry date; X marks the evaluation licence.
 */
public final class License {

	private final Map<String, String> values;

	public License(final Map<String, String> values) {
		this.values = values;
	}

	public String getLicensee() {
		return values.get("g");
	}

	public String getEdition() {
		return values.get("c");
	}

	public int getSeats() {
		return Integer.parseInt(values.get("a"));
	}

	public boolean isEvaluation() {
		return "true".equals(values.get("X"));
	}

	public boolean hasExpiry() {
		return "false".equals(values.get("e"));
	}

	/**
	 * Packed date: bits 8-11 year since 2000, bits 12-15 month (1-12), bits 0-7 day.
	 */
	public int getExpiryDate() {
		return Integer.parseInt(values.get("d"));
	}

	public boolean isExpired() {
		if (!hasExpiry()) {
			return false;
		}
		final int date = getExpiryDate();
		final Calendar expiry = Calendar.getInstance();
		expiry.set(2000 + ((date >> 8) & 0x0f), ((date >> 12) & 0x0f) - 1, date & 0xff);
		return expiry.getTimeInMillis() <= System.currentTimeMillis();
	}
}
