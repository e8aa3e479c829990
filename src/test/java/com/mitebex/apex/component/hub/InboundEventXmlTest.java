/*
 * Reads inbound XML two ways and checks what each produces. APXMLData turns an alarmpoint message
 * into events, and each event is then validated against the predicates of an event domain, with
 * every failure recorded by a RecordingAuditService. APXMLHandler drives a SAX reader over
 * transaction documents and fills an APXMLObject with header fields and data tags. The tests share
 * only the MESSAGE constant, and each builds its own parser objects.
 */
package com.mitebex.apex.component.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.audit.RecordingAuditService;
import com.mitebex.apex.component.communication.messages.APXMLEventMessageType;
import com.mitebex.apex.component.hub.ape2.foundation.APXMLException;
import com.mitebex.apex.component.hub.ape2.foundation.APXMLHandler;
import com.mitebex.apex.component.hub.ape2.foundation.APXMLObject;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.PredicateImpl;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.event.MessageElementException;
import com.mitebex.foundation.component.variables.Variable;
import com.mitebex.foundation.type.Priority;
import java.util.List;
import javax.xml.parsers.SAXParserFactory;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.xml.sax.XMLReader;

class InboundEventXmlTest {

    /**
     * One incident holding one event, sent with the ADD method. The recipients element has two r
     * children, the severity text is padded with spaces, and the preview element is expected to
     * become metadata rather than a variable.
     */
    private static final String MESSAGE = "<alarmpoint><method methodType=\"ADD\"/><incident incidentId=\"INC-7\">"
            + "<event eventId=\"e1\" domain=\"generic\" priority=\"HIGH\"><agent_client_id>ops</agent_client_id>"
            + "<recipients><r>ann</r><r>bob</r></recipients><severity> Major </severity>"
            + "<enhanced_message_id>42</enhanced_message_id><preview>true</preview></event></incident></alarmpoint>";

    /**
     * Builds a domain predicate with value validation always switched on. The regex may be null,
     * and each given value is added to the allowed list, which only matters for LIST predicates.
     */
    private static PredicateImpl predicate(String name, boolean required, CustomType type, String regex, String... values) {
        PredicateImpl predicate = new PredicateImpl();
        predicate.setName(name);
        predicate.setRequired(required);
        predicate.setValidateValues(true);
        predicate.setType(type);
        predicate.setValidateRegularExpression(regex);
        for (String value : values) {
            predicate.addValue(value);
        }
        return predicate;
    }

    @Test
    void alarmpointMessageBecomesEventsValidatedAgainstTheirDomain() throws Exception {
        APXMLData data = new APXMLData();
        data.setXML(MESSAGE);
        // The key differs in case from the event's eventId "e1", yet the building variable still
        // reaches the event, as the assertion below shows.
        data.addEventVariable("E1", new Variable("building", "B2"));
        assertEquals(APXMLEventMessageType.ADD, data.getMethodType());
        List<Event> events = data.extractEvents();
        assertEquals(1, events.size());
        Event event = events.get(0);
        assertEquals("INC-7", event.getIncidentId());
        // The ADD method type gives newly extracted events the CREATE status.
        assertEquals(EventStatus.CREATE, event.getStatus());
        assertEquals(Priority.HIGH, event.getPriority());
        assertEquals("ops", event.getSender());
        // The r children become a list variable named after their parent element, kept in document
        // order.
        assertEquals(List.of("ann", "bob"), event.getListVariable("recipients"));
        // Text values are trimmed, so " Major " is stored as "Major".
        assertEquals("Major", event.getVariable("severity"));
        assertEquals("B2", event.getVariable("building"));
        assertTrue(event.getEventMetadata().isPreview());
        assertNull(event.getVariable("preview"));

        EventDomainImpl domain = new EventDomainImpl();
        // The predicate is named "Severity" while the variable is "severity", and the required
        // check still passes. Allowed values are Minor and Major.
        domain.addPredicate(predicate("Severity", true, CustomType.LIST, null, "Minor", "Major"));
        // The pattern is lowercase and the value B2 passes it; the predicate is optional.
        domain.addPredicate(predicate("building", false, CustomType.STRING, "b[0-9]+"));
        ((EventImpl) event).setDomain(domain);
        RecordingAuditService auditService = new RecordingAuditService();
        List<AuditEvent> audits = auditService.audits;
        assertTrue(event.finalValidateTokens(auditService));
        assertTrue(audits.isEmpty());

        // a value outside the list and a value not matching the pattern: both audited
        event.getEventCommodity().addData("severity", "Low");
        event.getEventCommodity().addData("building", "Annex");
        assertFalse(event.finalValidateTokens(auditService));
        // One audit per failing predicate, in the order the predicates were added to the domain.
        assertEquals(List.of(AlarmPointAuditEventType.EVENT_INVALID_PREDICATE_FAILED_LIST_VALIDATION,
                AlarmPointAuditEventType.EVENT_INVALID_PREDICATE_FAILED_STRING_VALIDATION),
                auditService.types());

        // a missing required predicate stops validation before the values are checked
        audits.clear();
        // The new required predicate has no matching variable. Only that one audit is raised,
        // naming the predicate, and the two bad values are not audited again.
        domain.addPredicate(predicate("site", true, CustomType.STRING, ".*"));
        assertFalse(event.finalValidateTokens(auditService));
        assertEquals(1, audits.size());
        assertEquals(List.of("site"), ((ProcessAuditEvent) audits.get(0)).getMessageParameters());
    }

    @Test
    void onlyAnEventElementMakesAnEvent() {
        // Only an element named event can be turned into an event.
        assertThrows(MessageElementException.class, () -> EventImpl.create(new Element("incident")));
        APXMLData data = new APXMLData();
        data.addIncident("INC-1");
        // A second incident on the same data is refused.
        assertThrows(RuntimeException.class, () -> data.addIncident("INC-2"));
        // The method type is only known after XML has been set.
        assertThrows(RuntimeException.class, data::getMethodType);
    }

    @Test
    void apxmlTransactionIsReadIntoItsDataTags() throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        APXMLHandler handler = new APXMLHandler();
        APXMLObject transaction = new APXMLObject();
        // The transaction id comes from the root attribute, and method and subclass come from the
        // header. Recipients is split at commas. The zones list is split by the delimiter given in
        // its sibling "-list-item-delimiter" element. The note carries a doubly escaped ampersand.
        handler.parse(reader, transaction, "<transaction id=\"t9\"><header><method>send</method><subclass>action</subclass></header>"
                + "<data><Recipients>ann, bob</Recipients><zones type=\"list\">a|b</zones><zones-list-item-delimiter>|</zones-list-item-delimiter>"
                + "<note>x &amp;amp; y</note></data></transaction>");
        assertEquals("t9", transaction.getTransactionId());
        assertEquals("send", transaction.getMethodString());
        assertEquals("action", transaction.getMethodSubclass());
        // Data tag keys are lowercased, and "ann, bob" is split at the comma with the space
        // trimmed away.
        assertEquals(List.of("ann", "bob"), transaction.getDataTags().get("recipients"));
        assertEquals(List.of("a", "b"), transaction.getDataTags().get("zones"));
        // The type attribute is kept in its own map, apart from the values.
        assertEquals("list", transaction.getTypeAttributes().get("zones"));
        // The SAX parser resolves the escape once, leaving "&amp;" in the tag; no second decoding
        // happens.
        assertEquals(List.of("x &amp; y"), transaction.getDataTags().get("note"));
        // Named, decimal and hexadecimal references are all decoded, and the two numeric forms of
        // the same character give the same result.
        assertEquals("x & y <\u00e9\u00e9>", APXMLObject.characterEntityDecode("x &amp; y &lt;&#233;&#xE9;&gt;"));

        // the same handler checks the next document's root again, and each transaction keeps its own tags
        assertThrows(APXMLException.class, () -> handler.parse(reader, new APXMLObject(), "<alarmpoint><method>send</method></alarmpoint>"));
        APXMLObject next = new APXMLObject();
        // Mixed-case tag names, and a delimiter element in the same case, still produce the
        // lowercase key and split on ";".
        handler.parse(reader, next, "<transaction><header><method>send</method></header><data><note>z</note>"
                + "<Zones>c;d</Zones><Zones-list-item-delimiter>;</Zones-list-item-delimiter></data></transaction>");
        assertEquals(List.of("z"), next.getDataTags().get("note"));
        assertEquals(List.of("c", "d"), next.getDataTags().get("zones"));
        // The second parse left the first transaction's tags untouched.
        assertEquals(List.of("x &amp; y"), transaction.getDataTags().get("note"));

        assertThrows(APXMLException.class, () -> handler.parse(reader, new APXMLObject(), "<alarmpoint/>"));
        // A transaction whose header has no method is refused, as is the empty alarmpoint root
        // above.
        assertThrows(APXMLException.class, () -> handler.parse(reader, new APXMLObject(), "<transaction><data/></transaction>"));
    }
}
