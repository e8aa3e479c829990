/*
 * Holds one replication group's id, routing region and master host as an immutable value that
 * Jackson builds from JSON through the annotated constructor.
 */
package com.quabelor.customerconfig.client.domain.dbrepgroup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class DbRepGroup {
    private final String dbRepGroupId;
    private final String routingRegion;
    private final String masterHost;

    /**
     * Jackson binds each argument by the property name in its annotation; with default settings a
     * property missing from the JSON arrives as null.
     */
    @JsonCreator
    public DbRepGroup(@JsonProperty("dbRepGroupId") String dbRepGroupId, @JsonProperty("routingRegion") String routingRegion,
                      @JsonProperty("masterHost") String masterHost) {
        this.dbRepGroupId = dbRepGroupId;
        this.routingRegion = routingRegion;
        this.masterHost = masterHost;
    }

    public String getDbRepGroupId() {
        return dbRepGroupId;
    }

    public String getRoutingRegion() {
        return routingRegion;
    }

    public String getMasterHost() {
        return masterHost;
    }

    /**
     * Compares dbRepGroupId only, so two groups with id "g1" but different regions or master hosts
     * are equal; hashCode hashes that same single field to stay consistent.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;
        DbRepGroup that = (DbRepGroup) o;
        return Objects.equals( dbRepGroupId, that.dbRepGroupId );
    }

    @Override
    public int hashCode() {
        return Objects.hash( dbRepGroupId );
    }
}
