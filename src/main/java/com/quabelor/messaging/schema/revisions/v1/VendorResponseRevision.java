/*
 * A stored revision of a vendor response, holding when it was saved, who saved it and the full
 * response, converted to and from an Avro record with the schema from XAvroGenericRecord's
 * getSchema.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.messaging.schema.revisions.v2.VendorResponse;

import java.util.Date;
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
 * A saved revision of a vendor response.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class VendorResponseRevision implements XAvroGenericRecord {
	private UUID id;
	private Date at;
	private PersonReference by;
	private VendorResponse response;

	/**
	 * Shallow copy: the new revision shares other's Date, PersonReference and VendorResponse
	 * objects.
	 */
	public VendorResponseRevision(@NonNull VendorResponseRevision other) {
		this.id = other.getId();
		this.at = other.getAt();
		this.by = other.getBy();
		this.response = other.getResponse();
	}

	public VendorResponseRevision(@NonNull GenericRecord rec) {
		this.id = getSafeUUIDValue(rec.get("id"));
		this.at = getSafeDateValue(rec.get("at"));
		this.by = getSafeReferenceValue(rec.get("by"), PersonReference.class);
		// A missing "response" field reaches VendorResponse's @NonNull constructor as null and
		// throws NullPointerException.
		this.response = new VendorResponse((GenericRecord) rec.get("response"));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// "at" is written as epoch milliseconds with no null guard, so a null at or response
		// throws NullPointerException; a null by is written as null.
		return new GenericRecordBuilder(getSchema())
			.set("id", getId())
			.set("at", getAt().getTime())
			.set("by", getBy() == null ? null : getBy().getGenericRecord())
			.set("response", getResponse().getGenericRecord())
			.build();
	}
}
