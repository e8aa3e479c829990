package com.mitebex.apex.audit.messages;

import com.google.gson.Gson;

/**
 * The token message of a response audit: who responded (person and device), the response, and
 * the top recipient notification it answered with its recipient, as JSON.
 */
public class ResponseMessage {

    /**
     * One Gson is shared by every message, which is allowed because a Gson instance is
     * thread-safe.
     */
    private static final Gson GSON = new Gson();

    private final Long personId;
    private final Long deviceId;
    private final String response;
    private final long notificationId;
    private final long recipientId;

    public ResponseMessage(Long personId, Long deviceId, String response, long notificationId, long recipientId) {
        this.personId = personId;
        this.deviceId = deviceId;
        this.response = response;
        this.notificationId = notificationId;
        this.recipientId = recipientId;
    }

    /** The fields as a JSON object; absent (null) ones are left out. */
    public String getTokenMessage() {
        // Gson writes the fields by reflection, so renaming a field renames its JSON key.
        return GSON.toJson(this);
    }
}
