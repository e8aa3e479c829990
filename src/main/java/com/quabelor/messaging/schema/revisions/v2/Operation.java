/*
 * The kinds of change a revision records; OnCallReminderConfigRevision stores one per revision.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum Operation  {
	INSERT,
	UPDATE,
	DELETE;
}
