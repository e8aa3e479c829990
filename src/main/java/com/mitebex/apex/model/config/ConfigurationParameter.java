/*
 * Splits property names of the form "k.N" into a key and an index, and pairs a key with its list
 * of values, one value for each index.
 */
package com.mitebex.apex.model.config;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A configuration parameter with its values; value N (from 1) of key k is stored as the property
 * "k.N", value 0 as "k".
 */
public class ConfigurationParameter {

    /**
     * Matched against the whole name, and the greedy first group keeps every earlier dot, so
     * "a.b.3" splits into key "a.b" and index 3.
     */
    private static final Pattern INDEXED = Pattern.compile("(.+)\\.(\\d+)");

    private ConfigurationParameterKey key;
    private List<String> values;

    public ConfigurationParameter(ConfigurationParameterKey key, List<String> values) {
        this.key = key;
        this.values = values;
    }

    /**
     * A name with no numeric suffix, such as "k" or "k.x", is taken whole as the key.
     */
    public static ConfigurationParameterKey extractConfigurationParameterKey(String propertyKey) {
        Matcher matcher = INDEXED.matcher(propertyKey);
        return new ConfigurationParameterKey(matcher.matches() ? matcher.group(1) : propertyKey);
    }

    /**
     * Unsuffixed names give 0, so "k" and "k.0" land on the same index; digit runs beyond int
     * range make parseInt throw NumberFormatException.
     */
    public static int extractConfigurationParameterIndex(String propertyKey) {
        Matcher matcher = INDEXED.matcher(propertyKey);
        return matcher.matches() ? Integer.parseInt(matcher.group(2)) : 0;
    }

    public ConfigurationParameterKey getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
