/*
 * Holds a person's identity, login, locale and site data and converts it to and from an Avro
 * GenericRecord, carrying the free-form properties map inside the record as a JSON string. Records
 * are read field by field through the getSafe helpers and written with a GenericRecordBuilder on
 * getSchema(), so every field name used here must exist in that schema. Lombok supplies getters,
 * setters, equality and most of the builder, while the hand-written setter and builder overloads
 * accept properties either as a map or as JSON text.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.RecipientStatus;
import com.quabelor.messaging.schema.revisions.v2.SiteReference;

import java.util.Map;
import java.util.UUID;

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
@NoArgsConstructor
public class Person implements XAvroGenericRecord {

	@Builder
	public Person(UUID id
			, String targetName
			, RecipientStatus status
			, String externalKey
			, Boolean externallyOwned
			, String firstName
			, String language
			, String lastName
			, String phoneLogin
			, String timezone
			, String webLogin
			, Map<String, Object> properties
			, SiteReference site) {
		super();
		this.id = id;
		this.targetName = targetName;
		this.status = status;
		this.externalKey = externalKey;
		this.externallyOwned = externallyOwned;
		this.firstName = firstName;
		this.language = language;
		this.lastName = lastName;
		this.phoneLogin = phoneLogin;
		this.timezone = timezone;
		this.webLogin = webLogin;
		this.properties = properties;
		this.site = site;
	}
	
	/**
	 * Returns null instead of serializing when no properties are set.
	 */
	public String getPropertiesAsJson() {
		return this.properties == null ? null : mapToJson(this.properties);
	}
	
	/**
	 * Written by hand because Lombok skips generating a setter when a one-argument method of this
	 * name already exists, which the String overload below causes.
	 */
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
	
	/**
	 * A null string clears the map, and any other value is parsed as JSON.
	 */
	public void setProperties(String serializedProperties) {
		this.properties = serializedProperties == null ? null : XAvroGenericRecord.mapFromJson(serializedProperties);
	}

	/**
	 * Shallow copy: the properties map and the site reference are shared with the original, so a
	 * change to the map through either object shows in both.
	 */
	public Person(@NonNull Person other) {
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
	
	public Person(@NonNull GenericRecord record) {
		this.id = getSafeUUIDValue(record.get("id"));
		this.targetName = getSafeStringValue(record.get("targetName"));
		this.status = getSafeEnumValue(RecipientStatus.class, record.get("status"));
		this.externalKey = getSafeStringValue(record.get("externalKey"));
		this.externallyOwned = getSafeBooleanValue(record.get("externallyOwned"));
		this.firstName = getSafeStringValue(record.get("firstName"));
		this.language = getSafeStringValue(record.get("language"));
		this.lastName = getSafeStringValue(record.get("lastName"));
		this.phoneLogin = getSafeStringValue(record.get("phoneLogin"));
		this.timezone = getSafeStringValue(record.get("timezone"));
		this.webLogin = getSafeStringValue(record.get("webLogin"));
		// The record stores properties as JSON text, which is parsed back into a map here.
		this.properties = XAvroGenericRecord.mapFromJson(getSafeStringValue(record.get("properties")));
		this.site = getSafeReferenceValue(record.get("site"), SiteReference.class);
	}

	@Override
	public GenericRecord getGenericRecord() {
		// GenericRecordBuilder.set rejects a field name that is absent from the schema, so these
		// keys must match getSchema() exactly.
		return new GenericRecordBuilder(getSchema())
				.set("id", getId())
				.set("targetName", getTargetName())
				.set("status", getGenericEnum(getStatus()))
				.set("externalKey", getExternalKey())
				.set("externallyOwned", getExternallyOwned())
				.set("firstName", getFirstName())
				.set("language", getLanguage())
				.set("lastName", getLastName())
				.set("phoneLogin", getPhoneLogin())
				.set("timezone", getTimezone())
				.set("webLogin", getWebLogin())
				.set("properties", mapToJson(getProperties()))
				.set("site", getSite() == null ? null : getSite().getGenericRecord())
				.build();
	}

	private UUID id;
	private String targetName;
	private RecipientStatus status;
	private String externalKey;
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
	 * Lombok adds the builder's fields and remaining setters to this class and keeps the two
	 * hand-written properties methods, so callers can pass either a map or a JSON string.
	 */
	public static class PersonBuilder {
		public PersonBuilder properties(Map<String, Object> properties) {
			this.properties = properties;
			return this;
		}

		// Accepts the properties in their serialized JSON form
		public PersonBuilder properties(String propertiesAsString) {
			this.properties = XAvroGenericRecord.mapFromJson(propertiesAsString);
			return this;
		}

		@Override
		public String toString() {
			return "com.quabelor.messaging.schema.revisions.v2.Person.PersonBuilder(id=" + this.id
					+ ", targetName=" + this.targetName
					+ ", status=" + this.status
					+ ", externalKey=" + this.externalKey
					+ ", externallyOwned=" + this.externallyOwned
					+ ", firstName=" + this.firstName
					+ ", language=" + this.language
					+ ", lastName=" + this.lastName
					+ ", phoneLogin=" + this.phoneLogin
					+ ", timezone=" + this.timezone
					+ ", webLogin=" + this.webLogin
					+ ", properties=" + this.properties
					+ ", site=" + this.site + ")";
		}
	}

}
