/*
 * Holds one revision whose payload is a Site, adding that payload to the id, time, sequence,
 * operation and author fields kept by RevisionBase. Each constructor first runs the matching
 * RevisionBase constructor and then sets the site. getGenericRecord writes the Site under the same
 * "site" key the record constructor reads.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;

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
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SiteRevision extends RevisionBase {

	/**
	 * Key under which the nested Site record is both read and written.
	 */
	private static final String SITE_FIELD = "site";
	private Site site;

	@Builder
	public SiteRevision(
		final UUID id,
		final Date at,
		final Long sequence,
		final Operation operation,
		final com.quabelor.messaging.schema.revisions.v2.PersonReference by,
		@NonNull final Site site
	) {
		super(id, at, sequence, operation, by);
		this.site = site;
	}

	public SiteRevision(@NonNull final SiteRevision other) {
		super(other);
		// Reuses the same Site instance rather than building a new one.
		this.site = other.getSite();
	}

	public SiteRevision(@NonNull final GenericRecord record) {
		super(record);
		// The "site" value must be a GenericRecord, or the cast fails.
		this.site = new Site((GenericRecord) record.get(SITE_FIELD));
	}

	@Override
	public GenericRecord getGenericRecord() {
		return getGenericRecordBuilder()
			.set(SITE_FIELD, getSite().getGenericRecord())
			.build();
	}
}
