/*
 * Wraps one Response in a revision record. RevisionBase builds and reads the shared revision
 * fields, and this class adds only the nested response under the "response" field.
 */
package com.quabelor.messaging.schema.revisions.v3;

import com.quabelor.messaging.schema.revisions.RevisionBase;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

import org.apache.avro.generic.GenericRecord;

@EqualsAndHashCode(callSuper = true)
public class ResponseRevision extends RevisionBase {
    private static final String RESPONSE_FIELD = "response";

    private Response response;

    public ResponseRevision(@NonNull ResponseRevision template) {
        super(template);
        this.response = template.getResponse();
    }

    public ResponseRevision(@NonNull GenericRecord genericRecord) {
        super(genericRecord);
        this.response = getSafeReferenceValue(genericRecord.get(RESPONSE_FIELD), Response.class);
    }

    /**
     * response must be non-null here, because its record is built with no null check; the
     * no-argument and single-argument constructors do not enforce this, so set it first.
     */
    @Override
    public GenericRecord getGenericRecord() {
        return getGenericRecordBuilder()
            .set(RESPONSE_FIELD, getResponse().getGenericRecord())
            .build();
    }

    public static ResponseRevisionBuilder builder() {
        return new ResponseRevisionBuilder();
    }

    /**
     * The response carried by this revision
     */
    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    @Builder
    public ResponseRevision(UUID id, Date at, Long sequence, Operation operation, PersonReference by, @NonNull Response response) {
        super(id, at, sequence, operation, by);
        this.response = response;
    }

    public ResponseRevision(Response response) {
        this.response = response;
    }

    public ResponseRevision() {
    }
}
