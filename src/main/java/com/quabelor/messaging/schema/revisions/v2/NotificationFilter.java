/*
 * Holds a notification filter that links a plan and an integration with a filter type, a config
 * string and an active flag, and converts it to and from an Avro GenericRecord. The copy
 * constructor reads through the getters, the record constructor through the inherited safe
 * helpers, and getGenericRecord writes the same field names back, turning plan and integration
 * into nested records.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class NotificationFilter implements XAvroGenericRecord {

    private UUID id;
    private PlanReference plan;
    private IntegrationReference integration;
    private NotificationFilterType filterType;
    private String config;
    /**
     * Primitive, so it is false when the builder or no-args constructor leaves it unset.
     */
    private boolean active;

    public NotificationFilter(@NonNull NotificationFilter other) {
        this.id = other.getId();
        this.plan = other.getPlan();
        this.integration = other.getIntegration();
        this.filterType = other.getFilterType();
        this.config = other.getConfig();
        this.active = other.isActive();
    }

    /**
     * Each nested reference is rebuilt by passing its target class to getSafeReferenceValue.
     */
    public NotificationFilter(@NonNull GenericRecord record) {
        this.id = getSafeUUIDValue(record.get("id"));
        this.plan = getSafeReferenceValue(record.get("plan"), PlanReference.class);
        this.integration = getSafeReferenceValue(record.get("integration"), IntegrationReference.class);
        this.filterType = getSafeEnumValue(NotificationFilterType.class, record.get("filterType"));
        this.config = getSafeStringValue(record.get("config"));
        this.active = getSafeBooleanValue(record.get("active"));
    }

    @Override
    public GenericRecord getGenericRecord() {
        // id and config are set unconverted, while plan and integration become nested records and
        // stay null when absent.
        return new GenericRecordBuilder(getSchema())
                .set("id", getId())
                .set("plan", getPlan() == null ? null : getPlan().getGenericRecord())
                .set("integration", getIntegration() == null ? null : getIntegration().getGenericRecord())
                .set("filterType", getGenericEnum(getFilterType()))
                .set("config", getConfig())
                .set("active", isActive())
                .build();
    }

}
