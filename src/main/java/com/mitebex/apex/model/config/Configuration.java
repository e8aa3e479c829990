package com.mitebex.apex.model.config;

import java.util.HashMap;

/**
 * Configuration parameters by their key.
 */
public class Configuration extends HashMap<ConfigurationParameterKey, ConfigurationParameter> {

    /**
     * Declared because HashMap is Serializable, so this map is too.
     */
    private static final long serialVersionUID = 1L;
}
