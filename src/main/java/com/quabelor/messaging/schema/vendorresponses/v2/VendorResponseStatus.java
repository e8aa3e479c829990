/*
 * Fixed set of status constants that VendorResponse reads from and writes to its Avro status field
 * through the interface's enum helpers.
 */
package com.quabelor.messaging.schema.vendorresponses.v2;

@Deprecated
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
