/*
 * Lists the four vendor outcomes, which VendorResponse reads back by exact name.
 */
package com.quabelor.messaging.schema.vendorresponses.v1;

public enum VendorResponseStatus {
    DELIVERED, FAILED, BOUNCED, QUERY_FAILED
}
