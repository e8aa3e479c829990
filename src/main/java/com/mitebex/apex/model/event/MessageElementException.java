package com.mitebex.apex.model.event;

/** An XML element that is not the message expected (such as an event built from another element). */
public class MessageElementException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessageElementException(String message) {
        super(message);
    }
}
