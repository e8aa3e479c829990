package com.mitebex.apex.component.communication;

import java.io.Serializable;

/**
 * What an event carries about itself beside its data: whether it is a preview that no one
 * receives, and its response choices as JSON.
 */
public class EventMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean preview;
    private String responseChoices;

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public String getResponseChoices() {
        return responseChoices;
    }

    public void setResponseChoices(String responseChoices) {
        this.responseChoices = responseChoices;
    }
}
