package com.quabelor.reb.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folds query rows (column alias to value) per entity id: attribute rows into one map per entity,
 * or values into one joined string per entity.
 */
public final class AggregationUtil {

    private AggregationUtil() {
    }

    /**
     * Pivots entity-attribute-value rows: for each id in the id column, the attribute name column
     * maps to the value column. Rows without id or name are skipped; a later row overwrites an
     * earlier one of the same name.
     */
    public static Map<String, Map<String, String>> pivotEavRows(List<? extends Map<Object, String>> rows, String idColumn,
            String nameColumn, String valueColumn) {
        Map<String, Map<String, String>> pivoted = new HashMap<String, Map<String, String>>();
        for (Map<Object, String> row : rows) {
            Object id = row.get(idColumn);
            String name = row.get(nameColumn);
            // Empty ids and names are skipped too. A null value is still stored, as null.
            if (id == null || id.toString().isEmpty() || name == null || name.isEmpty()) {
                continue;
            }
            // Ids are compared as text, so Long 7 and String "7" fold into one entity.
            pivoted.computeIfAbsent(id.toString(), k -> new HashMap<String, String>()).put(name, row.get(valueColumn));
        }
        return pivoted;
    }

    /**
     * Joins the values of the value column per id with the separator, in row order. Rows without
     * id or value are skipped.
     */
    public static Map<String, String> stringAgg(List<? extends Map<String, Object>> rows, String idColumn, String valueColumn,
            String separator) {
        Map<String, String> joined = new HashMap<String, String>();
        for (Map<String, Object> row : rows) {
            Object id = row.get(idColumn);
            Object value = row.get(valueColumn);
            if (id == null || id.toString().isEmpty() || value == null) {
                continue;
            }
            // Rows (1,a), (1,b), (2,c) with ", " give 1="a, b" and 2="c". The result map keeps no
            // key order.
            joined.merge(id.toString(), value.toString(), (a, b) -> a + separator + b);
        }
        return joined;
    }
}
