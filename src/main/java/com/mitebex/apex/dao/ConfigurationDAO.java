package com.mitebex.apex.dao;

import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;

/** Access to the configuration stored in the database. */
public interface ConfigurationDAO {

    /** How many outbound threads the SIP (voice) device engines run now. */
    long getActiveSipDeviceEngineThreads();

    /** The parameters that hold for every node. */
    QualifiedConfigurationParameterMap getGlobalConfiguration();
}
