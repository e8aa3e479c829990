/*
 * Jackson deserializer that turns a flat JSON object into a ServiceDescription. It reads the whole
 * object as a tree, checks that five required top-level fields are present, then copies them into
 * the builder, with Datacenter as the only optional field.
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

/**
 * Holds only constant field names and no per-call state, so one instance can be shared by any
 * number of Jackson parsers.
 */
@Immutable
@ThreadSafe
public class ServiceDescriptionMapper extends JsonDeserializer<ServiceDescription> {

    private static final String SERVICE_ID = "ServiceID";
    private static final String SERVICE_NAME = "ServiceName";
    private static final String SERVICE_ADDRESS = "Address";
    private static final String SERVICE_PORT = "ServicePort";
    private static final String SERVICE_DATACENTER = "Datacenter";
    private static final String NODE = "Node";

    @Override
    public ServiceDescription deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        final JsonNode node = parser.getCodec().readTree(parser);

        // Each missing required field fails with IllegalArgumentException naming that field; the
        // checks test presence only, so a key whose JSON value is null still passes.
        Preconditions.checkArgument(node.get(SERVICE_ID) != null, createFieldIsMissingErrorMessage(SERVICE_ID));
        Preconditions.checkArgument(node.get(SERVICE_NAME) != null, createFieldIsMissingErrorMessage(SERVICE_NAME));
        Preconditions.checkArgument(node.get(SERVICE_ADDRESS) != null, createFieldIsMissingErrorMessage(SERVICE_ADDRESS));
        Preconditions.checkArgument(node.get(SERVICE_PORT) != null, createFieldIsMissingErrorMessage(SERVICE_PORT));
        Preconditions.checkArgument(node.get(NODE) != null, createFieldIsMissingErrorMessage(NODE));

        // Values are coerced by Jackson: a ServicePort of "8080" as text becomes 8080, a
        // non-numeric port becomes 0, and an absent Datacenter becomes the empty string.
        return ServiceDescription.ServiceDescriptionBuilder.newBuilder()
                .withId(node.get(SERVICE_ID).asText())
                .withName(node.get(SERVICE_NAME).asText())
                .withAddress(node.get(SERVICE_ADDRESS).asText())
                .withPort(node.get(SERVICE_PORT).asInt())
                .withNode(node.get(NODE).asText())
                .withDatacenter(node.get(SERVICE_DATACENTER) == null ? "" : node.get(SERVICE_DATACENTER).asText())
                .build();
    }

    private String createFieldIsMissingErrorMessage(String missingField) {
        return String.format("%s is not found on the json payload", missingField);
    }
}
