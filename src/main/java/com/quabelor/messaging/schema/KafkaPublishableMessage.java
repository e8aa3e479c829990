/*
 * Immutable pairing of an orgId UUID with the XAvroGenericRecord to publish; both are set once in
 * the constructor, without null checks.
 */
package com.quabelor.messaging.schema;

import java.util.UUID;

public final class KafkaPublishableMessage {
    private final UUID orgId;
    private final XAvroGenericRecord record;

    public KafkaPublishableMessage(UUID orgId, XAvroGenericRecord record) {
        this.orgId = orgId;
        this.record = record;
    }

    public UUID getOrgId() {
        return orgId;
    }

    public XAvroGenericRecord getRecord() {
        return record;
    }
}
