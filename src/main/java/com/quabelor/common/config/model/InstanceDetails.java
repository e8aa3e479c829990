package com.quabelor.common.config.model;

import lombok.Value;

/**
 * The instance whose database is looked up, its Consul environment type (dev, prd, ...) and an
 * optional database name that differs from the instance name.
 */
@Value
public class InstanceDetails {
    String instance;
    String envType;
    String database;
}
