package com.mitebex.apex.model.config;

import java.util.Objects;

/**
 * The name of a configuration parameter, as it stands in a property file without its index.
 */
public class ConfigurationParameterKey {

    /** The pattern an SMS replier address must match to be taken as a simple response. */
    public static final ConfigurationParameterKey SMS_VALIDATION_PATTERN = new ConfigurationParameterKey("SMS_VALIDATION_PATTERN");
    /** How a matching replier address is rewritten (groups of the pattern as $1, $2 ...). */
    public static final ConfigurationParameterKey SMS_VALIDATION_TEMPLATE = new ConfigurationParameterKey("SMS_VALIDATION_TEMPLATE");
    /** Whether SMS replier addresses are checked ("true" or "false"). */
    public static final ConfigurationParameterKey ENABLE_SMS_VALIDATION = new ConfigurationParameterKey("ENABLE_SMS_VALIDATION");

    private final String name;

    /**
     * The name is stored as given; case matters for equality.
     */
    public ConfigurationParameterKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        // Keys of the same name are equal, so a key built from a property name finds the
        // constants' entries in a Configuration.
        return other instanceof ConfigurationParameterKey && Objects.equals(name, ((ConfigurationParameterKey) other).name);
    }

    @Override
    public int hashCode() {
        // Agrees with equals; 0 for a null name.
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
