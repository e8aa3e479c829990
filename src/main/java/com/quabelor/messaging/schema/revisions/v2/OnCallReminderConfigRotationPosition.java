/*
 * Three constants naming rotation positions for an on-call reminder config.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum OnCallReminderConfigRotationPosition   {
	ALL,
	PRIMARY,
	PRIMARY_OR_SECONDARY;
}
