/*
 * Enumerates the values a VendorResponse carries in its status field, read and written through the
 * Avro enum helpers.
 */
package com.quabelor.messaging.schema.responses.v2;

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
  CNS_PROVIDER_DELIVERED;
}
