package com.mitebex.apex.component.communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A named field of the data an event carries, with its values in order. */
public class CommodityField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<String> values;

    public CommodityField(String name, List<String> values) {
        this.name = name;
        // Copied, so later changes to the caller's list do not reach the field. A null list throws
        // here.
        this.values = new ArrayList<>(values);
    }

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        // This is the live list, not a copy; EventCommodity.filterStringData edits values through
        // it.
        return values;
    }

    /** The single value, or the values joined by commas for a list. */
    public String getStringRepresentationOfValue() {
        // A null value shows as "null" in the text, and an empty list gives "".
        return String.join(",", values);
    }

    /** The length in characters of the longest value. */
    public int getMaxValueLength() {
        int max = 0;
        for (String value : values) {
            max = Math.max(max, value == null ? 0 : value.length());
        }
        return max;
    }
}
