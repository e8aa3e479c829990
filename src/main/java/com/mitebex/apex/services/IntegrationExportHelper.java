/*
 * Turns one event domain into an XML document and returns it as a pretty-printed UTF-8 string. The
 * constructor creates a namespace-aware DOM with an "Integration" root element and a separate
 * "EventDomain" element that is not yet attached. export() then runs fixed steps on that shared
 * document. The header step adds version elements and then the EventDomain element under the root.
 * The later steps add the Properties, ResponseTracking, EventProperties and ScriptPackage sections
 * inside EventDomain, and the call order is the element order in the output. Each export() call
 * appends another full set of elements to the same document, so one instance yields one export.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainConstant;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.ResponseConfiguration;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.services.view.EventDomainConstantService;
import com.mitebex.foundation.log.VersionInformation;
import com.mitebex.foundation.utility.ExceptionUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class IntegrationExportHelper
{
    /**
     * Used both to tell the serializer how to encode bytes and to decode those bytes back into the
     * returned String, so the two steps always agree.
     */
    private static final String encoding = "UTF-8";

    // keep the delcaration of the namespace URI string in one place
    public static final String NAMESPACE_URI_INTEGRATION = "http://www.apex-integration.example/1.0/IntegrationImportExport";
    
    /**
     * All child elements share the root's namespace; giving this a different value would move
     * every element below the root into another namespace.
     */
    private static final String NAMESPACE_URI_NON_ROOT = NAMESPACE_URI_INTEGRATION;

    // Element name constants
    private static final String ROOT_ELEMENT_NAME = "Integration";
    private static final String ELEMENT_NAME_EVENT_DOMAIN = "EventDomain";
    private static final String ELEMENT_NAME_PROPERTIES = "Properties";
    private static final String ELEMENT_NAME_PROPERTY = "Property";
    private static final String ELEMENT_NAME_PROPERTY_NAME = "Name";
    private static final String ELEMENT_NAME_PROPERTY_VALUE = "Value";
    private static final String ELEMENT_NAME_PROPERTY_DESCRIPTION = "Description";
    private static final String ELEMENT_NAME_FILE_FORMAT_VERSION = "FileFormatVersion";
    private static final String ELEMENT_NAME_INTEGRATION_VERSION = "IntegrationVersion";
    private static final String ELEMENT_NAME_EXPORT_SOFTWARE_VERSION = "ExportSoftwareVersion";
    private static final String ELEMENT_NAME_IMPORT_SOFTWARE_VERSION_REQ = "ImportSoftwareVersionRequired";
    private static final String ELEMENT_NAME_RESPONSE_TRACKING = "ResponseTracking";
    private static final String ELEMENT_NAME_RESPONSE_CONFIGURATION = "Response";
    private static final String ELEMENT_NAME_SHORT_TEXT = "ShortText";
    private static final String ELEMENT_NAME_FULL_TEXT = "FullText";
    private static final String ELEMENT_NAME_PHONE_DIGIT = "PhoneDigit";
    private static final String ELEMENT_NAME_CONTRIBUTION = "Contribution";
    private static final String ELEMENT_NAME_EVENT_PROPERTIES = "EventProperties";
    public static final String ELEMENT_NAME_EVENT_PROPERTY_STRING = "StringProperty";
    public static final String ELEMENT_NAME_EVENT_PROPERTY_LIST = "ListProperty";
    private static final String ELEMENT_NAME_EVENT_PROPERTY_NAME = "Name";
    private static final String ELEMENT_NAME_EVENT_PROPERTY_RANK = "Rank";
    private static final String ELEMENT_NAME_EVENT_PROPERTY_IMPORTANT = "Important";
    private static final String ELEMENT_NAME_EVENT_PROPERTY_REQUIRED = "Required";
    private static final String ELEMENT_NAME_EVENT_PROPERTY_VALIDATE = "Validate";
    private static final String ELEMENT_NAME_EVENT_PROPERTY_VALIDATE_REG_EXPR = "ValidateRegEx";
    private static final String ELEMENT_NAME_EVENT_PROPERTY_LIST_VALUES = "ListPossibleValues";
    private static final String ELEMENT_NAME_EVENT_PROPERTY_LIST_VALUE = "Value";
    private static final String ELEMENT_NAME_SCRIPT_PACKAGE = "ScriptPackage";
    private static final String ELEMENT_NAME_SCRIPT_PACKAGE_VERSION = "Version";
    private static final String ELEMENT_NAME_SCRIPT_PACKAGE_REVSION = "Revision";
    private static final String ELEMENT_NAME_SCRIPT_PACKAGE_DESCRIPTION = "Description";
    private static final String ELEMENT_NAME_SCRIPT_PACKAGE_NOTES = "Notes";
    private static final String ELEMENT_NAME_SCRIPT = "Script";

    // constants for content
    private static final String CONTENT_VERSION = "1.0";
    /**
     * Written verbatim as the text of the ImportSoftwareVersionRequired element in the header.
     */
    private static final String CONTENT_VERSION_REQUIRED = "4.1.0 r40987";
    
    // constants for attribute names
    private static final String ATTRIBUTE_NAME_NAME = "name";
    /**
     * The name attributes for the event domain, script package and script all resolve to the same
     * "name" string.
     */
    private static final String ATTRIBUTE_NAME_DESCRIPTION = "description";
    private static final String ATTRIBUTE_NAME_SCRIPT_PACKAGE_NAME = "name";
    private static final String ATTRIBUTE_NAME_SCRIPT_NAME = "name";
    private static final String ATTRIBUTE_NAME_SCRIPT_TYPE = "type";
    
    // constants for establishing build specific info
    private static final String XSD_FILE_NAME = "IntegrationImportExport.xsd";
    
    // instance variables for building the DOM
    private final EventDomain eventDomainModelObject;
    /**
     * Supplies the exporting software's version string written into the ExportSoftwareVersion
     * element.
     */
    private final VersionInformation versionInformation;
    private final EventDomainConstantService eventDomainConstantService;
    /**
     * Kept so serializeToString can cast it to DOMImplementationLS and create the serializer from
     * the same implementation that built the document.
     */
    private final DOMImplementation domImpl;
    private final Document document;
    /**
     * Created in the constructor but attached to the root only in createDocumentHeader, so each
     * generate step appends to it no matter when it is attached.
     */
    private final Element eventDomainElement;
            
    /**
     * Throws ParserConfigurationException when the JAXP factory cannot supply a namespace-aware
     * builder; no model data is read here.
     */
    public IntegrationExportHelper(EventDomain eventDomain, final EventDomainConstantService eventDomainConstantService, VersionInformation versionInformation) throws ParserConfigurationException {
        this.eventDomainConstantService = eventDomainConstantService;
        this.eventDomainModelObject = eventDomain;
        this.versionInformation = versionInformation;
        
        // create an application DOM model
        final DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();        
        // Namespace awareness is needed so createElementNS produces qualified elements that keep
        // the integration namespace when serialized.
        domFactory.setNamespaceAware(true);
        final DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
        this.domImpl = domBuilder.getDOMImplementation();
        // Passing a null doctype creates a document with only the namespaced root element and no
        // DOCTYPE declaration.
        this.document = domImpl.createDocument ( NAMESPACE_URI_INTEGRATION, ROOT_ELEMENT_NAME, null );
        this.eventDomainElement = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_EVENT_DOMAIN );        
    }
    
    /**
     * The generate steps run in a fixed order because each one appends its section after the ones
     * before it.
     */
    public String export() throws IOException {

        this.createDocumentHeader();
        this.generateProperties();
        this.generateResponseTracking();
        this.generateEventProperties();
        this.generateScriptPackage();
        
        return serializeToString ( this.domImpl, this.document );
    }

    /**
     * Appends to the root, in this order: FileFormatVersion, ExportSoftwareVersion,
     * ImportSoftwareVersionRequired, IntegrationVersion, and then the EventDomain element.
     */
    private void createDocumentHeader() {
        final Element doe = this.document.getDocumentElement();
        // Added as a plain attribute that names the schema file, with no namespace of its own.
        doe.setAttribute ( "noNamespaceSchemaLocation", XSD_FILE_NAME );
        
        // create and set the File format version element
        final Element fileversion = this.document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_FILE_FORMAT_VERSION );
        fileversion.setTextContent( CONTENT_VERSION );
        document.getDocumentElement().appendChild( fileversion );

        // created and set the Export software element
        final Element softwareVersion = this.document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_EXPORT_SOFTWARE_VERSION );
        final String versionString = this.versionInformation.getVersionString();
        softwareVersion.setTextContent( versionString );
        document.getDocumentElement().appendChild ( softwareVersion );

        // create and set the Import minimum required software element
        final Element importVersion = this.document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_IMPORT_SOFTWARE_VERSION_REQ );
        importVersion.setTextContent( CONTENT_VERSION_REQUIRED );
        document.getDocumentElement().appendChild ( importVersion );
        
        // created and set the Integration version element
        final Element integrationVersionElement = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_INTEGRATION_VERSION );
        // Leading and trailing blanks are trimmed, so " 2.3 " becomes "2.3"; a null version sets
        // null text content, which under DOM rules leaves the element empty.
        integrationVersionElement.setTextContent( this.eventDomainModelObject.getIntegrationVersion() == null ? null : this.eventDomainModelObject.getIntegrationVersion().trim() );
        document.getDocumentElement().appendChild( integrationVersionElement );
        
        // created and set the EventDomain element
        final String integrationName = this.eventDomainModelObject.getName();
        this.eventDomainElement.setAttribute ( ATTRIBUTE_NAME_NAME, integrationName );
        final String integrationDescription = this.eventDomainModelObject.getDescription();
        this.eventDomainElement.setAttribute ( ATTRIBUTE_NAME_DESCRIPTION, integrationDescription );
        // Appended last so EventDomain follows the four version elements inside the root.
        this.document.getDocumentElement().appendChild( this.eventDomainElement );
    }
    
    /**
     * Fetches the domain's constants through the service and writes one Property per constant,
     * sorted by name.
     */
    private void generateProperties() {
        final Element properties = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_PROPERTIES );
        eventDomainElement.appendChild( properties );
        
        List<EventDomainConstant> constants = this.eventDomainConstantService.getEventDomainConstantsByEventDomain ( this.eventDomainModelObject );
        //
        // We sort the entries before putting them out
        //
        Collections.sort ( constants, new EventDomainConstantComparator() );
        for( final EventDomainConstant edc: constants) {
            addEventDomainProperty ( properties, edc.getName(), edc.getDescription(), edc.getValue() );
        }
    }

    /**
     * Copies the set of response configurations into a list and sorts it by
     * ResponseConfiguration's natural order, so the output order does not depend on how the set
     * iterates.
     */
    private void generateResponseTracking()
    {
        final Element tracking = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_RESPONSE_TRACKING );
        eventDomainElement.appendChild ( tracking );
        
        final Set<ResponseConfiguration> setResponseConfigurations = this.eventDomainModelObject.getResponseConfigurations();
        final ArrayList<ResponseConfiguration> listResponseConfigurations = new ArrayList<ResponseConfiguration> ( setResponseConfigurations );
        Collections.sort ( listResponseConfigurations );
        
        // generate an element for each response configuration
        
        for( ResponseConfiguration responseConfiguration : listResponseConfigurations )
        {
            Element responseConfigElement = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_RESPONSE_CONFIGURATION );
            
            Element shortText = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SHORT_TEXT );
            shortText.setTextContent( responseConfiguration.getShortText() );
            responseConfigElement.appendChild( shortText );
            
            Element fullText = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_FULL_TEXT );
            fullText.setTextContent( responseConfiguration.getFullText() );
            responseConfigElement.appendChild( fullText );
            
            Element phoneDigit = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_PHONE_DIGIT );
            // A null digit leaves PhoneDigit empty; otherwise the digit's toString() value is
            // written.
            phoneDigit.setTextContent( responseConfiguration.getDigit() == null ? null : responseConfiguration.getDigit().toString() );
            responseConfigElement.appendChild( phoneDigit );
            
            Element contribution = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_CONTRIBUTION );
            // Writes the declared name of the contribution enum constant; a null contribution
            // throws a NullPointerException here.
            contribution.setTextContent( responseConfiguration.getContribution().name() );
            responseConfigElement.appendChild( contribution );
            
            tracking.appendChild( responseConfigElement );
        }
    }
    
    /**
     * Builds one Property element with Name, Description and Value children in that order; any
     * null text leaves that child empty instead of dropping it.
     */
    private void addEventDomainProperty( final Element propertiesGroupElement, final String propertyName, final String descriptionText, final String valueText )
    {
        final Element eventDomainPropertyElement = document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_PROPERTY );
        final Element propNameElement = document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_PROPERTY_NAME );
        propNameElement.setTextContent( propertyName );
        eventDomainPropertyElement.appendChild( propNameElement );
        final Element descElement = document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_PROPERTY_DESCRIPTION );
        descElement.setTextContent( descriptionText );
        eventDomainPropertyElement.appendChild( descElement );
        final Element valElement = document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_PROPERTY_VALUE );
        valElement.setTextContent( valueText );
        eventDomainPropertyElement.appendChild( valElement );
        propertiesGroupElement.appendChild( eventDomainPropertyElement );
    }

    /**
     * Copies the domain's predicates into a new list so the sort does not change the model's own
     * collection.
     */
    private void generateEventProperties()
    {
        List<Predicate> predicates = new ArrayList<Predicate> ( this.eventDomainModelObject.getPredicates() );
        final Element eventPropertiesGroupElement = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_EVENT_PROPERTIES );
        // The group element is attached before the sort, which is harmless because its children
        // are added only in the loop after the sort.
        eventDomainElement.appendChild( eventPropertiesGroupElement );
        Collections.sort( predicates );
        for ( Predicate predicate : predicates )
        {
            addEventProperty ( eventPropertiesGroupElement, predicate );
        }
    }

    /**
     * Each predicate becomes a ListProperty or a StringProperty. Both carry Name, Rank, Important,
     * Required and Validate children, followed by the list values for a list predicate or the
     * regular expression for any other.
     */
    private void addEventProperty( Element eventPropertiesGroupElement, Predicate predicate )
    {
        // For example, a predicate whose isListPredicate() returns true produces a ListProperty
        // element, and all others produce StringProperty.
        final String propertyElementName = predicate.isListPredicate() ? ELEMENT_NAME_EVENT_PROPERTY_LIST : ELEMENT_NAME_EVENT_PROPERTY_STRING;
        final Element eventPropertyElement = document.createElementNS ( NAMESPACE_URI_NON_ROOT, propertyElementName );
        
        createTextElement ( eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_NAME, predicate.getName() );
        // The rank is written in decimal and the flags as "true" or "false", so rank 3 with
        // important set gives Rank "3" and Important "true".
        createTextElement ( eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_RANK, Integer.toString ( predicate.getRankingNumber() ) );
        createTextElement ( eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_IMPORTANT, Boolean.toString ( predicate.isImportant() ) );
        createTextElement ( eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_REQUIRED, Boolean.toString ( predicate.isRequired() ) );
        createTextElement ( eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_VALIDATE, Boolean.toString ( predicate.isValidateValues() ) );
        
        if ( predicate.isListPredicate() )
        {
	        // Every value in the predicate's list becomes a Value child of ListPossibleValues in
	        // the order getValues() returns them; an empty list leaves ListPossibleValues with no
	        // children.
	        final Element listValuesElement = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_EVENT_PROPERTY_LIST_VALUES );
	        eventPropertyElement.appendChild ( listValuesElement );
	        
	        for ( String listValue : predicate.getValues() )
	        {
	        	createTextElement ( listValuesElement, ELEMENT_NAME_EVENT_PROPERTY_LIST_VALUE, listValue );
	        }
        }
        else
        {
        	// The assertion is checked only when the JVM runs with assertions enabled; otherwise
        	// any non-list predicate is written as a text predicate with a ValidateRegEx element.
        	assert predicate.isTextPredicate();
        	createTextElement ( eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_VALIDATE_REG_EXPR, predicate.getValidateRegularExpression() );
        }

        eventPropertiesGroupElement.appendChild( eventPropertyElement );
    }

    /**
     * Shared helper that creates a namespaced child, sets its text and appends it; a null value
     * yields an empty element.
     */
    private void createTextElement( final Element parentElement, final String elementName, final String elementValue )
    {
        final Element textElement = document.createElementNS ( NAMESPACE_URI_NON_ROOT, elementName );
        textElement.setTextContent ( elementValue );
        parentElement.appendChild( textElement );
    }

    /**
     * Writes the whole DOM through the Load and Save API into an in-memory byte stream and decodes
     * it with the same encoding.
     */
    private static String serializeToString( DOMImplementation domImpl, Document modelDom ) throws IOException
    {
        // The cast assumes the DOM implementation supports Load and Save, which the JDK's default
        // builder implementation does.
        final DOMImplementationLS loadSave = (DOMImplementationLS) domImpl;
        final LSSerializer writer = loadSave.createLSSerializer();
        
        // set the pretty-print option
        final DOMConfiguration domConfig = writer.getDomConfig();
        // Turns on pretty-printing so nested elements are written with line breaks and
        // indentation.
        domConfig.setParameter( "format-pretty-print", true );
        
        final LSOutput lsOutput = loadSave.createLSOutput();
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        String outputXML;
        
        try
        {
            lsOutput.setEncoding( encoding );
            lsOutput.setByteStream( outputStream );
            
            writer.write( modelDom, lsOutput );
            
            // create xml file string
            outputXML = outputStream.toString( encoding );
        }
        finally
        {
            // Closed in finally even when writing fails; closing a ByteArrayOutputStream has no
            // effect on its buffered bytes.
            ExceptionUtility.close( outputStream );
        }
        
        return outputXML;
    }

    /**
     * Exports the domain's production script package version: a name attribute, then Version,
     * Revision, Description, Notes and one Script element per script, sorted by type and then by
     * name.
     */
    private void generateScriptPackage()
    {
        // The domain must have a production version; its getters are called below with no null
        // check, so a null value throws a NullPointerException at the Version step.
        final ScriptPackageVersion spv = this.eventDomainModelObject.getProductionScriptPackageVersion();
        final Element scriptPackageElement = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE );
        final String scriptPackageName = this.eventDomainModelObject.getScriptPackageName();
        // The package name comes from the event domain itself, not from the version object used
        // for the other children.
        scriptPackageElement.setAttribute ( ATTRIBUTE_NAME_SCRIPT_PACKAGE_NAME, scriptPackageName );
        eventDomainElement.appendChild( scriptPackageElement );
        
        final Element versionElement = this.document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE_VERSION );
        final String version = spv.getVersion();
        versionElement.setTextContent( version );
        scriptPackageElement.appendChild( versionElement );
        
        final Element revisionElement = this.document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE_REVSION );
        final long revision = spv.getRevision();
        // The revision is a long written in decimal, so 40 becomes "40".
        revisionElement.setTextContent( Long.toString ( revision ) );
        scriptPackageElement.appendChild( revisionElement );
        
        final Element descriptionElement = this.document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE_DESCRIPTION );
        // The description comes from the parent script package, while version, revision and notes
        // come from the version object.
        final String description = spv.getScriptPackage().getDescription();
        descriptionElement.setTextContent( description );
        scriptPackageElement.appendChild( descriptionElement );

        final Element notesElement = this.document.createElementNS( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE_NOTES );
        final String notes = spv.getNotes();
        notesElement.setTextContent( notes );
        scriptPackageElement.appendChild( notesElement );
        
        final Set<Script> scripts = spv.getScripts();
        final List<Script> scriptList = new ArrayList<Script>();
        scriptList.addAll( scripts );
        // Copying the set into a list gives a repeatable order, so identical data produces
        // identical XML.
        Collections.sort ( scriptList, new ScriptComparator() );

        for( final Script singleScript: scriptList )
        {
            final Element scriptElement = document.createElementNS ( NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT );
            final String scriptName = singleScript.getName();
            scriptElement.setAttribute ( ATTRIBUTE_NAME_SCRIPT_NAME, scriptName );
            final String scriptType = singleScript.getType().toString();
            scriptElement.setAttribute ( ATTRIBUTE_NAME_SCRIPT_TYPE, scriptType );
            
            final String scriptCode = singleScript.getCode();
            // Script code goes into a CDATA section, so characters such as < and & are kept as
            // they are and not escaped as entities.
            scriptElement.appendChild ( document.createCDATASection( scriptCode ) );
            
            scriptPackageElement.appendChild( scriptElement );
        }
    }

    /**
     * Orders constants by String.compareTo on their names, which compares UTF-16 code units one at
     * a time, so "Zeta" sorts before "alpha" because uppercase letters have lower code values.
     */
    private static class EventDomainConstantComparator implements Comparator<EventDomainConstant>, Serializable
    {
        private static final long serialVersionUID = 1L;
        @Override
        public int compare ( EventDomainConstant edc1, EventDomainConstant edc2 )
        {
            String edc1Name = edc1.getName();
            String edc2Name = edc2.getName();
            
            return edc1Name.compareTo ( edc2Name );
        }
    }

	/**
	 * Puts nulls first, then orders scripts by the ordinal of their type, and then by name within
	 * the same type.
	 */
	private static class ScriptComparator implements Comparator<Script>, Serializable
	{
		private static final long serialVersionUID = 1L;

		@Override
		public int compare ( Script lhs, Script rhs )
		{
			if ( lhs == null && rhs == null )
			{
				return 0;
			}
			else if ( lhs == null )
			{
				return -1;
			}
			else if ( rhs == null )
			{
				return 1;
			}
			else if ( lhs.getType() != rhs.getType() )
			{
				// Subtracting ordinals cannot overflow because enum ordinals are small and
				// non-negative; for example, ordinals 0 and 2 give -2, which places lhs first.
				return lhs.getType().ordinal() - rhs.getType().ordinal();
			}
			else
			{
				// Reached only when both types are equal; names are compared case-sensitively, and
				// a null name on lhs throws a NullPointerException.
				return lhs.getName().compareTo ( rhs.getName() );
			}
		}
	} // end "static class ScriptComparator..."
	
}
