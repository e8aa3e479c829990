/*
 * Holds a directory, a delimiter and a list of attachment references, and converts them to and
 * from an Avro GenericRecord. The record constructor reads the three named fields through the
 * interface's helpers, and getGenericRecord writes them back under the same names. The copy
 * constructor rebuilds each attachment so the copy owns its list. Lombok supplies the accessors,
 * equality and the all-args constructor that the hand-written builder calls.
 */
package com.quabelor.messaging.schema.revisions.v1;

import com.quabelor.messaging.schema.XAvroGenericRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.generic.GenericRecordBuilder;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class EventAttachments implements XAvroGenericRecord
{
    private String directory;
    private String delimiter;
    private List<AttachmentFileReference> attachments;

    /**
     * Builds a new AttachmentFileReference from each element, so the copy gets its own list; a
     * null list stays null and an empty list becomes a new empty list.
     */
    public EventAttachments(@NonNull EventAttachments other)
    {
        this.directory = other.getDirectory();
        this.delimiter = other.getDelimiter();

        this.attachments = other.getAttachments() == null ?
                null :
                other.getAttachments()
                        .stream()
                        .map(a -> new AttachmentFileReference(a))
                        .collect(Collectors.toList());
    }

    public EventAttachments(@NonNull GenericRecord record)
    {
        this.directory = getSafeStringValue(record.get("directory"));
        this.delimiter = getSafeStringValue(record.get("delimiter"));
        // The raw cast is needed because GenericRecord.get returns Object; the interface helper
        // turns each element into an AttachmentFileReference.
        this.attachments = toXAvroGenericRecordsList((List) record.get("attachments"), AttachmentFileReference.class);
    }

    @Override
    public GenericRecord getGenericRecord()
    {
        return new GenericRecordBuilder(getSchema())
                .set("directory", getDirectory())
                .set("delimiter", getDelimiter())
                .set("attachments", toGenericRecordsList(attachments))
                .build();
    }

    public static EventAttachmentsBuilder builder()
    {
        return new EventAttachmentsBuilder();
    }

    public static class EventAttachmentsBuilder
    {
        private String directory;
        private String delimiter;
        private List<AttachmentFileReference> attachments;

        public EventAttachmentsBuilder directory(String dir)
        {
            directory = dir;
            return this;
        }
        public EventAttachmentsBuilder delimiter(String del)
        {
            delimiter = del;
            return this;
        }
        // Appends a single attachment, creating the list on first use
        public EventAttachmentsBuilder fileReference(AttachmentFileReference fr)
        {
            if(attachments == null)
            {
                attachments = new ArrayList<AttachmentFileReference>();
            }
            attachments.add(fr);
            return this;
        }

        /**
         * Replaces the whole list, dropping anything added through fileReference; later
         * fileReference calls then add into the very list passed here.
         */
        public EventAttachmentsBuilder attachments(List<AttachmentFileReference> attmnts)
        {
            attachments = attmnts;
            return this;
        }

        public EventAttachments build()
        {
            // Passes the builder's own list, so adding to the same builder after build also
            // changes the built object's attachments.
            return new EventAttachments(this.directory, this.delimiter, this.attachments);
        }

        @Override
        public String toString()
        {
            return "com.quabelor.messaging.schema.revisions.v3.Event.EventAttachmentsBuilder(directory=" + directory
                    + ", delimiter=" + delimiter + ", attachments=" + attachments + ")";
        }
    }
}
