/*
 * A group's shift, with its name, owning group and rotation settings, mapped to and from an Avro
 * record of the schema getSchema returns. Reading converts each field through the getSafe helpers.
 * Writing nests the group reference as its own record and turns both enums into Avro enum values
 * with getGenericEnum.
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

/**
 * A shift of a group.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class Shift implements XAvroGenericRecord {
	private UUID id;
	private String name;
	private GroupReference group;
	private RotationType rotationType;
	private RotationDirection rotationDirection;

	/**
	 * Shallow copy: the GroupReference object is shared with other.
	 */
	public Shift(@NonNull Shift other) {
		this.id = other.getId();
		this.name = other.getName();
		this.group = other.getGroup();
		this.rotationType = other.getRotationType();
		this.rotationDirection = other.getRotationDirection();
	}

	public Shift(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.name = getSafeStringValue(rec.get("name"));
		this.group = getSafeReferenceValue(rec.get("group"), GroupReference.class);
		this.rotationType = getSafeEnumValue(RotationType.class, rec.get("rotationType"));
		this.rotationDirection = getSafeEnumValue(RotationDirection.class, rec.get("rotationDirection"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// Each name passed to set must be a field of the schema, or GenericRecordBuilder throws
		// AvroRuntimeException.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("name", getName())
			.set("group", getGroup() == null ? null : getGroup().getGenericRecord())
			.set("rotationType", getGenericEnum(getRotationType()))
			.set("rotationDirection", getGenericEnum(getRotationDirection()))
			.build();
	}
}
