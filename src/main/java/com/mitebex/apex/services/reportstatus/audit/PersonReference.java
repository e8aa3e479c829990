/*
 * A person recipient: the base class fixes its type as PERSON, and this class adds the first and
 * last name.
 */
package com.mitebex.apex.services.reportstatus.audit;

import lombok.Getter;
import lombok.Setter;

/** A person as a callback reports it. */
@Getter
@Setter
public class PersonReference extends RecipientReference {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;

    public PersonReference() {
        super(RecipientType.PERSON);
    }
}
