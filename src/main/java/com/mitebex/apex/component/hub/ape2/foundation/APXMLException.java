package com.mitebex.apex.component.hub.ape2.foundation;

/** An ApXML transaction that could not be read. */
public class APXMLException extends Exception {

	/**
	 * Fixed serial version; the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public APXMLException(String message) {
		super(message);
	}
}
