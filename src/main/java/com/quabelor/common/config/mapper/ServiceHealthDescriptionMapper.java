/*
 * Jackson deserializer that builds a ServiceDescription from a nested JSON object holding a
 * Service object and a Node object. Id, name and port come from Service, while address, node name
 * and datacenter come from Node. Every required field is checked before any value is read, and
 * Datacenter falls back to the empty string.
 */
package com.quabelor.common.config.mapper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Preconditions;
import com.quabelor.common.config.model.ServiceDescription;

import java.io.IOException;

import net.jcip.annotations.Immutable;
import net.jcip.annotations.ThreadSafe;

@Immutable
@ThreadSafe
public class ServiceHealthDescriptionMapper extends JsonDeserializer<ServiceDescription> {

    /**
     * SERVICE and SERVICE_NAME hold the same key, so the name is read from the Service member
     * inside the top-level Service object, e.g. {"Service":{"ID":"a1","Service":"web","Port":80}}
     * yields name "web".
     */
    private static final String SERVICE = "Service";
    private static final String ID = "ID";
    private static final String SERVICE_NAME = "Service";
    private static final String SERVICE_ADDRESS = "Address";
    private static final String SERVICE_PORT = "Port";
    private static final String SERVICE_DATACENTER = "Datacenter";
    private static final String NODE = "Node";

    @Override
    public ServiceDescription deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        final JsonNode node = parser.getCodec().readTree(parser);
        // The outer object is checked before serviceNode is taken from it, so a missing Service
        // fails with IllegalArgumentException instead of a NullPointerException in the following
        // checks.
        Preconditions.checkArgument(node.get(SERVICE) != null, createFieldIsMissingErrorMessage(SERVICE));
        final JsonNode serviceNode = node.get(SERVICE);
        Preconditions.checkArgument(serviceNode.get(ID) != null, createFieldIsMissingErrorMessage(ID));
        Preconditions.checkArgument(serviceNode.get(SERVICE_NAME) != null, createFieldIsMissingErrorMessage(SERVICE_NAME));

        // Node is checked the same way; the node name is then the Node key inside the Node object,
        // so both levels must carry that key.
        Preconditions.checkArgument(node.get(NODE) != null, createFieldIsMissingErrorMessage(NODE));
        final JsonNode nodeNode = node.get(NODE);
        Preconditions.checkArgument(nodeNode.get(SERVICE_ADDRESS) != null, createFieldIsMissingErrorMessage(SERVICE_ADDRESS));
        Preconditions.checkArgument(serviceNode.get(SERVICE_PORT) != null, createFieldIsMissingErrorMessage(SERVICE_PORT));
        Preconditions.checkArgument(nodeNode.get(NODE) != null, createFieldIsMissingErrorMessage(NODE));

        return ServiceDescription.ServiceDescriptionBuilder.newBuilder()
                .withId(serviceNode.get(ID).asText())
                .withName(serviceNode.get(SERVICE_NAME).asText())
                .withAddress(nodeNode.get(SERVICE_ADDRESS).asText())
                .withPort(serviceNode.get(SERVICE_PORT).asInt())
                .withNode(nodeNode.get(NODE).asText())
                .withDatacenter(nodeNode.get(SERVICE_DATACENTER) == null ? "" : nodeNode.get(SERVICE_DATACENTER).asText())
                .build();
    }

    private String createFieldIsMissingErrorMessage(String missingField) {
        return String.format("%s is not found on the json payload", missingField);
    }
}
