/*
 * An id-and-name record that adds a PlanType. It extends the base class's unbuilt
 * GenericRecordBuilder with that field before calling build.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.NamedRecordBase;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;

/**
 * A communication plan.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class Plan extends NamedRecordBase {
	private PlanType planType;

	public Plan(UUID id, String name, PlanType planType) {
		super(id, name);
		this.planType = planType;
	}

	public Plan(@NonNull Plan other) {
		// Copies by delegating to the value constructor, so the plan type is carried over together
		// with the id and name.
		this(other.getId(), other.getName(), other.getPlanType());
	}

	public Plan(@NonNull GenericRecord rec) {
		super(rec);
		// The plan type is read here with getSafeEnumValue and written back in getGenericRecord
		// through getGenericEnum.
		this.planType = getSafeEnumValue(PlanType.class, rec.get("planType"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		return getGenericRecordBuilder()
			.set("planType", getGenericEnum(getPlanType()))
			.build();
	}
}
