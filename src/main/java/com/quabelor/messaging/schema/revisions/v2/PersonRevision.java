package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.Date;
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
 * Implementation of the PersonRevision schema. This implementation provides
 * builders, getters, setters, serializers and deserializers.
 */
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
@Deprecated
public class PersonRevision implements XAvroGenericRecord {
    
    /**
     * ID of the object this revision applies to
     */
	private UUID id;
    /**
     * Version ID of the revision
     */
    private UUID version;
    private Operation operation;
    private Date at;
    private PersonReference by;
    private Person person;

    /**
     * Clone constructor: takes an existing {@link PersonRevision} instance and creates a copy.
     *
     * @param other		the instance to be copied.
     */
	public PersonRevision(@NonNull PersonRevision other){
		
		// Shallow copy: the UUIDs and enum are immutable, but the Date, the reference and the
		// Person are shared with the source, so mutating one of them through either instance
		// affects both.
		id = other.id;
		version = other.version;
		operation = other.operation;
		at = other.at;
		by = other.by;
		person = other.person;

	}    
    
    /**
     * Converts an Avro GenericRecord instance to an instance of {@link PersonRevision}. 
     * 
     * @param record		the Avro GenericRecord to be converted and wrapped.
     */
	public PersonRevision(@NonNull GenericRecord record) {

		// Fields are read by schema name; a renamed field reaches these safe getters as a null
		// value.
		id = getSafeUUIDValue(record.get("id"));
		version = getSafeUUIDValue(record.get("version"));
		operation = getSafeEnumValue(Operation.class, record.get("operation"));
		at = getSafeDateValue(record.get("at"));
		by = getSafeReferenceValue(record.get("by"), PersonReference.class);
		// The person field is not read through a safe getter, so it is always wrapped and a null
		// or non-record value here fails instead of yielding a null person.
		person = new Person((GenericRecord)record.get("person"));

	}
		
	/**
	 * Returns an Avro GenericRecord based on this instance.
	 * @return {@link GenericRecord} the Avro record wrapped and serialized by this instance. 
	 */
	public GenericRecord getGenericRecord() {
		// Serialization requires at and person to be set; a null in either throws
		// NullPointerException before build(), while by may be null.
		return 
			new GenericRecordBuilder(getSchema())
				.set("id", getId())
				.set("version", getVersion())
				.set("operation", getGenericEnum(getOperation()))
				.set("at", getAt().getTime())
				.set("by", getBy() != null ? getBy().getGenericRecord() : null)
				.set("person", getPerson().getGenericRecord())
			.build();
	}
	
	/**
	 * The builder performs no validation, so a revision built without at or person can exist but
	 * cannot be turned back into a record.
	 */
	public static PersonRevisionBuilder builder() {
		return new PersonRevisionBuilder();
	}

	public static class PersonRevisionBuilder {
		private UUID id;
		private UUID version;
		private Operation operation;
		private Date at;
		private PersonReference by;
		private Person person;

		PersonRevisionBuilder() {
		}

		@SuppressWarnings("all")
		public PersonRevisionBuilder id(UUID id) {
			this.id = id;
			return this;
		}

		@SuppressWarnings("all")
		public PersonRevisionBuilder version(UUID version) {
			this.version = version;
			return this;
		}

		@SuppressWarnings("all")
		public PersonRevisionBuilder operation(Operation operation) {
			this.operation = operation;
			return this;
		}

		@SuppressWarnings("all")
		public PersonRevisionBuilder at(Date at) {
			this.at = at;
			return this;
		}

		@SuppressWarnings("all")
		public PersonRevisionBuilder by(PersonReference by) {
			this.by = by;
			return this;
		}

		@SuppressWarnings("all")
		public PersonRevisionBuilder person(Person person) {
			this.person = person;
			return this;
		}

		@SuppressWarnings("all")
		public PersonRevision build() {
			// Argument order must match the field declaration order that the all-args constructor
			// follows.
			return new PersonRevision(id, version, operation, at, by, person);
		}

		@SuppressWarnings("all")
		public String toString() {
			return "PersonRevision.PersonRevisionBuilder(id=" + this.id + ", version=" + this.version + ", operation=" + this.operation + ", at=" + this.at + ", by=" + this.by + ", person=" + this.person + ")";
		}
	}

	
}
