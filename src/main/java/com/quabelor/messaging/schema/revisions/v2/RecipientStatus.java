/*
 * Recipient states, with a parser that maps null or any unmatched text to INVALID.
 */
package com.quabelor.messaging.schema.revisions.v2;

public enum RecipientStatus {

	ACTIVE,
	INACTIVE,
	INVALID;

	public static RecipientStatus transformStatus(String status) {
		if(status == null)
			return INVALID;
		else
			switch(status) {
				case "ACTIVE": return ACTIVE;
				case "INACTIVE": return INACTIVE;
				// Matching is case-sensitive, so "active" also falls through to INVALID.
				default: return INVALID; 
			}
	}
	
}
