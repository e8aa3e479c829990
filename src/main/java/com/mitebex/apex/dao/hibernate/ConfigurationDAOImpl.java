/*
 * Reads every row of the config_params table into one map from parameter key to its list of
 * values; the rows come sorted by name and then idx, and each row's value is appended to the entry
 * for its name. The SIP thread count always throws.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;

import java.util.ArrayList;
import java.util.List;

/** The global configuration parameters (config_params: each name's values in order). */
public class ConfigurationDAOImpl extends GenericDAOImpl implements ConfigurationDAO {

    @Override
    @SuppressWarnings("unchecked")
    public QualifiedConfigurationParameterMap getGlobalConfiguration() {
        QualifiedConfigurationParameterMap configuration = new QualifiedConfigurationParameterMap();
        // Sorting by name, then idx, is what puts each name's values in index order, because the
        // loop only ever appends to a list.
        List<Object[]> rows = getSession().createSQLQuery("select name, value from config_params order by name, idx").list();
        for (Object[] row : rows) {
            // A fresh key is built for each row; computeIfAbsent finds the entry already made for
            // that name only through the key's equality. Rows (a,"1"), (a,"2"), (b,"3") give a ->
            // ["1","2"] and b -> ["3"].
            QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
            key.setParameterKey(new ConfigurationParameterKey((String) row[0]));
            configuration.computeIfAbsent(key, k -> new QualifiedConfigurationParameter(k, new ArrayList<String>()))
                    .getValues().add((String) row[1]);
        }
        return configuration;
    }

    // What rests on the SIP device engine, which the project does not hold
    @Override
    public long getActiveSipDeviceEngineThreads() {
        // Each call throws; no caller gets a count from this implementation.
        throw new UnsupportedOperationException("getActiveSipDeviceEngineThreads");
    }
}
