package com.mitebex.apex.dao.jdbc;

/**
 * A row of the archive or revision meta table: a table to purge, its parent and its key column.
 */
public class DatabaseManagementMetaTableEntry {

    /**
     * The meta table's column names, one per field below, in the order parentTable, tableName,
     * primaryKey.
     */
    public static final String[] COLUMNS = {"PARENT_TABLE", "TABLE_NAME", "PRIMARY_KEY"};

    private String parentTable;
    private String tableName;
    private String primaryKey;

    public String getParentTable() {
        return parentTable;
    }

    public void setParentTable(String parentTable) {
        this.parentTable = parentTable;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
