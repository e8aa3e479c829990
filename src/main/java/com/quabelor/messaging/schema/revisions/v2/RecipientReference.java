package com.quabelor.messaging.schema.revisions.v2;

import com.quabelor.messaging.schema.XAvroGenericRecord;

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
 * Implementation of the RecipientReference schema. This implementation provides
 * builders, getters, setters, serializers and deserializers.
 */
@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class RecipientReference implements XAvroGenericRecord {
    
    /**
     * ID of the recipient the reference is for.
     */
	private UUID id;
    /**
     * The name of the recipient.
     */
    private String targetName;
    /**
     * The status of the recipient.
     */
    private RecipientStatus status;
    /**
     * The type of the recipient.
     */
    private RecipientType recipientType;

    /**
     * Clone constructor: takes an existing {@link RecipientReference} instance and creates a copy.
     *
     * @param other		the instance to be copied.
     */
	public RecipientReference(@NonNull RecipientReference other){
		
		// Shallow copy of immutable values (UUID, String, enums), so the copy is fully independent
		// of the source.
		id = other.id;
		targetName = other.targetName;
		status = other.status;
		recipientType = other.recipientType;

	}    
    
    /**
     * Converts an Avro GenericRecord instance to an instance of {@link RecipientReference}. 
     * 
     * @param record		the Avro GenericRecord to be converted and wrapped.
     */
	public RecipientReference(@NonNull GenericRecord record) {

		// The target name is converted from the Avro text value into a plain String, so equality
		// against other instances compares by content.
		id = getSafeUUIDValue(record.get("id"));
		targetName = getSafeStringValue(record.get("targetName"));
		status = getSafeEnumValue(RecipientStatus.class, record.get("status"));
		recipientType = getSafeEnumValue(RecipientType.class, record.get("recipientType"));

	}
		
	/**
	 * Returns an Avro GenericRecord based on this instance.
	 * @return {@link GenericRecord} the Avro record wrapped and serialized by this instance. 
	 */
	public GenericRecord getGenericRecord() {
		// Unlike Response, the enums are passed to getGenericEnum without a null check, so
		// serializing with a null status or recipient type depends on how that helper treats null.
		return 
			new GenericRecordBuilder(getSchema())
				.set("id", getId())
				.set("targetName", getTargetName())
				.set("status", getGenericEnum(getStatus()))
				.set("recipientType", getGenericEnum(getRecipientType()))
			.build();
	}
	
	public static RecipientReferenceBuilder builder() {
		return new RecipientReferenceBuilder();
	}

	public static class RecipientReferenceBuilder {
		private UUID id;
		private String targetName;
		private RecipientStatus status;
		private RecipientType recipientType;

		RecipientReferenceBuilder() {
		}

		@SuppressWarnings("all")
		public RecipientReferenceBuilder id(UUID id) {
			this.id = id;
			return this;
		}

		@SuppressWarnings("all")
		public RecipientReferenceBuilder targetName(String targetName) {
			this.targetName = targetName;
			return this;
		}

		@SuppressWarnings("all")
		public RecipientReferenceBuilder status(RecipientStatus status) {
			this.status = status;
			return this;
		}

		@SuppressWarnings("all")
		public RecipientReferenceBuilder recipientType(RecipientType recipientType) {
			this.recipientType = recipientType;
			return this;
		}

		@SuppressWarnings("all")
		public RecipientReference build() {
			// Argument order must match the field declaration order that the all-args constructor
			// follows.
			return new RecipientReference(id, targetName, status, recipientType);
		}

		@SuppressWarnings("all")
		public String toString() {
			return "RecipientReference.RecipientReferenceBuilder(id=" + this.id + ", targetName=" + this.targetName + ", status=" + this.status + ", recipientType=" + this.recipientType + ")";
		}
	}

	
}
