package com.mitebex.apex.model.config;

import java.util.HashMap;

/**
 * Configuration parameters stored in the database, by their key.
 */
public class QualifiedConfigurationParameterMap extends HashMap<QualifiedConfigurationParameterKey, QualifiedConfigurationParameter> {

    /**
     * Declared because HashMap is Serializable, so this map is too.
     */
    private static final long serialVersionUID = 1L;
}
