/*
 * Instance read from JSON: instanceId and envType come through the @JsonCreator constructor, and
 * every other property is collected into attributes by the @JsonAnySetter. The @JsonAnyGetter
 * writes those attributes back as flat properties. Identity rests on instanceId alone, so two
 * objects with the same id but different envType or attributes are equal and collapse into one
 * entry in a HashSet.
 */
package com.quabelor.customerconfig.client.domain;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Instance {
    private final String instanceId;
    private final String envType;
    /**
     * Always starts empty and is filled only through setAttribute. The getter exposes this live
     * map.
     */
    private final Map<String, String> attributes;

    @JsonCreator
    public Instance(@JsonProperty("instanceId") final String instanceId,
                    @JsonProperty("envType") final String envType){
        this.instanceId = instanceId;
        this.envType = envType;
        this.attributes = new HashMap<>();
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getEnvType() {
        return envType;
    }

    @JsonAnyGetter
    public Map<String, String> getAttributes() {
        return attributes;
    }

    @JsonAnySetter
    public void setAttribute(final String key, final String value) {
        this.attributes.put(key, value);
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Instance instance = (Instance) o;
        // Two instances that both have a null instanceId also compare equal.
        return Objects.equals(instanceId, instance.instanceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(instanceId);
    }
}
