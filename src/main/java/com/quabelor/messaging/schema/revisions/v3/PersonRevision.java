/*
 * Wraps a Person as a revision on top of the base revision fields and stores it under the "person"
 * field when converting to and from an Avro GenericRecord. Instances come from the builder, a copy
 * of another revision or a record.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;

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

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class PersonRevision extends RevisionBase {
	private Person person;
	
	static public PersonRevisionBuilder builder() {
		return new PersonRevisionBuilder();
	}

	@Builder
	public PersonRevision(
			UUID id,
			Date at,
			Long sequence,
			Operation operation,
			PersonReference by,
			@NonNull Person person) {
		super(id, at, sequence, operation, by);
		this.person = person;
	}
	
	public PersonRevision(@NonNull PersonRevision other) {
		super(other);
		// Shares the same Person object with the original rather than copying it.
		this.person = other.person;
	}
	
	private static final String PERSON_FIELD = "person";
	public PersonRevision(@NonNull GenericRecord record) {
		super(record);
		// The person field must hold a nested record; other value types fail this cast.
		person = new Person(((GenericRecord)record.get(PERSON_FIELD)));
	}

	@Override
	public GenericRecord getGenericRecord() {
		// Throws NullPointerException if person is null, as it is after the no-argument
		// constructor.
		return getGenericRecordBuilder()
				.set(PERSON_FIELD, getPerson().getGenericRecord())
				.build();
	}

}
