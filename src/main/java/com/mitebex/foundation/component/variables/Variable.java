package com.mitebex.foundation.component.variables;

import org.jdom.Element;

/**
 * A named value of an event or incident.
 */
public class Variable {
	private final String name;
	private final String value;

	public Variable(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return the variable as <code>&lt;NAME&gt;VALUE&lt;/NAME&gt;</code>, the form in which an event
	 *         element holds its variables
	 */
	public Element createElement() {
		// The name becomes the element name, so it must be a legal XML name or JDOM rejects it.
		return new Element(name).setText(value);
	}
}
