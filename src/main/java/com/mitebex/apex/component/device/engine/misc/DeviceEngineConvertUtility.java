package com.mitebex.apex.component.device.engine.misc;

import com.mitebex.apex.model.engines.providers.PagerServiceProvider;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers that format dates for pager protocols and trim PINs to a provider's maximum
 * length.
 */
public class DeviceEngineConvertUtility {

	/**
	 * Converts a <code>Date</code> into a WCTP timestamp string.
	 * 
	 * @param aDate
	 *            the date to convert; it is not modified
	 *            
	 * @return the timestamp string in UTC
	 * 
	 */
	public static String convert2WctpTimestampString(Date aDate) {
		StringBuilder formattedDate = new StringBuilder();
		Formatter formatter = new Formatter(formattedDate, Locale.US);

		try {
			GregorianCalendar cal = new GregorianCalendar();

			cal.setTime(aDate);

			TimeZone timezone = cal.getTimeZone();

			int offset = timezone.getOffset(aDate.getTime());

			// A shifted copy is used, so the caller's Date keeps its time.
			// Example: at UTC+2, 14:00 local becomes 12:00 local in the copy.
			Date shifted = new Date(aDate.getTime() - offset);

			// The calendar is reset so its local fields read as UTC wall-clock time; a null date
			// fails at getTime above.
			cal.setTime(shifted);

			// yyyy-mm-ddThh:mm:ss
			formatter.format("%1$tY-%1$tm-%1$tdT%1$tH:%1$tM:%1$tS", cal);
		} finally {
			formatter.close();
		}
		return formattedDate.toString();
	}

	/**
	 * Converts a <code>Date</code> into an RFC 1123 timestamp string.
	 * 
	 * @param aDate
	 *            the date to convert; it is not modified
	 *            
	 * @return the timestamp string in UTC, or an empty string if the date is null
	 * 
	 */
	public static String convert2Rfc1123TimestampString(Date aDate) {
		String result = "";

		if (aDate != null) {
			StringBuilder formattedDate = new StringBuilder();
			Formatter formatter = new Formatter(formattedDate, Locale.US);

			try {
				GregorianCalendar cal = new GregorianCalendar();

				cal.setTime(aDate);

				TimeZone timezone = cal.getTimeZone();

				int offset = timezone.getOffset(aDate.getTime());

				// Uses a shifted copy just as the WCTP variant does.
				Date shifted = new Date(aDate.getTime() - offset);

				cal.setTime(shifted);

				// Thu, 30 Jun 1977 11:08:02 GMT
				formatter.format("%1$ta, %1$te %1$tb %1$tY %1$tH:%1$tM:%1$tS GMT", cal);

				result = formattedDate.toString();
			} finally {
				formatter.close();
			}
		}
		return result;
	}

	/**
	 * Factor method to convert PIN number that is too long for SMTP/Provider
	 * by keeping only its last digits.
	 * 
	 * @param devicePIN
	 *            the PIN number
	 * @param provider
	 *            the service provider
	 * 
	 * @return the modified PIN
	 */
	public static String convertPIN(String devicePIN, PagerServiceProvider provider) {
		String retValue = devicePIN;

		if (provider.isMaxPINLengthSet()) {
			// Example: PIN "5551234567" with maximum 7 gives begin 3 and keeps "1234567"; a PIN
			// shorter than the maximum gives a negative begin and is returned unchanged.
			int begin = retValue.length() - provider.getMaxPINLength();
			if (begin >= 0) {
				retValue = devicePIN.substring(begin);
			}
		}
		return retValue;
	}

	/**
	 * Factor method to convert PIN number that is too long for SMTP/Provider
	 * 
	 * @param devicePIN
	 *            the PIN number, optionally followed by an e-mail domain
	 * @param provider
	 *            the service provider
	 * 
	 * @return the modified PIN
	 */
	public static String convertEmailPIN(String devicePIN, PagerServiceProvider provider) {
		String pin = devicePIN;
		if (provider.isMaxPINLengthSet()) {
			// Only a local part with a domain is trimmed; at > 0 excludes a leading '@', which is
			// treated as part of the PIN.
			int at = pin.indexOf('@');

			String temp;
			if (at > 0)
				temp = pin.substring(0, at);
			else
				temp = pin;

			// Non-numeric local parts are left untouched, so alphanumeric addresses are never cut.
			if (StringUtility.isDigits(temp)) {
				temp = convertPIN(temp, provider);
				if (at > 0)
					pin = temp + pin.substring(at, pin.length());
				else
					pin = temp;
			}
		}
		return pin;
	}
}
