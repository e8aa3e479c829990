/*
 * Read-only summary of one customer, holding its id, hostnames, Instance and DbRepGroup, all set
 * once by the @JsonCreator constructor during JSON reading. Equality and hashing use customerId
 * alone, so summaries that differ only in hostnames, instance or group compare equal. The hostname
 * list is exposed read-only, but it is not detached from the list it was built from.
 */
package com.quabelor.customerconfig.client.domain.customer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.quabelor.customerconfig.client.domain.Instance;
import com.quabelor.customerconfig.client.domain.dbrepgroup.DbRepGroup;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CustomerSummary {

    private final String customerId;
    private final List<String> hostnames;
    private final Instance instance;
    private final DbRepGroup dbRepGroup;

    @JsonCreator
    public CustomerSummary(@JsonProperty("customerId") final String customerId,
                           @JsonProperty("hostnames") final List<String> hostnames,
                           @JsonProperty("instance") final Instance instance,
                           @JsonProperty("dbRepGroup") final DbRepGroup dbRepGroup) {
        this.customerId = customerId;
        // unmodifiableList wraps the list without copying it. Callers of getHostnames get
        // UnsupportedOperationException if they try to modify it, yet changes to the original list
        // still show through. A null input stays null rather than becoming an empty list, so
        // readers must check for null.
        this.hostnames = hostnames == null ? null : Collections.unmodifiableList(hostnames);
        this.instance = instance;
        this.dbRepGroup = dbRepGroup;
    }

    public List<String> getHostnames() {
        return hostnames;
    }

    public String getCustomerId() {
        return customerId;
    }

    public Instance getInstance() {
        return instance;
    }

    public DbRepGroup getDbRepGroup() {
        return dbRepGroup;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomerSummary that = (CustomerSummary) o;
        // Only customerId is compared; two summaries that both have a null id are equal.
        return Objects.equals(customerId, that.customerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customerId);
    }
}
