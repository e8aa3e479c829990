package com.quabelor.messaging.schema.revisions.v1;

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
 * A communication plan.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class Plan implements XAvroGenericRecord {
	private UUID id;
	private String name;
	private PlanType planType;

	public Plan(@NonNull Plan other) {
		this.id = other.getId();
		this.name = other.getName();
		this.planType = other.getPlanType();
	}

	public Plan(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.name = getSafeStringValue(rec.get("name"));
		this.planType = getSafeEnumValue(PlanType.class, rec.get("planType"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("name", getName())
			.set("planType", getGenericEnum(getPlanType()))
			.build();
	}
}
