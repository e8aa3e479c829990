/*
 * Produces the SQL text used to snapshot each sync table, read from a classpath resource chosen by
 * database dialect and table name, with placeholder tokens substituted. createSnapshots builds one
 * instance per table in tableKeys, in insertion order. Each instance loads its base SQL lazily on
 * the first getQuery and caches it. Later calls reuse that text and apply either caller-supplied
 * tokens or the table's defaults. tableKeys also answers isKeyColumn.
 */
package com.quabelor.epic.snapshot;

import com.mitebex.foundation.log.FormattedLogging;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class Snapshot {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(Snapshot.class);

    /**
     * These placeholders appear literally in the SQL resources; getQuery swaps every occurrence
     * with plain text replacement.
     */
    public static final String DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN = "%%_DEFAULT_SUPERVISOR_TARGET_NAME_%%";
    public static final String ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN = "%%_ALLOW_DEFAULT_SUPERVISOR_%%";
    public static final String ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_TRUE = "1";
    public static final String ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_FALSE = "0";
    /**
     * Insertion-ordered, so snapshots come out in the order listed. Each value is the column set
     * isKeyColumn checks, which for some tables is wider than a primary key.
     */
    private static Map<String, String[]> tableKeys;
    /**
     * Consulted only when getQuery receives null. A table missing here gets no substitution at
     * all.
     */
    private static Map<String, Map<String, String>> tableDefaultReplacementTokens;
    private String dbms;
    private String tableName;
    private String query;

    static {
        // The capacity matches the 25 tables put below.
        tableKeys = new LinkedHashMap<>(25);
        tableKeys.put("DS_SITES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_USERS", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_PERSON_SUPERVISORS", new String[]{"USER_EXTERNAL_KEY", "PARENT_KEY", "INNER_USER_EXTERNAL_KEY"});
        tableKeys.put("DS_ATTRIBUTE_CATEGORIES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_ATTRIBUTES", new String[]{"EXTERNAL_KEY", "ATTRIBUTE_CATEGORY_KEY"});
        tableKeys.put("DS_USER_JOIN_ATTRIBUTES", new String[]{"USER_EXTERNAL_KEY", "ATTRIBUTE_EXTERNAL_KEY"});
        tableKeys.put("DS_CUSTOM_FIELDS", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_CUSTOM_FIELD_JOIN_VALUES", new String[]{"FIELD_EXTERNAL_KEY", "FIELD_VALUE"});
        tableKeys.put("DS_USER_CUSTOM_VALUES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_GROUPS", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_TEAMS", new String[]{"EXTERNAL_KEY", "GROUP_KEY", "INNER_EXTERNAL_KEY", "INNER_GROUP_KEY", "ALARMPOINT_ACTION"});
        tableKeys.put("DS_TEAM_MEMBERSHIPS", new String[]{"TEAM_KEY", "MEMBER_KEY"});
        tableKeys.put("DS_TEMP_REPLACEMENTS", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_HOLIDAY_COVERAGES", new String[]{"EXTERNAL_KEY", "OWNING_GROUP_KEY"});
        tableKeys.put("DS_ONE_TIME_COVERAGES", new String[]{"EXTERNAL_KEY", "OWNING_GROUP_KEY"});
        tableKeys.put("DS_RECURRENT_COVERAGES", new String[]{"EXTERNAL_KEY", "OWNING_GROUP_KEY", "WORKER_TEAM_KEY"});
        tableKeys.put("DS_VOICE_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"});
        tableKeys.put("DS_VOICE_IVR_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"});
        tableKeys.put("DS_EMAIL_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"});
        tableKeys.put("DS_TEXT_PAGER_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"});
        tableKeys.put("DS_TEXT_PHONE_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"});
        tableKeys.put("DS_FAX_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"});
        tableKeys.put("DS_DEVICE_TIMEFRAMES", new String[]{"EXTERNAL_KEY", "DT_OWNING_DEVICE_KEY"});
        tableKeys.put("DS_EVENT_DOMAIN_PREDICATES", new String[]{"EXTERNAL_KEY"});
        tableKeys.put("DS_PREDICATE_JOIN_VALUES", new String[]{"PREDICATE_EXTERNAL_KEY", "PREDICATE_VALUE"});

        // Defaults are "-" for the supervisor target name and "0", the same as
        // ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_FALSE, for the allow flag.
        tableDefaultReplacementTokens = new LinkedHashMap<>();

        Map<String, String> groupTokens = new LinkedHashMap<>();
        groupTokens.put(DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN, "-");
        groupTokens.put(ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN, "0");
        tableDefaultReplacementTokens.put("DS_GROUPS", groupTokens);

        Map<String, String> personSupTokens = new LinkedHashMap<>();
        personSupTokens.put(DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN, "-");
        personSupTokens.put(ALLOW_DEFAULT_SUPERVISOR_REPLACEMENT_TOKEN, "0");
        tableDefaultReplacementTokens.put("DS_PERSON_SUPERVISORS", groupTokens);
    }

    /**
     * Uses the "postgresql" dialect, so queries come from /snapshot/postgresql/.
     */
    public static List<Snapshot> createSnapshots() {
        return createSnapshots("postgresql");
    }

    /**
     * Returns new instances on each call, so cached queries are never shared between lists; each
     * instance reads its resource on its own first getQuery.
     */
    public static List<Snapshot> createSnapshots(String dbms) {
        List<Snapshot> snapshots = new ArrayList<>();

        for (String tableName : tableKeys.keySet()) {
            snapshots.add(new Snapshot(dbms, tableName));
        }
        return snapshots;
    }

    /**
     * The query stays null here; getBaseQuery fills it on demand.
     */
    Snapshot(String dbms, String tableName) {

        this.dbms = dbms;
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getQuery() {
        return getQuery(null);
    }

    /**
     * A non-null caller map fully replaces the table defaults, with no merging, and an empty map
     * returns the base SQL unchanged. Example: DS_GROUPS with null turns every
     * "%%_ALLOW_DEFAULT_SUPERVISOR_%%" into "0".
     */
    public String getQuery(Map<String, String> replacementTokens) {
        if (replacementTokens == null) {
            if (tableDefaultReplacementTokens.containsKey(tableName)) {
                replacementTokens = tableDefaultReplacementTokens.get(tableName);
            }

            // Tables without defaults get an empty map, so the loop below changes nothing.
            if (replacementTokens == null) {
                replacementTokens = new LinkedHashMap<>();
            }
        }

        String result = getBaseQuery();

        // Replacement is literal, not regex, and follows map iteration order. A value that
        // contains a later token would itself be rewritten by that later entry.
        for (Map.Entry<String, String> entry : replacementTokens.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }

        return result;
    }

    private String getBaseQuery() {
        // After the first successful read the cached text is reused and the resource is never
        // reread.
        if (query == null) {
            // The leading slash resolves from the classpath root, e.g.
            // /snapshot/postgresql/DS_USERS.sql. IOUtils.toString(InputStream) decodes with the
            // platform default charset.
            try (InputStream resourceAsStream = getClass().getResourceAsStream("/snapshot/" + dbms + "/" + tableName + ".sql")) {
                query = IOUtils.toString(resourceAsStream);
            } catch (IOException e) {
                // A read failure ends the whole JVM with status -1 instead of returning to the
                // caller.
                LOGGER.error("Could not read query for table " + tableName, e);
                System.exit(-1);
            }
        }

        return query;
    }

    public String getDbms() {
        return dbms;
    }

    /**
     * The match is exact and case-sensitive against this class's tableKeys, not TableInfo's
     * primary keys. For example, DS_TEAMS accepts five columns here, including GROUP_KEY.
     */
    public boolean isKeyColumn(String column) {
        List<String> keyColumns = Arrays.asList(tableKeys.get(tableName));
        return keyColumns.contains(column);
    }
}
