/*
 * Carries one device's attributes as a Lombok bean and converts it to and from an Avro
 * GenericRecord. The string constants are the shared field keys. The GenericRecord constructor
 * reads each key through the getSafe helpers, and getGenericRecord writes the same keys back
 * against getSchema(). Nested recipient and owner values travel as their own records in both
 * directions. The copy constructor and DeviceBuilder give two more ways to make an instance. The
 * builder hands its values to the Lombok all-args constructor by position.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.RecipientReference;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

/**
 * Lombok generates an accessor pair for each of the 34 fields, equals/hashCode over all of them,
 * and a no-args constructor. It also generates an all-args constructor whose parameter order is
 * the field declaration order below, and DeviceBuilder.build() depends on that order. No toString
 * is generated, so Device prints with Object's default.
 */
@Getter
@Setter
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
@AllArgsConstructor
@NoArgsConstructor
public class Device implements XAvroGenericRecord {

    /**
     * Each key is used both to read from and to write to a record, so it must equal the Avro
     * schema field name exactly. GenericRecordBuilder.set rejects a name the schema does not
     * contain.
     */
    private static final String ORGANIZATION_UUID = "organizationUuid";
    private static final String DEVICE_UUID = "deviceUuid";
    private static final String IS_VISIBLE = "isVisible";
    private static final String SEQUENCE = "sequence";
    private static final String NAME = "name";
    private static final String TARGET_NAME = "targetName";
    private static final String RECIPIENT = "recipient";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String STATUS = "status";
    private static final String EXTERNAL_KEY = "externalKey";
    private static final String EXTERNALLY_OWNED = "externallyOwned";
    private static final String OWNER = "owner";
    private static final String DEFAULT_DEVICE = "defaultDevice";
    private static final String DELAY = "delay";
    private static final String DESCRIPTION = "description";
    private static final String TEST_STATUS = "testStatus";
    private static final String ACCOUNT_ID = "accountId";
    private static final String REGISTRATION_ID = "registrationId";
    private static final String ALERT_SOUND = "alertSound";
    private static final String APN_TOKEN = "apnToken";
    private static final String SOUND_STATUS = "soundStatus";
    private static final String SOUND_THRESHOLD = "soundThreshold";
    private static final String COUNTRY = "country";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String PIN = "pin";
    private static final String ADDRESS = "address";
    private static final String AREA_CODE = "areaCode";
    private static final String TWO_WAY_DEVICE = "twoWayDevice";
    private static final String DIALING_CODE = "dialingCode";
    private static final String EXTENSION = "extension";
    private static final String DEVICE_SEQUENCE = "deviceSequence";
    private static final String PROVIDER_NAME = "providerName";
    /**
     * The key and the field keep this exact spelling, and the schema field must match it letter
     * for letter.
     */
    private static final String PRIORITY_THRESHHOLD = "priorityThreshhold";
    private static final String DEVICE_NAME_UUID = "deviceNameUuid";

    private UUID organizationUuid;

    private UUID deviceUuid;

    /**
     * For a primitive boolean field whose name already starts with "is", Lombok makes the getter
     * isVisible() and the setter setVisible(). The copy constructor and getGenericRecord call
     * isVisible().
     */
    private boolean isVisible;

    /**
     * This is a primitive, so an unset value is 0 rather than null. The same holds for isVisible
     * and externallyOwned, which default to false.
     */
    private long sequence;

    private String name;

    private String targetName;

    /**
     * The type comes from the v2 revision package although this class is in v1, and owner below
     * does the same. The record methods convert both through their own record form.
     */
    private RecipientReference recipient;

    private String deviceType;

    private String status;

    private String externalKey;

    private boolean externallyOwned;

    private com.quabelor.messaging.schema.revisions.v2.PersonReference owner;

    /**
     * This is boxed, unlike isVisible and externallyOwned, so it can be null. twoWayDevice, delay
     * and deviceSequence can also be null.
     */
    private Boolean defaultDevice;

    private Long delay;

    private String description;

    private String testStatus;

    private String accountId;

    private String registrationId;

    private String alertSound;

    private String apnToken;

    private String soundStatus;

    private String soundThreshold;

    private String country;

    private String phoneNumber;

    private String pin;

    private String address;

    private String areaCode;

    private Boolean twoWayDevice;

    private String dialingCode;

    private String extension;

    private Long deviceSequence;

    private String providerName;

    private String priorityThreshhold;

    private UUID deviceNameUuid;

    public Device(@NonNull Device other) {
        this.organizationUuid = other.getOrganizationUuid();
        this.deviceUuid = other.getDeviceUuid();
        this.isVisible = other.isVisible();
        this.sequence = other.getSequence();
        this.name = other.getName();
        this.targetName = other.getTargetName();
        this.recipient = other.getRecipient();
        this.deviceType = other.getDeviceType();
        this.status = other.getStatus();
        this.externalKey = other.getExternalKey();
        this.externallyOwned = other.isExternallyOwned();
        this.owner = other.getOwner();
        this.defaultDevice = other.getDefaultDevice();
        this.delay = other.getDelay();
        this.description = other.getDescription();
        this.testStatus = other.getTestStatus();
        this.accountId = other.getAccountId();
        this.registrationId = other.getRegistrationId();
        this.alertSound = other.getAlertSound();
        this.apnToken = other.getApnToken();
        this.soundStatus = other.getSoundStatus();
        this.soundThreshold = other.getSoundThreshold();
        this.country = other.getCountry();
        this.phoneNumber = other.getPhoneNumber();
        this.pin = other.getPin();
        this.address = other.getAddress();
        this.areaCode = other.getAreaCode();
        this.twoWayDevice = other.getTwoWayDevice();
        this.dialingCode = other.getDialingCode();
        this.extension = other.getExtension();
        this.deviceSequence = other.getDeviceSequence();
        this.providerName = other.getProviderName();
        this.priorityThreshhold = other.getPriorityThreshhold();
        this.deviceNameUuid = other.getDeviceNameUuid();
    }

    /**
     * Each field is filled by looking up its key in the record and passing the raw value to a
     * getSafe helper picked by the field's Java type. UUID, boolean, long and String values each
     * go to the matching helper. The two nested references go to getSafeReferenceValue with a
     * class literal so that the result has the right type. A null record is rejected by Lombok's
     * check before any lookup.
     */
    public Device(@NonNull GenericRecord record) {
        this.organizationUuid = getSafeUUIDValue(record.get(ORGANIZATION_UUID));
        this.deviceUuid = getSafeUUIDValue(record.get(DEVICE_UUID));
        // The same boolean helper also feeds the boxed defaultDevice and twoWayDevice, and the
        // long helper feeds both sequence and the boxed delay and deviceSequence.
        this.isVisible = getSafeBooleanValue(record.get(IS_VISIBLE));
        this.sequence = getSafeLongValue(record.get(SEQUENCE));
        this.name = getSafeStringValue(record.get(NAME));
        this.targetName = getSafeStringValue(record.get(TARGET_NAME));
        // Passing RecipientReference.class makes the helper return the nested value as that type.
        // The owner conversion below passes the v2 PersonReference class in the same way.
        this.recipient = getSafeReferenceValue(record.get(RECIPIENT), RecipientReference.class);
        this.deviceType = getSafeStringValue(record.get(DEVICE_TYPE));
        this.status = getSafeStringValue(record.get(STATUS));
        this.externalKey = getSafeStringValue(record.get(EXTERNAL_KEY));
        this.externallyOwned = getSafeBooleanValue(record.get(EXTERNALLY_OWNED));
        this.owner = getSafeReferenceValue(record.get(OWNER), com.quabelor.messaging.schema.revisions.v2.PersonReference.class);
        this.defaultDevice = getSafeBooleanValue(record.get(DEFAULT_DEVICE));
        this.delay = getSafeLongValue(record.get(DELAY));
        this.description = getSafeStringValue(record.get(DESCRIPTION));
        this.testStatus = getSafeStringValue(record.get(TEST_STATUS));
        this.accountId = getSafeStringValue(record.get(ACCOUNT_ID));
        this.registrationId = getSafeStringValue(record.get(REGISTRATION_ID));
        this.alertSound = getSafeStringValue(record.get(ALERT_SOUND));
        this.apnToken = getSafeStringValue(record.get(APN_TOKEN));
        this.soundStatus = getSafeStringValue(record.get(SOUND_STATUS));
        this.soundThreshold = getSafeStringValue(record.get(SOUND_THRESHOLD));
        this.country = getSafeStringValue(record.get(COUNTRY));
        this.phoneNumber = getSafeStringValue(record.get(PHONE_NUMBER));
        this.pin = getSafeStringValue(record.get(PIN));
        this.address = getSafeStringValue(record.get(ADDRESS));
        this.areaCode = getSafeStringValue(record.get(AREA_CODE));
        this.twoWayDevice = getSafeBooleanValue(record.get(TWO_WAY_DEVICE));
        this.dialingCode = getSafeStringValue(record.get(DIALING_CODE));
        this.extension = getSafeStringValue(record.get(EXTENSION));
        this.deviceSequence = getSafeLongValue(record.get(DEVICE_SEQUENCE));
        this.providerName = getSafeStringValue(record.get(PROVIDER_NAME));
        this.priorityThreshhold = getSafeStringValue(record.get(PRIORITY_THRESHHOLD));
        this.deviceNameUuid = getSafeUUIDValue(record.get(DEVICE_NAME_UUID));
    }

    /**
     * This mirrors the GenericRecord constructor, so a record built here and read back should give
     * an equal Device. Adding a field means a new constant, a new field, a new line in both
     * constructors, a new set call here and a new builder entry. The all-args order also moves, so
     * the build() call must follow.
     */
    @Override
    public GenericRecord getGenericRecord() {
        // The builder is tied to getSchema(), and Avro checks each value against that schema
        // field. Primitive fields are autoboxed on the way in. Recipient and owner are turned into
        // their own GenericRecords, and the null guards keep a missing reference from throwing
        // NullPointerException by instead writing null. All other values, including UUIDs, are
        // passed as they are. build() fills any schema field that was never set from its schema
        // default.
        return new GenericRecordBuilder(getSchema())
            .set(ORGANIZATION_UUID, this.getOrganizationUuid())
            .set(DEVICE_UUID, this.getDeviceUuid())
            .set(IS_VISIBLE, this.isVisible())
            .set(SEQUENCE, this.getSequence())
            .set(NAME, this.getName())
            .set(TARGET_NAME, this.getTargetName())
            .set(RECIPIENT, this.getRecipient() == null ? null : this.getRecipient().getGenericRecord())
            .set(DEVICE_TYPE, this.getDeviceType())
            .set(STATUS, this.getStatus())
            .set(EXTERNAL_KEY, this.getExternalKey())
            .set(EXTERNALLY_OWNED, this.isExternallyOwned())
            .set(OWNER, this.getOwner() == null ? null : this.getOwner().getGenericRecord())
            .set(DEFAULT_DEVICE, this.getDefaultDevice())
            .set(DELAY, this.getDelay())
            .set(DESCRIPTION, this.getDescription())
            .set(TEST_STATUS, this.getTestStatus())
            .set(ACCOUNT_ID, this.getAccountId())
            .set(REGISTRATION_ID, this.getRegistrationId())
            .set(ALERT_SOUND, this.getAlertSound())
            .set(APN_TOKEN, this.getApnToken())
            .set(SOUND_STATUS, this.getSoundStatus())
            .set(SOUND_THRESHOLD, this.getSoundThreshold())
            .set(COUNTRY, this.getCountry())
            .set(PHONE_NUMBER, this.getPhoneNumber())
            .set(PIN, this.getPin())
            .set(ADDRESS, this.getAddress())
            .set(AREA_CODE, this.getAreaCode())
            .set(TWO_WAY_DEVICE, this.getTwoWayDevice())
            .set(DIALING_CODE, this.getDialingCode())
            .set(EXTENSION, this.getExtension())
            .set(DEVICE_SEQUENCE, this.getDeviceSequence())
            .set(PROVIDER_NAME, this.getProviderName())
            .set(PRIORITY_THRESHHOLD, this.getPriorityThreshhold())
            .set(DEVICE_NAME_UUID, this.getDeviceNameUuid())
            .build();
    }

    /**
     * Every call returns a new builder with no shared state, so separate builders never see each
     * other's values.
     */
    public static DeviceBuilder builder() {
        return new DeviceBuilder();
    }

    /**
     * This is a mutable collector holding one field per Device field. Every setter returns the
     * same builder so calls can be chained, and a later call for the same field overwrites the
     * earlier one. Fields never set keep Java defaults: null for objects, false for the two
     * booleans and 0 for sequence. One instance is not meant for concurrent use, because the
     * setters write plain fields without synchronization.
     */
    public static class DeviceBuilder {

        private UUID organizationUuid;

        private UUID deviceUuid;

        private boolean isVisible;

        private long sequence;

        private String name;

        private String targetName;

        private RecipientReference recipient;

        private String deviceType;

        private String status;

        private String externalKey;

        private boolean externallyOwned;

        private com.quabelor.messaging.schema.revisions.v2.PersonReference owner;

        private Boolean defaultDevice;

        private Long delay;

        private String description;

        private String testStatus;

        private String accountId;

        private String registrationId;

        private String alertSound;

        private String apnToken;

        private String soundStatus;

        private String soundThreshold;

        private String country;

        private String phoneNumber;

        private String pin;

        private String address;

        private String areaCode;

        private Boolean twoWayDevice;

        private String dialingCode;

        private String extension;

        private Long deviceSequence;

        private String providerName;

        private String priorityThreshhold;

        private UUID deviceNameUuid;

        /**
         * This constructor is package-private, so code outside this package gets a builder only
         * through Device.builder().
         */
        DeviceBuilder() {
        }

        public DeviceBuilder organizationUuid(UUID organizationUuid) {
            this.organizationUuid = organizationUuid;
            return this;
        }

        public DeviceBuilder deviceUuid(UUID deviceUuid) {
            this.deviceUuid = deviceUuid;
            return this;
        }

        /**
         * This takes a primitive, so a builder cannot express "unknown" for visibility. If it is
         * left unset, build() passes false.
         */
        public DeviceBuilder isVisible(boolean isVisible) {
            this.isVisible = isVisible;
            return this;
        }

        /**
         * This takes a primitive long, so a builder that never calls this method produces sequence
         * 0.
         */
        public DeviceBuilder sequence(long sequence) {
            this.sequence = sequence;
            return this;
        }

        public DeviceBuilder name(String name) {
            this.name = name;
            return this;
        }

        public DeviceBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }

        /**
         * This stores the given reference itself, and each Device built later holds that same
         * instance.
         */
        public DeviceBuilder recipient(RecipientReference recipient) {
            this.recipient = recipient;
            return this;
        }

        public DeviceBuilder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public DeviceBuilder status(String status) {
            this.status = status;
            return this;
        }

        public DeviceBuilder externalKey(String externalKey) {
            this.externalKey = externalKey;
            return this;
        }

        /**
         * As with isVisible, skipping this call yields false in the built Device.
         */
        public DeviceBuilder externallyOwned(boolean externallyOwned) {
            this.externallyOwned = externallyOwned;
            return this;
        }

        /**
         * This takes the fully qualified v2 PersonReference, matching the owner field's declared
         * type.
         */
        public DeviceBuilder owner(com.quabelor.messaging.schema.revisions.v2.PersonReference owner) {
            this.owner = owner;
            return this;
        }

        /**
         * This is a boxed Boolean, so passing null is allowed and is kept as null in the built
         * Device.
         */
        public DeviceBuilder defaultDevice(Boolean defaultDevice) {
            this.defaultDevice = defaultDevice;
            return this;
        }

        /**
         * This is a boxed Long. Passing null leaves delay null, and getGenericRecord later writes
         * that null to the delay field.
         */
        public DeviceBuilder delay(Long delay) {
            this.delay = delay;
            return this;
        }

        public DeviceBuilder description(String description) {
            this.description = description;
            return this;
        }

        public DeviceBuilder testStatus(String testStatus) {
            this.testStatus = testStatus;
            return this;
        }

        public DeviceBuilder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public DeviceBuilder registrationId(String registrationId) {
            this.registrationId = registrationId;
            return this;
        }

        public DeviceBuilder alertSound(String alertSound) {
            this.alertSound = alertSound;
            return this;
        }

        public DeviceBuilder apnToken(String apnToken) {
            this.apnToken = apnToken;
            return this;
        }

        public DeviceBuilder soundStatus(String soundStatus) {
            this.soundStatus = soundStatus;
            return this;
        }

        public DeviceBuilder soundThreshold(String soundThreshold) {
            this.soundThreshold = soundThreshold;
            return this;
        }

        public DeviceBuilder country(String country) {
            this.country = country;
            return this;
        }

        public DeviceBuilder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public DeviceBuilder pin(String pin) {
            this.pin = pin;
            return this;
        }

        public DeviceBuilder address(String address) {
            this.address = address;
            return this;
        }

        public DeviceBuilder areaCode(String areaCode) {
            this.areaCode = areaCode;
            return this;
        }

        /**
         * As with defaultDevice, null stays null instead of becoming false.
         */
        public DeviceBuilder twoWayDevice(Boolean twoWayDevice) {
            this.twoWayDevice = twoWayDevice;
            return this;
        }

        public DeviceBuilder dialingCode(String dialingCode) {
            this.dialingCode = dialingCode;
            return this;
        }

        public DeviceBuilder extension(String extension) {
            this.extension = extension;
            return this;
        }

        /**
         * Unlike sequence, this is boxed, so leaving it unset gives null rather than 0.
         */
        public DeviceBuilder deviceSequence(Long deviceSequence) {
            this.deviceSequence = deviceSequence;
            return this;
        }

        public DeviceBuilder providerName(String providerName) {
            this.providerName = providerName;
            return this;
        }

        public DeviceBuilder priorityThreshhold(String priorityThreshhold) {
            this.priorityThreshhold = priorityThreshhold;
            return this;
        }

        /**
         * This is the last field in declaration order, matching the last parameter in build().
         */
        public DeviceBuilder deviceNameUuid(UUID deviceNameUuid) {
            this.deviceNameUuid = deviceNameUuid;
            return this;
        }

        /**
         * The arguments are positional and must follow Device's field declaration order exactly.
         * Many neighbours are Strings, so swapping two of them would still compile but would
         * silently put values in the wrong fields. The builder stays usable after this call, and
         * each further build() makes a new Device with the builder's current values.
         */
        public Device build() {
            return new Device(organizationUuid, deviceUuid, isVisible, sequence, name, targetName, recipient, deviceType, status, externalKey, externallyOwned, owner, defaultDevice, delay, description, testStatus, accountId, registrationId, alertSound, apnToken, soundStatus, soundThreshold, country, phoneNumber, pin, address, areaCode, twoWayDevice, dialingCode, extension, deviceSequence, providerName, priorityThreshhold, deviceNameUuid);
        }

        /**
         * Lists every builder field in declaration order, labelled with the Device.DeviceBuilder
         * prefix.
         */
        @Override
        public String toString() {
            // Field values are joined with string concatenation, so a null field shows as the text
            // "null", and the nested references print through their own toString.
            return "Device.DeviceBuilder(organizationUuid=" + this.organizationUuid + ", deviceUuid=" + this.deviceUuid + ", isVisible=" + this.isVisible + ", sequence=" + this.sequence + ", name=" + this.name + ", targetName=" + this.targetName + ", recipient=" + this.recipient + ", deviceType=" + this.deviceType + ", status=" + this.status + ", externalKey=" + this.externalKey + ", externallyOwned=" + this.externallyOwned + ", owner=" + this.owner + ", defaultDevice=" + this.defaultDevice + ", delay=" + this.delay + ", description=" + this.description + ", testStatus=" + this.testStatus + ", accountId=" + this.accountId + ", registrationId=" + this.registrationId + ", alertSound=" + this.alertSound + ", apnToken=" + this.apnToken + ", soundStatus=" + this.soundStatus + ", soundThreshold=" + this.soundThreshold + ", country=" + this.country + ", phoneNumber=" + this.phoneNumber + ", pin=" + this.pin + ", address=" + this.address + ", areaCode=" + this.areaCode + ", twoWayDevice=" + this.twoWayDevice + ", dialingCode=" + this.dialingCode + ", extension=" + this.extension + ", deviceSequence=" + this.deviceSequence + ", providerName=" + this.providerName + ", priorityThreshhold=" + this.priorityThreshhold + ", deviceNameUuid=" + this.deviceNameUuid + ")";
        }
    }

}
