package com.mitebex.apex.model.config;

import java.util.List;

/**
 * A configuration parameter stored in the database, with its values.
 */
public class QualifiedConfigurationParameter {

    private QualifiedConfigurationParameterKey key;
    private List<String> values;

    public QualifiedConfigurationParameter(QualifiedConfigurationParameterKey key, List<String> values) {
        this.key = key;
        this.values = values;
    }

    public QualifiedConfigurationParameterKey getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }

    /** The first value, or null when there is none. */
    public String getValue() {
        // Null for a null or empty list; values after the first are ignored.
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
