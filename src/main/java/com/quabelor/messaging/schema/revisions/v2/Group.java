/*
 * Carries one group's settings as a value object that converts both ways with an Avro
 * GenericRecord. Reads go through the record constructor, which pulls each field by its string key
 * and passes it through the getSafe helpers from XAvroGenericRecord. Writes go through
 * getGenericRecord, which fills a builder for getSchema() using the same keys. The nested site
 * reference makes the same round trip through its own record conversion.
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

@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Group implements XAvroGenericRecord
{
    /**
     * These keys are shared by the read and write paths, so each must equal a field name in the
     * schema from getSchema(), because GenericRecordBuilder.set rejects a name the schema lacks.
     */
    private static final String ID = "id";
    private static final String TARGET_NAME = "targetName";
    private static final String STATUS = "status";
    private static final String EXTERNAL_KEY = "externalKey";
    private static final String EXTERNALLY_OWNED = "externallyOwned";
    private static final String TIMEZONE = "timezone";
    private static final String SITE = "site";
    private static final String ALLOW_DUPLICATES = "allowDuplicates";
    private static final String DESCRIPTION = "description";
    private static final String OBSERVED_BY_ALL = "observedByAll";
    private static final String USE_DEFAULT_DEVICES = "useDefaultDevices";

    private UUID id;
    private String targetName;
    private RecipientStatus status;
    private String externalKey;
    private Boolean externallyOwned;
    private String timezone;
    private SiteReference site;
    private Boolean allowDuplicates;
    private String description;
    private Boolean observedByAll;
    private Boolean useDefaultDevices;

    public Group(@NonNull Group other)
    {
        this.id = other.id;
        this.targetName = other.targetName;
        this.status = other.status;
        this.externalKey = other.externalKey;
        this.externallyOwned = other.externallyOwned;
        this.timezone = other.timezone;
        this.site = other.site;
        this.allowDuplicates = other.allowDuplicates;
        this.description = other.description;
        this.observedByAll = other.observedByAll;
        this.useDefaultDevices = other.useDefaultDevices;
    }

    /**
     * The site is rebuilt through getSafeReferenceValue with SiteReference.class, so the field
     * holds a typed reference rather than the raw nested GenericRecord.
     */
    public Group(@NonNull GenericRecord record)
    {
        id = getSafeUUIDValue(record.get(ID));
        targetName = getSafeStringValue(record.get(TARGET_NAME));
        status = getSafeEnumValue(RecipientStatus.class, record.get(STATUS));
        externalKey = getSafeStringValue(record.get(EXTERNAL_KEY));
        externallyOwned = getSafeBooleanValue(record.get(EXTERNALLY_OWNED));
        timezone = getSafeStringValue(record.get(TIMEZONE));
        site = getSafeReferenceValue(record.get(SITE), SiteReference.class);
        allowDuplicates = getSafeBooleanValue(record.get(ALLOW_DUPLICATES));
        description = getSafeStringValue(record.get(DESCRIPTION));
        observedByAll = getSafeBooleanValue(record.get(OBSERVED_BY_ALL));
        useDefaultDevices = getSafeBooleanValue(record.get(USE_DEFAULT_DEVICES));
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // A null site is written as null rather than calling getGenericRecord on it, and status
        // passes through getGenericEnum as the write-side counterpart of getSafeEnumValue.
        return new GenericRecordBuilder(getSchema())
                .set(ID, getId())
                .set(TARGET_NAME, getTargetName())
                .set(STATUS, getGenericEnum(getStatus()))
                .set(EXTERNAL_KEY, getExternalKey())
                .set(EXTERNALLY_OWNED, getExternallyOwned())
                .set(TIMEZONE, getTimezone())
                .set(SITE, getSite() == null ? null : getSite().getGenericRecord())
                .set(ALLOW_DUPLICATES, getAllowDuplicates())
                .set(DESCRIPTION, getDescription())
                .set(OBSERVED_BY_ALL, getObservedByAll())
                .set(USE_DEFAULT_DEVICES, getUseDefaultDevices())
                .build();
    }
}
