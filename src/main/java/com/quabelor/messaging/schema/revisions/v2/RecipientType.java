/*
 * Kinds of recipient that RecipientReference stores in its recipientType field.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum RecipientType {

	GROUP,
	PERSON,
	DEVICE,
	SITE,
	DYNAMIC_TEAM,
	TEAM

}
