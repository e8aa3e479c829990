package com.quabelor.common.config.model;

import lombok.Builder;
import lombok.Getter;

/**
 * One instance of a service registered in Consul: where it is reached (address and port) and the
 * node and datacenter it runs on.
 */
@Getter
@Builder(builderClassName = "ServiceDescriptionBuilder", setterPrefix = "with")
public class ServiceDescription {
    private final String id;
    private final String name;
    private final String address;
    private final int port;
    private final String node;
    private final String datacenter;

    /**
     * Lombok fills in this declared builder, adding newBuilder. Its setters are named withId,
     * withName and so on.
     */
    public static class ServiceDescriptionBuilder {
        public static ServiceDescriptionBuilder newBuilder() {
            return new ServiceDescriptionBuilder();
        }
    }
}
