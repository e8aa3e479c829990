package com.mitebex.foundation.utility;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * JDOM helpers.
 */
public final class JDOMUtility {

	private JDOMUtility() {
	}

	/**
	 * @param pretty true for indented output, false for compact output
	 * @return an outputter writing UTF-8
	 */
	public static XMLOutputter getXMLOutputter(boolean pretty) {
		Format format = pretty ? Format.getPrettyFormat() : Format.getCompactFormat();
		// Each call gets a new Format, so setting the encoding affects no other outputter.
		format.setEncoding("UTF-8");
		return new XMLOutputter(format);
	}
}
