package com.quabelor.reb.client.common;

/**
 * An entity id as the client passes it, in text form.
 */
public class Id {

    private final String value;

    /**
     * Stored as given, and null or empty text is accepted.
     */
    public Id(String value) {
        this.value = value;
    }
}
