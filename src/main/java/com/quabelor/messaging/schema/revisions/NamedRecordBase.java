package com.quabelor.messaging.schema.revisions;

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
 * The base for the revised records that hold an id and a name. Each subclass is its own Avro type,
 * found by its class name.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public abstract class NamedRecordBase implements XAvroGenericRecord {
	private UUID id;
	private String name;

	/**
	 * Subclass constructors pass the record through here, so id and name are read the same way for
	 * every named type.
	 */
	protected NamedRecordBase(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.name = getSafeStringValue(rec.get("name"));
	}

	/**
	 * Leaves the builder unbuilt so subclasses can add their own fields.
	 */
	protected GenericRecordBuilder getGenericRecordBuilder() {
		// The schema comes from getSchema of the subclass, so fields a subclass adds, as Plan adds
		// planType, must exist in its schema.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("name", getName());
	}

	@Override
	public GenericRecord getGenericRecord() {
		return getGenericRecordBuilder().build();
	}
}
