package com.quabelor.epic.client.zipvalidation.schema;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The values the row handlers accept in list columns. Every entry is lower-case, because
 * RowHandlerImpl.checkColumnIsInList lower-cases the column value before the lookup.
 */
public final class XmLists {

	/**
	 * Each list is unmodifiable, so callers of the getters cannot change the shared values.
	 */
	private static final List<String> BOOLEAN_VALUES = Collections.unmodifiableList(Arrays.asList("y", "n"));
	/** Add, update and remove; the server skips staged rows whose action is R. */
	private static final List<String> ACTION_VALUES = Collections.unmodifiableList(Arrays.asList("a", "u", "r"));
	/**
	 * A cell such as Active still matches, since it is lower-cased before the lookup.
	 */
	private static final List<String> STATUS_VALUES = Collections.unmodifiableList(Arrays.asList("active", "inactive"));
	private static final List<String> RESERVED_USER_ROLES = Collections.unmodifiableList(Arrays.asList("super admin"));
	/**
	 * Member types and sub-types are checked against separate lists, so a sub-type never passes as
	 * a type.
	 */
	private static final List<String> TEAM_MEMBERSHIP_MEMBER_TYPES =
			Collections.unmodifiableList(Arrays.asList("group", "team", "person", "device"));
	private static final List<String> TEAM_MEMBERSHIP_MEMBER_SUB_TYPES = Collections.unmodifiableList(
			Arrays.asList("email", "voice", "voice_ivr", "text_phone", "fax", "text_pager"));

	/** Language names in English, such as "english" or "french". */
	private static final List<String> LANGUAGES = lowerCase(Arrays.stream(Locale.getISOLanguages())
			.map(code -> new Locale(code).getDisplayLanguage(Locale.ENGLISH)));
	/** Country names in English, such as "canada" or "united states". */
	private static final List<String> COUNTRIES = lowerCase(Arrays.stream(Locale.getISOCountries())
			.map(code -> new Locale("", code).getDisplayCountry(Locale.ENGLISH)));
	/** International calling codes, such as "1" or "44". */
	private static final List<String> COUNTRY_CODES = lowerCase(PhoneNumberUtil.getInstance().getSupportedCallingCodes()
			.stream().sorted().map(String::valueOf));
	/** Time zone ids, such as "america/new_york". */
	private static final List<String> TIME_ZONES = lowerCase(Arrays.stream(TimeZone.getAvailableIDs()));

	private XmLists() {
	}

	public static List<String> getBooleanValues() {
		return BOOLEAN_VALUES;
	}

	public static List<String> getActionValues() {
		return ACTION_VALUES;
	}

	public static List<String> getStatusValues() {
		return STATUS_VALUES;
	}

	public static List<String> getReservedUserRoles() {
		return RESERVED_USER_ROLES;
	}

	public static List<String> getTeamMembershipMemberTypes() {
		return TEAM_MEMBERSHIP_MEMBER_TYPES;
	}

	public static List<String> getTeamMembershipMemberSubTypes() {
		return TEAM_MEMBERSHIP_MEMBER_SUB_TYPES;
	}

	public static List<String> getLanguages() {
		return LANGUAGES;
	}

	public static List<String> getCountries() {
		return COUNTRIES;
	}

	public static List<String> getCountryCodes() {
		return COUNTRY_CODES;
	}

	public static List<String> getTimeZones() {
		return TIME_ZONES;
	}

	/**
	 * These lists are built once at class load from the JDK and the phone number library in use,
	 * so their content follows those libraries.
	 */
	private static List<String> lowerCase(Stream<String> values) {
		return Collections.unmodifiableList(values.map(value -> value.toLowerCase(Locale.ENGLISH)).collect(Collectors.toList()));
	}
}
