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
 * The base for the revision records that identify another record only by its UUID. Each subclass
 * is its own Avro type, found by its class name.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public abstract class ReferenceBase implements XAvroGenericRecord {
	private UUID id;

	/**
	 * Only id is read; any other field in the record is ignored.
	 */
	protected ReferenceBase(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// getSchema resolves per subclass, so this one builder serves every reference type.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.build();
	}
}
