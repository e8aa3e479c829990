package com.mitebex.apex.model.config;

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
}
