/*
 * Holds two optional string overrides, callerId and displayName, and converts them to and from an
 * Avro GenericRecord under those field names.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@EqualsAndHashCode
@Getter @Setter
@NoArgsConstructor
public class SenderOverrides implements XAvroGenericRecord
{
    private String callerId;
    private String displayName;

    @Builder
    public SenderOverrides(String callerId, String displayName)
    {
        // Either value may be null, and nothing here checks them.
        this.callerId = callerId;
        this.displayName = displayName;
    }

    public SenderOverrides(@NonNull SenderOverrides rhs)
    {
        this.callerId = rhs.getCallerId();
        this.displayName = rhs.getDisplayName();
    }

    public SenderOverrides(@NonNull GenericRecord record)
    {
        // These field names must match the ones written in getGenericRecord, or a round trip will
        // not restore both values.
        this.callerId = getSafeStringValue(record.get("callerId"));
        this.displayName = getSafeStringValue(record.get("displayName"));
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // Null values are passed straight to the record builder.
        return new GenericRecordBuilder(getSchema())
            .set("callerId", getCallerId())
            .set("displayName", getDisplayName())
            .build();
    }
}
