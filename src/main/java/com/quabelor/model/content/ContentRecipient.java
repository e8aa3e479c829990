package com.quabelor.model.content;

/**
 * A recipient as notification content knows it: by id.
 */
public interface ContentRecipient {
    /**
     * A primitive long, so every recipient carries some numeric id.
     */
    long getId();
}
