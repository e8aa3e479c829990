package com.mitebex.apex.services.reportstatus.audit;

import java.io.Serializable;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/** A recipient as a callback reports it: its id, target name and status. */
@Getter
@Setter
public class RecipientReference implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final, so Lombok generates no setter for it; only a subclass constructor chooses the type.
     */
    private final RecipientType recipientType;
    private UUID id;
    private String targetName;
    private String status;

    public RecipientReference(RecipientType recipientType) {
        this.recipientType = recipientType;
    }
}
