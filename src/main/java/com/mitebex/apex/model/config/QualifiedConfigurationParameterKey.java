/*
 * Wraps a configuration parameter key so database-stored parameters can be looked up in a hash map
 * by it.
 */
package com.mitebex.apex.model.config;

import java.util.Objects;

/**
 * The key of a configuration parameter stored in the database.
 */
public class QualifiedConfigurationParameterKey {

    private ConfigurationParameterKey parameterKey;

    public ConfigurationParameterKey getParameterKey() {
        return parameterKey;
    }

    public void setParameterKey(ConfigurationParameterKey parameterKey) {
        this.parameterKey = parameterKey;
    }

    /**
     * Equality and hash use only the parameter key, so changing it while the object is a map key
     * loses that entry.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof QualifiedConfigurationParameterKey
                && Objects.equals(parameterKey, ((QualifiedConfigurationParameterKey) other).parameterKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(parameterKey);
    }
}
