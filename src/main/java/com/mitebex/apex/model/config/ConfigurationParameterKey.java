package com.mitebex.apex.model.config;

import java.util.Objects;

/**
 * The name of a configuration parameter, as it stands in a property file without its index.
 */
public class ConfigurationParameterKey {

    private final String name;

    public ConfigurationParameterKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConfigurationParameterKey && Objects.equals(name, ((ConfigurationParameterKey) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
