/*
 * Immutable revision message linking a person to an OCR config; its type tag is always
 * OCRConfigRevision, and the org, message and time fields are held by the base.
 */
package com.quabelor.messaging.schema.ocr_revisions.v1;

import java.util.Date;
import java.util.UUID;

import lombok.Builder;
import lombok.NonNull;

public class OCRConfigRevision extends OCRRevisionBase {

    // Members
    protected @NonNull final UUID personId;
    protected @NonNull final UUID ocrConfigId;

    /**
     * Lombok derives the builder from this constructor, so the builder offers no type setter.
     */
    @Builder
    public OCRConfigRevision(@NonNull UUID personId, @NonNull UUID ocrConfigId, @NonNull UUID orgId, @NonNull UUID msgId, @NonNull Date at){
        super(OCRRevisionType.OCRConfigRevision, orgId, msgId, at);
        this.personId = personId;
        this.ocrConfigId = ocrConfigId;
    }

    // Properties
    public @NonNull UUID getPersonId(){
        return this.personId;
    }

    public @NonNull UUID getOcrConfigId(){
        return this.ocrConfigId;
    }
}
