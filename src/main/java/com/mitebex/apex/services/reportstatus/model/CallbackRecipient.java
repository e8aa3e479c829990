/*
 * Holds a recipient's id, target name and category, all fixed at construction; only the
 * one-argument constructor leaves id and category null.
 */
package com.mitebex.apex.services.reportstatus.model;

import com.quabelor.domain.recipient.RecipientCategory;

import java.io.Serializable;
import java.util.UUID;

/** A recipient named in a callback; one that could not be found has only its target name. */
public class CallbackRecipient implements Serializable {

    private static final long serialVersionUID = 1L;

    private final UUID id;
    private final String targetName;
    private final RecipientCategory recipientType;

    /**
     * For a name that matched no recipient: getId and getRecipientType then return null.
     */
    public CallbackRecipient(String targetName) {
        this(null, targetName, null);
    }

    public CallbackRecipient(UUID id, String targetName, RecipientCategory recipientType) {
        this.id = id;
        this.targetName = targetName;
        this.recipientType = recipientType;
    }

    public UUID getId() {
        return id;
    }

    public String getTargetName() {
        return targetName;
    }

    /**
     * The getter is named for a type but returns the RecipientCategory given at construction.
     */
    public RecipientCategory getRecipientType() {
        return recipientType;
    }
}
