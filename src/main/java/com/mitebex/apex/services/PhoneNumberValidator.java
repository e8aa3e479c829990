package com.mitebex.apex.services;

import java.util.regex.Pattern;

/**
 * Checks text phone numbers as stored: digits only, not starting with 0 (the trunk prefix is not
 * part of a stored number). A number with its country dial code in front has at least 8 digits;
 * both forms have at most 20 (the SMS number form of the user import).
 */
class PhoneNumberValidator
{
	/**
	 * Gives 8 to 20 digits: 14155550100 (11 digits) passes, while 1234567 (7 digits) and
	 * 0441234567 fail.
	 */
	private static final Pattern WITH_COUNTRY_CODE = Pattern.compile("[1-9][0-9]{7,19}");
	private static final Pattern WITHOUT_COUNTRY_CODE = Pattern.compile("[1-9][0-9]{0,19}");

	boolean validateTextPhoneNumberWithCountryCode(String number)
	{
		// matches() needs the whole string, so a leading '+', spaces or dashes fail. Null gives
		// false.
		return number != null && WITH_COUNTRY_CODE.matcher(number).matches();
	}

	boolean validateTextPhoneNumberWithoutCountryCode(String number)
	{
		return number != null && WITHOUT_COUNTRY_CODE.matcher(number).matches();
	}
}
