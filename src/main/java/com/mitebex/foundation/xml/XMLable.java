package com.mitebex.foundation.xml;

import org.jdom.Document;

/**
 * An object that can render itself as XML.
 */
public interface XMLable {

	/**
	 * @return this object as a JDOM document
	 */
	Document toDocument();

	/**
	 * @return this object as XML text
	 */
	String toXML();
}
