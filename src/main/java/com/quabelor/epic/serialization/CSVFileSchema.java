/*
 * Defines which CSV files an import may contain and the columns each one has, and answers
 * questions about them for a given manifest. A static block fills validHeaderMap with an ordered
 * column list per file name and records in NEW_SUPPORTED_FILES_FROM_VERSIONS the manifest version
 * at which some files became accepted. getValidCSVFiles starts from every file in the map and
 * drops those whose version is newer than the manifest's. The header methods turn a file's
 * ColumnSchema list into plain column names. Both maps are filled once at class load and are only
 * read by this class afterwards.
 */
package com.quabelor.epic.serialization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CSVFileSchema {

	public static final String COMMENT_COLUMN = "TEST_COMMENT";
	public static final String USERS_FILENAME = "ds_users.csv";
	public static final String GROUPS_FILENAME = "ds_groups.csv";
	private static final String SITES_FILENAME = "ds_sites.csv";
	private static final String VOICE_IVR_FILENAME = "ds_voice_ivr_devices.csv";
	private static final String FAX_FILENAME = "ds_fax_devices.csv";
	private static final String EVENT_DOMAIN_PREDICATES_FILENAME = "ds_event_domain_predicates.csv";
	private static final String PREDICATE_JOIN_VALUES_FILENAME = "ds_predicate_join_values.csv";

	/**
	 * Maps a manifest version to the files first accepted at that version; a file missing from
	 * every value is accepted at every version. It is a HashMap, so entries are visited in no
	 * fixed order, which does not matter because getValidCSVFiles only removes files.
	 */
	private static final Map<Manifest.Version, Collection<String>> NEW_SUPPORTED_FILES_FROM_VERSIONS = new HashMap<>();

	/**
	 * Keyed by exact, case-sensitive file name, in the order the static block inserts them, which
	 * is also the order getValidCSVFiles and getValidHeaderMap return. Declared before the static
	 * block because static initializers run top to bottom and the block needs both maps to exist.
	 */
	private static final Map<String, List<ColumnSchema>> validHeaderMap = new LinkedHashMap<>();

	static {
		// Each list below is the full column order for one file: a column built with the
		// one-argument constructor is required, and one built with false is optional. The variable
		// is reassigned to a new list before each file so that no two files share a list.
		List<ColumnSchema> headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("sitename"));
		headers.add(new ColumnSchema("site_status"));
		headers.add(new ColumnSchema("site_language"));
		headers.add(new ColumnSchema("site_timezone"));
		headers.add(new ColumnSchema("site_address_01"));
		headers.add(new ColumnSchema("site_address_02"));
		headers.add(new ColumnSchema("site_city"));
		headers.add(new ColumnSchema("site_country"));
		headers.add(new ColumnSchema("site_region_name"));
		headers.add(new ColumnSchema("site_mail_code"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("is_externally_owned"));
		// test_comment closes every file's list and is optional in all of them.
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put(SITES_FILENAME, headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("site_name"));
		headers.add(new ColumnSchema("role_list"));
		headers.add(new ColumnSchema("status"));
		headers.add(new ColumnSchema("last_name"));
		headers.add(new ColumnSchema("first_name"));
		headers.add(new ColumnSchema("language_override"));
		headers.add(new ColumnSchema("timezone_override"));
		headers.add(new ColumnSchema("recorded_name"));
		headers.add(new ColumnSchema("web_login"));
		headers.add(new ColumnSchema("phone_login"));
		headers.add(new ColumnSchema("user_id"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put(USERS_FILENAME, headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("user_external_key"));
		headers.add(new ColumnSchema("attribute_external_key"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put("ds_user_join_attributes.csv", headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("custom_user_key"));
		headers.add(new ColumnSchema("field_key"));
		headers.add(new ColumnSchema("custom_value"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put("ds_user_custom_values.csv", headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("user_external_key"));
		headers.add(new ColumnSchema("person_supervisor_list"));
		// Unlike the other files, this one lists is_externally_owned as optional and places it
		// before action.
		headers.add(new ColumnSchema("is_externally_owned", false));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put("ds_person_supervisors.csv", headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("address"));
		headers.add(new ColumnSchema("user_key"));
		headers.add(new ColumnSchema("device_name"));
		headers.add(new ColumnSchema("status"));
		headers.add(new ColumnSchema("default_device"));
		headers.add(new ColumnSchema("device_order"));
		headers.add(new ColumnSchema("delay"));
		headers.add(new ColumnSchema("lock_24x7"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put("ds_email_devices.csv", headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("pin"));
		headers.add(new ColumnSchema("is_two_way"));
		headers.add(new ColumnSchema("user_key"));
		headers.add(new ColumnSchema("device_name"));
		headers.add(new ColumnSchema("service_provider_name"));
		headers.add(new ColumnSchema("status"));
		headers.add(new ColumnSchema("default_device"));
		headers.add(new ColumnSchema("device_order"));
		headers.add(new ColumnSchema("delay"));
		headers.add(new ColumnSchema("lock_24x7"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put("ds_text_pager_devices.csv", headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("country"));
		headers.add(new ColumnSchema("area_code"));
		headers.add(new ColumnSchema("phone_number"));
		headers.add(new ColumnSchema("user_key"));
		headers.add(new ColumnSchema("device_name"));
		headers.add(new ColumnSchema("status"));
		headers.add(new ColumnSchema("default_device"));
		headers.add(new ColumnSchema("device_order"));
		headers.add(new ColumnSchema("delay"));
		headers.add(new ColumnSchema("lock_24x7"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("is_externally_owned"));
		// extension is optional here and in the voice IVR list; every other column of these two
		// files is required.
		headers.add(new ColumnSchema("extension", false));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put("ds_voice_devices.csv", headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("country"));
		headers.add(new ColumnSchema("area_code"));
		headers.add(new ColumnSchema("phone_number"));
		headers.add(new ColumnSchema("user_key"));
		headers.add(new ColumnSchema("device_name"));
		headers.add(new ColumnSchema("status"));
		headers.add(new ColumnSchema("default_device"));
		headers.add(new ColumnSchema("device_order"));
		headers.add(new ColumnSchema("delay"));
		headers.add(new ColumnSchema("lock_24x7"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("extension", false));
		headers.add(new ColumnSchema("test_comment", false));
		// Same column names as ds_voice_devices.csv but held in its own list; this file is
		// accepted only from manifest version 1.1, as recorded below.
		validHeaderMap.put(VOICE_IVR_FILENAME, headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("country_code"));
		headers.add(new ColumnSchema("target_number"));
		headers.add(new ColumnSchema("user_key"));
		headers.add(new ColumnSchema("device_name"));
		headers.add(new ColumnSchema("status"));
		headers.add(new ColumnSchema("default_device"));
		headers.add(new ColumnSchema("device_order"));
		headers.add(new ColumnSchema("delay"));
		headers.add(new ColumnSchema("lock_24x7"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put("ds_text_phone_devices.csv", headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("country_code"));
		headers.add(new ColumnSchema("fax_number"));
		headers.add(new ColumnSchema("user_key"));
		headers.add(new ColumnSchema("device_name"));
		headers.add(new ColumnSchema("status"));
		headers.add(new ColumnSchema("default_device"));
		headers.add(new ColumnSchema("device_order"));
		headers.add(new ColumnSchema("delay"));
		headers.add(new ColumnSchema("lock_24x7"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put(FAX_FILENAME, headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("group_name"));
		headers.add(new ColumnSchema("description"));
		headers.add(new ColumnSchema("status"));
		headers.add(new ColumnSchema("use_default_devices"));
		headers.add(new ColumnSchema("timezone"));
		headers.add(new ColumnSchema("group_site_name"));
		headers.add(new ColumnSchema("supervisor_list"));
		headers.add(new ColumnSchema("observed_by_all"));
		headers.add(new ColumnSchema("observer_list"));
		headers.add(new ColumnSchema("allow_duplicates"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put(GROUPS_FILENAME, headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("group_key"));
		headers.add(new ColumnSchema("sub_target_name"));
		headers.add(new ColumnSchema("description"));
		headers.add(new ColumnSchema("use_default_devices"));
		headers.add(new ColumnSchema("escalation_schedule"));
		headers.add(new ColumnSchema("is_round_robin"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put("ds_teams.csv", headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("team_key"));
		headers.add(new ColumnSchema("member_key"));
		headers.add(new ColumnSchema("member_type"));
		headers.add(new ColumnSchema("member_sub_type"));
		headers.add(new ColumnSchema("member_sequence_number"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put("ds_team_memberships.csv", headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("external_key"));
		headers.add(new ColumnSchema("event_domain_key"));
		headers.add(new ColumnSchema("predicate_name"));
		headers.add(new ColumnSchema("predicate_type"));
		headers.add(new ColumnSchema("important"));
		headers.add(new ColumnSchema("required"));
		headers.add(new ColumnSchema("validate"));
		headers.add(new ColumnSchema("pattern"));
		headers.add(new ColumnSchema("is_externally_owned"));
		headers.add(new ColumnSchema("action"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put(EVENT_DOMAIN_PREDICATES_FILENAME, headers);

		headers = new ArrayList<>();
		headers.add(new ColumnSchema("predicate_external_key"));
		headers.add(new ColumnSchema("predicate_value"));
		headers.add(new ColumnSchema("test_comment", false));
		validHeaderMap.put(PREDICATE_JOIN_VALUES_FILENAME, headers);

		/* populate new supported files from version */
		NEW_SUPPORTED_FILES_FROM_VERSIONS.put(Manifest.Version.V_1_1, Arrays.asList(VOICE_IVR_FILENAME));
		// A file's key here is the lowest manifest version that accepts it. With version 1.1, the
		// fax file and both predicate files are dropped while the voice IVR file stays.
		NEW_SUPPORTED_FILES_FROM_VERSIONS.put(Manifest.Version.V_1_2, Arrays.asList(FAX_FILENAME));
		NEW_SUPPORTED_FILES_FROM_VERSIONS.put(Manifest.Version.V_1_3,
				Arrays.asList(EVENT_DOMAIN_PREDICATES_FILENAME, PREDICATE_JOIN_VALUES_FILENAME));
	}


	/**
	 * Returns a new LinkedHashMap in the same order, so callers may add or remove entries without
	 * touching the schema; the ColumnSchema lists inside are the same list objects this class
	 * holds.
	 */
	public static Map<String, List<ColumnSchema>> getValidHeaderMap() {
		return new LinkedHashMap<>(validHeaderMap);
	}

	/**
	 * Returns the file names a manifest allows, in schema order. A manifest without a version is
	 * treated as 1.0: the entries for 1.1, 1.2 and 1.3 are all newer, so the voice IVR, fax and
	 * both predicate files are removed, leaving 12 of the 16 files. Version 1.3 removes nothing.
	 * An unrecognised version makes getVersion throw, and the exception leaves this method.
	 */
	public static Set<String> getValidCSVFiles(Manifest manifest) {
		// A copy of the key set, so the removals below leave validHeaderMap intact.
		Set<String> validCSVFiles = new LinkedHashSet<>(validHeaderMap.keySet());

		/* Use 1.0 by default */
		Manifest.Version version = Manifest.Version.V_1_0;
		if(null != manifest.getVersion()) {
			/* if user specified a version use that instead */
			version = manifest.getVersion();
		}

		/* remove any disabled files based on manifest version */
		for(Map.Entry<Manifest.Version, Collection<String>> entry : NEW_SUPPORTED_FILES_FROM_VERSIONS.entrySet()) {
			// Strictly newer: a file added at 1.2 stays when the manifest says 1.2, because
			// isNewerThan compares the float values with >.
			if(entry.getKey().isNewerThan(version)) {
				validCSVFiles.removeAll(entry.getValue());
			}
		}
		return validCSVFiles;
	}

	/**
	 * Returns the required column names of one file in schema order, or null if the name is not an
	 * exact key of validHeaderMap. For ds_person_supervisors.csv this gives user_external_key,
	 * person_supervisor_list and action, because is_externally_owned and test_comment are
	 * optional.
	 */
	public static List<String> getRequiredHeaders(String csvFile) {
		List<ColumnSchema> schemas = validHeaderMap.get(csvFile);
		if (schemas != null) {
			List<String> columnHeaders = new ArrayList<>();
			for (ColumnSchema schema : schemas) {
				if (schema.isRequired()) {
					columnHeaders.add(schema.getColumnName());
				}
			}
			return columnHeaders;
		}
		return null;
	}

	/**
	 * Same lookup as getRequiredHeaders, but keeps every column, optional ones included, and
	 * likewise returns null rather than an empty list for an unknown file name.
	 */
	public static List<String> getAllHeaders(String csvFile) {
		List<ColumnSchema> schemas = validHeaderMap.get(csvFile);
		if (schemas != null) {
			List<String> columnHeaders = new ArrayList<>();
			for (ColumnSchema schema : schemas) {
				columnHeaders.add(schema.getColumnName());
			}
			return columnHeaders;
		}
		return null;
	}

	/**
	 * Compares both sides in lower case, so DS_SITES.CSV counts as optional. Only the sites file
	 * and the two predicate files are optional; any other name, including names not in the schema,
	 * gives false. The set is rebuilt on every call.
	 */
	public static boolean isCSVFileOptional(String csvFile) {
		Set<String> optionalCsvFiles = new HashSet<>();
		optionalCsvFiles.add(SITES_FILENAME.toLowerCase());
		optionalCsvFiles.add(EVENT_DOMAIN_PREDICATES_FILENAME.toLowerCase());
		optionalCsvFiles.add(PREDICATE_JOIN_VALUES_FILENAME.toLowerCase());
		return optionalCsvFiles.contains(csvFile.toLowerCase());
	}

	/**
	 * Pairs a column name with whether files must contain it; both are fixed at construction and
	 * only read through the getters.
	 */
	public static class ColumnSchema {
		private String columnName;
		private boolean required;

		/**
		 * Defaults to a required column.
		 */
		public ColumnSchema(String columnName) {
			this(columnName, true);
		}

		public ColumnSchema(String columnName, boolean required) {
			this.columnName = columnName;
			this.required = required;
		}

		public String getColumnName() {
			return this.columnName;
		}

		public boolean isRequired() {
			return this.required;
		}
	}
}
