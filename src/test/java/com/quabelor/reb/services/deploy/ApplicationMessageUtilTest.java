/*
 * Exercises ApplicationMessageUtil on two paths: event fields become a property map and then
 * filled-in message text, and voice-script steps become a VoiceXML document with its response
 * menu. The first test builds the map from CommodityFields and a person, then fills ${...}
 * templates under each HtmlEscapeOption. The next two serialize VoiceXML with VoiceXMLUtil and
 * check both the XML text and the parsed-back object. The last adds a ResourceService and a
 * per-language dictionary to show which spoken text the dictionary rewrites.
 */
package com.quabelor.reb.services.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.mitebex.apex.model.resource.ResourceSet;
import com.mitebex.apex.services.node.ResourceService;
import com.quabelor.model.content.ContentPerson;
import com.quabelor.reb.client.panel.InternationalizedResponseChoice;
import com.quabelor.reb.client.panel.PlayPersonPropertyStep;
import com.quabelor.reb.client.panel.PlayPhraseStep;
import com.quabelor.reb.client.panel.PlayPropertyStep;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.VoiceScriptStep;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.PropertyBasicInfo;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.helper.VoiceXMLUtil;
import com.quabelor.reb.helper.xstream.voice.SayAs;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class ApplicationMessageUtilTest {

    /**
     * Returns a ContentPerson with fixed id 7, org 3 and country 1; only the preferred and site
     * language codes vary, so each test chooses which language the utility should pick.
     */
    static ContentPerson person(String language, String siteLanguage) {
        return new ContentPerson() {
            public long getId() { return 7; }
            public String getFirstName() { return "Ann"; }
            public String getLastName() { return "Lee"; }
            public String getPreferredLanguageCode() { return language; }
            public String getSiteLanguageCode() { return siteLanguage; }
            public long getOrgId() { return 3; }
            public long getCurrentCountryId() { return 1; }
        };
    }

    @Test
    void eventPropertiesFillTheMessageTemplate() {
        // Mixes a plain xAppProp_ property, an xAppProp_Lang_ property with #en and #fr variants,
        // a note with markup, a script element and a newline for the escape checks, and one name
        // without the prefix.
        List<CommodityField> fields = Arrays.asList(new CommodityField("xAppProp_Qty", List.of("5")),
            new CommodityField("xAppProp_Lang_Status#en", List.of("Open")),
            new CommodityField("xAppProp_Lang_Status#fr", List.of("Ouvert")),
            new CommodityField("xAppProp_Note", List.of("<b>hot</b><script>x()</script>\nline 2")),
            new CommodityField("unrelated", List.of("dropped")));
        // The person prefers FR in upper case while the site language is en; the asserts below
        // show the French variant is the one kept.
        Map<String, String> props = ApplicationMessageUtil.getNonConferencePropertyMap(fields.iterator(),
            person("FR", "en"), "Acme", null, false);

        // The prefix and the #fr suffix are gone and the key is lower case; the chosen language is
        // stored beside it under lang_status.
        assertEquals("Ouvert", props.get("status"));
        assertEquals("fr", props.get("lang_status"));
        // ${Person.FirstName} and ${other.companyName} come from the person and the company
        // argument, not from the fields; ${Status} finds the lower-case status key, so token
        // lookup ignores case, and ${missing} has no key at all.
        String template = "Hi ${Person.FirstName} of ${other.companyName}: ${Qty} units, ${Status}, ${missing}.";
        // This form replaces an unmatched token with an empty string, leaving ", ." at the end.
        assertEquals("Hi Ann of Acme: 5 units, Ouvert, .", ApplicationMessageUtil.propertyTokenReplacement(template, props));
        // Matched tokens are filled as before, but ${missing} is written back unchanged.
        assertEquals("Hi Ann of Acme: 5 units, Ouvert, ${missing}.", ApplicationMessageUtil
            .propertyTokenReplacementLeaveUnmatchedPlaceholders(template, props, ApplicationMessageUtil.HtmlEscapeOption.NONE, false));

        // With UNSUPPORTED and true, the b tags pass through, the script tags are escaped and the
        // newline becomes <br />.
        assertEquals("<b>hot</b>&lt;script&gt;x()&lt;/script&gt;<br />line 2", ApplicationMessageUtil.propertyTokenReplacement(
            "${note}", props, ApplicationMessageUtil.HtmlEscapeOption.UNSUPPORTED, true));
        // ALL escapes every angle bracket and leaves the newline as it was.
        assertEquals("&lt;b&gt;hot&lt;/b&gt;&lt;script&gt;x()&lt;/script&gt;\nline 2",
            ApplicationMessageUtil.propertyTokenReplacement("${note}", props, ApplicationMessageUtil.HtmlEscapeOption.ALL));
        assertEquals("hot line 2",
            ApplicationMessageUtil.propertyTokenReplacement("${note}", props, ApplicationMessageUtil.HtmlEscapeOption.STRIP));
    }

    @Test
    void voiceScriptRendersWithItsResponseMenu() {
        Map<String, String> props = new HashMap<>();
        props.put("building", "Tour Est");
        // Marks the building value as French, so it is spoken in French although the script
        // language is de.
        props.put("lang_building", "fr");
        // A HIERARCHY property: the arrow in this value comes out as ". ." in the spoken text,
        // with no language attribute.
        props.put("path", "Site -> Floor 2");
        // Stored in lower case while the step asks for person.firstName; the last assert shows the
        // lookup still finds it.
        props.put("person.firstname", "Ann");
        List<VoiceScriptStep> steps = Arrays.asList(new PlayPhraseStep("Hello"),
            new PlayPropertyStep(new TextProperty("Building", "u-1", false)),
            new PlayPropertyStep(new PropertyBasicInfo("Path", PropertyBaseType.HIERARCHY)),
            new PlayPersonPropertyStep("person.firstName"));
        // de is the script language, so the plain phrase step is tagged German.
        VoiceXML voiceXML = ApplicationMessageUtil.convertToVoiceXMLObject(steps, props, "de");

        ResponseChoice acknowledge = new ResponseChoice();
        acknowledge.setDigit(1);
        acknowledge.setVoicePrompt("acknowledge");
        acknowledge.getInternationalizedChoices().add(new InternationalizedResponseChoice("en", "Acknowledge", null));
        acknowledge.getInternationalizedChoices().add(new InternationalizedResponseChoice("fr", "Accepter", "accepter"));
        // The person prefers fr, so the French label Accepter names both the digit-1 choice and
        // its target.
        ApplicationMessageUtil.addResponseVoiceXML(person("fr", "en"), voiceXML, List.of(acknowledge), true, -1, null, null,
            false);

        String xml = VoiceXMLUtil.convertToVoiceXMLString(voiceXML);
        assertTrue(xml.startsWith("<?xml"), xml);
        assertTrue(xml.contains("<say-as interpret-as=\"TTS\" language=\"German\">Hello</say-as>"), xml);
        assertTrue(xml.contains("<say-as interpret-as=\"TTS\" language=\"French\">Tour Est</say-as>"), xml);
        assertTrue(xml.contains("<say-as interpret-as=\"TTS\">Site. . Floor 2</say-as>"), xml);
        // Without a resource service no translated prompt is chosen: the choice's own prompt is read.
        assertTrue(xml.contains("<say-as interpret-as=\"PHRASE\" language=\"French\">ToRespondWith</say-as>"), xml);
        assertTrue(xml.contains("<say-as interpret-as=\"TTS\" language=\"English\">acknowledge</say-as>"), xml);
        assertTrue(xml.contains("<choice dtmf=\"1\" next=\"Accepter\">Accepter</choice>"), xml);
        // Digit 9 for Repeat is added although only digit 1 was supplied.
        assertTrue(xml.contains("<choice dtmf=\"9\" next=\"Repeat\">Repeat</choice>"), xml);

        // Parsing the string back shows the document round-trips: one menu, and the first prompt
        // holds the four phrases in step order, the last being the person's first name.
        VoiceXML read = VoiceXMLUtil.convertToVoiceXMLObject(xml);
        assertEquals(1, read.getMenus().size());
        List<String> played = read.getForms().get(0).getBlocks().get(0).getPrompts().get(0).getPhrases().stream()
            .map(SayAs::getValue).collect(Collectors.toList());
        assertEquals(Arrays.asList("Hello", "Tour Est", "Site. . Floor 2", "Ann"), played);
    }

    @Test
    void withoutChoicesTheMenuOffersDismissAndRepeat() {
        VoiceXML voiceXML = ApplicationMessageUtil.addResponseVoiceXML(new VoiceXML(), true);
        String xml = VoiceXMLUtil.convertToVoiceXMLString(voiceXML);
        // With no choices, digit 1 goes to QUABELOR_REMOVE and the Press9 phrase is read in
        // English.
        assertTrue(xml.contains("<choice dtmf=\"1\" next=\"QUABELOR_REMOVE\">QUABELOR_REMOVE</choice>"), xml);
        assertTrue(xml.contains("<say-as interpret-as=\"PHRASE\" language=\"English\">Press9</say-as>"), xml);
    }

    @Test
    void dictionaryRewritesSpokenTextButNotPasswordsOrRecordedPhrases() {
        // Only checkPhrasesHaveExistingRecordings gives a real answer: a recording exists for
        // Welcome and no other phrase. The resource-set lookup finds nothing, and the two throwing
        // methods fail the test if the conversion calls them.
        ResourceService resources = new ResourceService() {
            public Collection<ResourceSet> getResourceSets(long orgId, String category, String phrase) {
                return Collections.emptyList();
            }

            public List<Boolean> checkPhrasesHaveExistingRecordings(long orgId, String category, List<String> phrases,
                List<String> languages) {
                return phrases.stream().map("Welcome"::equals).collect(Collectors.toList());
            }

            public void deleteExpiredResources() {
            }

            public Collection<ResourceSet> getResourceSets() {
                throw new UnsupportedOperationException();
            }

            public boolean uploadFile(java.io.File file, String baseFolder, Collection<ResourceSet> sets, boolean onlyNew) {
                throw new UnsupportedOperationException();
            }
        };
        Map<String, String> props = new HashMap<>();
        // Both values hold SQL, which the dictionary maps to sequel; only their property types
        // differ.
        props.put("pin", "SQL 42");
        props.put("host", "SQL db");
        PlayPhraseStep recorded = new PlayPhraseStep("Welcome");
        // A PHRASE step whose text has a recording, and the dictionary's welcome entry does not
        // apply to it.
        recorded.setPlayType(PlayType.PHRASE);
        List<VoiceScriptStep> steps = Arrays.asList(recorded,
            new PlayPropertyStep(new PropertyBasicInfo("pin", PropertyBaseType.PASSWORD)),
            new PlayPropertyStep(new PropertyBasicInfo("host", PropertyBaseType.TEXT)));
        // The dictionary's keys are lower case while the text says SQL, and sequel still replaces
        // it.
        VoiceXML voiceXML = ApplicationMessageUtil.convertToVoiceXMLObject(steps, props, "en", 3, resources,
            (orgId, codes) -> Map.of("en", Map.of("sql", "sequel", "welcome", "hello")));

        List<String> played = voiceXML.getForms().get(0).getBlocks().get(0).getPrompts().get(0).getPhrases().stream()
            .map(SayAs::getValue).collect(Collectors.toList());
        // Welcome stays as recorded, the PASSWORD value is spoken as stored, and only the TEXT
        // value is rewritten.
        assertEquals(Arrays.asList("Welcome", "SQL 42", "sequel db"), played);
    }
}
