/*
 * The outcomes a vendor response can report.
 */
package com.quabelor.messaging.schema.revisions.v1;

public enum VendorResponseStatus {
	DELIVERED,
	FAILED,
	BOUNCED,
	QUERY_FAILED
}
