package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DefaultJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Injects a staging area element with the specified properties file pointing to the specified path
 * as a direct child of every company element in the config file. 
 * This class is a NON-THREADSAFE class.
 */
public class StagingAreaInjector {
	/**
	 * Names are matched case-insensitively in findCompanies and findStaging, but new elements and
	 * attributes are written with these exact spellings.
	 */
	public static final String ROOT_ELEMENT = "alarmpoint-synchronizer";
	public static final String STAGING_ELEMENT ="staging_area";
	public static final String COMPANY_ELEMENT = "company";
	public static final String ONE_DB_ATTRIBUTE_NAME = "one_db";
	public static final String COMPANY_NAME_ATTRIBUTE = "name";
	public static final String PROPERTIES_FILE_NAME ="properties_file";
	
	private String pathToConfigFile;
	private String propertiesFileName;
	private String companyName;
	
	private DefaultJDOMFactory docFac;
	private SAXBuilder saxBuilder;
	
	private File configFile;
	private Document configDocument;
	
	/**
	 * Constructor.
	 */
	public StagingAreaInjector(String pathToConfigFile, String propertiesFileName, String companyName) throws IOException {
		
		setPathToConfigFile(pathToConfigFile);
		setPropertiesFileName(propertiesFileName);
		setCompanyName(companyName);
		
		// init reads the config path, so the setters above must run first.
		init();
	}
	
	private void init() throws IOException {
		docFac = new DefaultJDOMFactory();
		
		// false turns off DTD validation; the features below also stop external entities and DTDs
		// from being loaded while parsing.
		saxBuilder = new SAXBuilder(false);
		// do not resolve external entities or DTDs
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// This only builds a File reference; the file is not opened or checked until inject calls
		// loadConfig.
		configFile = new File(getPathToConfigFile());
	}
	
	/**
	 * One template element; inject adds a clone to each company because a JDOM element can have
	 * only one parent.
	 */
	protected Element generateStagingElement() {
		Element stagingElement = docFac.element(STAGING_ELEMENT);
		stagingElement.setAttribute(PROPERTIES_FILE_NAME, getPropertiesFileName());
		return stagingElement;
	}
	
	/**
	 * Find the company elements in an XML document.
	 */
	protected List<Element> findCompanies(Element rootElement) throws AlarmPointInvalidArgumentException {
		// ensure the root element is of the right type
		if(!(rootElement.getName().equalsIgnoreCase(ROOT_ELEMENT))) {
			throw new AlarmPointInvalidArgumentException("Invalid root element, expecting " + ROOT_ELEMENT);
		}
		 
		// ensure ONLY Company elements are allowed 
		// in the ROOT_ELEMENT and get those elements
		List<Element> companies = rootElement.getChildren();
		// Any child not named company rejects the whole file before anything is changed. An empty
		// root gives an empty list, and inject then writes the document back with no changes.
		for(Element company: companies) {
			if(!company.getName().equalsIgnoreCase(COMPANY_ELEMENT)) {
				throw new AlarmPointInvalidArgumentException("Invalid config file passed in: " +
								"Only elements of type " + COMPANY_ELEMENT + " should be direct children of " + ROOT_ELEMENT + ".");
				}
		}
		return companies;
	}

	/**
	 * Find (if it exists) a staging element as a direct child to the Company Element.
	 */
	protected Element findStaging(Element companyElement) throws AlarmPointInvalidArgumentException {
		Element stagingArea = null;
		if(!companyElement.getName().equalsIgnoreCase(COMPANY_ELEMENT)){
			throw new AlarmPointInvalidArgumentException("Element passed in is not of type " + COMPANY_ELEMENT + ".");
		}
		
		List<Element> children = companyElement.getChildren();
		
		// If several staging children exist, the last one is returned; inject uses the result only
		// to decide whether to remove one.
		for(Element e: children) {
			if(e.getName().equalsIgnoreCase(STAGING_ELEMENT)){
				stagingArea = e;
			}
		}
		return stagingArea;
	}
	
	/**
	 * Inject every Company Element with a staging area configured
	 * with the path to its properties file.
	 */
	public ByteArrayInputStream inject() throws IOException, JDOMException {
		// load the xml config file
		loadConfig();
		
		Element rootElement = configDocument.getRootElement();
		Element stagingElement = generateStagingElement();

		Element foundStaging = null;
		
		for(Element company : findCompanies(rootElement)) {
			
			foundStaging = findStaging(company);
			
			if(foundStaging != null) {
				// The existing staging child is removed before the new one is added at the front,
				// so the company does not end up with two.
				company.removeChild(STAGING_ELEMENT);
			}
			
			// set the staging element (each company needs its own copy)
			company.addContent(0, (Element) stagingElement.clone());
			
			// set the one_db attribute to false
			Attribute oneDBAttr = company.getAttribute(ONE_DB_ATTRIBUTE_NAME);

			// one_db is set to "false" on every company, whatever it held before.
			if (oneDBAttr == null) {
				company.setAttribute(ONE_DB_ATTRIBUTE_NAME, "false");
			} else {
				oneDBAttr.setValue("false");
			}
			
			// A null or empty name leaves each company's name attribute as it was; otherwise every
			// company gets the same name.
			if(getCompanyName() != null && !getCompanyName().isEmpty()){
				company.setAttribute(COMPANY_NAME_ATTRIBUTE, getCompanyName());
			}
		}
		
		// The modified document is returned in memory only; the config file on disk is not
		// rewritten.
		return writeConfigToStream();
	}

	/**
	 * Parse the XML config file.
	 */
	private Document loadConfig() throws JDOMException, IOException {
		
		if (configFile == null) {
			throw new IOException("Reference to Config File is undefined or null.");
		}
		// Each call parses the file again and replaces configDocument, so edits from an earlier
		// inject are not carried over.
		configDocument = saxBuilder.build(configFile);
		return configDocument;
	}

	/**
	 * Write out the config document to an input stream.
	 */
	private ByteArrayInputStream writeConfigToStream() throws IOException {
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The writer encodes as UTF-8, matching the encoding named in the XML declaration.
		OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
		
		XMLOutputter xmlOutputter = new XMLOutputter();
		xmlOutputter.output(configDocument, writer);
		
		// Closing flushes the writer; reading outStream before this could miss buffered
		// characters.
		writer.close();
		return new ByteArrayInputStream(outStream.toByteArray());
	}
	
	public String getPathToConfigFile() {
		return pathToConfigFile;
	}

	public void setPathToConfigFile(String pathToConfigFile) {
		this.pathToConfigFile = pathToConfigFile;
	}

	public String getPropertiesFileName() {
		return propertiesFileName;
	}

	public void setPropertiesFileName(String propertiesFileName) {
		this.propertiesFileName = propertiesFileName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
