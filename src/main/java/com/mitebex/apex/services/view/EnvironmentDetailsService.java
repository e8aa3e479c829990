package com.mitebex.apex.services.view;

/**
 * Where this server runs: the details the customer config service records for a new customer.
 */
public interface EnvironmentDetailsService {

    /**
     * Region of this server; getEnvDataCenter gives its data center.
     */
    String getRegion();

    /** The kind of environment, e.g. production or test. */
    String getEnvType();

    /** The name of this instance. */
    String getEnvName();

    String getEnvDataCenter();
}
