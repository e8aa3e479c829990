/*
 * A plain enum of fourteen status constants with no fields or methods, so callers have only name()
 * and ordinal().
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum VendorResponseStatus {
    PROVIDER_DELIVERED,
    PROVIDER_QUEUED,
    DEVICE_DELIVERED,
    DEVICE_READ,
    CONNECTION_FAILURE,
    PROVIDER_TIMEOUT,
    DEVICE_ATTEMPT_FAILURE,
    DELIVERY_FAILURE,
    QUERY_FAILURE,
    PHONE_DELIVERY,
    SMS_BOUNCED,
    PROXY_QUEUED,
    VOICEMAIL_ATTEMPT_RETRY,
    CNS_PROVIDER_DELIVERED
}
