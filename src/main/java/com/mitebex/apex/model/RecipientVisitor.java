package com.mitebex.apex.model;

/**
 * Visits recipients through {@link Recipient#accept(RecipientVisitor)}.
 */
public interface RecipientVisitor {
    /**
     * One method for every recipient kind; isPerson and isDevice tell the kinds apart.
     */
    void visit(Recipient recipient);
}
