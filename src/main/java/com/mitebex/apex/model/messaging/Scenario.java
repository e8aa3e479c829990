package com.mitebex.apex.model.messaging;

/**
 * A prepared message a person can send, for example through a fast-access number on the phone.
 */
public interface Scenario {

    long getId();
}
