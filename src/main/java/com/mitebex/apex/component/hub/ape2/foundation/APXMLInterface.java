package com.mitebex.apex.component.hub.ape2.foundation;

import java.util.Hashtable;
import java.util.List;

/** What an ApXML transaction is read into: its id, method, subclass and data tags. */
public interface APXMLInterface {

	/**
	 * A reader fills an object through these setters; through this interface only the method can
	 * be read back.
	 */
	void setTransactionId(String transactionId);

	void setMethod(String method);

	String getMethodString();

	void setMethodSubclass(String methodSubclass);

	/** The data tags by lower-case name, each with its value or its list items. */
	void setDataTags(Hashtable<String, List<String>> dataTags);

	/** The type attributes of the data tags, by lower-case tag name. */
	void setTypeAttributes(Hashtable<String, String> typeAttributes);
}
