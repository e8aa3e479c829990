/*
 * Reads an integration export XML document, checks it, and rebuilds an event domain and its
 * business script package from it. The validation path parses the stream into a namespace-aware
 * DOM, requires the FileFormatVersion element to equal "1.0", then validates the DOM against a
 * bundled XSD, turning failures into ImportValidationException. The import path parses again,
 * creates the event domain through the subscription service, then fills it with constants,
 * predicates, response configurations and a script package, in that order. The parsed document,
 * the XPath object and the created event domain are instance fields shared by these steps, so
 * parsing must run first and domain creation before the rest. Every query uses the "iie" prefix,
 * bound by the nested namespace context.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainConstant;
import com.mitebex.apex.model.PredicateImpl;
import com.mitebex.apex.model.ResponseConfiguration;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.model.scripts.invoqscript.ScriptImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl;
import com.mitebex.apex.services.view.BusinessScriptService;
import com.mitebex.apex.services.view.EventDomainConstantService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.ExceptionUtility;

import java.io.CharConversionException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each public entry point reparses its stream into the instance fields, replacing whatever an
 * earlier call left there, and the private steps read those fields rather than taking arguments.
 */
public class IntegrationImportHelper extends AlarmPointObject {

    /**
     * User-facing detail used in place of the parser's own message when the input is not readable
     * XML at all, such as a prolog error or a character conversion failure.
     */
    private static final String FILE_IMPORT_INVALID_FILE_FORMAT = "Invalid file format.";
    /**
     * Substring matched against SAXException messages; the parser reports it when the bytes before
     * the root element are not markup, for example a plain-text or binary file.
     */
    private static final String PROLOG_ERROR = "Content is not allowed in prolog.";

    /**
     * Set by initDocumentReading and null until then, so the version check, schema check and every
     * import step depend on parsing having run first.
     */
    private Document xmlInputDocument = null;

    /**
     * Created together with the document and bound to the "iie" namespace context; every compiled
     * expression in this class comes from it.
     */
    private XPath xpath;
    private final SubscriptionService subscriptionService;
    private final BusinessScriptService businessScriptService;
    private static final FormattedLogging logger = FormattedLogging.getLogger(IntegrationImportHelper.class);
    private static final String IMPORT_EXPORT_NS_PREFIX = "iie";
    /**
     * Descendant path to the file format version, assembled once in the static block below as
     * "//iie:Integration/iie:FileFormatVersion".
     */
    private static final String IMPORT_EXPORT_FILE_VERSION_FORMAT;

    static {
        IMPORT_EXPORT_FILE_VERSION_FORMAT = "//" + IMPORT_EXPORT_NS_PREFIX + ":Integration/"
                + IMPORT_EXPORT_NS_PREFIX + ":FileFormatVersion";
    }

    private final Organization organization;
    private final EventDomainConstantService eventDomainConstantService;
    /**
     * Domain built by createEventDomain; the later import steps attach their results to it, so it
     * must be set before they run.
     */
    private EventDomain createdEventDomain;
    /**
     * Message key used for every general read or parse failure; the detail passed alongside it is
     * either the fixed invalid-format text or the underlying exception message.
     */
    private static final String EXCEPTION_USER_MESSAGE_KEY_GENERAL = "integration.invalid.error_reading_import";

    /**
     * Only stores the collaborators; no parsing happens until one of the public methods is called.
     */
    public IntegrationImportHelper(SubscriptionService subscriptionService, BusinessScriptService businessScriptService,
            Organization org, EventDomainConstantService eventDomainConstantService) {

        this.subscriptionService = subscriptionService;
        this.businessScriptService = businessScriptService;
        this.organization = org;
        this.eventDomainConstantService = eventDomainConstantService;
    }

    /**
     * Checks a file without creating anything: parse, version check, schema check, in that order,
     * since the two checks read the document and XPath object that parsing sets.
     */
    public void validateIntegration(final FileInputStream xmlInputStream) {
        try {
            initDocumentReading(xmlInputStream);

        } catch (ParserConfigurationException e) {
            throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL, e.getMessage(), e);
        } catch (SAXException e) {
            // A SAXException can start with "Content is not allowed in prolog"
            if (e.getMessage().contains(PROLOG_ERROR)) {
                throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL,
                        FILE_IMPORT_INVALID_FILE_FORMAT, e);
            } else {
                throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL, e.getMessage(), e);
            }
        } catch (CharConversionException e) {
            throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL,
                    FILE_IMPORT_INVALID_FILE_FORMAT, e);
        } catch (IOException e) {
            throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL, e.getMessage(), e);
        }

        // Reached only after a successful parse, because each catch clause above throws.
        validateIntegrationFileVersion();

        validateIntegrationAgainstSchema();

    }

    /**
     * Reads FileFormatVersion as a string, logs it, and rejects anything other than "1.0" after
     * trimming; a missing element evaluates to "" and is therefore rejected as unsupported.
     */
    private void validateIntegrationFileVersion() {
        String fileVersionString;
        try {
            XPathExpression propertySetExpr = xpath.compile(IMPORT_EXPORT_FILE_VERSION_FORMAT);

            // STRING conversion yields the string value of the first matching node, or "" when
            // nothing matches, so this never produces null.
            fileVersionString = (String) propertySetExpr.evaluate(this.xmlInputDocument, XPathConstants.STRING);
            // Trimming lets an indented value such as " 1.0 " with surrounding newlines match the
            // accepted version.
            fileVersionString = sanitize(fileVersionString);
            final String devMessage = MessageFormat
                    .format(LogMessages.INTEGRATION_IMPORT_VERSION.getLogMessage(), fileVersionString);
            logger.info(devMessage);
        } catch (XPathExpressionException e) {
            throw new ImportValidationException("integration.invalid.error_checking_import_file_version",
                    e.getMessage(), e);
        }

        // Compared as an exact string, so "1.00" or "1" is rejected even though it reads as the
        // same number.
        final String FILE_VERSION_ACCEPTED = "1.0";
        if (!FILE_VERSION_ACCEPTED.equals(fileVersionString)) {
            final String devSpeakMessage = MessageFormat
                    .format(LogMessages.INTEGRATION_IMPORT_VERSION_NOT_SUPPORTED.getLogMessage(), fileVersionString);

            throw new ImportValidationException("integration.invalid.import_file_version_not_supported",
                    devSpeakMessage);
        }
    }

    /**
     * Loads the XSD from the classpath and validates the already-parsed DOM against it; a schema
     * violation arrives as a SAXException whose message becomes the detail.
     */
    private void validateIntegrationAgainstSchema() {

        try {
            SchemaFactory factory = SchemaFactory
                    .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // Resolved through the class loader, so the path is relative to the classpath root,
            // not the working directory.
            final String schemaFileName = "resources/xmlSchema/IntegrationImportExport.xsd";
            InputStream schemaStream = this.getClass().getClassLoader().getResourceAsStream(schemaFileName);
            Schema schema = factory.newSchema(new StreamSource(schemaStream));
            Validator validator = schema.newValidator();
            DOMSource domSource = new DOMSource(this.xmlInputDocument);
            // Validates the in-memory DOM because the input stream has already been consumed by
            // parsing.
            validator.validate(domSource);
        } catch (SAXException e) {
            // A SAXException can start with "Content is not allowed in prolog"
            if (e.getMessage().contains(PROLOG_ERROR)) {
                throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL,
                        FILE_IMPORT_INVALID_FILE_FORMAT, e);
            } else {
                throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL, e.getMessage(), e);
            }
        } catch (CharConversionException e) {
            throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL,
                    FILE_IMPORT_INVALID_FILE_FORMAT, e);
        } catch (IOException e) {
            throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL, e.getMessage(), e);
        }

    }

    /**
     * Builds a namespace-aware parser with DOCTYPE, XInclude and entity expansion turned off,
     * parses the whole stream into the document field, and creates a fresh XPath bound to the
     * "iie" namespace context. Namespace awareness is required because the XPath queries match
     * elements by namespace URI and local name.
     */
    private void initDocumentReading(final InputStream xmlInputStream)
            throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        // reject DOCTYPE declarations so external entities cannot be resolved
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // Leaves XInclude elements as ordinary elements instead of pulling other documents into
        // the tree.
        builderFactory.setXIncludeAware(false);
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder parser = builderFactory.newDocumentBuilder();
        // With the feature above set, a document carrying a DOCTYPE fails here with a
        // SAXException, which the callers map to their exceptions.
        this.xmlInputDocument = parser.parse(xmlInputStream);

        // setup namespaces
        XPathFactory factory = XPathFactory.newInstance();
        xpath = factory.newXPath();
        // Without this context the "iie" prefix in every query would be unbound and compiling the
        // expressions would fail with XPathExpressionException.
        xpath.setNamespaceContext(new ImportExportNamespaceContext());
    }

    /*
     Parses Integrations.
     */
    public void importIntegration(final InputStream xmlInputStream) {
        try {

            // Only parsing precedes the import steps here; the version and schema checks of
            // validateIntegration are not repeated.
            initDocumentReading(xmlInputStream);

            // Must run first, since every later step writes into the event domain it creates.
            createEventDomain();
            importEventDomainProperties();

            importEventProperties();

            importResultContribution();

            // Runs last: it attaches the script package to the domain and saves the package
            // through the business script service.
            importScriptPackage();

        } catch (ParserConfigurationException e) {
            // Unlike the invalid-format cases, these failures go to ExceptionUtility with the
            // import-failure log message instead of becoming ImportValidationException.
            ExceptionUtility.rethrowAsRuntimeWithMessage(LogMessages.FAILURE_IMPORTING_INTEGRATION.getLogMessage(), e);
        } catch (CharConversionException e) {
            // Caught ahead of IOException because it is a subclass; an encoding failure is
            // reported as an invalid file format.
            throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL,
                    FILE_IMPORT_INVALID_FILE_FORMAT, e);
        } catch (IOException e) {
            ExceptionUtility.rethrowAsRuntimeWithMessage(LogMessages.FAILURE_IMPORTING_INTEGRATION.getLogMessage(), e);
        } catch (SAXException e) {
            // A SAXException can start with "Content is not allowed in prolog"
            if (e.getMessage().contains(PROLOG_ERROR)) {
                throw new ImportValidationException(EXCEPTION_USER_MESSAGE_KEY_GENERAL,
                        FILE_IMPORT_INVALID_FILE_FORMAT, e);
            } else {
                ExceptionUtility
                        .rethrowAsRuntimeWithMessage(LogMessages.FAILURE_IMPORTING_INTEGRATION.getLogMessage(), e);
            }

        } catch (XPathExpressionException e) {
            ExceptionUtility.rethrowAsRuntimeWithMessage(LogMessages.FAILURE_IMPORTING_INTEGRATION.getLogMessage(), e);
        }
    }

    /**
     * Reads the domain name and description attributes and the IntegrationVersion element, each
     * trimmed and "" when absent, asks the subscription service for a new event domain in this
     * organization, then sets the description and integration version on it.
     */
    private void createEventDomain() throws XPathExpressionException {
        String eventDomainName;
        String eventDomainDescription;
        String integrationVersion;
        // Absolute path, so only an EventDomain directly under the root Integration element is
        // read.
        XPathExpression CreateEventDomainExpr = xpath.compile("/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":Integration/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":EventDomain/@name");

        eventDomainName = (String) CreateEventDomainExpr.evaluate(xmlInputDocument, XPathConstants.STRING);
        eventDomainName = sanitize(eventDomainName);

        XPathExpression getDescription = xpath.compile("/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":Integration/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":EventDomain/@description");

        eventDomainDescription = (String) getDescription.evaluate(xmlInputDocument, XPathConstants.STRING);
        eventDomainDescription = sanitize(eventDomainDescription);

        XPathExpression getIntegrationVersion = xpath.compile("/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":Integration/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":IntegrationVersion");

        integrationVersion = (String) getIntegrationVersion.evaluate(xmlInputDocument, XPathConstants.STRING);
        integrationVersion = sanitize(integrationVersion);

        // Kept in createdEventDomain, which the property, predicate, response and script package
        // steps all write into.
        createdEventDomain = subscriptionService
                .createEventDomain(eventDomainName, organization, true);

        createdEventDomain.setDescription(eventDomainDescription);
        createdEventDomain.setIntegrationVersion(integrationVersion);
    }

    /**
     * Each Property element under EventDomain/Properties becomes one event domain constant, saved
     * individually; name, description and value are read relative to that element, and a missing
     * child gives "".
     */
    private void importEventDomainProperties() throws XPathExpressionException {
        // The leading "//" matches EventDomain elements at any depth, so properties under every
        // such element are collected.
        XPathExpression propertySetExpr = xpath.compile("//"
                + IMPORT_EXPORT_NS_PREFIX
                + ":EventDomain/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":Properties/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":Property");

        NodeList propertyElementList = (NodeList) propertySetExpr.evaluate(xmlInputDocument, XPathConstants.NODESET);

        // Relative expressions, evaluated below with each property element as the context node.
        XPathExpression nameExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":Name/text()");
        XPathExpression descriptionExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":Description/text()");
        XPathExpression valueExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":Value/text()");

        final int numberPropertyElements = propertyElementList.getLength();
        for (int i = 0; i < numberPropertyElements; i++) {
            // The cast holds because the path ends in a named element step and so selects elements
            // only.
            Element node = (Element) propertyElementList.item(i);

            String propertyName = getStringFromDocument(node, nameExpr);
            String propertyDescription = getStringFromDocument(node, descriptionExpr);
            String propertyValue = getStringFromDocument(node, valueExpr);

            createEventDomainProperty(propertyName, propertyDescription, propertyValue);
        }
    }

    /**
     * Evaluates a relative expression against one element and trims the result; with a "text()"
     * path only the first text node counts, so <Name> a </Name> gives "a".
     */
    private static String getStringFromDocument(final Element node, final XPathExpression expression)
            throws XPathExpressionException {
        String rawText = (String) expression.evaluate(node, XPathConstants.STRING);
        return sanitize(rawText);
    }

    /**
     * Turns null into "" and trims otherwise; XPath STRING results are never null, so trimming is
     * the usual effect.
     */
    private static String sanitize(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Each child element of EventProperties becomes a PredicateImpl added to the domain: the
     * shared fields are set first, then either a validation regex or a list of allowed values
     * depending on the element's local name.
     */
    private void importEventProperties() throws XPathExpressionException {
        XPathExpression stringPropertiesExpression = xpath.compile("//"
                + IMPORT_EXPORT_NS_PREFIX
                + ":EventDomain/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":EventProperties/*");

        NodeList stringPropertiesList
                = (NodeList) stringPropertiesExpression.evaluate(xmlInputDocument, XPathConstants.NODESET);

        XPathExpression nameExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":Name/text()");
        XPathExpression rankExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":Rank");
        XPathExpression importantExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":Important");
        XPathExpression requiredExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":Required");
        XPathExpression validateExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":Validate");
        XPathExpression validateRegularExpressionExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":ValidateRegEx/text()");
        XPathExpression listPossibleValuesExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":ListPossibleValues/*");

        final int numberStringPropertyElements = stringPropertiesList.getLength();
        for (int i = 0; i < numberStringPropertyElements; i++) {
            Element element = (Element) stringPropertiesList.item(i);

            final PredicateImpl predicate = new PredicateImpl();

            String propertyName = getStringFromDocument(element, nameExpr);
            predicate.setName(propertyName);

            // Rank is read as a NUMBER, so a missing or non-numeric Rank gives NaN, which intValue
            // turns into 0, and "3.7" truncates to 3.
            int propertyRank = ((Double) rankExpr.evaluate(element, XPathConstants.NUMBER)).intValue();
            predicate.setRankingNumber(propertyRank);

            // parseBoolean returns true only for "true" in any letter case; any other text,
            // including a missing element, gives false.
            boolean propertyImportant = Boolean.parseBoolean(getStringFromDocument(element, importantExpr));
            predicate.setImportant(propertyImportant);

            boolean propertyRequired = Boolean.parseBoolean(getStringFromDocument(element, requiredExpr));
            predicate.setRequired(propertyRequired);

            boolean propertyValidate = Boolean.parseBoolean(getStringFromDocument(element, validateExpr));
            predicate.setValidateValues(propertyValidate);

            // getLocalName drops any prefix, and the comparison ignores case, so "stringproperty"
            // also qualifies.
            final boolean stringPredicate = "StringProperty".equalsIgnoreCase(element.getLocalName());
            boolean listPredicate;

            if (stringPredicate) {
                predicate.setType(CustomType.STRING);

                String propertyValidateRegularExpr
                        = getStringFromDocument(element, validateRegularExpressionExpr);
                predicate.setValidateRegularExpression(propertyValidateRegularExpr);

            } else {
                // Every element that is not a StringProperty is treated as a list property; the
                // assert only has an effect when assertions are enabled.
                listPredicate = "ListProperty".equalsIgnoreCase(element.getLocalName());
                assert listPredicate;

                predicate.setType(CustomType.LIST);

                NodeList listPossibleValues
                        = (NodeList) listPossibleValuesExpr.evaluate(element, XPathConstants.NODESET);

                // Each value is the full text content of the child element and, unlike the other
                // fields, is not trimmed.
                ArrayList<String> listValuesDecoded = new ArrayList<String>();
                final int numberValues = listPossibleValues.getLength();

                for (int k = 0; k < numberValues; k++) {
                    Node listValueNode = listPossibleValues.item(k);
                    listValuesDecoded.add(listValueNode.getTextContent());
                }

                // Clearing first means only values from the file are added, in document order.
                predicate.getListValues().clear();

                for (String value : listValuesDecoded) {
                    predicate.addValue(value);
                }
            }

            createdEventDomain.addPredicate(predicate, false);
        }
    }

    /**
     * Each child of ResponseTracking becomes a ResponseConfiguration linked to the domain; the
     * collected set then replaces the domain's response configurations.
     */
    private void importResultContribution() throws XPathExpressionException {

        XPathExpression resultsContributionExpr = xpath.compile("//"
                + IMPORT_EXPORT_NS_PREFIX
                + ":EventDomain/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":ResponseTracking/*");

        NodeList responseContributions
                = (NodeList) resultsContributionExpr.evaluate(xmlInputDocument, XPathConstants.NODESET);

        XPathExpression shortTextExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":ShortText");
        XPathExpression fullTextExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":FullText");
        XPathExpression phoneDigitExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":PhoneDigit");
        XPathExpression contributionExpr = xpath.compile(IMPORT_EXPORT_NS_PREFIX + ":Contribution");

        // A TreeSet orders by ResponseConfiguration's natural ordering, and of entries that
        // compare as equal only the first one added is kept.
        final Set<ResponseConfiguration> newResponseConfigurations = new TreeSet<ResponseConfiguration>();
        for (int i = 0; i < responseContributions.getLength(); i++) {
            Element element = (Element) responseContributions.item(i);
            ResponseConfiguration responseConfiguration = new ResponseConfiguration();

            String shortText = getStringFromDocument(element, shortTextExpr);
            // getStringFromDocument has already trimmed the value, so this leaves it unchanged.
            shortText = shortText.trim();
            responseConfiguration.setShortText(shortText);

            String fullText = getStringFromDocument(element, fullTextExpr);
            fullText = sanitize(fullText);
            responseConfiguration.setFullText(fullText);

            // Read as a NUMBER: a missing or non-numeric PhoneDigit becomes NaN and then 0 after
            // intValue.
            int phoneDigit = ((Double) phoneDigitExpr.evaluate(element, XPathConstants.NUMBER)).intValue();
            responseConfiguration.setDigit(phoneDigit);

            String contributionText = getStringFromDocument(element, contributionExpr);
            // valueOf needs the exact, case-sensitive constant name; an unknown or empty value
            // throws IllegalArgumentException, which importIntegration does not catch, so the
            // import stops there.
            Contribution contribution = Contribution.valueOf(contributionText);
            responseConfiguration.setContribution(contribution);

            responseConfiguration.setDomain(this.createdEventDomain);

            newResponseConfigurations.add(responseConfiguration);
        }

        // Set even when no responses were found, in which case the domain receives an empty set.
        this.createdEventDomain.setResponseConfigurations(newResponseConfigurations);
    }

    /**
     * Reads the ScriptPackage name, Version, Revision, Description and Notes, builds a business
     * package with one production version holding the file's scripts, attaches it to the domain
     * and saves it through the business script service.
     */
    private void importScriptPackage() throws XPathExpressionException {
        final XPathExpression nameExpr = xpath.compile("/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":Integration/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":EventDomain/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":ScriptPackage/@name");

        String name = ((String) nameExpr
                .evaluate(xmlInputDocument, XPathConstants.STRING)).trim();

        String version = ((String) xpath.evaluate("/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":Integration/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":EventDomain/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":ScriptPackage/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":Version", xmlInputDocument, XPathConstants.STRING)).trim();

        // A missing or non-numeric Revision evaluates to NaN here.
        final double revisionDouble
                = (Double) xpath.evaluate("/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":Integration/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":EventDomain/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":ScriptPackage/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":Revision", xmlInputDocument, XPathConstants.NUMBER);

        // Rounds to the nearest whole number, so 2.5 becomes 3 and NaN becomes 0.
        final long revision = Math.round(revisionDouble);

        // Description and notes are stored exactly as read, without trimming.
        String description
                = (String) xpath.evaluate("/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":Integration/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":EventDomain/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":ScriptPackage/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":Description", xmlInputDocument, XPathConstants.STRING);

        String notes
                = (String) xpath.evaluate("/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":Integration/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":EventDomain/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":ScriptPackage/"
                        + IMPORT_EXPORT_NS_PREFIX
                        + ":Notes", xmlInputDocument, XPathConstants.STRING);

        // The name is made unique within the organization before the package is built, so an
        // import never reuses a name already in use.
        name = generateUniqueScriptPackageName(name);

        final ScriptPackageImpl scriptPackage = new ScriptPackageImpl();
        scriptPackage.setType(ScriptPackageType.BUSINESS);

        scriptPackage.setName(name);
        scriptPackage.setOrganization(organization);
        scriptPackage.setDescription(description);

        final ScriptPackageVersion scriptPackageVersion = new ScriptPackageVersionImpl();
        scriptPackageVersion.setVersion(version);
        scriptPackageVersion.setRevision(revision);
        scriptPackageVersion.setNotes(notes);
        scriptPackageVersion.setScriptPackage(scriptPackage);
        scriptPackageVersion.setStatus(ScriptPackageVersionStatus.PRODUCTION);

        // The package gets a set holding only this one version.
        final Set<ScriptPackageVersion> scriptPackageVersions = new HashSet<ScriptPackageVersion>();
        scriptPackageVersions.add(scriptPackageVersion);
        scriptPackage.setVersions(scriptPackageVersions);

        // Scripts are added to the version before the package is attached and saved, so the save
        // includes them.
        importScripts(scriptPackageVersion);

        this.createdEventDomain.setScriptPackage(scriptPackage);

        this.businessScriptService.saveOrUpdate(scriptPackage);

    }

    /**
     * Each Script element under ScriptPackage yields one script, taking its name and type from
     * attributes and its code from its text.
     */
    private void importScripts(final ScriptPackageVersion scriptPackageVersion)
            throws XPathExpressionException {
        NodeList scriptElementList = (NodeList) xpath.evaluate("/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":Integration/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":EventDomain/"
                + IMPORT_EXPORT_NS_PREFIX
                + ":ScriptPackage/"
                + IMPORT_EXPORT_NS_PREFIX + ":Script", xmlInputDocument, XPathConstants.NODESET);

        XPathExpression nameExpr = xpath.compile("@name");
        XPathExpression typeExpr = xpath.compile("@type");
        // Only the first text node of the element is taken and then trimmed, so leading and
        // trailing whitespace around the code is dropped.
        XPathExpression scriptCodeExpr = xpath.compile("text()");

        final int numberScriptElements = scriptElementList.getLength();

        for (int i = 0; i < numberScriptElements; i++) {
            Element scriptElement = (Element) scriptElementList.item(i);

            String scriptName = getStringFromDocument(scriptElement, nameExpr);
            // valueOf throws IllegalArgumentException for a missing or unknown type, which ends
            // the import.
            final ScriptType scriptType = ScriptType
                    .valueOf(getStringFromDocument(scriptElement, typeExpr));
            final String scriptCode = getStringFromDocument(scriptElement, scriptCodeExpr);

            createScript(scriptPackageVersion, scriptName, scriptType, scriptCode);
        }
    }

    /**
     * Builds one script from the given values and adds it to the version, which is the only owner
     * the script receives here.
     */
    private void createScript(final ScriptPackageVersion scriptPackageVersion, final String scriptName,
            final ScriptType scriptType, final String scriptCode) {
        final ScriptImpl script = new ScriptImpl();
        script.setName(scriptName);
        script.setType(scriptType);
        script.setCode(scriptCode);
        scriptPackageVersion.addScript(script);
    }

    /**
     * Tries the name as given, then "name (1)", "name (2)" and so on until the service reports the
     * candidate unused for this organization; with "Alerts" and "Alerts (1)" taken the result is
     * "Alerts (2)". Each candidate is built from the original name, not from the previous
     * candidate.
     */
    private String generateUniqueScriptPackageName(final String name) {
        String uniqueScriptPackageName = name;

        for (int i = 1; this.businessScriptService
                .isScriptPackageNameInUse(organization.getName(), uniqueScriptPackageName); i++) {
            uniqueScriptPackageName = String.format("%s (%d)", name, Integer.valueOf(i));
        }

        return uniqueScriptPackageName;
    }

    /**
     * Gets a new constant from the service, links it to the created domain and saves it at once,
     * so there is one save per property.
     */
    private void createEventDomainProperty(String nameProperty, String descriptionProperty, String valueProperty) {
        EventDomainConstant eventDomainConstant = eventDomainConstantService.createEventDomainConstant();

        eventDomainConstant.setEventDomain(createdEventDomain);
        eventDomainConstant.setName(nameProperty);
        eventDomainConstant.setDescription(descriptionProperty);
        eventDomainConstant.setValue(valueProperty);

        eventDomainConstantService.saveOrUpdateEventDomainConstant(eventDomainConstant);
    }

    /**
     * Resolves both the empty prefix and "iie" to the integration namespace URI; any other prefix
     * resolves to "", which XPath treats as no namespace.
     */
    private static class ImportExportNamespaceContext implements NamespaceContext {

        public String getNamespaceURI(final String prefix) {
            // A null prefix is rejected, as the NamespaceContext contract requires.
            if (prefix == null) {
                throw new IllegalArgumentException();
            } else if (prefix.equals("") || prefix.equals(IMPORT_EXPORT_NS_PREFIX)) {
                return IntegrationExportHelper.NAMESPACE_URI_INTEGRATION;
            } else {
                return "";
            }

        }

        /**
         * Reverse lookup: the integration URI maps to the empty prefix, the XML and xmlns
         * namespace URIs to their reserved prefixes, and any other URI to null.
         */
        public String getPrefix(final String namespaceURI) {
            if (namespaceURI == null) {
                throw new IllegalArgumentException();
            }

            String prefix = null;

            if (namespaceURI.equals(IntegrationExportHelper.NAMESPACE_URI_INTEGRATION)) {
                prefix = "";
            } else if (namespaceURI.equals("http://www.w3.org/XML/1998/namespace")) {
                prefix = "xml";
            } else if (namespaceURI.equals("http://www.w3.org/2000/xmlns/")) {
                prefix = "xmlns";
            }
            return prefix;
        }

        /**
         * Same mapping as getPrefix, returned as an iterator over zero or one prefix.
         */
        public Iterator<String> getPrefixes(final String namespaceURI) {
            AbstractList<String> prefixes = new ArrayList<String>();

            if (namespaceURI.equals(IntegrationExportHelper.NAMESPACE_URI_INTEGRATION)) {
                prefixes.add("");
            } else if (namespaceURI.equals("http://www.w3.org/XML/1998/namespace")) {
                prefixes.add("xml");
            } else if (namespaceURI.equals("http://www.w3.org/2000/xmlns/")) {
                prefixes.add("xmlns");
            }
            return prefixes.iterator();
        }
    }
}
