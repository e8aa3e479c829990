/*
 * Holds a fixed catalogue of sync tables, each with its key columns and a flag for an externally
 * owned column, and answers questions about them by table name. The primary-key and flag lookups
 * share one linear scan that throws for an unknown name. The exclusion-list method needs no lookup
 * and builds a fresh mutable list on each call.
 */
package com.quabelor.epic.serialization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TableInfo {
    /**
     * Entry order is the order getTableNames returns. Several tables use composite keys.
     * getPrimaryKeys hands out these arrays themselves, so a caller writing into one changes what
     * every later lookup sees.
     */
    private static final Info[] TABLES = {
            new Info("DS_SITES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_USERS", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_PERSON_SUPERVISORS", new String[]{"USER_EXTERNAL_KEY"}, true),
            new Info("DS_ATTRIBUTE_CATEGORIES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_ATTRIBUTES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_USER_JOIN_ATTRIBUTES", new String[]{"USER_EXTERNAL_KEY", "ATTRIBUTE_EXTERNAL_KEY"}, false),
            new Info("DS_CUSTOM_FIELDS", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_CUSTOM_FIELD_JOIN_VALUES", new String[]{"FIELD_VALUE", "FIELD_EXTERNAL_KEY"}, false),
            new Info("DS_USER_CUSTOM_VALUES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_GROUPS", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_TEAMS", new String[]{"EXTERNAL_KEY", "ALARMPOINT_ACTION"}, true),
            new Info("DS_TEAM_MEMBERSHIPS", new String[]{"TEAM_KEY", "MEMBER_SEQUENCE_NUMBER"}, true),
            new Info("DS_TEMP_REPLACEMENTS", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_HOLIDAY_COVERAGES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_ONE_TIME_COVERAGES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_RECURRENT_COVERAGES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_VOICE_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"}, true),
            new Info("DS_VOICE_IVR_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"}, true),
            new Info("DS_EMAIL_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"}, true),
            new Info("DS_TEXT_PAGER_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"}, true),
            new Info("DS_TEXT_PHONE_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"}, true),
            new Info("DS_FAX_DEVICES", new String[]{"EXTERNAL_KEY", "DEVICE_NAME"}, true),
            new Info("DS_DEVICE_TIMEFRAMES", new String[]{"EXTERNAL_KEY", "DT_OWNING_DEVICE_KEY"}, true),
            new Info("DS_EVENT_DOMAIN_PREDICATES", new String[]{"EXTERNAL_KEY"}, true),
            new Info("DS_PREDICATE_JOIN_VALUES", new String[]{"PREDICATE_EXTERNAL_KEY", "PREDICATE_VALUE"}, false),
    };

    /**
     * These columns are excluded from delta extracts for every table, before the zip-sync list is
     * appended.
     */
    private static final String[] columnsToExclude = {
            "LAST_SYNC_DATE"
    };

    /**
     * columns to exclude from delta extract only
     */
    private static final String[] columnsToExcludeInZipSync = {
            "WEB_LOGIN_TYPE",
            "WEB_PASSWORD",
            "PHONE_PASSWORD",
            "HAS_MOBILE_ACCESS",
            "SERVICE_PROVIDER_NAME",
            "ADD_24X7_COVERAGE",
            "ALARMPOINT_ACTION"
    };

    private TableInfo() {
    }

    /**
     * Copies the names in TABLES order into a new list on each call and wraps it read-only, so
     * callers cannot add or remove entries.
     */
    public static List<String> getTableNames() {
        List<String> tables = new ArrayList<>(TABLES.length);

        for (Info info : TABLES) {
            tables.add(info.tableName);
        }
        return Collections.unmodifiableList(tables);
    }

    /**
     * An unknown name propagates the RuntimeException from getTableInfo rather than returning
     * null.
     */
    public static String[] getPrimaryKeys(String tableName) {
        return getTableInfo(tableName).primaryKeyColumns;
    }

    /**
     * The result starts with the one common column and then the seven zip-sync columns, giving 8
     * names. For DS_TEXT_PAGER_DEVICES it drops to 7. The name is never looked up, so an unknown
     * table gets the full 8 instead of an exception. jobType does not affect the result.
     */
    public static List<String> getDeltaExcludeColumns(String tableName, String jobType) {
        List<String> modifiedList = new ArrayList<>(Arrays.asList(columnsToExclude));
        modifiedList.addAll(Arrays.asList(columnsToExcludeInZipSync));

        if ("DS_TEXT_PAGER_DEVICES".equals(tableName)) {
            // remove(Object) drops only the first match; the name appears once, so pager devices
            // keep SERVICE_PROVIDER_NAME in their delta columns.
            modifiedList.remove("SERVICE_PROVIDER_NAME");
        }

        return modifiedList;
    }

    public static boolean hasExternallyOwnedColumn(String tableName) {
        return getTableInfo(tableName).hasExternallyOwnedColumn;
    }

    /**
     * Exact, case-sensitive match over the 25 entries. A null name never matches, so it ends in
     * "Cannot find table null".
     */
    private static Info getTableInfo(String tableName) {
        for (Info info : TABLES) {
            if (info.tableName.equals(tableName)) {
                return info;
            }
        }

        throw new RuntimeException("Cannot find table " + tableName);
    }

    /**
     * One table's catalogue row; the fields are final, but the key array's contents can still be
     * changed.
     */
    static class Info {
        final String tableName;
        final String[] primaryKeyColumns;
        final boolean hasExternallyOwnedColumn;

        Info(String tableName, String[] primaryKeyColumns, boolean hasExternallyOwnedColumn) {
            this.tableName = tableName;
            this.primaryKeyColumns = primaryKeyColumns;
            this.hasExternallyOwnedColumn = hasExternallyOwnedColumn;
        }
    }
}
