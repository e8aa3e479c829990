/*
 * Builds the text and voice content of notification messages from templates, property values and
 * recipient languages. getNonConferencePropertyMap turns event fields into a map keyed by
 * lowercase property names, choosing a translation and a recording for each property. That map
 * feeds ${name} token replacement in SMS and email templates, and it feeds
 * convertToVoiceXMLObject, which turns voice script steps into one spoken prompt.
 * addResponseVoiceXML then appends a DTMF menu built from response choices to that VoiceXML, so
 * content is built before the menu, and both voice paths run their phrases through org dictionary
 * substitution when an org id and both services are given. The voice menu entries, HTML tag maps
 * and Jsoup whitelist are static tables filled once at class load and shared by every call, and
 * template lookups walk an ordered list of language codes that ends with English and then any
 * non-empty template.
 */
package com.quabelor.reb.services.deploy;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.mitebex.apex.component.device.engine.phone.VoiceLanguages;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.live.DispatchLiveNotification;
import com.mitebex.apex.model.resource.ResourceSet;
import com.mitebex.apex.model.resource.ResourceSetType;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.model.content.ContentPerson;
import com.quabelor.reb.client.conference.ExternalConference;
import com.quabelor.reb.client.event.EventResponseChoices;
import com.quabelor.reb.client.panel.Choice;
import com.quabelor.reb.client.panel.EmailTemplate;
import com.quabelor.reb.client.panel.InternationalizedResponseChoice;
import com.quabelor.reb.client.panel.InternationalizedVoiceScriptStep;
import com.quabelor.reb.client.panel.PlayEventPropertyStep;
import com.quabelor.reb.client.panel.PlayOtherPropertyStep;
import com.quabelor.reb.client.panel.PlayPersonPropertyStep;
import com.quabelor.reb.client.panel.PlayPhraseStep;
import com.quabelor.reb.client.panel.PlayPropertyStep;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.PromptInputStep;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.SmsTemplate;
import com.quabelor.reb.client.panel.VoiceScriptStep;
import com.quabelor.reb.client.panel.VoiceScriptStepType;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.PropertyBasicInfo;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.helper.ListUtil;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.UuidGeneratorHelper;
import com.quabelor.reb.helper.xstream.voice.FormBlock;
import com.quabelor.reb.helper.xstream.voice.MenuChoice;
import com.quabelor.reb.helper.xstream.voice.SayAs;
import com.quabelor.reb.helper.xstream.voice.VoiceForm;
import com.quabelor.reb.helper.xstream.voice.VoiceMenu;
import com.quabelor.reb.helper.xstream.voice.VoicePrompt;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.dictionary.DictionaryService;
import com.quabelor.reb.util.HtmlEscaper;
import com.quabelor.reb.util.NotificationEventUtil;
import com.quabelor.services.AttachmentStorageService;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;

/**
 * Common/Shared utility class for applications
 *
 */
public class ApplicationMessageUtil
{
    public static final int INVALID_RESPONSE_MAX_RETRY_TIMES = 3;

    public static final int MAX_BROWSER_SUBJECT_CHARACTERS = 50;

    public static final String MESSAGE_DELETE_ACTION = "Remove";
    /**
     * Next action sent by the default "press 1 to dismiss" menu entry. It is also that entry's
     * prompt text, because the menu is built by passing s[2][0] as both the prompt text and the
     * next action.
     */
    public static final String QUABELOR_DELETE_ACTION = "QUABELOR_REMOVE";

    public static final int MAX_VOICE_RESPONSE_RETRY = 3;

    /**
     * DTMF key of the repeat entry. The spoken "Press9" phrase in VOICE_MESSAGE_PRESS_TO_REPEAT is
     * written out separately, so changing this digit means changing that phrase name too, or the
     * two fall out of step.
     */
    public static final String VOICE_KEY_TO_REPEAT = "9";
    /**
     * DTMF key of the dismiss entry; like the repeat key, it must stay in step with the "Press1"
     * phrase in VOICE_MESSAGE_PRESS_TO_DELETE.
     */
    public static final String VOICE_KEY_TO_DELETE = "1";

    public static final String VOICE_KEY_NO_DTMF = "[NO_DTMF]";

    public static final String VOICE_KEY_NO_STOP_TONE =
            "[NO_STOP_TONE]";

    public static final String VOICE_REPEAT_ACTION = "Repeat";

    public static final String VOICE_MESSAGE_KEY_NOT_VALID = "NotValidResponse";
    public static final String VOICE_MESSAGE_PROCESSED = "YourResponseHasBeenProcessed";
    public static final String VOICE_MESSAGE_DISMISSED = "MessageDismissed";
    public static final String VOICE_MESSAGE_NO_DEVICE_CONTENT =
            "Unable to play alert. No device content was created for alert";
    public static final String VOICE_MESSAGE_TRIAL_INSUFFICIENT_CONFERENCE_CREDITS =
            "The quabeLor account has insufficient conference credits." +
                    " This conference is not available.";
    public static final String VOICE_MESSAGE_NODTMF = "NoDTMF";
    public static final String VOICE_MESSAGE_NOT_ASSOCIATED =
            "YourParticipationIsNoLongerRequired";
    public static final String VOICE_MESSAGE_ALREADY_RESPONDED =
            "YouHaveAlreadyRespondedToTheMessageWith";
    public static final String VOICE_ERROR_TIME_OUT = "USER_RESPONSE_TIMEOUT";

    /**
     * Marks audit text built from the format strings below; the "<,,>" delimiter separates the
     * formatted fields so they can be split apart again.
     */
    public static final String RESPONSE_MAPPING_AUDIT_DATA_PREFIX =
            "RESPONSE_MAPPING_AUDIT_DATA:";
    public static final String RESPONSE_MAPPING_AUDIT_DATA_DELIMITER = "<,,>";
    /**
     * String.format template with two slots: String.format(RESPONSE_MAPPING_AUDIT_DATA, "a", "b")
     * gives "RESPONSE_MAPPING_AUDIT_DATA:a<,,>b". DATA2 and DATA3 each append one more delimiter
     * and slot, so they take three and four arguments.
     */
    public static final String RESPONSE_MAPPING_AUDIT_DATA =
            RESPONSE_MAPPING_AUDIT_DATA_PREFIX + "%s" +
                    RESPONSE_MAPPING_AUDIT_DATA_DELIMITER + "%s";
    public static final String RESPONSE_MAPPING_AUDIT_DATA2 =
            RESPONSE_MAPPING_AUDIT_DATA + RESPONSE_MAPPING_AUDIT_DATA_DELIMITER + "%s";
    public static final String RESPONSE_MAPPING_AUDIT_DATA3 =
            RESPONSE_MAPPING_AUDIT_DATA2 + RESPONSE_MAPPING_AUDIT_DATA_DELIMITER + "%s";

    public static final String MOBILE_MESSAGE_NO_DEVICE_CONTENT = "You have a new notification.";

    // Format: ${PropertyName} e.g. ${Qty}
    public static final String PROPERTY_TOKEN_PATTERN = "\\$\\{(.+?)\\}";

    /**
     * Language code "en", the same value as Locale.ENGLISH.toString() used by the template
     * lookups, and the last named fallback in getValueInRecipientLanguage and
     * getResponseChoiceWithFallback.
     */
    public static final String ENGLISH = "en";
    /**
     * These values go into SayAs entries of PlayType.PHRASE rather than being spoken as free text.
     * The "Press" prefix is joined with a digit, so response choice digit 3 produces the phrase
     * name "Press3".
     */
    public static final String VOICE_MESSAGE_TO_RESPOND_WITH = "ToRespondWith";
    public static final String VOICE_MESSAGE_PREFIX_PRESS_X = "Press";
    /**
     * Phrase pair announced before the repeat key: "ToRepeat" followed by "Press9". It is used
     * only inside SHARED_VOICE_RESPONSE.
     */
    private static final String[] VOICE_MESSAGE_PRESS_TO_REPEAT =
            new String[] {"ToRepeat", VOICE_MESSAGE_PREFIX_PRESS_X + "9"};
    /**
     * Phrase pair announced before the dismiss key: "ToDismiss" followed by "Press1". It is
     * package-visible for tests, and getVoiceMessagePressToDelete hands out a copy.
     */
    @VisibleForTesting
    static final String[] VOICE_MESSAGE_PRESS_TO_DELETE =
            new String[] {"ToDismiss", VOICE_MESSAGE_PREFIX_PRESS_X + "1"};

    /**
     * Largest chunk length produced by splitInChunks.
     */
    public static final int MAX_COMMODITY_FIELD_VALUE_SIZE = 2000;

    /**
     * The alternation tries "\r\n" before "\n", so a Windows line break is replaced once, not
     * twice. A lone "\r" is not matched.
     */
    public static final String LINE_BREAKS_REG_PATTEN = "(\r\n|\n)";
    public static final String HTML_BR_TAG = "<br />";
    public static final String WHITESPACE = " ";
    /**
     * Non-breaking space character, turned into a plain space for SMS and voice text.
     */
    public static final String NON_BREAKING_SPACE = "\u00A0";
    /**
     * Dictionary token pattern. A token is a lone "#", a single letter or digit, or a run of
     * letters and digits that may hold - : ' . & in the middle but starts and ends with a letter
     * or digit. So "A&E" is one token, while the "." in "Dr." is left outside it. The whole token
     * is group 1, which tokenReplacement lowercases before lookup.
     */
    public static final String DICTIONARY_TOKEN_PATTERN =
            "([#]|[a-zA-Z0-9]+[\\-:\'\\.&]*[a-zA-Z0-9]+|[a-zA-Z0-9]{1})";

    /**
     * Shared logger for the warnings and errors raised by the directory, voice step and host URL
     * helpers.
     */
    private static final FormattedLogging logger =
            FormattedLogging.getLogger(ApplicationMessageUtil.class);

    /**
     * Each entry holds three arrays: [0] the phrase names to play, [1][0] the DTMF key, and [2][0]
     * the next action, which is also passed as the prompt text. The static block adds the single
     * dismiss entry.
     */
    private static final List<String[][]> DEFAULT_VOICE_RESPONSE =
            new ArrayList<String[][]>();
    /**
     * Searched for literally, and case-sensitively, by isMessageTemplateWithSenderProperties.
     */
    static final String SENDER_PROPERTY_PREFIX = "${sender.";
    private static final String WWW_CONSTANT = "www";
    /**
     * Repeat entry appended to every notification menu; it uses the same three-array layout as
     * DEFAULT_VOICE_RESPONSE.
     */
    private static final List<String[][]> SHARED_VOICE_RESPONSE = ImmutableList.of(
            new String[][] {VOICE_MESSAGE_PRESS_TO_REPEAT, new String[] {VOICE_KEY_TO_REPEAT},
                    new String[] {VOICE_REPEAT_ACTION}});

    /**
     * Repeat entry for device validation menus: key 9 and the Repeat action. Its prompt array
     * holds one empty phrase instead of the ToRepeat/Press9 pair.
     */
    private static final List<String[][]> DEVICE_VALIDATION_VOICE_RESPONSE =
            ImmutableList.of(new String[][] {
                    new String[] {""}, new String[] {VOICE_KEY_TO_REPEAT},
                    new String[] {VOICE_REPEAT_ACTION}});
    /**
     * Value stored under all three conference number keys when no external conference exists.
     */
    static final String DELETED_PROP_TOKEN = "[DELETED]";
    /**
     * Use to replace HTML tags with special character
     */
    private static final String HTML_TAG_TOKEN_PATTERN = "\\</?(.+?)\\>";
    private static final String ALL_HTML_TAG_PATTERN = "\\<[^>]*>"; // matches all html tags
    /**
     * Formatted with the tag name twice; "style" gives "<style\b[^>]*>(.*?)</style>". The \b stops
     * "<styles>" from matching. The pattern is compiled without CASE_INSENSITIVE, so "<STYLE>" is
     * not matched.
     */
    private static final String HTML_TAG_CONTENT_PATTERN = "<%s\\b[^>]*>(.*?)</%s>"; // matches html tags content
    /**
     * Maps tag names to text for preparePlainTextMessage: block-like tags become a newline and
     * inline ones a space. Keys are bare lowercase names and are compared with everything between
     * "<" (or "</") and ">". A tag written with attributes, or as "<br />", is therefore not found
     * here and is deleted later by ALL_HTML_TAG_PATTERN.
     */
    static final Map<String, String> HTML_TAG_REPLACEMENTS = new HashMap<>();
    /**
     * Tags whose whole element, content included, is replaced. The only entry is "style", mapped
     * to "", so embedded CSS text does not reach the plain text.
     */
    private static final Map<String, String> HTML_TAG_CONTENT_REPLACEMENTS =
            new HashMap<>();

    /**
     * Tags the Jsoup whitelist keeps in stripUnsupportedHtmlTags; createWhiteList reads this list.
     */
    private static final String[]
            ALLOWED_TAGS_CAPI =
            {"a", "b", "blockquote", "code", "del", "dd", "dl", "dt", "em", "h1", "h2",
             "h3", "i", "img", "kbd", "li", "ol", "p", "pre", "s", "sup", "sub", "strong",
             "strike", "ul", "table", "tr", "th", "td", "br", "hr"};
    /**
     * The CAPI list plus h4, h5 and h6. It configures the HtmlEscaper used by
     * escapeUnsupportedHtmlTags. It is package-visible for tests, and getAllowedTagsXmod returns a
     * copy.
     */
    @VisibleForTesting
    static final String[] ALLOWED_TAGS_XMOD =
            {"a", "b", "blockquote", "code", "del", "dd", "dl", "dt", "em", "h1", "h2",
             "h3", "h4", "h5", "h6", "i", "img", "kbd", "li", "ol", "p", "pre", "s", "sup",
             "sub", "strong", "strike", "ul", "table", "tr", "th", "td", "br", "hr"};
    /**
     * Each row is a tag followed by the attributes allowed on it; for example, img may keep src,
     * width, height, alt and title.
     */
    private static final String[][]
            ALLOWED_ATTRIBUTES =
            {{"a", "href", "title"}, {"img", "src", "width", "height", "alt", "title"},};
    /**
     * Built during static initialization, so it must stay declared after ALLOWED_TAGS_CAPI and
     * ALLOWED_ATTRIBUTES. Moved above them, createWhiteList would read arrays that are still null
     * and fail at class load.
     */
    private static final Whitelist whitelist = createWhiteList();

    /**
     * Sets how property values are treated before substitution. ALL HTML-escapes every value;
     * UNSUPPORTED passes each value to an HtmlEscaper set up with ALLOWED_TAGS_XMOD; STRIP reduces
     * each value to its Jsoup body text; NONE leaves values as they are.
     */
    public enum HtmlEscapeOption
    {
        ALL, UNSUPPORTED, STRIP, NONE
    }

    /**
     * Builds a new Whitelist on each call from ALLOWED_TAGS_CAPI and the attribute rows. The
     * shared whitelist field holds the one built at class load.
     */
    public static Whitelist createWhiteList()
    {

        Whitelist whiteList = new Whitelist().addTags(ALLOWED_TAGS_CAPI);

        for (int i = 0; i < ALLOWED_ATTRIBUTES.length; i++)
        {
            // Splits each row into a tag and its attributes, so {"a", "href", "title"} becomes
            // addAttributes("a", "href", "title").
            whiteList.addAttributes(ALLOWED_ATTRIBUTES[i][0],
                                    Arrays.copyOfRange(ALLOWED_ATTRIBUTES[i], 1,
                                                       ALLOWED_ATTRIBUTES[i].length));
        }

        return whiteList;
    }

    /**
     * Runs after the field initializers above, so VOICE_MESSAGE_PRESS_TO_DELETE is already set
     * when the dismiss entry is built from it.
     */
    static
    {
        // The only default menu entry: phrases ToDismiss and Press1, key "1", action
        // QUABELOR_DELETE_ACTION.
        DEFAULT_VOICE_RESPONSE.add(new String[][] {
                VOICE_MESSAGE_PRESS_TO_DELETE, new String[] {VOICE_KEY_TO_DELETE},
                new String[] {QUABELOR_DELETE_ACTION}});

        // The pattern's "/?" consumes a closing slash, so "<p>" and "</p>" both map here;
        // "<p>a</p><p>b</p>" flattens to "\na\n\nb\n".
        HTML_TAG_REPLACEMENTS.put("br", "\n");
        HTML_TAG_REPLACEMENTS.put("col", WHITESPACE);
        HTML_TAG_REPLACEMENTS.put("colgroup", WHITESPACE);
        HTML_TAG_REPLACEMENTS.put("div", "\n");
        HTML_TAG_REPLACEMENTS.put("form", "\n");
        HTML_TAG_REPLACEMENTS.put("frame", "\n");
        HTML_TAG_REPLACEMENTS.put("frameset", "\n");
        HTML_TAG_REPLACEMENTS.put("head", "\n");
        HTML_TAG_REPLACEMENTS.put("hr", "\n");
        HTML_TAG_REPLACEMENTS.put("iframe", "\n");
        HTML_TAG_REPLACEMENTS.put("img", WHITESPACE);
        HTML_TAG_REPLACEMENTS.put("input", WHITESPACE);
        HTML_TAG_REPLACEMENTS.put("li", "\n");
        HTML_TAG_REPLACEMENTS.put("ol", "\n");
        HTML_TAG_REPLACEMENTS.put("optgroup", "\n");
        HTML_TAG_REPLACEMENTS.put("option", "\n");
        HTML_TAG_REPLACEMENTS.put("p", "\n");
        HTML_TAG_REPLACEMENTS.put("select", "\n");
        HTML_TAG_REPLACEMENTS.put("span", WHITESPACE);
        HTML_TAG_REPLACEMENTS.put("table", "\n");
        HTML_TAG_REPLACEMENTS.put("tbody", "\n");
        HTML_TAG_REPLACEMENTS.put("td", WHITESPACE);
        HTML_TAG_REPLACEMENTS.put("textarea", "\n");
        HTML_TAG_REPLACEMENTS.put("tfoot", "\n");
        HTML_TAG_REPLACEMENTS.put("th", WHITESPACE);
        HTML_TAG_REPLACEMENTS.put("thead", WHITESPACE);
        HTML_TAG_REPLACEMENTS.put("tr", "\n");
        HTML_TAG_REPLACEMENTS.put("title", "\n");
        HTML_TAG_REPLACEMENTS.put("ul", "\n");

        HTML_TAG_CONTENT_REPLACEMENTS.put("style", "");
    }

    /**
     * Content-only overload. An orgId of -1 and null services make the dictionary step return
     * without changing anything.
     */
    public static VoiceXML convertToVoiceXMLObject(List<VoiceScriptStep> voiceStepList,
                                                   Map<String, String> propertyValueMap,
                                                   String phraseLangCode)
    {
        return convertToVoiceXMLObject(voiceStepList, propertyValueMap, phraseLangCode, -1,
                                       null, null);
    }

    /**
     * Builds one VoiceXML with a single form, block and prompt holding one SayAs per step, in step
     * order; a null or empty step list returns a VoiceXML with no form. Property steps read from
     * propertyValueMap, whose keys must be lowercase, as getNonConferencePropertyMap writes them.
     * Phrase, prompt and event-property steps take their language from phraseLangCode. An unknown
     * step type throws IllegalArgumentException.
     */
    @SuppressWarnings("ConstantConditions")
    public static VoiceXML convertToVoiceXMLObject(List<VoiceScriptStep> voiceStepList,
                                                   Map<String, String> propertyValueMap,
                                                   String phraseLangCode, long orgId,
                                                   ResourceService resourceService,
                                                   DictionaryService dictionaryService)
    {
        VoiceXML voiceXML = new VoiceXML();
        if ((voiceStepList != null) && !voiceStepList.isEmpty())
        {
            List<SayAs> sayAsList = new ArrayList<SayAs>();
            for (VoiceScriptStep voiceStep : voiceStepList)
            {
                String lang = null;
                String message;
                // The step's play type is passed to SayAs as its enum name, whatever the step
                // type.
                String playType = voiceStep.getPlayType().name();
                PropertyBaseType propertyBaseType = null;
                switch (voiceStep.getVoiceScriptStepType())
                {
                    case PLAY_PROPERTY:
                        if ((propertyValueMap != null) && !propertyValueMap.isEmpty())
                        {
                            PlayPropertyStep propertyStep = (PlayPropertyStep) voiceStep;
                            PropertyBasicInfo property = propertyStep.getProperty();
                            // Values are looked up by lowercase property name, matching the keys
                            // written by getNonConferencePropertyMap. External Property objects
                            // use their UUID instead, the key form produced by
                            // convertExtPropertyMapToUuid.
                            String key = property.getName().toLowerCase();
                            if (property instanceof Property)
                            {
                                if (((Property) property).isExternal())
                                {
                                    key = ((Property) property).getUuid();
                                }
                            }
                            message = propertyValueMap.get(key);

                            //Add language code for text property
                            if (property instanceof TextProperty)
                            {
                                if (!((TextProperty) property).isExternal())
                                {
                                    boolean isPhraseFound = false;
                                    // Only a PHRASE-played internal text property can switch to a
                                    // recording. Its "xapppropphrase_<name>" entry and the "lang_"
                                    // entry for it are written at the end of
                                    // getNonConferencePropertyMap, and the language stored there
                                    // is already a voice language name.
                                    if (PlayType.PHRASE.equals(propertyStep.getPlayType()))
                                    {
                                        String attachedPhrase = propertyValueMap.get(
                                                "xAppPropPhrase_".toLowerCase() + key);
                                        if (!StringUtility.isEmptyString(attachedPhrase))
                                        {
                                            lang = propertyValueMap.get("lang_" +
                                                                        "xAppPropPhrase_"
                                                                                .toLowerCase() +
                                                                        key);
                                            message = attachedPhrase;
                                            isPhraseFound = true;
                                        }
                                    }
                                    // Without a recording, "lang_<name>" holds the language code
                                    // picked by getValueInRecipientLanguage, converted here to a
                                    // voice language name. A missing code, or one with no voice
                                    // language, falls back to English.
                                    if (!isPhraseFound)
                                    {
                                        String languageCode =
                                                propertyValueMap.get("lang_" + key);
                                        lang = VoiceLanguages.getVoiceLanguageFromCode(
                                                languageCode);
                                        if (StringUtility.isEmptyString(lang))
                                        {

                                            /* Fall back to English if the
                                            language has no matching voice language
                                            or has not been defined.
                                             */
                                            lang = "English";
                                        }
                                    }
                                }
                            }
                            propertyBaseType = property.getBaseType();
                            // Hierarchy paths are read with pauses: "Region -> Site -> Floor"
                            // becomes "Region. . Site. . Floor".
                            if (PropertyBaseType.HIERARCHY == propertyBaseType)
                            {
                                message = NullUtil.nullCleanString(message)
                                        .replaceAll(" -> ", ". . ");
                            }
                        }
                        else
                        {
                            // A null or empty property map makes property steps play empty text
                            // instead of failing.
                            message = "";
                        }
                        break;
                    case PLAY_PERSON_PROPERTY:
                        // Person, other and event properties all go through
                        // getPropertyPlayMessage, which lowercases the name. Only event properties
                        // get a language here; the other two leave lang null, so the dictionary
                        // step uses the fallback language for them.
                        message = getPropertyPlayMessage(propertyValueMap,
                                                         ((PlayPersonPropertyStep)
                                                                 voiceStep
                                                                 ).getPropertyName());
                        break;
                    case PLAY_OTHER_PROPERTY:
                        message = getPropertyPlayMessage(propertyValueMap,
                                                         ((PlayOtherPropertyStep)
                                                                 voiceStep
                                                                 ).getPropertyName());
                        break;
                    case PLAY_EVENT_PROPERTY:
                        message = getPropertyPlayMessage(propertyValueMap,
                                                         ((PlayEventPropertyStep)
                                                                 voiceStep
                                                                 ).getPropertyName());
                        lang = VoiceLanguages.getVoiceLanguageFromCode(phraseLangCode);
                        break;
                    case PLAY_PHRASE:
                        // Fixed phrases and input prompts are both played in the voice language of
                        // phraseLangCode.
                        PlayPhraseStep phraseStep = (PlayPhraseStep) voiceStep;
                        message = phraseStep.getPhrase();
                        lang = VoiceLanguages.getVoiceLanguageFromCode(phraseLangCode);
                        break;
                    case PROMPT_INPUT:
                        PromptInputStep specialRecordStep = (PromptInputStep) voiceStep;
                        message = specialRecordStep.getPrompt();
                        lang = VoiceLanguages.getVoiceLanguageFromCode(phraseLangCode);
                        break;
                    default:
                        // Any new VoiceScriptStepType needs a case here, or every script that
                        // contains it fails.
                        throw new IllegalArgumentException(
                                "Encountered unknown VoiceScriptStepType: " +
                                voiceStep.getVoiceScriptStepType());
                }
                // propertyBaseType stays null except for PLAY_PROPERTY steps with a non-empty map.
                // That value is what lets tokenReplacementUsingDictionary leave PASSWORD
                // properties alone.
                SayAs say = new SayAs(playType, NullUtil.nullCleanString(message), lang,
                                      propertyBaseType);
                sayAsList.add(say);
            }
            // Dictionary substitution runs on the finished list before it is wrapped. SayAs
            // entries without a language use the voice language name of phraseLangCode.
            tokenReplacementUsingDictionary(sayAsList, orgId, resourceService,
                                            dictionaryService,
                                            VoiceLanguages
                                                    .getVoiceLanguageNameFromCodeWithFallback(
                                                            phraseLangCode));
            // The nesting is fixed: one form, one block, one prompt holding every phrase.
            VoiceForm voiceForm = new VoiceForm();
            FormBlock formBlock = new FormBlock();
            VoicePrompt prompt = new VoicePrompt();
            prompt.setPhrases(sayAsList);
            formBlock.addVoicePrompt(prompt);
            voiceForm.addFormBlock(formBlock);
            voiceXML.addVoiceForm(voiceForm);
        }// tts xml end
        return voiceXML;
    }

    /**
     * Menu-only overload with no person and no choices. The menu is therefore the dismiss entry
     * plus the repeat entry, announced in English.
     */
    public static VoiceXML addResponseVoiceXML(VoiceXML voiceXML,
                                               boolean isResponseRequired)
    {
        return addResponseVoiceXML((ContentPerson) null, voiceXML, null,
                                   isResponseRequired, -1, null, null, false);
    }

    /**
     * Resolves the recipient to a person, or a device's owner, before building the menu.
     */
    public static VoiceXML addResponseVoiceXML(Recipient recipient, VoiceXML voiceXML,
                                               List<ResponseChoice> responseChoices,
                                               boolean isResponseRequired, long orgId,
                                               ResourceService resourceService,
                                               DictionaryService dictionaryService,
                                               boolean isValidation)
    {
        return addResponseVoiceXML((ContentPerson) getPersonFromRecipient(recipient),
                                   voiceXML, responseChoices, isResponseRequired, orgId,
                                   resourceService, dictionaryService, isValidation);
    }

    /**
     * Appends a DTMF menu to voiceXML. There is one entry per response choice with text in some
     * fallback language, or the single dismiss entry when no response is required or no choices
     * exist. The repeat entry follows, or the validation repeat entry when isValidation is set. A
     * null voiceXML is returned as null and nothing is built.
     */
    public static VoiceXML addResponseVoiceXML(ContentPerson person, VoiceXML voiceXML,
                                               List<ResponseChoice> responseChoices,
                                               boolean isResponseRequired, long orgId,
                                               ResourceService resourceService,
                                               DictionaryService dictionaryService,
                                               boolean isValidation)
    {
        if (voiceXML != null)
        {
            // Announcements such as "ToRespondWith" and "PressN" use this language: the preferred
            // language, then the site language, then English.
            String recipientVoiceLanguage = getPersonVoiceLanguageWithFallback(person);

            VoiceMenu menu = new VoiceMenu();
            VoicePrompt prompt = new VoicePrompt();
            menu.setPrompt(prompt);
            if (isResponseRequired && (responseChoices != null) &&
                !responseChoices.isEmpty())
            {
                for (ResponseChoice rc : responseChoices)
                {
                    // A choice with no text in any fallback language is left out of the menu
                    // entirely.
                    Map<ResponseChoice.Field, Choice>
                            choices = getResponseChoiceWithFallback(person, rc);
                    if (!choices.isEmpty())
                    {

                        // Index 2 is set on every path of getResponseChoiceRecordingWithFallback,
                        // to TTS when nothing else was chosen, so PlayType.valueOf below always
                        // receives a name.
                        String[] recordingToUse =
                                getResponseChoiceRecordingWithFallback(person, rc,
                                                                       resourceService);
                        String selectedVoicePrompt = recordingToUse[0];
                        String selectedVoiceLanguage = recordingToUse[1];
                        PlayType
                                selectedVoicePromptPlayType =
                                PlayType.valueOf(recordingToUse[2]);

                        SayAs[] responses = null;
                        // Validation menus play only the prompt itself. Notification menus wrap it
                        // as ToRespondWith, the prompt, then Press<digit>.
                        if (isValidation)
                        {
                            responses =
                                    getValidationResponses(selectedVoicePrompt,
                                                           selectedVoiceLanguage,
                                                           selectedVoicePromptPlayType);
                        }
                        else
                        {
                            responses =
                                    getNotificationResponses(selectedVoicePrompt,
                                                             selectedVoiceLanguage,
                                                             selectedVoicePromptPlayType,
                                                             recipientVoiceLanguage,
                                                             rc.getDigit());
                        }

                        // The TEXT_RESPONSE value in the fallback language is what the menu sends
                        // back when the key is pressed. For example, digit 2 with text "Accept"
                        // adds key "2" with next action "Accept".
                        String
                                textResponse =
                                choices.get(ResponseChoice.Field.TEXT_RESPONSE).getValue();
                        String
                                promptText =
                                choices.get(ResponseChoice.Field.TEXT_RESPONSE).getValue();
                        menu = populateVoiceMenuChoice(menu, String.valueOf(rc.getDigit()),
                                                       textResponse, promptText, responses);
                    }
                }
                // Only choice phrases reach the dictionary. This call sits inside the choices
                // branch and comes before the repeat entries are added, so dismiss and repeat
                // phrases are not rewritten by this method.
                tokenReplacementUsingDictionary(prompt.getPhrases(), orgId,
                                                resourceService, dictionaryService,
                                                recipientVoiceLanguage);
            }
            else
            {
                // Without a required response and choices, the only menu option is "press 1 to
                // dismiss", which sends QUABELOR_DELETE_ACTION.
                for (String[][] s : DEFAULT_VOICE_RESPONSE)
                {
                    // Dismiss entry: ToDismiss and Press1 in the recipient's language, key "1",
                    // sending QUABELOR_DELETE_ACTION.
                    menu = populateVoiceMenuChoice(menu, s[0], s[1][0], s[2][0], s[2][0],
                                                   recipientVoiceLanguage);
                }
            }
            // Notification menus announce ToRepeat and Press9. Validation menus get the same key
            // and action, but with an empty prompt.
            if (!isValidation)
            {
                for (String[][] s : SHARED_VOICE_RESPONSE)
                {
                    menu = populateVoiceMenuChoice(menu, s[0], s[1][0], s[2][0], s[2][0],
                                                   recipientVoiceLanguage);
                }
            }
            else
            {
                for (String[][] s : DEVICE_VALIDATION_VOICE_RESPONSE)
                {
                    menu = populateVoiceMenuChoice(menu, s[0], s[1][0], s[2][0], s[2][0],
                                                   recipientVoiceLanguage);
                }
            }
            // The menu is added after the content form, so callers that hear the alert hear the
            // choices last.
            voiceXML.addVoiceMenu(menu);
        }
        return voiceXML;
    }

    /**
     * Returns a one-element array so the validation and notification variants can share the same
     * populateVoiceMenuChoice call.
     */
    private static SayAs[] getValidationResponses(String voicePrompt,
                                                  String voiceLanguage,
                                                  PlayType voicePlayType)
    {
        return new SayAs[] {
                SayAs.from(voicePlayType, voicePrompt, voiceLanguage)
        };
    }

    /**
     * Returns three phrases, spoken in order. The first and last use the recipient's language; the
     * middle one uses the language chosen for the prompt. So a French recording can sit between
     * English announcements when French is the only recorded language.
     */
    private static SayAs[] getNotificationResponses(String selectedVoicePrompt,
                                                    String selectedVoiceLanguage,
                                                    PlayType selectedVoicePlayType,
                                                    String recipientVoiceLanguage,
                                                    int responseChoice)
    {
        return new SayAs[] {
                SayAs.from(PlayType.PHRASE, VOICE_MESSAGE_TO_RESPOND_WITH,
                           recipientVoiceLanguage),
                SayAs.from(selectedVoicePlayType, selectedVoicePrompt,
                           selectedVoiceLanguage),
                SayAs.from(PlayType.PHRASE, VOICE_MESSAGE_PREFIX_PRESS_X + responseChoice,
                           recipientVoiceLanguage)};
    }

    /**
     * Default overload: no escaping, no <br /> conversion, and unmatched tokens removed.
     */
    public static String propertyTokenReplacement(String source,
                                                  Map<String, String> replacements)
    {
        return propertyTokenReplacement(source, replacements, HtmlEscapeOption.NONE);
    }

    public static String propertyTokenReplacement(String source,
                                                  Map<String, String> replacements,
                                                  ApplicationMessageUtil.HtmlEscapeOption escapeHtml)
    {
        return propertyTokenReplacement(source, replacements, escapeHtml, false);
    }

    /**
     * Example: "Qty: ${Qty} ${Missing}" with {"qty": "5"} becomes "Qty: 5 ${Missing}" in the first
     * pass and "Qty: 5 " after unmatched tokens are cleared.
     */
    public static String propertyTokenReplacement(String source,
                                                  Map<String, String> replacements,
                                                  ApplicationMessageUtil.HtmlEscapeOption escapeHtml,
                                                  boolean lineBreaksToHtmlBr)
    {
        String result =
                propertyTokenReplacementLeaveUnmatchedPlaceholders(source, replacements,
                                                                   escapeHtml,
                                                                   lineBreaksToHtmlBr);

        // remove any tokens that were left unmatched (by replacing w/ empty string)
        result = result.replaceAll(PROPERTY_TOKEN_PATTERN, "");
        return result;
    }

    /**
     * this is similar to propertyTokenReplacement(...) except that any placeholders in the source string that aren't present
     * in the input replacements map are left in place.
     */
    public static String propertyTokenReplacementLeaveUnmatchedPlaceholders(String source,
                                                                            Map<String, String> replacements,
                                                                            ApplicationMessageUtil.HtmlEscapeOption escapeHtml,
                                                                            boolean lineBreaksToHtmlBr)
    {
        // Only the values change. The template text in source is never escaped, so its own markup
        // survives.
        switch (escapeHtml)
        {
            case UNSUPPORTED:
                replacements = escapeUnsupportedHtmlTags(replacements);
                break;
            case ALL:
                replacements = escapeHtml(replacements);
                break;
            case STRIP:
                replacements = stripHtml(replacements);
                break;
            default:
                // do nothing, no escaping needed
                break;
        }

        // Runs after escaping, so the inserted "<br />" tags are not themselves escaped when the
        // ALL option is used.
        if (lineBreaksToHtmlBr)
        {
            replacements = convertLineBreaksToHtmlBr(replacements);
        }

        // replace tokens with values (if any)
        return tokenReplacement(source, replacements, PROPERTY_TOKEN_PATTERN);
    }

    /**
     * Turns HTML into plain text in four ordered steps: drop style elements with their content,
     * map tags in HTML_TAG_REPLACEMENTS to newlines or spaces, delete every remaining tag, then
     * unescape entities. Unescaping comes last so that "&lt;b&gt;" written as text is not taken
     * for a tag and deleted. For example, "<p>A &amp; B</p>" gives "\nA & B\n".
     */
    public static String preparePlainTextMessage(String htmlMessage)
    {
        if (htmlMessage == null) // indicate no message is defined for content type
        {
            return null;
        }

        String plainText =
                tagContentReplacement(htmlMessage, HTML_TAG_CONTENT_REPLACEMENTS);
        // Tag lookup is case-insensitive because tokenReplacement lowercases group 1; "<P>" and
        // "</LI>" both map to "\n".
        plainText = tokenReplacement(plainText, HTML_TAG_REPLACEMENTS, HTML_TAG_TOKEN_PATTERN);
        // Deletes whatever tags the map did not cover, such as "<p class='x'>", whose group 1
        // includes the attribute.
        plainText = plainText.replaceAll(ALL_HTML_TAG_PATTERN, "");
        plainText = StringEscapeUtils.unescapeHtml(plainText);

        // An empty result comes back as a single space, which keeps it distinct from the null
        // returned for a null message.
        if (plainText.length() == 0)
        {
            plainText = WHITESPACE;
        }

        return plainText;
    }

    private static String tagContentReplacement(String plainText,
                                                Map<String, String>htmlTagContentReplacements)
    {
        for (Map.Entry<String, String> entry : htmlTagContentReplacements.entrySet())
        {
            String value = entry.getValue();
            String key = entry.getKey();
            // Builds the content pattern for each tag; "style" yields a pattern that removes
            // "<style type='x'>...</style>".
            String regex = String.format(HTML_TAG_CONTENT_PATTERN, key, key);
            plainText = getReplacedString(regex, plainText, value);
        }
        return plainText;
    }

    private static String getReplacedString(String regex,String stringToRepalce,
                                            String replaceWith)
    {
        StringBuilder builder = new StringBuilder();
        // DOTALL lets ".*?" span line breaks, so a multi-line style block still matches.
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(stringToRepalce);
        while (matcher.find())
        {
                builder.append(matcher.replaceAll(replaceWith));
        }
        // Input with no match is returned unchanged.
        if (builder.length() == 0)
        {
            return stringToRepalce;
        }
        return builder.toString();
    }

    /**
     * Replace token in source with value in replacements replacement occurs when replacements's key == token group 1 matched,
     * token is excluded For example, token ${propName} will match ${propName} and group 1 match propName, the token is
     * replaced by the value of propName in replacements
     *
     * @param source       can be null, returns empty string for null source
     * @param replacements can be null, no replacement occurs for whole token
     * @param patternStr   pattern used to match token
     * @return token replacedString
     */
    public static String tokenReplacement(String source,
                                          Map<String, String> replacements,
                                          String patternStr)
    {
        return tokenReplacement(source, replacements, patternStr, false);
    }

    /**
     * Walks the matches from left to right, copying the text between them and each replacement; a
     * token with no map entry is copied as it stands. Keys are lowercased before lookup unless
     * isCaseSensitive is set, so maps must use lowercase keys. With PROPERTY_TOKEN_PATTERN, "Hi
     * ${Name}, ${x}" and {"name": "Ann"} give "Hi Ann, ${x}". A null or empty source gives "", and
     * a null map or pattern returns the source unchanged.
     */
    public static String tokenReplacement(String source,
                                          Map<String, String> replacements,
                                          String patternStr,
                                          boolean isCaseSensitive)
    {
        StringBuilder result = new StringBuilder();
        if (!StringUtility.isEmptyString(source))
        {
            // nothing to do, if either replacements or pattern string is not defined
            if ((replacements == null) || (patternStr == null))
            {
                result.append(source);
            }
            else
            {
                // The pattern needs a capture group 1, since that is the lookup key. A pattern
                // without one makes matcher.group(1) throw IndexOutOfBoundsException.
                Pattern pattern = Pattern.compile(patternStr);

                Matcher matcher = pattern.matcher(source);
                int matchIndex = 0;
                while (matcher.find())
                {
                    String tokenToReplace = matcher.group(0); // whole token including ${}
                    String
                            tokenKey =
                            matcher.group(1); // token key, excluding ${} and token
                    String
                            replacement =
                            replacements.get(isCaseSensitive ? tokenKey :
                                             tokenKey.toLowerCase());
                    // Copies the plain text since the previous match before writing the
                    // replacement, so the text between tokens keeps its order.
                    result.append(source.substring(matchIndex, matcher.start()));
                    result.append(replacement == null ? tokenToReplace : replacement);
                    matchIndex = matcher.end();
                }
                // Copies the tail after the last match, or the whole source when nothing matched.
                result.append(source.substring(matchIndex, source.length()));
            }
        }
        return result.toString();
    }

    /**
     * Replaces non-breaking spaces and &lt;br /&gt; tags with a space character
     *
     * @param source source to be stripped
     * @return source with the characters and tags replaced
     */
    public static String stripUnsupportedTagsAndCharactersForSMS(String source)
    {
        // Line breaks are kept; only non-breaking spaces and br tags are changed.
        return stripUnsupportedTagsAndCharacters(source, true, true);
    }


    /**
     * Voice text also turns each line break into a space, so "a\r\nb" becomes "a b".
     */
    public static String stripUnsupportedTagsAndCharactersForVoice(String source)
    {
        return stripUnsupportedTagsAndCharacters(source, true, true)
                .replaceAll(LINE_BREAKS_REG_PATTEN, WHITESPACE);
    }

    /**
     * A null source gives "". With replaceLineBreak set, the spellings "<br>", "<br/>" and "<br
     * />" all become spaces. They are listed separately because group 1 of HTML_TAG_TOKEN_PATTERN
     * is everything between "<" and ">"; "</br>" also matches "br" because the slash is consumed.
     * Other tags are left as they are.
     */
    private static String stripUnsupportedTagsAndCharacters(String source,
                                                            boolean replaceNbsp,
                                                            boolean replaceLineBreak)
    {
        String result = "";
        if (source != null)
        {
            result = replaceNbsp ? source.replaceAll(NON_BREAKING_SPACE, WHITESPACE) :
                     source;
            if (replaceLineBreak)
            {
                Map<String, String> htmlTokenMap = new HashMap<String, String>();
                htmlTokenMap.put("br", WHITESPACE); // <br /> tags to one space character
                htmlTokenMap.put("br/", WHITESPACE);
                htmlTokenMap.put("br /", WHITESPACE);
                result = tokenReplacement(result, htmlTokenMap, HTML_TAG_TOKEN_PATTERN);
            }
        }
        return result;
    }

    /**
     * True when any template contains the token as a plain substring. A null token gives false,
     * but templates itself must not be null.
     */
    public static boolean isTokenExist(String token, List<String> templates)
    {
        if ((token != null) && !templates.isEmpty())
        {
            for (String template : templates)
            {
                if (template.contains(token))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the HTML link for a response choice, optionally wrapped in a list item
     *
     * @param textResponse  text of the response, used as link text and title
     * @param description   optional description appended after the link
     * @param aliasStr      link target
     * @param isList        whether to wrap the link in &lt;li&gt; tags
     * @return the HTML content
     */
    public static String constructResponses(String textResponse, String description,
                                            String aliasStr, boolean isList)
    {
        StringBuffer responseChoicesHTMLContent = new StringBuffer();
        if (isList)
        {
            responseChoicesHTMLContent.append("<li>");
        }
        // Example: ("Yes", "Confirm", "/r/1", true) gives "<li><a href='/r/1' title='Yes'>Yes</a>
        // - Confirm</li>".
        responseChoicesHTMLContent.append("<a href='").append(aliasStr)
                .append("' title='")
                .append(textResponse).append("'>").append(textResponse).append("</a>");
        if (!StringUtility.isEmptyString(description))
        {
            responseChoicesHTMLContent.append(" - ").append(description);
        }
        if (isList)
        {
            responseChoicesHTMLContent.append("</li>");
        }
        return responseChoicesHTMLContent.toString();
    }

    /**
     * Split input string into chunks. To make property values into chunks, this method take string as input and return List of
     * strings. List contains N strings, up to 2000 characters each. This will split a string into an ordered list of strings no
     * longer than 2000 characters.
     *
     * @param strToSplitRaw input string
     * @return output list of strings
     */
    public static List<String> splitInChunks(String strToSplitRaw)
    {
        NullUtil.assertNotNull(strToSplitRaw, "strToSplitRaw");
        // The input is trimmed first, so leading and trailing whitespace is neither counted nor
        // kept.
        String strToSplit = strToSplitRaw.trim();
        List<String> chunkList = new java.util.ArrayList<String>();
        int strToSplitLength = strToSplit.length();
        int startIdx = 0;
        // A 4,500-character string gives chunks of 2,000, 2,000 and 500. The do-while adds at
        // least one chunk, so empty or all-blank input returns a list holding one empty string.
        do
        {
            int endIdx = Math.min(startIdx + MAX_COMMODITY_FIELD_VALUE_SIZE,
                                  strToSplitLength);
            String chunk = strToSplit.substring(startIdx, endIdx);
            chunkList.add(chunk);
            startIdx += MAX_COMMODITY_FIELD_VALUE_SIZE;
        } while (startIdx < strToSplitLength);
        return chunkList;
    }

    /**
     * Join chunks of string back into single string.
     *
     * @param strListToJoin input list of strings to join
     * @return output string
     */
    public static String joinChunks(List<String> strListToJoin)
    {
        // Concatenates the chunks with no separator, so joinChunks(splitInChunks(s)) gives s
        // trimmed.
        NullUtil.assertNotNull(strListToJoin, "strListToJoin");
        return String.join("", strListToJoin);
    }

    /**
     * Deletes directories and sub-directories in file storage. This method doesn't validate if the directories can be deleted
     * or not.
     */
    public static void deleteDirectories(Organization org,
                                         AttachmentStorageService storageService,
                                         List<String> directories)
    {
        // Blank entries are logged and skipped. Every other path is handed to the storage service
        // for deletion, in list order.
        for (String filepath : directories)
        {
            if (!StringUtility.isEmptyString(filepath))
            {
                storageService.deleteAttachmentDirectory(org, Paths.get(filepath));
            }
            else
            {
                logger.warn(
                        "Unable to delete RE attachment directory because file storage location is not configured: " +
                        filepath);
            }
        }
    }

    /**
     * Replaces existing UUID in filepath with a new UUID
     *
     * @return path with new UUID
     */
    public static String replaceUUIDInPath(String filePath)
    {
        // Only the first substring that matches the UUID pattern is replaced. A null or empty path
        // gives null.
        return !StringUtility.isEmptyString(filePath) ?
               filePath.replaceFirst(UuidGeneratorHelper.getUuidPattern(),
                                     UuidGeneratorHelper.uuid()) : null;
    }

    /**
     * Constructs relative paths for default attachment files and delete the file from File Storage (includes presentation
     * payload)
     */
    public static void deleteDefaultAttachments(long messagePanelId, String scenarioUuid,
                                                Organization org,
                                                AttachmentStorageService storageService)
    {
        // With a scenario UUID, only that scenario's folder is deleted: panel 42 and scenario "s1"
        // give "/applications/defaults/42/s1/". Without one, the whole panel folder
        // "/applications/defaults/42/" is deleted.
        List<String> defaultAttachmentsDirList = new ArrayList<String>();
        if ((scenarioUuid != null) && !scenarioUuid.isEmpty())
        {
            defaultAttachmentsDirList.add(
                    getRelativeDefaultAttachmentsPath(String.valueOf(messagePanelId),
                                                      scenarioUuid));
        }
        else
        {
            defaultAttachmentsDirList.add(
                    getRelativeDefaultAttachmentsPath(String.valueOf(messagePanelId)));
        }
        deleteDirectories(org, storageService, defaultAttachmentsDirList);
    }

    public static String getRelativeDefaultAttachmentsPath(String messagePanelId,
                                                           String scenarioUuid)
    {
        return "/applications/defaults/" + messagePanelId + "/" +
               scenarioUuid + "/";
    }

    public static String getRelativeDefaultAttachmentsPath(String messagePanelId)
    {
        return "/applications/defaults/" + messagePanelId + "/";
    }

    /**
     * Return Map of ResponseChoice.Field -> Choice with fallback based on person & site language. This method determine the
     * highest precedence choice between device Language, Site language and English. Return choice map of language of the
     * highest precedence
     *
     * @param recipient      input recipient to get family response choices
     * @param responseChoice input response choice for the family
     * @return map of response choice fields to choices
     */
    public static Map<ResponseChoice.Field, Choice> getResponseChoiceWithFallback(
            Recipient recipient,
            ResponseChoice responseChoice)
    {
        // A null recipient gives an empty mutable map. Otherwise the recipient is resolved to a
        // person, or a device's owner.
        return recipient == null ? new HashMap<>() : getResponseChoiceWithFallback(
                (ContentPerson) getPersonFromRecipient(recipient), responseChoice);
    }

    public static Map<ResponseChoice.Field, Choice> getResponseChoiceWithFallback(
            ContentPerson person,
            ResponseChoice responseChoice)
    {

        // A null person passes null codes, which the next overload turns into English for both.
        return person == null ? getResponseChoiceWithFallback(null, null, responseChoice) :
               getResponseChoiceWithFallback(person.getPreferredLanguageCode(),
                                             person.getSiteLanguageCode(),
                                             responseChoice);
    }

    public static Map<ResponseChoice.Field, Choice> getResponseChoiceWithFallback(
            String languageCode,
            String siteLanguageCode,
            ResponseChoice responseChoice)
    {
        Map<ResponseChoice.Field, Choice> choices = new HashMap<>();
        if (responseChoice != null)
        {
            // Blank codes become "en" before the choice's own fallback runs. A null responseChoice
            // gives an empty map.
            languageCode =
                    StringUtils.isBlank(languageCode) ? ApplicationMessageUtil.ENGLISH :
                    languageCode;
            siteLanguageCode = StringUtils.isBlank(siteLanguageCode) ?
                               ApplicationMessageUtil.ENGLISH : siteLanguageCode;
            choices =
                    responseChoice.getPreferedChoicesWithFallback(languageCode,
                                                                  siteLanguageCode);
        }
        return choices;
    }

    /**
     * A person recipient is returned as itself and a device as its owner; anything else, or null,
     * gives null.
     */
    public static Person getPersonFromRecipient(Recipient recipient)
    {
        Person person = null;
        if (recipient != null)
        {
            if (recipient.isPerson())
            {
                person = (Person) recipient;
            }
            else if (recipient.isDevice())
            {
                person = ((Device) recipient).getOwner();
            }
        }
        return person;
    }

    /**
     * Returns ordered language codes with no duplicates: preferred, then site, then "en".
     * Preferred "fr" with site "fr" gives ["fr", "en"]. With no person the list is empty. The
     * result is a new mutable list, and the template lookups below append English to it.
     */
    public static List<String> getRecipientVoiceLanguageCodeWithFallback(Recipient recipient)
    {
        Person person = getPersonFromRecipient(recipient);
        List<String> result = new ArrayList<>();

        if (person != null)
        {
            String langCode = person.getPreferredLanguageCode();

            if (StringUtils.isNotBlank(langCode))
            {
                result.add(langCode);
            }

            langCode = person.getSiteLanguageCode();

            if (StringUtils.isNotBlank(langCode) && !result.contains(langCode))
            {
                result.add(langCode);
            }

            if (!result.contains(Locale.ENGLISH.toString()))
            {
                result.add(Locale.ENGLISH.toString());
            }
        }

        return result;
    }

    /**
     * A helper method to escape HTML in replacement strings
     */
    private static Map<String, String> escapeHtml(Map<String, String> replacements)
    {
        // Each value is escaped with commons-lang escapeHtml, so "<b>" becomes "&lt;b&gt;". A new
        // map is returned and the caller's map is left as it was.
        Map<String, String> escapedReplacements = new HashMap<String, String>();
        for (String key : replacements.keySet())
        {
            escapedReplacements.put(key,
                                    StringEscapeUtils.escapeHtml(replacements.get(key)));
        }
        return escapedReplacements;
    }

    /**
     * A helper method to strip HTML from replacement strings
     */
    private static Map<String, String> stripHtml(Map<String, String> replacements)
    {
        // Each value is reduced to its body text by stripHtml(String); null and empty values pass
        // through.
        Map<String, String> strippedReplacements = new HashMap<String, String>();
        for (String key : replacements.keySet())
        {
            strippedReplacements.put(key, stripHtml(replacements.get(key)));
        }
        return strippedReplacements;
    }

    private static Map<String, String> convertLineBreaksToHtmlBr(Map<String, String> replacements)
    {
        // Empty values are copied unchanged. Other values have "\n" and "\r\n" replaced by "<br
        // />", so "a\r\nb" becomes "a<br />b".
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : replacements.entrySet())
        {
            String value = entry.getValue();
            if (!ValidationHelper.isEmpty(value))
            {
                // Puts <br /> in place of any \n or \r\n
                value = value.replaceAll(LINE_BREAKS_REG_PATTEN, HTML_BR_TAG);
            }
            result.put(entry.getKey(), value);
        }
        return result;
    }

    /**
     * A helper method to add voice prompts to a VoiceMenu.
     *
     * @param voiceMenu     The VoiceMenu object
     * @param prompts       The voice phrases that prompt to choose this option
     * @param dtmf          The button to press on the phone.
     * @param promptText    The text of the options
     * @param nextAction    The callback message sent to the server
     * @param language      The language that should be used to TTS the phrase
     * @return The VoiceMenu object
     */
    private static VoiceMenu populateVoiceMenuChoice(VoiceMenu voiceMenu,
                                                     String[] prompts,
                                                     String dtmf,
                                                     String promptText,
                                                     String nextAction,
                                                     String language)
    {
        // Turns phrase names into PHRASE-type SayAs entries in the given language, then delegates.
        // The two overloads take dtmf, promptText and nextAction in different orders, so check
        // argument positions when calling either one.
        SayAs[] voicePrompts = new SayAs[prompts.length];

        for (int i = 0; i < prompts.length; i++)
        {
            voicePrompts[i] = SayAs.from(PlayType.PHRASE, prompts[i], language);
        }

        return populateVoiceMenuChoice(voiceMenu, dtmf, nextAction, promptText,
                                       voicePrompts);
    }

    /**
     * A helper method to add voice prompts to a VoiceMenu.
     */
    private static VoiceMenu populateVoiceMenuChoice(VoiceMenu voiceMenu,
                                                     String dtmf,
                                                     String nextAction,
                                                     String promptText,
                                                     SayAs[] prompts)
    {
        // Phrases are appended to the menu's single prompt, so choices are announced in the order
        // they are added. The MenuChoice carries the key and the value sent back.
        for (SayAs say : prompts)
        {
            voiceMenu.getPrompt().addPhrase(say);
        }

        MenuChoice choice = new MenuChoice();
        choice.setDtmf(dtmf);
        choice.setNextAction(nextAction);
        choice.setPromptText(promptText);
        voiceMenu.addMenuChoice(choice);
        return voiceMenu;
    }

    /**
     * Return the selected text property recording &amp; prompt using the fallback logic of getRecordingWithFallback.
     *
     * @param person                     the input person
     * @param recordingPhrase            the recording phrase of the property
     * @param textPropertyTranslationMap map of language codes to property value translations
     * @param resourceService            a ResourceService object
     * @return array containing [0] selected prompt, [1] selected language, &amp; [2] PlayType
     */
    public static String[] getTextPropertyRecordingWithFallback(ContentPerson person,
                                                                String recordingPhrase,
                                                                Map<String, String>
                                                                        textPropertyTranslationMap,
                                                                ResourceService resourceService)
    {
        // Construct map of Voice language to Property Value from the map of the Text Property translations to make
        // it compatible with getRecordingWithFallback.
        Map<String, String>
                filteredTranslationMap = new HashMap<String, String>();

        // Translation keys are language codes and are converted to voice language names. Entries
        // whose code has no voice language, or whose text is empty, are dropped; a null map yields
        // an empty one.
        if (textPropertyTranslationMap != null)
        {
            Set<String> languages = textPropertyTranslationMap.keySet();
            for (String language : languages)
            {
                String textLanguage = VoiceLanguages.getVoiceLanguageFromCode(language);
                String textTranslation = textPropertyTranslationMap.get(language);
                if (!StringUtility.isEmptyString(textTranslation) &&
                    !StringUtility.isEmptyString(textLanguage))
                {
                    filteredTranslationMap.put(textLanguage, textTranslation);
                }
            }
        }

        return getRecordingWithFallback(person, recordingPhrase, filteredTranslationMap,
                                        resourceService);
    }

    /**
     * Builds a map from voice language to prompt out of the choice's translations, then runs the
     * shared fallback. When that finds nothing, the choice's untranslated voice prompt is used as
     * TTS in its own language, or in English if that code has no voice language.
     */
    private static String[] getResponseChoiceRecordingWithFallback(ContentPerson person,
                                                                   ResponseChoice rc,
                                                                   ResourceService resourceService)
    {
        // Construct map of Voice language to voice prompt from the response choice translations to make
        // it compatible with getRecordingWithFallback.
        Map<String, String>
                voicePromptTranslationMap = new HashMap<String, String>();

        // Translations whose language code maps to the same voice language overwrite one another,
        // and the last one read wins.
        for (InternationalizedResponseChoice translation : rc.getInternationalizedChoices())
        {
            String voicePromptTranslation = translation.getVoicePrompt();
            String
                    voicePromptLanguage =
                    VoiceLanguages.getVoiceLanguageFromCode(translation.getLanguageCode());
            if (!StringUtility.isEmptyString(voicePromptTranslation) &&
                !StringUtility.isEmptyString(voicePromptLanguage))
            {
                voicePromptTranslationMap.put(voicePromptLanguage, voicePromptTranslation);
            }
        }

        // Obtain Voice Language & Phrase from getRecordingWithFallback
        String[]
                result =
                getRecordingWithFallback(person, rc.getRecordingPhrase(),
                                         voicePromptTranslationMap, resourceService);
        String selectedVoicePrompt = result[0];

        // Use the non-localized Voice Prompt if no recording or translation was selected
        if (selectedVoicePrompt == null)
        {
            // Index 2 is set to TTS here because the untranslated prompt is always spoken as text.
            selectedVoicePrompt = rc.getVoicePrompt();
            String
                    selectedVoiceLanguage =
                    VoiceLanguages.getVoiceLanguageFromCode(rc.getVoicePromptLanguageCode());

            // Set default language when language code not found
            selectedVoiceLanguage = selectedVoiceLanguage != null ? selectedVoiceLanguage :
                                    "English";
            result[0] = selectedVoicePrompt;
            result[1] = selectedVoiceLanguage;
            result[2] = PlayType.TTS.name();
        }
        return result;
    }

    /**
     * Return the selected response choice recording &amp; prompt using the fallback logic. The order of selection is:
     * Recipient's declared language (if available &amp; has recording/TTS) &gt; quabeLor internally defined language Site's
     * declared language (if available &amp; has recording/TTS) &gt; quabeLor internally defined language English language
     * (if available &amp; has recording/TTS) &gt; Getting any Recording/TTS available If there is no available recording and
     * Text-to-speech, result[0] will be null.
     *
     * @param person                the input person to get family response choices
     * @param recordingPhrase       the prompt recording phrase
     * @param textTranslationMap    the TTS map
     * @param resourceService       a ResourceService object
     * @return array containing [0] selected response choice prompt, [1] selected language, &amp; [2] PlayType
     */
    private static String[] getRecordingWithFallback(ContentPerson person,
                                                     String recordingPhrase,
                                                     Map<String, String>
                                                             textTranslationMap,
                                                     ResourceService resourceService)
    {
        // Each step checks for a recorded phrase in a language before a text translation, so a
        // recording wins over text in the same language. With no person or no resourceService
        // nothing is searched, and all three slots stay null.
        String[] recordingToUse = new String[3];
        String selectedVoicePrompt = null;
        String selectedVoiceLanguage = null;
        PlayType playType = PlayType.TTS;

        if ((person != null) && (resourceService != null))
        {
            // Example: preferred maps to "French" and site to "English". A French recording gives
            // [recordingPhrase, "French", "PHRASE"]. With only a German text translation, steps 1
            // to 3 fail and step 4 gives [the German text, "German", "TTS"].
            String
                    recipientVoiceLanguage =
                    VoiceLanguages.getVoiceLanguageFromCode(person.getPreferredLanguageCode());
            String
                    siteVoiceLanguage =
                    VoiceLanguages.getVoiceLanguageFromCode(person.getSiteLanguageCode());
            String defaultVoiceLanguage = "English";
            long orgId = person.getOrgId();

            // Both callers pass a map they built themselves, so this key set is not null.
            Set<String> voicePromptLanguageSet = textTranslationMap.keySet();

            Set<String>
                    recordingLanguageSet =
                    getRecordingLanguageSet(resourceService, recordingPhrase, orgId);

            // Step 1: Get any Recording/TTS of recipient's language if available
            if (!StringUtility.isEmptyString(recipientVoiceLanguage))
            {
                if (recordingLanguageSet.contains(recipientVoiceLanguage))
                {
                    selectedVoicePrompt = recordingPhrase;
                    selectedVoiceLanguage = recipientVoiceLanguage;
                    playType = PlayType.PHRASE;
                }
                else if (voicePromptLanguageSet.contains(recipientVoiceLanguage))
                {
                    selectedVoicePrompt = textTranslationMap.get(recipientVoiceLanguage);
                    selectedVoiceLanguage = recipientVoiceLanguage;
                    playType = PlayType.TTS;
                }
            }
            // Step 2: Get any Recording/TTS of site's language if recipient's language Recording/TTS is not available
            if ((selectedVoicePrompt == null) &&
                !StringUtility.isEmptyString(siteVoiceLanguage))
            {
                if (recordingLanguageSet.contains(siteVoiceLanguage))
                {
                    selectedVoicePrompt = recordingPhrase;
                    selectedVoiceLanguage = siteVoiceLanguage;
                    playType = PlayType.PHRASE;
                }
                else if (voicePromptLanguageSet.contains(siteVoiceLanguage))
                {
                    selectedVoicePrompt = textTranslationMap.get(siteVoiceLanguage);
                    selectedVoiceLanguage = siteVoiceLanguage;
                    playType = PlayType.TTS;
                }
            }
            // Step 3: Get any Recording/TTS of available default language (English) if recipient's and site's language Recording/TTS are not available
            if (selectedVoicePrompt == null)
            {
                if (recordingLanguageSet.contains(defaultVoiceLanguage))
                {
                    selectedVoicePrompt = recordingPhrase;
                    selectedVoiceLanguage = defaultVoiceLanguage;
                    playType = PlayType.PHRASE;
                }
                else if (voicePromptLanguageSet.contains(defaultVoiceLanguage))
                {
                    selectedVoicePrompt = textTranslationMap.get(defaultVoiceLanguage);
                    selectedVoiceLanguage = defaultVoiceLanguage;
                    playType = PlayType.TTS;
                }
            }
            // Step 4: Get any Recording/TTS available if all of the default language Recordings/TTS are not available
            if (selectedVoicePrompt == null)
            {
                // HashSet iteration order is unspecified, so when several languages qualify here,
                // which one is picked cannot be predicted.
                if (!recordingLanguageSet.isEmpty())
                {
                    selectedVoicePrompt = recordingPhrase;
                    selectedVoiceLanguage = recordingLanguageSet.iterator().next();
                    playType = PlayType.PHRASE;
                }
                else if (!voicePromptLanguageSet.isEmpty())
                {
                    selectedVoiceLanguage = voicePromptLanguageSet.iterator().next();
                    selectedVoicePrompt = textTranslationMap.get(selectedVoiceLanguage);
                    playType = PlayType.TTS;
                }
            }
            // Slot 0 stays null when no step matched; getResponseChoiceRecordingWithFallback
            // relies on that to use its untranslated prompt.
            recordingToUse[0] = selectedVoicePrompt;
            recordingToUse[1] = selectedVoiceLanguage;
            recordingToUse[2] = playType.name();
        }

        return recordingToUse;
    }

    // Get set of all recording languages for a specific recording phrase
    private static Set<String> getRecordingLanguageSet(ResourceService resourceService,
                                                       String recordingPhrase,
                                                       long orgId)
    {
        // A blank phrase gives an empty set without calling the service. Each resource set's type
        // name is parsed with ResourceSetType.valueOf, which throws for a name that is not an enum
        // constant. Types without a voice language are skipped.
        Set<String> recordingLanguageSet = new HashSet<String>();
        if (!StringUtility.isEmptyString(recordingPhrase))
        {
            Collection<ResourceSet>
                    resourceDetails =
                    resourceService.getResourceSets(orgId, "applications",
                                                    recordingPhrase);
            for (ResourceSet set : resourceDetails)
            {
                ResourceSetType
                        type = (ResourceSetType.valueOf(set.getType()));
                if (type.getVoiceLanguage() != null)
                {
                    recordingLanguageSet.add(type.getVoiceLanguage());
                }
            }
        }
        return recordingLanguageSet;
    }

    /**
     * Unlike getRecordingWithFallback, no recording is needed: the preferred voice language, else
     * the site voice language, else "English". A code with no voice language counts as absent.
     */
    private static String getPersonVoiceLanguageWithFallback(ContentPerson person)
    {
        String result = "English";

        if (person != null)
        {
            String
                    recipientVoiceLanguage =
                    VoiceLanguages.getVoiceLanguageFromCode(person.getPreferredLanguageCode());
            String
                    siteVoiceLanguage =
                    VoiceLanguages.getVoiceLanguageFromCode(person.getSiteLanguageCode());
            if (recipientVoiceLanguage != null)
            {
                result = recipientVoiceLanguage;
            }
            else if (siteVoiceLanguage != null)
            {
                result = siteVoiceLanguage;
            }
        }

        return result;
    }

    private static void reformatUTCDateFieldInMapWithTimeZone(Map<String, String> map,
                                                              String toFieldKey,
                                                              String fromFieldKey,
                                                              TimeZone timeZone)
    {
        // Parses the value under the lowercased fromFieldKey as a long UTC time and writes its
        // text in timeZone under toFieldKey. A non-numeric or missing value makes Long.valueOf
        // throw NumberFormatException.
        long UTCDate = Long.valueOf(map.get(fromFieldKey.toLowerCase()));
        map.put(toFieldKey.toLowerCase(),
                NotificationEventUtil.formatDateInTimezone(UTCDate, timeZone));
    }

    public static Map<String, String> getNonConferencePropertyMap(Event event,
                                                                  Recipient recipient,
                                                                  ResourceService resourceService,
                                                                  PersonService personService,
                                                                  boolean forVoiceContent)
    {
        Person person = ApplicationMessageUtil.getPersonFromRecipient(recipient);
        return getNonConferencePropertyMap(event, (ContentPerson) person, resourceService,
                                           personService, forVoiceContent);
    }

    /**
     * Builds the map from the event's variables and company name. For on-call shift start events
     * with a person, the shift start and end times are then rewritten in that person's time zone.
     * The formatted text overwrites the startTime and endTime entries, and the Value entries
     * remain.
     */
    public static Map<String, String> getNonConferencePropertyMap(Event event,
                                                                  ContentPerson person,
                                                                  ResourceService resourceService,
                                                                  PersonService personService,
                                                                  boolean forVoiceContent)
    {
        Map<String, String>
                propsMap =
                getNonConferencePropertyMap(event.getVariables(), person,
                                            event.getCompanyName(), resourceService,
                                            forVoiceContent);
        // Reformat the on-call shift start and end times in the person's time zone
        if ((person != null) && (SystemMessageType.ON_CALL_START_SHIFT ==
                                 event.getSystemMessageType()))
        {
            // The time zone is fetched once and used for both fields.
            TimeZone timeZone = personService.getPersonTimeZone(person.getId());
            if (propsMap.containsKey(
                    ":onCallReminderStartShift:startTimeValue".toLowerCase()))
            {
                reformatUTCDateFieldInMapWithTimeZone(propsMap,
                                                      ":onCallReminderStartShift:startTime",
                                                      ":onCallReminderStartShift:startTimeValue",
                                                      timeZone);
            }
            if (propsMap.containsKey(
                    ":onCallReminderStartShift:endTimeValue".toLowerCase()))
            {
                reformatUTCDateFieldInMapWithTimeZone(propsMap,
                                                      ":onCallReminderStartShift:endTime",
                                                      ":onCallReminderStartShift:endTimeValue",
                                                      timeZone);
            }
        }
        return propsMap;
    }

    /**
     * Fills a map keyed by lowercase names: person first name, last name and web login, the
     * company name, and one entry per "xAppProp_" field holding its first value.
     * "xAppProp_Lang_<name>#<code>" fields become translations; the best translation then
     * overwrites the plain value and adds "lang_<name>". For voice content,
     * "xAppPropPhrase_<name>" fields add the chosen recording or translation under
     * "xapppropphrase_<name>" and its voice language under "lang_xapppropphrase_<name>".
     */
    public static Map<String, String> getNonConferencePropertyMap(Iterator<CommodityField> fieldsItr,
                                                                  ContentPerson person,
                                                                  String companyName,
                                                                  ResourceService resourceService,
                                                                  boolean forVoiceContent)
    {
        Map<String, String> propsMap = new HashMap<String, String>();

        if (person != null)
        {
            propsMap.put("person.firstName".toLowerCase(),
                         person.getFirstName());
            propsMap.put("person.lastName".toLowerCase(),
                         person.getLastName());
        }
        // The SAML name identifier wins over the web login whenever it is set; a null person fails
        // this test and is skipped.
        if (person instanceof PersonImpl)
        {
            PersonImpl personImpl = (PersonImpl) person;
            propsMap.put("person.webLogin".toLowerCase(),
                         personImpl.getSamlNameIdentifier() != null ?
                         personImpl.getSamlNameIdentifier() : personImpl.getWebLogin());
        }
        propsMap.put("other.companyName".toLowerCase(), companyName);

        LinkedHashMap<String, Map<String, String>>
                textPropertyTranslations =
                new LinkedHashMap<String, Map<String, String>>();
        LinkedHashMap<String, String>
                textPropertyRecordingPhraseMap =
                new LinkedHashMap<String, String>();

        // A null iterator is treated as no fields, so only the person and company entries are
        // filled.
        while ((fieldsItr != null) && fieldsItr.hasNext())
        {
            CommodityField field = fieldsItr.next();
            if ((field.getName() != null) && (field.getValues() != null))
            {
                String fieldName = field.getName().toLowerCase();

                // Field names are lowercased first, so the prefix tests compare against lowercased
                // literals; substring uses the mixed-case literal's length, which is the same. A
                // language field also passes the "xappprop_" test below, so it is stored again
                // under "lang_<name>#<code>".
                if (fieldName.startsWith(
                        "xAppProp_Lang_".toLowerCase()))
                {
                    collectLanguageTokens(textPropertyTranslations,
                                          fieldName.substring(
                                                  "xAppProp_Lang_".length()),
                                          ListUtil.getStringValueInList(
                                                  field.getValues(), 0));
                }
                // Phrase fields are kept only for voice content. Otherwise they match neither
                // branch and are dropped.
                if (fieldName.startsWith(
                        "xAppPropPhrase_".toLowerCase()) && forVoiceContent)
                {
                    String
                            propertyName =
                            fieldName.substring(
                                    "xAppPropPhrase_".length());
                    String
                            recordingPhrase =
                            ListUtil.getStringValueInList(field.getValues(), 0);
                    textPropertyRecordingPhraseMap.put(propertyName, recordingPhrase);
                }
                else if (fieldName.startsWith(
                        "xAppProp_".toLowerCase()))
                {
                    propsMap.put(fieldName.substring(
                                         "xAppProp_".length()),
                                 ListUtil.getStringValueInList(field.getValues(), 0));
                }
            }
        }

        // Set the Text App Property tokens in the recipient's preferred language with fallback
        for (Map.Entry<String, Map<String, String>> translation : textPropertyTranslations.entrySet())
        {
            // Runs after every field has been read, so a translated value replaces the plain
            // "xAppProp_" value of the same name whatever the field order. {"fr": "Rouge", "en":
            // "Red"} for a French recipient stores "Rouge", with "lang_<name>" = "fr".
            String[]
                    textResults =
                    getValueInRecipientLanguage(translation.getValue(), person);
            String propertyValue = textResults[0]; // translated Property Value
            String languageCode = textResults[1]; // language code of the given property value
            String propertyName = translation.getKey(); // Property Name
            propsMap.put(propertyName, propertyValue);
            propsMap.put("lang_" + propertyName, languageCode);
        }

        if (forVoiceContent)
        {
            // Set the Voice App Property tokens in the recipient's preferred language with fallback
            Set<Map.Entry<String, String>>
                    propertyRecordingEntrySet =
                    textPropertyRecordingPhraseMap.entrySet();
            for (Map.Entry<String, String> propertyRecording : propertyRecordingEntrySet)
            {
                String propertyName = propertyRecording.getKey();
                String
                        recordingPhrase =
                        propertyRecording.getValue(); // Recording Phrase, if any
                // Null when the property has a recording phrase but no translations;
                // getTextPropertyRecordingWithFallback treats that as an empty map.
                Map<String, String>
                        textTranslations =
                        textPropertyTranslations.get(propertyName);
                String[]
                        voiceResults =
                        getTextPropertyRecordingWithFallback(person, recordingPhrase,
                                                             textTranslations,
                                                             resourceService);
                // The returned array always has three slots, so this test passes. Slot 0 can still
                // be null when nothing was found, and that null is stored.
                if ((voiceResults != null) && (voiceResults.length > 0))
                {
                    String selectedText = voiceResults[0]; // selected prompt
                    String selectedLanguage = voiceResults[1]; // selected voice language

                    String
                            fieldName =
                            "xAppPropPhrase_" +
                            propertyName;
                    propsMap.put(fieldName.toLowerCase(), selectedText);
                    propsMap.put(("lang_" + fieldName).toLowerCase(), selectedLanguage);
                }
            }
        }
        return propsMap;
    }

    /**
     * Nothing is added for an empty sender name or a sender who is not found. A found sender adds
     * "sender.firstname" and "sender.lastname", the keys that ${sender.firstName} tokens look up.
     */
    public static void addSenderProperties(PersonService personService,
                                           String senderName,
                                           long orgId,
                                           Map<String, String> propsMap)
    {
        if (!StringUtility.isEmptyString(senderName))
        {
            Person sender = personService.getPersonByTargetNameInOrg(senderName, orgId);
            addSenderProperties(sender, propsMap);
        }
    }

    public static void addSenderProperties(Person sender, Map<String, String> propsMap)
    {
        if (sender != null)
        {
            propsMap.put("sender.firstName".toLowerCase(),
                         sender.getFirstName());
            propsMap.put("sender.lastName".toLowerCase(),
                         sender.getLastName());
        }
    }

    /**
     * Collects the token translations into a map: key - the token string. value - a submap containing the translation
     * language code and corresponding translation
     *
     * @param propertyTranslations - the property translation list containing all translations for all tokens.
     * @param tokenKey             - token with language: tokenName#languageCode format
     * @param translation          - translation of the token in the given language.
     */
    private static void collectLanguageTokens(
            LinkedHashMap<String, Map<String, String>> propertyTranslations,
            String tokenKey, String translation)
    {
        String propertyName = "";
        String language = "";
        // Splits at the last "#": "qty#fr" gives property "qty" and language "fr", and "a#b#fr"
        // gives "a#b" and "fr". A key with no "#", or with "#" first, is stored under property ""
        // and language "".
        int idx = tokenKey.lastIndexOf("#");

        if (idx > 0)
        {
            propertyName = tokenKey.substring(0, idx);
            language = tokenKey.substring(idx + 1);
        }
        // Translations for the same property collect in one submap; a repeated language overwrites
        // the earlier text.
        Map<String, String> translations = propertyTranslations.get(propertyName);
        if (translations == null)
        {
            translations = new HashMap<String, String>();
            propertyTranslations.put(propertyName, translations);
        }
        translations.put(language, translation);
    }

    /**
     * Gets the property value in recipient's language or default language with fallback. The order of fallback is
     * recipient's preferred language (if available) &gt; site language (if available) &gt; English (en) &gt; any
     * non-empty translation. If nothing is available the value will be an empty string.
     *
     * @param translations the property value translation
     * @param person the recipient
     * @return String array containing the property value and its language code
     */
    public static String[] getValueInRecipientLanguage(Map<String, String> translations, ContentPerson person)
    {
        String translation = null;
        String languageCode = null;

        if (person != null)
        {
            // getSiteLanguageCode must not return null here, or toLowerCase throws.
            languageCode = StringUtils.lowerCase(person.getPreferredLanguageCode());
            // The preferred code is lowercased, without failing on null, because translation keys
            // are lowercase codes.
            translation = translations.get(languageCode);

            if (translation == null || translation.isEmpty())
            {
                languageCode = person.getSiteLanguageCode().toLowerCase();
                translation = translations.get(languageCode);
            }
        }

        // Also reached when there is no person, in which case English is tried first.
        if (translation == null || translation.isEmpty())
        {
            languageCode = ENGLISH;
            translation = translations.get(languageCode);
        }

        // Last resort: the first non-empty entry in the map's iteration order.
        if (translation == null || translation.isEmpty())
        {
            for (Map.Entry<String, String> entry : translations.entrySet())
            {
                String value = entry.getValue();
                if (value != null && !value.isEmpty())
                {
                    languageCode = entry.getKey();
                    translation = value;
                    break;
                }
            }
        }

        // When nothing is found the result is ["", "en"]. The translations map itself must not be
        // null.
        String[] result = new String[2];
        result[0] = translation != null ? translation : "";
        result[1] = languageCode;
        return result;
    }

    public static Map<String, String> convertPropertyMapToUuid(Map<String, String> propsMap,
                                                               PresentationService presentationService,
                                                               Presentation presentation)
    {
        // With no presentation or an empty map, the same map object is returned. Otherwise names
        // are converted using the presentation's UUID lookup.
        return (presentation == null || propsMap.isEmpty()) ?
               propsMap :
               convertPropertyMapToUuid(propsMap,
                                        presentationService.getPropertySectionItemUUIDsFromPropertyNames(
                                                presentation.getId(), propsMap.keySet()));
    }

    public static Map<String, String> convertExtPropertyMapToUuid(Map<String, String> extPropsMap,
                                                                  PresentationService presentationService,
                                                                  Presentation presentation)
    {
        Map<String, String> extPropsMapWithUUIDs = extPropsMap;

        // Builds a new map: each presentation UUID gets the value stored under its lowercased
        // name, and keys not among the presentation's names are copied unchanged. {"code": "7",
        // "tag": "x"} with {"u1": "code"} gives {"u1": "7", "tag": "x"}.
        if ((presentation != null) && !extPropsMap.isEmpty())
        {
            extPropsMapWithUUIDs = new HashMap<String, String>();
            Map<String, String>
                    uuidNameMap =
                    presentationService.getExternalPropertyUUIDsFromPresentationId(
                            presentation.getId());

            for (Map.Entry<String, String> entry : uuidNameMap.entrySet())
            {
                extPropsMapWithUUIDs.put(entry.getKey(),
                                         extPropsMap.get(entry.getValue().toLowerCase()));
            }

            for (Map.Entry<String, String> entry : extPropsMap.entrySet())
            {
                // handles the possibility of a custom token existing in the map that isn't listed in the presentation
                if (!uuidNameMap.containsValue(entry.getKey()))
                {
                    // Unlisted custom tokens keep their key and their value.
                    extPropsMapWithUUIDs.put(entry.getKey(),
                                             entry.getValue());
                }
            }
        }
        return extPropsMapWithUUIDs;
    }

    /**
     * Converts the property map to UUID.
     *
     * @param propsMap map of property names to property values.
     *
     * @param uuidNameMap map of property UUIDs to names
     * @return a new map of the property values using UUIDs
     */
    public static Map<String, String> convertPropertyMapToUuid(Map<String, String> propsMap,
                                                               Map<String, String> uuidNameMap)
    {
        // Same conversion with exact-case names: {"qty": "5", "note": "x"} with {"u1": "qty"}
        // gives {"u1": "5", "note": "x"}. A listed name absent from propsMap maps its UUID to
        // null.
        Map<String, String> propsMapWithUUIDs = new HashMap<String, String>();

        for (Map.Entry<String, String> entry : uuidNameMap.entrySet())
        {
            propsMapWithUUIDs.put(entry.getKey(), propsMap.get(entry.getValue()));
        }

        for (Map.Entry<String, String> entry : propsMap.entrySet())
        {
            // handles the possibility of a custom token existing in the map
            // that isn't listed in the presentation
            if (!uuidNameMap.containsValue(entry.getKey()))
            {
                propsMapWithUUIDs.put(entry.getKey(), entry.getValue());
            }
        }

        return propsMapWithUUIDs;
    }

    /**
     * Derives the ordered language list from the recipient, then delegates.
     */
    public static String getSmsTemplateWithFallback(Presentation presentation,
                                                    Recipient recipient)
    {
        List<String> langCodes = getRecipientVoiceLanguageCodeWithFallback(recipient);
        return getSmsTemplateWithFallback(presentation, langCodes);
    }

    /**
     * Tries each language in order, after appending "en" to the caller's list if it is missing. It
     * then falls back to the first non-empty SMS among all templates, and returns "" if there is
     * none.
     */
    public static String getSmsTemplateWithFallback(Presentation presentation,
                                                    List<String> langCodes)
    {
        String template = "";

        if (!langCodes.contains(Locale.ENGLISH.toString()))
        {
            langCodes.add(Locale.ENGLISH.toString());
        }

        for (String langCode : langCodes)
        {
            template = presentation.getSms(langCode);
            if (!template.isEmpty())
            {
                return template;
            }
        }

        if (template.isEmpty())
        {
            for (SmsTemplate curr : presentation.getSmsTemplates())
            {
                if (!curr.getSms().isEmpty())
                {
                    template = curr.getSms();
                    break;
                }
            }
        }

        return template;
    }

    public static String getEmailTemplateWithFallback(Presentation presentation,
                                                      Recipient recipient)
    {
        List<String> langCodes = getRecipientVoiceLanguageCodeWithFallback(recipient);
        return getEmailTemplateWithFallback(presentation, langCodes);
    }

    public static String getEmailTemplateWithFallback(Presentation presentation,
                                                      List<String> langCodes)
    {
        String template = "";

        if (!langCodes.contains(Locale.ENGLISH.toString()))
        {
            langCodes.add(Locale.ENGLISH.toString());
        }

        for (String langCode : langCodes)
        {
            template = presentation.getEmail(langCode);
            // A template whose body text is blank after parsing, such as "<p> </p>", counts as
            // missing, so markup-only templates fall through to the next language.
            template = StringUtils.isBlank(JsoupXHTMLParse(template).body().text()) ? "" : template;
            if (!template.isEmpty())
            {
                return template;
            }
        }

        if (template.isEmpty())
        {
            // This fallback tests the raw string, not its body text.
            for (EmailTemplate curr : presentation.getEmailTemplates())
            {
                if (!curr.getEmail().isEmpty())
                {
                    template = curr.getEmail();
                    break;
                }
            }
        }

        return template;
    }

    /**
     * Returns the visible body text: "<b>A</b> &amp; B" gives "A & B". Null and "" are returned as
     * given.
     */
    public static String stripHtml(String html)
    {
        if (!StringUtils.isEmpty(html))
        {
            return JsoupXHTMLParse(html).body().text();
        }

        return html;
    }

    public static String getEmailSubjectTemplateWithFallback(Presentation presentation,
                                                             Recipient recipient)
    {
        List<String> langCodes = getRecipientVoiceLanguageCodeWithFallback(recipient);
        return getEmailSubjectTemplateWithFallback(presentation, langCodes);
    }

    /**
     * Same order as the SMS lookup, applied to email subjects; emptiness is a plain string test.
     */
    public static String getEmailSubjectTemplateWithFallback(Presentation presentation,
                                                             List<String> langCodes)
    {
        String template = "";

        if (!langCodes.contains(Locale.ENGLISH.toString()))
        {
            langCodes.add(Locale.ENGLISH.toString());
        }

        for (String langCode : langCodes)
        {
            template = presentation.getEmailSubject(langCode);
            if (!template.isEmpty())
            {
                return template;
            }
        }

        if (template.isEmpty())
        {
            for (EmailTemplate curr : presentation.getEmailTemplates())
            {
                if (!curr.getEmailSubject().isEmpty())
                {
                    template = curr.getEmailSubject();
                    break;
                }
            }
        }

        return template;
    }

    /**
     * Returns the first language whose steps exist, otherwise the first entry with non-empty
     * steps. Otherwise it logs a warning and returns a new empty step holder, so the result is
     * never null.
     */
    public static InternationalizedVoiceScriptStep getLocalizedVoiceStepWithFallback(Presentation presentation,
                                                                                     List<String> langCodes)
    {
        for (String langCode : langCodes)
        {
            InternationalizedVoiceScriptStep
                    step =
                    presentation.getVoiceScriptSteps(langCode);
            if (step != null)
            {
                return step;
            }
        }

        //Look for a default language
        if (presentation.getVoiceScriptSteps().isEmpty())
        {
            logger.warn(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.NO_VOICE_SCRIPT_STEP_DEFINED);
            return new InternationalizedVoiceScriptStep();
        }
        else
        {
            for (InternationalizedVoiceScriptStep curr : presentation
                    .getVoiceScriptSteps())
            {
                if (!curr.getVoiceScriptSteps().isEmpty())
                {
                    return curr;
                }
            }
        }

        logger.warn(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.NO_VOICE_SCRIPT_STEP_DEFINED);
        return new InternationalizedVoiceScriptStep();
    }

    // Builds the voice content for the given language, followed by the response menu
    public static VoiceXML getLocalizedVoiceXMLWithFallback(ResourceService resourceService,
                                                            Presentation presentation,
                                                            Map<String, String> props,
                                                            String languageCode,
                                                            Long orgId,
                                                            DictionaryService
                                                                    dictionaryService,
                                                            InternationalizedVoiceScriptStep
                                                                    step)
    {
        // Unwraps the step holder and delegates.
        return getLocalizedVoiceXMLWithFallback(resourceService, presentation, props,
                                                languageCode, orgId, dictionaryService,
                                                step.getVoiceScriptSteps());
    }

    public static VoiceXML getLocalizedVoiceXMLWithFallback(ResourceService resourceService,
                                                            Presentation presentation,
                                                            Map<String, String> props,
                                                            String languageCode,
                                                            Long orgId,
                                                            DictionaryService
                                                                    dictionaryService,
                                                            List<VoiceScriptStep> steps)
    {
        // orgId is unboxed here, so it must not be null. Content and menu both use languageCode,
        // and the menu always treats a response as required.
        VoiceXML
                contentXML =
                convertToVoiceXMLObject(steps, props, languageCode, orgId.longValue(),
                                        resourceService, dictionaryService);
        return addResponseVoiceXML(resourceService, contentXML,
                                   presentation.getResponseChoices(), true, languageCode,
                                   orgId, dictionaryService);
    }

    /**
     * A null message counts as having no sender properties.
     */
    public static boolean isMessageTemplateWithSenderProperties(String message)
    {
        return (NullUtil.nullCleanString(message).indexOf(SENDER_PROPERTY_PREFIX) >= 0);
    }

    /**
     * Only PLAY_PERSON_PROPERTY steps naming sender.firstName or sender.lastName, in any case,
     * count. The step list must not be null.
     */
    public static boolean isVoiceScriptStepsWithSenderProperties(List<VoiceScriptStep> steps)
    {
        for (VoiceScriptStep scriptStep : steps)
        {
            if (VoiceScriptStepType.PLAY_PERSON_PROPERTY.equals(scriptStep.getVoiceScriptStepType()))
            {
                PlayPersonPropertyStep propertyStep = ((PlayPersonPropertyStep) scriptStep);
                if ("sender.firstName".equalsIgnoreCase(propertyStep.getPropertyName())

                    || "sender.lastName".equalsIgnoreCase(propertyStep.getPropertyName()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False when the lowercased key contains any entry of DO_NOT_DISPLAY_TOKENS_LOWERCASE as a
     * substring, so a longer key that merely includes one is hidden too.
     */
    public static boolean displayToken(String key)
    {
        String lowerCaseKey = key.toLowerCase();
        for (String token : ApplicationEventTokenConstants.DO_NOT_DISPLAY_TOKENS_LOWERCASE)
        {
            if (lowerCaseKey.contains(token))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the metadata's JSON into EventResponseChoices with Gson. A null event, metadata or
     * JSON string gives null; malformed JSON makes Gson throw.
     */
    public static EventResponseChoices getResponseChoicesFromEventMetadata(Event event)

    {
        EventResponseChoices responseChoices = null;
        if (event != null)
        {
            EventMetadata eventMetadata = event.getEventMetadata();
            if ((eventMetadata != null) && (eventMetadata.getResponseChoices() != null))
            {
                responseChoices = new Gson().fromJson(eventMetadata.getResponseChoices(),
                                                      EventResponseChoices.class);
            }
        }
        return responseChoices;
    }

    /**
     * Replaces property values into token placeholders within a source string, making them HTML safe
     */
    public static String propertyTokenReplacementWithSupportedHtmlTags(String source,
                                                                       Map<String, String> propsMap)
    {
        // Values are cleaned against the whitelist before substitution. Unmatched tokens remain in
        // the output.
        return tokenReplacement(source, stripUnsupportedHtmlTags(propsMap), PROPERTY_TOKEN_PATTERN);
    }

    /**
     * Creates a map with the property values cleaned of unsupported HTML tags from the provided map
     */
    @VisibleForTesting
    static Map<String, String> stripUnsupportedHtmlTags(Map<String, String> propsMap)
    {
        // Each value is parsed as a body fragment, cleaned with the class whitelist, and written
        // in XML syntax without pretty-printing, so "<br>" comes out as "<br />" and no line
        // breaks are added. Null values stay null, and the input map is not changed.
        Map<String, String> escaped = new HashMap<String, String>();
        Document.OutputSettings outputSettings = new Document.OutputSettings();
        outputSettings.prettyPrint(false);

        for (Map.Entry<String, String> entry : propsMap.entrySet())
        {
            if (entry.getValue() == null)
            {
                escaped.put(entry.getKey(), null);
            }
            else
            {
                Document dirty = Jsoup.parseBodyFragment(entry.getValue(), "");
                Cleaner cleaner = new Cleaner(whitelist);
                Document clean = cleaner.clean(dirty);
                clean.outputSettings().prettyPrint(false)
                        .syntax(Document.OutputSettings.Syntax.xml);
                escaped.put(entry.getKey(), clean.body().html());
            }
        }

        return escaped;
    }

    static Map<String, String> escapeUnsupportedHtmlTags(Map<String, String> propsMap)
    {
        Map<String, String> escaped = new HashMap<String, String>();
        Document.OutputSettings outputSettings = new Document.OutputSettings();
        outputSettings.prettyPrint(false);

        // One escaper is built per call from ALLOWED_TAGS_XMOD and ALLOWED_ATTRIBUTES and used for
        // every non-null value; null values stay null.
        HtmlEscaper escaper = HtmlEscaper.create(ALLOWED_TAGS_XMOD, ALLOWED_ATTRIBUTES);

        for (String key : propsMap.keySet())
        {
            if (propsMap.get(key) == null)
            {
                escaped.put(key, null);
            }
            else //escapes only dirty tags
            {
                String clean = escaper.escape(propsMap.get(key));
                escaped.put(key, clean);
            }
        }

        return escaped;
    }

    /**
     * Menu builder driven by a language code rather than a person. The code serves as both
     * preferred and site language, and a recording is used only if one exists in exactly that
     * language. The repeat entry is always appended; there is no validation mode.
     */
    private static VoiceXML addResponseVoiceXML(ResourceService resourceService,
                                                VoiceXML voiceXML,
                                                List<ResponseChoice> responseChoices,
                                                boolean isResponseRequired,
                                                String languageCode,
                                                Long orgId,
                                                DictionaryService dictionaryService)
    {
        if (voiceXML != null)
        {
            // Announcements use the voice language name for the code, with the fallback applied by
            // VoiceLanguages.
            String languageName =
                    VoiceLanguages.getVoiceLanguageNameFromCodeWithFallback(languageCode);

            VoiceMenu menu = new VoiceMenu();
            VoicePrompt prompt = new VoicePrompt();
            menu.setPrompt(prompt);

            if (isResponseRequired &&
                CollectionUtils.isNotEmpty(responseChoices))
            {
                for (ResponseChoice rc : responseChoices)
                {
                    Map<ResponseChoice.Field, Choice>
                            choices = getResponseChoiceWithFallback(languageCode,
                                                                    languageCode, rc);

                    if (choices != null && choices.size() > 0)
                    {
                        // Uses the localized VOICE_PROMPT if present, else the choice's
                        // untranslated prompt. This text is also the menu entry's prompt text.
                        Choice choice = choices.get(ResponseChoice.Field.VOICE_PROMPT);
                        String sprompt =
                                choice == null ? rc.getVoicePrompt() : choice.getValue();
                        // The play type and the spoken prompt both depend on whether the
                        // recording exists in that language.
                        boolean useRecording =
                                shouldUseRecording(resourceService,
                                                   rc.getRecordingPhrase(), languageCode,
                                                   orgId);
                        // With a recording in the code's voice language, the choice plays its
                        // recording phrase as PHRASE; otherwise sprompt is spoken as TTS.
                        PlayType responseChoicePlayType =
                                useRecording ? PlayType.PHRASE :
                                PlayType.TTS;
                        String responseChoicePrompt =
                                useRecording ? rc.getRecordingPhrase() :
                                sprompt;
                        SayAs[] choiceArr = new SayAs[3];
                        choiceArr[0] = SayAs.from(PlayType.PHRASE,
                                                  VOICE_MESSAGE_TO_RESPOND_WITH,
                                                  languageName);
                        choiceArr[1] = SayAs.from(responseChoicePlayType,
                                                  responseChoicePrompt, languageName);
                        choiceArr[2] = SayAs.from(PlayType.PHRASE,
                                                  VOICE_MESSAGE_PREFIX_PRESS_X +
                                                  rc.getDigit(), languageName);
                        // The TEXT_RESPONSE value is sent back when the digit is pressed, as in
                        // the person-based overload.
                        String
                                textResponse =
                                choices.get(ResponseChoice.Field.TEXT_RESPONSE)
                                        .getValue();
                        menu = populateVoiceMenuChoice(menu,
                                                       String.valueOf(rc.getDigit()),
                                                       textResponse, sprompt, choiceArr);
                    }
                }
                // As in the other overload, only choice phrases reach the dictionary; orgId is
                // unboxed by this call.
                tokenReplacementUsingDictionary(prompt.getPhrases(), orgId,
                                                resourceService, dictionaryService,
                                                languageName);
            }
            else
            {
                for (String[][] s : DEFAULT_VOICE_RESPONSE)
                {
                    menu = populateVoiceMenuChoice(menu, s[0], s[1][0], s[2][0], s[2][0],
                                                   languageName);
                }
            }

            // Repeat is appended after the choices or the dismiss entry, so it is announced last.
            for (String[][] s : SHARED_VOICE_RESPONSE)
            {
                menu = populateVoiceMenuChoice(menu, s[0], s[1][0], s[2][0], s[2][0],
                                               languageName);
            }
            voiceXML.addVoiceMenu(menu);
        }
        return voiceXML;
    }

    // Whether a recording of the phrase exists in the voice language of the given language code
    private static boolean shouldUseRecording(ResourceService resourceService,
                                              String recordingPhrase,
                                              String languageCode,
                                              Long orgId)
    {
        // A blank recording phrase gives an empty set, and so false, without calling the service.
        return getRecordingLanguageSet(resourceService, recordingPhrase, orgId)
                .contains(VoiceLanguages.getVoiceLanguageFromCode(languageCode));
    }

    /**
     * Rewrites SayAs values in place using the org's dictionary for each language. It returns
     * early unless there are phrases, a non-negative org id and both services. A phrase is kept as
     * it is when it belongs to a PASSWORD property, or when it has an existing recording and its
     * interpret-as value is not TTS.
     */
    @SuppressWarnings("ConstantConditions")
    private static void tokenReplacementUsingDictionary(List<SayAs> sayAsList, long orgId,
                                                        ResourceService resourceService,
                                                        DictionaryService dictionaryService,
                                                        String recipientVoiceLanguage)
    {

        if ((sayAsList == null) || sayAsList.isEmpty() || (orgId < 0) ||
            (resourceService == null) || (dictionaryService == null))
        {
            return;
        }

        List<String> languageCodeList = new ArrayList<String>();
        List<String> languageList = new ArrayList<String>();
        List<String> allPhrases = new ArrayList<String>();

        // Collects every phrase, plus each distinct voice language and its code. When no entry has
        // a language, English is used.
        for (SayAs sayAs : sayAsList)
        {
            allPhrases.add(sayAs.getValue());
            String language = sayAs.getLanguage();
            if (!StringUtility.isEmptyString(language))
            {
                if (!languageList.contains(language))
                {
                    languageList.add(language);
                }
                String
                        languageCode =
                        VoiceLanguages.getCodeFromVoiceLanguageWithFallback(
                                language);
                if (!languageCodeList.contains(languageCode))
                {
                    languageCodeList.add(languageCode);
                }
            }
        }
        // default to English
        if (languageList.isEmpty())
        {
            languageList.add("English");
            languageCodeList.add(
                    VoiceLanguages.getCodeFromVoiceLanguageWithFallback("English"));
        }

        // The service answers with one flag per phrase, read by index, so the flags line up with
        // allPhrases and sayAsList.
        List<Boolean>
                isRecordingList =
                resourceService
                        .checkPhrasesHaveExistingRecordings(orgId, "applications",
                                                            allPhrases, new ArrayList<>(languageList));
        List<String> phrasesToReplace = new ArrayList<String>();
        for (int i = 0; i < allPhrases.size(); i++)
        {
            // Don't replace password type properties
            PropertyBaseType
                    propertyBaseType = sayAsList.get(i).getPropertyBaseType();
            if (propertyBaseType != PropertyBaseType.PASSWORD)
            {
                if (!(isRecordingList.get(i) && !(PlayType.TTS.name().equalsIgnoreCase(
                        sayAsList.get(i).getInterpretAs()))))
                {
                    phrasesToReplace.add(allPhrases.get(i));
                }
            }
        }

        if (!phrasesToReplace.isEmpty())
        {
            // Dictionaries are fetched once, for all collected codes, and keyed by code.
            Map<String, Map<String, String>>
                    languageCodeDictionaryMap =
                    dictionaryService
                            .retrieveDictionaryEntriesByOrgIdAndLanguagesAsMap(orgId,
                                                                               languageCodeList);

            for (SayAs sayAs : sayAsList)
            {
                String phrase = sayAs.getValue();
                // Selection is by text, so every SayAs whose value equals a selected phrase is
                // rewritten.
                if (phrasesToReplace.contains(phrase))
                {
                    // SayAs entries without a language use recipientVoiceLanguage. A code with no
                    // dictionary leaves the phrase unchanged, since tokenReplacement does that for
                    // a null map. Dictionary keys must be lowercase: with "dr" mapped to "doctor",
                    // "Dr Lee" becomes "doctor Lee".
                    String
                            languageToUse =
                            StringUtility.isEmptyString(sayAs.getLanguage()) ?
                            recipientVoiceLanguage : sayAs.getLanguage();
                    String
                            languageCode =
                            VoiceLanguages.getCodeFromVoiceLanguageWithFallback(languageToUse);
                    Map<String, String>
                            dictionary =
                            languageCodeDictionaryMap.get(languageCode);
                    phrase =
                            tokenReplacement(phrase, dictionary, DICTIONARY_TOKEN_PATTERN,
                                             false);
                    sayAs.setValue(phrase);
                }
            }
        }
    }

    /**
     * Returns "" for a null or empty map or a blank name. Otherwise it returns the value under the
     * lowercased name, which is null when that name is absent.
     */
    @VisibleForTesting
    static String getPropertyPlayMessage(Map<String, String> propertyValueMap, String propertyName)
    {
        if ((propertyValueMap == null) || propertyValueMap.isEmpty() || StringUtils.isBlank(propertyName))
        {
            return "";
        }

        return propertyValueMap.get(propertyName.toLowerCase());
    }

    /**
     * Collects "xAppExtProp_" fields, first value each, under the lowercase name after the prefix:
     * "xAppExtProp_Code" gives "code". These fields do not match the "xappprop_" prefix used by
     * getNonConferencePropertyMap.
     */
    public static Map<String, String> getExternalPropertyMap(Event event)
    {
        Map<String, String> extPropertyMap = new HashMap<>();
        Iterator<CommodityField> fieldsItr = event.getVariables();

        while ((fieldsItr != null) && fieldsItr.hasNext())
        {
            CommodityField field = fieldsItr.next();
            if ((field.getName() != null) && (field.getValues() != null))
            {
                String fieldName = field.getName().toLowerCase();

                if (fieldName.startsWith(
                        "xAppExtProp_".toLowerCase()))
                {
                    extPropertyMap.put(fieldName.substring(
                            "xAppExtProp_".length()),
                                       ListUtil.getStringValueInList(field.getValues(), 0));
                }

            }
        }

        return extPropertyMap;
    }

    public static String getHostString(Organization organization,
                                       CompanyConstantService companyConstantService)
    {
        String xMatterUrl = "";
        if (organization != null)
        {
            xMatterUrl = getWebServerUrl(organization, companyConstantService);
            if (!StringUtility.isEmptyString(xMatterUrl))
            {
                // Lowercase it so the quabelor domain text is not case sensitive
                xMatterUrl = xMatterUrl.toLowerCase();

                // Use the organization company's hostname prefix instead of www
                String hostNamePrefix = organization.getHostnamePrefix();
                if (!StringUtility.isEmptyString(hostNamePrefix) &&
                    xMatterUrl.contains(WWW_CONSTANT + "."))
                {
                    xMatterUrl = xMatterUrl.replace(WWW_CONSTANT, hostNamePrefix);
                }
            }
        }
        if (StringUtility.isEmptyString(xMatterUrl))
        {
            xMatterUrl = "http://DEFAULT_WEBSERVERURL";
            logger.error(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.INVALID_HOST_FOR_URL_ALIAS_1,
                         organization);
        }
        return xMatterUrl;
    }

    /**
     * Same rules, using the URL and prefix carried by the notification instead of a service
     * lookup.
     */
    public static String getHostString(DispatchLiveNotification notification)
    {
        String hostNamePrefix = notification.getHostnamePrefix();

        String webUrl = notification.getCompanyWebServerUrl();
        String xMatterUrl = "";

        if (StringUtils.isNotBlank(webUrl))
        {
            //Lowercase to make quabeLor domain text case insensitive
            xMatterUrl = webUrl.toLowerCase();

            if (StringUtils.isNotBlank(hostNamePrefix) && xMatterUrl.contains(WWW_CONSTANT + "."))
            {
                xMatterUrl = xMatterUrl.replace(WWW_CONSTANT, hostNamePrefix);
            }
        }

        if (StringUtility.isEmptyString(xMatterUrl))
        {
            xMatterUrl = "http://DEFAULT_WEBSERVERURL";
            logger.error(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.INVALID_HOST_FOR_URL_ALIAS_2,
                         notification.getId(), notification.getOrgId());
        }
        return xMatterUrl;
    }

    /**
     * Returns "" when the org is null or has no configured constant.
     */
    public static String getWebServerUrl(Organization organization, CompanyConstantService
            companyConstantService)
    {
        String webServerUrl =
                organization == null ? "" :
                companyConstantService.getConstantValue(organization,
                                                        ConstantKey.WEBSERVERURL);
        return webServerUrl == null ? "" : webServerUrl;
    }

    /**
     * Returns a copy so callers cannot change the shared phrase array.
     */
    public static String[] getVoiceMessagePressToDelete()
    {
        return Arrays.copyOf(VOICE_MESSAGE_PRESS_TO_DELETE, VOICE_MESSAGE_PRESS_TO_DELETE.length);
    }

    public static String[] getAllowTagsCapi()
    {
        return Arrays.copyOf(ALLOWED_TAGS_CAPI, ALLOWED_TAGS_CAPI.length);
    }

    public static String[] getAllowedTagsXmod()
    {
        return Arrays.copyOf(ALLOWED_TAGS_XMOD, ALLOWED_TAGS_XMOD.length);
    }

    /**
     * Copies only the outer array; its rows are the same arrays held in ALLOWED_ATTRIBUTES.
     */
    public static String[][] getAllowedAttributes()
    {
        return Arrays.copyOf(ALLOWED_ATTRIBUTES, ALLOWED_ATTRIBUTES.length);
    }

    /**
     * A missing conference puts DELETED_PROP_TOKEN under all three keys. Otherwise the toll
     * numbers come from the conference, and a non-empty bridgeNumber argument replaces the
     * conference's own bridge number.
     */
    public static void addExternalConferenceProperties(String bridgeNumber,
                                                       ExternalConference extConf,
                                                       Map<String, String> propsMap)
    {
        if (extConf == null)
        {
            propsMap.put("xm.tollFreeNumber".toLowerCase(),
                         DELETED_PROP_TOKEN);
            propsMap.put("xm.tollNumber".toLowerCase(),
                         DELETED_PROP_TOKEN);
            propsMap.put("xm.BridgeNumber".toLowerCase(),
                         DELETED_PROP_TOKEN);
        }
        else
        {
            propsMap.put("xm.tollFreeNumber".toLowerCase(),
                         extConf.getTollFreeNumber());
            propsMap.put("xm.tollNumber".toLowerCase(),
                         extConf.getTollNumber());
            if (StringUtils.isEmpty(bridgeNumber))
            {
                propsMap.put("xm.BridgeNumber".toLowerCase(),
                             extConf.getBridgeNumber());
            }
            else
            {
                propsMap.put("xm.BridgeNumber".toLowerCase(),
                             bridgeNumber);
            }
        }
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ApplicationMessageUtil()
    {
    }

    /**
     * Parses a full document with Jsoup and sets XML output syntax, which affects serialization
     * such as html(). The callers in this class only read body().text().
     */
    public static Document JsoupXHTMLParse(String html)
    {
        Document document = Jsoup.parse(html);
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
        return document;
    }
}
