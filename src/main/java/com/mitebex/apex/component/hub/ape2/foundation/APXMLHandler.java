package com.mitebex.apex.component.hub.ape2.foundation;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.hub.LogMessages;
import com.mitebex.apex.component.hub.RegexEscapeUtil;
import com.mitebex.foundation.utility.StringUtility;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Stateful SAX handler for ApXML transactions; parse is synchronized because all parse state lives
 * in shared fields.
 */
public class APXMLHandler extends AlarmPointObject {

	// The APXMLInterface object
	APXMLInterface apxmlObject = null;

	// Parser handlers
	private ContentHandler contentHandler = new ContentHandler();

	private ErrorHandler errorHandler = new ErrorHandler();

	// Parser flags
	private boolean gotRoot = false;

	private boolean doMethodTag = false;

	private boolean doSubclassTag = false;

	private boolean doDataBlock = false;

	private boolean doDataBlockRecord = false;

	private boolean doGetDelimiter = false;

	// Parsed content
	private StringBuffer methodTagContent = new StringBuffer();

	private StringBuffer subclassTagContent = new StringBuffer();

	private String dataTag = "";

	private StringBuffer dataTagContent = new StringBuffer();

	private String valueDelimiter = "";

	private Hashtable<String, List<String>> dataTags = new Hashtable<String, List<String>>();

	private Hashtable<String, String> typeAttributes = new Hashtable<String, String>();

	private Hashtable<String, String> delimiterTable = new Hashtable<String, String>();

	// Add any debugging. . .
	private boolean debug = false;

	// Empty constructor
	public APXMLHandler() {
	}

	public APXMLHandler(boolean dbug) {
		debug = dbug;
	}

	/**
	 * doGetDelimiter is not cleared here; parse clears it in its finally block.
	 */
	public void reset() {
		gotRoot = false;

		doMethodTag = false;

		doSubclassTag = false;

		doDataBlock = false;

		doDataBlockRecord = false;

		methodTagContent.setLength(0);

		subclassTagContent.setLength(0);

		dataTag = "";

		valueDelimiter = "";

		dataTagContent.setLength(0);

		dataTags = new Hashtable<String, List<String>>();

		typeAttributes = new Hashtable<String, String>();

		delimiterTable = new Hashtable<String, String>();

		apxmlObject = null;
	}

	/**
	 * Tells the debug status of this object.
	 * 
	 * @return the debug status of true or false
	 * 
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * Sets the <code>debug</code> attribute of this object.
	 * 
	 * @param aBoolean
	 *            the debug status of true or false
	 * 
	 */
	public void setDebug(boolean aBoolean) {
		debug = aBoolean;
	}

	public synchronized void parse(XMLReader xmlReader, APXMLInterface apxObject, String XML) throws APXMLException {
		InputSource inputSource = null;

		StringReader xmlStream = null;

		this.apxmlObject = apxObject;

		xmlStream = new StringReader(XML);

		inputSource = new InputSource(xmlStream);

		// Both handlers are inner classes sharing this object's fields, so one handler instance
		// serves one parse at a time.
		xmlReader.setContentHandler(contentHandler);

		xmlReader.setErrorHandler(errorHandler);

		try {
			xmlReader.parse(inputSource); // parse xml

		} catch (IOException ex) {
			throw new APXMLException(ex.toString());
		} catch (SAXException ex) {
			throw new APXMLException(ex.toString());
		} finally {
			// Per-parse state is cleared even on failure, so the next document's root is checked
			// again. dataTags and typeAttributes were already handed to the APXMLInterface at
			// endDocument, so they are replaced rather than cleared.
			gotRoot = false;

			doMethodTag = false;

			doSubclassTag = false;

			doDataBlock = false;

			doGetDelimiter = false;

			methodTagContent.setLength(0);

			subclassTagContent.setLength(0);

			dataTag = "";

			dataTagContent.setLength(0);

			valueDelimiter = "";

			delimiterTable = new Hashtable<String, String>();

			dataTags = new Hashtable<String, List<String>>();

			typeAttributes = new Hashtable<String, String>();

			this.apxmlObject = null;
		}

		// Checked after parsing, so a document with no method element at all is rejected too.
		if (StringUtility.isEmptyString(apxObject.getMethodString())) {
			throw new APXMLException(logString(LogMessages.METHOD_TAG_UNDEFINED));
		}
	}

	// Error handler
	class ErrorHandler implements org.xml.sax.ErrorHandler {

		/**
		 * All parser errors are ignored; only fatal errors that the parser raises itself stop
		 * parsing.
		 */
		public void warning(SAXParseException ex) throws SAXException {
		}

		public void error(SAXParseException ex) throws SAXException {
		}

		public void fatalError(SAXParseException ex) throws SAXException {
		}
	}

	// SAX parser content handler
	class ContentHandler implements org.xml.sax.ContentHandler {

		public void setDocumentLocator(Locator locator) {
		}

		public void startDocument() throws SAXException {
		}

		public void endDocument() throws SAXException {
			// At the end of the document, split delimited list values and hand the tables over

			RegexEscapeUtil escapeUtil = new RegexEscapeUtil();

			for (String key : dataTags.keySet()) {
				List<String> value = dataTags.get(key);

				String theDelimiter = delimiterTable.get(key);

				// These recipient keys default to comma splitting when no explicit delimiter
				// element was given.
				if ((key.equalsIgnoreCase("person_id")
						|| key.equalsIgnoreCase("person_or_group_id")
						|| key.equalsIgnoreCase("group_id") || key
						.equalsIgnoreCase("recipients"))
						&& theDelimiter == null) {
					theDelimiter = ",";
				}

				// Only the first value is split; keys with no delimiter, or whose value lacks it,
				// keep their single raw entry.
				if (theDelimiter != null && value.get(0).contains(theDelimiter)) {
					Pattern delPattern = escapeUtil.escapeDelimiter(theDelimiter);
					// The delimiter is escaped into a literal pattern so characters such as '|'
					// are not read as regex syntax; entities are decoded before splitting.
					String[] elements = delPattern.split(APXMLObject.characterEntityDecode(value.get(0)));

					List<String> eleList = new ArrayList<String>();

					for (int i = 0; i < elements.length; i++) {
						eleList.add(elements[i].trim());
					}

					// Replacing the value of an existing key during keySet iteration does not
					// change the key set, so the loop can continue.
					dataTags.put(key, eleList);
				}
			}

			apxmlObject.setDataTags(dataTags);

			apxmlObject.setTypeAttributes(typeAttributes);

		}

		public void startPrefixMapping(String prefix, String uri) throws SAXException {
		}

		public void endPrefixMapping(String prefix) throws SAXException {
		}

		public void startElement(String namespaceURI, String localName, String rawName, Attributes attributes)
				throws SAXException {
			if (StringUtility.isEmptyString(localName)) {
				localName = rawName;
			}

			// If this is a root element, make sure it's ApXML
			if (!gotRoot) {
				// The first element seen must be transaction, in any case; otherwise parsing
				// stops.
				if (!localName.equalsIgnoreCase("transaction")) {
					throw new SAXException(logString(LogMessages.NOT_APXML));
				} else {
					// Top-level is transaction
					gotRoot = true;
				}
			}

			// Do the processing for each well-defined element
			if (localName.equalsIgnoreCase("header")) {
				// header tag, do nothing
			} else if (localName.equalsIgnoreCase("transaction")) {

				// grab id attribute, if exists
				transactionTagAttributes(attributes);

			} else if (localName.equalsIgnoreCase("method") && !doDataBlock) {
				// Beginning of method data
				doMethodTag = true;
			} else if (localName.equalsIgnoreCase("subclass") && !doDataBlock) {
				// Beginning of subclass data
				doSubclassTag = true;
			} else if (localName.equalsIgnoreCase("data")) { // top-level data
																// block
				// Beginning of data block
				doDataBlock = true;
			}

			else if (doDataBlock && localName.endsWith("-list-item-delimiter")) {
				// Beginning of list item data delimiter
				doGetDelimiter = true;
			}

			else if (doDataBlock) {
				// Anything starting within the data block that is not a
				// delimiter is treated as a key value pair
				dataTag = localName;

				// The type attribute is recorded at start time, keyed by the lowercased tag.
				dataTagAttributes(attributes);

				doDataBlockRecord = true;
			}
		}

		public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
			if (StringUtility.isEmptyString(localName)) {
				localName = rawName;
			}

			// for a "transaction" tag, do nothing
			if (localName.equalsIgnoreCase("transaction")) {
				// transaction tag, do nothing
			} else if (localName.equalsIgnoreCase("header")) {
				// header tag, do nothing
			} else if (localName.equalsIgnoreCase("method") && !doDataBlock) { // method tag, save it
				String temp = methodTagContent.toString().trim();
				if (StringUtility.isEmptyString(temp)) {
					throw new SAXException(logString(LogMessages.METHOD_TAG_UNDEFINED));
				} else {
					apxmlObject.setMethod(temp);
				}

				doMethodTag = false;

				methodTagContent.setLength(0);

			} else if (localName.equalsIgnoreCase("subclass") && !doDataBlock) { // subclass tag, save it
				String temp = subclassTagContent.toString().trim();

				apxmlObject.setMethodSubclass(temp);

				doSubclassTag = false;

				subclassTagContent.setLength(0);

			} else if (localName.equalsIgnoreCase("data")) { // end data blocks

				doDataBlock = false;

				doDataBlockRecord = false;

			} else if (doDataBlock && localName.endsWith("-list-item-delimiter")) {
				// Store the delimiter under the tag name that precedes the suffix

				String[] toks = localName.split("-list-item-delimiter");

				// Example: "recipients-list-item-delimiter" stores under "recipients". The key is
				// lowercased like the dataTags keys, so mixed-case names match in endDocument.
				delimiterTable.put(toks[0].toLowerCase(), valueDelimiter);

				doGetDelimiter = false;

				valueDelimiter = "";
			}

			else if (doDataBlock) { // Handle any defined data sub tags in the
				// data block

				doDataBlockRecord = false;

				// Keys are lowercased; a repeated tag overwrites the earlier value.
				String realTag = StringUtility.isEmptyString(dataTag) ? dataTag : dataTag.toLowerCase();

				List<String> contentList = new ArrayList<String>();

				contentList.add(dataTagContent.toString());

				dataTags.put(realTag, contentList);

				dataTag = "";

				dataTagContent.setLength(0);
			}
		}

		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {

		}

		public void skippedEntity(String name) throws SAXException {
		}

		public void processingInstruction(String target, String data) throws SAXException {
		}

		public void characters(char[] contentArray, int beginIndex, int length) throws SAXException {

			int count = 0;

			StringBuffer content = new StringBuffer();

			for (count = 0; count < length; count++) {
				// SAX may deliver one text node in several calls, so content is appended to
				// buffers rather than set.
				content.append(contentArray[beginIndex + count]);
			}

			// If in method tag, tuck contents into holding buffer
			if (doMethodTag && !doDataBlock) {
				methodTagContent.append(content.toString());
			}

			// If in subclass tag, tuck contents into holding buffer
			else if (doSubclassTag && !doDataBlock) {
				subclassTagContent.append(content.toString());
			}

			// If in data block tags, and the list item delimiter, tuck the
			// contents
			// into the saved content string
			else if (doDataBlock && doGetDelimiter) {
				// Delimiter text is trimmed, so a whitespace-only delimiter ends up empty.
				valueDelimiter += content.toString().trim();
			}

			// If in data block tags, tuck the contents into the saved content
			// string.
			else if (doDataBlock && doDataBlockRecord) {
				dataTagContent.append(content.toString());
			}
		}

		public int startCDATA() {
			return 0;
		}

		public int endCDATA() {
			return 0;
		}

		/** Look for id attribute value for the transaction tag. */
		private void transactionTagAttributes(Attributes attributes) {
			// get {id, value} pair from attributes
			int count = 0;

			String id = "";

			String localName = "";

			for (count = 0; count < attributes.getLength(); count++) {

				localName = attributes.getLocalName(count);

				if (StringUtility.isEmptyString(localName)) {
					localName = attributes.getQName(count);
				}

				if (localName.equalsIgnoreCase("id")) {
					id = attributes.getValue(count);
				}
			}

			// Set the transaction id if one was found
			if (id != "") {
				apxmlObject.setTransactionId(id);
			}
		}

		/** Look for type attribute value. */
		private void dataTagAttributes(Attributes attributes) {
			// get {type, value} pair from attributes

			int count = 0;
			String type = "";
			String localName = "";

			for (count = 0; count < attributes.getLength(); count++) {

				localName = attributes.getLocalName(count);

				// As with the transaction attributes, fall back to the qualified name.
				if (StringUtility.isEmptyString(localName)) {
					localName = attributes.getQName(count);
				}

				if (localName.equalsIgnoreCase("type")) {
					type = attributes.getValue(count);
				}
			}

			if (type.trim().length() > 0) {
				/*
				 * dataTag keys are stored lowercase.
				 */
				String realTag = StringUtility.isEmptyString(dataTag) ? dataTag : dataTag.toLowerCase();
				typeAttributes.put(realTag, type);
			}
		}

	}
}
