/*
 * Revision that carries a Form on top of the common revision fields handled by RevisionBase. Both
 * constructors and getGenericRecord hand the shared fields to the base class and deal only with
 * the form, stored under the "form" field name.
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
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class FormRevision extends RevisionBase
{
    private static final String FORM_FIELD = "form";

    private Form form;

    public FormRevision(@NonNull FormRevision other)
    {
        super(other);
        this.form = other.getForm();
    }

    public FormRevision(@NonNull GenericRecord record)
    {
        super(record);
        this.form = new Form((GenericRecord) record.get(FORM_FIELD));
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        // Expects form to be set: the builder constructor rejects a null form, but the no-args
        // constructor leaves it null.
        return getGenericRecordBuilder()
                .set(FORM_FIELD, getForm().getGenericRecord())
                .build();
    }

    /**
     * Lombok generates builder() from this constructor, so the builder takes the base fields plus
     * form, using the v2 Operation and PersonReference types.
     */
    @Builder
    @SuppressWarnings("unused")
    public FormRevision(
            UUID id, Date at, Long sequence, Operation operation,
            com.quabelor.messaging.schema.revisions.v2.PersonReference by, @NonNull Form form)
    {
        super(id, at, sequence, operation, by);
        this.form = form;
    }
}
