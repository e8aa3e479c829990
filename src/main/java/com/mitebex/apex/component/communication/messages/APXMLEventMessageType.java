package com.mitebex.apex.component.communication.messages;

/**
 * The method of an inbound event message: add its events, delink (stop) their notifications, or
 * report them delivered.
 */
public enum APXMLEventMessageType {
	/**
	 * Renaming a constant changes the text that name() gives and valueOf() accepts.
	 */
	ADD, DELINK, DELIVERED
}
