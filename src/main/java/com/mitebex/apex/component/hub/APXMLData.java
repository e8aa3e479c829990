package com.mitebex.apex.component.hub;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.communication.messages.APXMLEventMessageType;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.MessageElementException;
import com.mitebex.foundation.component.variables.Variable;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 
 * Wrapper Class for incoming data
 * 
 */
public class APXMLData extends AlarmPointObject {
	/*
	 * Tag name constants
	 */
	final public static String ALARMPOINT_ELEMENT = "alarmpoint";

	final public static String METHOD_ELEMENT = "method";

	final public static String METHOD_TYPE = "methodType";

	final public static String INCIDENT_ELEMENT = "incident";

	final public static String INCIDENT_ID = "incidentId";

	final public static String EVENT_ELEMENT = "event";

	final public static String EVENT_ID = "eventId";

	final public static String EVENT_DOMAIN = "domain";

	final public static String EVENT_PRIORITY = "priority";

	final public static String ATTR_ID = "id";

	/*
	 * Instance data
	 */
	private String message;

	/**
	 * Being transient, this is lost on deserialization; updateMessage before and updateDocument
	 * after keep it in the serialized message string.
	 */
	private transient Document messageDocument; /* Excluded from serialization. */

	/**
	 * Initialize the APXMLData object with a document from the passed in string.
	 * 
	 * @param s
	 *            - The string representation of the document.
	 */
	public void setXML(String s) {
		createDocument(s);
	}

	/**
	 * Get the XML string representation of this object.
	 * 
	 * @return String - The XML string representation of this object.
	 */
	public String getXML() {
		XMLOutputter outputter = new XMLOutputter();
		return outputter.outputString(getDocument());
	}

	/**
	 * Sets the value of Document
	 * 
	 * @param d
	 *            - The document to set.
	 */
	public void setDocument(Document d) {
		messageDocument = d;
	}

	/**
	 * Gets the document associated with this object.
	 * 
	 * @return Document - The document to for this object.
	 */
	public Document getDocument() {
		// A missing document is lazily replaced by an empty alarmpoint root, so getters never see
		// a null document.
		if (messageDocument == null) {
			initalizeDocument();
		}
		return messageDocument;
	}

	/**
	 * Create a document from the specified XML string.
	 * 
	 * @param s
	 *            - The string to create the document from.
	 */
	private void createDocument(String s) {
		try {
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Parsing failures are reported to the caller as an unchecked exception.
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			StringReader r = new StringReader(s);
			setDocument(builder.build(r));
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to parse XML message", e);
		}
	}

	/**
	 * Create a new Alarmpoint XML document.
	 */
	public void initalizeDocument() {
		Element root = new Element(ALARMPOINT_ELEMENT);

		messageDocument = new Document(root);
	}

	/**
	 * Adds the method element to the document.
	 * 
	 * @param methodName
	 *            - The APXMLEventMessageType to add to the document.
	 * 
	 * @exception AlarmPointInvalidStateException
	 *                if there is already a method in the document.
	 */
	public void addMethod(APXMLEventMessageType methodName) {
		Element pElement = new Element(METHOD_ELEMENT);

		pElement.setAttribute(METHOD_TYPE, methodName.toString());

		Element rootElement = getDocument().getRootElement();

		// Only one method element is allowed; the check runs after the element is built but before
		// anything is added, so a failed call leaves the document unchanged.
		if (rootElement.getChildren(METHOD_ELEMENT).size() > 0) {
			throw new AlarmPointInvalidStateException(logString(LogMessages.DUPLICATE_METHOD));
		} else {
			rootElement.addContent(pElement);
		}
	}

	/**
	 * Adds the incident element to the document.
	 * 
	 * @param incident
	 *            - The incident id to add to the document.
	 * 
	 * @exception AlarmPointInvalidStateException
	 *                if there is already a incident in the document.
	 */
	public void addIncident(String incident) {
		Element iElement = new Element(INCIDENT_ELEMENT);

		iElement.setAttribute(INCIDENT_ID, incident);

		Element rootElement = getDocument().getRootElement();

		// Only one incident element is allowed, checked before the document is changed.
		if (rootElement.getChildren(INCIDENT_ELEMENT).size() > 0) {
			throw new AlarmPointInvalidStateException(logString(LogMessages.DUPLICATE_INCIDENT));
		} else {
			rootElement.addContent(iElement);
		}

	}

	/**
	 * Adds the event element to the incident of the document.
	 * 
	 * @param eventId
	 *            - The id of the event to add to the document.
	 * @param domain
	 *            - The domain of the event to add to the document.
	 */
	public void addEvent(String eventId, String domain) {
		Element eElement = new Element(EVENT_ELEMENT);

		eElement.setAttribute(EVENT_ID, eventId);
		eElement.setAttribute(EVENT_DOMAIN, domain);

		Element rootElement = getDocument().getRootElement();

		Element iElement = rootElement.getChild(INCIDENT_ELEMENT);

		// Throws NullPointerException, not AlarmPointInvalidStateException, when addIncident has
		// not run yet.
		iElement.addContent(eElement);
	}

	/**
	 * Adds the event varible to the document.
	 * 
	 * @param eventId
	 *            - The id of the event to add the varible to.
	 * @param eventVar
	 *            - The event variable to add to the document.
	 * 
	 * @exception AlarmPointInvalidStateException
	 *                if there is no incident in the document.
	 */
	public void addEventVariable(String eventId, Variable eventVar) {

		Element element = eventVar.createElement();

		Element eElement = getEventNode(eventId);

		// getEventNode returns null for an unknown id, so this throws NullPointerException in that
		// case.
		eElement.addContent(element);
	}

	/**
	 * Sets the priority of the event with specified id to the specified priority.
	 * 
	 * @param eventId
	 *            - The id of the event to set the priority for.
	 * @param priority
	 *            - The priority to set.
	 */
	public void setEventPriority(String eventId, String priority) {
		Element eElement = getEventNode(eventId);

		// Same null case as addEventVariable when the event id is unknown.
		eElement.setAttribute(EVENT_PRIORITY, priority);
	}

	/**
	 * Adds an incident variable to the document.
	 * 
	 * @param incidentVar
	 *            - The incident variable to add to the document.
	 */
	public void addIncidentVariable(Variable incidentVar) {
		Element element = incidentVar.createElement();

		Element iElement = getIncidentNode();

		iElement.addContent(element);
	}

	/**
	 * Return the specified event node from the document.
	 * 
	 * @param eventId
	 *            - The id of the event node to return.
	 * 
	 * @return Element - The event node requested, or null if there is none.
	 */
	private Element getEventNode(String eventId) {
		Element iElement = getIncidentNode();

		List<Element> children = iElement.getChildren(EVENT_ELEMENT);

		for (Element element : children) {
			String eId = element.getAttributeValue(EVENT_ID);

			// Ids match case-insensitively and the first match wins; an event without an eventId
			// attribute throws NullPointerException here.
			if (eId.compareToIgnoreCase(eventId) == 0) {
				return element;
			}
		}

		return null;
	}

	/**
	 * Get the incident node.
	 * 
	 * @return Element - The incident node for the document.
	 * 
	 * @exception AlarmPointInvalidStateException
	 *                if there is no incident in the document.
	 */
	private Element getIncidentNode() {
		Element rootElement = getDocument().getRootElement();

		Element iElement = rootElement.getChild(INCIDENT_ELEMENT);

		if (iElement == null) {
			throw new AlarmPointInvalidStateException(logString(LogMessages.NO_INCIDENT));
		} else {
			return iElement;
		}
	}

	/**
	 * Creates a string representation of this object and stores it in the message field.
	 */
	public void updateMessage() {
		message = getXML();
	}

	/**
	 * Recreate the document from the message field.
	 */
	public void updateDocument() {
		createDocument(message);
	}

	/**
	 * Get the list of event ids from the document.
	 * 
	 * @return List<String> - List of the event ids in the document.
	 */
	public List<String> getEventIds() {
		List<String> eventIds = new LinkedList<String>();

		Element rootElement = getDocument().getRootElement();

		Element iElement = rootElement.getChild(INCIDENT_ELEMENT);

		// Unlike getIncidentNode, a missing incident here gives NullPointerException; events
		// without an id are skipped.
		List<Element> children = iElement.getChildren(EVENT_ELEMENT);

		for (Element element : children) {
			String id = element.getAttributeValue(EVENT_ID);

			if (id != null) {
				eventIds.add(id);
			}
		}

		return eventIds;
	}

	/**
	 * Get the incident id from the doucment.
	 * 
	 * @return String - The id from the document.
	 */
	public String getIncidentId() {
		Element rootElement = getDocument().getRootElement();

		Element iElement = rootElement.getChild(INCIDENT_ELEMENT);

		return iElement.getAttributeValue(INCIDENT_ID);
	}

	/**
	 * Extract the event from the document.
	 * 
	 * @return - The events objects that were extracted.
	 */
	public List<Event> extractEvents() throws MessageElementException {
		List<Event> events = new ArrayList<Event>();

		Element rootElement = getDocument().getRootElement();

		// Create an event for each event element and attach the incident id
		Element incidentElement = rootElement.getChild(INCIDENT_ELEMENT);

		List<Element> eventElements = incidentElement.getChildren(EVENT_ELEMENT);

		for (Element eventElement : eventElements) {
			Event event = EventImpl.create(eventElement);

			// The incident id is looked up again for every event; all events get the same value.
			event.setIncidentId(getIncidentId());

			events.add(event);
		}

		return events;
	}

	/**
	 * Get the Method type.
	 * 
	 * @return APXMLEventMessageType - The method type in the document.
	 * 
	 * @exception AlarmPointInvalidStateException
	 *                if there is no method tag in the document.
	 */
	public APXMLEventMessageType getMethodType() {
		Element rootElement = getDocument().getRootElement();

		Element p = rootElement.getChild(METHOD_ELEMENT);
		if (p == null) {
			throw new AlarmPointInvalidStateException(logString(LogMessages.NO_METHOD));
		} else {

			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// when the attribute is absent.
			return APXMLEventMessageType.valueOf(p.getAttributeValue(METHOD_TYPE));
		}
	}
}
