package com.mitebex.apex.services.userimport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One data row of a user upload file: the value of each column, null for an empty cell.
 */
public class ImportEntryMap {

    /**
     * Keeps the file's column order. Lookups by type scan the map and take the first header of
     * that type.
     */
    private final Map<ImportHeader, String> values = new LinkedHashMap<>();

    void put(ImportHeader header, String value) {
        values.put(header, value);
    }

    public String get(ImportHeader header) {
        return values.get(header);
    }

    /** The value of the fixed column of that type, null when the file has no such column. */
    public String get(ImportHeader.HeaderType type) {
        // Also null when the cell is empty; containsKey tells the two cases apart.
        ImportHeader header = find(type);
        return header == null ? null : values.get(header);
    }

    /** Whether the file has a column of that type, empty or not. */
    public boolean containsKey(ImportHeader.HeaderType type) {
        return find(type) != null;
    }

    /** The items of the column's value, split at the delimiter and trimmed; blank ones too. */
    public List<String> getList(ImportHeader.HeaderType type, String delimiter) {
        List<String> items = new ArrayList<>();
        String value = get(type);
        if (value != null) {
            // Pattern.quote is needed because a bare "|" is regex alternation and would split
            // between every character. Blank items are kept, but trailing empty ones are dropped:
            // "a||b|" gives [a, "", b].
            for (String item : value.split(Pattern.quote(delimiter))) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private ImportHeader find(ImportHeader.HeaderType type) {
        for (ImportHeader header : values.keySet()) {
            if (header.getType() == type) {
                return header;
            }
        }
        return null;
    }
}
