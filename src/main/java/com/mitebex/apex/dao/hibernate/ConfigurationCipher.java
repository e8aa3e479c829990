/*
 * Declares the cipher operations: encrypting and decrypting qualified configuration parameters,
 * singly or by collection; loading, storing and checking bootstrap property files by path; and
 * parsing a Properties object into a Configuration.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;

import java.util.Collection;
import java.util.Properties;

/**
 * Encrypts configuration parameter values, and reads and writes bootstrap property files in plain
 * or encrypted form.
 */
public interface ConfigurationCipher {

    void encrypt(Collection<QualifiedConfigurationParameter> parameters);

    void encrypt(QualifiedConfigurationParameter parameter);

    void decrypt(Collection<QualifiedConfigurationParameter> parameters);

    Configuration loadBootstrapConfiguration(String propertyFile);

    boolean storeBootstrapConfiguration(String propertyFile, Configuration configuration);

    boolean storeBootstrapProperty(String propertyFile, ConfigurationParameter value);

    boolean isEncrypted(String propertyFile);

    Configuration parseProperties(Properties properties);
}
