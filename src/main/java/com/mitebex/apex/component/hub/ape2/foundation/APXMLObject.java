/*
 * Holds one parsed ApXML transaction: its id, method, method subclass, data tags and their type
 * attributes, each stored through the setters of APXMLInterface. It also offers a static decoder
 * for XML character entities. Both tables start empty, so their getters return an empty table, not
 * null, until a setter replaces them. Each setter keeps the very table it is given.
 */
package com.mitebex.apex.component.hub.ape2.foundation;

import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An ApXML transaction as read by {@link APXMLHandler}. */
public class APXMLObject implements APXMLInterface {

	/**
	 * Group 1 is the text between '&' and ';', such as "#65", "#x41" or "amp". Other names, such
	 * as "&nbsp;", do not match and stay as written.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos);");

	private String transactionId;
	private String method;
	private String methodSubclass;
	private Hashtable<String, List<String>> dataTags = new Hashtable<String, List<String>>();
	private Hashtable<String, String> typeAttributes = new Hashtable<String, String>();

	/**
	 * @return the text with its XML character entities (named, decimal and hexadecimal) replaced by
	 *         the characters they stand for
	 */
	public static String characterEntityDecode(String text) {
		Matcher matcher = ENTITY.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String entity = matcher.group(1);
			String decoded;
			switch (entity) {
				case "amp": decoded = "&"; break;
				case "lt": decoded = "<"; break;
				case "gt": decoded = ">"; break;
				case "quot": decoded = "\""; break;
				case "apos": decoded = "'"; break;
				default:
					// Only numeric entities reach this branch. For "#x41", index 1 is 'x', so "41"
					// is read in base 16 as 65, giving "A". A number beyond int range makes
					// parseInt throw, and a value that is no code point makes toChars throw.
					boolean hex = entity.charAt(1) == 'x' || entity.charAt(1) == 'X';
					decoded = new String(Character.toChars(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10)));
			}
			// Without quoting, a decoded "$" (from "&#36;") or "\" would be read as a group
			// reference or escape by appendReplacement.
			matcher.appendReplacement(result, Matcher.quoteReplacement(decoded));
		}
		// Copies the text after the last entity; when nothing matched, this is the whole text.
		matcher.appendTail(result);
		return result.toString();
	}

	@Override
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	@Override
	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public String getMethodString() {
		return method;
	}

	@Override
	public void setMethodSubclass(String methodSubclass) {
		this.methodSubclass = methodSubclass;
	}

	public String getMethodSubclass() {
		return methodSubclass;
	}

	@Override
	public void setDataTags(Hashtable<String, List<String>> dataTags) {
		this.dataTags = dataTags;
	}

	public Hashtable<String, List<String>> getDataTags() {
		return dataTags;
	}

	@Override
	public void setTypeAttributes(Hashtable<String, String> typeAttributes) {
		this.typeAttributes = typeAttributes;
	}

	public Hashtable<String, String> getTypeAttributes() {
		return typeAttributes;
	}
}
