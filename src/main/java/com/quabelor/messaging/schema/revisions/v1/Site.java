/*
 * Carries a site's identity, address, locale and status data along with its org holiday
 * references, and maps it to and from an Avro GenericRecord. The key constants are shared by the
 * reading constructor and getGenericRecord, so each field is read and written under one name.
 * Holiday references go through the interface's list helpers in both directions, and getIds
 * flattens them into UUID strings.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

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
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
public class Site
    implements XAvroGenericRecord
{
    /**
     * Field names in the Avro record; changing one changes the key on both the read and the write
     * path.
     */
    private final static String SITE_ID = "siteId";
    private final static String ADDRESS_LINE_ONE = "addressLineOne";
    private final static String ADDRESS_LINE_TWO = "addressLineTwo";
    private final static String CITY = "city";
    private final static String COUNTRY = "country";
    private final static String EXTERNAL_KEY = "externalKey";
    private final static String EXTERNALLY_OWNED = "externallyOwned";
    private final static String LANGUAGE = "language";
    private final static String LATITUDE = "latitude";
    private final static String LONGITUDE = "longitude";
    private final static String NAME = "name";
    private final static String POSTAL_CODE = "postalCode";
    private final static String STATE = "state";
    private final static String STATUS = "status";
    private final static String TIMEZONE = "timezone";
    private final static String ORG_HOLIDAYS = "orgHolidays";

    /**
     * Lombok checks the fields marked NonNull in the generated all-args constructor and setters,
     * so build() throws a NullPointerException when siteId, country, language, name, status or
     * timezone is missing; the no-args constructor leaves them null.
     */
    @NonNull
    private UUID siteId;
    private String addressLineOne;
    private String addressLineTwo;
    private String city;
    @NonNull
    private String country;
    private String externalKey;
    /**
     * A primitive, so it is false when unset rather than null.
     */
    private boolean externallyOwned;
    @NonNull
    private String language;
    private String latitude;
    private String longitude;
    @NonNull
    private String name;
    private String postalCode;
    private String state;
    @NonNull
    private String status;
    @NonNull
    private String timezone;
    /**
     * May be null; getGenericRecord then writes null for it and getIds returns an empty list.
     */
    private List<OrgHolidayReference> orgHolidays;

    /**
     * Shallow copy: the new Site shares the same orgHolidays list, so adding to or removing from
     * it through either object affects both.
     */
    public Site(@NonNull Site other)
    {
        this.siteId = other.siteId;
        this.addressLineOne = other.addressLineOne;
        this.addressLineTwo = other.addressLineTwo;
        this.city = other.city;
        this.country = other.country;
        this.externalKey = other.externalKey;
        this.externallyOwned = other.externallyOwned;
        this.language = other.language;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.name = other.name;
        this.postalCode = other.postalCode;
        this.state = other.state;
        this.status = other.status;
        this.timezone = other.timezone;
        this.orgHolidays = other.orgHolidays;
    }

    public Site(@NonNull GenericRecord record)
    {
        this.siteId = getSafeUUIDValue(record.get(SITE_ID));
        this.addressLineOne = getSafeStringValue(record.get(ADDRESS_LINE_ONE));
        this.addressLineTwo = getSafeStringValue(record.get(ADDRESS_LINE_TWO));
        this.city = getSafeStringValue(record.get(CITY));
        this.country = getSafeStringValue(record.get(COUNTRY));
        this.externalKey = getSafeStringValue(record.get(EXTERNAL_KEY));
        this.externallyOwned = getSafeBooleanValue(record.get(EXTERNALLY_OWNED));
        this.language = getSafeStringValue(record.get(LANGUAGE));
        this.latitude = getSafeStringValue(record.get(LATITUDE));
        this.longitude = getSafeStringValue(record.get(LONGITUDE));
        this.name = getSafeStringValue(record.get(NAME));
        this.postalCode = getSafeStringValue(record.get(POSTAL_CODE));
        this.state = getSafeStringValue(record.get(STATE));
        this.status = getSafeStringValue(record.get(STATUS));
        this.timezone = getSafeStringValue(record.get(TIMEZONE));
        // The raw value is cast without a check to a list of records and passed with
        // OrgHolidayReference.class to the interface helper that builds the typed list.
        this.orgHolidays = toXAvroGenericRecordsList(((List<GenericRecord>)record.get(ORG_HOLIDAYS)), OrgHolidayReference.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // Writes every field under its constant key; the holiday list is converted only when
        // non-null, so a missing list stays null in the record.
        return new GenericRecordBuilder(this.getSchema())
           .set(SITE_ID, getSiteId())
           .set(ADDRESS_LINE_ONE, getAddressLineOne())
           .set(ADDRESS_LINE_TWO, getAddressLineTwo())
           .set(CITY, getCity())
           .set(COUNTRY, getCountry())
           .set(EXTERNAL_KEY, getExternalKey())
           .set(EXTERNALLY_OWNED, isExternallyOwned())
           .set(LANGUAGE, getLanguage())
           .set(LATITUDE, getLatitude())
           .set(LONGITUDE, getLongitude())
           .set(NAME, getName())
           .set(POSTAL_CODE, getPostalCode())
           .set(STATE, getState())
           .set(STATUS, getStatus())
           .set(TIMEZONE, getTimezone())
           .set(ORG_HOLIDAYS, getOrgHolidays() == null? null : toGenericRecordsList(getOrgHolidays()))
           .build();
    }

	/**
     * Method to construct a new List<String> of Holiday IDs
     * @return the holiday IDs as strings, or an empty list if there are no holidays
     */
    public List<String> getIds()
    {
        // A null list gives an immutable empty list instead of throwing.
        if (getOrgHolidays() == null) { return Collections.emptyList(); }
            // Maps each holiday to its UUID and then to that UUID's string form, keeping list
            // order; for example, two holidays give a two-element list of their UUIDs in canonical
            // text form.
            return getOrgHolidays().stream().map(OrgHolidayReference::getId).map(UUID::toString).collect(Collectors.toList());
    }
}
