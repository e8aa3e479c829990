/*
 * Shared immutable header for the revision messages: a type tag plus org id, message id and
 * timestamp. The subclass constructor sets them once, and they are read through the getters.
 */
package com.quabelor.messaging.schema.ocr_revisions.v1;

import java.util.Date;
import java.util.UUID;

import lombok.NonNull;

public abstract class OCRRevisionBase {
    // Members
    protected @NonNull final OCRRevisionType TYPE;
    protected @NonNull final UUID orgId;
    protected @NonNull final UUID msgId;
    protected @NonNull final Date at;

    /**
     * Lombok checks every parameter first, so any null throws NullPointerException before a field
     * is set.
     */
    public OCRRevisionBase(@NonNull OCRRevisionType TYPE, @NonNull UUID orgId, @NonNull UUID msgId, @NonNull Date at){
        this.TYPE = TYPE;
        this.orgId = orgId;
        this.msgId = msgId;
        this.at = at;
    }

    // Properties
    public @NonNull OCRRevisionType getTYPE(){
        return this.TYPE;
    }

    public @NonNull UUID getOrgId(){
        return this.orgId;
    }

    public @NonNull UUID getMsgId(){
        return this.msgId;
    }

    public @NonNull Date getAt(){
        return this.at;
    }
}
