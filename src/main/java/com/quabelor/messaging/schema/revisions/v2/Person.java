/*
 * Models a person record and converts it to and from an Avro GenericRecord, using the name
 * constants as field keys. The properties map travels in the record as a JSON string: the record
 * constructor parses it with mapFromJson, and getGenericRecord serializes it with mapToJson. The
 * String overloads of setProperties and of the builder's properties method accept that same JSON
 * form. The site is a nested reference record and is written as null when absent.
 */
package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Map;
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

@Deprecated
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Person implements XAvroGenericRecord {
    /**
     * Avro field names used both when reading in the record constructor and when writing in
     * getGenericRecord; a rename here changes both directions.
     */
    private final static String ID = "id";
    private final static String TARGET_NAME = "targetName";
    private final static String STATUS = "status";
    private final static String EXTERNAL_KEY = "externalKey";
    private final static String EXTERNALLY_OWNED = "externallyOwned";
    private final static String FIRST_NAME = "firstName";
    private final static String LANGUAGE = "language";
    private final static String LAST_NAME = "lastName";
    private final static String PHONE_LOGIN = "phoneLogin";
    private final static String TIMEZONE = "timezone";
    private final static String WEB_LOGIN = "webLogin";
    private final static String PROPERTIES = "properties";
    private final static String SITE = "site";

    /**
     * Fields are assigned, not cloned, so the copy shares the same properties map and site
     * reference as the source. A change made to the map through one object shows up in the other.
     */
    public Person(@NonNull final Person other) {
        this.id = other.id;
        this.targetName = other.targetName;
        this.status = other.status;
        this.externalKey = other.externalKey;
        this.externallyOwned = other.externallyOwned;
        this.firstName = other.firstName;
        this.language = other.language;
        this.lastName = other.lastName;
        this.phoneLogin = other.phoneLogin;
        this.timezone = other.timezone;
        this.webLogin = other.webLogin;
        this.properties = other.properties;
        this.site = other.site;
    }

    public Person(@NonNull final GenericRecord record) {
        this.id = getSafeUUIDValue(record.get(ID));
        this.targetName  = getSafeStringValue(record.get(TARGET_NAME));
        this.status  = getSafeEnumValue(RecipientStatus.class, record.get(STATUS));
        this.externalKey  = getSafeStringValue(record.get(EXTERNAL_KEY));
        this.externallyOwned  = getSafeBooleanValue(record.get(EXTERNALLY_OWNED));
        this.firstName  = getSafeStringValue(record.get(FIRST_NAME));
        this.language  = getSafeStringValue(record.get(LANGUAGE));
        this.lastName  = getSafeStringValue(record.get(LAST_NAME));
        this.phoneLogin  = getSafeStringValue(record.get(PHONE_LOGIN));
        this.timezone  = getSafeStringValue(record.get(TIMEZONE));
        this.webLogin  = getSafeStringValue(record.get(WEB_LOGIN));
        // The record holds properties as a JSON string, so it is read as a string first and then
        // parsed into a map.
        this.properties  = XAvroGenericRecord.mapFromJson(getSafeStringValue(record.get(PROPERTIES)));
        this.site = getSafeReferenceValue(record.get(SITE), SiteReference.class);
    }

    @Override
    public GenericRecord getGenericRecord(){
        // Status is converted through getGenericEnum, properties are turned back into a JSON
        // string, and a missing site is written as null instead of calling getGenericRecord on it.
        return new GenericRecordBuilder(getSchema())
                .set(ID, getId())
                .set(TARGET_NAME, getTargetName())
                .set(STATUS, getGenericEnum(getStatus()))
                .set(EXTERNAL_KEY, getExternalKey())
                .set(EXTERNALLY_OWNED, getExternallyOwned())
                .set(FIRST_NAME, getFirstName())
                .set(LANGUAGE, getLanguage())
                .set(LAST_NAME, getLastName())
                .set(PHONE_LOGIN, getPhoneLogin())
                .set(TIMEZONE, getTimezone())
                .set(WEB_LOGIN, getWebLogin())
                .set(PROPERTIES, mapToJson(getProperties()))
                .set(SITE, getSite() == null ? null : getSite().getGenericRecord())
                .build();
    }

    /**
     * Returns null for a null map rather than passing it to mapToJson, so callers can tell that
     * properties are absent.
     */
    public String getPropertiesAsJson(){
        return properties == null ? null : mapToJson(this.properties);
    }

    public void setProperties(Map<String, Object> properties){
        this.properties = properties;
    }

    /**
     * A null string clears the map instead of being parsed. Because both overloads take a
     * reference type, a call with a literal null is ambiguous and will not compile without a cast.
     */
    public void setProperties(String serializedProperties){
        this.properties = serializedProperties == null ? null : XAvroGenericRecord.mapFromJson(serializedProperties);
    }

    private UUID id;
    private String targetName;
    private RecipientStatus status;
    private String externalKey;
    /**
     * Boolean wrapper rather than primitive, so the value can hold null.
     */
    private Boolean externallyOwned;
    private String firstName;
    private String language;
    private String lastName;
    private String phoneLogin;
    private String timezone;
    private String webLogin;
    private Map<String, Object> properties;
    private SiteReference site;

    /**
     * Hand-written part of the Lombok builder; Lombok supplies the remaining field methods and
     * build(), while these two overloads let callers pass properties as a map or as JSON.
     */
    public static class PersonBuilder {
        public PersonBuilder properties(Map<String, Object> properties) {
            this.properties = properties;
            return this;
        }

        // accepts the properties serialized as JSON
        public PersonBuilder properties(String propertiesAsString) {
            // The string goes straight to mapFromJson with no null check here, unlike
            // setProperties(String), so whatever mapFromJson does with null or malformed input
            // applies.
            this.properties = XAvroGenericRecord.mapFromJson(propertiesAsString);
            return this;
        }

        /**
         * Lists every builder field by hand under the fully qualified builder name; a new field
         * added to Person must also be added here to appear in the output.
         */
        @Override
        public String toString() {
            return "com.quabelor.messaging.schema.revisions.v2.Person.PersonBuilder(id=" + id + ", targetName="
                    + targetName + ", status=" + status + ", externalKey=" + externalKey + ", externallyOwned="
                    + externallyOwned + ", firstName=" + firstName + ", language=" + language + ", lastName=" + lastName
                    + ", phoneLogin=" + phoneLogin + ", timezone=" + timezone + ", webLogin=" + webLogin
                    + ", properties=" + properties + ", site=" + site + ")";
        }
    }
}
